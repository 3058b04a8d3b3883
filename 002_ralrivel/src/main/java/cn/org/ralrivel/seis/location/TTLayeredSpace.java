package cn.org.ralrivel.seis.location;

import com.nr.UniVarRealValueFun;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * 
 * 分层模型内的地震射线的直达波走时，P波，S波，以及各种反射波，折射波走时。<br/>
 * 此方法是利用Celerier(1995)的乘子法。从下到上投影震源，在各个层面上作折射计算。震源位于
 * 各个层面出的入射角都是相同的，我们从最深的层面上的折射波开始搜索，逐层向上。每当最下面的
 * 一层面上有一射线出现，这条射线在最上层次界面上的投影点就是所求的该折射波的起算点，从此
 * 点出发的折射波和该条件下的直达波即为所求的二支走时。这个所谓的直达寻找方法。 在给定
 * 震源参数之后，先找出震源所在的层；算出最外层的常数p(ray constant或
 * ray parameter)，从这个p值出发去逐渐最深层计算，并且每一层都要检测这p值是 否使得射线在水平走时上超过了 台站-震中距；如果超过了，
 * 那么就再找层面增加的走时最少的动力学点， 就是说，找一个最合适的p值，使得这射线在水平走时上刚好等于 台站-震中距；
 * 反正这个p值在各层的折射点都是恒定不变的，这是射线几何学中最重要的性质。<br/>
 * <br/>
 * Reference:<br/>
 * Buland, R. and C.H. Chapman, 1983, The Computation of Seismic Travel Times;
 * Bull. Seism. Soc. Am., 73, 1271-1302。<br/>
 * Celerier, B., 1995, Traveltime of head waves for spherical seismology, Phys,
 * Earth planet. Int. ,89, 265-281.<br/>
 *
 */
