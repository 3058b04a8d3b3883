package cn.org.ralrivel.seis.location.iscloc2;

import com.nr.ran.Ranfib;
import com.nr.ran.Sobol;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;
import org.netlib.util.StringW;
import org.netlib.util.doubleW;
import org.netlib.util.intW;

public class NA {

	static Logger logger = Logger.getLogger(NA.class);

	private NA() {
	}

	/**
	 * Copies the starting hypocentre into nasp and sets a search range for each free parameter.
	 * Returns 1 when nothing is free, a range is narrower than 1e-3, or na_lpnorm is outside
	 * [1,2]; otherwise returns 0.
	 */
	public static int set_searchspace(ISCSol sp, NASPACE nasp) {

		nasp.lat = sp.lat;
		nasp.lon = sp.lon;
		nasp.ot = sp.time;
		nasp.depth = sp.depth;

		nasp.epifix = sp.epifix;
		nasp.otfix = sp.timfix;
		nasp.depfix = sp.depfix;

		// cap the origin time and epicentre search ranges for this depth fix type
		if (sp.depfixtype == 4) {
			// These caps are written to Config, so they stay in force for later calls.
			if (Config.na_ottol > 20.0)
				Config.na_ottol = 20.0;
			if (Config.na_radius > 2.0)
				Config.na_radius = 2.0;
		}

		// figure out how many dimensions we are searching
		nasp.nd = 4;
		if (nasp.epifix)
			nasp.nd -= 2;
		if (nasp.otfix)
			nasp.nd -= 1;
		if (nasp.depfix)
			nasp.nd -= 1;
		if (nasp.nd < 1)
			return 1;

		// set up the search range for each parameter
		int next = 0;
		// The epicentre is searched as distance and azimuth from the starting point, and tolatlon
		// converts it back. The ranges follow the order epicentre pair, origin time, depth, the
		// same order forward reads.
		if (nasp.epifix == false) {
			nasp.range[next][0] = 0.0;
			nasp.range[next++][1] = Config.na_radius;
			nasp.range[next][0] = 0.0;
			nasp.range[next++][1] = 360.0;
		}
		if (nasp.otfix == false) {
			nasp.range[next][0] = sp.time - Config.na_ottol;
			nasp.range[next++][1] = sp.time + Config.na_ottol;
		}
		if (nasp.depfix == false) {
			// The depth range is clipped to [0, max_depth_km]. Example: depth 10 with na_deptol 15
			// gives [0, 25].
			if (sp.depth - Config.na_deptol > 0.0)
				nasp.range[next][0] = sp.depth - Config.na_deptol;
			else
				nasp.range[next][0] = 0.0;
			if (sp.depth + Config.na_deptol < Config.max_depth_km)
				nasp.range[next][1] = sp.depth + Config.na_deptol;
			else
				nasp.range[next][1] = Config.max_depth_km;
		}
		// scale[0] = -1 selects unit-cube coordinates in na_initialize and transform2raw;
		// scale[1..nd] hold the range widths.
		nasp.scale[0] = -1.0;
		for (next = 0; next < nasp.nd; next++) {
			nasp.scale[next + 1] = nasp.range[next][1] - nasp.range[next][0];
			if (nasp.scale[next + 1] < 1.0e-3) {
				logger.warn(String.format("Invalid range: %d, %f!",
						next + 1, nasp.scale[next + 1]));
				return 1;
			}
		}

		/* check misfit norm */

		if (Config.na_lpnorm < 1.0 || Config.na_lpnorm > 2.0) {
			logger.warn(String.format("Invalid lp-norm: %.2f!",
					Config.na_lpnorm));
			return 1;
		}
		nasp.lpnorm = Config.na_lpnorm;

		return 0;
	}

	/*
	 * na_search() - do a neighbourhood algorithm grid search for the best
	 * hypocentre location
	 */

