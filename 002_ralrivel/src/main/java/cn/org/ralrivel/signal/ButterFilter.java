/*
 * Designs one IIR filter and hands out n Filter objects built from its coefficients.
 */
package cn.org.ralrivel.signal;

import cn.org.ralrivel.signal.filter.design.IIRFilter;

public class ButterFilter {
	private ButterFilter() {
	}

	/**
	 * n Butterworth filters of one design, each with its own state. type is "LP", "HP" (corner f1)
	 * or "BP" (f1 to f2); order is the order per band edge, so a "BP" of order 4 has 8 poles.
	 */
	public static Filter[] getButterFilter(double sampleRate, int n, String type, int order, double f1, double f2) {
		IIRFilter iir = new IIRFilter();
		iir.setFilterType(type);
		// IIRFilter is given the total order, e.g. 8 for a band-pass of order 4.
		iir.setOrder("BP".equals(type) ? order * 2 : order);
		iir.setFreq1(f1);
		iir.setFreq2(f2);
		iir.setRate(sampleRate);
		iir.design();
		Filter[] filters = new Filter[n];
		for (int i = 0; i < n; i++) {
			// Each filter gets its own copy of the coefficient arrays, so no two filters share
			// them.
			filters[i] = new Filter(iir.getNumCoeff().clone(), iir.getDenCoeff().clone());
			filters[i].setName(type);
		}
		return filters;
	}
}
