/*
 * Moves events between ISF bulletin text and the locator's ISCEvent, ISCHyp and ISCPha objects.
 * read_instruction parses a control line into the event's settings; read_isf_event loads the
 * station file once per name, scans to the next "Event" line, reads origins and phases by fixed
 * columns and turns phase times of day into epoch seconds against the prime origin.
 * write_isf_event prints the reported origins, the new solution as prime and the phases. The
 * station map, its file name and the writer that last got the DATA_TYPE line are static and shared
 * by every call.
 */
package cn.org.ralrivel.seis.location.iscloc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.netlib.util.StringW;

/**
 * Reads and writes events of an ISF (IASPEI Seismic Format) bulletin, and reads the locator's
 * instruction lines. Fields stand in the ISF columns; a blank field is unknown (9999999).
 * Stations are looked up by code in Config.isf_stafile, whose lines hold "code lat lon
 * elevation(m)"; "#" starts a comment.
 */
public class ISFIO {
	static Logger logger = Logger.getLogger(ISFIO.class);

	/** One event: the event record, the working solution, its hypocentres and its phases. */
	public static class ISC_DATA {
		public ISCEvent ep = new ISCEvent();
		public ISCSol sol = new ISCSol();
		public ISCHyp[] hp;
		public ISCPha[] pp;
	}

	private static final String ORIGIN_HEADER = "   Date       Time        Err   RMS Latitude Longitude  Smaj  Smin  Az Depth   Err Ndef Nsta Gap  mdist  Mdist Qual   Author      OrigID";
	private static final String PHASE_HEADER = "Sta     Dist  EvAz Phase        Time      TRes  Azim AzRes   Slow   SRes Def   SNR       Amp   Per Qual Magnitude    ArrID";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	private static final int NULLVAL = Config.NULLVAL;

	/**
	 * Name of the file whose stations are in the map; a changed Config.isf_stafile triggers a
	 * reload.
	 */
	private static String stafile;
	private static Map<String, double[]> stations;
	/**
	 * Writer that already got the DATA_TYPE line; a different writer gets it again.
	 */
	private static PrintWriter headed;

	/**
	 * Reads one instruction: whitespace-separated key=value items. Keys: evid (9999999, the
	 * default, reads the next event of the ISF input), isf_infile, seed_agency, depth_agency,
	 * location_agency, time_agency, fixed_depth (km), fixed_lat, fixed_lon (deg), fixed_time (epoch
	 * s), reid_phase, purge_phase (default 1), fix_on_depdp (default 0). Values not given are reset
	 * to their defaults; isf_infile keeps the file last named. Returns 1, after reporting it, for a
	 * line that cannot be read.
	 */
	public static int read_instruction(String line, ISCEvent e, StringW isfInfile) {
		// Every call resets the settings first, so a key left out of the line gets its default
		// rather than the previous line's value; isfInfile is not reset.
		e.evid = NULLVAL;
		e.seed_agency = e.depth_agency = e.location_agency = e.time_agency = "";
		e.fixed_depth = e.fixed_lat = e.fixed_lon = e.fixed_time = NULLVAL;
		e.reid_phase = e.purge_phase = 1;
		e.fix_on_depdp = 0;
		String s = line.trim();
		// Blank and comment lines return 1 after the reset, with nothing logged.
		if (s.length() == 0 || s.startsWith("#"))
			return 1;
		// Items are split on whitespace, so key=value must have no spaces; "evid=12
		// fixed_depth=10" sets evid 12 and a 10 km depth.
		for (String item : s.split("\\s+")) {
			int eq = item.indexOf('=');
			String key = eq > 0 ? item.substring(0, eq) : item;
			String val = eq > 0 ? item.substring(eq + 1) : "";
			try {
				// An item without "=" or with an empty value fails the whole line.
				if (eq <= 0 || val.length() == 0) {
					logger.warn(String.format("read_instruction: %s: no value in \"%s\"", key, line));
					return 1;
				} else if (key.equals("evid")) {
					e.evid = Integer.parseInt(val);
				} else if (key.equals("isf_infile")) {
					isfInfile.val = val;
				} else if (key.equals("seed_agency")) {
					e.seed_agency = val;
				} else if (key.equals("depth_agency")) {
					e.depth_agency = val;
				} else if (key.equals("location_agency")) {
					e.location_agency = val;
				} else if (key.equals("time_agency")) {
					e.time_agency = val;
				} else if (key.equals("fixed_depth")) {
					e.fixed_depth = Double.parseDouble(val);
				} else if (key.equals("fixed_lat")) {
					e.fixed_lat = Double.parseDouble(val);
				} else if (key.equals("fixed_lon")) {
					e.fixed_lon = Double.parseDouble(val);
				} else if (key.equals("fixed_time")) {
					e.fixed_time = Double.parseDouble(val);
				} else if (key.equals("reid_phase")) {
					e.reid_phase = Integer.parseInt(val);
				} else if (key.equals("purge_phase")) {
					e.purge_phase = Integer.parseInt(val);
				} else if (key.equals("fix_on_depdp")) {
					e.fix_on_depdp = Integer.parseInt(val);
				} else {
					logger.warn(String.format("read_instruction: unknown key %s in \"%s\"", key, line));
					return 1;
				}
			} catch (NumberFormatException ex) {
				logger.warn(String.format("read_instruction: bad number %s in \"%s\"", item, line));
				return 1;
			}
		}
		// Setting only one of fixed_lat and fixed_lon is rejected; a value parsed as exactly
		// 9999999 counts as unset.
		if ((e.fixed_lat == NULLVAL) != (e.fixed_lon == NULLVAL)) {
			logger.warn(String.format("read_instruction: fixed_lat and fixed_lon go together in \"%s\"", line));
			return 1;
		}
		return 0;
	}

