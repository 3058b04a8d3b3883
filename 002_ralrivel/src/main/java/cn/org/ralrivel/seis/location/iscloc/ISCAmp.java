package cn.org.ralrivel.seis.location.iscloc;

/**
 * Structure containing amplitude and period information.
 *
 */
public class ISCAmp {
	public double amp;		/* nm		Trace amplitude in nanometres */
	public double per;		/* seconds	Trace period in seconds */
	public double logat;		/*		Calibrated log10(A/T) value */
	public char comp;		/* 		Component of amplitude (optional, blank, Z, N, E */
}
