/*
 * Runs the event locator from the command line: it chooses where instruction lines come from,
 * loads the configuration and shared data tables, then locates events one by one with
 * Locator.eventloc and ends with a totals line. With "isf", standard input carries one instruction
 * line followed by ISF records, and each event returned by ISFIO.read_isf is located in turn.
 * Otherwise instruction lines, from standard input or a monthly instruction file, are run against
 * a database, each event fetched with DB_FUNCS.get_data. The call order matters: read_config must
 * succeed before the *_cf fields are copied, and read_data_files before any location.
 */
package cn.org.ralrivel.seis.location.iscloc2;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Scanner;

import org.apache.log4j.Logger;
import org.netlib.util.doubleW;
import org.netlib.util.intW;

public class ISCLoc {
	static Logger logger = Logger.getLogger(ISCLoc.class);

	/**
	 * Snapshot of the config-file settings; main overwrites every one of these initializers from
	 * Config right after read_config, and the database loop copies them back into Config before
	 * each instruction so a value set by one instruction does not carry into the next.
	 */
	static int mindepthpha_cf = 5;
	static int ndepagency_cf = 2;
	static int minlocalsta_cf = 1;
	static int min_s_p_cf = 5;
	static int min_corepha_cf = 5;
	static double localdist_cf = .2, spdist_cf = 3.0, pertol_cf = 5.;
	static int do_gridsearch_cf = 0, do_correlated_errors_cf = 1,
			update_db_cf = 0;
	static long iseed_cf = 5590;
	static double na_radius_cf = 5.0, na_deptol_cf = 300,
			na_ottol_cf = 30.;
	static int na_nsamplei_cf = 700, na_nsample_cf = 100,
			na_ncells_cf = 25, na_itermax_cf = 5;
	/**
	 * Fix flags taken from the single ISF-mode instruction line; they are written back into the
	 * event after each ISF event so changes made while locating one event are undone for the next.
	 */
	static boolean depfix_cf, surfix_cf, hypofix_cf;

