/*
 * Locates a seismic event by iterative weighted least squares over shared, mutable solution
 * (ISCSol), event (ISCEvent), hypocentre (ISCHyp) and phase (ISCPha) objects, with helper steps
 * that fix parameters, rank candidate hypocentres, resolve duplicate readings, purge large
 * residuals and estimate a depth from pP-P times. Every public method returns 0 on success and 1
 * on failure, and a chain of steps stops at the first nonzero result, as in calc_depdp. solve
 * reads the residuals written by calc_resid and the azimuths written by calc_delaz, and calc_error
 * reads the covariance that solve leaves in sp.covar. Several routines assume each station's
 * phases are contiguous in the phase array, and the value 9999999 marks a field as unset
 * throughout.
 */
package cn.org.ralrivel.seis.location.iscloc;

import org.apache.log4j.Logger;

public class Solve {
    static Logger logger = Logger.getLogger(Solve.class);
    /**
     * Upper limit on the exponent argument in the pP weighting 1/(1+0.1*exp(xsq)); phases whose
     * xsq exceeds it are skipped, so exp is never evaluated on larger values.
     */
    private static final int XSQ_LIM = 70;
    /**
     * Smallest summed pP weight that solve_depdp accepts before it reports a depth-phase depth;
     * below it depdp stays unset.
     */
    private static final double MIN_TOTAL_WEIGHT = 1.9;

    /**
     * Fills p[i].delta and p[i].esaz for each of the sp.numphas phases from the direction cosines
     * of the station and of the current solution, then dumps the phase table when debug logging is
     * on. Always returns 0.
     */
    public static int calc_delaz(ISCSol sp, ISCPha[] p) {
        double delta = 0.0d;
        double esaz = 0.0d;
        for (int i = 0; i < sp.numphas; i++) {
            // A phase whose init flag is 0 is not recomputed; because the locals carry over
            // between iterations, it receives the delta and esaz of the last phase that was, or 0
            // if none was yet.
            if (p[i].init != 0) {
                delta = Utils.calc_delta(p[i].dircos, sp.dircos);
                esaz = Utils.calc_esaz(p[i].dircos, sp.dircos, p[i].sta_lon,
                        sp.lon, delta);
            }
            // The phase fields are float, so the double results are narrowed here.
            p[i].delta = (float) delta;
            p[i].esaz = (float) esaz;
        }
        if (logger.isDebugEnabled()) {
            Utils.print_pha(sp.numphas, p);
        }
        return 0;
    }

    /**
     * Runs the four depth-phase steps in a fixed order, each depending on the previous: find_pP
     * marks pP phases, pP_duplicates shares weight among a station's pP readings, calc_pP_resid
     * forms pP-P residuals, and solve_depdp turns them into sp.depdp. Returns 1 at the first step
     * that fails and skips the rest.
     */
    public static int calc_depdp(ISCSol sp, ISCPha[] p) {
        if (logger.isDebugEnabled()) logger.debug("Calling find_pP");
        if (ModelJB.find_pP(sp, p) > 0) return 1;
        if (logger.isDebugEnabled()) logger.debug("Calling pP_duplicates");
        if (pP_duplicates(sp, p) > 0) return 1;
        if (logger.isDebugEnabled()) logger.debug("Calling calc_pP_resid");
        if (calc_pP_resid(sp, p) > 0) return 1;
        if (logger.isDebugEnabled()) logger.debug("Calling solve_depdp");
        if (solve_depdp(sp, p) > 0) return 1;
        return 0;
    }

