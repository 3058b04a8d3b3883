/*
 * Builds a first-order filter from gain g and pole factor q by loading numerator and denominator
 * coefficients into the inherited Filter.
 */
package cn.org.ralrivel.signal.seismograph;

public class HiPassFilter extends SeisFilter{
	public HiPassFilter(double g,double q){
		// 1+Q*1/S-Q*1/S*S
		// ------------------
		// 2*g 2*S*g
        // (1+Q)*S
        // --------
        //  2*g
        //---------------
        //  S-Q
        double[] b = new double[]{(1+q)/2/g,-(1+q)/2/g};
        double[] a = new double[]{1,-q};
        filter.set(b, a);
        filter.setName("HiPass");
	}
}
