package cn.org.ralrivel.signal.cfft99;

public class Fftfax {
	// 模式
	private static int mode = 3;
	/**
	 * <pre>
	 * SUBROUTINE FFTFAX(N,IFAX,TRIGS)
	 *-----------------------------------------------------------------------
	 * 准备FFT工作(FAX和TRIGS)
	 *-----------------------------------------------------------------------
	 *
	 * N IS THE NUMBER TO BE FACTORED
	 *
	 * IFAX IS A SEQUENTIAL LIST OF THE FACTORS OF N
	 *
	 * TRIGS IS A LIST OF TRIGONOMETRIC FUNCTIONS NEEDED FOR THE
	 *  TRANSFORM
	 *
	 * @param n 第一步变换分量数
	 * @param ifax:
	 *            返回因子数 ifax(0)=nf
	 *            返回因子 ifax(1,...)=fact[]
	 * @param trigs:
	 *            返回正余弦函数表
	 * 
	 * *** N is assumed to be an even number (to keep things smaller)
	 */
	public static void fftfax(int n, int ifax[], int ifaxOffset, double []trigs, int trigsOffset) {

		// The mode passed to Fax and Fftrig is always 3, so the table gets the sine-transform
		// layout.
		Fax.fax(ifax, ifaxOffset, n, mode);

		int i = 0;
		// ifax[0] holds the factor count, so ifax[i] is the last factor.
		i = ifax[0+ifaxOffset];
		
		// 最后一个因子大于5或n<=4时标记为不可用
		if (ifax[i + 1 - 1+ifaxOffset] > 5 || n <= 4) {
			ifax[0+ifaxOffset] = -99;
		}

		// Also catches a count of zero or less from Fax, so no table is built for a length that
		// cannot be used.
		if (ifax[0+ifaxOffset] <= 0) {
			return;
		}
		// 准备正余弦表
		Fftrig.fftrig(trigs, trigsOffset, n, mode);
	}
}
