/*
 * Measures how well stations surround a source from their azimuths: the largest azimuthal gap, the
 * secondary gap and the dU spread measure, all from one sort of the azimuth array.
 */
package cn.org.ralrivel.seis.location.iscloc2;

import java.util.Arrays;

import org.netlib.util.doubleW;

/**
 * Network geometry quality of a location.
 */
public class LocQual {

	private LocQual() {
	}

	/**
	 * Sorts the first nsta event-to-station azimuths (deg) and returns the network quality dU
	 * (0 for stations evenly spread around the source, 1 for all on one azimuth). gap receives the
	 * largest azimuth range holding no station, sgap the largest one left when any single station
	 * is removed. esaz needs two spare slots past the azimuths, which take the first two again
	 * plus 360 deg.
	 */
	public static double gapper(int nsta, double[] esaz, doubleW gap, doubleW sgap) {
		// Fewer than two stations surround nothing: both gaps are full and dU is 1.
		if (nsta < 2) {
			gap.val = 360.0;
			sgap.val = 360.0;
			return 1.0;
		}
		// Sorts only the first nsta values, in place, so the caller's array comes back reordered.
		Arrays.sort(esaz, 0, nsta);
		// Wrapping the first two azimuths past 360 lets the loop read the gap from the last
		// station round to the first, and the gap over two steps, without special cases. E.g. 0,
		// 90, 180, 270 give gap 90 and sgap 180.
		esaz[nsta] = esaz[0] + 360.0;
		esaz[nsta + 1] = esaz[1] + 360.0;
		gap.val = 0.0;
		sgap.val = 0.0;
		for (int i = 0; i < nsta; i++) {
			gap.val = Math.max(gap.val, esaz[i + 1] - esaz[i]);
			sgap.val = Math.max(sgap.val, esaz[i + 2] - esaz[i]);
		}
		if (sgap.val > 360.0)
			sgap.val = 360.0;
		// dU compares the sorted azimuths with an even spread 360 i / nsta shifted by their mean
		// offset.
		double b = 0.0;
		for (int i = 0; i < nsta; i++)
			b += esaz[i] - 360.0 * i / nsta;
		b /= nsta;
		double du = 0.0;
		for (int i = 0; i < nsta; i++)
			du += Math.abs(esaz[i] - 360.0 * i / nsta - b);
		// In the same example each offset from the even spread is 0, so b and dU are 0. With all
		// stations on one azimuth in a large network, the deviations average about 90 deg and the
		// 4 / 360 scale brings dU near 1.
		return 4.0 * du / (360.0 * nsta);
	}
}
