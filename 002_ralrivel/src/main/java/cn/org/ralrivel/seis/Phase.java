/*
 * Holds one seismic phase pick: station identity, phase name, arrival time, amplitude and period,
 * azimuth, weight, clarity and first-motion sign. It also holds derived values such as epicentral
 * distance in kilometres, residual and station magnitude. Several unset numeric fields carry
 * -99999 as a marker, which toString and the back-azimuth methods test to skip or pass through
 * missing values. Instances sort by arrival time, count as equal by phase name alone, and clone
 * shallowly.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.convert.DateToString;
import cn.org.ralrivel.convert.DoubleFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * 震相数据结构
 */
public class Phase implements Cloneable, Serializable, Comparable<Phase> {
	/**
	 * Changing this value stops previously serialized instances from deserializing into this
	 * class.
	 */
	private static final long serialVersionUID = -8015476126096939028L;

	/** 单振幅 */
	public final static int SINGLE_AMP = 0;

	/** 双振幅 */
	public final static int DOUBLE_AMP = 1;

	/** 无清晰度 */
	public final static String ARTI_NONE = "";

	public final static String I = "I";

	public final static String E = "E";

	public final static String BRACKET = "(";

	public final static String SIGN_NONE = "";

	public final static String C = "C";

	public final static String D = "D";

	public final static String U = "U";

	public final static String R = "R";

	/**
	 * phaType value that makes toString use the compact pick format; it is also the default for
	 * phaType.
	 */
	public final static int AT = 0;

	public final static int MA = 1;

	public final static int FM = 2;

	/** 台网代码 */
	private String netCode = "";

	/** 台站代码 */
	private String stationCode = "";

	/** 台站LocId */
	private String locId = "00";

	/** 通道代码 */
	private String chanCode = "";

	/** 震相名称 */
	private String phaseName = "";

	/** 震相到时 */
	private Date phaseTime;

	/** 振幅 */
	private double amp = 0;

	/** 周期 */
	private double period = 0.0;

	/** 方位角 */
	private float azimuth = -99999.0F;

	/** 权重 */
	private int weight = 1;

	/** 震相类型 */
	private int phaType = AT;

	/** 所属通道的标识 */
	private int belongedChannelID;

	/** 幅值类型 */
	private int ampType = Integer.MAX_VALUE;

	/** 清晰度 */
	private String clarity = "";

	/** 初动方向 */
	private String wsign = "";

	/** record type */
	private int recType;

	/*** 震相入射角 */
	private double incident;

	/** 台站仪器名称 */
	private String instrumentName = "";

	/** 所属地震目录表 */
	private String cataId = "";

	/** 波形类型 */
	private int waveType = 1;

	
	/**信噪比*/
	private double snr = -99999.0;

	// //////////////////////////////////
	// 和数据库无关的变量 //
	// ////////////////////////////////
	/** 释标定波形要用的波形位移或速度 */
	public int offset=0;

	/** 可信周期 - 用于计算面波震级的MS */
	public int iPeriod=0;

	/** 计算的震级值 */
	private float magVal = -99999.0F;

	/** 震级类型名称 */
	private String magName;

	/** 震中距 , 单位为千米 */
	private float distance = -99999.0F;

	/** resi */
	private float resi = -99999.0F;
	
	// 拾取类型
	/**理论走时*/
	public static final char PROCESS_THEORETIC = 'T';
	/**人工拾取*/
	public static final char PROCESS_INTERACTIVE = 'I';
	/**目录*/
	public static final char PROCESS_CATALOG = 'C';
	/**EQIM*/
	public static final char PROCESS_EQIM = 'R';
	/**自动拾取*/
	public static final char PROCESS_AUTO = 'A';
	/**
	 * The default 'I' equals PROCESS_INTERACTIVE.
	 */
	private char processType = 'I';
	private String agency = "";
	private boolean abandon = false;

	public boolean isAbandon() {
		return abandon;
	}

