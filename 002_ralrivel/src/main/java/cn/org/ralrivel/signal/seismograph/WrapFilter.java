/*
 * Copies another Filter's numerator and denominator coefficients and its name into the inherited
 * filter field.
 */
package cn.org.ralrivel.signal.seismograph;

import cn.org.ralrivel.signal.Filter;

public class WrapFilter extends SeisFilter{
	public WrapFilter(Filter flt)
	{
		filter.set(flt.getNumCoef(), flt.getDenCoef());
		filter.setName(flt.getName());
	}
}