	public static void main(String[] args) {
		// -------------------------------
		// Variable list needed for ISC events in main

		Log4jConfig.loadForMain("ISCLoc.properties");
		Scanner instructSc = null;
		InputStream isfin = null;
		PrintWriter isfout = null;
		// One event object is reused for every event; its fields are reset or overwritten by
		// parse_instruction and the readers.
		ISCEvent e = new ISCEvent(); // instructions
		ISCSol s = new ISCSol(); // solution pointer
		ISCHyp h[] = null; // hypocenter pointer
		ISCPha p[] = null; // data pointer
		TT_TABLE tt_tables[] = null; // table of travel times
		EC_COEF ec[] = null; // table of for ellipticity corrections
		VarioGram variogram = new VarioGram(); // variogram array
		MAGQ mbQ = new MAGQ(); // Q corrections for mb
		STAMAG stamag_mb[] = null;
		STAMAG stamag_ms[] = null;
		RDMAG rdmag_mb[] = null; // amplitude data
																// pointers
		RDMAG rdmag_ms[] = null; // amplitude data
																// pointers
		MSZH mszh[] = null; // mszh pointers
		FE fe = new FE(); // feregion data
		double depthgrid[][] = null; // grid of starting depths
		double grn_depth[] = null; // table of depths for function
													 // determination
		short topo[][] = null; // global topography table
		// Mutable counters passed to every eventloc call and reported at the end as converged and
		// failed totals.
		intW total = new intW(0);
		intW fail = new intW(0);

		// Per-option counters filled by eventloc; the totals line prints slots 0 to 5.
		int opt[] = new int[7];
		intW ismbQ = new intW(0);
		// ---------------------------

		int isf = 0, database = 0;
		intW ngrid = new intW(0);
		intW num_ecphases = new intW(0);

		// Filled, like ngrid and num_ecphases, by read_data_files through the DataStruct holder.
		doubleW gres = new doubleW(1.0);
		double d = 15. * Math.PI / 180.;

		for (int i = 0; i < 7; i++)
			opt[i] = 0;

		// get program start time
		double t00 = System.currentTimeMillis() / 1000.;
		// Start time in seconds, shared with Utils for the timing values printed on each EVENT
		// line.
		Utils.t0 = System.currentTimeMillis() / 1000.;

		// type of verbosity for non-isf usage
		Config.verbose = 0;

		Config.errorcode = 0;
		String usage = "usage: iscloc [isf|yyyymmv|-|] [instructions]";

		// With no argument there is nothing to decide the mode from, so the run stops with status
		// 1.
		if (args.length == 0) {
			// no arguments in command line -> abort
			System.err.printf("ABORT: No argument is given!\n%s\n",
					usage);
			System.err.printf("EVENT %.6f\n\n", Utils.secs(Utils.t0));
			System.exit(1);

		} else {
			// "-" reads instruction lines from standard input, but isf stays 0, so the database
			// branch is taken.
			if (args[0].equals("-")) {
				// the standard input is used
				String yyyymm = "";
				instructSc = new Scanner(System.in);
				// Tokens are split on runs of whitespace, '=' signs and '#' comments through the
				// end of the line, so hasNext() is true only while a real token remains and
				// trailing blank or comment-only lines end the loop.
				String delimiter = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|=|\\p{javaWhitespace}+)+";
				instructSc.useDelimiter(delimiter);

			} else if (!Config.streq(args[0], "isf")) {
				// The argument must be six digits followed by a lowercase version letter; for
				// example "123456a" opens 123456/123456a.in under the edit directory.
				for (int i = 0; i < 6; i++) {
					if (!Character.isDigit(args[0].charAt(i))) {
						System.err.printf("%s",
								usage);
						System.exit(1);
					}
				}

				String yyyymm = args[0].substring(0, 6);

				if (!Character.isLowerCase(args[0].charAt(6))) {
					System.err.printf("%s", usage);
					System.err.printf("EVENT %.6f\n",Utils.secs(Utils.t0));
					System.exit(1);
				}
				char version = args[0].charAt(6);

				// get environment variable
				String buffer, editdir;
				// Without QEDIT the instruction file is looked up under the current working
				// directory.
				if ((buffer = System.getenv("QEDIT")) == null) {
					logger.warn(String.format(
							"QEDIT not defined, use current directory."));
					buffer = System.getProperty("user.dir");
				}
				editdir = buffer;

				String instructfile = String.format("%s/%s/%s%c.in", editdir,
						yyyymm, yyyymm, version); // instruction

				try {
					instructSc = new Scanner(new BufferedInputStream(
							new FileInputStream(instructfile)));
					String delimiter = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|=|\\p{javaWhitespace}+)+";
					instructSc.useDelimiter(delimiter);

				} catch (IOException ex) {
					System.err.printf("Cannot open instruction file %s\n",
							instructfile);
					System.err.printf("EVENT %.6f\n",Utils.secs(Utils.t0));
					System.exit(1);
				}
			} else {

				// In ISF mode the instruction line and the ISF records share standard input, so
				// this Scanner is reused later for the records instead of opening a second one on
				// System.in.
				String yyyymm = "";
				instructSc = new Scanner(System.in);
				String delimiter = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|=|\\p{javaWhitespace}+)+";
				instructSc.useDelimiter(delimiter);