	public static int na_search(int nsta, ISCSol sp, ISCPha[] p,
			TT_TABLE[] tt_tables, EC_COEF[] ec, short[][] topo,
			ISCSta[] stalist, double[][] distmatrix, VarioGram variogramp,
			StaOrder[] staorder, NASPACE nasp, String filename) {

		// variables which are dynamically allocated
		int nrd;
		PrintWriter fp = null;
		ISCPha pgs[]; // time-defining phases
		double esaz[];
		double misfit[];
		double dlist[];
		int iwork_NA1[];
		double work_NA2[];
		double na_models[][];
		READING rdindx[] = null;

		int err;
		double du = 1.0;
		doubleW gap = new doubleW(360.0), sgap = new doubleW(360.0);
		double xcur[] = new double[4];
		double model_opt[] = new double[4];
		int mfitord[] = new int[5000];
		int iwork_NA2[] = new int[5000];
		int do_correlated_errors_cf, np;
		int iter, nd, ns, k, i, j, n;
		int ntotal = 0, ntot, nsamp = 0, nclean = 500;
		int nc, nupd, ncald, prev_rdid, prank;
		intW restartNA = new intW(1);
		intW nu = new intW(0);

		int verbose_cf;
		doubleW mfitmin, mfitminc, mfitmean;
		intW mopt0;
		StringW buf = new StringW("");
		SOBOL sas = new SOBOL();

		// total number of models and the largest sample size
		ntotal = Config.na_nsamplei + 1 + Config.na_nsample
				* Config.na_itermax;
		// Example: na_nsamplei = 100, na_nsample = 50 and na_itermax = 10 give ntotal = 100 + 1 +
		// 500 = 601 and nsamp = 101.
		nsamp = Math.max(Config.na_nsample, Config.na_nsamplei + 1);

		mfitmin = new doubleW(0.0);
		mfitminc = new doubleW(0.0);
		mfitmean = new doubleW(0.0);
		mopt0 = new intW(0);
		prev_rdid = -1;
		verbose_cf = Config.verbose;

		// make sure that the random seed is positive
		if (Config.iseed < 0)
			Config.iseed = -Config.iseed;

// Check that we're not exceeding current array bounds

		nd = nasp.nd;
		// These limits match fixed sizes: four-element model vectors, 5000-entry mfitord and
		// iwork_NA2, and 20000 SAS sequences.
		if (nd > 4) {
			logger.info(String.format("NA: model parameters %d > %d!", nd,
					4));
			return 1;
		}
		if (nsamp > 5000) {
			logger.warn(String.format("NA: sample size %d > %d!", nsamp, 5000));
			return 1;
		}
		if (ntotal > 500001) {
			logger.warn(String.format("NA: number of models %d > %d!", ntotal,
					500001));
			return 1;
		}
		if (Config.na_itermax > 100) {
			logger.warn(String.format("NA: number of iterations %d > %d!",
					Config.na_itermax, 100));
			return 1;
		}

		// Each iteration resamples the na_ncells best models, so both the initial and the later
		// batches must hold at least that many.
		if ((Config.na_ncells > Config.na_nsample)
				|| (Config.na_ncells > Config.na_nsamplei)) {
			logger.warn(String.format("NA: number of cells to resampled %d > (%d, %d)!",
							Config.na_ncells, Config.na_nsamplei,
							Config.na_nsample));
			return 1;
		}

		if (nd * Config.na_ncells > 20000) {
			logger.warn(String.format("NA: random sequence %d > %d!",
					nd * Config.na_ncells, 20000));
			return 1;
		}

// use the P and S phases (except pmax and smax) as time-defining phases
		nrd = np = 0;
		// Every phase is re-marked. Only names starting with P or S, apart from pmax and smax,
		// become time-defining.
		for (i = 0; i < sp.numphas; i++) {
			p[i].timedef = false;
			if (p[i].phase.length() > 0) {
				if ((p[i].phase.toUpperCase().charAt(0) == 'P' || p[i].phase
						.toUpperCase().charAt(0) == 'S')
						&& !Config.streq(p[i].phase, "pmax")
						&& !Config.streq(p[i].phase, "smax")) {
					p[i].timedef = true;
					np++;
					// Readings are counted by changes of rdid, so phases of one reading are
					// expected to be adjacent.
					if (p[i].rdid != prev_rdid)
						++nrd;
					prev_rdid = p[i].rdid;
				}
			}
		}
		if (np < nasp.nd) {
			logger.warn(String.format("insufficient number of observations (%d) to perform grid search!",
							np));
			return 1;
		}

// open the grid search output file
		if (Config.write_gridsearch_results != 0)
			try {
				fp = new PrintWriter(new FileWriter(filename));
			} catch (IOException e) {
				logger.warn(String.format("NA: cannot open %s", filename));
				return 1;
			}

// allocate the reading index, copy the time-defining phases and
// collect one esaz per station
		rdindx = new READING[nrd];
		for (n = 0; n < rdindx.length; n++)
			rdindx[n] = new READING();

		esaz = new double[np + 2];
		pgs = new ISCPha[np];
		String prevsta = "";
		ns = 0;
		j = 0;
		for (i = 0; i < sp.numphas; i++)
			if (p[i].timedef) {
				pgs[j] = new ISCPha(p[i]);
				// One azimuth is kept per run of same-station phases, so esaz never needs more
				// than np entries.
				if (!p[i].prista.equals(prevsta)) {
					esaz[ns++] = p[i].esaz;
				}
				prevsta = p[i].prista;
				j++;
			}
		prank = np;
		// From here on sp counts only the time-defining phases copied into pgs.
		sp.numphas = np;
		sp.nreading = nrd;

// link phases to readings
		Locator.readings(np, nrd, pgs, rdindx);

// calculate azimuthal gap
		du = LocQual.gapper(ns, esaz, gap, sgap);
		esaz = null;

		// do_correlated_errors may be switched off below, and every later return restores the
		// saved value.
		do_correlated_errors_cf = Config.do_correlated_errors;
// disable correlated errors if more than 30 phases and poor azimuthal coverage
		if ((np > 30) && (du < 0.7))
			Config.do_correlated_errors = 0;

		// Sorting reorders pgs, so the readings are linked again afterwards.
		if (Config.do_correlated_errors != 0) {
			DataCovariance.sort_phaserec_nn(np, nsta, pgs, stalist, staorder);
			Locator.readings(np, nrd, pgs, rdindx);
		}

// Allocate work space
		misfit = new double[ntotal];
		work_NA2 = new double[ntotal];
		iwork_NA1 = new int[ntotal];
		na_models = new double[ntotal][4];
		dlist = new double[ntotal];

// initialize the minimum misfit
		mfitmin.val = 1.0e6;

// report the search settings
		if (Config.verbose > 0) {
			logger.info(String.format("Grid search around hypocentre:"));
			String timestr;
			timestr = Utils.human_time(nasp.ot);
			logger.info(String.format("  OT = %s Lat = %7.3f Lon = %8.3f Depth = %.1f", timestr,
					nasp.lat, nasp.lon, nasp.depth));
			logger.info(String.format("  Number of phases = %d", np));
			logger.info(String.format("  Number of model parameters = %d", nd));
			logger.info(String.format("    NA options"));
			logger.info(String.format("      Initial sample size = %d",
					Config.na_nsamplei));
			logger.info(String.format("      Sample size = %d", Config.na_nsample));
			logger.info(String.format("      Number of iterations = %d",
					Config.na_itermax));
			logger.info(String.format("      Number of cells resampled = %d",
					Config.na_ncells));
			logger.info(String.format("      Random seed value = %d", Config.iseed));
			logger.info(String.format("      SAS Quasi-random sequence used"));
			logger.info(String.format("      Starting models generated randomly"));
			if (Config.do_correlated_errors != do_correlated_errors_cf)
				logger.info(String.format("      Temporarily disabled correlated errors (np = %d > 30 && dU = %4.2f < 0.7)",
								np, du));
		}

// Initialize the Sobol sequence
		if (na_initialize(nasp, xcur, sas) != 0) {
			Config.do_correlated_errors = do_correlated_errors_cf;
			return 1;
		}

		if (Config.write_gridsearch_results != 0) {
			fp.printf("# epifix = %d epirange = %.2f", nasp.epifix ? 1 : 0,
					Config.na_radius);
			fp.printf("# ot_fix = %d ot_range = %.2f", nasp.otfix ? 1 : 0,
					Config.na_ottol);
			fp.printf("# depfix = %d deprange = %.2f", nasp.depfix ? 1 : 0,
					Config.na_deptol);
			fp.printf("# %8.4f %9.4f %15.3f %8.4f", nasp.lat, nasp.lon,
					nasp.ot, nasp.depth);
			fp.printf("#  i   j   lat       lon         ot          depth     misfit       norm     penalty    np ndef rank");
		}

// Initialize additional counters

		nu.val = 0;
		// The first pass evaluates na_nsamplei + 1 models, matching the extra one in ntotal. Later
		// passes evaluate na_nsample each.
		nc = nupd = ncald = ntot = 0;
		ns = Config.na_nsamplei + 1;

		for (iter = 0; iter <= Config.na_itermax; iter++) {

			if (iter != 0) {
				nc = na_sample(na_models, nasp, ntot, mfitord, xcur,
						restartNA, nclean, dlist, sas, nu);
				ncald += nc;
				nupd += nu.val;
				ns = Config.na_nsample;
			} else
				na_initial_sample(na_models, nasp, sas);

			/* turn off output of location */

			Config.verbose = 0;

			for (i = 0; i < ns; i++) {

				misfit[ntot + i] = dosamples(i, ntot, na_models[ntot + i],
						nasp, np, nsta, sp, rdindx, pgs, tt_tables, ec, topo,
						stalist, distmatrix, variogramp, fp);

			} // end of loop over current sample

			// restore print flag to original value
			Config.verbose = verbose_cf;

// Find minima of misfit and location appropriate to next step
			na_misfits(misfit, ns, ntot, mfitmin, mfitminc, mfitmean, mopt0,
					work_NA2, iwork_NA1, iwork_NA2, mfitord);

			/* best model so far in raw coordinates */

			transform2raw(na_models[mopt0.val], nasp, model_opt);

			// The best model is kept in raw coordinates with latitude and longitude, for output
			// and for the final forward call.
			if (nasp.epifix == false)
				tolatlon(model_opt, nasp);

			// ntot moves past this pass only now, because na_misfits and the next na_sample take
			// ntot as the start of the newest batch.
			ntot = ntot + ns;

			if (Config.write_gridsearch_results != 0) {

				// print grid of results
				k = 0;
				fp.printf("%4d %3d ", iter, -1);
				if (nasp.epifix == true)
					fp.printf("%8.4f %9.4f ", nasp.lat, nasp.lon);
				else {
					fp.printf("%8.4f %9.4f ", model_opt[k], model_opt[k + 1]);
					k += 2;
				}
				if (nasp.otfix == true)
					fp.printf("%15.3f ", nasp.ot);
				else {
					fp.printf("%15.3f ", model_opt[k]);
					++k;
				}
				if (nasp.depfix == true)
					fp.printf("%8.4f ", nasp.depth);
				else
					fp.printf("%8.4f ", model_opt[k]);
				fp.printf("%10.4f\n", misfit[mopt0.val]);
			} /* end if */

			/* output information */

			if (Config.verbose > 3) {
				logger.info(String.format("        NA iteration %d", iter));
				logger.info(String.format("          Total number of samples = %d",
						ntot));
				logger.info(String.format("          Minimum misfit = %.4f", mfitmin.val));
				logger.info(String.format("          Minimum misfit in this iteration = %.4f",
						mfitminc.val));
				logger.info(String.format("          Mean misfit in this iteration = %.4f",
						mfitmean.val));
				logger.info(String.format("          Index of best fitting model = %d",
						mopt0.val));
				logger.info(String.format("          Best fitting model so far"));
				k = 0;
				StringBuilder sb = new StringBuilder(128);
				sb.append(String.format("          "));
				if (nasp.epifix == true)
					sb.append(String.format("%7.3f %8.3f ", nasp.lat, nasp.lon));
				else {
					sb.append(String.format("%7.3f %8.3f ", model_opt[k],
							model_opt[k + 1]));
					k += 2;
				}

				if (nasp.otfix == true)
					sb.append(String.format("%15.3f ", nasp.ot));
				else {
					sb.append(String.format("%15.3f ", model_opt[k]));
					++k;
				}
				if (nasp.depfix == true)
					sb.append(String.format("%7.3f ", nasp.depth));
				else
					sb.append(String.format("%7.3f ", model_opt[k]));

				logger.info(sb.substring(0));
			}

		} /* end of loop over iterations */

		if (Config.write_gridsearch_results != 0)
			fp.close();

		if (Config.verbose > 0) {
			logger.info(String.format("  NA summary"));
			logger.info(String.format("    Total number of samples = %d", ntot));
			logger.info(String.format("    Total number of full dlist evaluations = %d",
					ncald));
			logger.info(String.format("    Total number of partial dlist updates = %d",
					nupd));
			logger.info(String.format("    Lowest misfit found = %.4f",
					mfitmin.val));
		}

		// forward returns 9999 when a model cannot be evaluated, so no misfit below 999 means no
		// usable location. On success, the final forward call writes the best hypocentre and its
		// residuals into sp and pgs.
		if (mfitmin.val < 999.0) {
			if (Config.verbose > 0) {
				logger.info(String.format("    Mean misfit over all models = %.4f",
						mfitmean.val));
				logger.info(String.format("    Index of best fitting model = %d",
						mopt0.val));
				logger.info(String.format("    Best fitting model"));
				k = 0;
				StringBuilder sb = new StringBuilder(128);
				sb.append(String.format("    "));
				if (nasp.epifix == true)
					sb.append(String.format("%7.3f %8.3f ", nasp.lat, nasp.lon));
				else {
					sb.append(String.format("%7.3f %8.3f ", model_opt[k],
							model_opt[k + 1]));
					k += 2;
				}
				String timestr;
				if (nasp.otfix == true)
					timestr = Utils.human_time(nasp.ot);
				else {
					timestr = Utils.human_time(model_opt[k]);
					++k;
				}

				sb.append(String.format("%s ", timestr));
				if (nasp.depfix == true)
					sb.append(String.format("%7.3f ", nasp.depth));
				else
					sb.append(String.format("%7.3f ", model_opt[k]));
				logger.info(sb.substring(0));
				if (Config.verbose > 3) {
					writemodels(na_models, nasp, misfit);
				}
			} /* end if */

			/* update sp with the best model */

			forward(nsta, nasp, model_opt, sp, rdindx, pgs, tt_tables, ec, topo, stalist, distmatrix, variogramp,
					buf);

			if (Config.verbose > 2) {
				Utils.print_sol(sp, 0);
				Utils.print_defining_pha(np, pgs);
			}
			err = 0;
		}

		else {
			if (Config.verbose > 0) {
				logger.info(String.format("    No acceptable model was found!"));
			}
			err = 1;
		}

		/* free arrays */
		na_models = null;
		iwork_NA1 = null;
		work_NA2 = null;
		dlist = null;
		misfit = null;
		pgs = null;

		Config.do_correlated_errors = do_correlated_errors_cf;
		return err;
	}

