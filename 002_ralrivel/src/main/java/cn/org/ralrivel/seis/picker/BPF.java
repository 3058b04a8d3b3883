package cn.org.ralrivel.seis.picker;

/** A Butterworth recursive bandpass filter. */

class BPF {
    int    SPS;
    int    FILTER_ORDER;
    double FC1, FC2;
    double H0,H2,H4,K1,K2,K3,K4;

    /** A func that calculates the gain of a bandpass filter (returns A0) */
	double calc_A0() {
		double B1,B2,B3,B4,gnum,gden,gain;
		double wk, wc;
		// fr is the harmonic mean of the two corners; FC1=10, FC2=1 gives fr≈1.82.
		double fr = 1/((1/FC1 + 1/FC2) / 2);
		wk = 2*Math.PI*FC2;
		wc = 2*Math.PI*FC1;
		B1 = 1.414213562 * wk + 1.414213562 * wc;
		B2 = wk*wk + 2*wc*wk + wc*wc;
		B3 = 1.414213562 * wc*wk*wk + 1.414213562 * wk*wc*wc;
		B4 = wc*wc*wk*wk;
		double omega = 2*Math.PI*fr;
		gnum = omega*omega*omega*omega-B2*omega*omega+B4;
		gden = -B1*omega*omega*omega+B3*omega;
		gain = Math.sqrt(gnum*gnum + gden*gden) / (omega*omega);
		return gain;
	}

	/** A func that calculates coef for a bandpass filter */
	void bp_butter_coef(double cf_fs) {
		double A,B,C,D,E,F1,F2,F3,F4,F5;
		double fs,fc1;
		double wc,wk,G;

		SPS    = (int) cf_fs;
		fs     = cf_fs;
		FILTER_ORDER   = 4;
		/* keep FC1 as the higher corner frequency */
		if (FC1<FC2) {
			fc1 = FC1;
			FC1 = FC2;
			FC2 = fc1;
		}

		G = calc_A0();
		// SPS is the rate truncated to an int; SPS=100 divides the gain by 40000.
		G = G / (double) (2*SPS*2*SPS);

		// The tan terms prewarp the corners for the bilinear transform, so both must lie below
		// fs/2.
		wc    = Math.tan(Math.PI*FC1/fs);
		wk    = Math.tan(Math.PI*FC2/fs);

		A  = 1.0;
		B  = 1.414213562*wk + 1.414213562*wc;
		C  = wk*wk + 2*wc*wk + wc*wc;
		D  = 1.414213562*wc*wk*wk + 1.414213562*wk*wc*wc;
		E  = wc*wc*wk*wk;

		F1 = A + B + C + D + E;
		F2 = -4*A - 2*B + 2*D + 4*E;
		F3 = 6*A - 2*C + 6*E;
		F4 = -4*A + 2*B + -2*D + 4*E;
		F5 = A - B + C - D + E;

		H0 = G/F1;
		H2 = -2*G/F1;
		H4 = G/F1;

		K1 = -F2/F1;
		K2 = -F3/F1;
		K3 = -F4/F1;
		K4 = -F5/F1;
	}

	/** A func that applies a butterworth recursive bandpass filter
	 * on an array of doubles. */
	double[] bp_butterworth(double[] x, int ns, double cf1, double cf2, double sps) {
		FC1 = cf1;
		FC2 = cf2;
		bp_butter_coef(sps);
		double[] y = new double[ns];
		// Samples before the start count as zero; ns and x.length must both be at least 4.
		y[0] = H0 * x[0];
		y[1] = H0 * x[1] + K1 * y[0];
		y[2] = H0 * x[2] + H2 * x[0] + K1 * y[1] + K2 * y[0];
		y[3] = H0 * x[3] + H2 * x[1] + K1 * y[2] + K2 * y[1] + K3 * y[0];
		for (int i = 4; i < ns; i++) {
			y[i] = H0 * x[i] + H2 * x[i-2] + H4 * x[i-4] + K1 * y[i-1] +
				K2 * y[i-2] + K3 * y[i-3] + K4 * y[i-4];
		}
		// bp_butter_coef always sets FILTER_ORDER to 4, so the second pass always runs.
		if (FILTER_ORDER > 2) {
			bp_butterworth2(y,ns);
		}
		double retv[] = new double[ns];
		for (int i = 0; i < ns; i++) {
			retv[i] = y[i];
		}
		return retv;
	}

	/** A func that applies a butterworth recursive bandpass filter
	 * on an array of doubles, in place. */
	void bp_butterworth2(double[] x, int ns) {
		double[] z = new double[ns];
		z[0] = H0 * x[0];
		z[1] = H0 * x[1] + K1 * z[0];
		z[2] = H0 * x[2] + H2 * x[0] + K1 * z[1] + K2 * z[0];
		z[3] = H0 * x[3] + H2 * x[1] + K1 * z[2] + K2 * z[1] + K3 * z[0];
		for (int i = 4; i < ns; i++)
			z[i] = H0 * x[i] + H2 * x[i-2] + H4 * x[i-4] + K1 * z[i-1] +
				K2 * z[i-2] + K3 * z[i-3] + K4 * z[i-4];

		// Copying back makes the caller's array hold the output.
		for (int i = 0; i < ns; i++) {x[i] = z[i];}
	}
}