    /**
     * Derives station counts, distance range, azimuthal gap, observation spread, parameter errors
     * and the horizontal error ellipse from the phases and from the covariance left by solve.
     * Phases must be grouped by station and network, since a new station is detected only by
     * comparing each phase with the previous one.
     */
    public static int calc_error(ISCSol sp, ISCPha[] p) {
        double[] esaz = new double[sp.numphas];
        String prev_net = "";
        String prev_sta = "";
        String prev_def_net = "";
        String prev_def_sta = "";

        // Per-station tallies, reset at each station boundary: all phases, defining phases and
        // purged phases.
        int pha_for_sta = 0;
        sp.ndefsta = 0;
        sp.nsta = 0;
        sp.nass = 0;
        sp.ndef = 0;
        int weight_for_sta = 0;
        int purge_for_sta = 0;
        pha_for_sta = 0;
        // Starts at the opposite bounds so the first defining station sets both; 360 lies above
        // any distance.
        sp.mindist = 360.0d;
        sp.maxdist = 0.0d;
        int i;
        for (i = 0; i < sp.numphas; i++) {
            if (!(p[i].sta.equals(prev_sta) && p[i].net.equals(prev_net))) {
                // A finished station is counted, with all its phases added to nass, unless it has
                // purged phases and no defining one; a station with one purged and one defining
                // phase still counts.
                if (pha_for_sta > 0 && (purge_for_sta == 0 || weight_for_sta > 0)) {
                    sp.nsta++;
                    sp.nass += pha_for_sta;
                }
                weight_for_sta = 0;
                purge_for_sta = 0;
                pha_for_sta = 0;
            }
            pha_for_sta++;
            // A phase is defining when it carries weight and has a computed residual; only these
            // go into ndef.
            if (p[i].weight_factor > 0.0d && p[i].resid != 9999999.0d) {
                // Only the first defining phase of each station adds distance and azimuth, so
                // ndefsta counts stations and esaz holds one azimuth per station.
                if (!(p[i].sta.equals(prev_def_sta) && p[i].net
                        .equals(prev_def_net))) {
                    if (p[i].delta < sp.mindist) sp.mindist = p[i].delta;
                    if (p[i].delta > sp.maxdist) sp.maxdist = p[i].delta;
                    esaz[sp.ndefsta++] = p[i].esaz;
                    prev_def_sta = p[i].sta;
                    prev_def_net = p[i].net;
                }
                sp.ndef++;
                weight_for_sta++;
            }
            if (p[i].purged != 0) purge_for_sta++;
            prev_sta = p[i].sta;
            prev_net = p[i].net;
        }
        // Flushes the last station, for which the loop never meets a boundary.
        if (pha_for_sta > 0 && (purge_for_sta == 0 || weight_for_sta > 0)) {
            sp.nsta++;
            sp.nass += pha_for_sta;
        }
        if (sp.ndef > 0) {
            sp.sdobs = sp.sigma;
            // Scales sigma by the degrees of freedom; for example sigma 1.0, ndef 10 and 4
            // unknowns give 1.0 * sqrt(10/6), about 1.29.
            sp.sdobs *= Math.sqrt((double) sp.ndef
                    / (sp.ndef - sp.number_of_unknowns));
        } else {
            // With no defining phases the statistics are marked unset.
            sp.sdobs = 9999999.0d;
            sp.mindist = 9999999.0d;
            sp.maxdist = 9999999.0d;
        }
        if (sp.ndef > 0) {
            // After sorting, the gap is the widest space between neighbouring azimuths, the first
            // candidate being the wrap past north; azimuths 10, 100 and 350 give a wrap of 20 and
            // neighbour gaps of 90 and 250, so the gap is 250.
            Utils.dsort(esaz, 0, sp.ndefsta - 1);
            sp.azimgap = esaz[0] + 360.0d - esaz[sp.ndefsta - 1];
            for (i = 0; i < sp.ndefsta - 1; i++) {
                if (esaz[i + 1] - esaz[i] > sp.azimgap) {
                    sp.azimgap = esaz[i + 1] - esaz[i];
                }
            }
        } else {
            sp.azimgap = 9999999.0d;
            // ndef and ndefsta also take the unset marker here, replacing their count of 0.
            sp.ndef = 9999999;
            sp.ndefsta = 9999999;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("calc_error: nsta=%d nass=%d ",
                    Integer.valueOf(sp.nsta), Integer.valueOf(sp.nass)));
            logger.debug(String.format("ndefsta=%d ndef=%d ", Integer
                    .valueOf(sp.ndefsta), Integer.valueOf(sp.ndef)));
            logger.debug(String.format("gap=%f ", Double.valueOf(sp.azimgap)));
        }
        if (logger.isDebugEnabled())
            logger.debug(String.format("calc_error: calling get_fact"));
        // The scale factor depends on the total phase count and the number of unknowns; see
        // get_fact.
        double scale_fact = get_fact(sp.numphas, sp.number_of_unknowns);
        // error and covar are indexed from 1 in the unknown order used by solve: 1 time, 2
        // latitude, 3 longitude, 4 depth. Each error is the scaled square root of the matching
        // covariance diagonal.
        for (i = 1; i <= sp.number_of_unknowns; i++) {
            sp.error[i] = scale_fact * Math.sqrt(sp.covar[i][i]);
        }
        // Slots beyond the solved unknowns, up to index 4, are marked unset.
        for (i = sp.number_of_unknowns + 1; i < 5; i++)
            sp.error[i] = 9999999.0d;
        // With fewer than three unknowns latitude and longitude were not solved for, so there is
        // no ellipse and the method returns early.
        if (sp.number_of_unknowns < 3) {
            sp.majax = 9999999.0d;
            sp.minax = 9999999.0d;
            sp.theta = 9999999.0d;
            return 0;
        } else {
            // The longitude error is divided by cos(latitude), the constant converting degrees to
            // radians.
            sp.error[3] /= Math.cos(sp.lat * 0.017453292519943295);
        }
        // Kilometres per degree at radius 6371 minus the depth; the latitude-longitude covariance
        // block is scaled by its square.
        double km_per_deg = 0.017453292519943295 * (6371.0d - sp.depth);
        double var_lat = km_per_deg * km_per_deg * sp.covar[2][2];
        double lat_lon = km_per_deg * km_per_deg * sp.covar[2][3];
        double var_lon = km_per_deg * km_per_deg * sp.covar[3][3];
        // b and c are the trace and determinant of the 2x2 covariance, so eigen1 and eigen2 are
        // its larger and smaller eigenvalues from the quadratic formula.
        double b = var_lat + var_lon;
        double c = var_lat * var_lon - lat_lon * lat_lon;
        double eigen1 = 0.5d * (b + Math.sqrt(b * b - 4 * c));
        double eigen2 = 0.5d * (b - Math.sqrt(b * b - 4 * c));
        if (logger.isDebugEnabled())
            logger.debug(String.format("calc_error: calling get_fact2"));
        scale_fact = get_fact2(sp.numphas, sp.number_of_unknowns);
        // The semi-axes are the square roots of the eigenvalues scaled by get_fact2.
        sp.majax = Math.sqrt(eigen1) * scale_fact;
        sp.minax = Math.sqrt(eigen2) * scale_fact;
        // Orientation of the major axis from the covariance terms, converted from radians to
        // degrees.
        sp.theta = 0.5d * Math.atan2(2 * lat_lon, var_lat - var_lon)
                / 0.017453292519943295;
        // Negative angles are raised by 180 so theta lies between 0 and 180 degrees.
        if (sp.theta < 0.0d) sp.theta += 180.0d;
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("calc_error: position %f", Double
                    .valueOf(Math.sqrt(sp.majax * sp.minax))));
        }
        return 0;
    }

    /**
     * Returns the multiplier applied to each parameter standard error. When num exceeds nunk it
     * shrinks with the spare count num - nunk, using one pair of constants above three unknowns
     * and another otherwise; for example num 20 and nunk 4 give 1.94 * (0.926 + 0.333/4), about
     * 1.958. With no spare observations it returns a fixed 5.72 or 2.64, avoiding a square root of
     * zero or less.
     */
    public static double get_fact(int num, int nunk) {
        double factor;
        if (num > nunk) {
            if (nunk > 3) {
                factor = 1.94d * (0.926d + 0.333d / Math.sqrt(num - nunk));
            } else {
                factor = 1.94d * (0.905d + 0.306d / Math.sqrt(num - nunk));
            }
        } else {
            if (nunk > 3) {
                factor = 5.72d;
            } else {
                factor = 2.64d;
            }
        }
        return factor;
    }

    /**
     * Same shape as get_fact but gives the multiplier for the error-ellipse semi-axes, with
     * different leading constants; num 20 and nunk 4 give 2.94 * (0.926 + 0.333/4), about 2.967,
     * and num 12 with nunk 3 give 2.52 * (0.905 + 0.306/3), about 2.538. Without spare
     * observations it returns 8.67 or 3.43.
     */
    public static double get_fact2(int num, int nunk) {
        double factor;
        if (num > nunk) {
            if (nunk > 3) {
                factor = 2.94d * (0.926d + 0.333d / Math.sqrt(num - nunk));
            } else {
                factor = 2.52d * (0.905d + 0.306d / Math.sqrt(num - nunk));
            }
        } else {
            if (nunk > 3) {
                factor = 8.67d;
            } else {
                factor = 3.43d;
            }
        }
        return factor;
    }

    /**
     * For each hypocentre missing its station count, minimum distance or gap, computes them from
     * the phases tied to it by hypid, filling only fields still unset and leaving reported values
     * alone. The esaz buffer is sized for all phases and reused from one hypocentre to the next.
     * Always returns 0.
     */
    public static int calc_gap(ISCEvent ep, ISCHyp[] h, ISCPha[] p) {
        double[] esaz = new double[ep.numphas];
        for (int i = 0; i < ep.numhyps; i++) {
            // Hypocentres with all three values already present are skipped.
            if (h[i].nsta != 9999999 && h[i].mindist != 9999999.0d
                    && h[i].azimgap != 9999999.0d) continue;
            if (logger.isDebugEnabled())
                logger.debug(String.format("calc_gap: %s ", h[i].agency));
            int nsta = 0;
            double mindist = 180.0d;
            for (int j = 0; j < ep.numphas; j++) {
                // Only phases belonging to this hypocentre and with init set contribute; distances
                // come from the station and hypocentre direction cosines.
                if (p[j].hypid != h[i].hypid || p[j].init == 0) continue;
                double delta = Utils.calc_delta(p[j].dircos, h[i].dircos);
                esaz[nsta++] = Utils.calc_esaz(p[j].dircos, h[i].dircos,
                        p[j].sta_lon, h[i].lon, delta);
                if (delta < mindist) mindist = delta;
            }
            // No associated phases leaves the hypocentre unchanged.
            if (nsta == 0) continue;
            if (h[i].nsta == 9999999) h[i].nsta = nsta;
            if (h[i].mindist == 9999999.0d) h[i].mindist = mindist;
            if (logger.isDebugEnabled()) logger.debug(String.format(
                    "nsta=%d min=%.1f", Integer.valueOf(h[i].nsta), Double
                            .valueOf(h[i].mindist)));
            // A gap needs at least two azimuths, and an existing gap is kept; the test uses
            // h[i].nsta, which may be a reported count rather than the one just computed.
            if (h[i].nsta <= 1 || h[i].azimgap != 9999999.0d) continue;
            Utils.dsort(esaz, 0, nsta - 1);
            // Largest space between sorted neighbouring azimuths, starting from the wrap through
            // north, as in calc_error.
            h[i].azimgap = esaz[0] + 360.0d - esaz[nsta - 1];
            for (int j = 0; j < nsta - 1; j++)
                if (esaz[j + 1] - esaz[j] > h[i].azimgap)
                    h[i].azimgap = esaz[j + 1] - esaz[j];
            if (logger.isDebugEnabled())
                logger.debug(String.format("calc_gap: gap=%.1f",
                        Double.valueOf(h[i].azimgap)));
        }
        return 0;
    }

    /**
     * Sets p[i].pP_resid for each pP phase whose reading also holds an earlier P, as the observed
     * pP-P interval minus the model interval at the current depth; every other phase ends with the
     * unset marker. Relies on P appearing before the pP of the same reading in the array. Always
     * returns 0.
     */
    public static int calc_pP_resid(ISCSol sp, ISCPha[] p) {
        double p_time = 0.0d;
        int p_index = 0;
        for (int i = 0; i < sp.numphas; i++) {
            // Reset first so phases skipped below carry no stale residual.
            p[i].pP_resid = 9999999.0d;
            if (sp.depth == 9999999.0d || p[i].time == 9999999.0d) continue;
            // Remembers the most recent P, so a pP pairs with the nearest earlier P.
            if (p[i].phase.equals("P")) {
                p_time = p[i].time;
                p_index = i;
            } else if (p[i].phase.equals("pP")) {
                // The pair must share a reading id; otherwise the pP is logged and left unset.
                if (p[i].rdid != p[p_index].rdid) {
                    logger.warn(String.format("calc_pP_resid:%s: pP without P",
                            p[i].sta));
                } else if (p[p_index].purged == 0) {
                    // A nonzero return from read_pP_P leaves the residual unset; on success
                    // pP_P_time and pP_dtdh of this phase are used below.
                    if (ModelJB.read_pP_P(sp.depth, p[i]) > 0) {
                        logger.warn(String.format("calc_pP_resid:%s:",
                                p[i].sta));
                    } else {
                        // For example pP at 130.0, P at 120.0 and model interval 9.2 give a
                        // residual of 0.8.
                        p[i].pP_resid = p[i].time - p_time - p[i].pP_P_time;
                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format(
                                    "calc_pP_resid: %5s %2s ", p[i].sta,
                                    p[i].phase));
                            logger.debug(String.format("%7.3f %8.3f", Double
                                    .valueOf(sp.depth), Float
                                    .valueOf(p[i].delta)));
                            logger.debug(String.format(" pP-P=%f ", Double
                                    .valueOf(p[i].pP_P_time)));
                            logger.debug(String.format("dtdh=%f r=%f", Double
                                    .valueOf(p[i].pP_dtdh), Double
                                    .valueOf(p[i].pP_resid)));
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Computes p[i].resid as observed minus model travel time for the current hypocentre. Mode
     * "all" visits every timed phase, while "use" skips phases with zero weight_factor. Returns 1
     * on an unknown mode, an unset depth or a depth above 764.52.
     */
    public static int calc_resid(ISCSol sp, ISCPha[] p, String mode) {
        int all;
        if (mode.equals("all")) {
            all = 1;
        } else if (mode.equals("use")) {
            all = 0;
        } else {
            logger.warn(String.format("calc_resid: unrecognised mode %s.", mode));
            return 1;
        }
        if (sp.depth == 9999999.0d) {
            logger.warn(String.format("calc_resid: depthless hypocentre."));
            return 1;
        }
        if (sp.depth > 764.52d) {
            logger.debug(String.format("SOLUTION TOO DEEP"));
            return 1;
        }
        for (int i = 0; i < sp.numphas; i++) {
            p[i].resid = 9999999.0d;
            // Phases without a time or phase code are skipped, and so are pP and sP, whose
            // residuals come from calc_pP_resid; skipped phases keep the unset residual.
            if ((all == 0 && p[i].weight_factor == 0.0d)
                    || p[i].time == 9999999.0d || p[i].phase.length() == 0
                    || p[i].phase.equals("pP") || p[i].phase.equals("sP"))
                continue;
            // Observed travel time is arrival minus the current origin time.
            double obtime = p[i].time - sp.time;
            int status = ModelJB.read_ttime(sp, p[i]);
            // On a travel-time failure the phase loses its weight; in "all" mode its phase code is
            // also blanked, while in "use" mode a status of 1 goes to Utils.handle_error.
            if (status != 0) {
                logger.warn(String.format("calc_resid: %s %s:", p[i].sta,
                        p[i].phase));
                if (all == 1)
                    p[i].phase = "";
                else if (status == 1) Utils.handle_error();
                p[i].weight_factor = 0.0d;
            } else {
                // For example an arrival 65.4 after origin against a model time of 64.9 gives
                // resid 0.5.
                p[i].resid = obtime - p[i].ttime;
                if (logger.isDebugEnabled()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(String.format("calc_resid: %5s %2s ", p[i].sta,
                            p[i].phase));
                    sb.append(String.format("%8.3f tt=%f ", p[i].delta,
                            p[i].ttime));
                    sb.append(String.format("dtdd=%f dtdh=%f ", p[i].dtdd,
                            p[i].dtdh));
                    sb.append(String.format("r=%f", p[i].resid));
                    logger.debug(sb.substring(0));
                }
            }
        }
        return 0;
    }

    /**
     * Classifies the current iteration from the mean weight of phases with positive weight_factor
     * and the changes in sigma and alpha since the previous iteration, setting sp.converged or
     * sp.diverging. Neither flag is cleared here; init_sol resets both. Always returns 0.
     */
    public static int decide_iter(ISCSol sp, ISCPha[] p) {
        double avg_weight = 0.0d;
        int ndef = 0;
        for (int i = 0; i < sp.numphas; i++) {
            if (p[i].weight_factor > 0.0d) {
                avg_weight += p[i].weight;
                ndef++;
            }
        }
        // avg_weight becomes the mean of p[i].weight over the ndef phases with positive
        // weight_factor.
        avg_weight /= ndef;
        double dsigma = Math.abs(sp.sigma - sp.prev_sigma);
        double dalpha = Math.abs(sp.alpha - sp.prev_alpha);
        if (logger.isDebugEnabled())
            logger.debug(String.format(
                    "decide: avg=%f ndef=%d alpha=%f prev_alpha=%f", Double
                            .valueOf(avg_weight), Integer.valueOf(ndef), Double
                            .valueOf(sp.alpha), Double.valueOf(sp.prev_alpha)));
        // Convergence needs a small alpha, a sigma change strictly between the two Config bounds,
        // and a mean weight above the threshold; all four conditions must hold.
        if (Math.abs(sp.alpha) <= Config.alpha_thresh
                && dsigma > Config.dsigma_low && dsigma < Config.dsigma_high
                && avg_weight > Config.avg_weight_thresh) {
            sp.converged = 1;
            if (logger.isDebugEnabled())
                logger.debug(String.format(
                        "decide: converged: avg=%f da=%f ds=%f depth=%f",
                        avg_weight, dalpha, dsigma, sp.depth));
        } else if (avg_weight < Config.avg_weight_thresh
                || (dalpha > Config.dalpha_thresh && dsigma < Config.dsigma_low)) {
            // Otherwise the solution is declared diverging when the mean weight is below the
            // threshold, or when alpha moved by more than dalpha_thresh while sigma barely
            // changed; if neither test passes, both flags stay as they were.
            sp.diverging = 1;
            if (logger.isDebugEnabled())
                logger.debug(String.format(
                        "decide: diverging: avg=%f da=%f ds=%f depth=%f",
                        avg_weight, dalpha, dsigma, sp.depth));
        }
        return 0;
    }

    /**
     * Validates an event and sets its fixed depth, position and time from the hypocentres of the
     * configured depth, location and time agencies, then picks the event type. Returns 1 when
     * there are too few phases, a named agency has no hypocentre, or time is fixed without a
     * position. Expects the fixed_* fields to hold the unset marker on entry, since a failed
     * agency search is detected by the value remaining unset.
     */
    public static int init_event(ISCEvent ep, ISCHyp[] h) {
        if (ep.numphas < Config.min_phases) {
            logger.debug(String.format("init_event: %d: only %d phases",
                    Integer.valueOf(ep.evid), Integer.valueOf(ep.numphas)));
            return 1;
        }
        // An empty depth_agency means depth is not fixed from an agency.
        if (ep.depth_agency.length() != 0) {
            for (int i = 0; i < ep.numhyps; i++) {
                if (h[i].agency.equals(ep.depth_agency)) {
                    ep.fixed_depth = h[i].depth;
                    break;
                }
            }
            // The loop stops at the first matching agency; if none matched, fixed_depth is still
            // unset.
            if (ep.fixed_depth == 9999999.0d) {
                logger.warn(String.format(
                        "init_event: %d: no depth_agency hyp", Integer
                                .valueOf(ep.evid)));
                return 1;
            }
            // seed_agency takes the first non-empty of depth, location and time agency, unless it
            // was already set.
            if (ep.seed_agency.length() == 0) ep.seed_agency = ep.depth_agency;
        }
        if (ep.location_agency.length() != 0) {
            int i;
            for (i = 0; i < ep.numhyps; i++) {
                if (h[i].agency.equals(ep.location_agency)) {
                    ep.fixed_lat = h[i].lat;
                    ep.fixed_lon = h[i].lon;
                    break;
                }
            }
            if (ep.fixed_lat == 9999999.0d) {
                logger
                        .warn(String.format(
                                "init_event: %d: no location_agency hyp",
                                Integer.valueOf(ep.evid)));
                return 1;
            }
            // After the break, i still indexes the matched hypocentre, which supplies the depth
            // when none was fixed.
            if (ep.fixed_depth == 9999999.0d)
                ep.fixed_depth = h[i].depth;
            if (ep.seed_agency.length() == 0)
                ep.seed_agency = ep.location_agency;
        }
        // A time agency fixes the origin time and also supplies position and depth where these are
        // still unset.
        if (ep.time_agency.length() != 0) {
            int i;
            for (i = 0; i < ep.numhyps; i++) {
                if (h[i].agency.equals(ep.time_agency)) {
                    ep.fixed_time = h[i].time;
                    break;
                }
            }
            if (ep.fixed_time == 9999999.0d) {
                logger.warn(String.format(
                        "init_event: %d: no time_agency hyp", Integer
                                .valueOf(ep.evid)));
                return 1;
            }
            if (ep.fixed_lat == 9999999.0d) {
                ep.fixed_lat = h[i].lat;
                ep.fixed_lon = h[i].lon;
            }
            if (ep.fixed_depth == 9999999.0d)
                ep.fixed_depth = h[i].depth;
            if (ep.seed_agency.length() == 0)
                ep.seed_agency = ep.time_agency;
        }
        // A fixed position with no depth from any agency falls back to Config.default_depth.
        if (ep.fixed_lat != 9999999.0d && ep.fixed_depth == 9999999.0d) {
            ep.fixed_depth = Config.default_depth;
        }
        if (ep.fixed_time != 9999999.0d && ep.fixed_lat == 9999999.0d) {
            logger.warn(String.format(
                    "init_event: %d: time fixed but not location", Integer
                            .valueOf(ep.evid)));
            return 1;
        }

        // Picks the most severe event type among the hypocentres: a first letter d, f, k or s
        // scores 40, 30, 20 or 10, a second letter n, r, m, x or h adds 9 down to 5, and other
        // letters add nothing. For example "fr" scores 38 and beats "sn" at 19; on a tie the
        // earlier hypocentre is kept, since only a strictly higher score replaces it.
        ep.etype = "";
        int max_severity = 0;
        for (int i = 0; i < ep.numhyps; i++) {
            int severity = 0;
            // Empty types are skipped; other types are read at positions 0 and 1, so they need at
            // least two characters.
            if (h[i].etype.length() == 0)
                continue;
            if (h[i].etype.charAt(0) == 'd') {
                severity = 40;
            } else if (h[i].etype.charAt(0) == 'f') {
                severity = 30;
            } else if (h[i].etype.charAt(0) == 'k') {
                severity = 20;
            } else if (h[i].etype.charAt(0) == 's') {
                severity = 10;
            }
            if (h[i].etype.charAt(1) == 'n') {
                severity += 9;
            } else if (h[i].etype.charAt(1) == 'r') {
                severity += 8;
            } else if (h[i].etype.charAt(1) == 'm') {
                severity += 7;
            } else if (h[i].etype.charAt(1) == 'x') {
                severity += 6;
            } else if (h[i].etype.charAt(1) == 'h') {
                severity += 5;
            }
            if (severity > max_severity) {
                max_severity = severity;
                ep.etype = h[i].etype;
            }
        }

        return 0;
    }

    /**
     * Seeds a solution from the event's fixed values where set and from hypocentre hp otherwise,
     * marks every error statistic unset, and copies the weighting type and starting sigma from
     * Config. Returns 1 if either Config value is missing, leaving sp partly initialised.
     */
    public static int init_sol(ISCSol sp, ISCEvent ep, ISCHyp hp) {
        sp.converged = 0;
        sp.diverging = 0;
        sp.numphas = ep.numphas;
        // Without a fixed position the hypocentre's direction cosines are copied (indices 1 to 6);
        // with one they are recomputed from the fixed latitude and longitude.
        if (ep.fixed_lat == 9999999.0d) {
            sp.lat = hp.lat;
            sp.lon = hp.lon;
            for (int i = 1; i <= 6; i++)
                sp.dircos[i] = hp.dircos[i];
        } else {
            sp.lat = ep.fixed_lat;
            sp.lon = ep.fixed_lon;
            Utils.calc_dircos(sp.lat, sp.lon, sp.dircos);
        }
        // Depth precedence: fixed depth, then the hypocentre's depth, then Config.default_depth,
        // so sp.depth is never left unset here.
        if (ep.fixed_depth != 9999999.0d)
            sp.depth = ep.fixed_depth;
        else if (hp.depth != 9999999.0d)
            sp.depth = hp.depth;
        else
            sp.depth = Config.default_depth;
        if (ep.fixed_time != 9999999.0d)
            sp.time = ep.fixed_time;
        else
            sp.time = hp.time;
        // error slots 0 to 4 are all reset, although calc_error fills 1 to 4.
        for (int i = 0; i < 5; i++)
            sp.error[i] = 9999999.0d;
        sp.sdobs = 9999999.0d;
        sp.maxdist = 9999999.0d;
        sp.mindist = 9999999.0d;
        sp.theta = 9999999.0d;
        sp.minax = 9999999.0d;
        sp.majax = 9999999.0d;
        sp.weighting_type = Config.weighting1;
        if (sp.weighting_type.length() == 0) {
            logger.warn(String.format("init_sol: weighting1 not set"));
            return 1;
        }
        // A sigma_start of zero counts as not set.
        if (Config.sigma_start != 0.0d) {
            sp.sigma = Config.sigma_start;
            if (logger.isDebugEnabled())
                logger.debug(String.format(
                        "init_sol: weight=%s sigma=%.3f", sp.weighting_type,
                        Double.valueOf(sp.sigma)));
        } else {
            logger.warn(String.format("init_sol: sigma_start not set"));
            return 1;
        }
        // Marking the depth-phase depth unset makes the next solve_depdp call compute initial pP
        // weights.
        sp.depdp = 9999999.0d;
        // phases_purged is the inverse of the event flag: a purge request sets it to 0 so
        // purge_pha runs once, and no request sets it to 1 so purge_pha returns immediately.
        if (ep.purge_phase != 0) {
            sp.phases_purged = 0;
        } else {
            sp.phases_purged = 1;
        }
        return 0;
    }

    /**
     * Walks the phases one station group at a time, collecting each group's phases that have
     * weight or are purged, and hands them to same_sta to settle phase codes and duplicate
     * readings. Phases must be sorted by station and network. Returns 1 when a station has more
     * than 50 such phases or same_sta fails.
     */
    public static int mark_duplicates(ISCSol sp, ISCPha[] p) {
        int[] samesta = new int[50];
        int j;
        // j counts collected phases; i is also advanced inside the scan for each skipped phase of
        // the group, so i += j lands on the next station.
        for (int i = 0; i < sp.numphas; i += j) {
            j = 0;
            // A leading phase with no weight and not purged is passed over on its own.
            if (p[i].weight_factor == 0.0d && p[i].purged == 0) {
                i++;
                continue;
            }

            // Scans forward while station and network match the group's first phase, clearing the
            // duplicate flag on each so only same_pha sets it again.
            for (int k = i; k < sp.numphas; k++)
                if (p[k].sta.equals(p[i].sta) && p[k].net.equals(p[i].net)) {
                    p[k].duplicate = 0;
                    if (p[k].weight_factor != 0.0d || p[k].purged != 0) {
                        if (j >= 50) {
                            logger.warn(String.format(
                                    "mark_duplicates: %s: too many phases",
                                    p[i].sta));
                            return 1;
                        }
                        samesta[j++] = k;
                    } else {
                        // Group members with no weight and not purged are not collected but still
                        // move i past themselves.
                        i++;
                    }
                } else
                    break;
            // The phase at index i always passes the test above, so same_sta receives at least one
            // phase.
            if (same_sta(samesta, j, sp, p) > 0) return 1;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("mark_duplicates: done"));
            Utils.print_pha(sp.numphas, p);
        }
        return 0;
    }

    /**
     * Handles one station's phases in two passes: first each set with identical arrival time goes
     * to same_time, which may relabel phase codes, then each set with an identical code goes to
     * same_pha. The order matters because the second pass groups by the codes the first pass left.
     * Returns 1 if either helper fails.
     */
    public static int same_sta(int[] samesta, int n, ISCSol sp, ISCPha[] p) {
        int[] sametime = new int[50];
        int[] samepha = new int[50];
        int[] done = new int[50];
        if (logger.isDebugEnabled())
            logger.debug(String.format("same_sta: %s %d phases",
                    p[samesta[0]].sta, Integer.valueOf(n)));
        int i;
        for (i = 0; i < n; i++)
            done[i] = 0;
        // done marks phases already placed, so each phase joins exactly one group per pass; each
        // group starts from the first remaining phase and looks forward.
        for (i = 0; i < n; i++) {
            if (done[i] > 0)
                continue;
            int j = 0;
            for (int k = i; k < n; k++) {
                if (p[samesta[k]].time != p[samesta[i]].time)
                    continue;
                sametime[j++] = samesta[k];
                done[k] = 1;
            }
            if (same_time(sametime, j, sp, p) > 0) return 1;
        }
        // done is cleared before the phase-code pass so every phase is grouped again.
        for (i = 0; i < n; i++)
            done[i] = 0;
        for (i = 0; i < n; i++) {
            if (done[i] > 0)
                continue;
            int j = 0;
            for (int k = i; k < n; k++) {
                if (!p[samesta[k]].phase.equals(p[samesta[i]].phase))
                    continue;
                samepha[j++] = samesta[k];
                done[k] = 1;
            }
            if (same_pha(samepha, j, p) > 0) return 1;
        }
        return 0;
    }

    /**
     * Takes phases at one station that share a phase code. If they have more than one distinct
     * arrival time, each weight_factor is divided by that count; readings at 10.0, 10.0 and 12.5
     * give two times, halving every weight. Then in each equal-time set one phase is kept and the
     * rest are marked duplicates. Always returns 0.
     */
    public static int same_pha(int[] samepha, int n, ISCPha[] p) {
        int[] sametime = new int[50];
        int[] done = new int[50];
        double[] unique_time = new double[50];
        int x = 0;
        int j, k;
        if (logger.isDebugEnabled())
            logger.debug(String.format("same_pha: %s %s %d phases",
                    p[samepha[0]].phase, p[samepha[0]].sta, Integer.valueOf(n)));
        // unique_time collects distinct arrival times by exact comparison, seeded with the first
        // phase.
        unique_time[0] = p[samepha[0]].time;
        int number_of_times = 1;
        int i;
        for (i = 1; i < n; i++) {
            int match = 0;
            for (j = 0; j < number_of_times; j++)
                if (p[samepha[i]].time == unique_time[j]) {
                    match = 1;
                    break;
                }
            if (match != 0) continue;
            unique_time[number_of_times++] = p[samepha[i]].time;
        }
        if (number_of_times > 1) {
            for (i = 0; i < n; i++)
                p[samepha[i]].weight_factor /= number_of_times;
        }
        for (i = 0; i < n; i++)
            done[i] = 0;
        for (i = 0; i < n; i++) {
            if (done[i] > 0)
                continue;
            j = 0;
            for (k = i; k < n; k++) {
                if (p[samepha[k]].time != p[samepha[i]].time)
                    continue;
                sametime[j++] = samepha[k];
                done[k] = 1;
            }
            // The kept phase is the first whose reading id equals its preferred reading.
            for (k = 0; k < j; k++) {
                if (p[sametime[k]].rdid == p[sametime[k]].pref_rd) {
                    x = sametime[k];
                    break;
                }
            }
            // k reaches j only when the search ran to the end without a match, and the first phase
            // of the set is kept instead.
            if (k == j) x = sametime[0];
            // Every other phase of the set loses its weight, is flagged duplicate and points
            // pref_rd at the kept reading.
            for (k = 0; k < j; k++) {
                if (sametime[k] != x) {
                    p[sametime[k]].weight_factor = 0.0d;
                    p[sametime[k]].duplicate = 1;
                    p[sametime[k]].pref_rd = p[x].rdid;
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("%s %s DUP",
                                p[sametime[k]].sta, p[sametime[k]].phase));
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Takes phases at one station reported with the same arrival time. When they carry more than
     * one phase code, it computes the model travel time for one phase of each code and relabels
     * the whole set with the code whose time is closest to the observed one. For example observed
     * 100 after origin, P predicted at 98 and Pn at 101 give misfits 2 and 1, so all become Pn.
     * Always returns 0.
     */
    public static int same_time(int[] sametime, int n, ISCSol sp, ISCPha[] p) {
        int[] phacode = new int[50];
        int min_resid_index = 0;
        int i;
        if (logger.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer();
            sb.append(String.format("same_time: "));
            sb.append(String.format("%s %f ", p[sametime[0]].sta,
                    p[sametime[0]].time));
            sb.append(String.format("%d phases", n));
            logger.debug(sb.substring(0));
        }
        // phacode holds one representative index per distinct code; the first phase is always a
        // representative.
        phacode[0] = sametime[0];
        int number_of_codes = 1;
        for (i = 1; i < n; i++) {
            // After the first phase, pP and sP codes are not candidates.
            if (p[sametime[i]].phase.equals("pP")
                    || p[sametime[i]].phase.equals("sP"))
                continue;
            int match = 0;
            for (int j = 0; j < number_of_codes; j++)
                if (p[sametime[i]].phase.equals(p[phacode[j]].phase)) {
                    match = 1;
                    break;
                }
            if (match != 0) continue;
            phacode[number_of_codes++] = sametime[i];
        }
        if (logger.isDebugEnabled())
            logger.debug(String.format("same_time: %d different phases",
                    number_of_codes));
        // A single code needs no decision.
        if (number_of_codes == 1)
            return 0;
        else {
            double obtime = p[sametime[0]].time - sp.time;
            double min_resid = Math.abs(9999999);
            for (i = 0; i < number_of_codes; i++) {
                // A failed travel-time lookup sets ttime to the unset marker, giving that code a
                // misfit near 9999999.
                if (ModelJB.read_ttime(sp, p[phacode[i]]) > 0) {
                    p[phacode[i]].ttime = 9999999.0d;
                }
                double resid = Math.abs(p[phacode[i]].ttime - obtime);
                // The strict comparison keeps the earlier code when misfits tie.
                if (resid < min_resid) {
                    min_resid = resid;
                    min_resid_index = phacode[i];
                }
                if (logger.isDebugEnabled())
                    logger.debug(String.format("same_time: %s %f %f %f",
                            p[phacode[i]].phase, obtime, p[phacode[i]].ttime,
                            resid));
            }
            if (logger.isDebugEnabled()) logger.debug(String.format(
                    "same_time: set to %s", p[min_resid_index].phase));
            for (i = 0; i < n; i++)
                p[sametime[i]].phase = p[min_resid_index].phase;
            return 0;
        }
    }

    /**
     * Logs one table row per hypocentre, padding unset fields with blanks to their column width so
     * columns stay aligned. Always returns 0.
     */
    public static int print_hyp(ISCEvent ep, ISCHyp[] h) {
        logger.info(String.format("evid=%d", Integer.valueOf(ep.evid)));
        logger.info(String.format("numhyps=%d numphas=%d", Integer
                .valueOf(ep.numhyps), Integer.valueOf(ep.numphas)));
        logger
                .info(String
                        .format("hypid   agency time                    lat     lon      depth  nsta  def ndef nass gap   mindist stime sdep  smaj  score"));
        for (int i = 0; i < ep.numhyps; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append(String.format("%7d ", Integer.valueOf(h[i].hypid)));
            sb.append(String.format("%-6s %23s ", h[i].agency, Utils
                    .write_time(h[i].time)));
            sb.append(String.format("%7.3f %8.3f ", Double.valueOf(h[i].lat),
                    Double.valueOf(h[i].lon)));
            if (h[i].depth != 9999999.0d) {
                sb.append(String.format("%5.1f  ", Double.valueOf(h[i].depth)));
            } else {
                sb.append(String.format("%5s  ", ""));
            }
            if (h[i].nsta != 9999999) {
                sb.append(String.format("%4d ", Integer.valueOf(h[i].nsta)));
            } else {
                sb.append(String.format("%4s ", ""));
            }
            if (h[i].ndefsta != 9999999) {
                sb
                        .append(String.format("%4d ", Integer
                                .valueOf(h[i].ndefsta)));
            } else {
                sb.append(String.format("%4s ", ""));
            }
            if (h[i].ndef != 9999999) {
                sb.append(String.format("%4d ", Integer.valueOf(h[i].ndef)));
            } else {
                sb.append(String.format("%4s ", ""));
            }
            if (h[i].nass != 9999999) {
                sb.append(String.format("%4d ", Integer.valueOf(h[i].nass)));
            } else {
                sb.append(String.format("%4s ", ""));
            }
            if (h[i].azimgap != 9999999.0d) {
                sb.append(String.format("%5.1f ", Double.valueOf(h[i].azimgap)));
            } else {
                sb.append(String.format("%5s ", ""));
            }
            if (h[i].mindist != 9999999.0d) {
                sb
                        .append(String.format("%6.2f ", Double
                                .valueOf(h[i].mindist)));
            } else {
                sb.append(String.format("%6s ", ""));
            }
            if (h[i].stime != 9999999.0d) {
                sb.append(String.format("%5.2f ", Double.valueOf(h[i].stime)));
            } else {
                sb.append(String.format("%5s ", ""));
            }
            if (h[i].sdepth != 9999999.0d) {
                sb.append(String.format("%5.2f ", Double.valueOf(h[i].sdepth)));
            } else {
                sb.append(String.format("%5s ", ""));
            }
            if (h[i].majax != 9999999.0d) {
                sb.append(String.format("%5.1f ", Double.valueOf(h[i].majax)));
            } else {
                sb.append(String.format("%5s ", ""));
            }
            // The score column shows rank, which rank_hyp fills.
            sb.append(String.format("%5d ", Integer.valueOf(h[i].rank)));
            logger.info(sb.substring(0));
        }
        logger.info(String.format(""));
        return 0;
    }

    /**
     * Shares weight among the pP phases of each station: each of n pP phases in a run gets
     * weight_factor 1/n, overwriting any earlier value, so four pP readings at a station get 0.25
     * each. A run is consecutive pP phases with the same station and network; phases of other
     * codes between them do not end it. Returns 1 when a station has more than 50 pP phases.
     */
    public static int pP_duplicates(ISCSol sp, ISCPha[] p) {
        int[] samesta = new int[50];
        int j = 0;
        int num_pP = 0;
        num_pP = 0;
        String prevsta = "";
        String prevnet = "";
        for (int i = 0; i < sp.numphas; i++) {
            if (p[i].phase.equals("pP")) {
                // A pP from a new station first settles the previous run's weights and then starts
                // a new run.
                if (!p[i].sta.equals(prevsta) || !p[i].net.equals(prevnet)) {
                    for (j = 0; j < num_pP; j++) {
                        p[samesta[j]].weight_factor = 1.0d / num_pP;
                        if (logger.isDebugEnabled())
                            logger.debug(String.format(
                                    "pP_duplicates: %s %f", p[samesta[j]].sta,
                                    Double
                                            .valueOf(p[samesta[j]].weight_factor)));
                    }
                    prevsta = p[i].sta;
                    prevnet = p[i].net;
                    num_pP = 0;
                }
                if (num_pP >= 50) {
                    logger.warn(String.format(
                            "pP_duplicates: %s: too many pP phases", p[i].sta));
                    return 1;
                }
                samesta[num_pP++] = i;
            }
        }
        // Settles the last run, which no station change follows.
        for (j = 0; j < num_pP; j++) {
            p[samesta[j]].weight_factor = 1.0d / num_pP;
            if (logger.isDebugEnabled())
                logger.debug(String.format("pP_duplicates: %s %f",
                        p[samesta[j]].sta, Double
                                .valueOf(p[samesta[j]].weight_factor)));
        }
        return 0;
    }

    /**
     * Purges phases whose residual magnitude exceeds Config.purge_resid by setting purged to 1,
     * and purges a whole reading, setting purged to 2 on all its phases, when none has a residual
     * within the limit. Runs at most once per solution through sp.phases_purged, and clears
     * sp.converged when anything was purged so iteration continues. Phases must be grouped by
     * reading id; returns 1 when a reading has more than 50 phases.
     */
    public static int purge_pha(ISCEvent ep, ISCSol sp, ISCPha[] p) {
        int[] reading = new int[50];
        if (sp.phases_purged != 0) return 0;
        int prev_rdid = 0;
        int j = 0;
        int keep = 1;
        int purged = 0;
        for (int i = 0; i < sp.numphas; i++) {
            // A new reading id closes the previous reading, whose phases are checked only if one
            // of them was purged.
            if (p[i].rdid != prev_rdid) {
                if (keep == 0) {
                    int k;
                    // reading[0] to reading[j-1] are consecutive indices of one reading; any phase
                    // within the limit keeps the reading, and unset residuals count as outside it.
                    for (k = reading[0]; k <= reading[j - 1]; k++)
                        if (Math.abs(p[k].resid) <= Config.purge_resid)
                            keep = 1;
                    if (keep == 0)
                        for (k = reading[0]; k <= reading[j - 1]; k++)
                            p[k].purged = 2;
                    keep = 1;
                }
                j = 0;
                prev_rdid = p[i].rdid;
            }
            // The unset residual is excluded, so phases never given a residual are not purged one
            // by one.
            if (Math.abs(p[i].resid) > Config.purge_resid
                    && p[i].resid != 9999999.0d) {
                p[i].purged = 1;
                keep = 0;
                purged++;
            }
            if (j < 50) {
                reading[j++] = i;
                continue;
            }
            logger.warn(String.format("purge_pha: %s: too many phases",
                    p[i].sta));
            return 1;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(
                    "phases with |resid| > %f purged:", Double
                            .valueOf(Config.purge_resid)));
            logger.debug(String.format("(weights not reset yet)"));
            Utils.print_pha(sp.numphas, p);
        }
        sp.phases_purged = 1;
        if (purged > 0) sp.converged = 0;
        return 0;
    }

    /**
     * Scores every hypocentre after filling gaps with calc_gap, stores the score in h[i].rank and
     * reorders h from highest to lowest rank. A score adds 100 for the seed agency, or for "ISC"
     * when no seed agency is set, the log10 of the defining count, (360 - gap) / 60, and 3 when
     * the minimum distance is under 5. Example: seed agency, ndef 250, gap 90, mindist 2 gives 100
     * + 2 + 4 + 3 = 109. Always returns 0.
     */
    public static int rank_hyp(ISCEvent ep, ISCHyp[] h, ISCPha[] p) {
        if (logger.isDebugEnabled()) logger.debug(String.format("Calling calc_gap"));
        if (calc_gap(ep, h, p) > 0) return 0;
        for (int i = 0; i < ep.numhyps; i++) {
            int score = 0;
            if (!ep.seed_agency.equals("")) {
                if (h[i].agency.equals(ep.seed_agency))
                    score += 100;
            } else {
                if (h[i].agency.equals("ISC"))
                    score += 100;
            }
            if (logger.isDebugEnabled())
                logger.debug(String.format("hyp %d from %s gets %d ", Integer
                        .valueOf(i), h[i].agency, Integer.valueOf(score)));
            int number;
            // Falls back from defining phases to defining stations to stations, and to 1 when none
            // is set, so log10 never sees zero.
            if (h[i].ndef != 9999999) {
                number = h[i].ndef;
            } else if (h[i].ndefsta != 9999999) {
                number = h[i].ndefsta;
            } else if (h[i].nsta != 9999999) {
                number = h[i].nsta;
            } else {
                number = 1;
            }
            // score is an int, so the compound assignment truncates the sum; log10 of 250 is about
            // 2.4 and adds 2.
            score += Math.log10(number);
            if (logger.isDebugEnabled())
                logger.debug(String.format("+ %d ", Integer
                        .valueOf((int)Math.log10(number))));
            int gap;
            if (h[i].azimgap != 9999999.0d) {
                gap = (int) h[i].azimgap;
            } else {
                gap = 360;
            }
            // Integer division: a 90-degree gap adds 4, and a missing gap counts as 360 and adds
            // nothing.
            score += (360 - gap) / 60;
            if (logger.isDebugEnabled())
                logger.debug(String.format("+ %d ", Integer
                        .valueOf((360 - gap) / 60)));
            // An unset mindist is far above 5 and earns nothing.
            if (h[i].mindist < 5.0d) {
                score += 3;
                if (logger.isDebugEnabled())
                    logger.debug(String.format("+ 3 "));
            }
            h[i].rank = score;
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("= %d points", Integer
                        .valueOf(score)));
            }
        }
        // Moves each hypocentre towards the front by swapping adjacent pairs where the earlier one
        // ranks lower; equal ranks are not swapped, so they keep their order.
        for (int i = 0; i < ep.numhyps; i++) {
            for (int j = i - 1; j > -1; j--) {
                if (h[j].rank < h[j+1].rank) {
                    ISCHyp h_temp = h[j + 1];
                    h[j + 1] = h[j];
                    h[j] = h_temp;
                }
            }
        }
        return 0;
    }

    /**
     * Performs one weighted least-squares step: builds normal equations from residuals and partial
     * derivatives, solves them by Gaussian elimination on an augmented matrix, stores the
     * resulting covariance in sp.covar and applies the corrections to origin time, latitude,
     * longitude and depth. The number of unknowns is 1 (time), 3 (time, latitude, longitude) or 4
     * (plus depth), and 0 does nothing. Returns 1 for 2 or more than 4 unknowns, for a pivot below
     * its limit, or for a negative depth.
     */
    public static int solve(ISCSol sp, ISCPha[] p) {
        double[][] c = new double[5][5];
        double[] d = new double[5];
        double[] e = new double[5];
        double[][] f = new double[10][5];
        double[] ermax = new double[5];
        double sqrt_weight;
        int i, j, k;
        int nunk = 0;
        int npp = 0;
        nunk = sp.number_of_unknowns;
        int num = sp.numphas;
        npp = nunk * 2 + 1;
        if (nunk == 0) return 0;
        if (nunk == 2 || nunk > 4) {
            logger.warn(String.format(
                    "solve: number of unknowns wrong %d", Integer.valueOf(nunk)));
            return 1;
        }
        double[] simulb = new double[num];
        double[][] simula = new double[5][num];
        // Design matrix simula is indexed [unknown][phase] from 1; zero-weight phases leave their
        // column at zero and are excluded again from the sums below.
        for (i = 0; i < num; i++) {
            if (p[i].weight_factor == 0.0d) continue;
            simula[1][i] = 1;
            simulb[i] = p[i].resid;
            // The latitude and longitude columns split the slowness dtdd by the event-to-station
            // azimuth, converted from degrees to radians; the depth column is dtdh.
            if (nunk > 2) {
                simula[2][i] = -p[i].dtdd
                        * Math.cos(p[i].esaz * 0.017453292519943295);
                simula[3][i] = -p[i].dtdd
                        * Math.sin(p[i].esaz * 0.017453292519943295);
            }
            if (nunk > 3)
                simula[4][i] = p[i].dtdh;
            // Scaling both sides by sqrt(weight) makes each product below carry one factor of the
            // weight, giving weighted normal equations.
            sqrt_weight = Math.sqrt(p[i].weight);
            simulb[i] *= sqrt_weight;
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("solve: %s %s simulb=%f", p[i].sta,
                        p[i].phase, simulb[i]));
            }
            for (j = 1; j <= nunk; j++)
                simula[j][i] *= sqrt_weight;
        }
        // c is the symmetric product of the design matrix with itself and d its product with the
        // residuals, both indexed [column][row].
        for (i = 1; i <= nunk; i++) {
            for (j = 1; j <= nunk; j++) {
                c[j][i] = 0;
                for (k = 0; k < num; k++) {
                    if (p[k].weight_factor > 0) {
                        c[j][i] += simula[i][k] * simula[j][k];
                    }
                }
            }
            d[i] = 0;
            for (k = 0; k < num; k++) {
                if (p[k].weight_factor > 0) {
                    d[i] += simula[i][k] * simulb[k];
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(
                    "solve:c1=%f %f %f %f", Double.valueOf(c[1][1]),
                    Double.valueOf(c[2][1]), Double.valueOf(c[3][1]),
                    Double.valueOf(c[4][1])));
            logger.debug(String.format(
                    "      c2=%f %f %f %f", Double.valueOf(c[1][2]),
                    Double.valueOf(c[2][2]), Double.valueOf(c[3][2]),
                    Double.valueOf(c[4][2])));
            logger.debug(String.format(
                    "      c3=%f %f %f %f", Double.valueOf(c[1][3]),
                    Double.valueOf(c[2][3]), Double.valueOf(c[3][3]),
                    Double.valueOf(c[4][3])));
            logger.debug(String.format(
                    "      c4=%f %f %f %f", Double.valueOf(c[1][4]),
                    Double.valueOf(c[2][4]), Double.valueOf(c[3][4]),
                    Double.valueOf(c[4][4])));
            logger.debug(String.format(
                    "       d=%f %f %f %f", Double.valueOf(d[1]), Double
                            .valueOf(d[2]), Double.valueOf(d[3]), Double
                            .valueOf(d[4])));
        }
        // f is indexed [column][row]: columns 1 to nunk hold c, column nunk+1 holds d, and columns
        // nunk+2 to 2*nunk+1 start as the identity, so the row operations carry it towards the
        // inverse of c.
        for (i = 1; i <= nunk; i++) {
            for (j = 1; j <= nunk; j++)
                f[j][i] = c[j][i];
            f[nunk + 1][i] = d[i];
            for (j = nunk + 2; j <= npp; j++)
                f[j][i] = 0;
            f[nunk + 1 + i][i] = 1.0;
        }
        // Minimum accepted pivot per unknown, scaled by Config.max_err_factor; a smaller pivot
        // means the data do not constrain that unknown.
        ermax[1] = nunk + 0.5 * Config.max_err_factor;
        ermax[2] = nunk * Config.max_err_factor;
        ermax[3] = nunk * Config.max_err_factor;
        ermax[4] = 0.0001 * Config.max_err_factor;
        for (i = 1; i <= nunk; i++) {
            // Pivots are checked after the rows above have been eliminated from this one, so this
            // is the reduced diagonal, not the original entry of c.
            if (f[i][i] < ermax[i]) {
                logger.warn(String.format("SOLUTION INDETERMINATE, row %d",
                        Integer.valueOf(i)));
                if (logger.isDebugEnabled())
                    logger.debug(String.format("ermax=%f value=%f", Double
                            .valueOf(ermax[i]), Double.valueOf(f[i][i])));
                return 1;
            }
            // The row is scaled to a unit pivot, then its multiples are subtracted from the rows
            // below.
            double y = 1 / f[i][i];
            for (j = i; j <= npp; j++)
                f[j][i] = f[j][i] * y;
            if (i >= nunk) continue;
            for (j = i + 1; j <= nunk; j++) {
                y = f[i][j];
                for (k = i; k <= npp; k++)
                    f[k][j] = f[k][j] - y * f[k][i];
            }
        }
        // Back substitution from the last unknown upwards gives the corrections e[1] to e[nunk].
        e[nunk] = f[nunk + 1][nunk];
        if (nunk > 1) {
            for (i = nunk - 1; i > 0; i--) {
                e[i] = f[nunk + 1][i];
                for (j = i + 1; j <= nunk; j++)
                    e[i] = e[i] - e[j] * f[j][i];
            }
            // Applies the same back substitution to the identity columns from 2*nunk down to
            // nunk+2.
            for (i = 2 * nunk; i > nunk + 1; i--) {
                for (j = nunk - 1; j > 0; j--) {
                    for (k = j + 1; k <= nunk; k++)
                        f[i][j] = f[i][j] - f[k][j] * f[i][k];
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("solve: e=%f %f %f %f", Double
                    .valueOf(e[1]), Double.valueOf(e[2]),
                    Double.valueOf(e[3]), Double.valueOf(e[4])));
        }
        // covar[j][i] takes column nunk+1+j of f.
        for (i = 1; i <= nunk; i++)
            for (j = 1; j <= nunk; j++)
                sp.covar[j][i] = f[nunk + 1 + j][i];
        // e[1] corrects the origin time.
        sp.time += e[1];
        if (nunk > 1) {
            sp.lat += e[2];
            int dir;
            // A latitude pushed past a pole is reflected back and the longitude moved to the
            // opposite meridian; latitude 89 plus 2 becomes 180 - 91 = 89 and longitude 10 becomes
            // 170. dir then reverses the sign of the east correction, since east and west swap
            // across the pole.
            if (Math.abs(sp.lat) >= 90.0) {
                sp.lat = sp.lat / Math.abs(sp.lat) * 180 - sp.lat;
                sp.lon = sp.lon / Math.abs(sp.lon) * 180 - sp.lon;
                dir = -1;
            } else {
                dir = 1;
            }
            // The east correction is divided by cos(latitude) to become a longitude change.
            sp.lon += dir * e[3] / Math.cos(sp.lat * 0.017453292519943295);
            // Wraps longitude back into range, so 185 becomes -175.
            if (Math.abs(sp.lon) >= 180)
                sp.lon -= sp.lon / Math.abs(sp.lon) * 360;
            // Direction cosines are refreshed so later distance and azimuth work uses the new
            // position.
            Utils.calc_dircos(sp.lat, sp.lon, sp.dircos);
            if (nunk == 4) {
                sp.depth += e[4];
                if (sp.depth < 0.0) {
                    logger.warn(String.format("NEGATIVE DEPTH"));
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Estimates a depth sp.depdp and its error sp.depdp_error from pP-P residuals by a one-unknown
     * weighted least-squares step, each pP weighted by weight_factor times a pP_weight that falls
     * off with its distance from the weighted mean residual. Returns 0 without a depth when there
     * is nothing to fit or too little weight, and 1 with depdp unset when the depth would be
     * negative.
     */
    public static int solve_depdp(ISCSol sp, ISCPha[] p) {
        // pP_weight is seeded only while depdp is unset, that is on the first call after init_sol
        // or after an attempt that produced no depth.
        if (sp.depdp == 9999999.0d) {
            //get weights for pP-P times
            double total_weight = 0.0d;
            double alpha = 0.0d;
            double xsq;
            int i;
            for (i = 0; i < sp.numphas; i++) {
                if (p[i].pP_resid > Config.init_max_resid
                        || p[i].pP_resid == 9999999.0d) continue;
                // This seed mean sums residuals times weight_factor over phases within
                // Config.init_max_resid and divides by their count.
                alpha += p[i].pP_resid * p[i].weight_factor;
                total_weight += 1.0d;
            }
            // With no seed residuals the method returns without touching depdp or the weights.
            if (total_weight == 0.0d) return 0;
            alpha /= total_weight;
            for (i = 0; i < sp.numphas; i++) {
                if (p[i].pP_resid == 9999999.0d) continue;
                // xsq is an eighth of the squared deviation from the mean; the weight 1/(1 +
                // 0.1*exp(xsq)) is about 0.909 at zero deviation and about 0.858 at a deviation of
                // 2, where xsq is 0.5.
                xsq = 0.125d * (p[i].pP_resid - alpha) * (p[i].pP_resid - alpha);
                // Phases over the limit keep whatever pP_weight they already had.
                if (xsq > XSQ_LIM) continue;
                p[i].pP_weight = 1.0d / (1.0d + 0.1d * Math.exp(xsq));
            }
        }
        //get new depth
        double total_weight = 0.0d;
        double alpha = 0.0d;
        double xsq;
        int i;
        // Weighted mean of the residuals using pP_weight times weight_factor.
        for (i = 0; i < sp.numphas; i++) {
            if (p[i].pP_resid == 9999999.0d) continue;
            alpha += p[i].pP_resid * p[i].pP_weight * p[i].weight_factor;
            total_weight += p[i].pP_weight * p[i].weight_factor;
        }
        // depdp is cleared before the fit so every early return leaves it unset.
        sp.depdp = 9999999.0d;
        if (total_weight == 0.0d) return 0;
        alpha /= total_weight;


        int num_pP = 0;
        double d = 0;
        total_weight = d;
        double sum2 = d;
        double sum1 = d;
        for (i = 0; i < sp.numphas; i++) {
            if (p[i].pP_resid == 9999999.0d) continue;
            if (p[i].weight_factor == 0.0d) continue;
            // Weights are recomputed around the new mean; zero-weight and far-out phases stay out
            // of the sums.
            xsq = 0.125d * (p[i].pP_resid - alpha) * (p[i].pP_resid - alpha);
            if (xsq > XSQ_LIM)continue;
            p[i].pP_weight = 1.0d / (1.0d + 0.1d * Math.exp(xsq));
            // sum1 and sum2 are the normal-equation terms for a single depth unknown with partial
            // pP_dtdh, so the correction is sum1 / sum2.
            sum1 += p[i].weight_factor * p[i].pP_weight * p[i].pP_resid
                    * p[i].pP_dtdh;
            sum2 += p[i].weight_factor * p[i].pP_weight * p[i].pP_dtdh
                    * p[i].pP_dtdh;
            total_weight += p[i].weight_factor * p[i].pP_weight;
            num_pP++;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String
                    .format(
                            "solve_depdp:sum1=%f,sum2=%f total_weight=%f", Double
                                    .valueOf(sum1), Double.valueOf(sum2), Double
                                    .valueOf(total_weight)));
        }
        // A zero sum2 gives no solvable equation, and a summed weight below MIN_TOTAL_WEIGHT, such
        // as a single pP with weight 0.9, is too little data.
        if (sum2 == 0.0d) return 0;
        if (total_weight < MIN_TOTAL_WEIGHT) return 0;
        // For example depth 30, sum1 0.6 and sum2 0.04 give depdp 45.
        sp.depdp = sp.depth + sum1 / sum2;
        if (sp.depdp < 0.0) {
            logger.warn(String.format("solve_depdp: NEGATIVE DEPTH"));
            sp.depdp = 9999999.0d;
            return 1;
        }
        //calculate weighted rms resid of pP-P times
        sum1 = 0.0d;
        double obtime;
        for (i = 0; i < sp.numphas; i++) {
            if (p[i].pP_resid == 9999999.0d) continue;
            // The observed interval is rebuilt from the old residual and old model time, then
            // compared with the model at the new depth.
            obtime = p[i].pP_resid + p[i].pP_P_time;
            // A failed lookup at the new depth goes to Utils.handle_error and that phase adds
            // nothing to the sum.
            if (ModelJB.read_pP_P(sp.depdp, p[i]) > 0) {
                Utils.handle_error();
            } else {
                p[i].pP_resid = obtime - p[i].pP_P_time;
                sum1 += p[i].pP_weight * p[i].pP_resid * p[i].pP_resid;
            }
        }
        // The error is the square root of the weighted residual sum divided by sum2 times the
        // summed weight.
        sp.depdp_error = Math.sqrt(sum1 / (sum2 * total_weight));
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(
                    "solve_depdp: depdp= %.2f +/- %.2f using %d phases", Double
                            .valueOf(sp.depdp), Double.valueOf(sp.depdp_error),
                    Integer.valueOf(num_pP)));
        }
        return 0;
    }

    /**
     * The class holds only static methods, so the private constructor keeps it from being
     * instantiated.
     */
    private Solve() {
    }
}