public class TTLayeredSpace extends AbstractCTT implements
        UniVarRealValueFun {

    static Logger logger = Logger.getLogger(TTLayeredSpace.class);

    /**
     * The index order is the phase code used by t_phase and TPHASE.phase.
     */
    public static final String[] PHS = { "P", "S", "Pn", "Sn", "Pg", "Sg", "Pb",
            "Sb", "PmP" };

    /**
     * Maximum number of layer
     */
    private static final int MAXLAY = 20;

    /**
     * Number of layer of the model
     */
    private int nLay = 0;

    /**
     * according to P wave (ps = 0) or S wave (ps = 1)
     */
    private int ps = 0;

    /**
     * Index of the source layer; inside t_pmp it refers to the unfolded model.
     */
    private int iSrc;

    /** source depth */
    private double zSrc;

    /** source position */
    private double xSrc;

    /** depths of the layer tops, including the mirrored layers */
    private double[] zTop = new double[2*MAXLAY];

    /**
     * 存放各个均匀层的地震波速度 <br/>
     * [ 0.P  1.S]
     */
    private double[][] vLay = new double[2*MAXLAY][2];

    /**
     * Set only by t_set.
     */
    boolean initMod = false;

    public static class TPHASE {
        /** seismic phase, index into PHS[] */
        public int phase;

        /** t: travel time; dtdr, dtdz: partial derivatives of Travel time */
        public double t, dtdr, dtdz;
    }

    /**
     * Minimization routines: bracketing of a minimum and Brent's method.
     */
    private static class Callback {
        // C Maximum allowed number of the iteration
        private static final int ITMAX = 100;
        private static final double CGOLD = 0.3819660; // C Golden ratio
        private static final double ZEPS = 1.0E-10; // C A small number
        private static final double GOLD = 1.618034; // C The default ratio by which successive intervals
                         // C are magnified
        private static final double GLIMIT = 100.0; // C The maximum magnification allowed
        private static final double TINY = 1.0E-20; // C A small number

        private static double SIGN(double a, double b) {
            // A b of zero yields -|a|.
            return (b > 0.0) ? Math.abs(a) : -Math.abs(a);
        }

        /**
         * Given a function f, and given a bracketing triplet of abscissas
         * ax,bx,cx (such that bx is between ax and cx, and f(bx) is less than
         * both f(ax) and f(cx)), this routine isolates the minimum to a
         * fractional precision of about tol using Brent's method. The abscissa
         * of the minimum is returned as xmin by assumed variable, and the
         * minimum function value is returned as the Function value returned.
         * Parameter ITMAX is the maximum allowed number of iterations; CGOLD is
         * the golden ratio; ZEPS is a small number that protects against
         * trying to achieve for fractional accuracy for a minimum that happens
         * to be exactly zero.
         * 
         * Numerical Recipes In C, The Art Of Scientific Computing, Second
         * Edition
         * 
         * @param ax The position of a
         * @param bx The position of b
         * @param cx The position of c
         * @param svrvf The Function object
         * @param tol The fractional precision
         * @param xmin The abscissa of the minimum, intent(out)
         * @return The minimum function value
         */
        static double brent(double ax, double bx, double cx, UniVarRealValueFun svrvf, double tol, double[] xmin) {
            double a, b, d = 0, etemp, fu, fv, fw, fx, p, q, r, tol1, tol2, u, v, w, x, xm;
            int iter;
            double e = 0.0;
            a = (ax < cx ? ax : cx);
            b = (ax > cx ? ax : cx);
            double v1 = bx;
            w = v1;
            double x1 = v1;
            v = x1;
            x = x1;
            fx = svrvf.funk(x);
            fv = fx;
            fw = fx;
            for (iter = 1; iter <= ITMAX; iter++) {
                xm = 0.5 * (a + b);
                // ZEPS keeps the tolerance positive when the minimum is at x = 0.
                tol2 = 2.0 * (tol1 = tol * Math.abs(x) + ZEPS);
                if (Math.abs(x - xm) <= (tol2 - 0.5 * (b - a))) {
                    xmin[0] = x;
                    return fx;
                }
                if (Math.abs(e) > tol1) {
                    r = (x - w) * (fx - fv);
                    q = (x - v) * (fx - fw);
                    p = (x - v) * q - (x - w) * r;
                    q = 2.0 * (q - r);
                    if (q > 0.0)
                        p = -p;
                    q = Math.abs(q);
                    etemp = e;
                    e = d;
                    // The parabolic step is taken only if it falls inside (a,b) and is smaller
                    // than half the step before last; otherwise a golden-section step goes into
                    // the larger segment.
                    if (Math.abs(p) >= Math.abs(0.5 * q * etemp) || p <= q * (a - x) || p >= q * (b - x))
                        d = CGOLD * (e = (x >= xm ? a - x : b - x));
                    else {
                        d = p / q;
                        u = x + d;
                        if (u - a < tol2 || b - u < tol2)
                            d = SIGN(tol1, xm - x);
                    }
                }
                else {
                    d = CGOLD * (e = (x >= xm ? a - x : b - x));
                }
                // A step is never shorter than tol1, so successive evaluations differ.
                u = (Math.abs(d) >= tol1 ? x + d : x + SIGN(tol1, d));
                fu = svrvf.funk(u);
                if (fu <= fx) {
                    if (u >= x)
                        a = x;
                    else
                        b = x;
                    v = w;
                    w = x;
                    x = u;
                    fv = fw;
                    fw = fx;
                    fx = fu;
                }
                else {
                    if (u < x)
                        a = u;
                    else
                        b = u;
                    if (fu <= fw || w == x) {
                        v = w;
                        w = u;
                        fv = fw;
                        fw = fu;
                    }
                    else if (fu <= fv || v == x || v == w) {
                        v = u;
                        fv = fu;
                    }
                }
            }
            // After ITMAX iterations the best point so far is returned without any signal.
            xmin[0] = x;
            return fx;
        }

        /**
         * Given a function svrvf, and given distinct initial points ax and bx,
         * this routine searches in the downhill direction (defined by the
         * function as evaluated at the initial point) and returns new points ax,
         * bx, cx that bracket a minimum of the function. Also returned are the
         * function values at the three points, fa, fb, and fc.
         * 
         * Numerical Recipes In C, The Art Of Scientific Computing, Second
         * Edition
         * 
         * @param ax The original position, intent(inout)
         * @param bx The position of b, intent(inout)
         * @param cx The position of c, intent(out)
         * @param fa The Function value of position a, intent(out)
         * @param fb The Function value of position b, intent(out)
         * @param fc The Function value of position c, intent(out)
         * @param svrvf The Function object
         */
        static void mnbrak(double[] ax, double[] bx, double[] cx, double[] fa, double[] fb, double[] fc, UniVarRealValueFun svrvf) {
            fa[0] = svrvf.funk(ax[0]);
            fb[0] = svrvf.funk(bx[0]);
            // Swaps so that going from a to b is downhill.
            if (fb[0] > fa[0]) {
                double dum = ax[0];
                ax[0] = bx[0];
                bx[0] = dum;
                dum = fb[0];
                fb[0] = fa[0];
                fa[0] = dum;
            }
            // The first guess for c magnifies the step by the golden ratio.
            cx[0] = bx[0] + GOLD * (bx[0] - ax[0]);
            fc[0] = svrvf.funk(cx[0]);
            double u, r, q;
            while (fb[0] > fc[0]) {
                r = (bx[0] - ax[0]) * (fb[0] - fc[0]);
                q = (bx[0] - cx[0]) * (fb[0] - fa[0]);
                // TINY keeps the parabola's denominator non-zero when the three points are
                // collinear.
                u = bx[0] - ((bx[0] - cx[0]) * q - (bx[0] - ax[0]) * r) / (2.0 * SIGN(Math.max(Math.abs(q - r), TINY), q - r));
                // Parabolic extrapolation is capped at GLIMIT times the last step.
                double ulim = bx[0] + GLIMIT * (cx[0] - bx[0]);
                double fu = 0.0;
                if ((bx[0] - u) * (u - cx[0]) > 0.0) {
                    fu = svrvf.funk(u);
                    if (fu < fc[0]) {
                        ax[0] = bx[0];
                        bx[0] = u;
                        fa[0] = fb[0];
                        fb[0] = fu;
                        return;
                    }
                    else if (fu > fb[0]) {
                        cx[0] = u;
                        fc[0] = fu;
                        return;
                    }
                    u = cx[0] + GOLD * (cx[0] - bx[0]);
                    fu = svrvf.funk(u);
                }
                else if ((cx[0] - u) * (u - ulim) > 0.0) {
                    fu = svrvf.funk(u);
                    if (fu < fc[0]) {
                        bx[0] = cx[0];
                        cx[0] = u;
                        u = cx[0] + GOLD * (cx[0] - bx[0]);
                        fb[0] = fc[0];
                        fc[0] = fu;
                        fu = svrvf.funk(u);
                    }
                }
                else if ((u - ulim) * (ulim - cx[0]) >= 0.0) {
                    u = ulim;
                    fu = svrvf.funk(u);
                }
                else {
                    u = cx[0] + GOLD * (cx[0] - bx[0]);
                    fu = svrvf.funk(u);
                }
                ax[0] = bx[0];
                bx[0] = cx[0];
                cx[0] = u;
                fa[0] = fb[0];
                fb[0] = fc[0];
                fc[0] = fu;
            }
        }

    }

    public double funk(double x) {
        return t_dis(x);
    }
    
    /**
     * Add a layer of velocity model
     * 
     * @param z Depth of the top of the layer
     * @param vp Veloctiy of P wave
     * @param vs Veloctiy of S wave
     * @return The number of layers loaded.
     */
    public int t_model(double z, double vp, double vs) {
        // Layers beyond MAXLAY are dropped, but the mirror is still rebuilt and the unchanged
        // count returned.
        if (nLay < MAXLAY) {
            zTop[nLay] = z;
            vLay[nLay][0] = vp;
            vLay[nLay][1] = vs;
            ++nLay;
        }
        // mirror the layers below the deepest interface (used for PmP)
        for (int i = 1; i < nLay; ++i) {
            // Mirrors layer i-1 below the deepest top. With tops 0, 21.4 and 32.4 this puts index
            // 3 at 32.4 with layer 1's velocity, and index 4 at 43.4 with layer 0's velocity.
            zTop[2 * nLay - 1 - i] = 2. * zTop[nLay - 1] - zTop[i];
            vLay[2 * nLay - 1 - i][0] = vLay[i - 1][0];
            vLay[2 * nLay - 1 - i][1] = vLay[i - 1][1];
        }
        // Overwrites the first mirrored top so the deepest layer is a 0.01 km slab; in the example
        // index 3 moves from 32.4 to 32.41. With a single layer it only supplies the top below it.
        zTop[nLay] = zTop[nLay - 1] + 0.01;
        return nLay;
    }

    /**
     * Mark the model as initialized
     * 
     * @return The number of layers loaded.
     */
    private int t_set() {
        if (initMod)
            return nLay;
        initMod = true;
        return nLay;
    }

    /**
     * travel time of direct arrival for a given surface position <br/>
     * This function is used by t_lay(), t_direct() and t_pmp().
     * 
     * @param r horizontal position at the surface
     * @return the travel time
     */
    public double t_fun(double r) {
        // C take-off angle
        double p = Math.atan(r / zSrc);
        double t = 0;
        // Layers 0 to iSrc are summed; the source layer is counted only from its top down to zSrc.
        for (int i = 0; i <= iSrc; ++i) {
            double td;
            if(i == iSrc) {
                td = Math.abs(zSrc - zTop[i]) / Math.cos(p) / vLay[i][ps];
            } else {
                // Snell's law: sin q / v_i = sin p / v_src, so every layer above the source
                // carries the same ray parameter.
                double q = Math.asin(vLay[i][ps] * Math.sin(p) / vLay[iSrc][ps]);
                td = (zTop[i + 1] - zTop[i]) / Math.cos(q) / vLay[i][ps];
            }
            t += td;
        }
        return t;
    }

    /**
     * squared misfit between the distance of the direct ray and the station distance <br/>
     * This function is used by mnbrak() and brent() in searching for the ray parameter.
     * 
     * @param r horizontal position at the surface
     * @return the squared distance misfit
     */
    public double t_dis(double r) {
        // C take-off angle
        double p = Math.atan(r / zSrc);
        double x = 0.0;
        for (int i = 0; i <= iSrc; ++i) {
            double xd;
            if (i == iSrc) {
                xd = (zSrc - zTop[i]) * Math.tan(p);
            }
            else {
                double q = Math.asin(vLay[i][ps] * Math.sin(p) / vLay[iSrc][ps]);
                xd = (zTop[i + 1] - zTop[i]) * Math.tan(q);
            }
            x += xd;
        }
        // Squared so the misfit is zero exactly when the ray lands at xSrc and is smooth for
        // brent.
        return (x - xSrc) * (x - xSrc);
    }

    /**
     * calculate refracted and direct arrivals
     *
     * @param r: source-receiver distance
     * @param z: source depth
     * @param dtdr: source-receiver distance derivative
     * @param dtdz: source depth derivative
     * @return the earliest arrival time
     */
    public double t_lay(double r, double z, double[] dtdr, double[] dtdz) {
        double toa = 0;
        
        double[] ax = new double[1];
        double[] bx = new double[1];
        double[] cx = new double[1];
        double[] fa = new double[1];
        double[] fb = new double[1];
        double[] fc = new double[1];
        double[] xmin = new double[1];
        
        t_set();
        // Acts as "no head wave yet"; any direct time below it replaces it.
        double tmin = 10000.; // initial large value of tmin
        double sgn = 1.;
        // A negative depth is traced as its mirror below the surface; only the sign of dtdz
        // records it.
        if (z < 0.) {
            z = -z;
            sgn = -sgn;
        }
        int isrc = 0;
        // The source layer is the last one whose top lies strictly above z, so a source exactly on
        // an interface belongs to the layer above.
        for (int i=1; i < nLay; ++i) {
            // source position
            if (z > zTop[i]) isrc = i;
        }
        // These fields must be set before mnbrak and brent run, since funk reads them through
        // t_dis.
        iSrc = isrc;
        zSrc = z;
        // Keeps r/zSrc finite in t_fun and t_dis.
        if (zSrc < 0.01) zSrc = 0.01;
        xSrc = r;
        // Only layers below the source layer can carry a head wave.
        for (int i = isrc + 1; i < nLay; ++i) { // loop of iray
            // C calculte the travel time related to a ray refracted along layer i
            double t = 0.;
            double x = 0.;
            // C ray constant
            double p = 1. / vLay[i][ps];
            for (int j = 0; j < i; ++j) {
                double q = Math.asin(p * vLay[j][ps]);
                double td = (zTop[j + 1] - zTop[j]) / Math.cos(q) / vLay[j][ps];
                double xd = (zTop[j + 1] - zTop[j]) * Math.tan(q);
                t = t + td;
                x = x + xd;
                if (j == isrc) {
                    // source layer (upgoing leg)
                    t = t + td * (zTop[j + 1] - z) / (zTop[j + 1] - zTop[j]);
                    x = x + xd * (zTop[j + 1] - z) / (zTop[j + 1] - zTop[j]);
                }
                if (j > isrc) {
                    // downgoing leg
                    t = t + td;
                    x = x + xd;
                }
            }
            // x is the critical distance for layer i; closer than that this head wave does not
            // exist.
            if (x < r) {
                // the head wave exists at this distance
                t += (r - x) / vLay[i][ps];
                if (t < tmin) {
                    // minimum arrival time is sought
                    tmin = t;
                    // Angles below π/2 are upgoing and above π/2 downgoing, so dtdz is negative
                    // for a head wave.
                    toa = Math.PI - Math.asin(p * vLay[isrc][ps]);
                }
            }
        }
        // The search variable is a surface point that sets the take-off angle through a straight
        // line from the source, not the station itself.
        ax[0] = 0.8 * xSrc;
        bx[0] = 1.5 * xSrc;
        Callback.mnbrak(ax, bx, cx, fa, fb, fc, this);
        Callback.brent(ax[0], bx[0], cx[0], this, 0.001, xmin);
        double tdir = t_fun(xmin[0]);
        if (tdir < tmin) {
            tmin = tdir;
            toa = Math.atan(xmin[0] / zSrc);
            if (toa < 0.0) toa = toa + Math.PI;
        }
        // C sign change for a negative input depth
        dtdz[0] = sgn * Math.cos(toa) / vLay[isrc][ps];
        dtdr[0] = Math.sin(toa) / vLay[isrc][ps];
        return tmin;
    }

    /**
     * Calculate the first arrival of direct wave time
     * 
     * @param r Epicenter distance (unit:Km)
     * @param z depth
     * @param dtdr Horizontal partial derivative of travel time
     * @param dtdz Vertical partial derivative of travel time
     * @return Travel time
     */
    public double t_direct(double r, double z, double[] dtdr, double[] dtdz) {
        double[] ax = new double[1];
        double[] bx = new double[1];
        double[] cx = new double[1];
        double[] fa = new double[1];
        double[] fb = new double[1];
        double[] fc = new double[1];
        double[] xmin = new double[1];
        // C source position
        iSrc = 0;
        for (int i = 1; i < nLay; ++i) {
            if (z > zTop[i])
                iSrc = i;
        }
        // C source position
        zSrc = z;
        // C station position
        xSrc = r;
        ax[0] = 0.8 * xSrc;
        bx[0] = 1.5 * xSrc;
        Callback.mnbrak(ax, bx, cx, fa, fb, fc, this);
        Callback.brent(ax[0], bx[0], cx[0], this, 0.001, xmin);
        double toa = Math.atan(xmin[0] / z);
        if (toa < 0.0) toa = toa + Math.PI;
        double tp = t_fun(xmin[0]);
        // dtdz is positive because the direct ray leaves upward.
        dtdz[0] = Math.cos(toa) / vLay[iSrc][ps];
        dtdr[0] = Math.sin(toa) / vLay[iSrc][ps];
        return tp;
    }

    /**
     * Calculate the PmP wave's arrival time
     * 
     * @param r Epicenter distance (unit:Km)
     * @param z depth
     * @param dtdr Horizontal partial derivative of travel time
     * @param dtdz Vertical partial derivative of travel time
     * @return Travel time
     */
    public double t_pmp(double r, double z, double[] dtdr, double[] dtdz) {
        double[] ax = new double[1];
        double[] bx = new double[1];
        double[] cx = new double[1];
        double[] fa = new double[1];
        double[] fb = new double[1];
        double[] fc = new double[1];
        double[] xmin = new double[1];
        double tpmp = -1.0;
        // Create a new model by reflection from the Moho discontinuity
        int nlay = nLay;
        // Unfolds the model so the reflected ray is traced as a straight-through ray. Three layers
        // become five.
        nLay = 2 * nlay - 1;
        // C source position
        iSrc = 0;
        for (int i = 1; i < nlay; ++i) {
            if (z > zTop[i])
                iSrc = i;
        }
        int isrc = iSrc;
        // C source position in new model
        iSrc = nLay - 1 - iSrc;
        // C source position
        zSrc = z;
        double zsrc = zSrc;
        zSrc = 2. * zTop[nlay - 1] - zSrc;
        // C station position
        xSrc = r;
        // C Setting the top layer in new model as mantle
        double vm = vLay[nlay - 1][ps];
        // Gives the 0.01 km deepest layer the mirrored crust velocity so it does not act as a
        // refractor. vm is put back on both return paths, and any new exit must do the same.
        vLay[nlay - 1][ps] = vLay[nlay][ps];
        // Critical angle
        double p = Math.asin(vLay[isrc][ps] / vm);
        // Maximum horizontal distances the PmP can reach
        double maxr = zSrc * Math.tan(p);
        if (xSrc >= maxr) {
            nLay = nlay;
            vLay[nlay - 1][ps] = vm;
            iSrc = isrc;
            zSrc = zsrc;
            // -1 means no PmP at this distance. The model fields are restored before returning.
            return tpmp;
        }
        ax[0] = 0.8 * xSrc;
        bx[0] = 1.5 * xSrc;
        // Keeps the second bracket point inside the distance PmP can reach.
        bx[0] = (bx[0] < maxr ? bx[0] : maxr - 0.01);
        Callback.mnbrak(ax, bx, cx, fa, fb, fc, this);
        Callback.brent(ax[0], bx[0], cx[0], this, 0.001, xmin);
        double toa = Math.atan(xmin[0] / zSrc);
        if (toa < 0.0) toa += Math.PI;
        tpmp = t_fun(xmin[0]);
        // The sign is flipped because the mirrored source moves down when the real source moves
        // up.
        dtdz[0] = -Math.cos(toa) / vLay[iSrc][ps];
        dtdr[0] = Math.sin(toa) / vLay[iSrc][ps];
        // Reset this model
        nLay = nlay;
        vLay[nlay - 1][ps] = vm;
        iSrc = isrc;
        zSrc = zsrc;
        return tpmp;
    }

    /**
     * Interface of this class
     * 
     * @param ph The phase type, index into PHS
     * @param r The distance between station and event
     * @param z The event's depth (Km)
     * @param dtdr Horizontal partial derivative of travel time
     * @param dtdz Vertical partial derivative of travel time
     * @return Travel time, or -1 for an unknown phase
     */
    public double t_phase(int ph, double r, double z, double[] dtdr, double[] dtdz){
        // Depths below 0.1 km are raised to 0.1.
        if (z < 0.1) z = 0.1;
        double t = -1.0;
        // Mark the model as initialized
        t_set();
        // The cases match the indices of PHS. PmP is computed only with P velocities.
        switch (ph) {
        case 0:
        case 2:
            ps = 0;
            t = t_lay(r, z, dtdr, dtdz);
            break;
        case 1:
        case 3:
            ps = 1;
            t = t_lay(r, z, dtdr, dtdz);
            break;
        case 4:
            ps = 0;
            t = t_direct(r, z, dtdr, dtdz);
            break;
        case 5:
            ps = 1;
            t = t_direct(r, z, dtdr, dtdz);
            break;
        case 6:
            ps = 0;
            // Pb and Sb hide the deepest layer so refraction along it is not considered; nLay is
            // restored afterwards.
            --nLay;
            t = t_lay(r, z, dtdr, dtdz);
            ++nLay;
            break;
        case 7:
            ps = 1;
            --nLay;
            t = t_lay(r, z, dtdr, dtdz);
            ++nLay;
            break;
        case 8:
            ps = 0;
            t = t_pmp(r, z, dtdr, dtdz);
            break;
        default:
            break;
        }
        return t;
    }

    /**
     * treg must hold at least four non-null elements; P, S, Pg and Sg are filled and 4 is
     * returned. The field ps is left at 1.
     */
    public int t_region(double r, double z, TPHASE[] treg){
        double[] dtdr = new double[1];
        double[] dtdz = new double[1];
        int k = 0;
        treg[k].phase = 0; // P
        ps = 0;
        treg[k].t = t_lay(r, z, dtdr, dtdz);
        treg[k].dtdr = dtdr[0];
        treg[k].dtdz = dtdz[0];
        ++k;
        treg[k].phase = 1; // S
        ps = 1;
        treg[k].t = t_lay(r, z, dtdr, dtdz);
        treg[k].dtdr = dtdr[0];
        treg[k].dtdz = dtdz[0];
        ++k;
        treg[k].phase = 4; // Pg
        ps = 0;
        treg[k].t = t_direct(r, z, dtdr, dtdz);
        treg[k].dtdr = dtdr[0];
        treg[k].dtdz = dtdz[0];
        ++k;
        treg[k].phase = 5; // Sg
        ps = 1;
        treg[k].t = t_direct(r, z, dtdr, dtdz);
        treg[k].dtdr = dtdr[0];
        treg[k].dtdz = dtdz[0];
        return ++k;
    }


    /**
     * Calculate travel time
     *
     * @param depth the depth of earth quake 
     * @param deta the horizontal distance(unit degree)
     * @param phaseType the phase's type
     * @return the receiver-source time, or -1 for an unsupported phase
     */
    @Override
    public double calTravelTime(double depth, double deta, int phaseType) {
        int type = -1;
        switch (phaseType) {
            case 8:
                type = 0;
                break;
            case 9:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                type = 4;
                break;
            case 4:
                type = 5;
                break;
            default:
                type = -1;
        }
        if(type == -1) return -1;
        double[] dtdr = new double[1];
        double[] dtdz = new double[1];
        // 真实的时间
        return t_phase(type, deta*111.19, depth, dtdr, dtdz);
    }

    /**
     * Calculate travel time
     *
     * @param depth the depth of earth quake
     * @param delta the horizontal distance(unit degree)
     * @param phaseType the phase's name
     * @return the receiver-source time, or -1 for an unsupported phase
     */
    public double calTravelTime(double depth, double delta, String phaseType) {
        // Only these six phases are accepted here; Pb, Sb and PmP return -1.
        if(!(phaseType.equals("Pn")
                || phaseType.equals("Sn")
                || phaseType.equals("Pg")
                || phaseType.equals("Sg")
                || phaseType.equals("P")
                || phaseType.equals("S"))) {
            return -1;
        }
        int type = -1;
        if(phaseType.equals("P")) {
            type = 0;
        } else if(phaseType.equals("S")) {
            type = 1;
        } else if(phaseType.equals("Pn")) {
            type = 2;
        } else if(phaseType.equals("Sn")) {
            type = 3;
        } else if(phaseType.equals("Pg")) {
            type = 4;
        } else if(phaseType.equals("Sg")) {
            type = 5;
        } else {
            type = -1;
        }
        if(type == -1) return -1;
        double[] dtdr = new double[1];
        double[] dtdz = new double[1];
        // 真实的时间
        return t_phase(type, delta*111.19, depth, dtdr, dtdz);
    }

    /**
     * load velocity model from specified file.
     *
     * @param modelFile file path
     * @throws IOException cannot open or read the file
     */
    public void loadModel(String modelFile) throws IOException {
        Scanner sc = new Scanner(new File(modelFile));
        int count = 0;
        while(sc.hasNext()) {
            String key = sc.next();
            // A token beginning with "#" drops the rest of its line.
            if(key.startsWith("#")) {
                sc.skip(".*(\\r\\n|[\\n\\r\\u2028\\u2029\\u0085])?"); // eat one line
                continue;
            }
            // Each record is top depth, vp, vs. Layer order is file order, and thicknesses are
            // taken as differences of successive tops.
            double z = Double.parseDouble(key);
            double vp = sc.nextDouble(), vs = sc.nextDouble();
            t_model(z, vp, vs);
            count++;
            // Stops at the same MAXLAY limit that t_model enforces.
            if(count >= MAXLAY) break;
        }
        sc.close();
    }

    public static void main(String[] args) throws IOException {
        if(args.length == 0) {
            System.err.println("Usage: TTLayeredSpace [nph,nph] r z");
            System.err.println("0 = P, 1 = S, 2 = Pn, 3 = Sn, 4 = Pg, 5 = Sg, 6 = Pb, 7 = Sb, 8 = PmP");
            System.exit(-1);
        }
        TTLayeredSpace htt = new TTLayeredSpace();
        // three-layer test model
        htt.t_model(0.0, 6.01, 3.55);
        htt.t_model(21.4, 6.88, 3.93);
        htt.t_model(32.4, 7.98, 4.58);
        double r = Double.parseDouble(args[1]);
        double z = Double.parseDouble(args[2]);
        double[] dtdr = new double[1];
        double[] dtdz = new double[1];
        System.out.printf("r=%.1f, z=%.1f\n", r, z);
        String[] phs = args[0].split(",");
        for(String p : phs) {
            int ph = Integer.parseInt(p.trim());
            double tt = htt.t_phase(ph, r, z, dtdr, dtdz);
            // ph must be 0 to 8 for the PHS lookup.
            System.out.printf("ph = %-4s, t = %7.2f, dtdr = %7.2f, dtdz = %7.2f\n", PHS[ph], tt, dtdr[0], dtdz[0]);
        }
    }
}
