/*
 * Holds the parsed arrays of an EDAS event and turns them into per-channel series. Channels are
 * numbered globally across stations in station order, each station contributing stn_par.comp
 * channels. getCN and toStn convert between station and global channel numbers.
 * convertToTimeSeries relies on SI, Rspns, WDat and aEventDate being filled consistently, with the
 * last three indexed by global channel.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.RTResponse;
import cn.org.ralrivel.seis.evtformat.RTStationInfo;

import java.util.Date;

/**
 * EDAS数字地震事件在内存中的模型：台站参数、通道响应、逐秒标志和波形数据
 */
public abstract class GeoDevEvtData extends EvtData implements Cloneable {

	static final long serialVersionUID = 1L;

	/**
	 * Rspns is indexed by global channel, not by station.
	 */
	protected StationInfo[] SI;
	protected Response[] Rspns;
	/** 记录长度(秒) */
	protected int TRL;
	/** 各通道波形数据 */
	protected double[][] WDat;
	/** 各台站每秒的数据标志，1表示该秒无数据 */
	protected int[][] Flag;
	/** 各通道起始时间 */
	protected Date[] aEventDate;
	/** 各通道记录长度(秒) */
	protected int[] aTRL;

	/**
	 * 台站stn第一个通道的序号，getCN(台站数)为通道总数
	 */
	public int getCN(int stn) {
		// Sums the component counts of the earlier stations. For example, with comps 3, 3 and 1,
		// getCN(2) = 6 and getCN(3) = 7, the total.
		int cn = 0;
		for (int i = 0; i < stn; i++) {
			cn += SI[i].stn_par.comp;
		}
		return cn;
	}

	/**
	 * 通道chn所属台站的序号
	 */
	public int toStn(int chn) {
		// Walks the running channel total. With comps 3, 3 and 1, channel 6 belongs to station 2,
		// and channel 7 or higher returns -1.
		int cn = 0;
		for (int i = 0; i < SI.length; i++) {
			cn += SI[i].stn_par.comp;
			if (chn < cn) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 由SI、Rspns、WDat生成各通道的TimeSeries。台站名为"台网/台站/位置号/通道前两位"时按其拆分，
	 * 通道名UD、EW、NS按采集模式换为SHZ、BHE、HHN等。
	 */
	protected void convertToTimeSeries() {
		int tcn = getCN(SI.length);
		RTOneChannelData[] chanData = new RTOneChannelData[tcn];
		for (int chn = 0; chn < tcn; chn++) {
			int stn = toStn(chn);
			StationInfo.STN_PAR sp = SI[stn].stn_par;
			String name = new String(sp.name).trim();
			// The local channel index within the station is the global number minus the station's
			// first channel.
			String chnName = SI[stn].cha_par[chn - getCN(stn)].name.trim();
			// A name such as "XX/ABC/00/BH" gives network XX, station ABC and location 00. Any
			// other name becomes the whole station code, with an empty network and location "00".
			String[] code = name.split("/");
			String net = code.length == 4 ? code[0] : "";
			String sta = code.length == 4 ? code[1] : name;
			String loc = code.length == 4 ? code[2] : "00";
			// SMMode 0 gives SH, 1 gives BH, and every other value gives HH.
			String prefix = sp.SMMode == 0 ? "SH" : (sp.SMMode == 1 ? "BH" : "HH");

			RTStationInfo rtSI = new RTStationInfo();
			// A name matching none of these branches keeps its text and leaves both angles at 0.
			if (chnName.equals("UD") || chnName.endsWith("Z")) {
				chnName = chnName.equals("UD") ? prefix + "Z" : chnName;
				rtSI.setHAng(-1);
				rtSI.setVAng(0);
			} else if (chnName.equals("EW") || chnName.endsWith("E")) {
				chnName = chnName.equals("EW") ? prefix + "E" : chnName;
				rtSI.setHAng(90);
				rtSI.setVAng(90);
			} else if (chnName.equals("NS") || chnName.endsWith("N")) {
				chnName = chnName.equals("NS") ? prefix + "N" : chnName;
				rtSI.setHAng(0);
				rtSI.setVAng(90);
			}
			rtSI.setNetworkCode(net);
			rtSI.setStationCode(sta);
			rtSI.setAuxId(loc);
			rtSI.setChannelCode(chnName);
			rtSI.setChannelComp(sp.comp);
			// The station type is the component count followed by "C", for example "3C".
			rtSI.setStationType(sp.comp + "C");
			rtSI.setInstrumentType(new String(sp.seismometer).trim());
			rtSI.setSampleRate(sp.samp);
			rtSI.setCoordSys("WGS-84");
			rtSI.setStationLocation(new Location(sp.latitude, sp.longitude, sp.altitude));

			RTResponse rtRsp = new RTResponse();
			Response rsp = Rspns[chn];
			rtRsp.setCalibFactor(rsp.Factor);
			// The response f0 becomes the calibration period and tfGain the scale factor.
			rtRsp.setCalper(rsp.f0);
			rtRsp.setScaleFactor(rsp.tfGain);
			rtRsp.setZero(rsp.zero);
			rtRsp.setPole(rsp.pole);
			rtRsp.setOriginalType(sp.oritype);

			// A new Date is built from the channel's start time, so later changes to the
			// aEventDate entry do not alter the series.
			chanData[chn] = new RTOneChannelData(rtSI, rtRsp, new Date(aEventDate[chn].getTime()), WDat[chn]);
		}
		setTimeSeries(chanData);
	}
}