	/**
	 * Reads the next event of the bulletin into d: its origins (the one after a "(#PRIME)" comment,
	 * else the last, owns the phases) and its phases, with the station coordinates. A phase of a
	 * station missing from the station file is left out. Returns 1 at the end of the input or
	 * for an event that cannot be read.
	 */
	public static int read_isf_event(BufferedReader in, ISC_DATA d) throws IOException {
		// A station file that can't be opened fails every event.
		if (read_stafile() > 0)
			return 1;
		String line;
		// Skips everything before the next line starting "Event", including the DATA_TYPE line.
		while ((line = in.readLine()) != null && !line.startsWith("Event"))
			;
		if (line == null) {
			logger.info("read_isf_event: no more events");
			return 1;
		}
		String[] w = line.trim().split("\\s+");
		// The id is taken only when the second word is all digits; otherwise d.ep.evid keeps its
		// earlier value.
		if (w.length > 1 && w[1].matches("\\d+"))
			d.ep.evid = Integer.parseInt(w[1]);
		List<ISCHyp> hyps = new ArrayList<ISCHyp>();
		List<ISCPha> phas = new ArrayList<ISCPha>();
		List<String> times = new ArrayList<String>();
		// state marks the current block: 1 origins, 2 magnitudes (their lines are ignored), 3
		// phases.
		int prime = -1, state = 0, rdid = 0;
		String prevsta = "";
		while (true) {
			// The mark lets a following "Event" line be pushed back, so the next call starts on
			// it.
			in.mark(4096);
			line = in.readLine();
			if (line == null)
				break;
			if (line.startsWith("Event")) {
				in.reset();
				break;
			}
			try {
				// A blank line after at least one phase ends the event.
				if (line.trim().length() == 0) {
					if (state == 3 && phas.size() > 0)
						break;
				} else if (line.startsWith("   Date")) {
					state = 1;
				} else if (line.startsWith("Magnitude")) {
					state = 2;
				} else if (line.startsWith("Sta ")) {
					state = 3;
				} else if (line.startsWith(" (")) {
					if (state == 1 && line.contains("#PRIME"))
						prime = hyps.size() - 1;
				} else if (state == 1) {
					hyps.add(read_origin(line, hyps.size() + 1));
				} else if (state == 3) {
					ISCPha p = new ISCPha();
					// Station code in columns 0–5; a phase of an unknown station is dropped with a
					// warning before the reading id changes.
					p.sta = col(line, 0, 5);
					double[] st = stations.get(p.sta);
					if (st == null) {
						logger.warn(String.format("read_isf_event: %d: station %s not in %s", d.ep.evid, p.sta,
								Config.isf_stafile));
						continue;
					}
					// Consecutive lines of one station share a reading id; the same station coming
					// back after another gets a new one.
					if (!p.sta.equals(prevsta))
						rdid++;
					prevsta = p.sta;
					p.rdid = p.pref_rd = rdid;
					p.sta_lat = st[0];
					p.sta_lon = st[1];
					p.sta_elev = st[2];
					Utils.calc_dircos(p.sta_lat, p.sta_lon, p.dircos);
					p.init = 1;
					p.rep_phase = col(line, 19, 27);
					// Arrival times are held as strings until the prime origin is known, since
					// they carry only the time of day.
					times.add(col(line, 28, 40));
					p.azim = (float) num(line, 47, 52);
					p.slow = (float) num(line, 59, 65);
					double amp = num(line, 83, 92);
					if (amp != NULLVAL) {
						p.a[0].amp = amp;
						p.a[0].per = num(line, 93, 98);
						p.numamps = 1;
					}
					p.sp_fm = chr(line, 100);
					p.detchar = chr(line, 101);
					String arrid = col(line, 114, 122);
					// Phase id from the ArrID column, else its 1-based position among the kept
					// phases.
					p.phid = arrid.matches("\\d+") ? Integer.parseInt(arrid) : phas.size() + 1;
					phas.add(p);
				}
			} catch (RuntimeException ex) {
				// Any parse error drops the whole event with 1; the next call skips the rest of it
				// while scanning for "Event".
				logger.warn(String.format("read_isf_event: %d: bad line \"%s\": %s", d.ep.evid, line, ex));
				return 1;
			}
		}
		// Events with no origin or beyond Config.MAXHYP origins or Config.MAXPHA phases are
		// rejected.
		if (hyps.size() == 0 || hyps.size() > Config.MAXHYP || phas.size() > Config.MAXPHA) {
			logger.warn(String.format("read_isf_event: %d: %d origins, %d phases", d.ep.evid, hyps.size(),
					phas.size()));
			return 1;
		}
		ISCHyp ph = hyps.get(prime < 0 ? hyps.size() - 1 : prime);
		// Midnight of the prime origin's day, in epoch seconds.
		double day = Math.floor(ph.time / 86400.0) * 86400.0;
		for (int i = 0; i < phas.size(); i++) {
			ISCPha p = phas.get(i);
			p.hypid = ph.hypid;
			// An empty time column stays NULLVAL. Example: origin 23:59:30 and phase 00:01:10
			// first give a time almost a day early, which the check below moves to the next day.
			p.time = times.get(i).length() == 0 ? NULLVAL : day + seconds(times.get(i));
			// A time of day before the origin belongs to the next day.
			if (p.time != NULLVAL && p.time < ph.time - 3600.0)
				p.time += 86400.0;
		}
		d.hp = hyps.toArray(new ISCHyp[hyps.size()]);
		d.pp = phas.toArray(new ISCPha[phas.size()]);
		d.ep.numhyps = d.hp.length;
		d.ep.numphas = d.pp.length;
		return 0;
	}

