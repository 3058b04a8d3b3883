/*
 * Filters a sampled signal in the frequency domain with an analog response built from zeros, poles
 * and a gain factor. apply zero-pads the signal to nfft points and transforms it. It then
 * multiplies bins 0..nfft/2 by response(f) times norm, rebuilds the upper half as complex
 * conjugates, and transforms back into the caller's array. response, normalf and the static
 * response all evaluate H(jω)=Π(jω−z)/Π(jω−p) with ω=2πf. groupDelay and phsdelay derive delays
 * from the phase of that response, and static instances hold preset zero/pole sets.
 */
package cn.org.ralrivel.signal;

import com.nr.Complex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

public class FFTFilter {

	/**
	 * s-plane roots compared against jω = 2πf·j; the no-argument constructor leaves both arrays
	 * null.
	 */
	private Complex[] pole;
	private Complex[] zero;
	/**
	 * Gain applied to every weighted bin in apply; response itself does not use it.
	 */
	private double norm = 1;
	
	public FFTFilter() {
	}

	/**
	 * 构造函数，零极点，其它依次传递。
	 */
	public FFTFilter(Complex[] zero, Complex[] pole, double norm) {
		this.zero    = zero;
		this.pole    = pole;
		this.norm    = norm;
	}

	
	/**
	 * 在给定的频率响应下对信号作滤波。
	 * @param fs 信号，最后滤波的信号传递会该数组。
	 * @param fsamp 信号抽样率
	 *
	 */
	public void apply(double[] fs, double fsamp) {
		int samp=fs.length;
		int nfft=Numeric.nextPowerOf2(samp);
		double re[]=new double[nfft];
		double im[]=new double[nfft];
		
		// Samples past samp are zero, so the transform sees nfft points.
		for (int i=0; i<nfft; i++) {
			if (i<samp) {
				re[i]=fs[i];
			} else {
				re[i]=(double)(0);
			}
			im[i]=0;
		}

		// doFFT
		FFT afft=new FFT();
		// degree=nFFT
		// direction to do FFT(=1 inverse -1)
		afft.doFFT(re,im, nfft,-1);
		
		// Only bins 0..nfft/2 are weighted, and bin i lies at i·fsamp/nfft Hz; for example nfft=8
		// and fsamp=50 put bin 2 at 12.5 Hz. Bin nfft−i is set to the conjugate of bin i so that
		// the spectrum stays Hermitian and the inverse transform stays real.
		for (int i=0; i<=nfft/2; i++) {
			double freq= ((double)i)/nfft*fsamp;
			Complex a=new Complex(re[i], im[i]);
			Complex b=response(freq);
			Complex c=a.mul(b);
			re[i]=c.re()*norm;
			im[i]=c.im()*norm;
			// Bin 0 and the Nyquist bin nfft/2 have no mirror partner.
			if (i != 0 && i != nfft / 2) {
				re[nfft - i] = re[i];
				im[nfft - i] = -im[i];
			}
		}
		
		// doFFT
		afft.doFFT(re,im, nfft,1);
		re=afft.getReal();
		// Only the first samp outputs are copied back; the padded tail is dropped.
		for (int i=0; i<samp; i++) {
			fs[i]=re[i];
		}
	}

	/**
	 * Each zero multiplies and each pole divides by (jω − root). The Wood-Anderson presets have a
	 * zero at 0, so at f = 0 the factor jω − 0 is 0 and the response is 0.
	 */
	public Complex response(double freq) {
		Complex rsp=new Complex(1.0,0);
		Complex jomg=new Complex(0,2.0*Math.PI*freq);
		Complex c=new Complex(0,0);
		for (int i=0; i<zero.length; i++) {
			c=jomg.sub(zero[i]);
			rsp=rsp.mul(c);
		}
		for (int i=0; i<pole.length; i++) {
			c=jomg.sub(pole[i]);
			rsp=rsp.div(c);
		}
		return rsp;
	}
	
	/**
	 * Same product, but only over the first nz entries of z and the first np entries of p, so the
	 * arrays may be longer than the counts.
	 */
	public static Complex response(int nz, int np, double freq, Complex[] z, Complex[] p) {
		Complex rsp=new Complex(1.0,0);
		Complex jomg=new Complex(0,2.0*Math.PI*freq);
		Complex c=new Complex(0,0);
		for (int i=0; i<nz; i++) {
			c=jomg.sub(z[i]);
			rsp=rsp.mul(c);
		}
		for (int i=0; i<np; i++) {
			c=jomg.sub(p[i]);
			rsp=rsp.div(c);
		}
		return rsp;
	}
	
	/**
	 * Returns |H(f)|·A0; main0 takes the reciprocal with A0 = 1 and f = 1 to get the factor giving
	 * unit gain at 1 Hz.
	 */
	public static double normalf(Complex[] zero, Complex[] pole, double A0, double freq) {
		Complex rsp=new Complex(1.0,0);
		Complex jomg=new Complex(0,2.0*Math.PI*freq);
		Complex c=new Complex(0,0);
		for (int i=0; i<zero.length; i++) {
			c=jomg.sub(zero[i]);
			rsp=rsp.mul(c);
		}
		for (int i=0; i<pole.length; i++) {
			c=jomg.sub(pole[i]);
			rsp=rsp.div(c);
		}
		return rsp.mod()*A0;
	}

