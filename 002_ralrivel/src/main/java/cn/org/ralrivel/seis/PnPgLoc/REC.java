package cn.org.ralrivel.seis.PnPgLoc;

import java.io.Serializable;

/**
 * @ClassName: REC
 * @Description: Defines structure as REC
 */
public class REC implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * netname:net name
	 * staname:station name
	 * year/month/day/jday/hour/min/sec: time parameters
	 * phase: phase names
	 * weight: weight for location 0.0 - 1.0
	 * delta: epidistance
	 * residual: P obs - P cal
	 * ttobs: P observed trave time
	 * ttsyn: P calculated travel time
	 */
	String netname,staname;
	int year,month,day,jday,hour,min;
	double sec;
	String phase;
	int phaseINT;
	double weight,delta,residual,ttobs,ttsyn,az,baz;
	/**
	 * 10 marks Pg, 20 marks Pn and 0 marks unused; PnPgLoc sets it.
	 */
	int iuse;
}
