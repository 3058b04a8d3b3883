/*
 * Locates a local event by iterated weighted least squares on P and S arrival residuals in a
 * flat-layered model. Stations are projected onto a km plane by pltxy, travel gives first-arrival
 * P times through the layers, and timeAndDerivatives differentiates them numerically to fill each
 * row of the system. The prior hypocentre adds damping rows, and locate then writes the
 * hypocentre, its errors and the per-station residuals. vlstr and mkCalData must run before locate
 * unless readFiles does so, and the reference point alat0/alng0 must be set before mkCalData,
 * since station x,y and the solution both use it.
 */
package cn.org.ralrivel.seis.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.netlib.util.doubleW;
import org.netlib.util.intW;

import Jama.Matrix;

/**
 * Micro-earthquake locator in a horizontally layered P-velocity structure (S times are the P
 * times scaled by the structure's Vp/Vs). It solves for the hypocentre and origin time by
 * Geiger's method: linearized least squares on the weighted P and S residuals, with the initial
 * hypocentre and its errors (alat00, alng00, dept00; elat00, elng00, edpt00 in km) as prior
 * information, iterated until the step is small.
 * <p>
 * Either the caller sets fp_struct, fp_final, fp_report, the reference point, the time fields
 * and sta, then calls vlstr and mkCalData; or argv names the files (1 structure, 2 picks, 3
 * final, 4 report, 5 initial hypocentre) and locate reads them itself.
 * <ul>
 * <li>structure: "n1 vpvs", then n1 lines "top depth (km) vp (km/s)".</li>
 * <li>picks: "yy mm dd hh mi", then per station "code lat lon height(km) tp ep ts es" with the
 * times in s after that minute; an error of 0 means no reading.</li>
 * <li>initial hypocentre: "lat lon depth elat elng edpt".</li>
 * </ul>
 */
public class Hypomh {

    /** One station: code, P and S times and errors, position, corrections, first motion. */
    public static class STATION {
        public String sa1;
        /**
         * Times in s after the header minute; an error of 0 or less leaves that reading out of the
         * fit, and a positive error weights its row by 1/error.
         */
        public double pt1, pe1, st1, se1;
        public double alat, alng, ahgt;
        /**
         * Station corrections in s, added to the computed P and S times.
         */
        public double stcp, stcs;
        public double fmp;
        /**
         * Only stations with flag 0 and a non-null code enter the fit and the rms.
         */
        public int flag;
        // plane position (km) and computed times
        double x, y, tpc = Double.NaN, tsc = Double.NaN;

        public STATION() {
        }
    }

    /** The layered structure: n1 layers with their top depths and P velocities. */
    public static class STRUCT {
        public int n1;
        /**
         * Layer tops in km, ascending; layerOf relies on this order.
         */
        public double[] top;
        public double[] vp;
        /**
         * Kept when the structure's first line gives no ratio; it turns P times into S times and
         * scales the S partials.
         */
        public double vpvs = 1.73;
    }

    /**
     * Reference point of the plane projection; station x,y and the solution are both relative to
     * it.
     */
    public double alng0, alat0, dept0;
    /**
     * Prior hypocentre; its depth is also the fixed depth when smode is 1.
     */
    public double alat00, alng00, dept00;
    /**
     * Prior errors in km; a non-positive value is replaced by 1000 km in locate, leaving that
     * coordinate nearly free.
     */
    public double elat00, elng00, edpt00;
    /**
     * Final latitude and longitude, converted back from the solution's plane position.
     */
    public double alatf, alngf;
    public double cot;
    /**
     * Unweighted RMS of the used P and S residuals in s.
     */
    public double rms;
    /**
     * mkCalData fills it with aperture-based defaults; locate overwrites it with the standard
     * errors of x, y, depth (km) and origin time (s).
     */
    public double[] ex1 = new double[4];
    /**
     * Solution x, y (km on the plane), depth (km) and origin time (s after the header minute).
     */
    public double[] xm1 = new double[4];
    public int iyr, mnt, idy, ihr, min;
    public int iyear = -1;
    /** 1 keeps the depth at dept00. */
    public int smode;
    /**
     * Only the first na entries of sta are used.
     */
    public int na;
    public String[] argv;
    public BufferedReader fp_struct;
    public PrintWriter fp_final;
    public PrintWriter fp_report;
    public STATION[] sta;
    public STRUCT strc = new STRUCT();

    /**
     * The loop runs up to maxIteration+1 full passes after the pass that starts the origin time.
     */
    private int maxIteration = 30;

