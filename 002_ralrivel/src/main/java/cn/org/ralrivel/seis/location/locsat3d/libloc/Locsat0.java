/*
 * Runs the 1-D LocSAT locator on a 3-D travel-time model. locsat0 takes the phase list from the
 * TBTT3D object and forwards every other argument unchanged to the 1-D locate, with tbtt3d passed
 * as the source of times. getPhases returns null until setup_tbtt3d has run, and phases.length
 * needs it.
 */
package cn.org.ralrivel.seis.location.locsat3d.libloc;

import java.io.PrintWriter;

import org.netlib.util.floatW;
import org.netlib.util.intW;

/**
 * The LocSAT core over 3-D tables: the same iteration as the 1-D locator, with the times taken
 * from TBTT3D at the current source position.
 */
public class Locsat0 {
    /**
     * No instances; the class only holds the static entry point.
     */
    private Locsat0() {
    }

    /**
     * Results come back through the floatW and intW holders and the output arrays, as they do for
     * the 1-D locator this wraps.
     */
    public static void locsat0(String[] data_sta_id, String[] data_phase_type, String[] data_type, String[] data_defining,
            float[] obs_data, float[] data_std_err, int[] data_arrival_id_index, int num_data, String[] sta_id, float[] sta_lat,
            float[] sta_lon, float[] sta_elev, float[] sta_cor, int num_sta, TBTT3D tbtt3d, double time_offset,
            floatW lat_init, floatW lon_init, floatW depth_init, floatW est_std_error, int num_dof, float conf_level,
            floatW azimuth_wt, floatW damp, int max_iterations, boolean verbose, boolean fix_depth, String outfile_name,
            PrintWriter pwOut, floatW lat, floatW lon, floatW depth, floatW torg, floatW sighat, floatW snssd, intW ndf,
            floatW semi_major_axis, floatW semi_minor_axis, floatW strike, floatW depth_error, floatW origin_time_error,
            floatW sxx, floatW syy, floatW szz, floatW stt, floatW sxy, floatW sxz, floatW syz, floatW stx, floatW sty,
            floatW stz, float[] sta_delta, float[] sta_azimuth, float[] sta_back_azimuth, float[] data_importances,
            float[] zfimp, float[] data_residual, int[] sta_index, int[] data_err_code, intW igap, intW niter, intW ierr) {
        // The locator gets the same phase list that TBTT3D read its tables for, so a phase index
        // names the same table on both sides; TBTT3D.tt answers -1 for an index outside that list.
        String[] phases = tbtt3d.getPhases();
        cn.org.ralrivel.seis.location.locsat.libloc.Locsat0.locate(tbtt3d, data_sta_id, data_phase_type, data_type,
                data_defining, obs_data, data_std_err, data_arrival_id_index, num_data, sta_id, sta_lat, sta_lon, sta_elev,
                sta_cor, num_sta, phases, phases.length, time_offset, lat_init, lon_init, depth_init, est_std_error,
                num_dof, conf_level, azimuth_wt, damp, max_iterations, verbose, fix_depth, pwOut, lat, lon, depth, torg,
                sighat, snssd, ndf, semi_major_axis, semi_minor_axis, strike, depth_error, origin_time_error, sxx, syy,
                szz, stt, sxy, sxz, syz, stx, sty, stz, sta_delta, sta_azimuth, sta_back_azimuth, data_importances, zfimp,
                data_residual, sta_index, data_err_code, igap, niter, ierr);
    }
}
