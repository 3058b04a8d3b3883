package cn.org.ralrivel.seis.location.iscloc2;

/**
 * Network geometry figures for a solution, as described in the field comments below.
 */
public class ISCNetQual {
	
	public double gap, sgap, du;
	/*
	 * gap = azimuthal gap, incl. all stations
	 * sgap = secondary azimuthal gap, incl. all stations
	 * du = distance to sta with largest gap
	 */
	public int ndefsta, ndef;
	/*
	 * ndefsta = no. of defining stations (not Pg/Lg)
	 * ndef = no. of defining stations (ignores Pg/Lg)
	 */
	public double mindist, maxdist;
	/*
	 * mindist = distance to nearest station
	 * maxdist = distance to furthest station
	 */

}
