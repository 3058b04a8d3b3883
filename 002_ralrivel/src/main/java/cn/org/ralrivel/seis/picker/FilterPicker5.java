/*
 * Runs FilterPicker on one channel: CallFP5 wraps the private pick so that channels can be
 * submitted to an executor, and PD returns the picks with their channel number. pick makes two
 * passes. The first builds the characteristic function cf, and for each sample the band where it
 * peaks. The second scans cf for triggers and keeps those that pass the mean test.
 */
package cn.org.ralrivel.seis.picker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * FilterPicker (Lomax, Satriano and Vassallo, 2012): the series runs through a set of band-pass
 * filters whose periods double from 2*dt up to filterWindow; each band's squared output is
 * normalised by its running mean and deviation over longTermWindow, and the summary
 * characteristic function is the largest of the bands. A trigger is a rise above thres1; it
 * becomes a pick when the mean characteristic function over the next tUpEvent seconds exceeds
 * thres2. The onset is sought back from the trigger to where the function left the noise, at
 * most one period of the triggering band.
 */
public class FilterPicker5 {
	private FilterPicker5() {
	}

	public static class PD {
		public int chn;
		public Iterable<PickData> pd;

		public PD(int chn, Iterable<PickData> pd) {
			this.chn = chn;
			this.pd = pd;
		}
	}

	public static class CallFP5 implements Callable<PD> {
		private int chn;
		private double dt;
		private double[] x;
		private double longTermWindow, thres1, thres2, tUpEvent, filterWindow;
		private boolean firstOnly;

		public CallFP5(int chn, double dt, double[] x, double longTermWindow, double thres1, double thres2,
				double tUpEvent, double filterWindow, boolean firstOnly) {
			this.chn = chn;
			this.dt = dt;
			this.x = x;
			this.longTermWindow = longTermWindow;
			this.thres1 = thres1;
			this.thres2 = thres2;
			this.tUpEvent = tUpEvent;
			this.filterWindow = filterWindow;
			this.firstOnly = firstOnly;
		}

		public PD call() {
			return new PD(chn, pick(dt, x, longTermWindow, thres1, thres2, tUpEvent, filterWindow, firstOnly));
		}
	}

	private static List<PickData> pick(double dt, double[] x, double longTermWindow, double thres1, double thres2,
			double tUpEvent, double filterWindow, boolean firstOnly) {
		int n = x.length;
		// Example: dt 0.01 and filterWindow 0.3 stop at nBand 4, with bands of period 0.02, 0.04,
		// 0.08 and 0.16 s.
		int nBand = 1;
		while (2 * dt * (1 << nBand) <= filterWindow)
			nBand++;
		// Smoothing weight of the running statistics, one over the long-term window in samples,
		// e.g. 0.001 for dt 0.01 and a 10 s window.
		double c = Math.min(1.0, dt / longTermWindow);
		double[] cf = new double[n];
		int[] band = new int[n];
		double[] hp1 = new double[nBand], hp2 = new double[nBand], lp1 = new double[nBand], lp2 = new double[nBand];
		double[] mean = new double[nBand], var = new double[nBand];
		double xold = n > 0 ? x[0] : 0;
		int nWarm = (int) (longTermWindow / dt);
		for (int i = 0; i < n; i++) {
			double dx = x[i] - xold;
			xold = x[i];
			cf[i] = 0;
			double[] e = new double[nBand];
			for (int k = 0; k < nBand; k++) {
				double rc = 2 * dt * (1 << k) / (2 * Math.PI);
				double a = rc / (rc + dt), b = dt / (rc + dt);
				// two one-pole high-passes and two one-pole low-passes at the band period
				double h1 = a * (hp1[k] + dx);
				// This reads hp1[k] before it is overwritten, so the two assignments below must
				// stay after this line.
				double h2 = a * (hp2[k] + h1 - hp1[k]);
				hp1[k] = h1;
				hp2[k] = h2;
				lp1[k] += b * (h2 - lp1[k]);
				lp2[k] += b * (lp1[k] - lp2[k]);
				e[k] = lp2[k] * lp2[k];
				double sd = Math.sqrt(var[k]);
				double cfk = sd > 0 ? (e[k] - mean[k]) / sd : 0;
				if (cfk > cf[i]) {
					cf[i] = cfk;
					band[i] = k;
				}
			}
			// The first nWarm samples always train the statistics, and their cf is then forced to
			// 0 so that no trigger can fall inside the warm-up.
			if (i < nWarm || cf[i] < thres1) {
				// statistics follow the noise only
				for (int k = 0; k < nBand; k++) {
					double d = e[k] - mean[k];
					mean[k] += c * d;
					var[k] += c * (d * d - var[k]);
				}
			}
			if (i < nWarm)
				cf[i] = 0;
		}

		List<PickData> picks = new ArrayList<PickData>();
		int nUp = Math.max(1, (int) (tUpEvent / dt));
		boolean armed = true;
		for (int i = 1; i < n; i++) {
			if (!armed) {
				if (cf[i] < thres1)
					armed = true;
				continue;
			}
			// A trigger needs an upward crossing; after one, the picker stays disarmed until cf
			// drops back below thres1.
			if (cf[i] <= thres1 || cf[i - 1] > thres1)
				continue;
			armed = false;
			// The mean window would run past the data, and so would that of any later trigger, so
			// scanning ends here.
			if (i + nUp > n)
				break;
			double sum = 0;
			for (int j = i; j < i + nUp; j++)
				sum += cf[j];
			if (sum / nUp <= thres2)
				continue;
			// One period of the triggering band is 2*2^k samples, e.g. 8 for band 2; the walk back
			// stops there, at a non-positive cf, or where cf stops falling.
			int back = i - 2 * (1 << band[i]);
			int i0 = i;
			while (i0 > 0 && i0 > back && cf[i0 - 1] > 0 && cf[i0 - 1] < cf[i0])
				i0--;
			picks.add(new PickData(i0, i));
			if (firstOnly)
				break;
		}
		return picks;
	}
}
