/*
 * Holds inversion results in public arrays filled elsewhere and draws from them. plane turns a
 * strike and dip into two unit vectors. getFourQuadrant and calPTBproject build nodal normals,
 * slip and axes from those vectors and map them through project. The string methods report the
 * index-0 solution. The static rminstrresp and chVelToDisp rewrite an EvtData channel in place and
 * return false when its data or sample rate is missing.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.signal.FFTFilter;
import cn.org.ralrivel.signal.Numeric;
import cn.org.ralrivel.signal.NumericProcess;

import java.io.Serializable;

import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.transform.FastFourierTransformer;

/**
 * Result of a time-domain moment-tensor inversion, and the trace preparation steps it needs. Index
 * 0 of the d_* arrays is the best solution, d_strike/d_slip/d_dip hold its two nodal planes, and
 * d_axis with d_plunge its principal axes ('P', 'T', 'B'). The beach ball and the axes are drawn in
 * a lower-hemisphere equal-area projection of radius r, x to the east and y to the north.
 */
public class tdmt_inv implements Serializable {
	private static final long serialVersionUID = 1L;

	public SourceParam src;
	public int nsta;
	/** M[0] sizes the beach ball: a magnitude, or NaN to use the source's */
	public double[] M;
	public char[] d_axis;
	public double[] d_plunge, d_strike, d_slip, d_dip, d_m0, d_mw, d_pcdc, d_pcclvd, d_pciso, E, VR, DU;
	public int[] QUAL;
	public DataPnL[] wdata;
	public TheoryWaveform[] tw;

	/** Unit vector (north, east, down) of trend and plunge in degrees. */
	private static double[] vec(double trend, double plunge) {
		double t = Math.toRadians(trend), p = Math.toRadians(plunge);
		// Example: trend 90 and plunge 0 give (0, 1, 0), due east.
		return new double[] { Math.cos(p) * Math.cos(t), Math.cos(p) * Math.sin(t), Math.sin(p) };
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	private static double[] lin(double a, double[] u, double b, double[] v) {
		double[] w = { a * u[0] + b * v[0], a * u[1] + b * v[1], a * u[2] + b * v[2] };
		// The result is normalised, so every vector built with lin is a unit vector.
		double n = Math.sqrt(dot(w, w));
		return new double[] { w[0] / n, w[1] / n, w[2] / n };
	}

	/** Projection of a direction, turned into the lower hemisphere, on a circle of radius r. */
	private static double[] project(double[] v, double r) {
		if (v[2] < 0) {
			v = new double[] { -v[0], -v[1], -v[2] };
		}
		// sqrt(1 - down) is the equal-area distance, scaled so that a horizontal direction lands
		// on the rim r and straight down lands at the centre.
		double rho = r * Math.sqrt(1 - Math.min(1, v[2]));
		double h = Math.hypot(v[0], v[1]);
		// x takes the east part and y the north part; straight down has no azimuth and maps to the
		// centre.
		return h == 0 ? new double[] { 0, 0 } : new double[] { rho * v[1] / h, rho * v[0] / h };
	}

	/** Strike direction and down-dip direction of nodal plane i. */
	private double[][] plane(int i) {
		double[] s = vec(d_strike[i], 0);
		// The down-dip trend is strike + 90 and its plunge is the dip.
		double[] dd = vec(d_strike[i] + 90, d_dip[i]);
		return new double[][] { s, dd };
	}

	/**
	 * Outlines of the four quadrants the two nodal planes cut from the ball: with n1, n2 the planes'
	 * normals, quadrant 0 holds the directions v with v.n1 > 0 and v.n2 > 0, 1 with v.n1 > 0 > v.n2,
	 * 2 with both < 0 and 3 with v.n1 < 0 < v.n2, so opposite quadrants are 0/2 and 1/3. Each
	 * outline is traced by rays from a point well inside the quadrant to its nearest bound; a
	 * quadrant not in the lower hemisphere is a single point on the rim.
	 */
	public void getFourQuadrant(double[][] xc, double[][] yc, int[] count, double r) {
		// Both normals are downdip x strike, so each points the same way relative to its plane.
		double[] n1 = cross(plane(0)[1], plane(0)[0]), n2 = cross(plane(1)[1], plane(1)[0]);
		final int pts = 360;
		for (int q = 0; q < 4; q++) {
			// s1 and s2 flip the normals so that each quadrant is where all three bound vectors,
			// the last being down, have positive dot products.
			double s1 = q < 2 ? 1 : -1, s2 = q == 0 || q == 3 ? 1 : -1;
			double[][] a = { { s1 * n1[0], s1 * n1[1], s1 * n1[2] }, { s2 * n2[0], s2 * n2[1], s2 * n2[2] },
					{ 0, 0, 1 } };
			// the lower-hemisphere direction farthest inside all three bounds
			double[] c = null;
			double best = 1e-9;
			// Searches a 2-degree grid of plunges 1 to 89 over all trends; best starts just above
			// 0, so c stays null when no sampled direction lies strictly inside.
			for (int pl = 0; pl < 90; pl += 2) {
				for (int tr = 0; tr < 360; tr += 2) {
					double[] v = vec(tr, pl + 1);
					double m = Math.min(dot(a[0], v), Math.min(dot(a[1], v), dot(a[2], v)));
					if (m > best) {
						best = m;
						c = v;
					}
				}
			}
			if (c == null) {
				xc[q][0] = 0;
				yc[q][0] = r;
				count[q] = 1;
				continue;
			}
			// e1 and e2 span the plane at right angles to c; the reference axis switches when c is
			// near north so that the cross product does not vanish.
			double[] e1 = lin(1, cross(c, Math.abs(c[0]) < 0.9 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 }), 0, c);
			double[] e2 = cross(c, e1);
			for (int k = 0; k < pts; k++) {
				double th = 2 * Math.PI * k / pts;
				double[] d = lin(Math.cos(th), e1, Math.sin(th), e2);
				// Along v(t) = cos t c + sin t d, a bound is crossed at t = atan2(a.c, -a.d),
				// which lies in (0, pi) since a.c > 0; the least of the three is the first bound
				// met.
				double t = Math.PI;
				for (double[] ak : a) {
					t = Math.min(t, Math.atan2(dot(ak, c), -dot(ak, d)));
				}
				double[] v = lin(Math.cos(t), c, Math.sin(t), d);
				// on the rim, not across it
				v[2] = Math.max(v[2], 0);
				double[] xy = project(v, r);
				xc[q][k] = xy[0];
				yc[q][k] = xy[1];
			}
			count[q] = pts;
		}
	}