	private static ISCHyp read_origin(String line, int n) {
		ISCHyp h = new ISCHyp();
		String origid = col(line, 128, 136);
		// Origin id from the OrigID column, else the origin's 1-based position.
		h.hypid = origid.matches("\\d+") ? Integer.parseInt(origid) : n;
		// Epoch seconds from the yyyy/MM/dd date in columns 0–10 and the time in 11–22; an 'f'
		// right after a field marks it fixed.
		h.time = LocalDate.parse(col(line, 0, 10), DATE).toEpochDay() * 86400.0 + seconds(col(line, 11, 22));
		h.timfix = chr(line, 22) == 'f' ? 1 : 0;
		h.stime = num(line, 24, 29);
		h.sdobs = num(line, 30, 35);
		// Latitude and longitude are required: a blank column throws and the caller drops the
		// event, while the other numeric columns become NULLVAL when blank.
		h.lat = Double.parseDouble(col(line, 36, 44));
		h.lon = Double.parseDouble(col(line, 45, 54));
		Utils.calc_dircos(h.lat, h.lon, h.dircos);
		h.epifix = chr(line, 54) == 'f' ? 1 : 0;
		h.majax = num(line, 55, 60);
		h.minax = num(line, 61, 66);
		h.theta = num(line, 67, 70);
		h.depth = num(line, 71, 76);
		h.depfix = chr(line, 76) == 'f' ? 1 : 0;
		h.sdepth = num(line, 78, 82);
		h.ndef = (int) num(line, 83, 87);
		h.nsta = (int) num(line, 88, 92);
		// ndefsta and nass have no column read here and start unknown.
		h.ndefsta = NULLVAL;
		h.nass = NULLVAL;
		h.azimgap = num(line, 93, 96);
		h.mindist = num(line, 97, 103);
		h.maxdist = num(line, 104, 110);
		h.etype = col(line, 115, 117);
		h.agency = col(line, 118, 127);
		return h;
	}