    /** Reads the structure from fp_struct into strc. */
    public void vlstr() throws IOException {
        List<double[]> layers = new ArrayList<double[]>();
        String line = fp_struct.readLine();
        StringTokenizer st = new StringTokenizer(line);
        int n = Integer.parseInt(st.nextToken());
        if (st.hasMoreTokens())
            strc.vpvs = Double.parseDouble(st.nextToken());
        // Stops after n layers or at end of file, so n1 may be less than the header count; lines
        // with fewer than two tokens are skipped without counting.
        while (layers.size() < n && (line = fp_struct.readLine()) != null) {
            st = new StringTokenizer(line);
            if (st.countTokens() < 2)
                continue;
            layers.add(new double[] { Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()) });
        }
        // The reader is closed here, so each fp_struct yields one structure.
        fp_struct.close();
        strc.n1 = layers.size();
        strc.top = new double[strc.n1];
        strc.vp = new double[strc.n1];
        for (int i = 0; i < strc.n1; i++) {
            strc.top[i] = layers.get(i)[0];
            strc.vp[i] = layers.get(i)[1];
        }
    }

    /**
     * Puts the stations on the plane around (alat0, alng0) and sets ex1 to the default prior
     * errors: the station aperture sideways, 20 km in depth.
     */
    public void mkCalData() {
        // Starts at 1 km, so the prior sideways error is never below 1 km.
        double aperture = 1.0;
        doubleW x = new doubleW(0), y = new doubleW(0);
        for (int i = 0; i < na; i++) {
            // Stations without a code still get x,y but don't widen the aperture.
            pltxy(alat0, alng0, new doubleW(sta[i].alat), new doubleW(sta[i].alng), x, y, 0);
            sta[i].x = x.val;
            sta[i].y = y.val;
            if (sta[i].sa1 != null)
                aperture = Math.max(aperture, Math.hypot(x.val, y.val));
        }
        ex1[0] = aperture;
        ex1[1] = aperture;
        ex1[2] = 20.0;
        // Example: a single station at x=30, y=40 gives an aperture of 50 km in ex1[0] and ex1[1].
        ex1[3] = 0.0;
    }

    /**
     * Latitude and longitude (degrees) to plane x (east) and y (north) in km around (lat0, lon0)
     * when ind is 0, and back otherwise.
     */
    void pltxy(double lat0, double lon0, doubleW lat, doubleW lon, doubleW x, doubleW y, int ind) {
        // Flat approximation: 111.19 km per degree of latitude, shrunk by cos(lat0) for longitude;
        // at lat0 30, one degree of longitude is about 96.3 km.
        double kx = 111.19 * Math.cos(Math.toRadians(lat0));
        if (ind == 0) {
            y.val = (lat.val - lat0) * 111.19;
            x.val = (lon.val - lon0) * kx;
        } else {
            lat.val = y.val / 111.19 + lat0;
            lon.val = x.val / kx + lon0;
        }
    }

    /** Locates the event; with argv set and no structure open yet, it reads its files first. */
    public void locate() throws IOException {
        // Reads the files only when nothing is loaded yet and argv holds at least six entries, of
        // which indices 1 to 5 are used.
        if (fp_struct == null && strc.n1 == 0 && argv != null && argv.length > 5 && argv[1] != null)
            readFiles();
        double[] prior = new double[3];
        doubleW x = new doubleW(0), y = new doubleW(0);
        // The prior hypocentre on the plane anchors the damping rows added to every system.
        pltxy(alat0, alng0, new doubleW(alat00), new doubleW(alng00), x, y, 0);
        prior[0] = x.val;
        prior[1] = y.val;
        prior[2] = dept00;
        // perr is ordered x, y, depth, so elng00 pairs with x (east) and elat00 with y (north).
        double[] perr = { elng00 > 0 ? elng00 : 1.0e3, elat00 > 0 ? elat00 : 1.0e3, edpt00 > 0 ? edpt00 : 1.0e3 };
        // h holds x, y, depth, origin time; the time starts as NaN so the first pass only
        // estimates it. Fixed-depth mode holds dept00, otherwise the prior depth is clipped at 0.
        double[] h = { prior[0], prior[1], smode == 1 ? dept00 : Math.max(prior[2], 0.0), Double.NaN };
        // With fixed depth there are three unknowns and column 2 of the system holds the time
        // term.
        int m = smode == 1 ? 3 : 4;
        Matrix cov = null;
        double ss = 0;
        int nobs = 0;
        for (int iter = 0; iter <= maxIteration; iter++) {
            List<double[]> rows = new ArrayList<double[]>();
            List<Double> rhs = new ArrayList<Double>();
            double sum = 0;
            int n = 0;
            for (int i = 0; i < na; i++) {
                STATION s = sta[i];
                if (s.sa1 == null || s.flag != 0)
                    continue;
                double r = Math.hypot(h[0] - s.x, h[1] - s.y);
                double[] d = new double[3];
                double t = timeAndDerivatives(r, h[2], s, d);
                s.tpc = t + s.stcp;
                s.tsc = t * strc.vpvs + s.stcs;
                // Starting pass: origin time is the mean of observed minus computed P over
                // stations with a P reading, and no rows are built.
                if (Double.isNaN(h[3])) {
                    if (s.pe1 > 0) {
                        sum += s.pt1 - s.tpc;
                        n++;
                    }
                    continue;
                }
                // Unit vector from station to source; at r=0 it is zero, so the horizontal
                // partials vanish.
                double dx = r > 0 ? (h[0] - s.x) / r : 0, dy = r > 0 ? (h[1] - s.y) / r : 0;
                if (s.pe1 > 0) {
                    // Row and residual are both divided by the reading error, so the fit weights
                    // by 1/error squared; the partials are dT/dr times the direction, dT/dz and 1
                    // for origin time.
                    rows.add(new double[] { d[0] * dx / s.pe1, d[0] * dy / s.pe1, d[1] / s.pe1, 1.0 / s.pe1 });
                    rhs.add((s.pt1 - h[3] - s.tpc) / s.pe1);
                }
                if (s.se1 > 0) {
                    // S time is P time times vpvs, so its spatial partials scale by vpvs while the
                    // time partial stays 1, divided by se1.
                    double k = strc.vpvs / s.se1;
                    rows.add(new double[] { d[0] * dx * k, d[0] * dy * k, d[1] * k, 1.0 / s.se1 });
                    rhs.add((s.st1 - h[3] - s.tsc) / s.se1);
                }
            }
            // After the starting pass h[3] is set and iter is stepped back, so the full passes
            // still get their maxIteration+1 tries; with no P reading the time has no anchor and
            // the location fails.
            if (Double.isNaN(h[3])) {
                if (n == 0)
                    throw new IOException("Hypomh: no P reading");
                h[3] = sum / n;
                iter--;
                continue;
            }
            nobs = rows.size();
            // ss is the weighted residual sum of squares before the step; it feeds the variance
            // factor after the loop.
            ss = 0;
            for (double b : rhs)
                ss += b * b;
            // the prior hypocentre with its errors closes the system
            double[][] a = new double[nobs + 3][m];
            double[] b = new double[nobs + 3];
            for (int i = 0; i < nobs; i++) {
                double[] row = rows.get(i);
                a[i][0] = row[0];
                a[i][1] = row[1];
                if (m == 4) {
                    a[i][2] = row[2];
                    a[i][3] = row[3];
                } else {
                    a[i][2] = row[3];
                }
                b[i] = rhs.get(i);
            }
            // Two damping rows with fixed depth (x, y), three otherwise (x, y, depth); time is
            // never damped, and the unused third row stays zero and adds nothing to the normal
            // equations.
            for (int j = 0; j < (m == 4 ? 3 : 2); j++) {
                a[nobs + j][j] = 1.0 / perr[j];
                // Example: prior x 5 km, current x 3 km, error 2 km gives a row entry of 0.5 and a
                // right side of 1, pulling x toward the prior.
                b[nobs + j] = (prior[j] - h[j]) / perr[j];
            }
            Matrix am = new Matrix(a);
            // Normal equations solved by explicit inverse; cov from the last pass is kept for the
            // error estimates.
            Matrix ata = am.transpose().times(am);
            cov = ata.inverse();
            double[] dh = cov.times(am.transpose().times(new Matrix(b, b.length))).getColumnPackedCopy();
            // Horizontal step capped at 50 km with its direction kept: a step of (60, 80) becomes
            // (30, 40).
            double step = Math.hypot(dh[0], dh[1]);
            if (step > 50.0) {
                dh[0] *= 50.0 / step;
                dh[1] *= 50.0 / step;
            }
            h[0] += dh[0];
            h[1] += dh[1];
            if (m == 4) {
                // Depth moves at most 10 km per pass and never above 0 km.
                h[2] = Math.max(0.0, h[2] + Math.max(-10.0, Math.min(10.0, dh[2])));
                h[3] += dh[3];
            } else {
                h[3] += dh[2];
            }
            // Converges on the horizontal and depth steps below 1e-4 km; the time step is not
            // tested, and in fixed-depth mode dh[2] is the time step, so it is ignored.
            if (Math.hypot(dh[0], dh[1]) < 1.0e-4 && Math.abs(m == 4 ? dh[2] : 0) < 1.0e-4)
                break;
        }
        // unweighted rms and the standard errors of the solution
        double res2 = 0;
        int nr = 0;
        for (int i = 0; i < na; i++) {
            STATION s = sta[i];
            if (s.sa1 == null || s.flag != 0)
                continue;
            if (s.pe1 > 0) {
                // tpc and tsc are the times computed at the start of the last pass.
                res2 += (s.pt1 - h[3] - s.tpc) * (s.pt1 - h[3] - s.tpc);
                nr++;
            }
            if (s.se1 > 0) {
                res2 += (s.st1 - h[3] - s.tsc) * (s.st1 - h[3] - s.tsc);
                nr++;
            }
        }
        rms = nr > 0 ? Math.sqrt(res2 / nr) : 0.0;
        // Variance factor: weighted sum of squares over the degrees of freedom, or 1 when there
        // are no more rows than unknowns.
        double sig2 = nobs > m ? ss / (nobs - m) : 1.0;
        ex1[0] = Math.sqrt(sig2 * cov.get(0, 0));
        ex1[1] = Math.sqrt(sig2 * cov.get(1, 1));
        ex1[2] = m == 4 ? Math.sqrt(sig2 * cov.get(2, 2)) : 0.0;
        // The time error is the last diagonal element: index 3 with free depth, 2 with fixed
        // depth.
        ex1[3] = Math.sqrt(sig2 * cov.get(m - 1, m - 1));
        xm1[0] = h[0];
        xm1[1] = h[1];
        xm1[2] = h[2];
        xm1[3] = h[3];
        cot = h[3];
        doubleW lat = new doubleW(0), lon = new doubleW(0);
        // ind 1 runs the projection backwards, turning the solution's x, y into latitude and
        // longitude.
        pltxy(alat0, alng0, lat, lon, new doubleW(h[0]), new doubleW(h[1]), 1);
        alatf = lat.val;
        alngf = lon.val;
        writeResults();
    }

    /** P time from source depth z at horizontal distance r to station s; d = {dT/dr, dT/dz}. */
    private double timeAndDerivatives(double r, double z, STATION s, double[] d) {
        // Central differences with a 0.01 km step; near r=0 or z=0 the lower point is clipped at 0
        // and the divisor shrinks to match, so r=0.005 uses 0.015 and 0 over 0.015.
        double e = 0.01;
        double t = ptime(r, z, s.ahgt);
        double tr = ptime(r + e, z, s.ahgt) - ptime(Math.max(r - e, 0.0), z, s.ahgt);
        d[0] = tr / (r + e - Math.max(r - e, 0.0));
        d[1] = (ptime(r, z + e, s.ahgt) - ptime(r, Math.max(z - e, 0.0), s.ahgt)) / (z + e - Math.max(z - e, 0.0));
        return t;
    }

    private double ptime(double r, double z, double hgt) {
        intW np = new intW(0);
        // Sized n1+1: the direct ray plus at most one head wave per layer below the source.
        double[] ang = new double[strc.n1 + 1], trv = new double[strc.n1 + 1], bng = new double[strc.n1 + 1];
        travel(r, z, hgt, np, ang, trv, bng, strc);
        return trv[0];
    }

    /**
     * P travel times at horizontal distance r (km) from a source at depth zsrc (km) to a station
     * at height zsta (km, the top layer reaching up to it): the direct ray and the head waves on
     * each faster layer below the source. np gets the number of rays, trv their times with the
     * first arrival in trv[0], ang the take-off angles and bng the incidence angles (degrees from
     * the downward vertical).
     */
    public static void travel(double r, double zsrc, double zsta, intW np, double[] ang, double[] trv, double[] bng,
            STRUCT type) {
        int n = type.n1;
        // top is cloned because top[0] is raised to the station height, so the top layer reaches
        // up to the station without changing the shared structure.
        double[] top = type.top.clone(), v = type.vp;
        top[0] = Math.min(top[0], -zsta);
        int ks = layerOf(type, zsrc);
        // thickness of each layer crossed by the direct ray between station and source
        double[] hd = new double[n];
        // Example: tops 0, 10, 20, source at 15 km, station at 0 km gives ks=1 and hd = {10, 5}.
        for (int i = 0; i <= ks; i++) {
            double a = Math.max(top[i], -zsta), b = i == ks ? zsrc : top[i + 1];
            hd[i] = Math.max(0.0, b - a);
        }
        int k = 0;
        // direct ray: the ray parameter is found by bisection on the distance it reaches
        double vmax = 0;
        // vmax is the fastest layer the ray crosses; p must stay below 1/vmax for the ray to exist
        // in every layer.
        for (int i = 0; i <= ks; i++)
            if (hd[i] > 0 || i == ks)
                vmax = Math.max(vmax, v[i]);
        double t;
        double p;
        if (r <= 0) {
            p = 0;
        } else {
            // reach grows with p, so 60 halvings of [0, 1/vmax] pin p to the ray that arrives at
            // distance r.
            double lo = 0, hi = 1.0 / vmax;
            for (int it = 0; it < 60; it++) {
                double pm = 0.5 * (lo + hi);
                if (reach(pm, hd, v, ks) < r)
                    lo = pm;
                else
                    hi = pm;
            }
            p = 0.5 * (lo + hi);
        }
        // Time is p·r plus, for each crossed layer, its thickness times its vertical slowness.
        t = r * p;
        for (int i = 0; i <= ks; i++)
            t += hd[i] * Math.sqrt(Math.max(1.0 / (v[i] * v[i]) - p * p, 0.0));
        // When p has reached 1/vmax within 1e-6, the time is raised to at least the straight-line
        // path at vmax.
        if (p * vmax >= 0.999999 && r > 0) {
            // grazing ray: time along the straight line through the fastest layer
            t = Math.max(t, Math.hypot(r, zsrc + zsta) / vmax);
        }
        trv[k] = t;
        // Take-off angle from the downward vertical, so the upgoing direct ray gets more than 90
        // degrees: p·v[ks] of 0.5 gives 150.
        ang[k] = Math.toDegrees(Math.PI - Math.asin(Math.min(1.0, p * v[ks])));
        bng[k] = Math.toDegrees(Math.asin(Math.min(1.0, p * v[0])));
        k++;
        // head waves on the tops of deeper, faster layers
        for (int j = ks + 1; j < n; j++) {
            // A head wave forms on layer j only if it is faster than every layer above it.
            boolean faster = true;
            for (int i = 0; i < j; i++)
                if (v[i] >= v[j])
                    faster = false;
            if (!faster)
                continue;
            double ph = 1.0 / v[j];
            double th = r * ph, xc = 0;
            for (int i = 0; i < j; i++) {
                // hh is the thickness of layer i crossed by both legs: layers above the source are
                // crossed once by the up leg, the source layer partly again going down, deeper
                // layers twice.
                double up = Math.max(0.0, (i + 1 < n ? top[i + 1] : top[i]) - Math.max(top[i], -zsta));
                double down = i < ks ? 0.0 : (i == ks ? Math.max(0.0, top[i + 1] - zsrc) : top[i + 1] - top[i]);
                double hh = up + down;
                double c = Math.sqrt(1.0 / (v[i] * v[i]) - ph * ph);
                th += hh * c;
                // xc is the horizontal run of both legs; closer than this critical distance the
                // head wave does not exist and is skipped.
                xc += hh * ph * v[i] / Math.sqrt(1.0 - ph * ph * v[i] * v[i]);
            }
            if (r < xc)
                continue;
            trv[k] = th;
            ang[k] = Math.toDegrees(Math.asin(v[ks] * ph));
            bng[k] = Math.toDegrees(Math.asin(v[0] * ph));
            k++;
        }
        // first arrival first
        for (int i = 1; i < k; i++)
            if (trv[i] < trv[0]) {
                double tmp = trv[0];
                trv[0] = trv[i];
                trv[i] = tmp;
                tmp = ang[0];
                ang[0] = ang[i];
                ang[i] = tmp;
                tmp = bng[0];
                bng[0] = bng[i];
                bng[i] = tmp;
            }
        np.val = k;
    }

    /**
     * Last layer whose top is at or above z; with tops 0, 10, 20, z=10 gives 1, and depths past
     * the last top give n1-1.
     */
    private static int layerOf(STRUCT s, double z) {
        int k = 0;
        while (k < s.n1 - 1 && z >= s.top[k + 1])
            k++;
        return k;
    }

    /** Horizontal distance reached by the direct ray of ray parameter p. */
    private static double reach(double p, double[] hd, double[] v, int ks) {
        // Sums thickness·tan of the angle with sin = p·v; a p that turns the ray horizontal in any
        // layer returns MAX_VALUE, which the bisection treats as overshooting.
        double x = 0;
        for (int i = 0; i <= ks; i++) {
            double pv = p * v[i];
            if (pv >= 1.0)
                return Double.MAX_VALUE;
            x += hd[i] * pv / Math.sqrt(1.0 - pv * pv);
        }
        return x;
    }

    /**
     * The order matters: the structure is read first, the initial hypocentre sets the reference
     * point, and mkCalData runs last because it projects the stations around it.
     */
    private void readFiles() throws IOException {
        fp_struct = new BufferedReader(new FileReader(argv[1]));
        vlstr();
        BufferedReader br = new BufferedReader(new FileReader(argv[5]));
        StringTokenizer st = new StringTokenizer(br.readLine());
        br.close();
        alat00 = Double.parseDouble(st.nextToken());
        alng00 = Double.parseDouble(st.nextToken());
        dept00 = Double.parseDouble(st.nextToken());
        elat00 = Double.parseDouble(st.nextToken());
        elng00 = Double.parseDouble(st.nextToken());
        edpt00 = Double.parseDouble(st.nextToken());
        // The prior epicentre is also the projection centre, so the prior starts at x=y=0.
        alat0 = alat00;
        alng0 = alng00;
        dept0 = dept00;
        br = new BufferedReader(new FileReader(argv[2]));
        st = new StringTokenizer(br.readLine());
        iyr = Integer.parseInt(st.nextToken());
        mnt = Integer.parseInt(st.nextToken());
        idy = Integer.parseInt(st.nextToken());
        ihr = Integer.parseInt(st.nextToken());
        min = Integer.parseInt(st.nextToken());
        List<STATION> list = new ArrayList<STATION>();
        String line;
        while ((line = br.readLine()) != null) {
            st = new StringTokenizer(line);
            // Lines with fewer than eight tokens, such as blank ones, are skipped.
            if (st.countTokens() < 8)
                continue;
            STATION s = new STATION();
            s.sa1 = st.nextToken();
            s.alat = Double.parseDouble(st.nextToken());
            s.alng = Double.parseDouble(st.nextToken());
            s.ahgt = Double.parseDouble(st.nextToken());
            s.pt1 = Double.parseDouble(st.nextToken());
            s.pe1 = Double.parseDouble(st.nextToken());
            s.st1 = Double.parseDouble(st.nextToken());
            s.se1 = Double.parseDouble(st.nextToken());
            list.add(s);
        }
        br.close();
        sta = list.toArray(new STATION[list.size()]);
        na = sta.length;
        fp_final = new PrintWriter(new FileWriter(argv[3]));
        fp_report = new PrintWriter(new FileWriter(argv[4]));
        mkCalData();
    }

    private void writeResults() {
        if (fp_final != null) {
            // Writes date and hour fields, origin time (s after the minute), latitude, longitude,
            // depth, x, y and depth errors (km) and rms; the writers are closed afterwards, so
            // each file takes one event.
            fp_final.printf("%02d %02d %02d %02d %02d %7.3f %11.5f %12.5f %7.3f %7.3f %7.3f %7.3f %6.3f%n", iyr, mnt, idy, ihr,
                    min, cot, alatf, alngf, xm1[2], ex1[0], ex1[1], ex1[2], rms);
            fp_final.close();
        }
        if (fp_report != null) {
            fp_report.printf("%-8s %8s %8s %8s %8s %8s %8s %8s%n", "station", "dist", "tp", "tp-cal", "p-res", "ts", "ts-cal",
                    "s-res");
            for (int i = 0; i < na; i++) {
                STATION s = sta[i];
                if (s.sa1 == null)
                    continue;
                double r = Math.hypot(xm1[0] - s.x, xm1[1] - s.y);
                // Computed times are shifted by the origin time to compare with the observed ones;
                // a residual is printed only where the reading had a positive error, otherwise 0.
                fp_report.printf("%-8s %8.3f %8.3f %8.3f %8.3f %8.3f %8.3f %8.3f%n", s.sa1, r, s.pt1, s.tpc + cot,
                        s.pe1 > 0 ? s.pt1 - s.tpc - cot : 0.0, s.st1, s.tsc + cot, s.se1 > 0 ? s.st1 - s.tsc - cot : 0.0);
            }
            fp_report.close();
        }
    }
}