	/**
	 * Projections of the P, T and B axes of the first nodal plane's double couple, in the order of
	 * d_axis.
	 */
	public double[][] calPTBproject(double r) {
		double[][] p = plane(0);
		// The slip vector u = cos(rake) strike - sin(rake) downdip, so a positive rake moves
		// up-dip, since downdip points down.
		double rake = Math.toRadians(d_slip[0]);
		double[] u = lin(Math.cos(rake), p[0], -Math.sin(rake), p[1]);
		double[] n = cross(p[1], p[0]);
		// T = n + u and P = n - u, both normalised; B is normal to both.
		double[] t = lin(1, n, 1, u);
		double[] pa = lin(1, n, -1, u);
		double[] ba = cross(n, u);
		double[][] xy = new double[d_axis.length][];
		for (int i = 0; i < d_axis.length; i++) {
			// Any code other than 'P' or 'T' gets the B axis.
			xy[i] = project(d_axis[i] == 'P' ? pa : d_axis[i] == 'T' ? t : ba, r);
		}
		return xy;
	}

	/** The solution as "key=value" lines (two values for the nodal planes), as Momenttensor.parse reads it. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%-20s=%.0f;%.0f\n", "Strike", d_strike[0], d_strike[1]));
		sb.append(String.format("%-20s=%.0f;%.0f\n", "Rake", d_slip[0], d_slip[1]));
		sb.append(String.format("%-20s=%.0f;%.0f\n", "Dip", d_dip[0], d_dip[1]));
		sb.append(String.format("%-20s=%e\n", "Mo", d_m0[0]));
		sb.append(String.format("%-20s=%.1f\n", "Mw", d_mw[0]));
		sb.append(String.format("%-20s=%.0f\n", "Percent DC", d_pcdc[0]));
		sb.append(String.format("%-20s=%.0f\n", "Percent CLVD", d_pcclvd[0]));
		sb.append(String.format("%-20s=%.0f\n", "Percent ISO", d_pciso[0]));
		sb.append(String.format("%-20s=%e\n", "Variance", E[0]));
		sb.append(String.format("%-20s=%e\n", "Var. Red", VR[0]));
		// The variance divided by the percent double couple.
		sb.append(String.format("%-20s=%e\n", "RES/Pdc.", E[0] / d_pcdc[0]));
		sb.append(String.format("%-20s=%d\n", "QUAL", QUAL[0]));
		sb.append(String.format("%-20s=%.2f\n", "DU", DU[0]));
		return sb.toString();
	}

	/** The solution, its axes and each station's fit. */
	public String toLogFullString() {
		StringBuilder sb = new StringBuilder(toString());
		if (d_axis != null) {
			for (int i = 0; i < d_axis.length; i++) {
				sb.append(String.format("%c-axis plunge=%.0f\n", d_axis[i], d_plunge[i]));
			}
		}
		sb.append(String.format("Stations=%d\n", nsta));
		if (wdata != null) {
			for (DataPnL d : wdata) {
				sb.append(String.format("%s dist=%.1f azi=%.1f vr=%.2f\n", d.name, d.dist, Math.toDegrees(d.azi), d.vr));
			}
		}
		return sb.toString();
	}

