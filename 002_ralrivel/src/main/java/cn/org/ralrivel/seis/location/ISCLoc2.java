/*
 * Wraps the iscloc2 locator behind the IterateLoc interface. Travel-time, ellipticity, magnitude,
 * region and topography tables are loaded once from a config directory and kept in fields. Each
 * location call does several steps in order. It parses an instruction line into the event, writes
 * a station file and a one-event ISF input file from either EvtData or inputInfoForLoc, and reads
 * both back. It then runs Locator.eventloc on each event read. The solution s and phase array p
 * then feed findSourceLoc, which copies origin, errors, magnitudes and per-phase azimuth,
 * distance, weight and residual into SourceParam and Phase. They also feed
 * getDetailLocationResult.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.iscloc2.Config;
import cn.org.ralrivel.seis.location.iscloc2.DataCovariance;
import cn.org.ralrivel.seis.location.iscloc2.EC_COEF;
import cn.org.ralrivel.seis.location.iscloc2.EllipticityCorr;
import cn.org.ralrivel.seis.location.iscloc2.FE;
import cn.org.ralrivel.seis.location.iscloc2.GeoRegion;
import cn.org.ralrivel.seis.location.iscloc2.ISCEvent;
import cn.org.ralrivel.seis.location.iscloc2.ISCHyp;
import cn.org.ralrivel.seis.location.iscloc2.ISCPha;
import cn.org.ralrivel.seis.location.iscloc2.ISCSol;
import cn.org.ralrivel.seis.location.iscloc2.ISCSta;
import cn.org.ralrivel.seis.location.iscloc2.ISFIO;
import cn.org.ralrivel.seis.location.iscloc2.Locator;
import cn.org.ralrivel.seis.location.iscloc2.MAGQ;
import cn.org.ralrivel.seis.location.iscloc2.MSZH;
import cn.org.ralrivel.seis.location.iscloc2.RDMAG;
import cn.org.ralrivel.seis.location.iscloc2.STAMAG;
import cn.org.ralrivel.seis.location.iscloc2.TT_TABLE;
import cn.org.ralrivel.seis.location.iscloc2.TravelTimes;
import cn.org.ralrivel.seis.location.iscloc2.Utils;
import cn.org.ralrivel.seis.location.iscloc2.VarioGram;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.netlib.util.doubleW;
import org.netlib.util.intW;

public class ISCLoc2 extends IterateLoc {
	static Logger logger = Logger.getLogger(ISCLoc2.class);

	/**
	 * Tables filled by readConfigFile; doISCLoc2 treats a null tt_tables as "not yet loaded" and
	 * loads everything on first use.
	 */
	TT_TABLE[] tt_tables = null;
	EC_COEF[] ec = null;
	VarioGram variogram = new VarioGram();
	MAGQ mbQ = new MAGQ();
	STAMAG[] stamag_mb = null;
	STAMAG[] stamag_ms = null;
	RDMAG[] rdmag_mb = null;
	RDMAG[] rdmag_ms = null;
	MSZH[] mszh = null;
	FE fe = new FE();
	double[][] depthgrid = null;
	double[] grn_depth = null;
	short[][] topo = null;

	/**
	 * Mutable holders are used so Config.read_data_files can write scalar results straight into
	 * these fields through the DataStruct.
	 */
	intW ismbQ = new intW(0);
	intW ngrid = new intW(0);
	intW num_ecphases = new intW(0);
	doubleW gres = new doubleW(1.0);

	private EvtData evtData;

	/**
	 * Event, solution, hypotheses and phases of the latest run; doISCLoc2 replaces them on every
	 * call, and later readers of s and p see only that run.
	 */
	private ISCEvent e;
	private ISCSol s;
	private ISCHyp[] h = null;
	private ISCPha[] p = null;

	private String configDirectory;
	/**
	 * Relative path, opened afresh on every location run.
	 */
	private String instructionFile = "work/instruction.conf";

	@Override
	public boolean findSourceLoc() {
		// The boolean from doISCLoc2 is not checked; success is judged only from the converged and
		// diverging flags left in s.
		doISCLoc2();

		if (s.converged == 0 || s.diverging == 1) {
			logger.warn("location not convergence reached or the solution is diverging!");
			return false;
		}
		sourceParam.setGapAzi(s.azimgap);
		// s.time is epoch seconds; e.g. 1.5e9 s becomes 1.5e12 ms for Date.
		Date otime = new Date((long) (s.time * 1000));
		sourceParam.setOriginTime(otime);
		sourceParam.setOriginTimeError(s.error[0]);
		sourceParam.setLat(s.lat);
		sourceParam.setLon(s.lon);
		sourceParam.setDepth(s.depth);
		// error[1] is in degrees; at 111.19 km per degree, 0.05 degrees gives about 5.56 km.
		sourceParam.setErh(s.error[1] * 111.19);// 经纬度的误差化为千米
		// 9999999 marks an unset value and is reported as -99999.
		if (s.error[3] != 9999999)
			sourceParam.setErz(s.error[3]);
		else
			sourceParam.setErz(-99999);
		sourceParam.setRms(s.sdobs);
		sourceParam.setMb(s.bodymag);
		sourceParam.setMs(s.surfmag);
		sourceParam.setMl(Double.NaN);
		sourceParam.setOperator("ISCLoc2");
		// Each type-0 phase is matched to a located phase by the key net.station + phase name,
		// e.g. "N.S" + "P" gives "N.SP". This works because p[j].sta was built as net.station in
		// the write_isf methods.
		Vector[] vec = getStnPhases();
		for (int i = 0; i < vec.length; i++) {
			for (Iterator iterator = vec[i].iterator(); iterator.hasNext();) {
				Phase ph = (Phase) iterator.next();
				if (ph.getPhaType() == 0) {
					String sta = new StringBuilder().append(ph.getNetCode()).append(".").append(ph.getStationCode()).append(ph.getPhaseName()).toString();
					for (int j = 0; j < p.length; j++) {
						String sta1 = new StringBuilder().append(p[j].sta).append(p[j].rep_phase).toString();
						if (sta.equals(sta1)) {
							ph.setAzimuth((float) p[j].esaz);
							// delta is in degrees; multiplied back to km.
							ph.setDistance((float) (p[j].delta * 111.19));
							ph.setWeight(p[j].timedef ? 1 : 0);
							ph.setResi((float) p[j].resid);
							// The residual for defining phases is taken from the locator as is.
							if (ph.getWeight() != 0) {
								ph.setResi((float) p[j].resid);
							} else {
								// undefining phase: compute its residual as if it were defining
								p[j].phase = p[j].rep_phase;
								p[j].timedef = true;
								p[j].resid = TravelTimes.timeres(p[j], 0, s, ec, tt_tables, topo, 0);
								ph.setResi((float) p[j].resid);
								p[j].phase = "";
								p[j].timedef = false;
							}
							// Only the first matching located phase is used for each pick.
							break;
						}
					}

				}
			}

		}

		return true;
	}

	@Override
	public String getDetailLocationResult() {
		// s and p must have been set by a previous location run.
		String buf = super.getDetailLocationResult();
		return buf +"\n"+ printISCSol(s) + Utils.print_pha(s.numphas, p);
	}

	/**
	 * Builds one header line and one data row. Every field holding 9999999 prints as blanks of the
	 * same width so the columns stay aligned. The stime and sdep columns come from error[0] and
	 * error[3], the same entries findSourceLoc reports as origin-time and depth errors.
	 */
	private String printISCSol(ISCSol s) {
		StringBuffer sb = new StringBuffer(2048);
		sb.append(String.format(
				"time                     lat     lon     depth  sdef ndef nass gap  mindist stime sdep  smaj  score\n"));
		String timestr = Utils.human_time(s.time);
		sb.append(String.format("%s ", timestr));

		sb.append(String.format("%7.3f %8.3f ", s.lat, s.lon));

		if (s.depth != 9999999)
			sb.append(String.format("%5.1f  ", s.depth));
		else
			sb.append(String.format("%5s  ", ""));
		if (s.ndefsta != 9999999)
			sb.append(String.format("%4d ", s.ndefsta));
		else
			sb.append(String.format("%4s ", ""));
		if (s.ndef != 9999999)
			sb.append(String.format("%4d ", s.ndef));
		else
			sb.append(String.format("%4s ", ""));
		if (s.nass != 9999999)
			sb.append(String.format("%4d ", s.nass));
		else
			sb.append(String.format("%4s ", ""));

		if (s.azimgap != 9999999)
			sb.append(String.format("%5.1f ", s.azimgap));
		else
			sb.append(String.format("%5s ", ""));

		if (s.mindist != 9999999)
			sb.append(String.format("%6.2f ", s.mindist));
		else
			sb.append(String.format("%6s ", ""));

		if (s.error[0] != 9999999)
			sb.append(String.format("%5.2f ", s.error[0]));
		else
			sb.append(String.format("%5s ", ""));
		if (s.error[3] != 9999999)
			sb.append(String.format("%5.2f ", s.error[3]));
		else
			sb.append(String.format("%5s ", ""));
		if (s.smajax != 9999999)
			sb.append(String.format("%5.1f ", s.smajax));
		else
			sb.append(String.format("%5s ", ""));

		sb.append(String.format("%5d\n\n", s.prank));
		// substring(0) returns the whole buffer as a String.
		return sb.substring(0);
	}

	@Override
	public double getDetailResidual(int stn, String phaseName) {
		Phase phase = getPhase(stn, phaseName);
		// -99999 signals that no phase with this name exists at the station.
		if (phase == null)
			return -99999;
		return phase.getResi();
	}

	@Override
	public SourceParam getSourceParam() {
		SourceParam sp = super.getSourceParam();
		sp.setLocProgram("ISCLoc2");
		return sp;
	}

	public EvtData getEvtData() {
		return evtData;
	}

	@Override
	public void setEvtData(EvtData evtData) {
		this.evtData = evtData;
	}

	public InputInfoForLoc getInputInfoForLoc() {
		return inputInfoForLoc;
	}

	/**
	 * Reads config.txt under configDirectory/iscloc, then the data files, and stops with false on
	 * the first nonzero status. Array tables are copied out of the DataStruct only after both
	 * reads succeed.
	 */
	public boolean readConfigFile() {
		String configfile = String.format("%s/iscloc/config.txt", configDirectory);
		// Progress goes to standard output with seconds elapsed since the shared Utils.t0.
		System.out.printf("read_config: %s (%.2f)", configfile, Utils.secs(Utils.t0));

		if (Config.read_config(configfile) != 0) {
			System.err.printf("EVENT %.6f\n", Utils.secs(Utils.t0));
			return false;
		}

		logger.info(String.format("read_data_files (%.2f)", Utils.secs(Utils.t0)));
		// parse the data files

		Config.DataStruct ds = new Config.DataStruct();
		// The same holder instances as the fields are handed over, so values set by
		// read_data_files appear in ismbQ, gres, ngrid and num_ecphases.
		ds.ismbQ = this.ismbQ;

		ds.mbQp = this.mbQ;

		ds.fep = this.fe;

		ds.gres = this.gres;
		ds.ngrid = this.ngrid;
		ds.num_ecphases = this.num_ecphases;
		ds.variogramp = this.variogram;

		if (Config.read_data_files(configDirectory, ds) != 0) {
			logger.info(String.format("EVENT %.6f\n", Utils.secs(Utils.t0)));
			return false;
		}

		// These arrays are created by read_data_files, so they are copied back only after success.
		grn_depth = ds.grn_depth;
		depthgrid = ds.depthgrid;
		topo = ds.topo;
		ec = ds.ec;
		tt_tables = ds.tt_tables;

		return true;
	}

	/**
	 * Runs the full pipeline for one location. Steps fail fast with false on the first file or
	 * read error, except a failed eventloc, which is only logged.
	 */
	private boolean doISCLoc2() {
		InputStream isfin = null;
		PrintWriter isfout = null;
		ISFIO.ISFStruct isfs;
		this.e = new ISCEvent();
		this.s = new ISCSol();
		this.h = null;
		this.p = null;

		intW total = new intW(0);
		intW fail = new intW(0);

		// Counters updated by eventloc; seven slots exist, but the summary prints only the first
		// six.
		int[] opt = new int[7];
		int iter = 1;

		int database = 0;
		for (int i = 0; i < opt.length; i++) {
			opt[i] = 0;
		}

		double t00 = System.currentTimeMillis() / 1000.0;
		// Utils.t0 is the shared timer used in every log line; t00 measures this whole call.
		Utils.t0 = System.currentTimeMillis() / 1000.0;
		// initialize verbosity
		Config.verbose = 0;
		Config.errorcode = 0;

		// Tables are loaded only once; later calls reuse them.
		if (tt_tables == null) {
			if (!readConfigFile())
				return false;
		}

		e.evid = 9999999;
		e.depth_agency = "";
		e.location_agency = "";
		e.time_agency = "";
		e.hypo_agency = "";

		// 9999999 marks start values as unset, and all fix flags start false so only the
		// instruction can set them.
		e.start_time = e.start_depth = e.start_lon = e.start_lat = 9999999;

		e.hypo_fix = e.surface_fix = e.depth_fix = e.time_fix = e.epi_fix = e.depth_fix_editor = e.fix_depth_depdp = e.fix_depth_default = false;

		// read the instruction line
		String instruction = readInstruction();
		logger.info(String.format("Instruction: %s", instruction));
		// The instruction must be parsed before the files are written, because the write_isf
		// methods copy the event's fix flags into s.
		Config.parse_instruction(instruction, e, iter);

		// write out station file

		if (hasWaveform) {
			if (!write_stafile() || !write_isf()) {
				logger.warn(String.format("write_stafile or write_isf error"));
				logger.info(String.format("EVENT %.6f\n", Utils.secs(Utils.t0)));
				return false;
			}
		} else {
			if (!write_stafile_from_inputInfoForLoc() || !write_isf_from_inputInfoForLoc()) {
				logger.warn(String.format("write_stafile or write_isf error"));
				logger.info(String.format("EVENT %.6f\n", Utils.secs(Utils.t0)));
				return false;
			}
		}

		if (Config.verbose > 0)
			logger.info(String.format("    read_stafile"));
		// Reads back the station file just written, so locator station lookups see the same
		// net.station names as the phases.
		Config.stationlist = ISFIO.read_stafile();
		if (Config.stationlist == null) {
			logger.warn(String.format("read_stafile: %s", ISFIO.isf_error));
			logger.info(String.format("EVENT %.6f\n", Utils.secs(Utils.t0)));
			return false;
		}

		// open IO file
		try {
			isfin = new BufferedInputStream(new FileInputStream(Config.isf_infile));
		} catch (IOException ex) {
			logger.warn(String.format("Cannot open isf input file %s", Config.isf_infile));
			logger.info(String.format("EVENT %.6f\n", Utils.secs(Utils.t0)));
			return false;
		}

		try {
			isfout = new PrintWriter(new FileWriter(Config.isf_outfile));
		} catch (IOException ex) {
			logger.warn(String.format("Cannot open isf output file %s", Config.isf_outfile));
			logger.info(String.format("EVENT %.6f\n", Utils.secs(Utils.t0)));
			// The already opened input stream is closed before giving up.
			try {
				isfin.close();
			} catch (Exception ex1) {
			}

			return false;
		}

		// ISFStruct carries arrays in and out of read_isf. read_isf may replace them, so the
		// fields are refreshed from it after each event.
		isfs = new ISFIO.ISFStruct();

		isfs.ep = e;
		isfs.hp = h;
		isfs.pp = p;

		isfs.stamag_mb = stamag_mb;
		isfs.stamag_ms = stamag_ms;
		isfs.rdmag_mb = rdmag_mb;
		isfs.rdmag_ms = rdmag_ms;
		isfs.mszh = mszh;
		isfs.stationlist = Config.stationlist;

		// read the events from isf_infile one at a time and locate each

		Scanner sc = new Scanner(isfin);
		// Comment lines starting with # and any whitespace both count as separators. For example,
		// "a # x\nb" yields the tokens a and b.
		String delimiter = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|\\p{javaWhitespace}+)+";
		sc.useDelimiter(delimiter);

		// Events are read until read_isf returns nonzero; each one is located in turn.
		while (ISFIO.read_isf(sc, isfs) == 0) {
			this.h = isfs.hp;
			p = isfs.pp;

			stamag_mb = isfs.stamag_mb;
			stamag_ms = isfs.stamag_ms;

			rdmag_mb = isfs.rdmag_mb;
			rdmag_ms = isfs.rdmag_ms;

			mszh = isfs.mszh;

			if (Config.verbose > 0)
				logger.info(String.format("    eventloc (%.2f)", Utils.secs(Utils.t0)));

			// eventloc updates e, s and p in place. On failure only a warning with the error code
			// text is logged.
			if (Locator.eventloc(iter, database, total, fail, opt, e, h, s, p, stamag_mb, stamag_ms, rdmag_mb,
					rdmag_ms, mszh, ismbQ.val, mbQ, ec, tt_tables, variogram, gres.val, ngrid.val, depthgrid, fe, grn_depth, topo,
					isfout) != 0)
				logger.warn(String.format("CAUTION: No solution found due to %s", Config.errorcodes[Config.errorcode]));

			logger.info(String.format("EVENT %.6f %d %d", Utils.secs(Utils.t0), e.evid, s.numphas));

			logger.info(String.format("\n"));
		}
		logger.info(String.format(
				"Totals: option 0: %d, 1: %d, 2: %d 3: %d, 4: %d, 5: %d converged: %d failed: %d time %.2f", opt[0],
				opt[1], opt[2], opt[3], opt[4], opt[5], total.val, fail.val, Utils.secs(t00)));

		try {
			sc.close();
			isfin.close();
		} catch (IOException e) {

		}
		if (Config.isf_outfile.length() != 0)
			isfout.close();

		return true;
	}

	private String readInstruction() {
		String instruction = "";
		Scanner sc = null;
		try {
			// Only the first line is used. A missing file or an empty file gives an empty
			// instruction.
			sc = new Scanner(new File(instructionFile));
		} catch (FileNotFoundException e) {
			logger.warn(e.getMessage(), e);
			return instruction;
		}
		String delimiter = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|\\p{javaWhitespace}+)+";
		sc.useDelimiter(delimiter);
		try {
			// nextLine returns the whole first line whatever the delimiter, including any # text
			// on it.
			instruction = sc.nextLine();
		} catch (Exception ex) {
			instruction = "";
		}

		sc.close();
		return instruction;
	}

	/**
	 * Releases the loaded tables and the shared station list.
	 */
	public void free() {
		Config.stationlist = null;
		GeoRegion.free_fe(fe);
		depthgrid = null;
		topo = null;
		grn_depth = null;

		if (tt_tables != null) {
			TravelTimes.free_tt_tbl(tt_tables);
		}

		if (ec != null) {

			EllipticityCorr.free_elcor_tbl(ec, num_ecphases.val);
		}

		// The mb Q arrays are cleared only when the Q table was flagged as loaded.
		if (ismbQ.val != 0) {
			mbQ.deltas = null;
			mbQ.depths = null;
			mbQ.q = null;
		}

		DataCovariance.free_variogram(variogram);
	}

	public String getConfigDirectory() {
		return configDirectory;
	}

	public void setConfigDirectory(String configDirectory) {
		this.configDirectory = configDirectory;
	}

	public String getInstructionFile() {
		return instructionFile;
	}

	public void setInstructionFile(String instructionFile) {
		this.instructionFile = instructionFile;
	}

	/**
	 * Writes one station entry per network/station pair from EvtData. The "NET/STA" key is split
	 * at '/', and the location of the first channel of that station is used.
	 */
	private boolean write_stafile() {
		String[] stns = evtData.getAllNetStation();
		ISCSta[] ps = new ISCSta[stns.length];
		for (int i = 0; i < stns.length; i++) {
			ps[i] = new ISCSta();
			int idx = stns[i].indexOf('/');
			int[] chn = evtData.getChanOrder(stns[i].substring(0, idx), stns[i].substring(idx + 1));
			int c = chn[0];
			ps[i].sta = new StringBuilder().append(evtData.getNetworkCode(c)).append(".").append(evtData.getStationCode(c)).toString();
			ps[i].altsta = new StringBuilder().append(evtData.getNetworkCode(c)).append(".").append(evtData.getStationCode(c)).toString();
			ps[i].lat = (evtData.getStationLocation(c).getLatitude());
			ps[i].lon = (evtData.getStationLocation(c).getLongtitude());
			// Altitude is scaled by 1000 here, while the inputInfoForLoc path stores it unscaled.
			ps[i].elev = (evtData.getStationLocation(c).getAltitude() * 1000);
		}

		return ISFIO.write_stafile(ps);

	}

	/**
	 * Builds a single event with one hypothesis from EvtData.source and the type-0 phases whose
	 * names appear in Config.phaseTT. It writes them to Config.isf_infile, which doISCLoc2 then
	 * reads back.
	 */
	private boolean write_isf() {
		RDMAG[] rdmag_mb = null;
		RDMAG[] rdmag_ms = null;

		int grn = 0;
		// The agencies, start values and fix flags stay as the instruction set them.
		e.evid = 9999999;

		// The evid is always written as 1, overriding the earlier 9999999.
		e.evid = 1;

		Vector<String> phsVec = new Vector<String>(16);
		for (String ph : Config.phaseTT)
			phsVec.add(ph);

		int numData = 0;
		int tch = evtData.getTCN();
		Vector<Phase> phs;

		// count the phases that will be written
		for (int i = 0; i < tch; i++) {
			// The first pass only counts matching phases to size p. The second pass must apply the
			// same filter, or p would hold nulls or overflow.
			phs = evtData.getPhases(i);
			for (Phase p : phs) {
				if (p.getPhaType() == 0 && phsVec.contains(p.getPhaseName())) {
					numData += 1;
				}
			}
		}
		e.numphas = numData;
		e.numhyps = 1;
		SourceParam sparam = EvtData.source;
		this.s = new ISCSol();
		s.converged = 0;
		s.diverging = 0;
		s.numphas = e.numphas;
		s.hypid = 0;
		s.time = sparam.getOriginTime().getTime() / 1000.0;
		s.lat = sparam.getLat();
		s.lon = sparam.getLon();
		s.depth = sparam.getDepth();
		s.depdp = 9999999;
		s.ndp = 0;
		s.depdp_error = 9999999;
		s.wrms = 0;
		s.urms = s.wrms;
		s.strike = s.sminax = s.smajax = 9999999;
		s.sdobs = 9999999;
		// nass and ndef come from the phase count stored in the source parameters, not from
		// numData.
		s.nass = s.ndef = sparam.getLocPha();
		s.ndefsta = 0;
		s.nreading = s.ndefsta;
		s.prank = 0;
		s.azimgap = s.maxdist = s.mindist = 9999999;
		// Magnitudes start at zero; any values reported later come from the locator.
		s.surfmag = 0.0;
		s.bodymag = s.surfmag;
		s.surfmag_uncertainty = s.surfmag;
		s.bodymag_uncertainty = s.surfmag;
		s.nsta_ms = s.nsta_mb = s.nass_mb = s.nass_ms = 0;
		s.nmbagency = s.nMsagency = 0;
		// Fix flags are taken from the event as the instruction set them.
		s.epifix = e.epi_fix;
		s.timfix = e.time_fix;
		s.depfix = e.depth_fix;

		h = new ISCHyp[e.numhyps];
		for (int i = 0; i < e.numhyps; i++) {
			h[i] = new ISCHyp();
			h[i].hypid = i;
			h[i].time = sparam.getOriginTime().getTime() / 1000.0;
			h[i].lat = sparam.getLat();
			h[i].lon = sparam.getLon();
			h[i].depth = sparam.getDepth();

			h[i].nsta = sparam.getLocStn();
			h[i].ndefsta = 9999999;
			h[i].nass = h[i].ndef = sparam.getLocPha();
			h[i].azimgap = h[i].maxdist = h[i].mindist = 9999999;

			h[i].etype = " ";
			h[i].agency = Config.out_agency;
			h[i].sdobs = 9999999;
			h[i].stime = sparam.getOriginTimeError();
			h[i].sdepth = sparam.getErz();
			h[i].strike = h[i].smajax = h[i].sminax = 9999999;

			h[i].timfix = h[i].epifix = h[i].depfix = false;
			h[i].ignorehypo = 9999999;
			h[i].rank = 9999999;
		}

		this.p = new ISCPha[e.numphas];

		int j = 0;
		for (int i = 0; i < tch; i++) {
			phs = evtData.getPhases(i);
			for (Phase ph : phs) {
				if (ph.getPhaType() == 0 && phsVec.contains(ph.getPhaseName())) {
					p[j] = new ISCPha();
					p[j].hypid = 0;
					p[j].rdid = p[j].rdid = j + 1;
					p[j].init = 1;
					p[j].repid = 9999999;
					p[j].rep_phase = p[j].phase = ph.getPhaseName();
					p[j].sta = p[j].prista = new StringBuilder().append(ph.getNetCode()).append(".").append(ph.getStationCode()).toString();
					// Station coordinates come from channel index i, the same channel whose phases
					// are being read.
					p[j].sta_lat = evtData.getStationLocation(i).getLatitude();
					p[j].sta_lon = evtData.getStationLocation(i).getLongtitude();
					p[j].sta_elev = evtData.getStationLocation(i).getAltitude();
					p[j].time = ph.getPhaseTime().getTime() / 1000.0;
					p[j].slow = 9999999;
					p[j].azim = ph.getAzimuth();
					// A negative azimuth means none was measured and becomes the unset marker.
					if (p[j].azim < 0)
						p[j].azim = 9999999;
					p[j].seaz = p[j].esaz = 9999999;
					// Distance goes from km to degrees, e.g. 222.38 km gives 2.0 degrees; a
					// negative distance is clamped to 0.
					p[j].delta = ph.getDistance() / 111.19F;
					if (p[j].delta < 0)
						p[j].delta = 0;
					// comp stays at its default when the channel code ends in a letter other than
					// E, N or Z.
					String cp = ph.getChanCode();
					if (cp.endsWith("E"))
						p[j].comp = 'E';
					else if (cp.endsWith("N"))
						p[j].comp = 'N';
					else if (cp.endsWith("Z"))
						p[j].comp = 'Z';
					p[j].sp_fm = '_';
					p[j].detchar = ' ';
					p[j].phase_fixed = false;
					p[j].timedef = true;
					p[j].force_undef = false;
					p[j].resid = ph.getResi();
					// Residuals below -999, such as a -99999 "none" value, become the unset
					// marker.
					if (p[j].resid < -999)
						p[j].resid = 9999999;
					p[j].numamps = 0;
					j++;
				}
			}
		}
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(Config.isf_infile));
			ISFIO.write_isf(pw, e, s, h, p, rdmag_mb, rdmag_ms, grn);
			pw.close();
			return true;
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			return false;
		}

	}

	/**
	 * Same station file as write_stafile, but taken from inputInfoForLoc. It returns false when
	 * that input is absent.
	 */
	private boolean write_stafile_from_inputInfoForLoc() {

		if (inputInfoForLoc == null)
			return false;
		StnLocation[] stns = inputInfoForLoc.getStnLocations();
		ISCSta[] ps = new ISCSta[stns.length];
		for (int i = 0; i < stns.length; i++) {
			ps[i] = new ISCSta();
			ps[i].sta = new StringBuilder().append(stns[i].getNet()).append(".").append(stns[i].getSta()).toString();
			ps[i].altsta = new StringBuilder().append(stns[i].getNet()).append(".").append(stns[i].getSta()).toString();
			ps[i].lat = (stns[i].getLat());
			ps[i].lon = (stns[i].getLon());
			ps[i].elev = (stns[i].getAlt());
		}

		return ISFIO.write_stafile(ps);

	}

	/**
	 * Same layout as write_isf, using inputInfoForLoc and trySource, and false when either is
	 * null. Only phases with weight 1 that are not abandoned are written. Other picks therefore
	 * find no match in findSourceLoc and keep their earlier values.
	 */
	private boolean write_isf_from_inputInfoForLoc() {

		if (inputInfoForLoc == null || trySource == null)
			return false;
		RDMAG[] rdmag_mb = null;
		RDMAG[] rdmag_ms = null;

		int grn = 0;
		// The agencies, start values and fix flags stay as the instruction set them.
		e.evid = 9999999;

		e.evid = 1;

		Vector<String> phsVec = new Vector<String>(16);
		for (String ph : Config.phaseTT)
			phsVec.add(ph);

		int numData = 0;
		// The same array is used for counting and for filling, so both passes see identical
		// phases.
		Vector[] stnPhases = inputInfoForLoc.getStnPhases();

		for (Vector<Phase> phs : stnPhases) {
			for (Phase p : phs) {
				if (p.getPhaType() == 0 && phsVec.contains(p.getPhaseName()) && p.getWeight() == 1 && !p.isAbandon()) {
					numData += 1;
				}
			}
		}
		e.numphas = numData;
		e.numhyps = 1;
		SourceParam sparam = trySource;
		this.s = new ISCSol();
		s.converged = 0;
		s.diverging = 0;
		s.numphas = e.numphas;
		s.hypid = 0;
		s.time = sparam.getOriginTime().getTime() / 1000.0;
		s.lat = sparam.getLat();
		s.lon = sparam.getLon();
		s.depth = sparam.getDepth();
		s.depdp = 9999999;
		s.ndp = 0;
		s.depdp_error = 9999999;
		s.wrms = 0;
		s.urms = s.wrms;
		s.strike = s.sminax = s.smajax = 9999999;
		s.sdobs = 9999999;
		s.nass = s.ndef = sparam.getLocPha();
		s.ndefsta = 0;
		s.nreading = s.ndefsta;
		s.prank = 0;
		s.azimgap = s.maxdist = s.mindist = 9999999;
		s.surfmag = 0.0;
		s.bodymag = s.surfmag;
		s.surfmag_uncertainty = s.surfmag;
		s.bodymag_uncertainty = s.surfmag;
		s.nsta_ms = s.nsta_mb = s.nass_mb = s.nass_ms = 0;
		s.nmbagency = s.nMsagency = 0;
		s.epifix = e.epi_fix;
		s.timfix = e.time_fix;
		s.depfix = e.depth_fix;

		h = new ISCHyp[e.numhyps];
		for (int i = 0; i < e.numhyps; i++) {
			h[i] = new ISCHyp();
			h[i].hypid = i;
			h[i].time = sparam.getOriginTime().getTime() / 1000.0;
			h[i].lat = sparam.getLat();
			h[i].lon = sparam.getLon();
			h[i].depth = sparam.getDepth();

			h[i].nsta = sparam.getLocStn();
			h[i].ndefsta = 9999999;
			h[i].nass = h[i].ndef = sparam.getLocPha();
			h[i].azimgap = h[i].maxdist = h[i].mindist = 9999999;

			h[i].etype = " ";
			h[i].agency = Config.out_agency;
			h[i].sdobs = 9999999;
			h[i].stime = sparam.getOriginTimeError();
			h[i].sdepth = sparam.getErz();
			h[i].strike = h[i].smajax = h[i].sminax = 9999999;

			h[i].timfix = h[i].epifix = h[i].depfix = false;
			h[i].ignorehypo = 9999999;
			h[i].rank = 9999999;
		}

		StnLocation[] stnLocations = this.inputInfoForLoc.getStnLocations();

		this.p = new ISCPha[e.numphas];

		int j = 0;

		Vector<Phase> phs;
		for (int i = 0; i < stnPhases.length; i++) {
			phs = stnPhases[i];
			// stnLocations is indexed in parallel with stnPhases, so both arrays must share length
			// and order.
			StnLocation stnLoc = stnLocations[i];

			for (Phase ph : phs) {
				if (ph.getPhaType() == 0 && phsVec.contains(ph.getPhaseName()) && ph.getWeight() == 1 && !ph.isAbandon()) {
					p[j] = new ISCPha();
					p[j].hypid = 0;
					p[j].rdid = p[j].rdid = j + 1;
					p[j].init = 1;
					p[j].repid = 9999999;
					p[j].rep_phase = p[j].phase = ph.getPhaseName();
					p[j].sta = p[j].prista = new StringBuilder().append(ph.getNetCode()).append(".").append(ph.getStationCode()).toString();
					p[j].sta_lat = stnLoc.getLat();
					p[j].sta_lon = stnLoc.getLon();
					p[j].sta_elev = stnLoc.getAlt();
					p[j].time = ph.getPhaseTime().getTime() / 1000.0;
					p[j].slow = 9999999;
					p[j].azim = ph.getAzimuth();
					if (p[j].azim < 0)
						p[j].azim = 9999999;
					p[j].seaz = p[j].esaz = 9999999;
					p[j].delta = ph.getDistance() / 111.19F;
					if (p[j].delta < 0)
						p[j].delta = 0;
					String cp = ph.getChanCode();
					if (cp.endsWith("E"))
						p[j].comp = 'E';
					else if (cp.endsWith("N"))
						p[j].comp = 'N';
					else if (cp.endsWith("Z"))
						p[j].comp = 'Z';
					p[j].sp_fm = '_';
					p[j].detchar = ' ';
					p[j].phase_fixed = false;
					p[j].timedef = true;
					p[j].force_undef = false;
					p[j].resid = ph.getResi();
					if (p[j].resid < -999)
						p[j].resid = 9999999;
					p[j].numamps = 0;
					j++;
				}
			}
		}
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(Config.isf_infile));
			ISFIO.write_isf(pw, e, s, h, p, rdmag_mb, rdmag_ms, grn);
			pw.close();
			return true;
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			return false;
		}

	}
}
