/*
 * Reduces every travel-time form to the abstract calTravelTime taking a phase string. Int phase
 * codes become strings through LocData.getPhaseType, and coordinates become a distance through
 * SphereUtil.distOnSphere. calDelta scans DELTA_GRID for a sign change of travel time minus
 * target, then bisects inside the first bracket it finds.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.SphereUtil;

/**
 * Base of the table travel-time models: a subclass gives calTravelTime(depth, delta, phase) and
 * gets the coordinate and int-code forms and calDelta, which inverts the travel time over
 * 0-180 degrees.
 */
public abstract class AbstractCTT implements ComputedTravelTime {

    /** Distances tried by calDelta: fine near the source, coarser far away. */
    private static final double[] DELTA_GRID = makeGrid();

    private static double[] makeGrid() {
        // The grid has 351 points: 0 to 1.98 by 0.02, 2.0 to 19.8 by 0.2, and 20 to 180 by 1.
        double[] g = new double[100 + 90 + 161];
        int n = 0;
        for (int i = 0; i < 100; i++)
            g[n++] = 0.02 * i;
        for (int i = 0; i < 90; i++)
            g[n++] = 2.0 + 0.2 * i;
        for (int i = 0; i <= 160; i++)
            g[n++] = 20.0 + i;
        return g;
    }

    public abstract double calTravelTime(double depth, double delta, String phaseType);

    public double calTravelTime(double depth, double delta, int phaseType) {
        return calTravelTime(depth, delta, LocData.getPhaseType(phaseType));
    }

    /** src = {lat, lon, depth(km)}, sta = {lat, lon, alt(km)}. */
    public double calTravelTime(double[] src, double[] sta, String phaseType) {
        double delta = SphereUtil.distOnSphere(src[0], src[1], sta[0], sta[1]);
        return calTravelTime(src[2], delta, phaseType);
    }

    public double calTravelTime(double[] src, double[] sta, int phaseType) {
        return calTravelTime(src, sta, LocData.getPhaseType(phaseType));
    }

    /**
     * The smallest distance (degrees) at which the phase, or the pair "A,B" as |tB - tA|, takes
     * time seconds; NaN if no distance fits.
     */
    public double calDelta(double depth, double time, String phaseType) {
        double d0 = DELTA_GRID[0];
        // f is the travel time minus the target, so a root of f is a distance that fits.
        double f0 = calTravelTime(depth, d0, phaseType) - time;
        if (f0 == 0)
            return d0;
        for (int i = 1; i < DELTA_GRID.length; i++) {
            double d1 = DELTA_GRID[i];
            double f1 = calTravelTime(depth, d1, phaseType) - time;
            if (f1 == 0)
                return d1;
            // A NaN travel time never forms a bracket, and the scan simply moves on.
            if (!Double.isNaN(f0) && !Double.isNaN(f1) && (f0 < 0) != (f1 < 0)) {
                // bisection inside the bracket
                double a = d0, fa = f0, b = d1;
                // The loop halves the bracket at most 40 times and stops once it is under 1e-6
                // degrees; a 1-degree bracket needs 20 halvings.
                for (int k = 0; k < 40 && b - a > 1.0e-6; k++) {
                    double m = 0.5 * (a + b);
                    double fm = calTravelTime(depth, m, phaseType) - time;
                    // A NaN midpoint stops the bisection, and the midpoint of the current bracket
                    // is returned.
                    if (Double.isNaN(fm))
                        break;
                    if ((fm < 0) == (fa < 0)) {
                        a = m;
                        fa = fm;
                    } else {
                        b = m;
                    }
                }
                return 0.5 * (a + b);
            }
            d0 = d1;
            f0 = f1;
        }
        // No sign change was found over 0-180 degrees.
        return Double.NaN;
    }

    public double calDelta(double depth, double time, int phaseType) {
        return calDelta(depth, time, LocData.getPhaseType(phaseType));
    }
}
