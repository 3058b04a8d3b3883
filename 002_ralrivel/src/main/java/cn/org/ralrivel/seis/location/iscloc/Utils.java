/*
 * Helpers for the locator. Direction cosines of a position on the ellipsoid give distance and
 * event-to-station azimuth. There is also an inclusive-range sort, a failure notice, and text
 * output of a solution and its phases with times in UTC. The geometry functions take arrays filled
 * by calc_dircos, so it must run for both station and solution first.
 */
package cn.org.ralrivel.seis.location.iscloc;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Geometry on the ellipsoid through direction cosines, sorting and printing helpers.
 */
public class Utils {
	static Logger logger = Logger.getLogger(Utils.class);

	/**
	 * Fills dircos[1..6] for a geographic position: the unit vector of the geocentric position
	 * (1..3), then the cosine of the geocentric latitude and the sine and cosine of the longitude.
	 */
	public static void calc_dircos(double lat, double lon, double[] dircos) {
		// ELLIPT turns geographic into geocentric latitude through tan. The arrays are 1-based, so
		// dircos needs seven slots and slot 0 is unused.
		double glat = Math.atan(Config.ELLIPT * Math.tan(lat * Config.TORAD));
		double rlon = lon * Config.TORAD;
		dircos[4] = Math.cos(glat);
		dircos[5] = Math.sin(rlon);
		dircos[6] = Math.cos(rlon);
		dircos[1] = dircos[4] * dircos[6];
		dircos[2] = dircos[4] * dircos[5];
		dircos[3] = Math.sin(glat);
	}

	/**
	 * Epicentral distance in degrees between two positions given by calc_dircos.
	 */
	public static double calc_delta(double[] staDircos, double[] solDircos) {
		double x = staDircos[2] * solDircos[3] - staDircos[3] * solDircos[2];
		double y = staDircos[3] * solDircos[1] - staDircos[1] * solDircos[3];
		double z = staDircos[1] * solDircos[2] - staDircos[2] * solDircos[1];
		double dot = staDircos[1] * solDircos[1] + staDircos[2] * solDircos[2] + staDircos[3] * solDircos[3];
		// atan2 of the cross-product length and the dot product stays accurate near 0 and 180 deg.
		// E.g. a solution at (0,0) gives (1,0,0) and a station at (0,90) gives (0,1,0): cross
		// length 1, dot 0, so 90 deg.
		return Math.atan2(Math.sqrt(x * x + y * y + z * z), dot) / Config.TORAD;
	}

	/**
	 * Azimuth in degrees, clockwise from north, of the station seen from the solution; 0 when the
	 * two coincide.
	 */
	public static double calc_esaz(double[] staDircos, double[] solDircos, double staLon, double solLon,
			double delta) {
		if (delta == 0.0)
			return 0.0;
		double dlon = (staLon - solLon) * Config.TORAD;
		double y = Math.sin(dlon) * staDircos[4];
		// x and y are the north and east parts of the direction to the station, using geocentric
		// latitudes. A station due north gives y = 0 and x positive, so the azimuth is 0.
		double x = solDircos[4] * staDircos[3] - solDircos[3] * staDircos[4] * Math.cos(dlon);
		double esaz = Math.atan2(y, x) / Config.TORAD;
		// Shifts atan2's range of -180..180 to 0..360.
		return esaz < 0.0 ? esaz + 360.0 : esaz;
	}

	/**
	 * Sorts a[lo..hi] ascending; hi is included.
	 */
	public static void dsort(double[] a, int lo, int hi) {
		if (hi > lo)
			Arrays.sort(a, lo, hi + 1);
	}

	/**
	 * Reports that a step failed; the step has logged its cause and the caller goes on.
	 */
	public static void handle_error() {
		logger.warn("previous step failed");
	}

	/**
	 * Epoch seconds as yyyy-MM-dd HH:mm:ss.SSS in UTC, 23 characters.
	 */
	public static String write_time(double epoch) {
		// SimpleDateFormat keeps state while formatting, so a new one is made on each call rather
		// than shared.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Rounds to the millisecond; epoch 0 gives 1970-01-01 00:00:00.000.
		return f.format(new Date(Math.round(epoch * 1000.0)));
	}

	/**
	 * One line holding origin time, latitude, longitude, depth, iteration, number of unknowns and
	 * sigma.
	 */
	public static String print_sol(ISCSol s) {
		return String.format("%s %8.4f %9.4f %6.2f it=%d unk=%d sigma=%.3f", write_time(s.time), s.lat, s.lon,
				s.depth, s.iteration, s.number_of_unknowns, s.sigma);
	}

	/**
	 * Logs the first n phases, one a line.
	 */
	public static void print_pha(int n, ISCPha[] p) {
		logger.info(pha_lines(n, p));
	}

	/**
	 * The solution line followed by the phase lines.
	 */
	public static String out_pha(int n, ISCPha[] p, ISCSol s) {
		return String.format("%s%n", print_sol(s)) + pha_lines(n, p);
	}

	/**
	 * n must not exceed p.length.
	 */
	private static String pha_lines(int n, ISCPha[] p) {
		StringBuilder sb = new StringBuilder(String.format(
				"net   sta     rep_ph  phase   delta   esaz arrival                 resid  wfact weight pur dup%n"));
		for (int i = 0; i < n; i++) {
			// A NULLVAL residual prints as NaN rather than as its numeric value.
			sb.append(String.format("%-5s %-7s %-7s %-7s %6.2f %6.1f %s %7.2f %6.3f %6.3f %3d %3d%n", p[i].net,
					p[i].sta, p[i].rep_phase, p[i].phase, p[i].delta, p[i].esaz, write_time(p[i].time),
					p[i].resid == Config.NULLVAL ? Double.NaN : p[i].resid, p[i].weight_factor, p[i].weight,
					p[i].purged, p[i].duplicate));
		}
		return sb.toString();
	}

	private Utils() {
	}
}
