/*
 * Fills the factor list for the cfft99 transforms.
 */
package cn.org.ralrivel.signal.cfft99;

public class Fax {
	private Fax() {
	}

	/**
	 * Factors n (mode 1 or 8) or n/2 (other modes, for a real transform of even length n) into
	 * ifax[off+1..]: the 4s first, then a 2, the 3s, the 5s and any larger prime factors.
	 * ifax[off] gets the number of factors, or -99 when n is odd in the half-length modes.
	 */
	public static void fax(int[] ifax, int off, int n, int mode) {
		int nn = n;
		int m = Math.abs(mode);
		if (m != 1 && m != 8) {
			if (n % 2 != 0) {
				ifax[off] = -99;
				return;
			}
			nn = n / 2;
		}
		int k = 0;
		// Example: n 48 in mode 1 gives 4, 4 and 3, so ifax[off] is 3; mode 2 factors 24 into 4, 2
		// and 3.
		while (nn % 4 == 0) {
			ifax[off + ++k] = 4;
			nn /= 4;
		}
		// After the 4s at most one 2 is left, so trial division yields the order described above.
		for (int f = 2; nn > 1; f++) {
			while (nn % f == 0) {
				ifax[off + ++k] = f;
				nn /= f;
			}
		}
		ifax[off] = k;
	}
}
