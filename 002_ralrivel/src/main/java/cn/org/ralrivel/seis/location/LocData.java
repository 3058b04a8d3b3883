/*
 * Extracts, for one phase type, station coordinates and arrival times from the inherited stnPhases
 * and stnLocations arrays, and converts between numeric phase-type codes and phase names.
 * initLocData sets the origin lon0/lat0 and the baseDate that getLocationData measures arrival
 * times from, so it must run first. setWeight walks stations and phases in the same order as
 * getLocationData, but without its weight filter, writing 0/1 weights back from a solution vector.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;

import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * parse station phases and station locations
 * for calculating variation
 */
public class LocData extends LocationData {

	static Logger logger = Logger.getLogger(LocData.class);
	private double lon0;  //longitude origin 0 in radian unit
	private double lat0;  //latitude origin 0 in radian unit
	/**
	 * Reference time; arrival times are seconds after it.
	 */
	protected Date baseDate;

	public LocData() {
		super();
	}

	/**
	 *
	 * @param stnLoc Station Location structure array, count: phaseQuantity
	 * @param arriveT arrive time array, it's length should be phaseQuantity
	 * @param phaseType 相位类型
	 * @return phaseQuantity read from seisData by the phase type
	 */
	public int getLocationData(StnLocation[] stnLoc, double[] arriveT, int phaseType) {
		// Codes 1–4, 8, 9 and 13–19 are accepted; any other code logs and returns 0 with the
		// arrays untouched.
		String phaseName = "";
		switch (phaseType) {
			case 1:
				phaseName = "Pn";
				break;
			case 2:
				phaseName = "Sn";
				break;
			case 3:
				phaseName = "Pg";
				break;
			case 4:
				phaseName = "Sg";
				break;
			case 8:
				phaseName = "P";
				break;
			case 9:
				phaseName = "S";
				break;
			case 13:
				phaseName = "Pg1";
				break;
			case 14:
				phaseName = "Sg1";
				break;
			case 15:
				phaseName = "PmP";
				break;
			case 16:
				phaseName = "SmS";
				break;
			case 17:
				phaseName = "sPn";
				break;
			case 18:
				phaseName = "Pb";
				break;
			case 19:
				phaseName = "Sb";
				break;
			default:
				logger.warn(String.format("Could not use unknow phase %s type to on location!", phaseName));
				return 0;
		}

		int m = 0;
		int i;
		for (i = 0; i < stnPhases.length; i++) {
			Enumeration<Phase> Enu;
			for (Enu = stnPhases[i].elements(); Enu.hasMoreElements();) {
				Phase phase = Enu.nextElement();
				// Only weight-1 picks with an exactly matching, case-sensitive name are taken. The
				// caller's arrays must hold every match, with non-null stnLoc entries. Example:
				// baseDate 09:58:00.000 and a pick at 10:00:05.250 give 125.25.
				if (phase.getPhaseName().equals(phaseName) && phase.getWeight() == 1) {
					stnLoc[m].setAlt(stnLocations[i].getAlt());
					stnLoc[m].setLat(stnLocations[i].getLat());
					stnLoc[m].setLon(stnLocations[i].getLon());
					stnLoc[m].setNet(stnLocations[i].getNet());
					stnLoc[m].setSta(stnLocations[i].getSta());
					stnLoc[m].setDelta(stnLocations[i].getDelta());
					arriveT[m] = (phase.getPhaseTime().getTime() - baseDate.getTime()) / 1000.0;
					m++;
				}
			}
		}
		return m;
	}

	public double getLat0() {
		return lat0;
	}

	public double getLon0() {
		return lon0;
	}

	@Override
	protected void initLocData() {
		// If either array is null, lon0 and lat0 stay 0 and baseDate stays null.
		if (this.getStnPhases() == null || this.getStnLocations() == null) {

			return;
		}
		setOPoint();
		setBaseDate();
	}

	private void setOPoint() {
		double lonSum = 0.0;
		double latSum = 0.0;
		int nstn = 0;
		for (int i = 0; i < stnLocations.length; i++) {
			// Only stations passing hasValidPhase count; with none, 0.0/0 makes both origins NaN.
			// Example: lons 100 and 102 give 101°, about 1.7628 rad.
			if (hasValidPhase(i)) {
				lonSum += stnLocations[i].getLon();
				latSum += stnLocations[i].getLat();
				nstn++;
			}
		}
		lon0 = (lonSum / nstn) * Math.PI / 180;  //unit translate to radian;
		lat0 = (latSum / nstn) * Math.PI / 180;  //unit translate to radian;
	}

	private void setBaseDate() {
		// Stays at the current time if no station has a phase.
		baseDate = new Date();
		Enumeration<Phase> enu;
		Phase phase;
		int i;
		// each station's first phase overrides the previous one, so the last station with phases wins
		for (i = 0; i < stnPhases.length; i++) {
			for (enu = stnPhases[i].elements(); enu.hasMoreElements();) {
				phase = enu.nextElement();
				// Two minutes before the pick, e.g. 10:00:05 gives 09:58:05.
				baseDate.setTime(phase.getPhaseTime().getTime() - 2 * 60 * 1000);
				break;
			}
		}
	}

