/*
 * Serializable holder for one sampled waveform: a time axis t with matching radial r and vertical
 * z series, read through getters.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import java.io.Serializable;

public class TheoryWaveform implements Serializable {

	private static final long serialVersionUID = 1L;

	int zz, nn;
	int np = 0;
	double dt = 0;

	double[] t = null;

	double[] r = null;

	double[] z = null;

	public double[] getT() {
		return t;
	}

	public double[] getR() {
		return r;
	}

	public double[] getZ() {
		return z;
	}
}
