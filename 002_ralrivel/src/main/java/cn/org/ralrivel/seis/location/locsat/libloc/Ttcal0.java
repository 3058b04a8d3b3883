/*
 * Interpolates one phase's travel time at a source depth and epicentral distance from a table
 * cell, and returns it with its partial derivatives through dcalx, atx and iterr. bracket finds
 * the distance and depth intervals. ttcal0 then patches holes at the four cell corners from their
 * neighbours and blends the corners bilinearly. All results are written in place, so the caller
 * checks iterr before trusting dcalx.
 */
package cn.org.ralrivel.seis.location.locsat.libloc;

import org.netlib.util.floatW;
import org.netlib.util.intW;

/**
 * Travel time of one phase from a LocSAT table: bilinear interpolation in depth and distance.
 * The tables of all phases share one flat array each: tbd[tbdOff + i], tbz[tbzOff + j] and
 * tbtt[tbttOff + j * maxtbd + i] for distance sample i and depth sample j. A time that is not
 * positive is a hole in the table.
 */
public class Ttcal0 {
    /** iterr: distance outside the table (extrapolated). */
    public static final int EXTRAP_DISTANCE = 11;
    /** iterr: depth outside the table (extrapolated). */
    public static final int EXTRAP_DEPTH = 12;
    /** iterr: a corner of the cell is a hole; the others are used. */
    public static final int IN_HOLE = 13;
    /** iterr: no usable time around the point; dcalx is -1. */
    public static final int NO_TIME = 14;

    private Ttcal0() {
    }

    /**
     * dcalx: travel time (s). atx[atxOff..atxOff+3]: partial derivatives of the time with respect
     * to origin time (1), distance (s/deg), azimuth (0 here) and depth (s/km). radius and azi are
     * kept for the callers' signature; a 1-D table does not depend on them.
     */
    public static void ttcal0(int pid, float zfoc, float radius, float delta, float azi, int maxtbd, int maxtbz, int ntbd,
            int ntbz, float[] tbd, int tbdOff, float[] tbz, int tbzOff, float[] tbtt, int tbttOff, floatW dcalx,
            double[] atx, int atxOff, intW iterr) {
        // Defaults are set first, so every early return leaves dcalx at -1 with only the
        // origin-time derivative set to 1.
        iterr.val = 0;
        dcalx.val = -1.0f;
        for (int k = 0; k < 4; k++)
            atx[atxOff + k] = 0.0;
        atx[atxOff] = 1.0;
        // Distance interpolation needs two samples; a single depth row is allowed and turns depth
        // interpolation off.
        if (ntbd < 2 || ntbz < 1) {
            iterr.val = NO_TIME;
            return;
        }
        // bracket never leaves the table, so outside it fd falls below 0 or above 1 and the edge
        // interval is extended: with distances 0, 10, 20, 30 and delta 35, i is 2 and fd is 1.5.
        int i = bracket(tbd, tbdOff, ntbd, delta);
        if (delta < tbd[tbdOff] || delta > tbd[tbdOff + ntbd - 1])
            iterr.val = EXTRAP_DISTANCE;
        int j = 0;
        double fz = 0.0;
        if (ntbz > 1) {
            j = bracket(tbz, tbzOff, ntbz, zfoc);
            fz = (zfoc - tbz[tbzOff + j]) / (tbz[tbzOff + j + 1] - tbz[tbzOff + j]);
            // Depth is checked after distance, so EXTRAP_DEPTH overwrites EXTRAP_DISTANCE when
            // both apply.
            if (zfoc < tbz[tbzOff] || zfoc > tbz[tbzOff + ntbz - 1])
                iterr.val = EXTRAP_DEPTH;
        }
        double d0 = tbd[tbdOff + i], d1 = tbd[tbdOff + i + 1];
        double fd = (delta - d0) / (d1 - d0);
        // With one depth row j1 equals j, so both rows are the same row, fz stays 0 and the depth
        // derivative stays 0.
        int j1 = ntbz > 1 ? j + 1 : j;
        double t00 = tbtt[tbttOff + j * maxtbd + i];
        double t01 = tbtt[tbttOff + j * maxtbd + i + 1];
        double t10 = tbtt[tbttOff + j1 * maxtbd + i];
        double t11 = tbtt[tbttOff + j1 * maxtbd + i + 1];
        int holes = (t00 > 0 ? 0 : 1) + (t01 > 0 ? 0 : 1) + (t10 > 0 ? 0 : 1) + (t11 > 0 ? 0 : 1);
        if (holes > 0) {
            // a hole takes the value its neighbour along the other axis has
            if (t00 <= 0)
                t00 = t10 > 0 ? t10 : t01;
            if (t10 <= 0)
                t10 = t00 > 0 ? t00 : t11;
            if (t01 <= 0)
                t01 = t11 > 0 ? t11 : t00;
            if (t11 <= 0)
                t11 = t01 > 0 ? t01 : t10;
            // One pass can leave a corner unfilled: when only t11 is positive, t00 finds holes at
            // t10 and t01 and stays a hole, so the point gets NO_TIME.
            if (t00 <= 0 || t01 <= 0 || t10 <= 0 || t11 <= 0) {
                iterr.val = NO_TIME;
                return;
            }
            // IN_HOLE never replaces an extrapolation code.
            if (iterr.val == 0)
                iterr.val = IN_HOLE;
        }
        // Example: t00 100, t01 110, t10 102, t11 112, fd 0.5 and fz 0.25 give ta 105, tb 107 and
        // t 105.5.
        double ta = t00 + fd * (t01 - t00);
        double tb = t10 + fd * (t11 - t10);
        double t = ta + fz * (tb - ta);
        dcalx.val = (float) t;
        // The distance slope averages the two rows' slopes with the depth weights; with the
        // numbers above and 10 degrees between d0 and d1 it is 1 s/deg.
        atx[atxOff + 1] = ((1 - fz) * (t01 - t00) + fz * (t11 - t10)) / (d1 - d0);
        if (ntbz > 1)
            atx[atxOff + 3] = (tb - ta) / (tbz[tbzOff + j + 1] - tbz[tbzOff + j]);
    }

    /** Index i of the interval [x[i], x[i+1]] holding v, clamped to the first and last one. */
    private static int bracket(float[] x, int off, int n, float v) {
        int i = 0;
        // Stops at n-2 so that i+1 is always a valid index; with four samples and v beyond the
        // last one it returns 2.
        while (i < n - 2 && v > x[off + i + 1])
            i++;
        return i;
    }
}
