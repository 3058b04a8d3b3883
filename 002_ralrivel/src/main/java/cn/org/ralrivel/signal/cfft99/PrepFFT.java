/*
 * Keeps one process-wide, ascending linked list of FFT lengths whose only prime factors are 2, 3
 * and 5, and hands callers the node for the smallest even length not below a request. prepFFT
 * first grows the list through buildFacList when the request exceeds last_nfft. It then attaches
 * trig and factor tables lazily through makeTrigs and Fftfax. fft_list and last_nfft are static,
 * so every call shares and extends the same list, and trimFacList removes small lengths from its
 * head.
 */
package cn.org.ralrivel.signal.cfft99;

import org.apache.log4j.Logger;

public class PrepFFT {
	static Logger logger = Logger.getLogger(PrepFFT.class);

	public static final int N_FAC = 30;
	public static final int N_RADIX = 3;
	public static final int FFT_EXTRA = 2;
	
	private static int last_nfft = 1;
	private static FACT fft_list = null;
	private static int prime[] = {2, 3, 5};

	/**
	 * One list node: nfft equals 2^fact_power[0] · 3^fact_power[1] · 5^fact_power[2]. trigs and
	 * ifax stay null until prepFFT first returns the node.
	 */
	public static class FACT {
		public int nfft;
		public int []fact_power = new int[N_RADIX];
		public double []trigs;
		public int ifax[];
		public FACT next;
	}
	
	private PrepFFT() {
	}

	/**
	 * Expands nodes in ascending order. Each node's nfft is multiplied by 2, 3 and 5, and any
	 * product not already present is inserted in sorted position, until the node being expanded
	 * exceeds new_nfft. From a fresh list 2, 3, 5, expanding 2 inserts 4, 6 and 10, giving 2, 3,
	 * 4, 5, 6, 10. Returns -2 if last_nfft is not found in the list.
	 */
	private static int buildFacList(int new_nfft) {
		FACT ths, next, ins_before;

		/* Start the list */
		if (last_nfft == 1) {
			fft_list = new FACT();
			ths = fft_list;

			ths.nfft = prime[0];
			ths.fact_power[0] = 1;

			/* Create prime length FFTs for 3,5 seeds */
			next = ths;
			for (int i = 1; i < N_RADIX; i++) {
				next.next = new FACT();
				next = next.next;
				next.nfft = last_nfft * prime[i];
				next.fact_power[i]++;
			}
		}
		/* last_nfft 是否链表中的一个合法nfft */
		else {
			for (ths = fft_list; ths.nfft < last_nfft; ths = ths.next) {
				if (ths.next == null) {
					logger.info(String.format("buildFacList: Walked off end of list this %d last %d\n", 
							ths.nfft, last_nfft));
					if (logger.isDebugEnabled()) {
						printFacList();
					}
					return -2;
				}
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
		/* Build list up to new_nfft */
		while(ths.nfft <= new_nfft){
			// ins_before only moves forward across the three primes because 2x < 3x < 5x, so each
			// insertion search resumes where the previous one stopped.
			ins_before = ths;
			
			for(int i=0;i<N_RADIX;i++){
				int next_nfft = last_nfft * prime[i];
				
				while(ins_before.next != null && ins_before.next.nfft < next_nfft) {
					ins_before = ins_before.next;
				}
				if(ins_before.next == null || ins_before.next.nfft != next_nfft){
					next = new FACT();
					next.nfft = next_nfft;
					for(int j=0;j<N_RADIX;j++) {
						next.fact_power[j] = ths.fact_power[j];
					}
					next.fact_power[i]++;
					
					next.next = ins_before.next;
				    ins_before.next = next;
				}
			}
			// last_nfft ends as the first node above new_nfft, and a later call resumes expansion
			// from that node.
			ths = ths.next;
			last_nfft = ths.nfft;
		}
		
		return (0);
	}

	/**
	 * Returns the chosen nfft and stores its node in pf[0], or returns a negative code. For
	 * example, n = 7 returns 8, and n = 9 skips 9 as odd and returns 10.
	 */
	public static int prepFFT(int n, FACT[] pf) {
		int rc;
		FACT ths = new FACT();
		if(n > last_nfft){
			rc = buildFacList(n);
			if(rc<0) {
				return rc;
			}
		}
		/* 找到第一个不小于n的偶数nfft */
		for (ths = fft_list; 
				(ths.nfft < n || ths.nfft%2 == 1) 
				&& ths.next != null; ths = ths.next);
		
		/* Add trig functions if needed */
		if (ths.trigs == null && makeTrigs(ths) < 0) {
			return -1;
		}
		
		pf[0] = ths;
		return ths.nfft;
	}

	private static void printFacList() {
		FACT ths = fft_list;
		
		while (ths != null) {
			logger.info(String.format("%6d %2d %2d %2d\n", 
					ths.nfft,
					ths.fact_power[0], ths.fact_power[1],
					ths.fact_power[2]));
			ths = ths.next;
		}
	}

	/**
	 * Drops head nodes while their nfft is below n, and does nothing when n is at least last_nfft.
	 */
	public static void trimFacList(int n) {
		FACT ths;

		if (n >= last_nfft) {
			return;
		}

		for (ths = fft_list; ths.nfft < n; ths = fft_list) {
			fft_list = ths.next;
		}
	}

	private static int makeTrigs(FACT ths){
		// Sized for Fftrig in mode 3, which writes cosine/sine pairs for nfft/2 angles plus about
		// nfft/2 more values; nfft = 8 gives 13 slots, of which 12 are written. ifax[0] later
		// holds the factor count, or -99 when Fftfax rejects the length.
		int ntrigs = 3 * ths.nfft / 2 + 1;
		ths.trigs = new double[ntrigs];
		ths.ifax = new int[13];
		Fftfax.fftfax(ths.nfft,ths.ifax, 0, ths.trigs,0);
		return 0;

	}
}
