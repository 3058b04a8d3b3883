/*
 * Locates an event by running an external hyp2000 program and reading its result back.
 * findSourceLoc writes a station file and a phase archive into the working directory, runs the
 * program there, then parses its output archive into the inherited sourceParam and the residuals
 * of the event's phases. These four steps run in that order and stop at the first that returns
 * false. evtData must be set before findSourceLoc, because both export steps read it.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.hypoinverse.Station;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 调用hyp2000定位程序进行定位,计算震源位置.
 * 
 */
public class Hypo2000 extends IterateLoc {
	static Logger logger = Logger.getLogger(Hypo2000.class);
	private String workingPath = "/usr/local/jopens/msdp/work";
	private String program = "/usr/local/jopens/lib/hyp2000";
	private EvtData evtData;

	@Override
	public boolean findSourceLoc() {
		// The output archive from an earlier run is removed first, so that a run that writes
		// nothing makes fillSourceParam fail opening the file instead of parsing a previous
		// event's solution.
		File out = new File(workingPath, "hyp2000-out.arc");
		if (out.isFile() && out.canWrite()) {
			out.delete();
		}
		if (exportStation() && exportPhase() && shell() && fillSourceParam())
			return true;
		return false;
	}

	@Override
	public SourceParam getSourceParam() {
		// The parent's source parameters are returned with the location program name set on them.
		SourceParam sp = super.getSourceParam();
		sp.setLocProgram("Hyp2000");
		return sp;
	}

