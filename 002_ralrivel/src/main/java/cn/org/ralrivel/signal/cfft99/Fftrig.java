package cn.org.ralrivel.signal.cfft99;

public class Fftrig {
	/**
	 *<pre>
	 * SUBROUTINE FFTRIG(TRIGS,N,MODE)
	 *-----------------------------------------------------------------------
	 *
	 * 准备FFT中的正余弦表
	 *
	 *-----------------------------------------------------------------------
	 * IMODE:
	 *  1 OR 8............. REAL TRANSFORM
	 *  2.................. TRIG FUNCTIONS NEEDED FOR COMPLEX TRANSFORM
	 *  3.................. TRIG FUNCTIONS NEEDED FOR SINE TRANSFORM
	 *  4.................. TRIG FUNCTIONS NEEDED FOR COSINE TRANSFORM
	 *  5.................. OTHER (NUMBER OF ELEMENTS)
	 *
	 * @param trigs N length vector
	 * @param trigsOffset offset into trigs
	 * @param n length of transform 
	 * @param mode transform mode
	 *
	 *</pre>
	 */
	public static void fftrig(double [] trigs, int trigsOffset, int n, int mode) {
		
		int nh = 0;
		
		double pi = 0.0;
		int nn = 0;
		double angle = 0.0;
		double del = 0.0;

		int imode = 0;
		int i = 0;
		// indices
		int l = 0;
		int la = 0;

		// Gives pi as 2*asin(1).
		pi = 2.0 * Math.asin(1.0);

		imode = Math.abs(mode);
		nn = n;
		// Modes 2 to 5 build on half the length. For example, n=8 gives nn=4 and del=pi/2.
		if ((imode > 1) && (imode < 6)) {
			nn = n / 2;
		}
		del = (pi + pi) / nn;
		l = nn + nn;
		// 对应fortran格式转换 i +=2
		int trigStep = 2;
		// Writes nn cos/sin pairs at angles 2*pi*k/nn into slots 0..2*nn-1. With nn=4 the angles
		// are 0, pi/2, pi and 3*pi/2.
		for (i = 1; i <= l; i+=trigStep) {
			angle = 0.5F * (i - 1) * del;
			trigs[i - 1 +trigsOffset] = Math.cos(angle);
			trigs[i + 1 - 1+trigsOffset] = Math.sin(angle);
		}
		
		// 1/8在此返回
		if (imode == 1)
			return;
		if (imode == 8)
			return;
		
		del = 0.5F * del;
		nh = (nn + 1) / 2;
		l = nh + nh;
		la = nn + nn;
		int laStep = 2;
		// Writes (nn+1)/2 pairs at angles k*pi/nn, starting after the first block. For n=8 this
		// uses slots 0..11, within the 13 that makeTrigs allocates.
		for (i = 1; i <= l; i += laStep) {
			angle = 0.5F * (i - 1) * del;
			trigs[la + i - 1+trigsOffset] = Math.cos(angle);
			trigs[la + i + 1 - 1+trigsOffset] = Math.sin(angle);
		}
		// 2/3在此返回
		if (imode <= 3)
			return;
		
		del = 0.5F * del;
		la = la + nn;
		// mode=5, 只有正弦
		if (mode == 5) {
			del = 0.5F * del;
			for (i = 2; i <= n; i++) {
				angle = (i - 1) * del;
				trigs[la + i - 1+trigsOffset] = Math.sin(angle);
			}
			return;
		}
		
		// The 2*sin values start after a further nn slots and fill indices 1..nn-1 of that block.
		for (i = 2; i <= nn; i++) {
			angle = (i - 1) * del;
			trigs[la + i - 1+trigsOffset] = 2. * Math.sin(angle);
		}

		return;

	}
}