	/*
	 * forward() - set the hypocentre in "sp" to the given model, recalculate
	 * the residuals of the defining phases and return the misfit
	 */

	public static double forward(int nsta, NASPACE nasp, double[] model,
			ISCSol sp, READING[] rdindx, ISCPha[] pgs, TT_TABLE[] tt_tables, EC_COEF[] ec, short[][] topo,
			ISCSta[] stalist, double[][] distmatrix, VarioGram variogramp, StringW buf) {
		int err;
		double obstt = 0.0, badfit = 999.0, z = 0.0;
		double misfit = 9999.0, sum = 0.0, norm = 0.0, penal = 0.0;
		int ndef, i, k, np;
		intW prank = new intW(0);
		double d[], temp[], dcov[][], w[][];

		// Free parameters come in the fixed order latitude, longitude, origin time, depth, with
		// fixed ones left out.
		i = 0;
		if (nasp.epifix == false) {
			sp.lat = model[i++];
			sp.lon = model[i++];
		}
		if (nasp.otfix == false)
			sp.time = model[i++];

		if (nasp.depfix == false)
			sp.depth = model[i];

		np = sp.numphas;

// create delta/azimuth quantities for the new solution
		Utils.calc_delaz(sp, pgs, false);

// create travel times, find defining phases, and calc. residuals
		PhaseIds.reidentify_pha(sp, rdindx, pgs, ec, tt_tables, topo);

// apply the ISC definitions to "pgs"
		PhaseIds.mark_duplicates(sp, pgs, ec, tt_tables, topo);

		ndef = 0;
		for (i = 0; i < np; i++)
			if (pgs[i].timedef)
				ndef++;
		prank.val = ndef;
		// buf is filled before any early return so that the grid-file line always has its columns.
		// Models with fewer defining phases than free parameters keep the misfit of 9999.
		buf.val = String.format("%10.4f %10.4f %4d %4d %4d", misfit, misfit, np,
				ndef, prank.val);
		if (ndef < nasp.nd)
			return misfit;

// construct a weighting matrix
		d = new double[ndef];
		temp = new double[ndef];
		w = null;

		if (Config.do_correlated_errors != 0) {
			if ((dcov = DataCovariance.data_covariance_matrix(nsta, np, ndef, pgs,
					stalist, distmatrix, variogramp)) == null) {
				d = null;
				temp = null;
				return misfit;
			}

// allocate weighting matrix
			w = new double[ndef][ndef];

// compute appropriate weighting matrix
			err = SVD.projection_matrix(np, pgs, ndef, 95.0, dcov, w, prank, 0, null, 1);
			if (err != 0) {
				dcov = null;
				w = null;
				temp = null;
				d = null;
				return misfit;
			}

			if (prank.val < nasp.nd) {
				dcov = null;
				w = null;
				temp = null;
				d = null;
				return misfit;
			}

		}

// calculate new travel times and residuals (avoid non-defining phases)
		for (i = 0, k = 0; i < np; i++) {
			if (pgs[i].timedef) {
				obstt = pgs[i].time - sp.time;

				// A failed travel-time lookup gives a residual of 999, which pushes this model's
				// misfit far above acceptance.
				if (TravelTimes.read_ttime(sp, pgs[i], ec, tt_tables, topo, 0, 0) != 0)
					d[k] = badfit;
				else
					d[k] = (obstt - pgs[i].ttime);
				pgs[i].resid = d[k];
				k++;
			}

		} // calculate residuals

// apply weighting matrix
		if (Config.do_correlated_errors != 0) {
			for (i = 0; i < ndef; i++) {
				temp[i] = 0.0;
				for (k = 0; k < ndef; k++)
					temp[i] += (w[i][k] * d[k]);
				// Tiny products are zeroed so that rounding noise from the projection does not add
				// to the norm.
				if (Math.abs(temp[i]) < 1.e-10)
					temp[i] = 0.0;

			}
			for (i = 0; i < ndef; i++)
				d[i] = temp[i];
		} else {
			// Without correlated errors, residuals are scaled by each phase's measurement error.
			for (i = 0, k = 0; i < np; i++)
				if (pgs[i].timedef == true) {
					if (pgs[i].measerr < 1.e-8)
						k++; /* bad datum */
					else {
						d[k] /= pgs[i].measerr;
						k++;
					}
				}
		}

// Calculate the misfit function using a Lp-norm

		sum = 0;
		for (i = 0; i < ndef; i++) {
			// set_searchspace limits lpnorm to [1,2], so anything below 1.01 is treated as L1 and
			// avoids pow.
			if (nasp.lpnorm - 1.0 < 0.01)
				/* for L1-norm */
				z = Math.abs(d[i]);
			else
				/* for Lp-norm */
				z = Math.pow(Math.abs(d[i]), nasp.lpnorm);
			sum = sum + z;
		}
		// The sum is divided by the degrees of freedom, but by at least 1. Example: prank = 20, nd
		// = 4 and sum = 32 give norm = 2.0.
		z = Math.max((prank.val - nasp.nd), 1);
		norm = sum / z;
		// This penalises phases that are no longer defining at this trial hypocentre and ranges
		// from 0 to 4. Example: np = 40 and ndef = 30 give 1.0.
		penal = (4 * (np - ndef)) / (double) np;
		misfit = norm + penal;

// summary of the misfit terms
		buf.val = String.format("%10.4f %10.4f %4d %4d %4d", norm, penal, np,
				ndef, prank.val);

// dont need this covariance matrix now
		dcov = null;
		w = null;
		temp = null;
		d = null;
		return misfit;
	}

	/*
	 * na_initialize - Initialize neighbourhood sampling at hypocentre and get
	 * the Sobol quasi-random sequence generator going
	 */
	static Ranfib ranfib;