	/**
	 * 将台站实时数据导出成采用Hyp2000定位所需要的台站格式，以备定位程序调用.
	 * 
	 * @return 导出成功返回true,否则返回false.
	 */
	private boolean exportStation() {
		// 导出台站数据
		File allStation = new File(workingPath, "hyp2000-sta");
		try {
			// The station file is overwritten on each call, with one formatted line for each
			// channel from 0 to getTCN()-1. A failed write is logged and makes the export return
			// false.
			FileWriter fos = new FileWriter(allStation);
			int tch = evtData.getTCN();
			for (int i = 0; i < tch; i++) {
				Station s = new Station();
				s.parse(evtData.getTimeSeries(i));
				fos.write(s.format());
				fos.write("\n");
			}
			fos.close();
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		return false;
	}

	// 将事件的震相数据转换导出
	// 首先输出SourceParam,然后输出所有震相,最后输出事件号行。
	/**
	 * 将台站的实时事件震相记录导出，以供定位程序进行定位.
	 * 
	 * @return 导出成功返回true,否则返回false.
	 */
	private boolean exportPhase() {
		File phaseArc = new File(workingPath, "hyp2000-in.arc");
		FileWriter fos;
		try {
			// The header line comes from a fresh hypoinverse SourceParam on which only the event
			// id is set.
			cn.org.ralrivel.seis.location.hypoinverse.SourceParam s = new cn.org.ralrivel.seis.location.hypoinverse.SourceParam();
			// The id set here is repeated on the blank-padded terminator line written after the
			// phases, so the header and terminator carry the same id.
			s.setEventId(11111111);
			fos = new FileWriter(phaseArc);
			fos.write(s.format() + "\n");
			int tch = evtData.getTCN();
			// Every phase of every channel is written, whatever its phase type.
			for (int i = 0; i < tch; i++) {
				Vector<Phase> phs = evtData.getPhases(i);
				for (Phase p : phs) {
					cn.org.ralrivel.seis.location.hypoinverse.Phase hp = new cn.org.ralrivel.seis.location.hypoinverse.Phase();
					hp.parse(p);
					fos.write(hp.format());
					fos.write("\n");
				}
			}
			fos.write("                                                                "
					+ s.getEventId() + "\n");
			fos.close();
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * 启动hyp2000程序进行迭代求震源球坐标.
	 * 
	 * @return 程序正常退出返回true,否则返回false.
	 */
	private boolean shell() {
		int ret = -1;
		try {
			// The process inherits this JVM's environment. The working directory makes hyp2000
			// resolve its relative file names there. Its console output goes to this JVM's, so a
			// full pipe cannot block it.
			Process process = new ProcessBuilder((new File(program)).getAbsolutePath())
					.directory(new File(workingPath)).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.INHERIT).start();

			// waitFor blocks until hyp2000 exits. Only exit code 0 counts as success; an exception
			// leaves ret at -1.
			ret = process.waitFor();
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		if (ret == 0)
			return true;
		return false;
	}

	/**
	 * 读取hyp2000的输出结果,填充震源参数及各震相的残差.
	 * 
	 * @return 读取成功返回true,否则返回false.
	 */
	private boolean fillSourceParam() {

		File phaseArc = new File(workingPath, "hyp2000-out.arc");
		BufferedReader fr;
		try {
			fr = new BufferedReader(new FileReader(phaseArc));

			// 逐行读取,首行为sourceParam字段，以后为震相信息
			String line = fr.readLine();

			cn.org.ralrivel.seis.location.hypoinverse.SourceParam s = new cn.org.ralrivel.seis.location.hypoinverse.SourceParam();
			// The first line of the output archive is the summary line holding the solution.
			s.parse(line);

			// The latitude is degrees plus minutes/60, so 30 degrees and 15.0 minutes give 30.25.
			sourceParam.setLat(s.getLat() + s.getLatFrac() / 60.0F);
			sourceParam.setLon(s.getLon() + s.getLonFrac() / 60.0F);
			sourceParam.setDepth(s.getDepth());
			sourceParam.setRms(s.getRms());
			sourceParam.setErh(s.getHorError());
			sourceParam.setErz(s.getVerError());
			// A new GregorianCalendar starts at the current time, and set() leaves its millisecond
			// field as it was. The /1000*1000 on the result drops those milliseconds before the
			// fraction of the output seconds is added back. Months are zero-based, hence the -1.
			// For example, a second of 12.345 sets 12 seconds and adds about 345 ms.
			GregorianCalendar c = new GregorianCalendar();
			c.set(s.getYear(), s.getMonth() - 1, s.getDay(), s.getHour(),
					s.getMinute(), (int) s.getSecond());
			float ms = (s.getSecond() - (int) s.getSecond()) * 1000;
			sourceParam.setOriginTime(new Date(c.getTimeInMillis() / 1000
					* 1000 + (int) ms));
			logger.info(sourceParam.getOriginTime());

			// Residuals are keyed "net_station_P" or "net_station_S", and are only stored when the
			// matching remark ends in that letter.
			Hashtable<String, Float> tbl = new Hashtable<String, Float>();
			while (true) {
				line = fr.readLine();
				// Phase lines are read until the first line that starts with a space, which is the
				// form of the terminator line.
				if (line.startsWith(" "))
					break;

				cn.org.ralrivel.seis.location.hypoinverse.Phase hp = new cn.org.ralrivel.seis.location.hypoinverse.Phase();
				hp.parse(line);
				if (hp.getRemarkP().endsWith("P")) {
					tbl.put(hp.getNetCode() + "_" + hp.getStationCode() + "_P",
							hp.getResidualP());
				}
				if (hp.getRemarkS().endsWith("S")) {
					tbl.put(hp.getNetCode() + "_" + hp.getStationCode() + "_S",
							hp.getResidualS());
				}
			}
			fr.close();
			// Only phases of type 0 are matched. The key uses the first letter of the phase name,
			// so "Pg" and "Pn" at network XX, station ABC both look up "XX_ABC_P". A phase with no
			// entry keeps its old residual.
			Vector[] vec = this.getStnPhases();
			for (int i = 0; i < vec.length; i++) {
				for (Iterator iterator = vec[i].iterator(); iterator.hasNext();) {
					Phase p = (Phase) iterator.next();
					if (p.getPhaType() == 0) {
						String key = p.getNetCode() + "_" + p.getStationCode()
								+ "_" + p.getPhaseName().substring(0, 1);
						Float resi = tbl.get(key);
						if (resi != null) {
							p.setResi(resi);
						}
					}
				}
			}

			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		return false;
	}

	@Override
	public double getDetailResidual(int stn, String phaseName) {
		// -99999.0 is returned as a marker when the station has no phase of that name.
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

	/**
	 * This directory is used by every file step and is also the directory the program runs in.
	 */
	public void setWorkingPath(String workingPath) {
		this.workingPath = workingPath;
	}

	public EvtData getEvtData() {
		return evtData;
	}

	@Override
	public void setEvtData(EvtData evtData) {
		// This must be called before findSourceLoc.
		this.evtData = evtData;
	}
}
