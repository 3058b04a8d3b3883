/*
 * Holds one seismic event's solution: hypocentre, origin time and errors, several magnitude types
 * with their RMS, per-key magnitude, amplitude and period tables, quality codes, and nearest and
 * farthest station data. Most members are plain fields with a getter and setter, and many are
 * public and also written directly. Magnitudes, their RMS and several error and gap fields start
 * at -99999.0, which stays in place for any value never set. Objects are serialisable and clone
 * shallowly. searchRegion fills the region name, region number and location from lat and lon.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.seis.regions.RegionsFE;
import cn.org.ralrivel.seis.regions.geotools.GeoRegionNetcdf;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
 * SourceParam contains all the informations for a defined source.
 * It has informations such as longtitude, and magnitude. 
 */
public class SourceParam implements Cloneable,Serializable 
{
	/**
	 * Kept fixed so that objects written earlier, such as by PhaseImporter.writePha, can still be
	 * read after compatible field changes.
	 */
	static final long serialVersionUID = -6435193223047032773L;	
	
	/**
	 * lat, lon and depth have no initialiser, so they read 0 until set, and 0 cannot be told apart
	 * from a real zero.
	 */
	public double lat;			// Latitude
	public double lon; 			// Longtitude
	public double depth;		// Depth
	
	/**
	 * Starts at the epoch until an origin time is set.
	 */
	public Date originTime	= new Date(0);	// origin time
	
	private double originTimeError; 	// Origin time error
	
	/**
	 * This and the magnitudes below hold -99999.0 until a setter or a direct write replaces it.
	 * PhaseImporter sets only one of ml, ms and M.
	 */
	public double ml		= -99999.0;	// local magnitude
	public double ms		= -99999.0;	// surface wave magnitude
	public double msBB	= -99999.0;
	public double md		= -99999.0;	// duration magnitude
	public double mb		= -99999.0;	// body wave magnitude
	
	public double mw		= -99999.0;
	public double mwp		= -99999.0;
	public double mwp_nishimae = -99999.0;
	
	private double m			= -99999.0;	// M
	public double mB		= -99999.0;	// mB
	public double ms7		= -99999.0;	// ms7
	
	/**
	 * Starts at -1 rather than -99999.0 until set.
	 */
	public double rms		= -1;
	
	/**
	 * No initialiser, so these read 0 until set.
	 */
	public double cenLat;
	public double cenLon;
	public double delta;
	
	private double azimuth;
	private String netCode;
	
	/**
	 * Empty string, not null, until set; the same holds for cataName, eventId and the other string
	 * fields given "" below.
	 */
	private String cataId = "";  	// catalog identification number
	
	private String cataName = "";
	public String eventId = "";	  	// identification number for the same observation
	
	public String operator = "";     	// person who reviewed the event
	public String locProgram = "";	 	// location procedure name
	
	/**
	 * Holds the time the object was built, not the time it was stored.
	 */
	public Date saveTime = new Date();		// save time
	
	/**
	 * Default event type label, replaced through setEqType or a direct write.
	 */
	public String eqType = "天然地震";
	public String epicId = "";
	public String sourceId = "";
	private String  mSource;
	public String location = "";
	public String remark = "";	
	
	public int locStn;
	public int locPha;
	
	/**
	 * The error and gap fields share the -99999.0 starting value; PhaseImporter fills erz and erh
	 * from the header.
	 */
	public double erz     = -99999.0;
	public double erh     = -99999.0;
	public double dmin    = -99999.0;
	public double gapAzi  = -99999.0;
	public double gapAzi_2nd = -99999.0;
	
	/**
	 * Quality codes start as "0".
	 */
	public String qloc = "0";
	public String qnet = "0";
	public String qcom = "0";
	
	public boolean bReport = false;
	
	/**
	 * Null until searchRegion or the five-argument constructor sets it.
	 */
	private String feRegion;
	private int feNum;
	
	private String sequenName;	// 序列标识名
	
	/**
	 * These tables are keyed by strings and start empty. A clone shares them with the original.
	 */
	public Hashtable<String,Double> mag_mb = new Hashtable<String, Double>();	// mb magnitude
	public Hashtable<String,Double> amp_mb = new Hashtable<String, Double>();	// mb amplitude   
	public Hashtable<String,Double> per_mb = new Hashtable<String, Double>();	// mb period   
	
