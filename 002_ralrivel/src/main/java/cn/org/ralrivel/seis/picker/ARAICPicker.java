package cn.org.ralrivel.seis.picker;

import cn.org.ralrivel.signal.ButterFilter;
import cn.org.ralrivel.signal.Filter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ARAICPicker {
	static Logger logger = Logger.getLogger(ARAICPicker.class);

	// 带通滤波
	public static double BPF_CO1 = 0.6f;
	public static double BPF_CO2 = 6;

	private int AR_ORDER = 8;

	// PickPhase 截止频率
	public static double PP_CF1 = 0.7f;
	public static double PP_CF2 = 10;

	// SNR 窗大小
	private double SNR_WLEN = 5.0;

	private int TYPE = 1;

	// SNR ，信噪比
	private double sn, sn0;

	// 拾取时间
	private double t_pick;

	// PickPhase 过程的参数
	double pick_type0, pick_type1;
	private int naic, nar, r0_prepick;

	private static final double VAL_GAPS = 1.7976931348623157E308;

	/**
	 * p_index -1 runs STA/LTA detection; any other value is taken as the onset sample. dz is
	 * demeaned and tapered in place. The result is 0 when the AIC window does not fit around the
	 * onset.
	 */
	public int pick(double[] dz, int srate, int Nsamp, int p_index) {
		int r0_detect = 0;
		int r0_pick = 0;
		double dt = 1.0f / srate;
		double p_time = p_index * dt;
		if (p_index > 0) {
			System.out.printf("Manual P-onset:\t%.2f seconds\n", p_time);
			System.out.printf("p_index = %d\n", p_index);
		}

		remove_mean(dz, Nsamp);
		taper(dz, Nsamp);
		if (p_index == -1) {
			// 带通滤波
			double fp1 = BPF_CO1;
			// srate/2 is integer division, e.g. 41 Hz caps at 20 Hz.
			double fp2 = Math.min(BPF_CO2, srate / 2);
			Filter[] staltaFlt = ButterFilter.getButterFilter(srate, 1, "BP",
					4, fp1, fp2);
			double[] f_dz = staltaFlt[0].filter(dz);
			STALTA stalta = new STALTA(true, srate);
			r0_detect = stalta.detect_stalta(f_dz, Nsamp, dt);
			System.out.printf("STALTA onset estimate at r0=%d ", r0_detect);
		} else {
			System.out.printf("USER:  onset estimate at r0=%d, %.2f\n",
					p_index, p_time);
			r0_detect = p_index;
		}

		// 再次bpf
		double fp1 = PP_CF1;
		double fp2 = Math.min(PP_CF2, srate / 2);
		Filter[] aicFlt = ButterFilter.getButterFilter(srate, 1, "BP", 4, fp1,
				fp2);

		double[] f_dz = aicFlt[0].filter(dz);
		// SNR window is 5 s, e.g. 200 samples at 40 Hz.
		sn = signal_noise_ratio(f_dz, r0_detect, (int) (SNR_WLEN / dt));

		System.out.printf("SNR (bpf):  \t\t%f  at r0=%d\n", sn, r0_detect);

		r0_pick = araic(f_dz, r0_detect, dt, Nsamp);

		sn0 = signal_noise_ratio(dz, r0_pick, (int) (SNR_WLEN / dt));
		System.out.printf("SNR(raw):  \t\t%f  at r0=%d\n", sn0, r0_pick);
		return r0_pick;
	}

	/**
	 * Take a time window from data
	 * 
	 * @param x
	 *            L pointer to the input data
	 * @param r1
	 *            L start offset of from r1
	 * @param ns
	 *            L Number of samples to be taken
	 * @param y
	 *            L Pointer to the output data
	 * @param type
	 *            L >0 --- left to right <0 --- right to left
	 * @return false if the window runs outside the data
	 */
	boolean pickup(double[] x, int r1, int ns, double[] y, int type) {
		// A positive type copies x[r1..r1+ns-1] forward. Otherwise the same span is copied
		// reversed (y[i] = x[r1+ns-1-i]). On failure y may already be partly overwritten.
		if (type > 0) {
			for (int i = 0; i < ns; i++) {
				if ((i + r1 < 0) || (i + r1 > x.length - 1))
					return false;
				y[i] = x[r1 + i];
			}
			return true;
		} else {
			for (int i = 0; i < ns; i++) {
				if ((ns + r1 - i - 1 < 0) || (ns + r1 - i - 1 > x.length - 1))
					return false;
				y[i] = x[ns + r1 - i - 1];
			}
			return true;
		}
	}

	/**
	 * Caps ns for arcoef. nar is 4 s of samples, so rates above 500 Hz overflow these buffers.
	 */
	private static int MAXELEM = 2000;

	private double[] b1 = new double[MAXELEM];
	private double[] b2 = new double[MAXELEM];
	private double[] aa = new double[MAXELEM];

	/**
	 * Extract AR (m) coefficients
	 * 
	 * @param x
	 *            L Pointer to the selected time window
	 * @param ns
	 *            L Number of samples
	 * @param a
	 *            L Pointer to the buffer for the m coefficients
	 * @param m
	 *            L Order
	 * 
	 */
	void arcoef(double[] x, int ns, double[] a, int m) {
		double stn, std;
		int i, j, k;
		// The buffers are instance fields shared between calls, so they are cleared before each
		// fit.
		for (i = 0; i < MAXELEM; i++)
			b1[i] = b2[i] = 0.0; /* array initialization */
		for (i = 0; i < ns; i++)
			b1[i] = x[i];
		for (i = 1; i < ns; i++)
			b2[i - 1] = x[i];
		// Burg-style recursion. b1 and b2 hold forward and backward errors, and a[k] is the k-th
		// reflection coefficient, with earlier coefficients updated from aa.
		for (k = 0; k < m; k++) {
			stn = 0.0;
			std = 0.0;
			for (i = 0; i < ns - k - 1; i++) {
				stn = stn + b1[i] * b2[i];
				std = std + b1[i] * b1[i] + b2[i] * b2[i];
			}
			a[k] = -2.0 * stn / std;
			if (k > 0) {
				for (j = 0; j <= k - 1; j++)
					a[j] = aa[j] + a[k] * aa[k - j - 1];
			}
			for (i = 0; i <= k; i++) {
				aa[i] = a[i];
			}
			if (k == 0)
				aa[0] = a[0];
			for (i = 0; i < ns - k - 2; i++) {
				b1[i] = b1[i] + aa[k] * b2[i];
				b2[i] = b2[i + 1] + aa[k] * b1[i + 1];
			}
		}
		// The sign is flipped so that prerror predicts x[i] as the sum of a[l]*x[i-l-1].
		for (i = 0; i < m; i++)
			a[i] = -1.0 * a[i];
		return;
	}

	/**
	 * Compute R_AIC function
	 * 
	 * @param x
	 *            L pointer to the preceding noise model
	 * @param y
	 *            L pointer to the succeeding noise model
	 * @param n
	 *            L data number
	 * @param m
	 *            L order of pre() filter
	 * @param aic
	 *            O Output R_AIC
	 * @param model
	 *            : 0 --- single model 1 --- differential model
	 */
	void craics(double[] x, double[] y, int n, int m, double aic[], int model) {
		int i, j, k;
		double s1, s2;
		// Each split k after the m warm-up points scores k*ln(var before) + (n-m-k)*ln(var after).
		// For k=10, n-m-k=20, variances 1 and 4: 20*ln4 = 27.7. Splits with zero variance are
		// skipped and keep their earlier value.
		for (k = 1; k < n - m; k++) {
			s1 = 0.0;
			for (i = m; i < m + k; i++)
				s1 = s1 + x[i] * x[i];
			s1 = s1 / (k);
			s2 = 0.0;
			if (model == 0) {
				for (j = k + m; j < n; j++) // single noise model
					s2 = s2 + x[j] * x[j];
			} else {
				for (j = 0; j < n - (m + k); j++) // differential model
					s2 = s2 + y[j] * y[j];
			}
			s2 = s2 / (n - m - k);
			if (s1 <= 0.0 || s2 <= 0.0)
				continue;
			aic[k + m] = k * Math.log(s1) + (n - m - k) * Math.log(s2);
		}
		// The first m+1 entries copy aic[m+2], which needs n > m+2.
		for (k = 0; k <= m; k++) {
			// 为多赋值以方便调试
			aic[k] = aic[m + 2];
		}
	}

	/**
	 * Compute prediction error using AR coefficients
	 * 
	 * @param x
	 *            L pointer to the input data series
	 * @param ns
	 *            L number of samples
	 * @param y
	 *            L Output. Pointer to the error value
	 * @param a
	 *            L pointer to the coefficients
	 * @param m
	 *            L order of the model
	 * @param nm
	 *            L the size of model
	 * 
	 */
	void prerror(double[] x, int ns, double[] y, double[] a, int m, int nm) {
		int i, l;
		double s;
		// Needs ns > m; the first m errors copy y[m].
		for (i = m; i < ns; i++) {
			s = 0.0;
			for (l = 0; l < m; l++) {
				s = s + a[l] * x[i - l - 1];
			}
			y[i] = x[i] - s;
		}
		for (i = 0; i < m; i++)
			y[i] = y[m];
	}

	/**
	 * Compute prediction errors
	 * 
	 * @param fmdl
	 *            L First model data 前段
	 * @param smdl
	 *            L Second model 后段
	 * @param pref
	 *            O First model prediction 前段误差
	 * @param pres
	 *            O Second model prediction 后段误差
	 * @param aic
	 *            O AIC value 各点截断拟合方差
	 * @param naic
	 *            L Number of aic points
	 * @param a
	 *            Buffer
	 * @param b
	 *            Buffer
	 * @param m
	 *            L Order of prediction model
	 * @param nar
	 *            L Number of AR coefficients
	 * @param type
	 *            L : 0--- single model 1--- double model
	 */
	void preflt(double[] fmdl, double[] smdl, double[] pref, double[] pres,
			double[] aic, int naic, double[] a, double[] b, int m, int nar,
			int type) {

		for (int i = 0; i < naic; i++) {
			pref[i] = Double.MAX_VALUE;
			pref[i] = Double.MAX_VALUE;
			// MAX_VALUE marks gaps, so split points that craics skips are ignored later by maxmin
			// and average.
			aic[i] = Double.MAX_VALUE;
		}
		// 前0~ns-1号点自回归误差
		arcoef(fmdl, nar, a, m);
		prerror(fmdl, naic, pref, a, m, nar);
		// 假设后段自回归误差
		if (type != 0) {
			arcoef(smdl, nar, b, m);
			prerror(smdl, naic, pres, b, m, nar);
		}
		// 截断方差
		craics(pref, pres, naic, m, aic, type);
	}

	/**
	 * Compute extreme values of time series
	 * 
	 * @param x
	 *            L pointer to the input data
	 * @param n
	 *            L size of time series
	 * @param imax
	 *            O index of maximum points
	 * @param max
	 *            O
	 * @param imin
	 *            O index of minimum points
	 * @param min
	 *            O
	 * @param id
	 *            L Peak suppression: 0 means no peak suppression, 1 means 10%
	 *            peak suppression
	 */
	void maxmin(double[] x, int n, int[] imax, double[] max, int[] imin,
			double min[], int id) {

		imin[0] = imax[0] = 1;
		max[0] = min[0] = x[0];
		int start = 0;
		int end = n;
		if (id == 1) { // skip 10% of the data at each end
			// With id 1, e.g. n = 520 scans 52..467, so AIC edge effects cannot win.
			start = (int) (n * 0.1);
			end = n - start;
			max[0] = -Double.MAX_VALUE;
			min[0] = Double.MAX_VALUE;
		}
		for (int i = start; i < end; i++) {
			// gap values are ignored
			if (x[i] >= Double.MAX_VALUE)
				continue;
			if (x[i] > max[0]) {
				max[0] = x[i];
				imax[0] = i;
			}
			if (x[i] < min[0]) {
				min[0] = x[i];
				imin[0] = i;
			}
		}
	}

	/**
	 * 
	 * @param f_dz： 经过滤波和去均值的数组，后面三个参数需联调
	 * @param r0_detect
	 * @param dt
	 * @param Nsamp
	 * @return
	 */
	public int araic(double[] f_dz, int r0_detect, double dt, int Nsamp) {
		int r0_pick = 0;
		double max[] = new double[1];
		double min[] = new double[1];
		int[] imax = new int[1];
		int[] imin = new int[1];
		// At 40 Hz (dt 0.025): nar 160, naic 520, r0_prepick 320. The window starts 8 s before the
		// detection and spans 13 s.
		nar = (int) (4.0 / dt);
		naic = (int) (13.0 / dt);
		r0_prepick = (int) (8.0 / dt);

		int ar_order = 8;
		ar_order = AR_ORDER;
		if (verbose) {
			System.out.printf("nar = %d  naic = %d  r0_prepick = %d\n",
					nar, naic, r0_prepick);
		}
		int type;
		double[] fmdl = new double[naic];
		double[] smdl = new double[naic];
		double[] pref = new double[naic];
		double[] pres = new double[naic];
		double[] aic = new double[naic];
		double[] a = new double[nar];
		double[] b = new double[nar];
		int i;
		for (i = 0; i < naic; i++) {
			fmdl[i] = Double.MAX_VALUE;
			smdl[i] = Double.MAX_VALUE;
			pref[i] = Double.MAX_VALUE;
			pres[i] = Double.MAX_VALUE;
		}
		for (i = 0; i < nar; i++) {
			a[i] = 0.0;
			b[i] = 0.0;
		}

		if (verbose) {
			System.out.printf("r0_detect = %d  r0_prepick = %d\n", r0_detect,
					r0_prepick);
		}

		// TYPE is 1, so only the differential model runs. Starting at 0 runs both, and the type 1
		// pick is returned.
		for (type = TYPE; type <= 1; type++) {
			boolean ret;
			ret = pickup(f_dz, r0_detect - r0_prepick - 1, naic, fmdl, 1);
			if (ret != true) {
				return r0_pick;
			}

			if (type == 1) {
				// The same span is taken reversed, so the second AR model is fitted on the
				// window's tail.
				ret = pickup(f_dz, r0_detect - r0_prepick - 1, naic, smdl, 0);
				if (ret != true)
					return r0_pick;
			}
			preflt(fmdl, smdl, pref, pres, aic, naic, a, b, ar_order, nar, type);
			remove_mean(aic, naic);

			// 排除前后各10%,拾取最小值
			maxmin(aic, naic, imax, max, imin, min, 1);
			r0_pick = r0_detect - r0_prepick + imin[0];
			t_pick = r0_pick * dt;
			if (type == 0)
				pick_type0 = t_pick;
			if (type == 1)
				pick_type1 = t_pick;
		}
		return r0_pick;

	}

	private static double average(double[] s1, int len) {
		double val = 0;
		for (int i = 0; i < len; i++)
			if (s1[i] >= Double.MAX_VALUE)
				continue;
			else
				val += s1[i];
		// Gap entries are skipped in the sum but still counted in len, e.g. 2, 4, MAX gives 6/3 =
		// 2.
		val = val / len;
		return val;
	}

	public static double remove_mean(double[] x, int ns) {
		int i;
		double avg;
		avg = average(x, ns);
		for (i = 0; i < ns; i++) {
			x[i] -= avg;
		}
		return avg;
	}

	public static void taper(double[] x, int Nsamp) {
		int i;
		double w;
		int N = (int) (Nsamp * 0.05);
		int Nw = N / 2;
		// Rising half of a Blackman window (0 to 1) applied over 2.5% of the samples at each end,
		// e.g. 100 samples for 4000. Fewer than 40 samples leave the data untouched.
		for (i = 0; i < Nw; i++) {
			w = 0.42 - 0.5 * Math.cos(2. * Math.PI * i / N)
					+ 0.08 * Math.cos(4. * Math.PI * i / N);
			x[i] *= w;
			x[Nsamp - 1 - i] *= w;
		}
	}

	private static double signal_noise_ratio(double[] x, int r0, int winlen) {
		// Returns -1 when either window leaves the data. Sample r0 counts in both noise and
		// signal. Zero noise gives Infinity or NaN.
		if (r0 - winlen < 0 || r0 + winlen > x.length)
			return -1f;
		double signal = 0;
		double noise = 0;
		double f;
		for (int i = 0; i < winlen; i++) {

			f = x[r0 - i];
			noise += (f * f);

			f = x[r0 + i];
			signal += (f * f);

		}
		return signal / noise;
	}

	private boolean verbose = false;

	public static void main(String[] args) throws IOException {
		String fname = "TestData/AICPicker/GT_LBTB_BHZ_2.txt";
		BufferedReader br = new BufferedReader(new FileReader(fname));
		int count = 0;
		String line = null;
		// The file is read twice: once to count lines, then to parse one value per line.
		while ((line = br.readLine()) != null)
			count++;
		br.close();

		double[] v = new double[count];
		br = new BufferedReader(new FileReader(fname));
		for (int i = 0; i < count; i++) {
			line = br.readLine();
			v[i] = Double.parseDouble(line.trim());
		}
		br.close();

		ARAICPicker araic = new ARAICPicker();
		int srate = 40;
		// Manual onset at sample 3000, which is 75 s at 40 Hz.
		int p_index = 3000;
		int p_pick = araic.pick(v, srate, v.length, p_index);
		System.out.println(p_pick);
	}
}
