package cn.org.ralrivel.seis.location.iscloc2;

public class ISCHypQual {

    public int     hypid;
    public int     ndefsta_10km;  /* number of defining stations within 10 km  */
    public int     gtcand;        /* number of candidates found by gridsrch */
    public ISCNetQual  local_net;
    public ISCNetQual  near_net;
    public ISCNetQual  tele_net;
    public ISCNetQual  whole_net;
    public int     ndepthphase;   /* number of depth phases found in phase table */
    public double  score;         /* hyp score computed by relocation */
	
	/**
	 * All four network summaries are created here, so none of them is ever null after
	 * construction.
	 */
	public ISCHypQual() {
		local_net = new ISCNetQual();
		near_net = new ISCNetQual();
		tele_net = new ISCNetQual();
		whole_net = new ISCNetQual();
	}
}