	/**
	 * Approximates −dφ/dω with a forward difference over 0.001 Hz, which is 2π·0.001 rad/s in ω.
	 */
	public double groupDelay(double f) {
		Complex rsp1=response(f);
		Complex rsp2=response(f+0.001);
		double pha1=Math.atan2(rsp1.im(), rsp1.re());
		double pha2=Math.atan2(rsp2.im(), rsp2.re());
		
		return -(pha2-pha1)/(2.0*Math.PI*0.001);
		
	}
	
	/**
	 * Phase delay −φ/ω; at f = 0 the double division by zero yields infinity or NaN instead of
	 * throwing.
	 */
	public double phsdelay(double f) {
		Complex rsp = response(f);
		double pha = Math.atan2(rsp.im(), rsp.re());

		return -pha / (f * 2 * Math.PI);

	}

	/**
	 * Wood-Anderson 仪器响应
	 */
	public final static FFTFilter WoodAnderson_VEL;

	/**
	 * Same zeros, poles and norm as WoodAnderson_VEL.
	 */
	public final static FFTFilter WoodAnderson_VEL_GFZ;
	

	static {
		// @formatter:off
		WoodAnderson_VEL = new FFTFilter(
		new Complex[] { // Zero
		new Complex(0, 0), 
		}, 
		new Complex[] { // pole
		new Complex(-5.4192, 5.6848), 
		new Complex(-5.4192, -5.6848),
		}, 
		0.999375  // Norm
		);
		// @formatter:on
		// @formatter:off
		WoodAnderson_VEL_GFZ = new FFTFilter(
				new Complex[] { // Zero
				new Complex(0, 0), 
				}, 
				new Complex[] { // pole
				new Complex(-5.4192,5.6848),
				new Complex(-5.4192,-5.6848),
				}, 
				0.999375  // Norm, Constant sensitivity
				);
				// @formatter:on
		
	}

	/**
	 * Has one more zero at the origin than the velocity preset, which multiplies the response by
	 * another jω.
	 */
	public final static FFTFilter WoodAnderson_DIS;
	static {
		// @formatter:off
		WoodAnderson_DIS = new FFTFilter(
		new Complex[] { // Zero
		new Complex(0, 0), 
		new Complex(0, 0), 		
		}, 
		new Complex[] { // pole
		new Complex(-5.4192, 5.6848), 
		new Complex(-5.4192, -5.6848),
		}, 
		0.999375  // Norm
		);
		// @formatter:on
	}
	
	public final static FFTFilter WWSSN_SP_VEL_GFZ;

	static {
		// @formatter:off
		WWSSN_SP_VEL_GFZ = new FFTFilter(
				new Complex[] { // Zeros
				new Complex(0, 0), 
				new Complex(0, 0), 
				}, 
				new Complex[] { // Poles
				new Complex(-4.009271,-4.442279), 
				new Complex(-4.009271,4.442279), 
				new Complex(-4.607669,-6.996659), 
				new Complex(-4.607669,6.996659),
				}, 
				16.131132869797597  // Norm, Constant sensitivity
				);
				// @formatter:on
	}
	
	public final static FFTFilter WWSSN_SP_VEL;

	static {
		// @formatter:off
		WWSSN_SP_VEL = new FFTFilter(
				new Complex[] { // Zeros
				new Complex(0, 0), 
				new Complex(0, 0), 
				}, 
				new Complex[] { // Poles
				new Complex(-3.73, 6.22), 
				new Complex(-3.73, -6.22), 
				new Complex(-5.61, 0), 
				new Complex(-13.2, 0), 
				new Complex(-21.1, 0),
				}, 
				531.9  // Norm, Constant sensitivity
				);
				// @formatter:on
	}

	public final static FFTFilter WWSSN_SP_DIS;

	static {
		// @formatter:off
		WWSSN_SP_DIS = new FFTFilter(
				new Complex[] { // Zeros
				new Complex(0, 0),
				new Complex(0, 0),
				new Complex(0, 0),
				}, 
				new Complex[] { // Poles
				new Complex(-4.009271,-4.442279), 
				new Complex(-4.009271,4.442279), 
				new Complex(-4.607669,-6.996659), 
				new Complex(-4.607669,6.996659),
				}, 
				16.131132869797597  // Norm, Constant sensitivity
				);
				// @formatter:on
	}

	
	public static void main0(String args[]) throws Exception{
		Complex[] z={};
		Complex[] p={new Complex(-856.1,-1121.08), new Complex(-856.1,1121.08), new Complex(-56.32,-3480.67), new Complex(-56.32,3480.67)};
		double b=normalf(z, p, 1, 1);
		System.out.println("A0="+(1/b));
	}

	/**
	 * Reads 55000 values one per line, filters them with WoodAnderson_VEL at 50 samples per
	 * second, and writes them back one per line; a shorter input hands null to parseDouble, which
	 * throws.
	 */
	public static void main(String args[]) throws Exception {
		double[] v = new double[55000];
		BufferedReader br = new BufferedReader(new FileReader("/tmp/HSH.txt"));
		for (int i = 0; i < v.length; i++) {
			v[i] = Double.parseDouble(br.readLine());
		}
		br.close();
		
		FFTFilter p = WoodAnderson_VEL;
		p.apply(v, 50);
		
		
		try {
		FileWriter fos = new FileWriter("/tmp/result.txt");
		for (int i=0; i<v.length; i++) {
			fos.write(v[i]+"\n");
		}
		fos.close();
		}
		catch (Exception e) {
		}

		

	}
}