	public Hashtable<String,Double> mag_mB = new Hashtable<String, Double>();	// mB
	public Hashtable<String,Double> amp_mB = new Hashtable<String, Double>();	// mB amplitude
	
	public Hashtable<String,Double> mag_mw = new Hashtable<String, Double>();	// mw
	
	public Hashtable<String,Double> mag_ml = new Hashtable<String, Double>();	// ml
	public Hashtable<String,Double> amp_ml = new Hashtable<String, Double>();

	public Hashtable<String,Double> mag_mwp_tsuboi = new Hashtable<String, Double>();
	public Hashtable<String,Double> amp_mwp_tsuboi = new Hashtable<String, Double>();
	
	/**
	 * One RMS field per magnitude type, all starting at -99999.0.
	 */
	public double mlRms			= -99999.0;
	public double msRms			= -99999.0;
	public double msBBRms		= -99999.0;
	public double mdRms			= -99999.0;
	public double mbRms			= -99999.0;
	public double mwRms			= -99999.0;
	public double mwpRms		= -99999.0;
	public double mwp_nishimae_rms = -99999.0;			
	public double mRms			= -99999.0;	
	public double mBRms			= -99999.0;	
	public double ms7Rms		= -99999.0;
	
	/**
	 * Starts at -99999.0, unlike delta, which starts at 0.
	 */
	private double deltaU			= -99999.0;
	
	/**
	 * These two names start null, and their distances start at 0, until set.
	 */
	private String nestestSta;  // nearest station to the epicenter
	private double nestestStaDelta;
	private String farthestSta; // farthest station to the epicenter
	private double farthestStaDelta;
	
	/**
	 * Simple empty constructor
	 */
	public SourceParam() {
	}
	
	/**
	 * Longitude comes before latitude in the parameter order. Only these five fields are set;
	 * everything else keeps its default.
	 */
	public SourceParam( double lon,
	                    double lat , 
	                    Date originTime,
	                    double ms,String feRegion) {
		this.lon  	 = lon;
		this.lat   	 = lat;
		this.originTime = originTime; 
		
		this.ms = ms;
		this.feRegion = feRegion;
	}
	
	/**
	 * 搜寻发震区域
	 */
	public void searchRegion() {
		// lat and lon must be set first. The region name comes from one lookup and the region
		// number from another. location then copies the name, overwriting any earlier value.
		setFeRegion(GeoRegionNetcdf.getSubaoName(getLat(), getLon()) );
		setFeNum(RegionsFE.getFeGeoRegionNum(getLat(), getLon()));
		setLocation(getFeRegion()); 
	}
	
	/**
	 * 克隆方法，浅拷贝对象
	 */
	@Override
	public Object clone() {
		// super.clone copies field values, so the Date and Hashtable fields are shared: adding to
		// a table in the copy shows in the original too. Because the class implements Cloneable,
		// the null return is not reached.
		try { 
			return super.clone(); 
		}
		catch (CloneNotSupportedException e) { 
			return null; 
		}
	}
	
	public double getAzimuth() {
		return azimuth;
	}
	