				isf = 1;
			}
		}

		// read configuration file
		// open config file
		String buffer, configdir;
		// Configuration lives at <QETC>/iscloc/config.txt, or ./etc/iscloc/config.txt when QETC is
		// unset.
		if ((buffer = System.getenv("QETC")) != null) {
			configdir = String.format("%s", buffer);
		} else {
			configdir = System.getProperty("user.dir") + File.separator
					+ "etc";
		}

		String configfile = String.format("%s/iscloc/config.txt",
				configdir);

		System.out.printf("read_config: %s\n", configfile);

		// A non-zero return from read_config means the settings are unusable, so the run aborts
		// before any data files are read.
		if (Config.read_config(configfile) != 0) {
			System.err.printf("EVENT %.6f\n",Utils.secs(Utils.t0));
			System.exit(1);
		}

		// set configuration variables inherited from config file
		mindepthpha_cf = Config.mindepthpha;
		ndepagency_cf = Config.ndepagency;
		localdist_cf = Config.localdist;
		minlocalsta_cf = Config.minlocalsta;
		spdist_cf = Config.spdist;
		min_s_p_cf = Config.min_s_p;
		min_corepha_cf = Config.min_corepha;
		do_gridsearch_cf = Config.do_gridsearch;
		na_radius_cf = Config.na_radius;
		na_deptol_cf = Config.na_deptol;
		na_ottol_cf = Config.na_ottol;
		na_nsamplei_cf = Config.na_nsamplei;
		na_nsample_cf = Config.na_nsample;
		na_ncells_cf = Config.na_ncells;
		na_itermax_cf = Config.na_itermax;
		update_db_cf = Config.update_db;
		iseed_cf = Config.iseed;
		pertol_cf = Config.pertol;
		do_correlated_errors_cf = Config.do_correlated_errors;

		// 9999999 marks values not given on the instruction line; parse_instruction overwrites
		// only the ones present, and the event id is left at this value.
		if (isf != 0) {
			// evid is included in instruction line
			e.evid = 9999999;
			e.depth_agency = "";
			e.location_agency = "";
			e.time_agency = "";
			e.hypo_agency = "";

			e.start_time = 9999999.;
			e.start_depth = 9999999.;
			e.start_lon = 9999999.;
			e.start_lat = 9999999.;
			e.hypo_fix = false;
			e.surface_fix = false;
			e.depth_fix = false;
			e.time_fix = false;
			e.epi_fix = false;
			e.depth_fix_editor = false;

			/*
			 * these variables are true when depdp fix depth and fix depth
			 * default were true in the instruction line
			 */
			e.fix_depth_depdp = false;
			e.fix_depth_default = false;

			/*
			 * instruction line string is included as argument ignore evid and
			 * force it to 9999999 read
			 */
			if (instructSc.hasNext()) {
				String instruction = instructSc.nextLine();

				instruction = instruction.trim();
				logger.info(String.format("Instruction: %s", instruction));
				Config.parse_instruction(instruction, e, isf);
				depfix_cf = e.depth_fix;
				surfix_cf = e.surface_fix;
				hypofix_cf = e.hypo_fix;
			}
			Config.ndepagency = 1; // Force one pick to constrain depth
		}

		// The ISF input, output and station list are opened only when isf_infile is set; "stdin"
		// and "stdout" select the standard streams instead of files.
		if (Config.isf_infile.length() != 0) {
			if (Config.streq(Config.isf_infile, "stdin"))
				isfin = System.in;
			else {
				try {
					isfin = new BufferedInputStream(new FileInputStream(
							Config.isf_infile));
				} catch (IOException ex) {
					logger.warn(String.format(
							"Cannot open isf input file %s", Config.isf_infile));
					logger.info(String.format("EVENT %.6f\n\n",
							Utils.secs(Utils.t0)));
					System.exit(1);
				}
			}

			if (Config.isf_outfile.length() != 0
					) {
				if (Config.streq(Config.isf_outfile, "stdout"))
					isfout = new PrintWriter(System.out);
				else {
					try {
						isfout = new PrintWriter(new FileWriter(
								Config.isf_outfile));
					} catch (IOException ex) {
						logger.warn(String.format(
								"Cannot open isf output file %s", Config.isf_outfile));
						logger.info(String.format("EVENT %.6f\n",
								Utils.secs(Utils.t0)));
						if (isf != 0)
							Config.stationlist = null;
						System.exit(1);
					}
				}
			}

			// read station file
			if (Config.verbose > 0)
				logger.info(String.format("    read_stafile"));
			// The station list is loaded once and shared through Config.stationlist by every event
			// read afterwards.
			if ((Config.stationlist = ISFIO.read_stafile()) == null) {
				logger.warn(String.format("read_stafile: %s", ISFIO.isf_error));
				logger.info(String.format("EVENT %.6f\n", Utils.secs(Utils.t0)));
				System.exit(1);
			}
		}

		// read data files
		logger.info(String.format("read_data_files (%.2f)", Utils.secs(Utils.t0)));
		
		// The holder carries the caller's objects into read_data_files, and the arrays it
		// allocates are read back from it below.
		Config.DataStruct ds = new Config.DataStruct();
		ds.ismbQ = ismbQ;
		ds.mbQp = mbQ;
		ds.fep = fe;
		ds.gres = gres;
		ds.ngrid = ngrid;
		ds.num_ecphases = num_ecphases;
		ds.variogramp = variogram;
		
		if(Config.read_data_files(configdir, ds) != 0) {
			logger.info(String.format("EVENT %.6f\n", Utils.secs(Utils.t0)));
			if(isf != 0) Config.stationlist = null;
			System.exit(1);
		}
		grn_depth = ds.grn_depth;
		depthgrid = ds.depthgrid;
		topo = ds.topo;
		ec = ds.ec;
		tt_tables = ds.tt_tables;

		if (isf != 0) {
			// process an ISF file
			ISFIO.ISFStruct isfs = new ISFIO.ISFStruct();
			isfs.ep = e;
			isfs.hp = h;
			isfs.pp = p;
			isfs.stamag_mb = stamag_mb;
			isfs.stamag_ms = stamag_ms;
			isfs.rdmag_mb = rdmag_mb;
			isfs.rdmag_ms = rdmag_ms;
			isfs.mszh = mszh;
			isfs.stationlist = Config.stationlist;
			// This delimiter differs from the instruction one in that '=' is not a separator.
			Scanner sc = (isfin == System.in) ? instructSc : new Scanner(isfin);
			String delimiter = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|\\p{javaWhitespace}+)+";
			sc.useDelimiter(delimiter);
			
			// read_isf returns 0 for each event it reads and refills the arrays in isfs, so they
			// are copied out before each location; any other return ends the loop.
			while (ISFIO.read_isf(sc, isfs) == 0) {
				h = isfs.hp;
				p = isfs.pp;
				stamag_mb = isfs.stamag_mb;
				stamag_ms = isfs.stamag_ms;
				rdmag_mb = isfs.rdmag_mb;
				rdmag_ms = isfs.rdmag_ms;
				mszh = isfs.mszh;
				if (Config.verbose > 0)
					logger.info(String.format("    eventloc (%.2f)",
							Utils.secs(Utils.t0)));
				// A non-zero result leaves Config.errorcode set, which indexes the message in
				// Config.errorcodes.
				if (Locator.eventloc(isf, database, total, fail, opt, e, h, s, p, stamag_mb,
						stamag_ms, rdmag_mb, rdmag_ms, mszh, ismbQ.val, mbQ, ec,
						tt_tables, variogram, gres.val, ngrid.val, depthgrid, fe,
						grn_depth, topo, isfout) != 0) {
					logger.warn(String.format("CAUTION: No solution found due to %s",
							Config.errorcodes[Config.errorcode]));
				}
				logger.info(String.format("EVENT %.6f %d %d", Utils.secs(Utils.t0),
						e.evid, s.numphas));
				
				// clean
				h = null;
				p = null;
				stamag_mb = null;
				stamag_ms = null;
				rdmag_mb = null;
				rdmag_ms = null;
				mszh = null;
				
				logger.info(String.format("\n"));
				
				/* reset forced values of event in case of instructions per event */
				e.depth_fix = depfix_cf;
				e.surface_fix = surfix_cf;
				e.hypo_fix = hypofix_cf;
				
			} // next isf event
			try {
				sc.close();
				isfin.close();
			} catch (IOException ex) {
			}
			Config.stationlist = null;

		} else {
			// DB instructions are expected
			try {
				// establish database connection
				if (Config.verbose > 0)
					logger.info(String.format("    establish DB connection"));

				// pgsql_conn returns 0 on success; the SELECT NOW() query only confirms the
				// connection by logging the server time.
				if (DB_FUNCS.pgsql_conn() == 0) {

					// just to check connection
					String sql = "SELECT NOW()";
					ResultSet res_set = Config.st.executeQuery(sql);
					res_set.next();
					logger.info(String.format("    %s", res_set.getString(1)));
					res_set.close();

					// Marks that a connection exists so it is closed after the loop.
					database = 1;

					while (instructSc.hasNext()) {
						String instruction = instructSc.nextLine();
						// set values for this event to config file values
						instruction = instruction.trim();
						// Each instruction starts with a clear error code so a failure message
						// refers to this event only.
						Config.errorcode = 0;
						logger.info(String.format("Instruction: %s", instruction));

						Config.mindepthpha = mindepthpha_cf;
						Config.ndepagency = ndepagency_cf;
						Config.localdist = localdist_cf;
						Config.minlocalsta = minlocalsta_cf;
						Config.spdist = spdist_cf;
						Config.min_s_p = min_s_p_cf;
						Config.min_corepha = min_corepha_cf;

						Config.do_gridsearch = do_gridsearch_cf;
						Config.na_radius = na_radius_cf;
						Config.na_deptol = na_deptol_cf;
						Config.na_ottol = na_ottol_cf;
						Config.na_nsamplei = na_nsamplei_cf;
						Config.na_nsample = na_nsample_cf;
						Config.na_ncells = na_ncells_cf;
						Config.na_itermax = na_itermax_cf;
						Config.update_db = update_db_cf;
						Config.iseed = iseed_cf;
						Config.pertol = pertol_cf;
						Config.do_correlated_errors = do_correlated_errors_cf;
						// Per-event options such as verbosity, database names and output file are
						// cleared so only this instruction's values apply.
						Config.verbose = 0;
						Config.indb = "";
						Config.outdb = "";

						Config.isf_outfile = "";
						Config.write_gridsearch_results = 0;

						// event id
						e.evid = 9999999;

						// A line that fails to parse skips to the next instruction; nothing has
						// been opened for it yet.
						if (Config.parse_instruction(instruction, e, isf) != 0) {
							logger.warn(String
									.format("WARNING: bad instruction line!"));
							logger.info(String.format("EVENT %.6f\n",
									Utils.secs(Utils.t0)));
							continue;
						}

						// Each instruction can name its own output; FileWriter without append
						// truncates, so a name reused by a later instruction replaces the earlier
						// output.
						if (Config.isf_outfile.length() != 0) {
							if (Config.streq(Config.isf_outfile, "stdout"))
								isfout = new PrintWriter(System.out);
							else {
								try {
									isfout = new PrintWriter(new FileWriter(
											Config.isf_outfile));
								} catch (IOException ex) {
									logger.warn(String.format(
											"Cannot open isf output file %s", Config.isf_outfile));
									logger.info(String.format("EVENT %.6f\n",
											Utils.secs(Utils.t0)));
									continue;

								}
							}
						}

						// get data
						if (Config.verbose > 0)
							logger.info(String.format("get_data (%.4f)",
									Utils.secs(Utils.t0)));
						
						// A fresh holder per event, so get_data starts without arrays from the
						// previous event.
						ISFIO.ISFStruct isfs = new ISFIO.ISFStruct();
						isfs.ep = e;
						isfs.hp = h;
						isfs.pp = p;
						isfs.stamag_mb = stamag_mb;
						isfs.stamag_ms = stamag_ms;
						isfs.rdmag_mb = rdmag_mb;
						isfs.rdmag_ms = rdmag_ms;
						isfs.mszh = mszh;
						isfs.stationlist = Config.stationlist;
						
						// If the data fetch fails, the writer opened for this event is closed
						// (a "stdout" writer only flushed) before skipping it.
						if(DB_FUNCS.get_data(isfs) != 0) {
							logger.info(String.format("EVENT %.6f %d\n", Utils.secs(Utils.t0), e.evid));
							if(Config.streq(Config.isf_outfile, "stdout")) isfout.flush();
							else if(Config.isf_outfile.length() != 0) isfout.close();
							continue;
						}
						h = isfs.hp;
						p = isfs.pp;
						stamag_mb = isfs.stamag_mb;
						stamag_ms = isfs.stamag_ms;
						rdmag_mb = isfs.rdmag_mb;
						rdmag_ms = isfs.rdmag_ms;
						mszh = isfs.mszh;
						
						if (Config.verbose > 0)
							logger.info(String.format("get_data (%.4f) done", Utils.secs(Utils.t0)));

						// Same location call as in ISF mode, now with database set to 1 and the
						// per-event data from get_data.
						if (Locator.eventloc(isf, database, total, fail, opt, e, h, s,
								p, stamag_mb, stamag_ms, rdmag_mb, rdmag_ms, mszh,
								ismbQ.val, mbQ, ec, tt_tables, variogram, gres.val,
								ngrid.val, depthgrid, fe, grn_depth, topo,
								isfout) != 0)
							logger.info(String.format(
									"CAUTION: No solution found due to %s",
									Config.errorcodes[Config.errorcode]));
						logger.info(String.format("EVENT %.6f %d %d",
								Utils.secs(Utils.t0), e.evid, s.numphas));
						/*
						 * clean
						 */
						h = null;
						p = null;
						stamag_mb = null;
						stamag_ms = null;
						rdmag_mb = null;
						rdmag_ms = null;
						mszh = null;
						// The per-event writer is closed here; a "stdout" writer is only flushed.
						if (Config.streq(Config.isf_outfile, "stdout")) {
							isfout.flush();
						} else if (Config.isf_outfile.length() != 0) {
							isfout.close();
						}

						logger.info(String.format("\n"));

					} // next event

				} else {
					logger.warn(String
							.format("ABORT: cannot establish DB connection!"));
					logger.info(String.format("EVENT %.6f\n",
							Utils.secs(Utils.t0)));
				}

			} catch (SQLException ex) {
				logger.warn(ex.getMessage(), ex);
			}
		}

		// Shutdown runs after either mode, including when the database connection failed.
		instructSc.close();
		if (database != 0)
			DB_FUNCS.pgsql_disconn();

		/*
		 * clean remaining allocated variables
		 */
		GeoRegion.free_fe(fe);
		
		depthgrid = null;
		topo = null;
		grn_depth = null;
		// Tables are freed only if read_data_files allocated them.
		if (tt_tables != null)
			TravelTimes.free_tt_tbl(tt_tables);
		if (ec != null)
			EllipticityCorr.free_elcor_tbl(ec, num_ecphases.val);
		// mbQ arrays exist only when the Q correction table was loaded, signalled by ismbQ.
		if (ismbQ.val != 0) {
			mbQ.deltas = null;
			mbQ.depths = null;
			mbQ.q = null;
		}
		DataCovariance.free_variogram(variogram);

		// Option counts and converged/failed totals summed over all events, with elapsed time
		// since program start.
		logger.info(String.format("Totals: option 0: %d, 1: %d, 2: %d 3: %d, 4: %d, 5: %d converged: %d failed: %d time %.2f",
				opt[0], opt[1], opt[2], opt[3], opt[4], opt[5], total.val, fail.val, Utils.secs(t00)));
		// In ISF mode this is the only close of the output. In database mode a file writer was
		// already closed per event (a "stdout" writer only flushed), and closing a PrintWriter
		// again has no effect.
		if (Config.isf_outfile.length() != 0) {
			isfout.close();
		}

		// Status 0 is returned whether or not individual events found a solution.
		System.exit(0);
	} // end of main
}
