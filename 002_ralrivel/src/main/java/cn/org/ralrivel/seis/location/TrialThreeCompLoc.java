/*
 * Makes a trial epicentre from the back azimuths of P-type phases at three-component stations.
 * initData gathers each usable station's planar coordinates, phase time and back azimuth into
 * arrays packed from index 0. findSourceLoc intersects the back-azimuth lines of every station
 * pair and keeps the intersection whose lines meet at the widest acute angle. That point is
 * converted to longitude and latitude and stored with depth NaN. The other interface setters do
 * nothing, and the getters return null.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.util.Date;

/**
 * @ClassName: TrialThreeCompLoc
 * @Description: 3分量试定位,利用偏振特性
 */
public class TrialThreeCompLoc
        extends NearLocData
        implements BaseLocationInf{
    int closedStn;
    /**
     * x, y, Tp and A are sized to the station count, but only the first threeCount entries are
     * filled.
     */
    double[] x;   //已拾取震相的台站的平面坐标x
    double[] y;   //已拾取震相的台站的平面坐标y
    Date[] Tp;
    /**
     * Back azimuths in degrees, one per used station.
     */
    double[] A;
    int threeCount = 0; //有后方位角震相的台站计数器

    public TrialThreeCompLoc() {
    }

    public void setMagnitudeInf(MagnitudeInf magnitudeInf) {
    }

    public void setComputedTravelTime(ComputedTravelTime newTTT) {
    }

    public void setEvtData(EvtData mainEvent) {
    }

    public OutputInfoForLoc getOutputInfoForLoc() {
        return null;
    }

    public String getDetailLocationResult() {
        return null;
    }

    public void setTrySource(SourceParam trySource) {
    }
    void findClosedStation() {
        closedStn = 0;
        // Ends on the index with the latest Tp among the used stations.
        for (int i = 1; i < threeCount; i++)
            if (Tp[closedStn].before(Tp[i]))
                closedStn = i;
    }
    private double interAng(double A1, double A2) {
        // Azimuth lines are undirected, so the angle is folded into 0..90. For example, 10 and 170
        // differ by 160, which folds to 20.
        if (A1 < 0)
            A1 += 180;
        if (A2 < 0)
            A2 += 180;
        double a = Math.abs(A1 - A2);
        if (a > 90)
            a = 180 - a;
        return a;
    }

    private void initData() {
        int stnSum = getStnSum();
        x = new double[stnSum];
        y = new double[stnSum];
        Tp = new Date[stnSum];
        A = new double[stnSum];
        threeCount = 0;
        // Per station the first of Pg, Pn, P with a back azimuth is used, and stations with none
        // are skipped.
        for (int i = 0; i < stnSum; i++) {
            Phase phase = getPhase(i, "Pg");
            // Pg is tried first, then Pn, then P; a phase counts only if it has a non-NaN back
            // azimuth.
            if ((phase == null) || (Double.isNaN(phase.getBackAzimuth()))) {
                phase = getPhase(i, "Pn");
                if ((phase == null) || (Double.isNaN(phase.getBackAzimuth()))) {
                    phase = getPhase(i, "P");
                    if ((phase == null) || (Double.isNaN(phase.getBackAzimuth())))
                        continue;
                } else {
                    double[] loc = getRectLocation(i);
                    x[threeCount] = loc[0];
                    y[threeCount] = loc[1];
                    Tp[threeCount] = phase.getPhaseTime();
                    A[threeCount] = phase.getBackAzimuth();
                    threeCount += 1;
                    continue;
                }
            } else {
                double[] loc = getRectLocation(i);
                x[threeCount] = loc[0];
                y[threeCount] = loc[1];
                Tp[threeCount] = phase.getPhaseTime();
                A[threeCount] = phase.getBackAzimuth();
                threeCount += 1;
                continue;
            }
            double[] loc = getRectLocation(i);
            x[threeCount] = loc[0];
            y[threeCount] = loc[1];
            Tp[threeCount] = phase.getPhaseTime();
            A[threeCount] = phase.getBackAzimuth();
            threeCount += 1;
        }
    }

    public boolean findSourceLoc() {
        initData();
        // At least two azimuth lines are needed for an intersection.
        if (this.threeCount < 2) {
            return false;
        }
        double resX = 0;
        double resY = 0;
        // Double.MIN_VALUE is the smallest positive double, so parallel lines (angle 0) are never
        // chosen; if every pair is parallel, the result stays at (0,0).
        double resFits = Double.MIN_VALUE;
        double a0 = 0.0;
        double a1 = 0.0;

        // 取方位线夹角最大的两台方位线交点作为震中
        for (int i = 0; i < threeCount; i++)
            for (int j = 0; j < threeCount; j++)
                if (i != j) {
                    // Azimuths run clockwise from north, so the slope is tan(90 - A): A = 45 gives
                    // slope 1, and A = 90 (east) gives 0.
                    a0 = Math.tan(Math.PI * (90 - A[j]) / 180.0);
                    a1 = Math.tan(Math.PI * (90 - A[i]) / 180.0);
                    // X solves y - y[j] = a0(x - x[j]) and y - y[i] = a1(x - x[i]) at the same
                    // point.
                    double X = (a0 * x[j] - y[j] - a1 * x[i] + y[i]) / (a0 - a1);
                    double Y = a0 * (X - x[j]) + y[j];
                    double ang = interAng(A[i], A[j]);
                    // Strict comparison keeps the first pair found at the widest angle; (i,j) and
                    // (j,i) give the same angle.
                    if (ang > resFits) {
                        resX = X;
                        resY = Y;
                        resFits = ang;
                    }
                }

        sourceParam.lon = Tran.getLon(resX, resY);
        sourceParam.lat = Tran.getLat(resX, resY);
        // Azimuths alone cannot constrain depth, so it is left as NaN.
        sourceParam.depth = Double.NaN;
        // Result slots 0, 1 and 2 hold planar x, planar y and depth.
        setLocRes(0, resX);
        setLocRes(1, resY);
        setLocRes(2, sourceParam.depth);
        return true;
    }
}