	public void setAbandon(boolean abandon) {
		this.abandon = abandon;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	/**
	 * 返回offset
	 * 
	 * @return
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * clone
	 * 
	 * @return
	 */
	public Object clone() {
		// Object.clone gives a shallow copy, so the copy shares the same phaseTime Date and
		// Strings. Because the class implements Cloneable, the null branch is not expected to run.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * 重载，只按相名
	 * 
	 * @param obj
	 * @return
	 */
	public boolean equals(Object obj) {
		// Only phaseName is compared, so picks of the same phase at different stations or times
		// are equal. If this phase's name has been set to null, the call throws
		// NullPointerException.
		if (obj instanceof Phase) {
			if (((Phase) obj).phaseName.equals(this.phaseName))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * 取得震相的权重值
	 * 
	 * @return int
	 */
	public int getWeight() {
		return this.weight;
	}

	/**
	 * 设置权重
	 * 
	 * @param int newWeight
	 */
	public void setWeight(int newWeight) {
		this.weight = newWeight;
	}

	/**
	 * 返回描述信息
	 */
	public String toString() {
		// Compact format, e.g. "XX.ABC, IPgU, <time>, w = 1". The optional parts are appended only
		// when their values are set.
		if (phaType == AT) {
			StringBuilder sb = new StringBuilder(
					String.format("%s.%s, %s%s%s, %s", netCode, stationCode, clarity, phaseName,
							wsign, DateToString.getTime(phaseTime)));
			// A negative azimuth, including the -99999 marker, is left out.
			if (azimuth >= 0) {
				sb.append(String.format(", azi = %.1f", azimuth));
			}
			sb.append(String.format(", w = %d", weight));
			if (snr >= 0) {
				sb.append(String.format(", snr = %.1f", snr));
			}

			if (distance >= 0) {
				// Kilometres are shown as degrees: 1111.9 km prints "delta = 10.00".
				sb.append(String.format(", delta = %.2f", distance / 111.19));
			}
			// The strict comparison leaves out only the -99999 marker.
			if (resi > -99999) {
				sb.append(String.format(", resi = %.2f", resi));
			}

			return sb.substring(0);
		}

		// For any other phase type, every field is printed, including amp and period, and marker
		// values appear as they are.
		return stationCode + " --- " + phaseName + " : "
				+ DateToString.getTime(phaseTime) + ", " + " amp = "
				+ DoubleFormat.toString(amp, 2) + ", " + " period = "
				+ DoubleFormat.toString(period, 2) + " / W = " + weight + ", "
				+ " Azimuth = " + DoubleFormat.toString(azimuth, 1) + " / SNR = "
				+ DoubleFormat.toString(snr, 1);
	}

	/**
	 * 返回震相类型
	 * 
	 * @return int
	 */
	public int getPhaType() {
		return this.phaType;
	}

	/**
	 * 设置震相类型
	 * 
	 * @param int newPhaType
	 */
	public void setPhaType(int newPhaType) {
		this.phaType = newPhaType;
	}

	/**
	 * 返回所属通道的标识
	 * 
	 * @return int
	 */
	public int getBelongedChannelID() {
		return this.belongedChannelID;
	}

	/**
	 * 设置所属通道的标识
	 * 
	 * @param int newBelongedChannelID
	 */
	public void setBelongedChannelID(int newBelongedChannelID) {
		this.belongedChannelID = newBelongedChannelID;
	}

	public String getChanCode() {
		return chanCode;
	}

	public void setChanCode(String newBelongedChannelName) {
		this.chanCode = newBelongedChannelName;
	}

	/**
	 * 返回幅值类型
	 * 
	 * @return int
	 */
	public int getAmpType() {
		return this.ampType;
	}

	/**
	 * 设置幅值类型
	 * 
	 * @param int newAmpType
	 */
	public void setAmpType(int newAmpType) {
		this.ampType = newAmpType;
	}

	/**
	 * 返回清晰度
	 * 
	 * @return String
	 */
	public String getClarity() {
		return this.clarity;
	}

	/**
	 * 设置清晰度
	 * 
	 * @param String newArticulation
	 */
	public void setClarity(String newArticulation) {
		this.clarity = newArticulation;
	}

	/**
	 * 返回初动方向
	 * 
	 * @return String
	 */
	public String getWsign() {
		return this.wsign;
	}

	/**
	 * 设置初动方向
	 * 
	 * @param String
	 *            newFirstMotionSign
	 */
	public void setWsign(String newFirstMotionSign) {
		this.wsign = newFirstMotionSign;
	}

	/**
	 * 返回record type
	 * 
	 * @return int
	 */
	public int getRecType() {
		return this.recType;
	}

	public double getSnr() {
		return snr;
	}

	/**
	 * 设置record type
	 * 
	 * @param int
	 *            newOriType
	 */
	public void setRecType(int newOriType) {
		this.recType = newOriType;
	}

	public void setSnr(double snr) {
		this.snr = snr;
	}

	/**
	 * 实现排序接口<br>
	 * 按震相到时从早到晚排序
	 */
	public int compareTo(Phase o) {
		// 通过时间区分从到时小到大排序
		if (this.phaseTime != null && o.phaseTime != null) {
			// Sorts by ascending arrival time. Phases with equal times compare as 0 even when
			// their names differ.
			return this.phaseTime.compareTo(o.phaseTime);
		}
		// Sorting a list containing any phase without a time therefore fails with this exception.
		throw new IllegalArgumentException("Phase.phaseTime should not be null!");
	}

	/**
	 * 获取震相名称
	 * 
	 * @return
	 */
	public String getPhaseName() {
		return phaseName;
	}

	/**
	 * 设置震相名称
	 * 
	 * @param phaseName
	 */
	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	/**
	 * 获取震相到时
	 * 
	 * @return
	 */
	public Date getPhaseTime() {
		return phaseTime;
	}

	/**
	 * 设置震相到时
	 * 
	 * @param phaseTime
	 */
	public void setPhaseTime(Date phaseTime) {
		this.phaseTime = phaseTime;
	}

	/**
	 * 获取波形类型
	 * 
	 * @return
	 */
	public int getWaveType() {
		return waveType;
	}

	/**
	 * 设置波形类型
	 * 
	 * @param waveType
	 */
	public void setWaveType(int waveType) {
		this.waveType = waveType;
	}

	/**
	 * 取得幅值
	 * 
	 * @return
	 */
	public double getAmp() {
		return amp;
	}
	
	/**
	 * 设置幅值
	 * 
	 * @param amp
	 */
	public void setAmp(double amp) {
		this.amp = amp;
	}

	/**
	 * 取得方位角
	 * 
	 * @return
	 */
	public float getAzimuth() {
		return azimuth;
	}

	/**
	 * 设置方位角
	 * 
	 * @param azimuth
	 */
	public void setAzimuth(float azimuth) {
		// NaN is stored as the marker, so later checks only need to look for -99999.
		if (Float.isNaN(azimuth))
			this.azimuth = -99999.0F;
		else
			this.azimuth = azimuth;
	}

	/**
	 * 返回台站代码
	 * 
	 * @return String
	 */
	public String getStationCode() {
		return this.stationCode;
	}

	/**
	 * 设置所属台站代码
	 * 
	 * @param String
	 *            belongedStationName
	 */
	public void setStationCode(String belongedStationName) {
		this.stationCode = belongedStationName;
	}

	/**
	 * 获得入射角
	 * 
	 * @return
	 */
	public double getIncident() {
		return incident;
	}

	/**
	 * 设置入射角
	 * 
	 * @param incident
	 */
	public void setIncident(double incident) {
		this.incident = incident;
	}

	public String getInstrumentName() {
		return instrumentName;
	}

	public void setInstrumentName(String instrumentName) {
		this.instrumentName = instrumentName;
	}

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String net) {
		this.netCode = net;
	}

	public double getPeriod() {
		return period;
	}

	public void setPeriod(double period) {
		this.period = period;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public String getMagName() {
		return magName;
	}

	public void setMagName(String magName) {
		this.magName = magName;
	}

	public float getMagVal() {
		return magVal;
	}

	public void setMagVal(float magVal) {
		this.magVal = magVal;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getResi() {
		return resi;
	}

	public void setResi(float resi) {
		this.resi = resi;
	}

	public char getProcessType() {
		return processType;
	}

	public void setProcessType(char processType) {
		this.processType = processType;
	}

	public float getBackAzimuth(){
		// 无效方位角原样返回
		if(Float.isNaN(azimuth) || azimuth == -99999.0F){
			return azimuth;
		}
		float backAzi = azimuth;
		// Adds 180 and wraps once past 360: 270 becomes 450 and then 90, while 10 becomes 190.
		backAzi += 180;
		if(backAzi >= 360){
			backAzi -= 360;
		}
		return backAzi;
	}

	public void setBackAzimuth(float backAzi){
		// Stores the opposite of the given back azimuth, so a back azimuth of 90 sets the azimuth
		// to 270. NaN and the marker are stored as they are; unlike setAzimuth, NaN is not turned
		// into the marker here.
		if(Float.isNaN(backAzi) || backAzi == -99999.0F){
			azimuth = backAzi;
		}else {
			azimuth = backAzi;
			azimuth += 180;
			if(azimuth >= 360){
				azimuth -= 360;
			}
		}
	}
}