	/**
	 * Seeds ranfib, builds the SAS table, starts nd * na_ncells sequences, sets the scaled ranges
	 * and puts xcur at their centre. Returns 1 when too few sequences are available.
	 */
	static int na_initialize(NASPACE nasp, double xcur[], SOBOL sas) {
		double dummy[] = new double[1];
		double rval[] = new double[2];
		int nd, j;

		nd = nasp.nd;
// set random (but repeatable) seed values
		Sobol.sobseq(-1, rval);

		// ranfib must be seeded before na_sas_table draws from it; the same iseed repeats the same
		// search.
		ranfib = new Ranfib(Config.iseed);

// initialize the SAS table

		na_sas_table(nd * Config.na_ncells, sas);
		if (na_sobol(nd * Config.na_ncells, dummy, 1, 1,
				sas) != 0)
			return 1;

// use the scale parameter to determine the parameter ranges to be used by na()

		if (nasp.scale[0] == 0.0)
			for (j = 0; j < nd; j++) {
				// When scale[0] is 0 the raw ranges are kept. When it is -1 each range maps to
				// [0,1] and its width goes into scale. Any other value divides the width by the
				// given scale. transform2raw must use the same mode.
				nasp.ranget[j][0] = nasp.range[j][0];
				nasp.ranget[j][1] = nasp.range[j][1];
				nasp.scale[j + 1] = 1.0;
			} else if (nasp.scale[0] == -1.0)
			for (j = 0; j < nd; j++) {
				nasp.ranget[j][0] = 0.0;
				nasp.ranget[j][1] = 1.0;
				nasp.scale[j + 1] = nasp.range[j][1] - nasp.range[j][0];
			} else
			for (j = 0; j < nd; j++) {
				nasp.ranget[j][0] = 0.0;
				nasp.ranget[j][1] = 1.0;
				if (nasp.scale[j + 1] > 0.0)
					nasp.ranget[j][1] = (nasp.range[j][1] - nasp.range[j][0])
							/ nasp.scale[j + 1];
			}

		for (j = 0; j < nd; j++)
			xcur[j] = (nasp.ranget[j][0] + nasp.ranget[j][1]) / 2.0;

		if (Config.verbose > 0) {
			logger.info(String.format("      Parameter ranges"));
			logger.info(String.format("        Number       Minimum         Maximum   prior_Cov Scaled min  Scaled max"));
			for (j = 0; j < nd; j++)
				logger.info(String.format("    %7d  %15.4f %15.4f %10.4f %10.4f %10.4f", j + 1,
						nasp.range[j][0], nasp.range[j][1], nasp.scale[j + 1],
						nasp.ranget[j][0], nasp.ranget[j][1]));
		} /* end if */
		return 0;
	}

	static int na_initial_sample(double na_models[][], NASPACE nasp, SOBOL sas) {
		int nd, i, j, k;
		double x[] = { 0.0 };
		double delta;
		nd = nasp.nd;

		if (Config.verbose > 3) {
			logger.info(String.format("                initial sample:"));
		}
		for (i = 0; i < Config.na_nsamplei; i++) {

			j = 0;
			if (i != 0) {
				if (nasp.epifix == false) {
					na_sobol(j, x, 1, 0, sas);
					// Taking the square root spreads the distances evenly over the area of the
					// disc instead of crowding the centre. Example: a deviate of 0.25 gives half
					// the radius.
					na_models[i][j++] = Utils.Sqrt(x[0]) * nasp.ranget[0][1];
				}

				for (; j < nd; j++) {
					na_sobol(j, x, 1, 0, sas);
					delta = 1.0 - x[0];
					na_models[i][j] = delta * nasp.ranget[j][0] + x[0]
							* nasp.ranget[j][1];
				}

			} else { // use estimate solution
				// Model 0 is the starting hypocentre. It has zero distance, the origin time at the
				// centre of its symmetric window, and its depth mapped into [0,1] of the depth
				// range. Here j indexes the depth range, which is last.
				if (nasp.epifix == false) {
					na_models[i][j++] = 0.0;
					na_models[i][j++] = 0.0;
				}

				if (nasp.otfix == false)
					na_models[i][j++] = 0.5;
				if (nasp.depfix == false) {
					na_models[i][j] = (nasp.depth - nasp.range[j][0])
							/ (nasp.range[j][1] - nasp.range[j][0]);
				}
			}
			if (Config.verbose > 3) {
				k = 0;
				StringBuilder sb = new StringBuilder(128);
				sb.append(String.format("                  %4d ", i));
				if (nasp.epifix == true)
					sb.append(String.format("%7.3f %8.3f ", nasp.lat, nasp.lon));
				else {
					sb.append(String.format("%7.3f %8.3f ", na_models[i][k],
							na_models[i][k + 1]));
					k += 2;
				}

				if (nasp.otfix == true)
					sb.append(String.format("%15.3f ", nasp.ot));
				else {
					sb.append(String.format("%15.3f ", na_models[i][k]));
					++k;
				}
				if (nasp.depfix == true)
					sb.append(String.format("%7.3f", nasp.depth));
				else
					sb.append(String.format("%7.3f", na_models[i][k]));
				logger.info(sb.substring(0));
			}

		}
		return 0;
	}

/*
 * na_sample() - Neighbourhood search around misfit minima and recalculates the
 * exact distance to the nearest node. (returns the number of rebuilds of the
 * list of nearest-node distances) nu counts the number of distance updates.
 */

	private static int id = 0, ic = 0;

	/**
	 * Walks through the cells of the best models in mfitord and appends na_nsample new models
	 * after the first ntot. Returns the number of full dlist rebuilds and sets nu to the number of
	 * incremental updates. id and ic are static: id is the last axis changed, which NNupdate_dlist
	 * needs, and ic counts calls so that dlist is rebuilt every nclean calls.
	 */
	static int na_sample(double na_models[][], NASPACE nasp, int ntot,
			int mfitord[], double xcur[], intW restartNA,
			int nclean, double dlist[], SOBOL sas, intW nu) {
		int idnext = 0, cell = 0, icount = 0, nc = 0, nup = 0, nrem = 0;
		int nsampercell = 0;
		int is, iw, resetlist = 0, ind_cell, ind_nextcell, ind_lastcell;
		int mopt, j, nodex = 0, nnode, nd, kd;
		doubleW x1 = new doubleW(0.0);
		doubleW x2 = new doubleW(0.0);
		double xdum[] = new double[4];

		if (Config.verbose > 4) {
			logger.info(String.format("                next sample:"));
		}
		nd = nasp.nd;
		idnext = irandomvalue(0, nd - 1);
		ic++;

// rebuild dlist to clean numerical error every nclean calls

		if (ic % nclean == 0)
			resetlist = 1;

// figure out indices from the ordered list of sample indices
		mopt = mfitord[cell];
		ind_nextcell = mopt;
		ind_lastcell = 0;

// number of samples per cell; when na_nsample is not divisible by na_ncells
// the first nrem cells get one extra sample

		nrem = Config.na_nsample % Config.na_ncells;
		// Example: na_nsample = 50 and na_ncells = 8 give nrem = 2. Cells 0 and 1 get 7 samples
		// each and cells 2 to 7 get 6 each: 14 + 36 = 50.
		if (nrem == 0)
			nsampercell = Config.na_nsample / Config.na_ncells;
		else
			nsampercell = 1 + Config.na_nsample / Config.na_ncells;

// loop over samples
		for (is = 0; is < Config.na_nsample; is++)
		{ // find current neighbourhood
			ind_cell = ind_nextcell;
			icount = icount + 1;

			// A new cell restarts the walk at that cell's model. It also forces a full dlist
			// rebuild below, because the incremental update assumes the walk continues from the
			// previous point.
			if (ind_cell != ind_lastcell) /* new cell - restart from its model */
				restartNA.val = na_restart(na_models, nd, ind_cell, xcur);

// sample nd axes
			if (restartNA.val != 0) { /* restart with new cell */
				restartNA.val = 0;
				resetlist = 1;
			}
			for (iw = 0; iw < nd; iw++) {

// rebuild dlist if cleaning iteration or cell has changed
				if (resetlist != 0) {
					nodex = NNcalc_dlist(idnext, dlist, na_models, nd, ntot,
							xcur);
					nc++;
					resetlist = 0;
				} else {
					nodex = NNupdate_dlist(idnext, id, dlist, na_models, ntot,
							xcur);
					nup++;
				}

				id = idnext;

// find max and min on cell axis
				NNaxis_intersect(id, dlist, na_models, ntot, nodex, nasp, x1,
						x2);

// get a position between x1 and x2 using a Sobol deviate
				kd = id + cell * nd;
				// Each pair of axis and cell draws from its own Sobol sequence. kd runs up to nd *
				// na_ncells - 1, which is why na_search caps nd * na_ncells at 20000.
				xcur[id] = na_deviate(x1.val, x2.val, kd, sas);

				if (Config.verbose > 4) {
					for (int i = 0; i < nd; i++)
						xdum[i] = xcur[i];
					xdum[id] = x1.val;
					nnode = findnearest(xdum, na_models, ntot, nd);

					logger.info(String.format("                Nearest node to x1 = %d", nnode));
					xdum[id] = x2.val;
					nnode = findnearest(xdum, na_models, ntot, nd);

					logger.info(String.format("                Nearest node to x2 = %d", nnode));
				}
				if (++idnext == nd)
					idnext = 0;
			} // end of loop over nd axes
			// New models go after the ntot already evaluated. The distance searches see only the
			// first ntot, so models added in this call do not reshape cells within the same call.
			j = ntot + is;

// store the new model

			for (int i = 0; i < nd; i++)
				na_models[j][i] = xcur[i];
			if (Config.verbose > 4) {
				nnode = findnearest(xcur, na_models, ntot, nd);

				logger.info(String.format("                Nearest node to new model %d = %d", j,
						nnode));
				if (nnode != nodex) {
					logger.info(String.format("              Node outside original Voronoi cell!"));
					logger.info(String.format("                  original cell = %d", nodex));
					logger.info(String.format("                       new cell = %d", nnode));
					logger.info(String.format("                  j = %d, iw = %d id = %d", j, iw, id));
				}
			}
			ind_lastcell = ind_cell;

// get indices of the next cell to sample
			if (icount == nsampercell) {
				icount = 0;
				cell++;
				ind_nextcell = mfitord[cell];

// If required, distribute the excess (nrem) among low order cells
				if (cell == nrem)
					nsampercell--;
			}

		} // loop over samples
		nu.val = nup;
		return nc;
	}

/*
 * na_restart() - copy the model of cell "ind" to x
 */

