/*
 * Holds one earthquake's origin time, location, magnitude and ns arrival records in recs.
 */
package cn.org.ralrivel.seis.PnPgLoc;

import java.io.Serializable;

public class EVENT implements Serializable {
	private static final long serialVersionUID = 1L;
	int year,jday,day,month, hour, min;
	double sec,mag,lat,lon,dep;
	String eqinfo;
	int ns;
	REC[] recs = null;

}
