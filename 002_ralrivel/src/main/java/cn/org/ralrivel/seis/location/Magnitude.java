/*
 * Static formulas: compute_mb adds the interpolated calibration q to lg(A/T), and Ml2Ms converts
 * ML linearly.
 */
package cn.org.ralrivel.seis.location;

/**
 * Body-wave magnitude and the ML to Ms conversion of the 1999 magnitude rules.
 */
public class Magnitude {
    private Magnitude() {
    }

    /** Q(delta) of a surface source for vertical P, every 5 degrees from 15 to 120. */
    private static final double[] Q0 = { 5.9, 5.9, 6.1, 6.3, 6.5, 6.6, 6.6, 6.7, 6.7, 6.8, 6.8, 6.9, 6.9,
            6.9, 7.0, 7.0, 7.1, 7.2, 7.3, 7.3, 7.4, 7.5 };

    /** Calibration Q(delta, depth): linear in distance, lowered by 0.1 per 100 km of depth. */
    static double q(double delDeg, double depth) {
        // Example: 27.5 degrees gives x 2.5, between the entries 6.1 and 6.3, so q 6.2, and 6.0 at
        // 200 km depth. Distances outside 15–120 degrees take the end values.
        double x = (delDeg - 15.0) / 5.0;
        if (x < 0)
            x = 0;
        if (x > Q0.length - 1)
            x = Q0.length - 1;
        // i stops at length-2, so x at the last point uses the final segment with fraction 1.
        int i = Math.min((int) x, Q0.length - 2);
        double q = Q0[i] + (x - i) * (Q0[i + 1] - Q0[i]);
        // Depth is clamped to 0–700 km, so the depth term ranges from 0 to -0.7.
        return q - 0.1 * Math.min(Math.max(depth, 0.0), 700.0) / 100.0;
    }

    /**
     * mb = lg(A/T) + Q(delta, h), with A the ground amplitude in micrometres and T in s.
     */
    public static double compute_mb(double amp, double per, double delDeg, double depth) {
        return Math.log10(amp / per) + q(delDeg, depth);
    }

    /** Ms = 1.13 ML - 1.08. */
    public static double Ml2Ms(double ml) {
        return 1.13 * ml - 1.08;
    }
}
