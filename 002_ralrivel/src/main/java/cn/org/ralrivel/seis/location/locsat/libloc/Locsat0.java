/*
 * Locates a seismic event from arrival times and azimuths. locsat0 and locsat03d1 only build a
 * TTModel, either from the flat 1-D tables or from a 3-D grid that falls back to those tables, and
 * pass everything to locate. locate matches each datum to a station and a phase and repeats
 * weighted least-squares steps solved by solve until the step is small. It then derives the
 * covariance, the error ellipse scaled by quantileF, the data importances and the gap from
 * LocQual.gapper, and prints through report when verbose is set. All results go out through the
 * floatW and intW holders and the caller's arrays, which must hold num_data and num_sta entries.
 */
package cn.org.ralrivel.seis.location.locsat.libloc;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.location.NetCDF3DTable;
import cn.org.ralrivel.seis.location.iscloc2.LocQual;

import java.io.PrintWriter;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.FDistributionImpl;
import org.apache.log4j.Logger;
import org.netlib.util.doubleW;
import org.netlib.util.floatW;
import org.netlib.util.intW;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

/**
 * The LocSAT locator core: Geiger's iterative least squares on the weighted residuals of arrival
 * times and azimuths, each step solved by singular value decomposition, followed by the error
 * ellipse at the requested confidence, the residuals, data importances and the azimuthal gap.
 * Error codes (ierr) are those of LocSAT's table: 1 too many iterations, 2 no convergence, 3 too
 * few usable data, 4 origin time not constrained, 5 no data, 6 SVD failure.
 */
public class Locsat0 {
    /**
     * Only quantileF logs, and only when an F quantile cannot be computed.
     */
    static Logger logger = Logger.getLogger(Locsat0.class);

    /**
     * Kilometres per degree of arc, used both to turn degree slopes into s/km and to turn km steps
     * back into degrees.
     */
    static final double DEG2KM = 111.19;
    static final double RAD = Math.PI / 180.0;

    /** Data error codes: unknown station, unknown phase, no travel time, unused data type. */
    public static final int ERR_STATION = 1, ERR_PHASE = 2, ERR_TIME = 3, ERR_TYPE = 4;

    /**
     * Travel time of phase pid from a source to a station, negative when there is none; der gets
     * dT/dx (east), dT/dy (north) and dT/dz (down), all in s/km, and der[3] dT/ddelta (s/deg).
     */
    public interface TTModel {
        /**
         * locate copies der[0] to der[2] without clearing der, so an implementation must set them
         * every time it returns a positive time; locate never reads der[3].
         */
        double tt(int pid, double slat, double slon, double sdep, double delta, double esaz, double stalat,
                double stalon, double[] der);
    }

    /**
     * The class has only static members and no instances.
     */
    private Locsat0() {
    }

    /** The 1-D model of the flat LocSAT tables. */
    public static TTModel tableModel(final int maxtbd, final int maxtbz, final int[] ntbd, final int[] ntbz,
            final float[] tbd1, final float[] tbz1, final float[] tbtt1) {
        // Each phase's tables sit at fixed offsets in the flat arrays: with maxtbd 100 and maxtbz
        // 10, phase 2 starts at 200 in tbd1, at 20 in tbz1 and at 2000 in tbtt1.
        return new TTModel() {
            public double tt(int pid, double slat, double slon, double sdep, double delta, double esaz, double stalat,
                    double stalon, double[] der) {
                floatW dcalx = new floatW(0);
                double[] atx = new double[4];
                intW iterr = new intW(0);
                Ttcal0.ttcal0(pid, (float) sdep, 6371f, (float) delta, (float) esaz, maxtbd, maxtbz, ntbd[pid], ntbz[pid],
                        tbd1, pid * maxtbd, tbz1, pid * maxtbz, tbtt1, pid * maxtbz * maxtbd, dcalx, atx, 0, iterr);
                // Either failure returns -1, which locate turns into ERR_TIME for that datum.
                if (iterr.val == Ttcal0.NO_TIME || dcalx.val <= 0)
                    return -1;
                // atx[1] is passed as the distance slope and atx[3] as the depth slope.
                setDerivatives(der, atx[1], atx[3], esaz);
                return dcalx.val;
            }
        };
    }