	/**
	 * Loads the station file named by Config.isf_stafile, once per name.
	 */
	private static int read_stafile() throws IOException {
		// Reloads only when the configured name differs from the one loaded.
		if (Config.isf_stafile.equals(stafile))
			return 0;
		Map<String, double[]> m = new HashMap<String, double[]>();
		BufferedReader r;
		try {
			r = new BufferedReader(new FileReader(Config.isf_stafile));
		} catch (IOException ex) {
			logger.warn(String.format("read_stafile: can't open %s", Config.isf_stafile));
			return 1;
		}
		String line;
		while ((line = r.readLine()) != null) {
			// Text after "#" is removed; lines with fewer than three words are skipped, a missing
			// elevation is NULLVAL, and a later line for the same code replaces an earlier one.
			String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
			if (w.length < 3)
				continue;
			m.put(w[0], new double[] { Double.parseDouble(w[1]), Double.parseDouble(w[2]),
					w.length > 3 ? Double.parseDouble(w[3]) : NULLVAL });
		}
		r.close();
		// Map and name are replaced together only after the whole file is read, so a failed open
		// keeps the previous map while returning 1.
		stations = m;
		stafile = Config.isf_stafile;
		return 0;
	}

	/**
	 * Writes the event: its reported origins, the new solution as the prime origin of
	 * Config.out_agency, the network magnitudes and the phases with their distances, azimuths,
	 * identified names and residuals ("T" marks a time-defining phase). The bulletin's first
	 * event is preceded by its DATA_TYPE line.
	 */
	public static int write_isf_event(PrintWriter out, ISCEvent e, ISCSol s, ISCHyp[] h, ISCPha[] p) {
		if (out == null)
			return 1;
		// The DATA_TYPE line is written once per writer, before its first event.
		if (out != headed) {
			out.println("DATA_TYPE BULLETIN IMS1.0:short");
			headed = out;
		}
		out.println(String.format("Event %d", e.evid));
		out.println(ORIGIN_HEADER);
		for (int i = 0; i < e.numhyps; i++) {
			out.println(origin(h[i].time, h[i].timfix, h[i].stime, h[i].sdobs, h[i].lat, h[i].lon, h[i].epifix,
					h[i].majax, h[i].minax, h[i].theta, h[i].depth, h[i].depfix, h[i].sdepth, h[i].ndef, h[i].nsta,
					h[i].azimgap, h[i].mindist, h[i].maxdist, h[i].etype, h[i].agency, String.valueOf(h[i].hypid)));
		}
		int nunk = s.number_of_unknowns;
		// Fixed flags follow number_of_unknowns: 0 fixes the time, fewer than 3 the epicentre,
		// fewer than 4 the depth; error[1] is printed as the time error and error[4] as the depth
		// error.
		out.println(origin(s.time, nunk == 0 ? 1 : 0, s.error[1], s.sdobs, s.lat, s.lon, nunk < 3 ? 1 : 0, s.majax,
				s.minax, s.theta, s.depth, nunk < 4 ? 1 : 0, s.error[4], s.ndef, s.ndefsta, s.azimgap, s.mindist,
				s.maxdist, e.etype, Config.out_agency, ""));
		out.println(" (#PRIME)");
		// A zero magnitude means none, so the block appears only when mb or Ms is nonzero.
		if (s.bodymag != 0.0 || s.surfmag != 0.0) {
			out.println();
			out.println("Magnitude  Err Nsta Author      OrigID");
			if (s.bodymag != 0.0)
				out.println(String.format("%-5s %4.1f     %4d %-9s", "mb", s.bodymag, s.nsta_mb, Config.out_agency));
			if (s.surfmag != 0.0)
				out.println(String.format("%-5s %4.1f     %4d %-9s", "Ms", s.surfmag, s.nsta_ms, Config.out_agency));
		}
		out.println();
		out.println(PHASE_HEADER);
		for (int i = 0; i < s.numphas; i++) {
			ISCPha pp = p[i];
			// A phase is time-defining when it has a positive weight factor and a residual.
			boolean def = pp.weight_factor > 0.0 && pp.resid != NULLVAL;
			String magtype = pp.bodymag != 0.0 ? "mb" : pp.surfmag != 0.0 ? "Ms" : "";
			// A phase shows its mb if nonzero, else its Ms, else no magnitude.
			double mag = pp.bodymag != 0.0 ? pp.bodymag : pp.surfmag != 0.0 ? pp.surfmag : NULLVAL;
			// The identified phase name is printed when set, else the reported one; AzRes, SRes
			// and SNR are written blank, and a zero first motion or detection character shows as
			// '_'.
			out.println(String.format("%-5s %6s %5s %-8s %12s %5s %5s %5s %6s %6s %c__ %5s %9s %5s _%c%c %-5s %4s %8d",
					pp.sta, fmt("%6.2f", pp.delta), fmt("%5.1f", pp.esaz),
					pp.phase.length() > 0 ? pp.phase : pp.rep_phase, pp.time == NULLVAL ? "" : clock(pp.time, 3),
					fmt("%5.1f", pp.resid), fmt("%5.1f", pp.azim), "", fmt("%6.1f", pp.slow), "", def ? 'T' : '_',
					"", pp.numamps > 0 ? fmt("%9.1f", pp.a[0].amp) : "", pp.numamps > 0 ? fmt("%5.2f", pp.a[0].per) : "",
					pp.sp_fm == 0 ? '_' : pp.sp_fm, pp.detchar == 0 ? '_' : pp.detchar, magtype, fmt("%4.1f", mag),
					pp.phid));
		}
		out.println();
		out.flush();
		return 0;
	}

