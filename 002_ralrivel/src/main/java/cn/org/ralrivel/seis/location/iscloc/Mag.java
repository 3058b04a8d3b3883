/*
 * Computes network mb and Ms for one solution from the amplitude readings of its phases. It writes
 * a magnitude onto each phase, and the network means, station counts and phase ids onto the
 * solution. calc_netmag walks the phases in order and treats each run of consecutive phases with
 * the same net.sta as one station, keeping that station's largest mb and Ms in a slot. network
 * then averages the filled slots and warns when they spread widely, and max picks the slot whose
 * phid is reported.
 */
package cn.org.ralrivel.seis.location.iscloc;

import org.apache.log4j.Logger;

import cn.org.ralrivel.seis.location.Magnitude;

/**
 * Network body and surface wave magnitudes from the reported amplitudes (nm) and periods (s).
 */
public class Mag {
	static Logger logger = Logger.getLogger(Mag.class);

	/**
	 * A phase gives a station mb from its largest A/T among the amplitudes with a period in the
	 * body wave range, when it is a P type phase within the body wave distances; mb = lg(A/T) +
	 * Q(delta, h) with A in micrometres. Any phase within the surface wave distances gives a
	 * station Ms from its largest A/T with a period in the surface wave range, Ms = lg(A/T) + 1.66
	 * lg(delta) + 3.3. The network magnitude is the mean of the station magnitudes, one a station
	 * (its largest); 0 when there is none. mb_id and ms_id take the phid of the largest one.
	 */
	public static int calc_netmag(ISCSol sp, ISCPha[] p) {
		sp.bodymag = sp.surfmag = 0.0;
		sp.nsta_mb = sp.nsta_ms = 0;
		// A station takes at most one slot, so numphas slots always suffice. Slot nsta_mb (or
		// nsta_ms) belongs to the current station, and the counter moves past it only when the
		// station closes with a nonzero value, so a station with no magnitude leaves its slot at
		// zero for the next station to reuse.
		double[] mb = new double[sp.numphas];
		double[] ms = new double[sp.numphas];
		int[] mbid = new int[sp.numphas];
		int[] msid = new int[sp.numphas];
		String prev = null;
		for (int i = 0; i < sp.numphas; i++) {
			ISCPha pp = p[i];
			pp.bodymag = pp.surfmag = 0.0;
			String sta = pp.net + "." + pp.sta;
			// Phases of a station must be consecutive: a station that comes back after another one
			// is counted again as a new station.
			if (!sta.equals(prev)) {
				if (prev != null) {
					sp.nsta_mb += mb[sp.nsta_mb] != 0.0 ? 1 : 0;
					sp.nsta_ms += ms[sp.nsta_ms] != 0.0 ? 1 : 0;
				}
				prev = sta;
			}
			double at_b = 0.0, at_s = 0.0;
			for (int k = 0; k < pp.numamps; k++) {
				ISCAmp a = pp.a[k];
				if (a.amp <= 0.0 || a.per <= 0.0 || a.amp == Config.NULLVAL || a.per == Config.NULLVAL)
					continue;
				// amp is in nm, so dividing by 1000 gives micrometres; e.g. 500 nm at 1 s gives
				// A/T 0.5. An amplitude whose period falls in both ranges feeds both.
				double at = a.amp / 1000.0 / a.per;
				if (a.per >= Config.body_mag_min_per && a.per <= Config.body_mag_max_per)
					at_b = Math.max(at_b, at);
				if (a.per >= Config.surf_mag_min_per && a.per <= Config.surf_mag_max_per)
					at_s = Math.max(at_s, at);
			}
			if (at_b > 0.0 && pp.phase.startsWith("P") && pp.delta >= Config.body_mag_min_dist
					&& pp.delta <= Config.body_mag_max_dist) {
				pp.bodymag = Magnitude.compute_mb(at_b, 1.0, pp.delta, sp.depth);
				// The station's first magnitude fills the slot whatever its sign; later ones
				// replace it only when larger. A value of exactly 0 reads as an empty slot and is
				// not counted.
				if (mb[sp.nsta_mb] == 0.0 || pp.bodymag > mb[sp.nsta_mb]) {
					mb[sp.nsta_mb] = pp.bodymag;
					mbid[sp.nsta_mb] = pp.phid;
				}
			}
			if (at_s > 0.0 && pp.delta >= Config.surf_mag_min_dist && pp.delta <= Config.surf_mag_max_dist) {
				// With A/T 0.5 at 50 deg: -0.301 + 1.66 * 1.699 + 3.3 = 5.82.
				pp.surfmag = Math.log10(at_s) + 1.66 * Math.log10(pp.delta) + 3.3;
				if (ms[sp.nsta_ms] == 0.0 || pp.surfmag > ms[sp.nsta_ms]) {
					ms[sp.nsta_ms] = pp.surfmag;
					msid[sp.nsta_ms] = pp.phid;
				}
			}
		}
		// Closes the last station, which no change of net.sta follows.
		if (prev != null) {
			sp.nsta_mb += mb[sp.nsta_mb] != 0.0 ? 1 : 0;
			sp.nsta_ms += ms[sp.nsta_ms] != 0.0 ? 1 : 0;
		}
		sp.bodymag = network(mb, sp.nsta_mb, "mb");
		// The id belongs to the phase with the largest station magnitude; on a tie max keeps the
		// earliest slot.
		sp.mb_id = sp.nsta_mb > 0 ? mbid[max(mb, sp.nsta_mb)] : 0;
		sp.surfmag = network(ms, sp.nsta_ms, "Ms");
		sp.ms_id = sp.nsta_ms > 0 ? msid[max(ms, sp.nsta_ms)] : 0;
		return 0;
	}

	/**
	 * Index of the first largest of m[0..n-1]; 0 when n is 0 or 1.
	 */
	private static int max(double[] m, int n) {
		int k = 0;
		for (int i = 1; i < n; i++)
			if (m[i] > m[k])
				k = i;
		return k;
	}

	/**
	 * Mean of m[0..n-1], with a warning logged when largest minus smallest exceeds
	 * mag_range_warn_thresh; 0 when there are no stations.
	 */
	private static double network(double[] m, int n, String type) {
		if (n == 0)
			return 0.0;
		double sum = 0.0;
		for (int i = 0; i < n; i++)
			sum += m[i];
		double range = m[max(m, n)] - m[min(m, n)];
		if (range > Config.mag_range_warn_thresh)
			logger.warn(String.format("calc_netmag: %s station magnitudes spread over %.2f", type, range));
		return sum / n;
	}

	private static int min(double[] m, int n) {
		int k = 0;
		for (int i = 1; i < n; i++)
			if (m[i] < m[k])
				k = i;
		return k;
	}

	private Mag() {
	}
}