    /** der from dT/ddelta (s/deg) and dT/dz: moving the source toward the station shortens delta. */
    public static void setDerivatives(double[] der, double dtdd, double dtdz, double esaz) {
        // With dtdd 10 s/deg and a station due east (esaz 90), der[0] is -10/111.19, about -0.09
        // s/km, and der[1] is about zero, so a 1 km move east saves 0.09 s.
        der[0] = -dtdd * Math.sin(esaz * RAD) / DEG2KM;
        der[1] = -dtdd * Math.cos(esaz * RAD) / DEG2KM;
        der[2] = dtdz;
        der[3] = dtdd;
    }

    /**
     * Uses the 1-D tables only; time_offset reaches report, which prints it as the reference time.
     */
    public static void locsat0(String[] data_sta_id, String[] data_phase_type, String[] data_type, String[] data_defining,
            float[] obs_data, float[] data_std_err, int[] data_arrival_id_index, int num_data, String[] sta_id, float[] sta_lat,
            float[] sta_lon, float[] sta_elev, float[] sta_cor, int num_sta, String[] phase_type_ptr, int num_phase_types,
            int maxtbd, int maxtbz, int[] ntbd, int[] ntbz, float[] tbd1, float[] tbz1, float[] tbtt1, double time_offset,
            floatW lat_init, floatW lon_init, floatW depth_init, floatW est_std_error, int num_dof, float conf_level,
            floatW azimuth_wt, floatW damp, int max_iterations, boolean verbose, boolean fix_depth, String outfile_name,
            PrintWriter pwOut, floatW lat, floatW lon, floatW depth, floatW torg, floatW sighat, floatW snssd, intW ndf,
            floatW semi_major_axis, floatW semi_minor_axis, floatW strike, floatW depth_error, floatW origin_time_error,
            floatW sxx, floatW syy, floatW szz, floatW stt, floatW sxy, floatW sxz, floatW syz, floatW stx, floatW sty,
            floatW stz, float[] sta_delta, float[] sta_azimuth, float[] sta_back_azimuth, float[] data_importances,
            float[] zfimp, float[] data_residual, int[] sta_index, int[] data_err_code, intW igap, intW niter, intW ierr) {
        TTModel model = tableModel(maxtbd, maxtbz, ntbd, ntbz, tbd1, tbz1, tbtt1);
        locate(model, data_sta_id, data_phase_type, data_type, data_defining, obs_data, data_std_err, data_arrival_id_index,
                num_data, sta_id, sta_lat, sta_lon, sta_elev, sta_cor, num_sta, phase_type_ptr, num_phase_types, time_offset,
                lat_init, lon_init, depth_init, est_std_error, num_dof, conf_level, azimuth_wt, damp, max_iterations,
                verbose, fix_depth, pwOut, lat, lon, depth, torg, sighat, snssd, ndf, semi_major_axis, semi_minor_axis,
                strike, depth_error, origin_time_error, sxx, syy, szz, stt, sxy, sxz, syz, stx, sty, stz, sta_delta,
                sta_azimuth, sta_back_azimuth, data_importances, zfimp, data_residual, sta_index, data_err_code, igap,
                niter, ierr);
    }

