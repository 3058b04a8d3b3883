/*
 * Maps one reading of a catalog with its channel, name, time, amplitude fields, magnitude,
 * distance, azimuth and an optional Pick. The time is kept as whole seconds in phaseTime plus a
 * fraction in tenths of a millisecond in phaseTimeFrac. setFullPhaseTime splits a Date into these
 * two fields, getFullPhaseTime joins them back, and compareTo orders phases by the joined time.
 */
package cn.org.ralrivel.jopens.entity;

import java.util.Date;
import javax.persistence.*;

/**
 * A phase reading of a catalog: an arrival time ("time") or an amplitude ("amp"). Sorted by time.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "Auto_flag", length = 1)
@DiscriminatorValue("null")
@Table(name = "Phase")
public class Phase extends LongIdEntity implements Comparable<Phase> {

	/**
	 * Owning side of Catalog.phases; if it is not set, the phase row gets no Catalog_id.
	 */
	@ManyToOne
	@JoinColumn(name = "Catalog_id")
	private Catalog catalog;

	/**
	 * The four ChannelLocator codes become the Net_code, Sta_code, Loc_id and Chn_code columns of
	 * the Phase table.
	 */
	@Embedded
	private ChannelLocator channelLocator;

	@Column(name = "Phase_type")
	private String phaseType;

	@Column(name = "Phase_name")
	private String phaseName;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Phase_time")
	private Date phaseTime;

	/**
	 * Tenths of a millisecond past phaseTime; setFullPhaseTime writes values from 0 to 9990.
	 */
	@Column(name = "Phase_time_frac")
	private int phaseTimeFrac;

	@Column(name = "Rec_type")
	private String recType;

	@Column(name = "Clarity")
	private String clarity;

	@Column(name = "Wsign")
	private String wsign;

	@Column(name = "Amp")
	private float amp;

	@Column(name = "Amp_type")
	private String ampType;

	@Column(name = "Period")
	private float period;

	@Column(name = "Resi")
	private float resi;

	@Column(name = "Weight")
	private int weight;

	@ManyToOne
	@JoinColumn(name = "Mag_type")
	private MagType magType;

	@Column(name = "Mag_val")
	private float magVal;

	@Column(name = "Distance")
	private float distance;

	@Column(name = "Azimuth")
	private float azimuth;

	/**
	 * Cascade ALL on a many-to-one: saving, merging or removing a phase does the same to its Pick.
	 */
	@ManyToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "Pick_id")
	private Pick pick;

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public ChannelLocator getChannelLocator() {
		return channelLocator;
	}

	public void setChannelLocator(ChannelLocator channelLocator) {
		this.channelLocator = channelLocator;
	}

	public String getPhaseType() {
		return phaseType;
	}

	public void setPhaseType(String phaseType) {
		this.phaseType = phaseType;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public Date getPhaseTime() {
		return phaseTime;
	}

	public void setPhaseTime(Date phaseTime) {
		this.phaseTime = phaseTime;
	}

	public int getPhaseTimeFrac() {
		return phaseTimeFrac;
	}

	public void setPhaseTimeFrac(int phaseTimeFrac) {
		this.phaseTimeFrac = phaseTimeFrac;
	}

	public String getRecType() {
		return recType;
	}

	public void setRecType(String recType) {
		this.recType = recType;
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

	public float getAmp() {
		return amp;
	}

	public void setAmp(float amp) {
		this.amp = amp;
	}

	public String getAmpType() {
		return ampType;
	}

	public void setAmpType(String ampType) {
		this.ampType = ampType;
	}

	public float getPeriod() {
		return period;
	}

	public void setPeriod(float period) {
		this.period = period;
	}

	public float getResi() {
		return resi;
	}

	public void setResi(float resi) {
		this.resi = resi;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public MagType getMagType() {
		return magType;
	}

	public void setMagType(MagType magType) {
		this.magType = magType;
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

	public float getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	}

	public Pick getPick() {
		return pick;
	}

	public void setPick(Pick pick) {
		this.pick = pick;
	}

	/**
	 * The phase time to 0.1 ms: whole seconds plus the fraction in units of 0.1 ms.
	 */
	public Date getFullPhaseTime() {
		// Integer division drops the sub-millisecond tenths; e.g. phaseTime 12000 ms with frac
		// 3457 gives 12345 ms. A null phaseTime gives null.
		return phaseTime == null ? null : new Date(phaseTime.getTime() + phaseTimeFrac / 10);
	}

	public void setFullPhaseTime(Date t) {
		// floorMod keeps ms in 0..999 for times before 1970 as well; e.g. 12345 ms splits into
		// 12000 and 3450, and -1500 ms into -2000 and 5000.
		long ms = Math.floorMod(t.getTime(), 1000L);
		phaseTime = new Date(t.getTime() - ms);
		// A Date holds whole milliseconds, so the fraction stored here is always a multiple of 10.
		phaseTimeFrac = (int) ms * 10;
	}

	public int compareTo(Phase o) {
		// Compares the joined times of both phases, so readings within the same millisecond
		// compare equal.
		return getFullPhaseTime().compareTo(o.getFullPhaseTime());
	}
}
