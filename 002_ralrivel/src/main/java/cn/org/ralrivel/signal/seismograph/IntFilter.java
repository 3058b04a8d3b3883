/*
 * Runs a HiPassFilter ahead of its own first-order stage, which has equal numerator terms scaled
 * by (1+q)/(4·srate) and shares the pole factor q.
 */
package cn.org.ralrivel.signal.seismograph;

public class IntFilter extends SeisFilter{
	private HiPassFilter hp;
	public IntFilter(double srate,double g,double q){
		hp = new HiPassFilter(g,q);
        double[] b = new double[]{(1+q)/2/2/srate,(1+q)/2/2/srate};
        double[] a = new double[]{1,-q};
        filter.set(b, a);
        filter.setName("Int");
	}
	@Override
	public double filter(double v){
		return filter.filter(hp.filter(v));
	}
	@Override
	public double[] filter(double[] x){
		return filter.filter(hp.filter(x));
	}
}