    /**
     * As locsat0, but the times come from the 3-D grid tt3dfile where it covers the source, and
     * from the 1-D tables elsewhere.
     */
    public static void locsat03d1(String tt3dfile, String[] data_sta_id, String[] data_phase_type, String[] data_type,
            String[] data_defining, float[] obs_data, float[] data_std_err, int[] data_arrival_id_index, int num_data,
            String[] sta_id, float[] sta_lat, float[] sta_lon, float[] sta_elev, float[] sta_cor, int num_sta,
            final String[] phase_type_ptr, int num_phase_types, int maxtbd, int maxtbz, int[] ntbd, int[] ntbz, float[] tbd1,
            float[] tbz1, float[] tbtt1, double time_offset, floatW lat_init, floatW lon_init, floatW depth_init,
            floatW est_std_error, int num_dof, float conf_level, floatW azimuth_wt, floatW damp, int max_iterations,
            boolean verbose, boolean fix_depth, String outfile_name, PrintWriter pwOut, floatW lat, floatW lon,
            floatW depth, floatW torg, floatW sighat, floatW snssd, intW ndf, floatW semi_major_axis,
            floatW semi_minor_axis, floatW strike, floatW depth_error, floatW origin_time_error, floatW sxx, floatW syy,
            floatW szz, floatW stt, floatW sxy, floatW sxz, floatW syz, floatW stx, floatW sty, floatW stz,
            float[] sta_delta, float[] sta_azimuth, float[] sta_back_azimuth, float[] data_importances, float[] zfimp,
            float[] data_residual, int[] sta_index, int[] data_err_code, intW igap, intW niter, intW ierr) {
        final TTModel oneD = tableModel(maxtbd, maxtbz, ntbd, ntbz, tbd1, tbz1, tbtt1);
        // The grid is opened once and then queried for every time datum on every iteration.
        final NetCDF3DTable grid = new NetCDF3DTable(tt3dfile);
        TTModel model = new TTModel() {
            public double tt(int pid, double slat, double slon, double sdep, double delta, double esaz, double stalat,
                    double stalon, double[] der) {
                // The code reads t[0] as the time, t[1] and t[2] as slopes per degree of latitude
                // and of longitude, and t[3] as the depth slope; a non-positive time means the
                // grid gives nothing here, so the 1-D tables answer.
                double[] t = grid.getTT(slat, slon, sdep, stalat, stalon, phase_type_ptr[pid]);
                if (t[0] <= 0)
                    return oneD.tt(pid, slat, slon, sdep, delta, esaz, stalat, stalon, der);
                // A degree of longitude spans DEG2KM times cos(latitude) km, about 55.6 km at
                // latitude 60, so the slope per degree is divided by that to get s/km east.
                der[0] = t[2] / (DEG2KM * Math.cos(slat * RAD));
                der[1] = t[1] / DEG2KM;
                der[2] = t[3];
                der[3] = 0;
                return t[0];
            }
        };
        locate(model, data_sta_id, data_phase_type, data_type, data_defining, obs_data, data_std_err, data_arrival_id_index,
                num_data, sta_id, sta_lat, sta_lon, sta_elev, sta_cor, num_sta, phase_type_ptr, num_phase_types, time_offset,
                lat_init, lon_init, depth_init, est_std_error, num_dof, conf_level, azimuth_wt, damp, max_iterations,
                verbose, fix_depth, pwOut, lat, lon, depth, torg, sighat, snssd, ndf, semi_major_axis, semi_minor_axis,
                strike, depth_error, origin_time_error, sxx, syy, szz, stt, sxy, sxz, syz, stx, sty, stz, sta_delta,
                sta_azimuth, sta_back_azimuth, data_importances, zfimp, data_residual, sta_index, data_err_code, igap,
                niter, ierr);
    }