	/**
	 * Removes the channel's pole-zero response (scale factor times poles and zeros) by spectral
	 * division, with a water level of 1% of the largest response; false without poles and zeros.
	 */
	public static boolean rminstrresp(EvtData evt, int chn) {
		com.nr.Complex[] z = evt.getZero(chn), p = evt.getPole(chn);
		double[] dat = evt.getSampData(chn);
		double sr = evt.getSampleRate(chn);
		if (z == null || p == null || dat == null || dat.length == 0 || !(sr > 0)) {
			return false;
		}
		// A scale factor of 0 is treated as 1.
		double a0 = evt.getScaleFactor(chn) == 0 ? 1 : evt.getScaleFactor(chn);
		// Pads to a power of two at least twice the length, which the commons-math transformer
		// needs; 1500 samples give 4096.
		int n = Numeric.nextPowerOf2(2 * dat.length);
		double[] x = new double[n];
		System.arraycopy(dat, 0, x, 0, dat.length);
		FastFourierTransformer fft = new FastFourierTransformer();
		Complex[] s = fft.transform(x);
		Complex[] h = new Complex[n];
		double hmax = 0;
		for (int k = 0; k < n; k++) {
			// Bins above n/2 are negative frequencies: with n 4096 at 100 Hz, bin 1 is about 0.024
			// Hz and bin 4095 about -0.024 Hz.
			double f = (k <= n / 2 ? k : k - n) * sr / n;
			com.nr.Complex r = FFTFilter.response(z.length, p.length, f, z, p).mul(a0);
			h[k] = new Complex(r.re(), r.im());
			hmax = Math.max(hmax, h[k].abs());
		}
		double wl = 0.01 * hmax;
		for (int k = 0; k < n; k++) {
			double a = h[k].abs();
			// Below the water level the response keeps its phase but takes magnitude wl; a zero
			// response becomes wl itself.
			Complex d = a >= wl ? h[k] : a == 0 ? new Complex(wl, 0) : h[k].multiply(wl / a);
			s[k] = s[k].divide(d);
		}
		Complex[] y = fft.inversetransform(s);
		// Only the first dat.length inverse samples are kept; the padding is dropped.
		for (int i = 0; i < dat.length; i++) {
			dat[i] = y[i].getReal();
		}
		return true;
	}

	/** Integrates the channel in place (trapezoids), velocity to displacement. */
	public static boolean chVelToDisp(EvtData evt, int chn) {
		double[] dat = evt.getSampData(chn);
		double sr = evt.getSampleRate(chn);
		if (dat == null || !(sr > 0)) {
			return false;
		}
		// The step is 1/sr and the first sample becomes 0; the result is copied back into the
		// channel array.
		System.arraycopy(NumericProcess.trapezium(dat, 1 / sr), 0, dat, 0, dat.length);
		return true;
	}
}
