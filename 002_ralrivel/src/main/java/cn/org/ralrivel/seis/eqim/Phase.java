/*
 * Mutable bean for one phase pick: the station identity (network, station, location, channel), the
 * phase name and its time text, an amplitude with its period, type and unit, and several
 * pick-quality and residual fields. Each getter returns exactly what its setter stored, with no
 * validation, parsing or conversion. Unset strings stay null and unset doubles stay 0.
 */
package cn.org.ralrivel.seis.eqim;

/**
 * Phase of an EqimLocation; the time is yyyyMMddHHmmss.SSS text.
 */
public class Phase {

	/**
	 * A zero in amp, period, resi or ms looks the same as a value that was never set, because
	 * doubles default to 0.
	 */
	private String cataId;
	private String net;
	private String staCode;
	private String locId;
	private String chanCode;
	private String phaseName;
	/**
	 * Stored only as text and never parsed here, so a malformed time is accepted unchanged and
	 * fails only where a caller parses it.
	 */
	private String phaseTime;
	/**
	 * The amplitude has no unit of its own; ampUnit and ampType describe it and are not checked
	 * against it.
	 */
	private double amp;
	private double period;
	private String ampType;
	private String ampUnit;
	private String recType;
	/**
	 * weight, clarity and wsign are opaque strings, copied through without interpretation.
	 */
	private String weight;
	private String clarity;
	private String wsign;
	private double resi;
	private double ms;

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public String getStaCode() {
		return staCode;
	}

	public void setStaCode(String staCode) {
		this.staCode = staCode;
	}

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public String getChanCode() {
		return chanCode;
	}

	public void setChanCode(String chanCode) {
		this.chanCode = chanCode;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public String getPhaseTime() {
		return phaseTime;
	}

	public void setPhaseTime(String phaseTime) {
		this.phaseTime = phaseTime;
	}

	public double getAmp() {
		return amp;
	}

	public void setAmp(double amp) {
		this.amp = amp;
	}

	public double getPeriod() {
		return period;
	}

	public void setPeriod(double period) {
		this.period = period;
	}

	public String getAmpType() {
		return ampType;
	}

	public void setAmpType(String ampType) {
		this.ampType = ampType;
	}

	public String getAmpUnit() {
		return ampUnit;
	}

	public void setAmpUnit(String ampUnit) {
		this.ampUnit = ampUnit;
	}

	public String getRecType() {
		return recType;
	}

	public void setRecType(String recType) {
		this.recType = recType;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getClarity() {
		return clarity;
	}

	public void setClarity(String clarity) {
		this.clarity = clarity;
	}

	public String getWsign() {
		return wsign;
	}

	public void setWsign(String wsign) {
		this.wsign = wsign;
	}

	public double getResi() {
		return resi;
	}

	public void setResi(double resi) {
		this.resi = resi;
	}

	public double getMs() {
		return ms;
	}

	public void setMs(double ms) {
		this.ms = ms;
	}
}