    /** The iteration shared by the 1-D and 3-D cores; model gives the travel times. */
    public static void locate(TTModel model, String[] data_sta_id, String[] data_phase_type, String[] data_type,
            String[] data_defining, float[] obs_data, float[] data_std_err, int[] data_arrival_id_index, int num_data,
            String[] sta_id, float[] sta_lat, float[] sta_lon, float[] sta_elev, float[] sta_cor, int num_sta,
            String[] phase_type_ptr, int num_phase_types, double time_offset, floatW lat_init, floatW lon_init,
            floatW depth_init, floatW est_std_error, int num_dof, float conf_level, floatW azimuth_wt, floatW damp,
            int max_iterations, boolean verbose, boolean fix_depth, PrintWriter pwOut, floatW lat, floatW lon,
            floatW depth, floatW torg, floatW sighat, floatW snssd, intW ndf, floatW semi_major_axis,
            floatW semi_minor_axis, floatW strike, floatW depth_error, floatW origin_time_error, floatW sxx, floatW syy,
            floatW szz, floatW stt, floatW sxy, floatW sxz, floatW syz, floatW stx, floatW sty, floatW stz,
            float[] sta_delta, float[] sta_azimuth, float[] sta_back_azimuth, float[] data_importances, float[] zfimp,
            float[] data_residual, int[] sta_index, int[] data_err_code, intW igap, intW niter, intW ierr) {
        // These are set first so that every early return leaves a defined error code and count.
        ierr.val = 0;
        niter.val = 0;
        PrintWriter out = verbose ? pwOut : null;
        // With no data, code 5 is returned before any output array is touched.
        if (num_data <= 0) {
            ierr.val = 5;
            return;
        }
        // station and phase of every datum
        int[] pid = new int[num_data];
        // A datum is usable when it has no error and is marked "d"; only usable data enter the
        // system, though the others still get predictions and residuals.
        boolean[] usable = new boolean[num_data];
        int ntime = 0;
        int first = -1;
        for (int i = 0; i < num_data; i++) {
            data_err_code[i] = 0;
            data_residual[i] = -999.0f;
            data_importances[i] = 0.0f;
            zfimp[i] = 0.0f;
            sta_index[i] = 0;
            // sta_index is 1-based so that 0 means no station; with duplicate codes the first
            // match wins, and the same holds for phase names below.
            for (int k = 0; k < num_sta; k++)
                if (sta_id[k].equals(data_sta_id[i])) {
                    sta_index[i] = k + 1;
                    break;
                }
            pid[i] = -1;
            for (int k = 0; k < num_phase_types; k++)
                if (phase_type_ptr[k].equals(data_phase_type[i])) {
                    pid[i] = k;
                    break;
                }
            // Azimuth data need no phase, so an unknown phase fails only other types; types other
            // than "t" and "a" are rejected after the station and phase checks.
            if (sta_index[i] == 0)
                data_err_code[i] = ERR_STATION;
            else if (pid[i] < 0 && !data_type[i].equals("a"))
                data_err_code[i] = ERR_PHASE;
            else if (!data_type[i].equals("t") && !data_type[i].equals("a"))
                data_err_code[i] = ERR_TYPE;
            usable[i] = data_err_code[i] == 0 && "d".equals(data_defining[i]);
            // first ends as the earliest usable arrival, which gives the fallback trial location.
            if (usable[i] && data_type[i].equals("t")) {
                ntime++;
                if (first < 0 || obs_data[i] < obs_data[first])
                    first = i;
            }
        }
        // The unknowns in column order are origin time, east, north and, unless depth is fixed,
        // depth.
        int m = fix_depth ? 3 : 4;
        // Without a defining time datum the origin time has no constraint, hence code 4.
        if (ntime == 0) {
            ierr.val = 4;
            return;
        }
        // trial source: the given one, or beside the station of the earliest arrival
        double la = lat_init.val, lo = lon_init.val, z = fix_depth ? depth_init.val : Math.max(depth_init.val, 0.0);
        // A latitude beyond 90 or a longitude beyond 360 means no trial was given; the start then
        // goes 0.05 degrees north and east of the earliest station so the distance is not zero.
        // first is always set here because ntime is positive.
        if (Math.abs(la) > 90.0 || Math.abs(lo) > 360.0) {
            int s = sta_index[first] - 1;
            la = sta_lat[s] + 0.05;
            lo = sta_lon[s] + 0.05;
        }
        // t0 stays NaN until the first pass sets it, which also marks that pass.
        double t0 = Double.NaN;
        double[] der = new double[4];
        double[] calc = new double[num_data];
        // Unweighted partial derivatives per datum, kept after the loop so the error stage reuses
        // the last pass's rows.
        double[][] rows = new double[num_data][4];
        double[] wgt = new double[num_data];
        boolean[] used = new boolean[num_data];
        double rms = 0.0;
        int nused = 0;
        boolean converged = false;
        // There are up to max_iterations + 1 passes, and each pass first predicts at the current
        // source, so after a converged step or the last allowed step the residuals are still
        // evaluated at the final source before the loop stops.
        for (int iter = 0; iter <= max_iterations; iter++) {
            niter.val = iter;
            // predictions and partial derivatives at the current source
            double sum = 0.0;
            int n = 0;
            for (int i = 0; i < num_data; i++) {
                used[i] = false;
                calc[i] = Double.NaN;
                // ERR_TIME data are tried again on every pass, since a moved source may bring them
                // back into the model's range.
                if (data_err_code[i] != 0 && data_err_code[i] != ERR_TIME)
                    continue;
                int s = sta_index[i] - 1;
                SphereUtil.DELTAI da = SphereUtil.deltai(la, lo, sta_lat[s], sta_lon[s]);
                // A non-positive standard error counts as 1, giving weight 1.
                double err = data_std_err[i] > 0 ? data_std_err[i] : 1.0;
                wgt[i] = 1.0 / err;
                if (data_type[i].equals("t")) {
                    double t = model.tt(pid[i], la, lo, z, da.delta, da.az1, sta_lat[s], sta_lon[s], der);
                    if (t <= 0) {
                        data_err_code[i] = ERR_TIME;
                        continue;
                    }
                    // Clears any ERR_TIME left from an earlier pass.
                    data_err_code[i] = 0;
                    calc[i] = t + sta_cor[s];
                    rows[i][0] = 1.0;
                    rows[i][1] = der[0];
                    rows[i][2] = der[1];
                    rows[i][3] = der[2];
                    if (Double.isNaN(t0) && usable[i]) {
                        // the first origin time is the mean of observed minus computed times
                        sum += obs_data[i] - calc[i];
                        // This happens on the first pass only: observed 10.0 and 12.0 with
                        // computed 4.0 and 5.5 give t0 = (6.0 + 6.5) / 2 = 6.25.
                        n++;
                    }
                } else {
                    // back azimuth from the station to the source and its change with the source
                    SphereUtil.DELTAI sd = SphereUtil.deltai(sta_lat[s], sta_lon[s], la, lo);
                    // The derivatives are in degrees per km: for a source 100 km due north of the
                    // station, a 1 km move east turns the back azimuth by 1/100 rad, about 0.57
                    // degrees. r has a 0.1 km floor so a source on the station does not divide by
                    // zero.
                    calc[i] = sd.az1;
                    double r = Math.max(sd.delta * DEG2KM, 0.1);
                    rows[i][0] = 0.0;
                    rows[i][1] = Math.cos(sd.az1 * RAD) / r / RAD;
                    rows[i][2] = -Math.sin(sd.az1 * RAD) / r / RAD;
                    rows[i][3] = 0.0;
                    // A non-positive azimuth weight leaves the weight at 1/err.
                    if (azimuth_wt.val > 0)
                        wgt[i] *= azimuth_wt.val;
                }
                // A datum with a valid prediction enters the system only when it is usable;
                // ERR_TIME data skipped above stay out.
                used[i] = usable[i];
            }
            if (Double.isNaN(t0)) {
                // No usable time datum got a travel time, so no origin time can be formed, hence
                // code 3.
                if (n == 0) {
                    ierr.val = 3;
                    return;
                }
                t0 = sum / n;
            }
            // weighted system
            nused = 0;
            int ntu = 0;
            double ss = 0.0;
            for (int i = 0; i < num_data; i++)
                if (used[i]) {
                    nused++;
                    if (data_type[i].equals("t"))
                        ntu++;
                }
            // At least one time datum must be in the system, and there must be at least as many
            // equations as unknowns, e.g. 3 when depth is fixed.
            if (ntu == 0) {
                ierr.val = 4;
                return;
            }
            if (nused < m) {
                ierr.val = 3;
                return;
            }
            // The system is rebuilt every pass because ERR_TIME data can drop out or return, which
            // changes nused.
            double[][] a = new double[nused][m];
            double[] b = new double[nused];
            int k = 0;
            double unwt = 0.0;
            for (int i = 0; i < num_data; i++) {
                if (!used[i])
                    continue;
                double res = residual(data_type[i], obs_data[i], calc[i], t0);
                data_residual[i] = (float) res;
                for (int j = 0; j < m; j++)
                    a[k][j] = rows[i][j] * wgt[i];
                b[k] = res * wgt[i];
                ss += b[k] * b[k];
                if (data_type[i].equals("t"))
                    unwt += res * res;
                k++;
            }
            // The RMS is unweighted and covers time data only: residuals 0.3 and -0.4 s give
            // sqrt(0.25 / 2) = 0.354 s.
            rms = Math.sqrt(unwt / ntu);
            if (out != null)
                out.printf("Iteration %3d:  lat %9.4f  lon %10.4f  depth %7.2f  rms %8.3f s%n", iter, la, lo, z, rms);
            // converged was set by the previous step, so this pass has already refreshed the
            // residuals at the final source.
            if (converged)
                break;
            // Running out of iterations sets code 1 but still writes the location and the errors
            // below.
            if (iter == max_iterations) {
                ierr.val = 1;
                break;
            }
            // dx holds the origin time change in s and the east, north and depth steps in km.
            double[] dx = solve(a, b, damp.val);
            if (dx == null) {
                ierr.val = 6;
                return;
            }
            // step limits: 100 km sideways, 20 km in depth, and no source above the surface
            double h = Math.hypot(dx[1], dx[2]);
            // For example, east 160 km and north 120 km give h = 200, so both are halved to 80 and
            // 60.
            if (h > 100.0) {
                dx[1] *= 100.0 / h;
                dx[2] *= 100.0 / h;
            }
            double dz = fix_depth ? 0.0 : Math.max(-20.0, Math.min(20.0, dx[3]));
            t0 += dx[0];
            la += dx[2] / DEG2KM;
            // The longitude step uses the latitude that was just updated.
            lo += dx[1] / (DEG2KM * Math.cos(la * RAD));
            z = Math.max(0.0, z + dz);
            // Code 2 is set when the step gives NaN or leaves the range of latitude; near a pole
            // the cosine above makes the longitude step very large.
            if (Double.isNaN(la) || Double.isNaN(lo) || Math.abs(la) > 90.0) {
                ierr.val = 2;
                return;
            }
            // The step counts as converged when it is below 0.01 km sideways and in depth and
            // below 0.001 s in time; the flag is checked on the next pass.
            converged = Math.hypot(dx[1], dx[2]) < 0.01 && Math.abs(dz) < 0.01 && Math.abs(dx[0]) < 0.001;
        }
        lat.val = (float) la;
        // Longitude is wrapped by 360 once, e.g. 190 becomes -170.
        lon.val = (float) (lo > 180 ? lo - 360 : lo < -180 ? lo + 360 : lo);
        depth.val = (float) z;
        torg.val = (float) t0;
        // errors from the final system
        double[][] a = new double[nused][m];
        // The last pass's used flags, rows and residuals define the final system.
        double ss = 0.0;
        int[] idx = new int[nused];
        int k = 0;
        for (int i = 0; i < num_data; i++) {
            if (!used[i])
                continue;
            for (int j = 0; j < m; j++)
                a[k][j] = rows[i][j] * wgt[i];
            double r = data_residual[i] * wgt[i];
            ss += r * r;
            idx[k++] = i;
        }
        // num_dof adds prior degrees of freedom with variance est squared: num_dof 8, est 1.0, ss
        // 4, nused 10 and m 4 give ndf 14 and sighat sqrt(12 / 14) = 0.926.
        ndf.val = num_dof + nused - m;
        double est = est_std_error.val;
        sighat.val = (float) Math.sqrt((num_dof * est * est + ss) / Math.max(ndf.val, 1));
        // This is the data-only estimate, and it is 0 when there are no more data than unknowns.
        snssd.val = (float) (nused > m ? Math.sqrt(ss / (nused - m)) : 0.0);
        Matrix am = new Matrix(a);
        Matrix cov;
        try {
            // Jama's inverse throws on a singular matrix, which becomes code 6.
            cov = am.transpose().times(am).inverse().times(sighat.val * sighat.val);
        } catch (RuntimeException ex) {
            ierr.val = 6;
            return;
        }
        double[][] c = cov.getArray();
        // Index 0 is time, 1 east (x), 2 north (y) and 3 depth (z); the depth entries are zero
        // when depth is fixed.
        stt.val = (float) c[0][0];
        sxx.val = (float) c[1][1];
        syy.val = (float) c[2][2];
        sxy.val = (float) c[1][2];
        stx.val = (float) c[0][1];
        sty.val = (float) c[0][2];
        szz.val = m > 3 ? (float) c[3][3] : 0f;
        sxz.val = m > 3 ? (float) c[1][3] : 0f;
        syz.val = m > 3 ? (float) c[2][3] : 0f;
        stz.val = m > 3 ? (float) c[0][3] : 0f;
        // The two-dimensional ellipse is scaled by the 2-dof F quantile, and the single-variable
        // errors by the 1-dof one.
        double k2 = quantileF(2, ndf.val, conf_level);
        double k1 = quantileF(1, ndf.val, conf_level);
        // tr ± dd are the eigenvalues of the horizontal covariance: sxx 4, syy 1 and sxy 0 give 4
        // and 1, and with k2 = 3 the semi-axes are sqrt(24) = 4.90 and sqrt(6) = 2.45 km.
        double tr = 0.5 * (c[1][1] + c[2][2]);
        double dd = Math.sqrt(0.25 * (c[1][1] - c[2][2]) * (c[1][1] - c[2][2]) + c[1][2] * c[1][2]);
        semi_major_axis.val = (float) Math.sqrt(2.0 * k2 * (tr + dd));
        semi_minor_axis.val = (float) Math.sqrt(2.0 * k2 * Math.max(tr - dd, 0.0));
        // theta is the angle of the major axis counterclockwise from east, so strike is clockwise
        // from north; sxy 0 with sxx > syy gives theta 0 and strike 90.
        double theta = 0.5 * Math.atan2(2.0 * c[1][2], c[1][1] - c[2][2]) / RAD;
        strike.val = (float) (90.0 - theta);
        depth_error.val = m > 3 ? (float) Math.sqrt(k1 * c[3][3]) : 0f;
        origin_time_error.val = (float) Math.sqrt(k1 * c[0][0]);
        // data importances: the diagonal of the resolution matrix
        Matrix h = am.times(am.transpose().times(am).inverse()).times(am.transpose());
        // Each importance is a diagonal entry of A (AᵀA)⁻¹ Aᵀ, and with full rank they sum to m.
        for (k = 0; k < nused; k++) {
            data_importances[idx[k]] = (float) h.get(k, k);
            zfimp[idx[k]] = data_importances[idx[k]];
        }
        // distances, azimuths and the gap
        double[] az = new double[num_sta + 2];
        // There is room for one azimuth per station, and a station with several used data counts
        // once.
        int naz = 0;
        boolean[] counted = new boolean[num_sta];
        // Every station gets a distance and azimuths, whether its data were used or not.
        for (int s = 0; s < num_sta; s++) {
            SphereUtil.DELTAI da = SphereUtil.deltai(la, lo, sta_lat[s], sta_lon[s]);
            sta_delta[s] = (float) da.delta;
            sta_azimuth[s] = (float) da.az1;
            sta_back_azimuth[s] = (float) SphereUtil.deltai(sta_lat[s], sta_lon[s], la, lo).az1;
        }
        for (int i = 0; i < num_data; i++) {
            int s = sta_index[i] - 1;
            if (used[i] && !counted[s]) {
                counted[s] = true;
                az[naz++] = sta_azimuth[s];
            }
            // calc[i] == calc[i] is false only for NaN, so this gives non-defining data that have
            // a prediction a residual at the final origin time.
            if (!used[i] && data_err_code[i] == 0 && calc[i] == calc[i])
                data_residual[i] = (float) residual(data_type[i], obs_data[i], calc[i], t0);
        }
        doubleW gap = new doubleW(0), sgap = new doubleW(0);
        LocQual.gapper(naz, az, gap, sgap);
        // The gap is rounded to whole degrees.
        igap.val = (int) Math.round(gap.val);
        if (out != null)
            report(out, ierr.val, niter.val, rms, la, lo, z, t0, time_offset, semi_major_axis.val, semi_minor_axis.val,
                    strike.val, depth_error.val, origin_time_error.val, sighat.val, snssd.val, ndf.val, conf_level,
                    igap.val, data_sta_id, data_phase_type, data_type, data_defining, obs_data, data_std_err,
                    data_arrival_id_index, num_data, data_residual, data_importances, data_err_code, sta_index, sta_delta,
                    sta_azimuth);
    }