	static int na_restart(double na_models[][], int nd, int ind, double x[]) {
		int i, restartNA = 1;
		for (i = 0; i < nd; i++)
			x[i] = na_models[ind][i];
		return restartNA;
	}

/*
 * NNcalc_dlist() - Calculate the nearest node distance for every j<ntot on
 * dimension=dim, such that dlist[j] =
 * (x[1]-na_models[1],...,x[dim-1]-na_models[dim-1],x[dim+1]-na_models[dim+1],...,
 * x[nd]-na_models[nd] This encodes the distance to all the nodes not on
 * dimension dim. The closest node is identified. It lies within the current
 * Voronoi cell.
 */

	static int NNcalc_dlist(int dim, double dlist[], double na_models[][],
			int nd, int ntot, double x[]) {
		int j, nodex = 0;
		double dmin, dsum, d;
		dmin = 1.0e6;
		dsum = 0.0;
		for (int i = 0; i < ntot; i++) {
			dsum = 0.0;

//  distance in subdimensional w/o idnext
			for (j = 0; j < dim; j++) {
				d = x[j] - na_models[i][j];
				dsum = dsum + (d * d);
			}

			for (j = dim + 1; j < nd; j++) {
				d = x[j] - na_models[i][j];
				dsum = dsum + (d * d);
			}

			// dlist keeps the squared distance with axis dim left out. NNaxis_intersect and
			// NNupdate_dlist expect it in this form.
			dlist[i] = dsum;

// add on component for missing dim dimension
			d = x[dim] - na_models[i][dim];
			dsum = dsum + (d * d);

// is this node is closer?
			if (dsum < dmin) {
				dmin = dsum;
				nodex = i;
			}
		}
		return nodex;
	}

/*
 * NNupdate_dlist() - recalculate distance limits: Update the distance along
 * axis idnext when the parameter along axis id (dimension=previous id) is
 * perturbed
 */

	static int NNupdate_dlist(int idnext, int id, double dlist[],
			double na_models[][], int ntot, double x[]) {
		int i, nodex = 0;
		double d1, dmin, d2;

		dmin = 1.0e6;
		d1 = 0.0;
		d2 = 0.0;

// update distances
		for (i = 0; i < ntot; i++) {
			d1 = x[id] - na_models[i][id];
			// On entry dlist[i] leaves out axis id. Adding the new id component gives the full
			// squared distance used to pick the nearest node. Subtracting the idnext component
			// then leaves dlist without the next axis to be sampled. This holds only if id is the
			// axis sampled in the previous step.
			d1 = dlist[i] + d1 * d1;
			if (d1 < dmin) {
				dmin = d1;
				nodex = i;
			}
			d2 = x[idnext] - na_models[i][idnext];
			dlist[i] = d1 - (d2 * d2);
		}
		return nodex;
	}

/*
 * NNaxis_intersect() - find the maximum and minimum of the cell along the
 * intersection of the given axis (id) with the Voronoi cell of the nearest
 * node
 */

	static void NNaxis_intersect(int id, double dlist[], double na_models[][],
			int ntot, int nodex, NASPACE nasp, doubleW x1, doubleW x2) {
		double xc = 0.0, dpc = 0.0, dx = 0.0, xi = 0.0;
		double xmin, xmax, x0, dp0;
		double lo, hi;
		xmin = nasp.ranget[id][0];
		lo = xmin;
		xmax = nasp.ranget[id][1];
		hi = xmax;

// evaluate intersects for all pairs and update lo and hi
		x0 = na_models[nodex][id];
		dp0 = dlist[nodex];

		for (int i = 0; i < ntot; i++) {
			xc = na_models[i][id];
			dpc = dlist[i];
			// Nodes with the same coordinate on this axis are skipped below. They would divide by
			// zero, and their bisector never crosses the axis.
			dx = x0 - xc;

// avoid identical case
			if (Math.abs(dx) > 1.0e-8) {
				// This is the point on the axis that lies equally far from node x0 and node xc,
				// given their squared off-axis distances dp0 and dpc. It solves (x-x0)^2 + dp0 =
				// (x-xc)^2 + dpc. Example: x0 = 0.2, xc = 0.6 and dp0 = dpc give xi = 0.4, the
				// midpoint.
				xi = 0.5 * (x0 + xc + (dp0 - dpc) / dx);
				if ((xmin < xi) && (xi < xmax)) {
					// A node below x0 can only raise the lower bound, and a node above can only
					// lower the upper bound. Crossings outside the search range are ignored, so
					// the range limits remain the defaults.
					if ((xi > lo) && (x0 > xc))
						lo = xi;
					if ((xi < hi) && (x0 < xc))
						hi = xi;
				}
			}
		}
		x1.val = lo;
		x2.val = hi;
	}

/*
 * na_deviate() - generate a uniform deviate in the range [x1,x2]
 */

	static double na_deviate(double x1, double x2, int i, SOBOL sas) {
		double deviate;
		double x[] = { 0.0 };
		deviate = 0.0;
		na_sobol(i, x, 1, 0, sas);
		deviate = x1 + (x2 - x1) * x[0];
		return deviate;
	}

/*
 * findnearest() - find the nearest node
 */

	static int findnearest(double xcur[], double na_models[][], int ntot, int nd) {
		int nnode = 0;
		double dmin = 1.0e6, dsum = 0.0, d;
		for (int i = 0; i < ntot; i++) {
			dsum = 0.0;
			for (int j = 0; j < nd; j++) {
				d = xcur[j] - na_models[i][j];
				dsum = dsum + (d * d);
			}
			if (dsum < dmin) {
				dmin = dsum;
				nnode = i;
			}
		}
		return nnode;
	}

	/*
	 * na_misfits() - Check for a new minimum in the misfit and update the
	 * "mfitmin" structure and optimal model "mopt". Find ncells minima closest
	 * to mfitmin
	 */
	static void na_misfits(double misfit[], int ns, int ntot,
			doubleW mfitmin, doubleW mfitminc, doubleW mfitmean,
			intW mopt, double work[], int ind[], int iwork[],
			int mfitord[]) {
		// Minimum and mean cover only the newest batch. mfitmin and mopt change only on
		// improvement, so they track the best over all passes. The ranking uses all ntot + ns
		// models.
		int n, ibest = 0, i;
		double minc = 1.0e6, mean = 0.0;
// initialize minimum and mean of misfit function
		n = ntot + ns;

// find minimum & mean
		for (i = ntot; i < n; i++) {
			mean += misfit[i];
			if (misfit[i] < minc) {
				minc = misfit[i];
				ibest = i;
			}
		}
		mean = mean / ns;
		if (minc < mfitmin.val) {
			mfitmin.val = minc;
			mopt.val = ibest;
		}

// save mfitmean, mfitminc

		mfitmean.val = mean;
		mfitminc.val = minc;

// partial sort of all models to find the na_ncells lowest misfits,
// then order those cells by misfit

		if (Config.na_ncells != 1) {
			for (i = 0; i < n; i++) {
				ind[i] = i;
				work[i] = misfit[i];
			}
			// Shuffling first randomises which of several equal misfits fall into the chosen set.
			jumble(ind, work, n);
			selecti(Config.na_ncells, n, work, ind);
			// selecti leaves the na_ncells smallest misfits, unordered, in the first slots. Their
			// model indices are saved because indexx overwrites ind.
			for (i = 0; i < Config.na_ncells; i++)
				iwork[i] = ind[i];
			indexx(Config.na_ncells, work, ind);
			for (i = 0; i < Config.na_ncells; i++) {
				// mfitord lists the chosen models from the lowest misfit up, the order in which
				// na_sample visits cells.
				mfitord[i] = iwork[ind[i]];
			}
		} else
			mfitord[0] = mopt.val;
	}

