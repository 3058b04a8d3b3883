package cn.org.ralrivel.signal.seismograph;

import cn.org.ralrivel.signal.cfft99.Fftfax;

import org.apache.log4j.Logger;

/**
 * FFT 的前处理
 */
public class PrepFFT {
	
	static Logger logger = Logger.getLogger(PrepFFT.class);
	
	public static final int N_FAC = 30;
    public static final int N_RADIX = 3;

    public final static int FFT_EXTRA = 2;
	
    /**largest nfft the factor list has been built up to */
    private static int last_nfft = 1;          

    /**
     * pointer to head of list
     */
    private static FACT fft_list = null;

	/**small primes*/
	private static int[] prime = { 2, 3, 5 };

	/**
	 * Constructs a new PrepFFT
	 * 
	 */
	private PrepFFT() {
	}

	/**
	 * Extends the ascending list of numbers whose only factors are 2, 3 and 5 until every entry up
	 * to new_nfft has been expanded. Returns -2 if the entry equal to last_nfft can no longer be
	 * found in the list.
	 */
	private static int buildFacList(int new_nfft) {
		FACT ths, next;
		if (last_nfft == 1) {
			fft_list = new FACT();
			ths = fft_list;
			ths.nfft = prime[0];
			ths.fact_power[0] = 1;
			next = ths;
			// With last_nfft still 1 this adds 3 and 5, so the list starts as 2, 3, 5.
			for (int i = 1; i < N_RADIX; i++) {
				next.next = new FACT();
				next = next.next;
				next.nfft = last_nfft * prime[i];
				next.fact_power[i]++;
			}
		} else {
			ths = fft_list;
			while (ths.nfft < last_nfft) {
				if (ths.next == null) {
					logger.info(String.format("buildFacList: Walked off end of list this %d last %d\n", ths.nfft, last_nfft));
					if (logger.isDebugEnabled()) {
						printFacList();
					}
					return -2;
				}
				ths = ths.next;
			}
			if (ths.nfft != last_nfft) {
				logger.info(String.format("buildFacList: last %d does not match this %d\n", last_nfft, ths.nfft));
				if (logger.isDebugEnabled()) {
					printFacList();
				}
				return -2;
			}
		}
		last_nfft = ths.nfft;
		// Each expanded entry inserts its multiples by 2, 3 and 5 in sorted position and skips
		// those already present, so the list stays ordered with no duplicates. From 2, 3, 5 with
		// new_nfft 7, expansion stops at 8, giving 2,3,4,5,6,8,9,10,12,15,18,20,25,30.
		while (ths.nfft <= new_nfft) {
			FACT ins_before = ths;	// insert before the next biggest
			for (int i = 0; i < N_RADIX; i++) {
				int next_nfft = last_nfft * prime[i];
				while (ins_before.next != null && ins_before.next.nfft < next_nfft)
					ins_before = ins_before.next;
				if (ins_before.next != null && ins_before.next.nfft == next_nfft) {
					// already there
				} else {
					next = new FACT();
					next.nfft = next_nfft;
					for (int j = 0; j < N_RADIX; j++)
						next.fact_power[j] = ths.fact_power[j];
					next.fact_power[i]++;
					next.next = ins_before.next;
					ins_before.next = next;
				}
			}
			// Never null here, because ths*2 was just inserted after ths.
			ths = ths.next;
			last_nfft = ths.nfft;
		}
		return 0;
	}

	/**
	 * Finds the smallest even length in the list that is at least n and
	 * factorable by 2, 3 and 5, extending the list if needed.
	 * 
	 * @param n
	 *            number to factor
	 * @param pf
	 *            receives the matching list entry in pf[0]
	 * @return the chosen length, or a negative value on failure
	 */
	public static int prepFFT(int n, FACT[] pf) {
		FACT ths = new FACT();
		if (n > last_nfft) {
			int rc;
			if ((rc = buildFacList(n)) < 0)
				return rc;
		}

		ths = fft_list;
		// Odd lengths are passed over, so n 9 yields 10 rather than 9.
		while ((ths.nfft < n || ths.nfft % 2 == 1) && ths.next != null) {
			ths = ths.next;
		}
		// Trig tables are built once per entry and reused on later calls.
		if (ths.trigs == null) {// no FFT trigs
			if (makeTrigs(ths) < 0)
				return -1;
		}
		pf[0] = ths;
		return ths.nfft;
	}

	private static void printFacList() {
		FACT ths = fft_list;
		while (ths != null) {
			logger.info(String.format("%6d %2d %2d %2d\n", ths.nfft, ths.fact_power[0], ths.fact_power[1], ths.fact_power[2]));
			ths = ths.next;
		}
	}

	/**
	 * Drops entries from the head of the list.
	 * 
	 * @param n
	 *            entries with nfft &lt; n are removed
	 */
	public static void trimFacList(int n) {
		FACT ths;
		// The entry for last_nfft must stay in the list, because buildFacList walks the list to
		// find it.
		if (n >= last_nfft)
			return; // nothing to do
		ths = fft_list;
		while (ths.nfft < n) {
			fft_list = ths.next;
			ths = fft_list;
		}
	}

	private static int makeTrigs(FACT ths) {
		// For example, nfft 8 gives 3*8/2+1 = 13 values.
		int ntrigs = N_RADIX * ths.nfft / 2 + 1;
		ths.trigs = new double[ntrigs];
		ths.ifax = new int[13];
		Fftfax.fftfax(ths.nfft, ths.ifax, 0, ths.trigs, 0);
		return 0;
	}

    public static class FACT{
        /**nfft factor */
        public int nfft; 
        /**array of powers of 2,3,5 */
        public int[] fact_power = new int[N_RADIX];   
        /**array of trig values */
        public double[] trigs; 
        /**ifax for FFT */
        public int[] ifax;
        /**next item in list */
        public FACT next;
    } 
}