    private static double residual(String type, double obs, double calc, double t0) {
        // Time residuals subtract the origin time; azimuth residuals wrap into -180 to 180, e.g.
        // observed 350 and computed 10 give -20.
        if (type.equals("t"))
            return obs - t0 - calc;
        double r = obs - calc;
        while (r > 180.0)
            r -= 360.0;
        while (r < -180.0)
            r += 360.0;
        return r;
    }

    /**
     * Least-squares step by SVD; damp > 0 adds that percentage of the largest singular value as
     * damping. Null when the matrix has no usable singular value.
     */
    static double[] solve(double[][] a, double[] b, double damp) {
        // x sums s/(s² + λ²) times (uⱼ·b) times vⱼ; with damp 1 and a largest value of 200, λ is
        // 2, and a singular value of 2 gets factor 0.25 instead of 0.5.
        Matrix am = new Matrix(a);
        SingularValueDecomposition svd = am.svd();
        double[] s = svd.getSingularValues();
        // The negated test also catches a NaN largest value.
        if (s.length == 0 || !(s[0] > 0))
            return null;
        Matrix u = svd.getU(), v = svd.getV();
        // locate calls this only after checking nused ≥ m, so a[0] exists.
        int m = a[0].length;
        double[] x = new double[m];
        double lambda = damp > 0 ? damp / 100.0 * s[0] : 0.0;
        // Singular values under 1e-8 of the largest are skipped, so near-null directions get no
        // step.
        for (int j = 0; j < s.length; j++) {
            if (s[j] < 1.0e-8 * s[0])
                continue;
            double ub = 0.0;
            for (int i = 0; i < b.length; i++)
                ub += u.get(i, j) * b[i];
            double f = s[j] / (s[j] * s[j] + lambda * lambda);
            for (int i = 0; i < m; i++)
                x[i] += f * ub * v.get(i, j);
        }
        // A NaN step returns null so that locate reports code 6.
        for (double xi : x)
            if (Double.isNaN(xi))
                return null;
        return x;
    }