	private static String origin(double time, int timfix, double stime, double sdobs, double lat, double lon,
			int epifix, double smaj, double smin, double az, double depth, int depfix, double sdepth, int ndef,
			int nsta, double gap, double mindist, double maxdist, String etype, String author, String origid) {
		// Date from the time rounded to hundredths, as clock rounds it, so 23:59:59.996 prints as
		// the next day at 00:00:00.00.
		String date = LocalDate.ofEpochDay((long) Math.floor(Math.round(time * 100.0) / 8640000.0)).format(DATE);
		// The assembled line is trimmed, so blank trailing fields leave no spaces.
		return String.format("%s %s%c %5s %5s %8.4f %9.4f%c%5s %5s %3s %5s%c %4s %4s %4s %3s %6s %6s %c %c %-2s %-9s %-8s",
				date, clock(time, 2), timfix != 0 ? 'f' : ' ', fmt("%5.2f", stime), fmt("%5.2f", sdobs), lat, lon,
				epifix != 0 ? 'f' : ' ', fmt("%5.1f", smaj), fmt("%5.1f", smin), fmt("%3.0f", az),
				fmt("%5.1f", depth), depfix != 0 ? 'f' : ' ', fmt("%4.1f", sdepth), fmt("%4d", ndef),
				fmt("%4d", nsta), fmt("%3.0f", gap), fmt("%6.2f", mindist), fmt("%6.2f", maxdist), 'a', 'i', etype,
				author, origid).trim();
	}

	/** A number in its ISF format, blank when unknown or too wide. */
	private static String fmt(String f, double v) {
		// Unknown or NaN values print blank. Width is the number before the point in f: "%6.2f"
		// gives 6, so 1234.5, printed "1234.50", is too wide and blanked.
		if (v == NULLVAL || Double.isNaN(v))
			return "";
		String s = f.endsWith("d") ? String.format(f, (int) v) : String.format(f, v);
		int width = Integer.parseInt(f.replaceAll("[^0-9.]", "").replaceAll("\\..*", ""));
		return s.length() > width ? "" : s;
	}

	/** Time of day hh:mm:ss with decimals digits of seconds. */
	private static String clock(double epoch, int decimals) {
		// Decimals 2 scales to hundredths, any other value to thousandths; the modulo keeps only
		// the time of day. Example: 3725.4567 s with 3 decimals gives 01:02:05.457.
		long scale = decimals == 2 ? 100 : 1000;
		long t = Math.round(epoch * scale) % (86400 * scale);
		long sec = t / scale;
		return String.format("%02d:%02d:%02d.%0" + decimals + "d", sec / 3600, sec / 60 % 60, sec % 60, t % scale);
	}

	/** Seconds of the day from hh:mm:ss[.sss]. */
	private static double seconds(String hms) {
		// Example: "01:02:03.5" gives 3723.5.
		String[] f = hms.split(":");
		return Integer.parseInt(f[0]) * 3600.0 + Integer.parseInt(f[1]) * 60.0 + Double.parseDouble(f[2]);
	}

	/**
	 * Columns are 0-based with an exclusive end, cut to the line's length and trimmed; a start
	 * past the end gives an empty string.
	 */
	private static String col(String line, int from, int to) {
		if (from >= line.length())
			return "";
		return line.substring(from, Math.min(to, line.length())).trim();
	}

	/**
	 * A blank column gives NULLVAL; other non-numeric text throws NumberFormatException.
	 */
	private static double num(String line, int from, int to) {
		String s = col(line, from, to);
		return s.length() == 0 ? NULLVAL : Double.parseDouble(s);
	}

	/**
	 * Char 0 stands for a column past the line's end, which write_isf_event prints as '_'.
	 */
	private static char chr(String line, int at) {
		return at < line.length() ? line.charAt(at) : 0;
	}

	private ISFIO() {
	}
}
