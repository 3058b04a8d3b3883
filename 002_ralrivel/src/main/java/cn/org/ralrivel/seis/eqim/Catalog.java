/*
 * A plain bean of event parameters with one getter and setter per field and no validation. String
 * fields stay null until set. Numeric fields start at 0, so an unset value can't be told apart
 * from a real zero.
 */
package cn.org.ralrivel.seis.eqim;

/**
 * Event parameters of an EqimLocation; times are yyyyMMddHHmmss.SSS text.
 */
public class Catalog {

	private String cataId;
	private String eventId;
	private String program;
	/**
	 * saveTime and otime are stored as text, and the setters don't check them against the
	 * yyyyMMddHHmmss.SSS layout.
	 */
	private String saveTime;
	private String operator;
	private String eqType;
	private String otime;
	/**
	 * If the bean is filled by BeanCopyUtils.copyProperties, a Long or Float source is converted
	 * into these double fields, while a String source is skipped.
	 */
	private double lat;
	private double lon;
	private double depth;
	private double ms;
	private double ml;
	private double m;
	private double erh;
	private double erz;
	private double rms;
	private double gapAzi;
	private double dmin;
	/**
	 * Free text, stored as given.
	 */
	private String qloc;
	private String qnet;
	private String qcom;
	private String locationCname;
	/**
	 * Four int counts, each 0 until set. A double copied into one by BeanCopyUtils is truncated,
	 * so 7.8 becomes 7.
	 */
	private int sumStn;
	private int sumPha;
	private int usedStn;
	private int usedPha;
	/**
	 * Strings with no format check, null until set.
	 */
	private String epicId;
	private String sourceId;

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getEqType() {
		return eqType;
	}

	public void setEqType(String eqType) {
		this.eqType = eqType;
	}

	public String getOtime() {
		return otime;
	}

	public void setOtime(String otime) {
		this.otime = otime;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getDepth() {
		return depth;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	public double getMs() {
		return ms;
	}

	public void setMs(double ms) {
		this.ms = ms;
	}

	public double getMl() {
		return ml;
	}

	public void setMl(double ml) {
		this.ml = ml;
	}

	public double getM() {
		return m;
	}

	public void setM(double m) {
		this.m = m;
	}

	public double getErh() {
		return erh;
	}

	public void setErh(double erh) {
		this.erh = erh;
	}

	public double getErz() {
		return erz;
	}

	public void setErz(double erz) {
		this.erz = erz;
	}

	public double getRms() {
		return rms;
	}

	public void setRms(double rms) {
		this.rms = rms;
	}

	public double getGapAzi() {
		return gapAzi;
	}

	public void setGapAzi(double gapAzi) {
		this.gapAzi = gapAzi;
	}

	public double getDmin() {
		return dmin;
	}

	public void setDmin(double dmin) {
		this.dmin = dmin;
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

	public String getQcom() {
		return qcom;
	}

	public void setQcom(String qcom) {
		this.qcom = qcom;
	}

	public String getLocationCname() {
		return locationCname;
	}

	public void setLocationCname(String locationCname) {
		this.locationCname = locationCname;
	}

	public int getSumStn() {
		return sumStn;
	}

	public void setSumStn(int sumStn) {
		this.sumStn = sumStn;
	}

	public int getSumPha() {
		return sumPha;
	}

	public void setSumPha(int sumPha) {
		this.sumPha = sumPha;
	}

	public int getUsedStn() {
		return usedStn;
	}

	public void setUsedStn(int usedStn) {
		this.usedStn = usedStn;
	}

	public int getUsedPha() {
		return usedPha;
	}

	public void setUsedPha(int usedPha) {
		this.usedPha = usedPha;
	}

	public String getEpicId() {
		return epicId;
	}

	public void setEpicId(String epicId) {
		this.epicId = epicId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
}