	/*
	 * transform2raw() - transform from scaled to raw coordinates
	 */

	static void transform2raw(double model_sca[], NASPACE nasp,
			double model_raw[]) {
		double a = 0.0, b = 0.0;
		int i, nd;

// transform scaled coordinates and return raw depth

		nd = nasp.nd;
		if (nasp.scale[0] == 0.0) {
			for (i = 0; i < nd; i++)
				model_raw[i] = model_sca[i];
			return;
		} else if (nasp.scale[0] == -1.0) {
			for (i = 0; i < nd; i++) {
				b = model_sca[i];
				a = 1.0 - b;
				model_raw[i] = a * nasp.range[i][0] + b * nasp.range[i][1];
			}
			return;
		} else {
			for (i = 0; i < nd; i++)
				model_raw[i] = nasp.range[i][0] + nasp.scale[i + 1]
						* model_sca[i];
		}
	}

	/*
	 * tolatlon() - replace the distance and azimuth from the hypocentre in
	 * the first two model parameters with latitude and longitude
	 */

	static void tolatlon(double model_raw[], NASPACE nasp) {
		doubleW lat = new doubleW(0.0);
		doubleW lon = new doubleW(0.0);

		// Distance and azimuth are measured from the starting hypocentre in nasp.
		Utils.deltaloc(nasp.lat, nasp.lon, model_raw[0], model_raw[1], lat, lon);
		model_raw[0] = lat.val;
		model_raw[1] = lon.val;
	}

	static void jumble(int[] iarr, double[] arr, int n) {
		double rn = 0;
		int j, k;
		double rval = 0;

		rn = n;
		for (j = 0; j < n; j++) {
			rval = ranfib.doub();
			k = (int) (rval * rn);

			// This guards against rval * n rounding up to n.
			if (k < n) {
				Utils.swap(arr, j, k);
				Utils.swap(iarr, j, k);
			}
		}
	}

	/* irandomvalue() - Return a quasi-random integer number */

	static int irandomvalue(int lo, int hi) {
		int irnum = 0;
		double rval[] = new double[2];
		Sobol.sobseq(1, rval); /* 1-dimensional */

		// Example: lo 0, hi 3 and a deviate of 0.6 give 2. This uses the library Sobol generator
		// started in na_initialize, not the SAS table.
		irnum = lo + (int) (rval[0] * (hi - lo + 1));
		return irnum;
	}

	/*
	 * selecti() - Selects the element ranking k in the input array arr.The
	 * input array is partially ordered as a result with element k in its final
	 * position in the ordered array
	 */

