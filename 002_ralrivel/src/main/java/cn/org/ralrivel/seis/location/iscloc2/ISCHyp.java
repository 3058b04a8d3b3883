/*
 * Holds one hypocentre: origin time, position and depth, station and phase counts, distance range,
 * azimuthal gap, further double-valued figures, fix flags, a rank and an ignore marker. It has no
 * methods, so callers set every field.
 */
package cn.org.ralrivel.seis.location.iscloc2;

public class ISCHyp {

	public int     hypid;
	public double  time;
	public double  lat;
	public double  lon;
	public double  depth;
	public int     nsta;
	public int     ndefsta;
	public int     nass;
	public int     ndef;
	public double  mindist;
	public double  maxdist;
	public double  azimgap;

	public String  etype = ""; /* in db, char[] */
	public String  agency = "";
	public double  sdobs;
	public double  stime;
	public double  sdepth;
	public double  smajax;
	public double  sminax;
	public double  strike;
	public boolean depfix;
	public boolean epifix;
	public boolean timfix;


	public int     rank;
	public int	   ignorehypo; // this hypid should be ignored in future


}
