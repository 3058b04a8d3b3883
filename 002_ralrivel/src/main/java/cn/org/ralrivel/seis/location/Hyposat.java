/*
 * Locates an event by running a Hyposat executable. findSourceLoc builds a station name mapping,
 * writes station and phase files into the working directory, and then calls shell. shell runs the
 * program and parses its text output for the origin, errors, region, azimuthal gap and the
 * residual, azimuth and distance of each phase. The parsed solution block is kept in result for
 * getDetailLocationResult. Station names are translated through smap both when exporting and when
 * matching results back, so the mapping has to be built before either step.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.hyposat.HyposatStation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Hyposat extends IterateLoc {
	static Logger logger = Logger.getLogger(Hyposat.class);
	private String workingPath = "/usr/local/jopens/msdp/work";
	private String[] envp;
	private String program = "/usr/local/jopens/lib/hyposat/bin/hyposat.freebsd";
	private StringBuffer result = new StringBuffer();
	private EvtData evtData;
	/**
	 * This single mapping is shared by the station export, the phase export and the matching of
	 * output lines back to phases.
	 */
	private StationMapping smap = new StationMapping(5);

	@Override
	public boolean findSourceLoc() {
		// The mapping is rebuilt for each event from its evtData before anything is exported.
		smap.buildStationMap(evtData);
		File out = new File(workingPath, "hyposat-out");
		if (out.isFile() && out.canWrite()) {
			out.delete();
		}
		if (exportStation() && exportPhase() && shell())
			return true;
		return false;
	}

	@Override
	public SourceParam getSourceParam() {
		SourceParam sp = super.getSourceParam();
		sp.setLocProgram("Hyposat");
		return sp;
	}

	/**
	 * 将台站实时数据导出成采用Hyposat定位所需要的台站格式，以备定位程序调用.
	 * 
	 * @return 导出成功返回true,否则返回false.
	 */
	private boolean exportStation() {
		// 导出台站数据
		File allStation = new File(workingPath, "hyposat-sta");
		try {
			FileWriter fos = new FileWriter(allStation);
			int TCN = evtData.getTCN();
			// tbl records the net/station pairs already written. A station with several channels
			// is therefore written once, and only if the event has phases for it.
			Hashtable<String, String> tbl = new Hashtable<String, String>();
			for (int i = 0; i < TCN; i++) {
				HyposatStation s = new HyposatStation();
				String net = evtData.getNetworkCode(i);
				String sta = evtData.getStationCode(i);
				String key = net + "/" + sta;
				if(tbl.get(key) == null && evtData.hasPhase(net, sta)){
					s.parse(evtData.getTimeSeries(i), smap);
					fos.write(s.format());
					fos.write("\n");
					tbl.put(key, key);
				}
			}
			fos.close();
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		return false;
	}

	// 将事件的震相数据转换导出
	// 首先输出标题行,然后输出所有phaType为0的震相。
	/**
	 * 将台站的实时事件震相记录导出，以供定位程序进行定位.
	 * 
	 * @return 导出成功返回true,否则返回false.
	 */
	private boolean exportPhase() {
		File phaseFile = new File(workingPath, "hyposat-in");
		FileWriter fos;
		try {
			fos = new FileWriter(phaseFile);
			// A title line comes first; after it one line follows for each exported phase.
			fos.write("MSDP generate phase\n");
			int tch = evtData.getTCN();
			for (int i = 0; i < tch; i++) {
				Vector<Phase> phs = evtData.getPhases(i);
				for (Phase p : phs) {
					cn.org.ralrivel.seis.location.hyposat.Phase hp = new cn.org.ralrivel.seis.location.hyposat.Phase();
					// Only phases of type 0 are exported, and the same filter is used when results
					// are assigned back in shell.
					if(p.getPhaType() == 0){
						hp.parse(p, smap);
						fos.write(hp.format());
						fos.write("\n");
					}
				}
			}
			fos.close();
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * 启动Hyposat程序进行迭代求震源球坐标,并读取其输出结果.
	 * 
	 * @return 程序正常退出返回true,否则返回false.
	 */
	private boolean shell() {
		int ret = -1;
		try {
			// The program runs in the working directory with envp as its environment; Runtime.exec
			// inherits this JVM's environment when envp is null.
			Process process = Runtime.getRuntime().exec(
					(new File(program)).getAbsolutePath(), envp,
					new File(workingPath));
			// Two threads copy the program's error and standard output to the console, so the
			// program cannot stall on a full pipe while waitFor blocks.
			Thread thr1 = new Thread() {
				public void run() {
					try {
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(process.getErrorStream()));
						String line = null;
						while ((line = bufferedReader.readLine()) != null) {
							System.out.println(line);
						}
						bufferedReader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thr1.start();

			Thread thr2 = new Thread() {
				public void run() {
					try {
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(process.getInputStream()));
						String line = null;
						while ((line = bufferedReader.readLine()) != null) {
							System.out.println(line);
						}
						bufferedReader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thr2.start();
			String line = null;
			// The output is parsed after exit whatever the exit code. The return value depends
			// on the exit code, and a parse exception is logged and makes the call fail.
			ret = process.waitFor();

			BufferedReader br = new BufferedReader(new FileReader(new File(
					workingPath, "hyposat-out")));
			// 震相行为固定列宽格式,从中读取残差、方位角和震中距
			Hashtable<String, Float> tbl = new Hashtable<String, Float>();
			Hashtable<String, Float> tblAzi = new Hashtable<String, Float>();
			Hashtable<String, Float> tblDelta = new Hashtable<String, Float>();
			line = null;
			String sourceLine = null;
			boolean found = false;
			boolean foundPhase = false;
			while (true) {
				if ((line = br.readLine()) == null)
					break;
				// Each solution header resets the phase state and the result buffer, so only the
				// last solution block in the file is kept.
				if (line.indexOf("The new source parameters") != -1) {
					found = true;
					foundPhase = false;
					result = new StringBuffer();
				}
				if (found) {
					result.append(line + "\n");
					// The header line starts the phase table, and the line after it is skipped.
					// The table ends at an empty line.
					if (line.startsWith(" Stat  Delta   Azi")) {
						foundPhase = true;
						br.readLine(); // 跳过表头之后的一行
						continue;
					}
					if (foundPhase) {
						if (line.length() == 0)
							foundPhase = false;
						// Lines shorter than 59 characters are skipped, which also covers the
						// empty line that ends the table. Fixed columns give the station at 0-6,
						// delta at 6-13, azimuth at 14-20, phase at 21-29 and residual at 51-58,
						// each keyed "station_phase".
						if (line.length() < 59)
							continue;
						String sta = line.substring(0, 6).trim();
						String phase = line.substring(21, 29).trim();
						String resStr = line.substring(51, 58).trim();
						if (resStr.length() != 0)
							tbl.put(sta + "_" + phase,
									Float.parseFloat(resStr));
						resStr = line.substring(14, 20).trim();
						if (resStr.length() != 0)
							tblAzi.put(sta + "_" + phase,
									Float.parseFloat(resStr));
						resStr = line.substring(6, 13).trim();
						if (resStr.length() != 0)
							tblDelta.put(sta + "_" + phase,
									Float.parseFloat(resStr));
					}
				}
				// The region and gap lines are recognised anywhere in the file, not only inside
				// the solution block.
				if (line.startsWith("Flinn-Engdahl Region")) {
					int idx = line.indexOf(':');
					if ((idx != -1) && (line.length() > idx + 1)) {
						sourceParam
								.setFeRegion(line.substring(idx + 1).trim());
						sourceParam.setLocation(sourceParam.getFeRegion());
					}
				}
				if (line
						.startsWith("Maximum azimuthal gap of defining observations:")) {
					// The gap is the text between '=' and the last space, so a line ending "= 45.2
					// deg" gives 45.2.
					int idx = line.indexOf('=');
					int idx1 = line.lastIndexOf(' ');
					if ((idx != -1) && (line.length() > idx + 1) && idx1 != -1
							&& line.length() > idx1 + 1) {
						sourceParam.setGapAzi(Double.parseDouble(line
								.substring(idx + 1, idx1).trim()));
					}
				}
				if (line
						.startsWith("T0                         LAT      LON")) {
					// The line after the "T0 LAT LON" header holds the origin values. It is added
					// to result as well.
					sourceLine = br.readLine();
					result.append(sourceLine + "\n");
				}
			}
			// Output that has no solution block makes the call fail.
			if (!found) {
				br.close();
				return false;
			}
			// 给phase赋值
			Vector[] vec = this.getStnPhases();
			for (int i = 0; i < vec.length; i++) {
				for (Iterator iterator = vec[i].iterator(); iterator
						.hasNext();) {

					Phase p = (Phase) iterator.next();
					if (p.getPhaType() == 0) {
						// Output lines carry the mapped station name, so a phase whose station has
						// no mapping is skipped. The key uses the full phase name.
						String sta = smap.getStation(p.getNetCode(),
								p.getStationCode());
						if(sta == null) continue;
						String key = sta + "_" + p.getPhaseName();
						Float re = tbl.get(key);
						if (re != null)
							p.setResi(re);
						Float azi = tblAzi.get(key);
						if (azi != null)
							p.setAzimuth(azi);
						Float delta = tblDelta.get(key);
						if (delta != null)
							p.setDistance(delta * 111.19f); // 角度换算成直线距离
					}
				}
			}
			// 解析震源参数行

			logger.info("sourcLine=" + sourceLine);
			// The pattern's own length, 23 characters, is also the width of the time field cut
			// from the source line.
			String OTIME_FMT = "yyyy-MM-dd HH mm ss.SSS";
			SimpleDateFormat sdf = new SimpleDateFormat(OTIME_FMT);
			Date otime = sdf.parse(sourceLine.substring(0,OTIME_FMT.length()));
			sourceParam.setOriginTime(otime);
			// After the time, the tokens are read in order: lat, lon, depth, a flag, dlat, dlon
			// and the depth error, then three skipped tokens, then the rms.
			StringTokenizer st = new StringTokenizer(sourceLine.substring(OTIME_FMT.length()));
			sourceParam.setLat(Float.parseFloat(st.nextToken()));
			sourceParam.setLon(Float.parseFloat(st.nextToken()));
			sourceParam.setDepth(Float.parseFloat(st.nextToken()));
			st.nextToken(); // 不管lat,lon,z  是否是 free,fixed,t标志
			float dlat = Float.parseFloat(st.nextToken());
			float dlon = Float.parseFloat(st.nextToken());
			// The horizontal error is the larger of dlat and dlon converted to km, so 0.05 and
			// 0.08 give about 8.9.
			sourceParam.setErh(Math.max(dlat, dlon) * 111.19);
			String DZ = st.nextToken();
			// A fixed depth has no depth error; -99999 is stored as a marker and the remark
			// records why.
			if(DZ.equals("Fixed")){
				sourceParam.setErz(-99999);
				sourceParam.setRemark("Depth Fixed");
			}else
				sourceParam.setErz(Float.parseFloat(DZ));
			st.nextToken();
			st.nextToken();
			st.nextToken();
			sourceParam.setRms(Float.parseFloat(st.nextToken()));
			sourceParam.setOperator("hyposat");
			br.close();
		} catch (Exception e) {
			// Any exception here makes the call fail, including a missing file or a malformed
			// line, even when the program exited with code 0.
			logger.warn(e.getMessage(), e);
			return false;
		}

		if (ret == 0)
			return true;
		return false;
	}

	@Override
	public String getDetailLocationResult() {
		String buf = super.getDetailLocationResult();
		// The text of the last parsed solution block is appended to the parent's report.
		buf += result.substring(0);
		return buf;
	}
	
	@Override
	public double getDetailResidual(int stn, String phaseName) {
		Phase phase = this.getPhase(stn, phaseName);
		if (phase == null)
			return -99999.0;
		else
			return phase.getResi();
	}
	

	// set\get
	public void setProgram(String program) {
		this.program = program;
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
		this.evtData = evtData;
	}

	public String[] getEnvp() {
		return envp;
	}

	/**
	 * The entries of the array passed in are trimmed in place, so the caller's array changes too.
	 */
	public void setEnvp(String[] envp) {
		this.envp = envp;
		for(int i=0; i < this.envp.length; i ++){
			this.envp[i] = this.envp[i].trim();
		}
	}
}