	static double selecti(int k, int n, double[] arr, int[] ind) {
		int i = 0, ia = 0, ir = 0, j = 0, l = 0, mid = 0;
		double a = 0;

/* Set initial and final component labels */

		ir = n - 1;
		for (;;) {
			if (ir <= l + 1) {
// single or pair to be sorted: exchange
				if (ir == l + 1 && arr[ir] < arr[l]) {
					Utils.swap(arr, l, ir);
					Utils.swap(ind, l, ir);
				}
				return arr[k];
			}

// choose median of left, center and right elements as partitioning element a

			mid = (l + ir) >> 1;
			Utils.swap(arr, mid, l + 1);
			Utils.swap(ind, mid, l + 1);
			// After these swaps arr[l] <= arr[l+1] <= arr[ir], so the scans below stop without
			// index checks. ind is swapped alongside arr so each value keeps its model index.
			if (arr[l] > arr[ir]) {
				Utils.swap(arr, l, ir);
				Utils.swap(ind, l, ir);
			}

			if (arr[l + 1] > arr[ir]) {
				Utils.swap(arr, l + 1, ir);
				Utils.swap(ind, l + 1, ir);
			}

			if (arr[l] > arr[l + 1]) {
				Utils.swap(arr, l, l + 1);
				Utils.swap(ind, l, l + 1);
			}

// initialize pointers for partitioning

			i = l + 1;
			j = ir;
			a = arr[l + 1];
			ia = ind[l + 1];
// beginning of innermost loop
			for (;;) {
				for (;;) {
					i = i + 1;
					if (!(arr[i] < a))
						break;
				} /* scan up to find element >= a */

				do {
					j = j - 1;
				} while (arr[j] > a);

				if (j < i)
// pointers crossed, partitioning complete
					break;
				Utils.swap(arr, i, j);
				Utils.swap(ind, i, j);

			} /* end of innermost loop */

			// The pivot goes into its final slot j.
			arr[l + 1] = arr[j];
			arr[j] = a;
			ind[l + 1] = ind[j];
			ind[j] = ia;
// keep active the partition that contains kth element
			if (j >= k)
				ir = j - 1;
			if (j <= k)
				l = i;
		}
	}

/*
 * indexx() - Index an array "arr[]" of size n leaving it unchanged
 */
static void indexx(int n, double arr[], int indx[]) {
	// Subarrays shorter than 7 are insertion-sorted. The 64-entry stack holds pending ranges, and
	// overflowing it is only logged.
	final int M = 7;
	final int NSTACK = 64;
	int i, indxt, ir, j, k, l, jstack;
	double a;
	int istack[] = new int[NSTACK];

	ir = n - 1;
	l = 0;
	jstack = -1;
	for (j = 0; j < n; j++)
		indx[j] = j;

	/* Insertion sort when subarray small enough. */
	for (;;) {

		if (ir - l < M) {
			for (j = l + 1; j <= ir; j++) {
				indxt = indx[j];
				a = arr[indxt];
				for (i = j - 1; i >= l; i--) {
					if (arr[indx[i]] <= a)
						break;
					indx[i + 1] = indx[i];

				}

				indx[i + 1] = indxt;
			}

			if (jstack < 0)
				break;

			ir = istack[jstack--];
			l = istack[jstack--];
			/* pop stack and begin a new round of partitioning */
		} else {

			k = (l + ir) >> 1;
			Utils.swap(indx, k, l + 1);

			// choose median of left, center and right elements as partitioning
			// element.

			if (arr[indx[l]] > arr[indx[ir]])
				Utils.swap(indx, l, ir);

			// also rearrange so that a(l )<=a(l+1)
			if (arr[indx[l + 1]] > arr[indx[ir]])
				Utils.swap(indx, l + 1, ir);

			// and a(l )<=a(l+1)
			if (arr[indx[l]] > arr[indx[l + 1]])
				Utils.swap(indx, l, l + 1);

			// initialize pointers for partitioning
			i = l + 1;
			j = ir;
			indxt = indx[l + 1]; // partitioning element
			a = arr[indxt];

			/* Beginning of innermost loop. */

			for (;;) {
				// scan up to find element >= a
				do {
					i++;
					if (!(arr[indx[i]] < a))
						break;
				} while (true);

				do {
					j--;
				} while (arr[indx[j]] > a);

				if (j < i)
					break;

				Utils.swap(indx, i, j);
			}

			// pointers crossed, partitioning complete

			indx[l + 1] = indx[j];
			indx[j] = indxt;
			jstack = jstack + 2;

			/* Push pointers to larger subarray on stack; */
			if (jstack >= NSTACK)
				logger.info(String.format("NSTACK too small in index!"));

			// Pushing the larger part and continuing with the smaller keeps the stack depth near
			// log2(n).
			if (ir - i + 1 >= j - l) { /* process the shorter subarray. */
				istack[jstack] = ir;
				istack[jstack - 1] = i;
				ir = j - 1;
			} else {
				istack[jstack] = j - 1;
				istack[jstack - 1] = l;
				l = i;
			}

		}
	}
}

/*
 * na_sas_table() - Coefficient Table for primitive polynomials.
 * It is linearized below to improve portability of the implementation
 */
// ntot total number of numbers
	private static final double ntot[] = { 1.0, 2.0, 8.0, 64.0, 1024.0, 32768.0,
			2097152.0, 268435456.0, 6.8719476e10, 3.5184372e13 };
	private static final int nprim[] = { 1, 1, 2, 2, 6, 6, 18, 16, 48, 60 };
	private static final long pporder[][] = new long[10][60]; // primitive poly order
	static {

		pporder[0][0] = 0;
		pporder[1][0] = 1;

		pporder[2][0] = 1;
		pporder[2][1] = 2;

		pporder[3][0] = 1;
		pporder[3][1] = 4;

		pporder[4][0] = 2;
		pporder[4][1] = 4;
		pporder[4][2] = 7;
		pporder[4][3] = 11;
		pporder[4][4] = 13;
		pporder[4][5] = 14;

		pporder[5][0] = 1;
		pporder[5][1] = 13;
		pporder[5][2] = 16;
		pporder[5][3] = 19;
		pporder[5][4] = 22;
		pporder[5][5] = 25;

		pporder[6][0] = 1;
		pporder[6][1] = 4;
		pporder[6][2] = 7;
		pporder[6][3] = 8;
		pporder[6][4] = 14;
		pporder[6][5] = 19;
		pporder[6][6] = 21;
		pporder[6][7] = 28;
		pporder[6][8] = 31;
		pporder[6][9] = 32;
		pporder[6][10] = 37;
		pporder[6][11] = 41;
		pporder[6][12] = 42;
		pporder[6][13] = 50;
		pporder[6][14] = 55;
		pporder[6][15] = 56;
		pporder[6][16] = 59;
		pporder[6][17] = 62;

		pporder[7][0] = 14;
		pporder[7][1] = 21;
		pporder[7][2] = 22;
		pporder[7][3] = 34;
		pporder[7][4] = 47;
		pporder[7][5] = 49;
		pporder[7][6] = 50;
		pporder[7][7] = 52;
		pporder[7][8] = 56;
		pporder[7][9] = 67;
		pporder[7][10] = 70;
		pporder[7][11] = 84;
		pporder[7][12] = 97;
		pporder[7][13] = 103;
		pporder[7][14] = 115;
		pporder[7][15] = 122;

		pporder[8][0] = 8;
		pporder[8][1] = 13;
		pporder[8][2] = 16;
		pporder[8][3] = 22;
		pporder[8][4] = 25;
		pporder[8][5] = 44;
		pporder[8][6] = 47;
		pporder[8][7] = 52;
		pporder[8][8] = 55;
		pporder[8][9] = 59;
		pporder[8][10] = 62;
		pporder[8][11] = 67;
		pporder[8][12] = 74;
		pporder[8][13] = 81;
		pporder[8][14] = 82;
		pporder[8][15] = 87;
		pporder[8][16] = 91;
		pporder[8][17] = 94;
		pporder[8][18] = 103;
		pporder[8][19] = 104;
		pporder[8][20] = 109;
		pporder[8][21] = 122;
		pporder[8][22] = 124;
		pporder[8][23] = 137;
		pporder[8][24] = 138;
		pporder[8][25] = 143;
		pporder[8][26] = 145;
		pporder[8][27] = 152;
		pporder[8][28] = 157;
		pporder[8][29] = 167;
		pporder[8][30] = 173;
		pporder[8][31] = 176;
		pporder[8][32] = 181;
		pporder[8][33] = 182;
		pporder[8][34] = 185;
		pporder[8][35] = 191;
		pporder[8][36] = 194;
		pporder[8][37] = 199;
		pporder[8][38] = 218;
		pporder[8][39] = 220;
		pporder[8][40] = 227;
		pporder[8][41] = 229;
		pporder[8][42] = 230;
		pporder[8][43] = 234;
		pporder[8][44] = 236;
		pporder[8][45] = 241;
		pporder[8][46] = 244;
		pporder[8][47] = 253;

		pporder[9][0] = 4;
		pporder[9][1] = 13;
		pporder[9][2] = 19;
		pporder[9][3] = 22;
		pporder[9][4] = 50;
		pporder[9][5] = 55;
		pporder[9][6] = 64;
		pporder[9][7] = 69;
		pporder[9][8] = 98;
		pporder[9][9] = 107;
		pporder[9][10] = 115;
		pporder[9][11] = 121;
		pporder[9][12] = 127;
		pporder[9][13] = 134;
		pporder[9][14] = 140;
		pporder[9][15] = 145;
		pporder[9][16] = 152;
		pporder[9][17] = 158;
		pporder[9][18] = 161;
		pporder[9][19] = 171;
		pporder[9][20] = 181;
		pporder[9][21] = 194;
		pporder[9][22] = 199;
		pporder[9][23] = 203;
		pporder[9][24] = 208;
		pporder[9][25] = 227;
		pporder[9][26] = 242;
		pporder[9][27] = 251;
		pporder[9][28] = 253;
		pporder[9][29] = 265;
		pporder[9][30] = 266;
		pporder[9][31] = 274;
		pporder[9][32] = 283;
		pporder[9][33] = 289;
		pporder[9][34] = 295;
		pporder[9][35] = 301;
		pporder[9][36] = 316;
		pporder[9][37] = 319;
		pporder[9][38] = 324;
		pporder[9][39] = 346;
		pporder[9][40] = 352;
		pporder[9][41] = 361;
		pporder[9][42] = 367;
		pporder[9][43] = 382;
		pporder[9][44] = 395;
		pporder[9][45] = 398;
		pporder[9][46] = 400;
		pporder[9][47] = 412;
		pporder[9][48] = 419;
		pporder[9][49] = 422;
		pporder[9][50] = 426;
		pporder[9][51] = 428;
		pporder[9][52] = 433;
		pporder[9][53] = 446;
		pporder[9][54] = 454;
		pporder[9][55] = 457;
		pporder[9][56] = 472;
		pporder[9][57] = 493;
		pporder[9][58] = 505;
		pporder[9][59] = 508;
	}

	/**
	 * Builds up to nt sequences, each with a degree, a polynomial and random initial direction
	 * numbers.
	 */
	static void na_sas_table(int nt, SOBOL sas) {

		int is, m, j, k, n, md;
		double rval;
		int i;

		if (Config.verbose > 3)
			logger.info(String.format("            Initializing SAS table"));

		// Every entry is cleared, so unused ones stay zero in na_sobol.
		for (i = 0; i < 20000; i++) {
			sas.mdeg[i] = 0;
			sas.pol[i] = 0;
			for (k = 0; k < 30; k++)
				sas.iv[i][k] = 0;
		}

		i = 0;
		for (md = 6; md < 10; md++) {
			// With at most 20000 sequences requested, degree 6 alone supplies them all: 2097152 /
			// 100 = 20971. Within one degree the polynomials are used in turn, starting from the
			// second.
			n = (int) (ntot[md] / 100.0); // skip early ones (100)
			for (k = 0; k < n; k++) {
				is = (k + 1) % (nprim[md]);
				sas.mdeg[i] = md;
				sas.pol[i] = pporder[md][is];
				sas.iv[i][0] = 1;
				for (j = 1; j <= md; j++) {
					rval = ranfib.doub();
					m = 1 << j;
					// Initial direction numbers are odd and below 2^(j+1). With m = 2^j,
					// floor(m*rval) lies in 0..m-1, so the value is one of 1, 3, ..., 2m-1; for j
					// = 1 that is 1 or 3. They are drawn from ranfib, so ranfib must be seeded
					// first.
					sas.iv[i][j] = 2 * (1 + (long) (m * rval)) - 1;
				}
				if (++i == nt)
					break;
			}
			if (i == nt)
				break;
		}

		// na_sobol refuses to initialise when more sequences are requested than were built here.
		sas.n = i; /* number of available sequences */
	}

	/*
	 * na_sobol() - generate Sobol quasi-random sequences
	 */

	private static long in, inn[] = new long[20000], ix[] = new long[20000];
	/**
	 * The generator state (in, inn, ix, fac) and ranfib are static, so all searches in the process
	 * share one state and each na_initialize restarts it.
	 */
	private static double fac;