    /** Quantile of the F distribution with (n, ndf) degrees of freedom at probability p. */
    static double quantileF(int n, int ndf, double p) {
        try {
            // ndf is floored at 1, and a failed quantile falls back to 1.0.
            return new FDistributionImpl(n, Math.max(ndf, 1)).inverseCumulativeProbability(p);
        } catch (MathException ex) {
            logger.warn(ex.getMessage(), ex);
            return 1.0;
        }
    }

    private static void report(PrintWriter out, int ierr, int niter, double rms, double la, double lo, double z,
            double t0, double timeOffset, float smaj, float smin, float strike, float derr, float terr, float sighat,
            float snssd, int ndf, float conf, int gap, String[] sta, String[] phase, String[] type, String[] def,
            float[] obs, float[] err, int[] arid, int num_data, float[] res, float[] imp, int[] code, int[] staIndex,
            float[] staDelta, float[] staAzimuth) {
        // Prints a fixed-width summary, then one row per datum in data order.
        out.printf("- Unwt. RMS Res.: %8.3f s  after %d iterations (error code %d)%n", rms, niter, ierr);
        out.println(" Final location estimate");
        out.printf("    Latitude: %9.4f deg. %s%n", Math.abs(la), la < 0 ? "S" : "N");
        // Longitudes above 180 are shifted by 360 before E or W is chosen.
        out.printf("    Longitude: %10.4f deg. %s%n", Math.abs(lo > 180 ? lo - 360 : lo), (lo > 180 ? lo - 360 : lo) < 0 ? "W" : "E");
        out.printf("    Depth: %8.2f km%n", z);
        out.printf("    Relative O.T.: %12.3f s (reference %.3f)%n", t0, timeOffset);
        out.printf(" Confidence region at %4.2f level (sighat %.3f, snssd %.3f, %d deg. of freedom)%n", conf, sighat,
                snssd, ndf);
        out.printf("    Semi-major axis: %9.2f km%n", smaj);
        out.printf("    Semi-minor axis: %9.2f km%n", smin);
        out.printf("    Major-axis strike: %7.1f deg. clockwise from North%n", strike);
        out.printf("    Depth error: %9.2f km%n", derr);
        out.printf("    Orig. time error: %9.3f s%n", terr);
        out.printf("    Maximum azimuthal GAP: %5d deg.%n", gap);
        out.println("  Ariv ID  Station  Phase  Type   Observed  Residual  Std.Err  Distance  Azimuth  Def  Imp  Err");
        out.println(" ------------------------------------------------------------------------------------------");
        for (int i = 0; i < num_data; i++) {
            // An unknown station (index 0) prints -1 for distance and azimuth.
            int s = staIndex[i] - 1;
            out.printf("%8d %-8s %-6s %s %10.3f %9.3f %8.3f %9.3f %8.2f %s %6.3f %2d%n", arid[i], sta[i], phase[i], type[i],
                    obs[i], res[i], err[i], s >= 0 ? staDelta[s] : -1.0f, s >= 0 ? staAzimuth[s] : -1.0f, def[i], imp[i],
                    code[i]);
        }
        out.println(" ==========================================================================================");
    }
}
