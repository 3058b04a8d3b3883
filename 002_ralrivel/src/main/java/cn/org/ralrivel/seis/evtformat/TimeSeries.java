/*
 * Contract for one channel's waveform: the sample array and rate, station and channel identity,
 * instrument response as calibration and scale factors with zero and pole arrays, and three phase
 * lists (theoretical, automatic and picked). It is Comparable so that channel collections can be
 * ordered, and Serializable because the JZip format stores each channel as one serialized object
 * of this type and casts it back on reading.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.Phase;

import com.nr.Complex;

import edu.iris.miniseedutils.steim.MiniSeedRecordDouble;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * 一个通道的波形数据及其台站、仪器响应和震相信息
 */
public interface TimeSeries extends Comparable<TimeSeries>, Serializable {
	Date getArrivalTime();
	void setArrivalTime(Date newArrivalTime);
	int getSamples();
	double[] getSampData();
	void setSampData(double[] sampData);
	String getNetworkCode();
	void setNetworkCode(String newNetworkCode);
	String getStationCode();
	void setStationCode(String newStationCode);
	String getAuxId();
	void setAuxId(String newAuxId);
	String getChannelCode();
	void setChannelCode(String newChannelCode);
	/**
	 * JZip writing uses this locator's text as each channel's zip entry name, so two channels with
	 * equal locators cannot both be written to one file.
	 */
	ChannelLocator getChannelLocator();
	String getStationType();
	void setStationType(String newStationType);
	int getChannelComp();
	void setChannelComp(int newChannelComp);
	Location getStationLocation();
	void setStationLocation(Location newStationlocation);
	String getCoordSys();
	void setCoordSys(String newCoordSys);
	String getInstrumentType();
	void setInstrumentType(String newInstrumentType);
	double getHAng();
	void setHAng(double newHAng);
	double getVAng();
	void setVAng(double newVAng);
	double getSampleRate();
	void setSampleRate(double newSampleRate);
	double getCalibFactor();
	void setCalibFactor(double newCalibFactor);
	double getCalper();
	void setCalper(double newCalper);
	double getScaleFactor();
	void setScaleFactor(double newScaleFactor);
	/**
	 * Returned as Complex arrays; getZeroNum and getPoleNum report the counts separately.
	 */
	Complex[] getZero();
	void setZero(Complex[] newZero);
	Complex[] getPole();
	void setPole(Complex[] newPole);
	int getZeroNum();
	int getPoleNum();
	/**
	 * The miniSEED reader stores 0 for displacement in um, 1 for velocity in um/s and 2 for other
	 * units; EDAS events pass through the station's oritype.
	 */
	int getOriginalType();
	void setOriginalType(int newOriginalType);
	Vector<Phase> getTheoreticPhases();
	void setTheoreticPhases(Vector<Phase> theoreticPhase);
	Vector<Phase> getAutoPhases();
	void setAutoPhases(Vector<Phase> autoPhases);
	Vector<Phase> getPhases();
	void setPhases(Vector<Phase> phases);
	boolean add(Date newArrival, MiniSeedRecordDouble mrd);
}