	/**
	 * Every code from 1 to 19 has a label, including combined labels for 5, 6, 7 and 10 and
	 * LG1/LG2 for 11 and 12; any other code yields "".
	 */
	public static String getPhaseType(int phaseType) {
		String pType = "";
		if (phaseType == 1) {
			pType = "Pn";
		} else if (phaseType == 2) {
			pType = "Sn";
		} else if (phaseType == 3) {
			pType = "Pg";
		} else if (phaseType == 4) {
			pType = "Sg";
		} else if (phaseType == 18) {
			pType = "Pb";
		} else if (phaseType == 19) {
			pType = "Sb";

		} else if (phaseType == 8) {
			pType = "P";
		} else if (phaseType == 9) {
			pType = "S";
		} else if (phaseType == 15) {
			pType = "PmP";
		} else if (phaseType == 16) {
			pType = "SmS";
		} else if (phaseType == 17) {
			pType = "sPn";
		} else if (phaseType == 13) {
			pType = "Pg1";
		} else if (phaseType == 14) {
			pType = "Sg1";
		} else if (phaseType == 11) {
			pType = "LG1";
		} else if (phaseType == 12) {
			pType = "LG2";
		} else if (phaseType == 5) {
			pType = "Pg,Sg";
		} else if (phaseType == 6) {
			pType = "Pn,Sn";
		} else if (phaseType == 7) {
			pType = "Pn,Sg";
		} else if (phaseType == 10) {
			pType = "P,S";
		}

		return pType;
	}

	/**
	 * Case-insensitive inverse for the 13 single-phase names only. Combined labels and LG1/LG2
	 * throw, so a round trip through both methods works only for those 13 codes.
	 */
	public static int getPhaseType(String phaseName) throws IllegalArgumentException {
		int type = Integer.MAX_VALUE;
		if (phaseName.equalsIgnoreCase("Pg")) {
			type = 3;
		} else if (phaseName.equalsIgnoreCase("Sg")) {
			type = 4;
		} else if (phaseName.equalsIgnoreCase("Pn")) {
			type = 1;
		} else if (phaseName.equalsIgnoreCase("Sn")) {
			type = 2;
		} else if (phaseName.equalsIgnoreCase("Pb")) {
			type = 18;
		} else if (phaseName.equalsIgnoreCase("Sb")) {
			type = 19;
		} else if (phaseName.equalsIgnoreCase("P")) {
			type = 8;
		} else if (phaseName.equalsIgnoreCase("S")) {
			type = 9;
		} else if (phaseName.equalsIgnoreCase("PmP")) {
			type = 15;
		} else if (phaseName.equalsIgnoreCase("SmS")) {
			type = 16;
		} else if (phaseName.equalsIgnoreCase("sPn")) {
			type = 17;
		} else if (phaseName.equalsIgnoreCase("Pg1")) {
			type = 13;
		} else if (phaseName.equalsIgnoreCase("Sg1")) {
			type = 14;
		} else {
			throw new IllegalArgumentException(phaseName + " is a wrong argument");
		}

		return type;
	}

	/**
	 * Uses the same 13 codes. An unknown code ends the JVM through System.exit. Each name-matching
	 * phase consumes weight[start + m] (0.7 gives 1, 0.5 gives 0), and the count returned lets the
	 * caller advance start for the next type.
	 */
	public int setWeight(double[] weight, int start, int phaseType) {
		String phaseName = "";
		switch (phaseType) {
			case 1:
				phaseName = "Pn";
				break;
			case 2:
				phaseName = "Sn";
				break;
			case 3:
				phaseName = "Pg";
				break;
			case 4:
				phaseName = "Sg";
				break;
			case 18:
				phaseName = "Pb";
				break;
			case 19:
				phaseName = "Sb";
				break;
			case 8:
				phaseName = "P";
				break;
			case 9:
				phaseName = "S";
				break;
			case 13:
				phaseName = "Pg1";
				break;
			case 14:
				phaseName = "Sg1";
				break;
			case 15:
				phaseName = "PmP";
				break;
			case 16:
				phaseName = "SmS";
				break;
			case 17:
				phaseName = "sPn";
				break;
			default:
				logger.warn("Could not use unknow phase type to on location !");
				System.exit(-1);
		}

		int m = 0;
		int i;
		for (i = 0; i < stnPhases.length; i++) {
			Enumeration<Phase> Enu;
			for (Enu = stnPhases[i].elements(); Enu.hasMoreElements();) {
				Phase phase = Enu.nextElement();
				if (phase.getPhaseName().equals(phaseName)) {
					phase.setWeight(weight[start + m] > 0.5 ? 1 : 0);
					m++;
				}
			}
		}
		return m;
	}
}