	public void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
	}
	
	public boolean isBReport() {
		return bReport;
	}
	
	public void setBReport(boolean report) {
		bReport = report;
	}
	
	public String getCataId() {
		return cataId;
	}
	
	public void setCataId(String cataId) {
		this.cataId = cataId;
	}
	
	public double getCenLat() {
		return cenLat;
	}
	
	public void setCenLat(double cenLat) {
		this.cenLat = cenLat;
	}
	
	public double getCenLon() {
		return cenLon;
	}
	
	public void setCenLon(double cenLon) {
		this.cenLon = cenLon;
	}
	
	public double getDelta() {
		return delta;
	}
	
	public void setDelta(double delta) {
		this.delta = delta;
	}
	
	public double getDepth() {
		return depth;
	}
	
	public void setDepth(double depth) {
		this.depth = depth;
	}
	
	public double getDmin() {
		return dmin;
	}
	
	public void setDmin(double dmin) {
		this.dmin = dmin;
	}
	
	public String getEpicId() {
		return epicId;
	}
	
	public void setEpicId(String epicId) {
		this.epicId = epicId;
	}
	
	public String getEqType() {
		return eqType;
	}
	
	public void setEqType(String eqType) {
		this.eqType = eqType;
	}
	
	public double getErh() {
		return erh;
	}
	
	/**
	 * Writes the public erh field, which callers may also assign directly.
	 */
	public void setErh(double erh) {
		this.erh = erh;
	}
	
	public double getErz() {
		return erz;
	}
	
	public void setErz(double erz) {
		this.erz = erz;
	}
	
	public String getEventId() {
		return eventId;
	}
	
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	
	public double getGapAzi() {
		return gapAzi;
	}
	
	public void setGapAzi(double gapAzi) {
		this.gapAzi = gapAzi;
	}
	
	public double getGapAzi_2nd() {
		return gapAzi_2nd;
	}
	
	public void setGapAzi_2nd(double gapAzi_2nd) {
		this.gapAzi_2nd = gapAzi_2nd;
	}
	
	public double getLat() {
		return lat;
	}
	
	/**
	 * searchRegion reads this value through getLat.
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getLocProgram() {
		return locProgram;
	}
	
	public void setLocProgram(String locProgram) {
		this.locProgram = locProgram;
	}
	
	public double getLon() {
		return lon;
	}
	
	public void setLon(double lon) {
		this.lon = lon;
	}
	
	public double getM() {
		return m;
	}
	
	/**
	 * PhaseImporter calls this for any magnitude type other than "ML" or "Ms".
	 */
	public void setM(double m) {
		this.m = m;
	}
	
	public double getMb() {
		return mb;
	}
	
	public void setMb(double mb) {
		this.mb = mb;
	}
	
	public double getMd() {
		return md;
	}
	
	public void setMd(double md) {
		this.md = md;
	}
	
	public double getMl() {
		return ml;
	}
	
	/**
	 * PhaseImporter calls this when the magnitude type token is "ML".
	 */
	public void setMl(double ml) {
		this.ml = ml;
	}
	
	public double getMB() {
		return mB;
	}
	
	/**
	 * Sets mB, a field separate from mb; their getters differ only in letter case.
	 */
	public void setMB(double mmB) {
		this.mB = mmB;
	}
	
	public double getMs() {
		return ms;
	}
	
	/**
	 * PhaseImporter calls this when the magnitude type token is "Ms". The five-argument
	 * constructor also sets this field.
	 */
	public void setMs(double ms) {
		this.ms = ms;
	}

	public double getMsBB() {
		return msBB;
	}

	public void setMsBB(double msBB) {
		this.msBB = msBB;
	}

	public double getMw() {
		return mw;
	}
	
	public void setMw(double mw) {
		this.mw = mw;
	}
	
	public String getOperator() {
		return operator;
	}
	
	public void setOperator(String operator) {
		this.operator = operator;
	}
	
	public String getSourceId() {
		return sourceId;
	}
	
	/**
	 * Stores into sourceId, whatever the parameter is named.
	 */
	public void setSourceId(String originId) {
		this.sourceId = originId;
	}
	
	public Date getOriginTime() {
		return originTime;
	}
	
	/**
	 * Keeps the given Date object itself, so later changes to that object show here.
	 */
	public void setOriginTime(Date time) {
		this.originTime = time;
	}
	
	public String getQcom() {
		return qcom;
	}
	
	public void setQcom(String qcom) {
		this.qcom = qcom;
	}
	
	public String getQloc() {
		return qloc;
	}
	
	public void setQloc(String qloc) {
		this.qloc = qloc;
	}
	
	public String getQnet() {
		return qnet;
	}
	
	public void setQnet(String qnet) {
		this.qnet = qnet;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public double getRms() {
		return rms;
	}
	
	public void setRms(double rms) {
		// PhaseImporter sets this from the value that follows the skipped token in the header.
		this.rms = rms;
	}
	
	public Date getSaveTime() {
		return saveTime;
	}
	
	public void setSaveTime(Date saveTime) {
		this.saveTime = saveTime;
	}
	
	public int getLocPha() {
		return locPha;
	}
	
	/**
	 * Stores a count into locPha; setLocStn below does the same for locStn.
	 */
	public void setLocPha(int usedPha) {
		this.locPha = usedPha;
	}
	
	public int getLocStn() {
		return locStn;
	}
	
	public void setLocStn(int usedStn) {
		this.locStn = usedStn;
	}
	
	public String getNetCode() {
		return netCode;
	}
	
	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}
	
	public String getMSource() {
		return mSource;
	}
	/**
	 * Backs the private mSource field, which has no default and reads null until set.
	 */
	public void setMSource(String source) {
		mSource = source;
	}
	public double getOriginTimeError() {
		return originTimeError;
	}
	public void setOriginTimeError(double originTimeError) {
		this.originTimeError = originTimeError;
	}
	
	public String getFeRegion() {
		return feRegion;
	}
	
	public void setFeRegion(String feRegion) {
		this.feRegion = feRegion;
	}
	public String getCataName() {
		return cataName;
	}
	public void setCataName(String cataName) {
		this.cataName = cataName;
	}

	public int getFeNum() {
		return feNum;
	}

	public void setFeNum(int feNum) {
		this.feNum = feNum;
	}

	public double getMwp() {
		return mwp;
	}

	public void setMwp(double mwp) {
		this.mwp = mwp;
	}

	public double getMwp_nishimae() {
		return mwp_nishimae;
	}

	public void setMwp_nishimae(double mwp_nishimae) {
		this.mwp_nishimae = mwp_nishimae;
	}
	public String getSequenName() {
		return sequenName;
	}
	public void setSequenName(String sequenName) {
		this.sequenName = sequenName;
	}

	public double getMlRms() {
		return mlRms;
	}

	public void setMlRms(double mlRms) {
		this.mlRms = mlRms;
	}

	public double getMsRms() {
		return msRms;
	}

	public void setMsRms(double msRms) {
		this.msRms = msRms;
	}

	public double getMsBBRms() {
		return msBBRms;
	}

	public void setMsBBRms(double msBBRms) {
		this.msBBRms = msBBRms;
	}

	public double getMdRms() {
		return mdRms;
	}

	public void setMdRms(double mdRms) {
		this.mdRms = mdRms;
	}

	public double getMbRms() {
		return mbRms;
	}

	public void setMbRms(double mbRms) {
		this.mbRms = mbRms;
	}

	public double getMwRms() {
		return mwRms;
	}

	public void setMwRms(double mwRms) {
		this.mwRms = mwRms;
	}

	public double getMwpRms() {
		return mwpRms;
	}

	public void setMwpRms(double mwpRms) {
		this.mwpRms = mwpRms;
	}

	public double getMwp_nishimae_rms() {
		return mwp_nishimae_rms;
	}

	public void setMwp_nishimae_rms(double mwpNishimaeRms) {
		mwp_nishimae_rms = mwpNishimaeRms;
	}

	/**
	 * Reads mRms, the RMS for M; it is separate from mBRms, which getmBRms returns.
	 */
	public double getmRms() {
		return mRms;
	}

	public void setmRms(double mRms) {
		this.mRms = mRms;
	}

	public double getmBRms() {
		return mBRms;
	}

	public void setmBRms(double mBRms) {
		this.mBRms = mBRms;
	}

	public double getMs7Rms() {
		return ms7Rms;
	}

	public void setMs7Rms(double ms7Rms) {
		this.ms7Rms = ms7Rms;
	}

	public double getDeltaU() {
		return this.deltaU;
	}

	public void setDeltaU(double deltaU) {
		this.deltaU = deltaU;
	}

	public String getNestestSta() {
		return nestestSta;
	}

	public void setNestestSta(String nestestSta) {
		this.nestestSta = nestestSta;
	}

	public String getFarthestSta() {
		return farthestSta;
	}

	public void setFarthestSta(String farthestSta) {
		this.farthestSta = farthestSta;
	}

	/**
	 * The two station distance setters store values as given; nothing here links them to the
	 * station names.
	 */
	public void setNestestStaDelta(double nestestStaDelta) {
		this.nestestStaDelta = nestestStaDelta;
	}

	public void setFarthestStaDelta(double farthestStaDelta) {
		this.farthestStaDelta = farthestStaDelta;
	}
	
	public double getNestestStaDelta() {
		return nestestStaDelta;
	}
	
	public double getFarthestStaDelta() {
		return farthestStaDelta;
	}
}
