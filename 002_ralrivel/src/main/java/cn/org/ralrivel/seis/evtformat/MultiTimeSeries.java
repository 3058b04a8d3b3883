/*
 * Declares indexed access to a group of channel time series. Each getter and setter takes an index
 * that picks one series, then reads or replaces that series' first-sample time, samples, network,
 * station and channel codes, location, orientation, sample rate, calibration values, zeros and
 * poles, or original format type. add appends a MiniSEED record to the series at an index, given
 * the arrival time of the record's first sample.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.seis.ChannelLocator;

import com.nr.Complex;

import edu.iris.miniseedutils.steim.MiniSeedRecordDouble;

import java.util.Date;

public interface MultiTimeSeries {

	/**
	 * 获取指定时间序列的起始时间
	 * @param index	时间序列的下标，范围在[0, getTcn()-1]
	 * @return		起始时间
	 */
	public Date getArrivalTime(int index);
	public double[] getSampData(int index);
	public int getSamples(int index);
	/**
	 * This time marks the first stored sample. Offsets in seconds are counted from it, e.g. 2 s
	 * after it is sample 2 × rate.
	 */
	public void setArrivalTime(int index, Date arrivalTime);
	public void setSampData(int index, double[] data);
	public String getNetworkCode(int index);
	public String getStationCode(int index);
	public String getAuxId(int index);
	public String getChannelCode(int index);
	/**
	 * 获得通道定位
	 * @param index
	 */
	public ChannelLocator getChannelLocator(int index);
	public String getStationType(int index);
	public int getChannelComp(int index);
	public Location getStationLocation(int index);
	public String getCoordSys(int index);
	public String getInstrumentType(int index);
	public double getHAng(int index);
	public double getVAng(int index);
	/**
	 * The rate is in samples per second as a double. The exporters cast it to int, so for example
	 * 100.0 becomes 100 samples per second in record headers and sample counts.
	 */
	public double getSampleRate(int index);
	// 设置各种参数 
	public void setNetworkCode(int index, String networkCode);
	public void setStationCode(int index, String stationCode);
	public void setStationType(int index, String stationType);
	public void setAuxId(int index, String auxId);
	public void setChannelComp(int index, int channelComp);
	public void setChannelCode(int index, String channelCode);
	public void setInstrumentType(int index, String instrumentType);
	public void setStationLocation(int index, Location stationLocation);
	public void setCoordSys(int index, String coordSys);
	public void setHAng(int index, double hAng);
	public void setVAng(int index, double vAng);
	public void setSampleRate(int index, double sampleRate);

	// 仪器参数
	public double getCalibFactor(int index);
	public double getCalper(int index);
	public double getScaleFactor(int index);
	public Complex[] getZero(int index);
	public Complex[] getPole(int index);
	/**
	 * getZero and getPole return arrays, and these counts say how many entries to read. The .par
	 * writer loops up to the count rather than the array length.
	 */
	public int getZeroNum(int index);
	public int getPoleNum(int index);
/**
 * 获得原始格式类型
 * @param index
 */
public int getOriginalType(int index);

	// 设置仪器参数的方法
	public void setCalibFactor(int index, double calibFactor);
	public void setCalper(int index, double calper);
	public void setScaleFactor(int index, double scaleFactor);
	public void setZero(int index, Complex[] zeros);
	public void setPole(int index, Complex[] poles);
/**
 * 设置原始格式类型
 * @param index
 * @param originalType
 */
	public void setOriginalType(int index, int originalType);
/**
 * 将miniseed记录加入到时间序列
 * @param index
 * @param firstSampleArrivalTime
 * @param msrd
 * @return true=success, false=failed
 */
public boolean add(int index, Date firstSampleArrivalTime, MiniSeedRecordDouble msrd);
}
