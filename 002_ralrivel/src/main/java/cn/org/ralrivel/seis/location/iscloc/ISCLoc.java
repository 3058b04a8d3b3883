/*
 * Locates seismic events listed in an instruction stream: each instruction line is parsed into the
 * event record e and an input file name, and hypocentre and phase data are read from that ISF file
 * when needed. For each event, location options are tried from least to most constrained, and
 * within an option each reference hypocentre seeds a weighted least-squares iteration until one
 * converges. The shared objects e, s, h and p are read and changed in place by the static calls
 * into Solve, PhaseId, Weight, Mag and ISFIO, so the order of those calls matters. A converged
 * event gets final residuals, errors, magnitudes and optional ISF output; per-option success
 * counts and failures are logged at the end.
 */
package cn.org.ralrivel.seis.location.iscloc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.apache.log4j.Logger;
import org.netlib.util.StringW;

/**
 * java implementation of isc location algorithm
 */
public class ISCLoc {

    static Logger logger = Logger.getLogger(ISCLoc.class);
    /**
     * Relative path, so it is resolved against the process working directory; a positive result
     * from read_config ends the program with exit status 1.
     */
    private static String CONFIG_FILE = "./config.txt";

    public static void main(String[] args) throws IOException {

        BufferedReader isfin = null;          /* ISF format input */
        BufferedReader instructfp = null; /* instruct input */
        PrintWriter isfout = null;

        // StringW is a mutable holder, which lets read_instruction hand the input file name back
        // through its argument.
        StringW isf_infile = new StringW("");

        ISFIO.ISC_DATA isc_data = new ISFIO.ISC_DATA();
        // e and s alias the event and solution inside isc_data, so read_isf_event filling isc_data
        // also fills e and s.
        isc_data.ep = new ISCEvent();
        isc_data.sol = new ISCSol();

        ISCEvent e = isc_data.ep;
        ISCSol s = isc_data.sol;
        // Assigned only after a successful read_isf_event; an instruction that does not trigger a
        // read reuses the arrays from the most recent read.
        ISCHyp[] h = null;
        ISCPha[] p = null;

        /* read configuration file */
        if (Config.read_config(CONFIG_FILE) > 0) {
            System.exit(1);
        }

        // The name "stdin" selects standard input instead of a file.
        if (Config.instructfile.equals("stdin")) {
            instructfp = new BufferedReader(new InputStreamReader(System.in));
        } else {
            instructfp = new BufferedReader(new FileReader(Config.instructfile));
        }

        // An empty output name means no ISF output; write_isf_event is then skipped for every event.
        if (Config.isf_outfile.length() != 0) {
            // The same name "stdin" selects standard output here.
            if (Config.isf_outfile.equals("stdin")) {
                isfout = new PrintWriter(System.out);
            } else {
                isfout = new PrintWriter(new FileWriter(Config.isf_outfile));
            }
        }

        String instruction;
        String prev_isf_infile = "";
        // fail counts events that no option located; opt0 to opt2 count converged events by the
        // option that succeeded, and total counts those with option below 3.
        int fail = 0;
        int opt2 = 0;
        int opt1 = 0;
        int opt0 = 0;
        int total = 0;
        // Label used by the inner loops to move straight on to the next instruction line.
        l1:
        while (((instruction = instructfp.readLine()) != null)) {

            logger.info(String.format("============================================="));

			/* read the ascii instructions */
            if (ISFIO.read_instruction(instruction, e, isf_infile) > 0) {
                // A positive return skips this instruction without counting it as a failure.
                continue;
            }

			/* if necessary, read header and phase data from infile */
            if (e.evid == 9999999) {
                // The file is reopened only when its name changes, so consecutive instructions
                // naming one file keep reading from where the previous event stopped.
                if (!prev_isf_infile.equals(isf_infile.val)) {
                    try {
                        isfin = new BufferedReader(new FileReader(isf_infile.val));
                    } catch (IOException ioEx) {
                        logger.warn(String.format("Can't open %s", isf_infile.val));
                        continue;
                    }
                    // The name is remembered only after a successful open, so a failed open is
                    // tried again by the next instruction naming that file.
                    prev_isf_infile = isf_infile.val.substring(0);
                }
                if (logger.isDebugEnabled()) logger.debug(String.format("Calling read_isf_event"));
                // A failed read skips the event and leaves h and p as they were.
                if (ISFIO.read_isf_event(isfin, isc_data) > 0) continue;
                h = isc_data.hp;
                p = isc_data.pp;

            }

			/* initialize the event variables */
            if (logger.isDebugEnabled()) logger.debug(String.format("Calling init_event"));
            // Failures in init_event, rank_hyp or print_hyp skip the event without incrementing
            // fail.
            if (Solve.init_event(e, h) > 0) continue;

			/* select a reference hypocenter as a starting point */
            if (logger.isDebugEnabled()) logger.debug(String.format("Calling rank_hyp"));
            if (Solve.rank_hyp(e, h, p) > 0) continue;

			/* print hypocenter information */
            if (logger.isDebugEnabled()) logger.debug(String.format("Calling print_hyp"));
            if (Solve.print_hyp(e, h) > 0) continue;

			/* try successively more constrained location options until one
			 * converges: (0) free depth, (1) fixed depth, (2) fixed depth and epicentre */
            int option = 0;
            // Loops over location options until an event is either located or given up; every exit
            // leaves through continue l1, except a failure in the final calc_delaz.
            while (true) {
                if (option < 3) {
                    if (e.fixed_time == 9999999.0) {
                        // The fixed constraints are added on top of the current option, so a fixed
                        // depth or a depth-phase fix skips the free-depth option. For example,
                        // with depth fixed and epicentre free, the first pass runs as option 1
                        // with 3 unknowns.
                        if (e.fixed_depth != 9999999.0 || e.fix_on_depdp != 0) option = option + 1;
                        if (e.fixed_lat != 9999999.0) option = option + 1;
                        if (logger.isDebugEnabled()) logger.info(String.format("option %d", option));
                        // Unknowns per option: 0 solves for 4 parameters, 1 for 3 with depth held,
                        // and higher options for 1 with depth and epicentre held. With nothing
                        // fixed, options 0, 1 and 2 run in turn, and reaching 3 ends the attempts.
                        if (option == 0)
                            s.number_of_unknowns = 4;
                        else if (option == 1)
                            s.number_of_unknowns = 3;
                        else
                            s.number_of_unknowns = 1;

                        /* iterate over reference hypocenters until convergence */
                        int hyp = 0;
                        // Each reference hypocentre in turn seeds the solution; the first one that
                        // converges ends this loop with its result in s.
                        while (hyp < e.numhyps) {

							/* initialize the solution */
                            if (logger.isDebugEnabled()) logger.debug(String.format("Calling init_sol"));
                            // A hypocentre whose solution cannot be initialised is skipped, and
                            // the next one is tried.
                            if (Solve.init_sol(s, e, h[hyp]) > 0) {
                                Utils.handle_error();
                                hyp++;
                                continue;
                            }

							/* start with all phases used */
                            for (int i = 0; i < s.numphas; i++) p[i].purged = 0;

							/* iterative part of the program */
                            s.iteration = 0;
                            // Every break from this loop abandons the current hypocentre;
                            // s.converged tells the code after the loop whether the break was a
                            // success.
                            while (s.iteration < Config.max_iter) {
                                logger.info(String.format("opt%d %s iter %d: %s", option, h[hyp].agency, s.iteration, Utils.print_sol(s)));

                                /* calculate distance and azimuth of the phases */
                                if (logger.isDebugEnabled()) logger.debug(String.format("Calling calc_delaz"));
                                // Distances and azimuths must be current before phases are
                                // identified, and identification must come before weighting,
                                // residuals and solving.
                                if (Solve.calc_delaz(s, p) > 0) {
                                    Utils.handle_error();
                                    break;
                                }

                                /* identify phasetypes */
                                if (logger.isDebugEnabled()) logger.debug(String.format("Calling id_pha"));
                                if (PhaseId.id_pha(s, p, e.reid_phase) > 0) {
                                    Utils.handle_error();
                                    break;
                                }

                                /* calculate depdp and relocate */
                                if (e.fix_on_depdp != 0) {
                                    if (logger.isDebugEnabled()) logger.debug(String.format("Calling calc_depdp"));
                                    if (Solve.calc_depdp(s, p) > 0) {
                                        Utils.handle_error();
                                        break;
                                    }

                                    // A depth-phase fix with no depdp available abandons this
                                    // hypocentre rather than iterating at an unchanged depth.
                                    if (s.depdp == 9999999.0) {
                                        logger.warn("no depdp to fix on");
                                        break;
                                    } else {
                                        s.depth = s.depdp;
                                        logger.info(String.format("Fixing depth on depdp=%f", s.depdp));
                                        if (logger.isDebugEnabled()) logger.debug(String.format("Calling id_pha"));
                                        // Phases are identified again after the depth is replaced
                                        // by depdp, so the identification matches the depth
                                        // actually used.
                                        if (PhaseId.id_pha(s, p, e.reid_phase) > 0) {
                                            Utils.handle_error();
                                            break;
                                        }
                                    }
                                }

                                /* get station weight factors */
                                if (logger.isDebugEnabled()) logger.debug(String.format("Calling get_weight_factor"));
                                if (Weight.get_weight_factor(p, s.numphas) > 0) {
                                    Utils.handle_error();
                                    break;
                                }

                                /* mark closely spaced stations as duplicates */
                                if (logger.isDebugEnabled()) logger.debug(String.format("Calling mark_duplicates"));
                                if (Solve.mark_duplicates(s, p) > 0) {
                                    Utils.handle_error();
                                    break;
                                }

                                /* calculate residuals */
                                if (logger.isDebugEnabled()) logger.debug(String.format("Calling calc_resid"));
                                // Mode "use" limits residuals to the phases in use during
                                // iteration, in contrast to the mode "all" used for the final
                                // solution.
                                if (Solve.calc_resid(s, p, "use") > 0) {
                                    Utils.handle_error();
                                    break;
                                }

                                /* calculate weights */
                                if (logger.isDebugEnabled()) logger.debug(String.format("Calling calc_weight"));
                                if (Weight.calc_weight(s, p) > 0) {
                                    Utils.handle_error();
                                    break;
                                }

                                /* weighted least-squares iteration */
                                if (logger.isDebugEnabled()) logger.debug(String.format("Calling solve"));
                                if (Solve.solve(s, p) > 0) {
                                    Utils.handle_error();
                                    break;
                                }

								/* if non-zero iteration, see if solution is converged */
                                if (s.iteration != 0) {
                                    // Convergence is judged only from the second iteration on,
                                    // after a previous step exists to compare against.
                                    if (logger.isDebugEnabled()) logger.debug(String.format("Calling decide_iter"));
                                    if (Solve.decide_iter(s, p) > 0) {
                                        Utils.handle_error();
                                        break;
                                    }

									/* if diverging then try a new initial hypocentre */
                                    if (s.diverging != 0) {
                                        // A diverging solution abandons this hypocentre and moves
                                        // on to the next reference hypocentre.
                                        logger.info(String.format("DIVERGING"));
                                        break;
                                    }

									/* if converged then change weighting and purge phases,
									 * then iterate to convergence again if needed */
                                    if (s.converged != 0) {
                                        logger.info(String.format("CONVERGED"));
                                        if (logger.isDebugEnabled()) logger.debug(String.format("Calling change_weighting"));
                                        // After convergence the weighting is changed and phases
                                        // are purged. If that clears s.converged, the solution is
                                        // iterated again with the new weights and phase set.
                                        if (Weight.change_weighting(s) > 0) {
                                            Utils.handle_error();
                                            // Marked as diverging and not converged so the failed
                                            // reweighting or purge is not mistaken for a usable solution.
                                            s.diverging = 1;
                                            s.converged = 0;
                                            break;
                                        }
                                        if (logger.isDebugEnabled()) logger.debug(String.format("Calling purge_pha"));
                                        if (Solve.purge_pha(e, s, p) > 0) {
                                            Utils.handle_error();
                                            s.diverging = 1;
                                            s.converged = 0;
                                            break;
                                        }
                                        // Setting -1 makes the increment below restart the count
                                        // at 0. For example, if a purge clears convergence at
                                        // iteration 7, the next pass runs as iteration 0 and skips
                                        // the convergence test once more.
                                        if (s.converged == 0) s.iteration = -1;
                                    }
                                    if (s.converged != 0) break;
                                }
                                s.iteration = s.iteration + 1;
                            } /*iteration*/

                            /* print final solution hypocentre */
                            logger.info(String.format("last  : %s", Utils.print_sol(s)));
                            // Stop trying reference hypocentres once one has converged.
                            if (s.converged != 0) break;

                            hyp++;
                        } /* reference hypocentres */

                        // No reference hypocentre converged under this option, so the next, more
                        // constrained option is tried.
                        if (s.converged == 0) {
                            option = option + 1;
                            continue;
                        }
                    } else {
                        // With origin time fixed, every parameter is held. The solution is taken
                        // from the first reference hypocentre with zero unknowns and treated as
                        // converged. Option 3 keeps the event out of every opt counter and out of
                        // total.
                        if (logger.isDebugEnabled()) logger.debug(String.format("Calling init_sol to fix all"));
                        if (Solve.init_sol(s, e, h[0]) > 0) {
                            Utils.handle_error();
                        }
                        s.number_of_unknowns = 0;
                        s.converged = 1;
                        option = 3;
                    }
                }

                if (s.converged != 0) {
                    /* re-calculate residuals and error data for final solution */
                    if (logger.isDebugEnabled()) logger.debug(String.format("Calling calc_delaz"));
                    // Unlike the final steps below, which only report their errors, a failure here
                    // leaves the option loop.
                    if (Solve.calc_delaz(s, p) > 0) {
                        Utils.handle_error();
                        break;
                    }

                    // The iteration loop never ran for a fixed origin time, so phases are
                    // identified here for the first time.
                    if (e.fixed_time != 9999999.0) {
                        if (logger.isDebugEnabled()) logger.debug(String.format("Calling id_pha"));
                        if (PhaseId.id_pha(s, p, e.reid_phase) > 0)
                            Utils.handle_error();
                    }

                    if (logger.isDebugEnabled()) logger.debug(String.format("Calling calc_resid"));
                    // Residuals are computed for all phases, including purged ones, so the final
                    // phase listing has values for each phase.
                    if (Solve.calc_resid(s, p, "all") > 0)
                        Utils.handle_error();

                    /* calculate error ellipse */
                    if (logger.isDebugEnabled()) logger.debug(String.format("Calling calc_error"));
                    // Errors in the final error, magnitude and depth-phase steps are reported, and
                    // the event is still written and counted as converged.
                    if (Solve.calc_error(s, p) > 0)
                        Utils.handle_error();

                    /* calculate network magnitude */
                    if (logger.isDebugEnabled()) logger.debug(String.format("Calling calc_netmag"));
                    if (Mag.calc_netmag(s, p) > 0)
                        Utils.handle_error();

                    /* calculate depdp */
                    if (logger.isDebugEnabled()) logger.debug(String.format("Calling calc_depdp"));
                    if (Solve.calc_depdp(s, p) > 0)
                        Utils.handle_error();

                    /* write ims/isf format output (ISF) */
                    if (Config.isf_outfile.length() != 0) {
                        // A failed write is reported but does not stop logging or counting this
                        // event.
                        if (ISFIO.write_isf_event(isfout, e, s, h, p) > 0)
                            Utils.handle_error();
                    }

                    /* print final phase data */
                    Utils.print_pha(s.numphas, p);

                    /* print final solution hypocentre */
                    logger.info(String.format("final : %s", Utils.print_sol(s)));

                    /* print depth phase information */
                    if (s.depdp != 9999999.0)
                        logger.info(String.format("depdp=%.2f err=%.2f", s.depdp, s.depdp_error));

                    /* print magnitude information */
                    if (s.bodymag != 0.0) logger.info(String.format("mb=%.2f nsta=%d", s.bodymag, s.nsta_mb));
                    // A zero magnitude is treated as not computed, so that magnitude is not
                    // printed.
                    if (s.surfmag != 0.0) logger.info(String.format("ms=%.2f nsta=%d", s.surfmag, s.nsta_ms));

                    // Only converged events reach these counters; a fixed-time event with option 3
                    // increments none of them.
                    if (option == 0) opt0++;
                    if (option == 1) opt1++;
                    if (option == 2) opt2++;
                    if (option < 3) total++;
                    continue l1;
                }
                if (logger.isDebugEnabled()) logger.debug(String.format("Calling init_sol"));
                // On failure the solution is reset from the first reference hypocentre before the
                // event is counted as a failure.
                if (Solve.init_sol(s, e, h[0]) > 0) {
                    Utils.handle_error();
                }
                logger.info(String.format("FAILURE"));
                fail++;
                continue l1;
            }
            /* a failure in the final calc_delaz stops processing of further instructions */
            break;
        }  // while

        // Summary of how many events converged under each option, in total and how many failed.
        logger.info(String.format("opt0 %d, opt1 %d, opt2 %d converge %d fail %d", opt0, opt1, opt2, total, fail));

		/* close files */
        if (isfin != null) isfin.close();
        if (isfout != null) isfout.close();
        instructfp.close();
    }
}