	static int na_sobol(int n, double[] x, int mode, int init, SOBOL sas) {

		long im, ipp;
		int k, j, m;

		if (init != 0) {

// initialization of the program
// -----------------------------

			if (n > sas.n) {
				logger.info(String.format("na_sobol: requested number of sequences %d > %d!",
								n, sas.n));
				return 1;
			}
			if (Config.verbose > 3)
				logger.info(String.format("            initializing SAS sequence"));

			/* in == 0 causes computation of the first ix */
			if (mode != 0)
				for (k = 0; k < n; k++)
					inn[k] = 0; // reset all sequences
			else
				in = 0;
			// fac = 2^-30 turns a 30-bit integer state into a fraction in [0,1).
			fac = 1.0 / (1L << 30);
			// All 20000 entries are processed; unused ones have mdeg 0 and stay zero. The shift
			// below changes iv in place, so every initialisation must follow a fresh na_sas_table,
			// as na_initialize does.
			for (k = 0; k < 20000; k++) {

				ix[k] = 0;
				// The first mdeg direction numbers become 30-bit fractions, with entry j shifted
				// up by 29 - j bits.
				for (j = 0; j < sas.mdeg[k]; j++)
					sas.iv[k][j] <<= (30 - j - 1);

// generate m[j+1], m[j+2], ... from m[j+1-mdeg] and the pporder[] bits

				for (j = sas.mdeg[k]; j < 30; j++) {
					ipp = sas.pol[k];
					long i = sas.iv[k][j - sas.mdeg[k]];
					i = i ^ (i >>> sas.mdeg[k]);
					for (m = sas.mdeg[k] - 1; m >= 1; m--) {
						if ((ipp & 1) != 0)
							i ^= sas.iv[k][j - m];
						ipp >>>= 1;
					}

					sas.iv[k][j] = i;
				}
			}
			return 0;
		} else {

			if (mode == 0) {

				im = in++;
				j = 0;
				// Gray-code step: j is the position of the lowest zero bit of the counter, and
				// XORing direction number j gives the next point. Example: a counter of 3 (binary
				// 11) gives j = 2. After 30 set bits, j is held at 29.
				while ((im & 1) != 0 && j < 30) {
					im >>>= 1;
					j++;
				}
				if (j >= 30) {
					logger.info(String.format("MAXBIT too small in na_sobol!"));
					j = 30 - 1;
				}
				im = j * 20000;

				m = Math.min(n, 20000);
				for (k = 0; k < m; k++) {
					ix[k] ^= sas.iv[k][j];

					x[k] = ix[k] * fac;
				}
				return 0;

			} else {

				// In this mode n is the index of one sequence with its own counter inn[n], not a
				// count. Only x[0] is written.
				k = n;
				im = inn[k]++;
				j = 0;
				while ((im & 1) != 0 && j < 30) {
					im >>>= 1;
					j++;
				}
				if (j >= 30) {
					logger.info(String.format("MAXBIT too small in na_sobol!"));
					j = 30 - 1;
				}
				im = j * 20000;
				ix[k] ^= sas.iv[k][j];
				x[0] = ix[k] * fac;
				return 0;

			}
		}

	}

	/* writemodels() - writes model groups for grid search error analysis */

	static void writemodels(double na_models[][], NASPACE nasp,
			double misfit[]) {
		// Logs every model batch by batch with its misfit, then the best one. The first batch is
		// taken as na_nsamplei long and the rest as na_nsample.
		int it, ns, np, i, jj, k, mopt;
		double mean, minfit, minfitc;
		double model_raw[] = new double[4];
		mopt = 0;
		logger.info(String.format("    Parameter space search using a Neighbourhood algorithm"));
		logger.info(String.format("      Misfit Lp-norm : %4.2f", nasp.lpnorm));

		ns = Config.na_nsamplei;
		np = 0;
		minfit = misfit[0];

		for (it = 0; it <= Config.na_itermax; it++) {
			minfitc = misfit[np];
			mean = 0.0;
			for (i = 0; i < ns; i++) {
				jj = np + i;

				if (misfit[jj] < minfit) {
					minfit = misfit[jj];
					mopt = jj;
				}

				if (misfit[jj] < minfitc)
					minfitc = misfit[jj];
				mean += misfit[jj];
			}

			mean /= (double) ns;
			logger.info(String.format("    iteration %5d,  misfit: mean = %10.4f min = %9.4f best so far = %9.4f",
							it, mean, minfitc, minfit));

			for (i = 0; i < ns; i++) {
				jj = np + i;
				transform2raw(na_models[jj], nasp, model_raw);
				if (nasp.epifix == false) // update latlon
					tolatlon(model_raw, nasp);
				k = 0;
				StringBuilder sb = new StringBuilder(128);
				sb.append(String.format("      %4d ", jj));
				if (nasp.epifix == true)
					sb.append(String.format("%7.3f %8.3f ", nasp.lat, nasp.lon));
				else {
					sb.append(String.format("%7.3f %8.3f ", model_raw[k],
							model_raw[k + 1]));
					k += 2;
				}

				if (nasp.otfix == true)
					sb.append(String.format("%15.3f ", nasp.ot));
				else {
					sb.append(String.format("%15.3f ", model_raw[k]));
					++k;
				}
				if (nasp.depfix == true)
					sb.append(String.format("%7.3f ", nasp.depth));
				else
					sb.append(String.format("%7.3f ", model_raw[k]));
				sb.append(String.format("%9.4f", misfit[jj]));
				logger.info(sb.substring(0));
			}
			np += ns; // cumulative
			ns = Config.na_nsample; // use na_nsample for subsequent iterations

		}
		String timestr;
		transform2raw(na_models[mopt], nasp, model_raw);

		if (nasp.epifix == false) // update latlon
			tolatlon(model_raw, nasp);

		if (nasp.otfix == false) {
			if (nasp.epifix == true)
				k = 0;
			else
				k = 2;
			timestr = Utils.human_time(model_raw[k]);
		}

		else {
			timestr = Utils.human_time(nasp.ot);

		}
		logger.info(String.format("    Best model:"));
		logger.info(String.format("       id   lat      lon     origin time             depth    misfit"));
		k = 0;
		StringBuilder sb = new StringBuilder(128);
		sb.append(String.format("      %5d ", mopt));
		if (nasp.epifix == true)
			sb.append(String.format("%7.3f %8.3f ", nasp.lat, nasp.lon));
		else {
			sb.append(String.format("%7.3f %8.3f ", model_raw[k],
					model_raw[k + 1]));
			k += 2;
		}
		// k now points at depth, after the two epicentre entries and the origin time.
		if (nasp.otfix == false) {
			++k;
		}
		sb.append(String.format("%s ", timestr));
		if (nasp.depfix == true)
			sb.append(String.format("%7.3f ", nasp.depth));
		else
			sb.append(String.format("%7.3f ", model_raw[k]));
		sb.append(String.format("%9.4f", misfit[mopt]));
		logger.info(sb.substring(0));

	}

	/*
	 * dosamples() - process a sample and evaluate residuals at locations
	 */

	public static double dosamples(int i, int ntot,
			double na_model[], NASPACE nasp, int np, int nsta,
			ISCSol sp, READING[] rdindx, ISCPha[] pgs, TT_TABLE[] tt_tables, EC_COEF[] ec, short[][] topo,
			ISCSta[] stalist, double[][] distmatrix, VarioGram variogramp, PrintWriter fp) {
		// Evaluates model ntot + i on copies of sp and the phases, since forward rewrites the
		// hypocentre, the residuals and the defining flags.
		ISCSol s = new ISCSol();
		double[] model_raw = new double[4];
		double misfit = 9999.0;
		StringW buf = new StringW("");
		int j = ntot + i;

// copy the phases so that each sample works on its own set

		ISCPha[] pset = new ISCPha[np];
		for (int n = 0; n < pset.length; n++)
			pset[n] = new ISCPha();
		for (int k = 0; k < np; k++)
			pset[k] = new ISCPha(pgs[k]);

// set up an sp that keep different depths etc.
		s = new ISCSol(sp);

// (transform scaled coordinates and return raw depth in "model_raw")
		transform2raw(na_model, nasp, model_raw);
		if (nasp.epifix == false) // transform scaled coordinates and return
			// raw latitude and longitude
			tolatlon(model_raw, nasp);

		misfit = forward(nsta, nasp, model_raw, s, rdindx, pset, tt_tables,
				ec, topo, stalist, distmatrix, variogramp, buf);

		if (Config.write_gridsearch_results != 0) {

// print grid of results

			int k = 0;

			// j is the global model index, and i is its place in the current batch.
			fp.printf("%4d %3d ", j, i);
			if (nasp.epifix == true)
				fp.printf("%8.4f %9.4f ", nasp.lat, nasp.lon);
			else {
				fp.printf("%8.4f %9.4f ", model_raw[k], model_raw[k + 1]);
				k = k + 2;
			}

			if (nasp.otfix == true)
				fp.printf("%15.3f ", nasp.ot);
			else {
				fp.printf("%15.3f ", model_raw[k]);
				++k;
			}

			if (nasp.depfix == true)
				fp.printf("%8.4f ", nasp.depth);
			else
				fp.printf("%8.4f ", model_raw[k]);

			fp.printf("%10.4f %s\n", misfit, buf.val);
		} /* end if */

		pset = null;
		return misfit;

	}

}
