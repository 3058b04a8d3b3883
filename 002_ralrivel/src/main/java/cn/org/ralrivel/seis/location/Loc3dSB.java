/*
 * Locates an event by writing its picks to the phase file named by the TTTChuanDian travel-time
 * object. It then runs that class's native routines and reads the output file back into the
 * inherited sourceParam and into each phase's distance, azimuth and residual. setEvtData builds
 * the station list and initialises TTTChuanDian, and setComputedTravelTime installs the
 * TTTChuanDian that every method casts computedTravelTime to, so both must run before
 * findSourceLoc. firstMs is set by exportPhase and read by both formatting methods, and result
 * keeps the raw output text for getDetailLocationResult.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.ttt3d.TTTChuanDian;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Loc3dSB extends IterateLoc {
	static Logger logger = Logger.getLogger(Loc3dSB.class);
	private String workingPath = "/usr/local/jopens/msdp/work";

	/**
	 * Earliest phase time, or a preset source's origin time, in epoch ms; phase times are written
	 * relative to its whole minute. Long.MAX_VALUE lets the first comparison replace it.
	 */
	private long firstMs = Long.MAX_VALUE;
	private StringBuffer result = new StringBuffer();

	private EvtData evtData;

	/**
	 * When non-null, replaces the source depth in the header line and changes one trailing flag
	 * there.
	 */
	private Double fixedDepth = null;

	public Double getFixedDepth() {
		return fixedDepth;
	}

	public void setFixedDepth(Double fixedDepth) {
		this.fixedDepth = fixedDepth;
	}

	@Override
	public boolean findSourceLoc() {
		//OK, first, clean file
		TTTChuanDian ttt = (TTTChuanDian) computedTravelTime;
		// Removing the previous output means shell can only parse a file written by this run.
		File out = new File(ttt.getOutFileName());
		if (out.isFile() && out.canWrite())
			out.delete();
		
		// Short-circuit: the native step runs only if the phase file was written.
		if (exportPhase() && shell())
			return true;
		return false;
	}

	@Override
	public SourceParam getSourceParam() {
		SourceParam sp = super.getSourceParam();
		sp.setLocProgram("Loc3dSB");
		return sp;
	}

	/**
	 * Builds the header line: date to the minute taken from firstMs truncated to a whole minute,
	 * then seconds. Example: firstMs at 12:34:56.789 gives "… 12 34" and sec 56789/1000 printed as
	 * "56.79". Lat, lon and depth follow with 0.0 placeholders, then the count of locatable
	 * phases.
	 */
	private String sourceParamToString(SourceParam s) {
		StringBuffer sb = new StringBuffer(128);

		//FORMAT(1x,I4,1x,1I2,1X,1I2,1x,1I2,1x,1I2,1X,1I2,1X,F5.2,1x,F4.2,/1X,
		//     *  		F7.3,1x,F6.3,1x,F8.3,1x,F6.3,1X,F6.2,',',1x,F5.2,1X,I3)

		sb.append(String.format("%1$tY %1$tm %1$td %1$tH %1$tM", new Date(firstMs / 1000 / 60 * 1000 * 60)));

		double sec = (firstMs % 60000) / 1000.0;
		sb.append(String.format(" %5.2f %4.2f", sec, 0.0));

		sb.append(String.format(" %7.3f %6.3f %8.3f %6.3f %6.2f,%5.2f %4d",
				s.getLat(), 0.0, s.getLon(), 0.0,
				fixedDepth == null ? s.getDepth() : fixedDepth.doubleValue(), 0.0,
				s.getLocPha()));

		// The fourth trailing field is 1 with free depth and 0 when fixedDepth is set; the other
		// fields are constant.
		if (fixedDepth == null)
			sb.append(" 0.0 0.00 0.0     1     1");
		else
			sb.append(" 0.0 0.00 0.0     0     1");

		return sb.substring(0);
	}

	/**
	 * Emits a 14-character record (station index, seconds, phase index), or null when TTTChuanDian
	 * knows neither the station nor the phase, so the caller skips it. Example: a pick at
	 * 12:35:10.50 with firstMs in minute 12:34 gives pt 70.50.
	 */
	private String phaseToString(Phase p) {
		TTTChuanDian ttt = (TTTChuanDian) computedTravelTime;
		int nstn = ttt.findStationIndex(p.getNetCode(), p.getStationCode());
		if (nstn == -1) {
			logger.warn("Could not found station Index: " + p.getNetCode() + "/" + p.getStationCode());
			return null;
		}

		int npha = ttt.findPhaseIndex(p.getPhaseName());
		if (npha == -1) {
			logger.warn("Could not found Phase Index: " + p.getPhaseName() + " for " + p.getNetCode() + "/" + p.getStationCode());
			return null;
		}

		//1x,I4,F7.2,I3
		double pt = (p.getPhaseTime().getTime() - firstMs / 1000 / 60 * 1000 * 60) / 1000.0;
		return String.format("%4d%7.2f%3d", nstn, pt, npha);
	}

	/**
	 * Pass one counts usable picks (type 0, phase index 0 to 8, weight 1, known station) and finds
	 * the earliest time over all picks. Pass two writes them. Its filter lacks the station test,
	 * but phaseToString returns null for unknown stations, so the written count equals numData.
	 */
	private boolean exportPhase() {
		TTTChuanDian ttt = (TTTChuanDian) computedTravelTime;
		int tch = evtData.getTCN();

		//Phase Numbers, and firstTime
		firstMs = Long.MAX_VALUE;
		int firstChn = 0;
		int numData = 0;
		for (int i = 0; i < tch; i++) {
			Vector<Phase> phs = evtData.getPhases(i);
			for (Phase p : phs) {
				int npha = ttt.findPhaseIndex(p.getPhaseName());
				if ((p.getPhaType() == 0) && npha > -1 && npha < 9 && p.getWeight() == 1
						&& ttt.findStationIndex(p.getNetCode(), p.getStationCode()) != -1)
					//the phase type is correct
					numData++;

				if (firstMs > p.getPhaseTime().getTime()) {
					firstMs = p.getPhaseTime().getTime();
					firstChn = i;
				}
			}
		}

		//first line: SourceParams
		SourceParam s = new SourceParam();
		boolean useIni = true;
		// A preset source with a nonzero origin time is cloned and its time replaces firstMs.
		// Otherwise the start is the earliest pick's time, the location of that pick's station and
		// depth 10.
		if (EvtData.source != null && EvtData.source.getOriginTime().getTime() != 0) {
			s = (SourceParam) EvtData.source.clone();
			firstMs = s.getOriginTime().getTime();
		} else {
			s.setOriginTime(new Date(firstMs));
			s.setLat(evtData.getStationLocation(firstChn).getLatitude());
			s.setLon(evtData.getStationLocation(firstChn).getLongtitude());
			s.setDepth(10);
		}
		s.setLocPha(numData);
		File phaseFile = new File(ttt.getPhaseFileName());

		try {
			FileWriter fos = new FileWriter(phaseFile);

			fos.write(sourceParamToString(s) + "\n");

			//phases
			int n = 0;
			for (int i = 0; i < tch; i++) {
				Vector<Phase> phs = evtData.getPhases(i);
				Collections.sort(phs);
				for (Phase p : phs) {
					int npha = ttt.findPhaseIndex(p.getPhaseName());
					if ((p.getPhaType() == 0) && npha > -1 && npha < 9 && p.getWeight() == 1) {
						//the phase type is correct
						String phaStr = phaseToString(p);
						if (phaStr != null) {
							// A newline precedes every fifth record after the first, so each line
							// holds at most five records.
							if (n > 0 && n % 5 == 0)
								fos.write("\n");
							fos.write(phaStr);
							n++;
						}
					}
				}
			}
			fos.write("\n");
			fos.close();
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}

		return true;
	}

	/**
	 * Runs the native steps, copies the whole output into result, then rescans it. It skips the
	 * first line and reads date, seconds, lat, lon and depth, skips one token, then reads nobs,
	 * nzero, rms and the time, lat, lon and depth errors. Next come nobs station rows keyed by
	 * station plus "_" plus phase. Any parse exception returns false, but sourceParam fields set
	 * before it stay changed.
	 */
	private boolean shell() {
		TTTChuanDian ttt = (TTTChuanDian) computedTravelTime;
		int ret = -1;
		int nobs = -1, nzero = 0;
		result = new StringBuffer();

		try {

			int[] neqs = new int[1];
			neqs[0] = 1;
			TTTChuanDian.inpute_(neqs);

			TTTChuanDian.loceqk_sb_(neqs);
			Scanner sc = new Scanner(new File(ttt.getOutFileName()));

			while (sc.hasNextLine())
				result.append(sc.nextLine() + "\n");
			sc.close();
			sc = new Scanner(new File(ttt.getOutFileName()));
			String line = sc.nextLine();

			int y = sc.nextInt();
			int m = sc.nextInt();
			int d = sc.nextInt();
			int h = sc.nextInt();
			int min = sc.nextInt();
			float sec = sc.nextFloat();
			// GregorianCalendar months are zero-based, hence m - 1. The seconds are added as ms,
			// so 56.789 adds 56789 ms to the minute.
			GregorianCalendar c = new GregorianCalendar(y, m - 1, d, h, min, 0);
			long oms = c.getTime().getTime() / 1000 * 1000 + (int) (sec * 1000);
			sourceParam.setOriginTime(new Date(oms));
			sourceParam.setLat(sc.nextDouble());
			sourceParam.setLon(sc.nextDouble());
			sourceParam.setDepth(sc.nextDouble());
			sc.next();
			nobs = sc.nextInt();
			nzero = sc.nextInt();
			sourceParam.setRms(sc.nextDouble());
			sourceParam.setOperator("Loc3dSB");
			double d2k = 111.19;
			sourceParam.setOriginTimeError(sc.nextDouble());
			double er_lat = sc.nextDouble();
			double er_lon = sc.nextDouble();
			// The larger of the lat and lon errors, scaled by 111.19 km per degree.
			sourceParam.setErh(Math.max(er_lat, er_lon) * 111.19);
			sourceParam.setErz(sc.nextDouble());
			Hashtable<String, Float> tblDelta = new Hashtable<String, Float>();
			Hashtable<String, Float> tblAzi = new Hashtable<String, Float>();
			Hashtable<String, Float> tblTobs = new Hashtable<String, Float>();
			Hashtable<String, Float> tblRes = new Hashtable<String, Float>();
			// The first call ends the line holding the error values; the second skips one header
			// line before the station rows.
			line = sc.nextLine();
			line = sc.nextLine();
			for (int i = 0; i < nobs; i++) {
				line = sc.nextLine();
				Scanner sc1 = new Scanner(line);
				sc1.next();
				String sta = sc1.next();
				sc1.next();
				sc1.next();
				sc1.next();
				String pha = sc1.next();
				tblDelta.put(sta + "_" + pha, sc1.nextFloat());
				tblAzi.put(sta + "_" + pha, sc1.nextFloat());
				tblTobs.put(sta + "_" + pha, sc1.nextFloat());
				tblRes.put(sta + "_" + pha, sc1.nextFloat());
				sc1.close();
			}
			sc.close();

			Vector<Phase>[] vec = getStnPhases();
			for (int i = 0; i < vec.length; i++) {
				for (Iterator iterator = vec[i].iterator(); iterator.hasNext();) {
					Phase p = (Phase) iterator.next();
					if (p.getPhaType() == 0) {
						// Net and station codes are joined with no separator to match the station
						// token in an output row.
						String sta = p.getNetCode() + p.getStationCode();
						String key = sta + "_" + p.getPhaseName();
						Float delta = tblDelta.get(key);
						if (delta != null)
							p.setDistance(delta);
						Float azi = tblAzi.get(key);
						if (azi != null)
							p.setAzimuth(azi);
						Float res = tblRes.get(key);
						if (res != null)
							p.setResi(res);
					}
				}
			}

			ret = 0;
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}

		if (ret == 0)
			return true;
		else
			return false;
	}

	@Override
	public String getDetailLocationResult() {
		String buf = super.getDetailLocationResult();

		// Appends the raw output of the last shell run; empty before any run.
		return buf + result.substring(0);
	}

	@Override
	public double getDetailResidual(int stn, String phaseName) {
		//retrieve residual
		Phase phase = getPhase(stn, phaseName);
		if (phase == null) {
			// Sentinel returned when no such phase exists for the station.
			return -99999.0;
		}

		return phase.getResi();
	}

	public String getWorkingPath() {
		return workingPath;
	}

	public void setWorkingPath(String workingPath) {
		this.workingPath = workingPath;
	}

	public EvtData getEvtData() {
		return evtData;
	}

	@Override
	public void setEvtData(EvtData evtData) {
		// The station list and TTTChuanDian are prepared before evtData is stored.
		EvtData.generateChuanDianStationList(evtData);
		TTTChuanDian.init();
		this.evtData = evtData;
	}

	@Override
	public void setComputedTravelTime(ComputedTravelTime newCompTT) {
		// The argument is ignored; a new TTTChuanDian is always used.
		this.computedTravelTime = new TTTChuanDian();
	}
}
