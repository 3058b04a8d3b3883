/*
 * Loads an event from a directory in which each readable SAC file is one channel, and writes an
 * event back the same way. readEvtFile reads the files in name order and skips any that
 * readBinarySAC rejects. It turns each remaining file into an RTOneChannelData with station info,
 * calibration and start time, then counts channels per station before passing the array to
 * setTimeSeries. writeEvtFile hands the whole event to SAC.evtData2SAC with overwriting on.
 */
package cn.org.ralrivel.seis.evtformat.sac;

import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.RTResponse;
import cn.org.ralrivel.seis.evtformat.RTStationInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 一个目录中的SAC文件组成的地震事件，每个文件一个通道
 */
public class SacEvent extends EvtData {

	private static final long serialVersionUID = 1L;

	static Logger logger = Logger.getLogger(SacEvent.class);

	public SacEvent() {
		evtFormat = 3;
	}

	@Override
	public boolean readEvtFile(String fileName) {
		eventId = "file://" + new File(fileName).getAbsolutePath();
		// listFiles gives null when the path is not a readable directory, and that case returns
		// false.
		File[] files = new File(fileName).listFiles();
		if (files == null) {
			return false;
		}
		// Sorting by file name makes the channel order repeatable.
		Arrays.sort(files);
		List<RTOneChannelData> l = new ArrayList<RTOneChannelData>();
		for (File f : files) {
			SAC sac = new SAC();
			try {
				sac.readBinarySAC(f);
			} catch (IOException ex) {
				logger.warn("Skip " + f + ": " + ex.getMessage());
				continue;
			}
			RTStationInfo si = new RTStationInfo();
			si.setNetworkCode(sac.KNETWK);
			si.setStationCode(sac.KSTNM);
			si.setAuxId(sac.KHOLE);
			si.setChannelCode(sac.KCMPNM);
			// DELTA is a float: 0.01f is taken as the decimal 0.01, so the rate is 100, not 99.99999776
			si.setSampleRate(1.0 / Double.parseDouble(Float.toString(sac.DELTA)));
			// STEL is in metres and Location takes kilometres. An undefined elevation becomes 0.
			si.setStationLocation(new Location(sac.STLA, sac.STLO, sac.STEL == SAC.FUNDEF ? 0 : sac.STEL / 1000.0));
			si.setHAng(sac.CMPAZ);
			si.setVAng(sac.CMPINC);
			si.setCoordSys("WGS-84");
			si.setStationType("");
			si.setInstrumentType("");
			double[] d = new double[sac.NPTS];
			for (int i = 0; i < d.length; i++) {
				d[i] = sac.data1[i];
			}
			RTResponse rsp = new RTResponse();
			// An undefined SCALE becomes a calibration factor of 1.
			rsp.setCalibFactor(sac.SCALE == SAC.FUNDEF ? 1.0 : sac.SCALE);
			l.add(new RTOneChannelData(si, rsp, sac.getBeginTime(), d));
		}
		// If no file could be read, the read fails.
		if (l.isEmpty()) {
			return false;
		}
		for (RTOneChannelData c : l) {
			// n counts the channels, this one included, that share its station and network code.
			// Three files BHE, BHN and BHZ of one station give 3 and the type "3C".
			int n = 0;
			for (RTOneChannelData o : l) {
				if (o.getStationCode().equals(c.getStationCode()) && o.getNetworkCode().equals(c.getNetworkCode())) {
					n++;
				}
			}
			c.setChannelComp(n);
			c.setStationType(n + "C");
		}
		setTimeSeries(l.toArray(new RTOneChannelData[l.size()]));
		return true;
	}

	/**
	 * 写到目录fileName中，每个通道一个SAC文件
	 */
	@Override
	public boolean writeEvtFile(String fileName) {
		File dir = new File(fileName);
		// The result of mkdirs is not checked; a directory that cannot be made shows up later as
		// the IOException from writing.
		dir.mkdirs();
		try {
			SAC.evtData2SAC(this, dir, true);
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	}
}
