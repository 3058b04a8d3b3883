/*
 * Locates an event by writing station and phase input files into a working directory, running an
 * external locator class by reflection, and reading its text output back into the inherited source
 * parameters and into per-phase distance, azimuth and residual values. findSourceLoc drives the
 * sequence: remove the old output file, write the station file, write the phase file, then invoke
 * the locator and parse its output, stopping at the first step that returns false. setEvtData must
 * be called before findSourceLoc, because both export steps read evtData. The copied output lines
 * are kept in result and appended to the detailed location report.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.CatalogExporter;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.hyposat.HyposatStation;
import cn.org.ralrivel.seis.ttt3d.TTTDingNative;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LocSATZY extends IterateLoc {
	
	static Logger   logger = Logger.getLogger(LocSATZY.class);
	private String  workingPath="/usr/local/jopens/msdp/work";		
	private String  modelPath = "/tmp/yjs/jopens/jseis/model/";						
	
	private String[] cmdArray={"/bin/cp", "customLoc-in.phase","customLoc-out"};
	private String[] envp;		
	
	private StringBuffer result = new StringBuffer();
	private EvtData evtData;

	@Override
	public boolean findSourceLoc() {
		// Removing the previous output first means a run that writes nothing makes parseResult
		// fail with a missing file, instead of reading an earlier event's solution.
		File out = new File(workingPath, "customLoc-out");
		if (out.isFile() && out.canWrite()) {
			out.delete();
		}
		if (exportStation() && exportPhase() && shell()) {
			return true;
		}
		return false;
	}
	
	@Override
	public SourceParam getSourceParam() {
		SourceParam sp = super.getSourceParam();
		sp.setLocProgram("LocSAT3D");
		return sp;
	}

	private boolean exportStation() {
		File allStation = new File(workingPath, "customLoc-sta");
		try {
			FileWriter fos = new FileWriter(allStation);
			int TCN = evtData.getTCN();
			// Used only as a set of "net/sta" keys already written; the stored value is the key
			// itself.
			Hashtable<String, String> tbl = new Hashtable<String, String>();
			for (int i = 0; i < TCN; i++)
			{
				HyposatStation s = new HyposatStation();
				String net = evtData.getNetworkCode(i);
				String sta = evtData.getStationCode(i);
				String key = net+"/"+sta;
				// each station with phases is written only once
				if (tbl.get(key) == null && evtData.hasPhase(net, sta)) {
					s.parse(evtData.getTimeSeries(i), null);
					fos.write(s.format());
					fos.write("\n");
					tbl.put(key, key);
				}
			}
			fos.close();
			return true;
		}
		catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	}

	private boolean exportPhase() {
		try {
			File phaseFile = new File(workingPath,"customLoc-in");
			CatalogExporter ce = new CatalogExporter();
			// Amplitudes are switched off, so only the phase data is written to customLoc-in.
			ce.setExportAmp(false);
			ce.write(evtData, null, phaseFile);
			return true;
		}
		catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	}

	private boolean shell() {
		int ret = 0;
		try {
			String[] args = {"-p", modelPath};
			// The locator is resolved by class name at run time with the arguments "-p" and
			// modelPath; a missing class or an exception it throws is caught below and reported as
			// failure, and parseResult then reads customLoc-out from workingPath.
			Class<?> cls = Class.forName("jseis.method.LocMain");
			Method m = cls.getDeclaredMethod("main", String[].class);
			m.invoke(null, new Object[] {args});
			
			parseResult();
		} catch (Exception e) {
			// A failed call or an unreadable output file is logged and reported as failure.
			// sourceParam keeps whatever was set before the failure.
			logger.warn(e.getMessage(), e);
			ret = 1;
		}
		// The azimuthal gap is stored whether or not the run and parse succeeded.
		sourceParam.gapAzi = getGapAzi();
		if (ret == 0) {
			return true;
		}
		return false;
	}

	private void parseResult() throws IOException {
		Scanner sc = new Scanner(new File(workingPath,"customLoc-out"));
		// The first line is read once only to count its whitespace-separated tokens. Twelve tokens
		// are read below and nskip tokens are skipped, so the RMS always comes from the last
		// token: with 15 tokens, 2 are skipped and the 15th is the RMS.
		String sourceLine = sc.nextLine();
		String[] ss = sourceLine.split("\\p{javaWhitespace}+");
		sc.close();
		sc = new Scanner(new File(workingPath,"customLoc-out"));
		int y = sc.nextInt();
		int mon = sc.nextInt();
		int d = sc.nextInt();
		int h = sc.nextInt();
		int m = sc.nextInt();
		double sec = sc.nextDouble();
		int isec = (int)sec;
		double fsec = sec - isec;
		// The date fields are read as GMT+8 wall time. Whole seconds go into the calendar and the
		// fraction is added as milliseconds: sec = 12.345 gives isec 12 plus about 345 ms.
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
		cal.set(y, mon - 1, d, h, m, isec);
		cal.set(GregorianCalendar.MILLISECOND, 0);
		sourceParam.setOriginTime(new Date(cal.getTime().getTime() + (int) (fsec * 1000)));
		sourceParam.setLat(sc.nextDouble());
		sourceParam.setErh(sc.nextDouble());
		sourceParam.setLon(sc.nextDouble());
		sourceParam.setErh(sc.nextDouble());
		sourceParam.setDepth(sc.nextDouble());
		sourceParam.setErz(sc.nextDouble());
		int nskip = ss.length-13;
		for (int i = 0; i < nskip; i++) {
			sc.next();
		}
		sourceParam.setRms(sc.nextDouble());
		sourceParam.setOperator("loc3dtt");
		sc.close();
		Hashtable<String, Float> tblDelta = new Hashtable<String, Float>();
		Hashtable<String, Float> tblAzi = new Hashtable<String, Float>();
		Hashtable<String, Float> tblRes = new Hashtable<String, Float>();
		sc = new Scanner(new File(workingPath, "customLoc-out"));
		// The first three lines are copied to result without parsing. After them, each line up to
		// the first blank line or '#' line is a station row read as station, network, distance,
		// azimuth, phase, two ignored fields and residual.
		String line = sc.nextLine();
		result = new StringBuffer();
		result.append("\n" + line+"\n");
		line = sc.nextLine();
		result.append(line+"\n");
		line = sc.nextLine();
		result.append(line+"\n");
		while (sc.hasNextLine()) {
			line = sc.nextLine();
			if (line.trim().length() == 0) {
				break;
			}
			if (line.startsWith("#")) {
				break;
			}
			result.append(line+"\n");
			Scanner sc1 = new Scanner(line);
			String sta = sc1.next();
			String net = sc1.next();
			float dist = sc1.nextFloat();
			float azi = sc1.nextFloat();
			String pha = sc1.next();
			sc1.next();
			sc1.next();
			float res = sc1.nextFloat();
			// The key is net_sta_phase, matching the key that is built from each Phase below.
			String key = net+"_"+sta+"_"+pha;
			tblDelta.put(key, dist);
			tblAzi.put(key, azi);
			tblRes.put(key, res);
			sc1.close();
		}
		sc.close();
		// Only phases with type 0 are updated, and only the fields found under their key. The
		// distance is multiplied by 111.19 km per degree, so 2.0 becomes 222.38.
		Vector<Phase>[] vec = getStnPhases();
		for (int i = 0; i < vec.length; i++) {
			for (Iterator iterator = vec[i].iterator(); iterator.hasNext();) {
				Phase p = (Phase) iterator.next();
				if (p.getPhaType() == 0) {
					String sta = p.getNetCode() + "_" + p.getStationCode();
					String key = sta+"_"+p.getPhaseName();
					Float delta = tblDelta.get(key);
					if(delta != null)
						p.setDistance(delta*111.19f);
					Float azi = tblAzi.get(key);
					if(azi != null)
						p.setAzimuth(azi);
					Float res = tblRes.get(key);
					if(res != null)
						p.setResi(res);
				}
			}
		}
	}
	
	@Override
	public String getDetailLocationResult() {
		String buf = super.getDetailLocationResult();
		return buf + result.substring(0);
	}

	@Override
	public double getDetailResidual(int stn, String phaseName) {
		// -99999 marks a station with no phase of that name.
		Phase phase = getPhase(stn, phaseName);
		if(phase == null)
			return -99999;
		return phase.getResi();
	}

	public String getWorkingPath() {
		return workingPath;
	}

	public void setWorkingPath(String workingPath) {
		this.workingPath = workingPath;
	}

	public void setModelPath(String modelPath) {
		this.modelPath = modelPath;
	}

	public EvtData getEvtData() {
		return evtData;
	}

	@Override
	public void setEvtData(EvtData evtData) {
		this.evtData = evtData;
	}

	public String[] getCmdArray() {
		return cmdArray;
	}

	public void setCmdArray(String[] cmdArray) {
		this.cmdArray = cmdArray;
	}

	public String[] getEnvp() {
		return envp;
	}

	/**
	 * Each entry is trimmed in place in the passed array; a null argument throws
	 * NullPointerException at the length check.
	 */
	public void setEnvp(String[] envp) {
		this.envp = envp;
		for(int i=0; i<this.envp.length; ++i)
			this.envp[i] = this.envp[i].trim();
	}

	@Override
	public void setComputedTravelTime(ComputedTravelTime newCompTT) {
		computedTravelTime = new TTTDingNative();
	}
}
