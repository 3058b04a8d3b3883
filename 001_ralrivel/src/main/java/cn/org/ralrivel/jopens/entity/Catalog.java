/*
 * Maps one row of the Catalog table: a location result tied to an EventInfo, whose phases,
 * magnitudes and station magnitudes are child rows. All variants share one table, and the
 * one-character Auto_flag column picks the subclass (A, C, I, R); this base class holds every
 * mapped field. Each child collection is the inverse side of that child's own catalog reference,
 * so a child's Catalog_id comes from that reference, not from membership in the list. Cascade ALL
 * carries persist, merge and remove from a catalog to its children.
 */
package cn.org.ralrivel.jopens.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.persistence.*;

/**
 * A location result (catalog) of an event, with its phases and magnitudes. Subclasses by Auto_flag:
 * A automatic, C official, I interactive, R received.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "Auto_flag", length = 1)
@DiscriminatorValue("null")
@Table(name = "Catalog")
public class Catalog implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A String set by the caller with no generated value, so it must be assigned before the
	 * catalog is persisted.
	 */
	@Id
	private String id;

	/**
	 * Owning side of EventInfo.catalogs; the Event_id column is written from this field.
	 */
	@ManyToOne
	@JoinColumn(name = "Event_id")
	private EventInfo eventInfo;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "O_time")
	private Date fullOriginTime;

	/**
	 * Primitive float and int fields hold 0 until they are set, and that 0 is what gets written.
	 */
	@Column(name = "Epi_lat")
	private float lat;

	@Column(name = "Epi_lon")
	private float lon;

	@Column(name = "Epi_depth")
	private float depth;

	@Column(name = "Depfix_flag")
	private int depfixFlag;

	@Column(name = "M")
	private float m;

	@Column(name = "M_source")
	private String MSource;

	@Column(name = "Erh")
	private float erh;

	@Column(name = "Erz")
	private float erz;

	@Column(name = "Rms")
	private float rms;

	@Column(name = "Gap_azi")
	private float gapAzi;

	@Column(name = "Dmin")
	private float dmin;

	@Column(name = "Sum_stn")
	private int sumStn;

	@Column(name = "Sum_pha")
	private int sumPha;

	@Column(name = "Loc_stn")
	private int locStn;

	@Column(name = "Loc_pha")
	private int locPha;

	@Column(name = "Net_code")
	private String netCode;

	@Column(name = "Operator")
	private String operator;

	@Column(name = "Eq_type")
	private String eqType;

	@Column(name = "Qloc")
	private String qloc;

	@Column(name = "Qnet")
	private String qnet;

	@Column(name = "Qcom")
	private String qcom;

	@Column(name = "Location_cname")
	private String location;

	@Column(name = "Loc_program")
	private String locProgram;

	@Column(name = "Epic_id")
	private String epicId;

	@Column(name = "Source_id")
	private String sourceId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Save_time")
	private Date saveTime;

	@Column(name = "Cata_name")
	private String cataName;

	@Column(name = "Remark")
	private String remark;

	@Column(name = "Agency")
	private String agency;

	/**
	 * Loaded in id order, which is the order the phase rows were written, not arrival order;
	 * Phase.compareTo gives time order. Adding a Phase here without calling its setCatalog leaves
	 * its Catalog_id unset.
	 */
	@OneToMany(mappedBy = "catalog", cascade = CascadeType.ALL)
	@OrderBy("id")
	private List<Phase> phases = new ArrayList<Phase>();

	/**
	 * A HashSet of Mag, and Mag does not override equals, so two Mag objects with equal values are
	 * both kept.
	 */
	@OneToMany(mappedBy = "catalog", cascade = CascadeType.ALL)
	@OrderBy("id")
	private Set<Mag> mags = new HashSet<Mag>();

	/**
	 * mappedBy names StationMagnitude's catalog field, while Mag reaches the same entity through
	 * its mag field, so each station magnitude carries both links.
	 */
	@OneToMany(mappedBy = "catalog", cascade = CascadeType.ALL)
	@OrderBy("id")
	private List<StationMagnitude> stationMagnitudes = new ArrayList<StationMagnitude>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public EventInfo getEventInfo() {
		return eventInfo;
	}

	/**
	 * Sets only this side; the event's catalogs list is not changed here.
	 */
	public void setEventInfo(EventInfo eventInfo) {
		this.eventInfo = eventInfo;
	}

	public Date getFullOriginTime() {
		return fullOriginTime;
	}

	public void setFullOriginTime(Date fullOriginTime) {
		this.fullOriginTime = fullOriginTime;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLon() {
		return lon;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public float getDepth() {
		return depth;
	}

	public void setDepth(float depth) {
		this.depth = depth;
	}

	public int getDepfixFlag() {
		return depfixFlag;
	}

	public void setDepfixFlag(int depfixFlag) {
		this.depfixFlag = depfixFlag;
	}

	public float getM() {
		return m;
	}

	public void setM(float m) {
		this.m = m;
	}

	public String getMSource() {
		return MSource;
	}

	public void setMSource(String MSource) {
		this.MSource = MSource;
	}

	public float getErh() {
		return erh;
	}

	public void setErh(float erh) {
		this.erh = erh;
	}

	public float getErz() {
		return erz;
	}

	public void setErz(float erz) {
		this.erz = erz;
	}

	public float getRms() {
		return rms;
	}

	public void setRms(float rms) {
		this.rms = rms;
	}

	public float getGapAzi() {
		return gapAzi;
	}

	public void setGapAzi(float gapAzi) {
		this.gapAzi = gapAzi;
	}

	public float getDmin() {
		return dmin;
	}

	public void setDmin(float dmin) {
		this.dmin = dmin;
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

	public int getLocStn() {
		return locStn;
	}

	public void setLocStn(int locStn) {
		this.locStn = locStn;
	}

	public int getLocPha() {
		return locPha;
	}

	public void setLocPha(int locPha) {
		this.locPha = locPha;
	}

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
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

	public Date getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(Date saveTime) {
		this.saveTime = saveTime;
	}

	public String getCataName() {
		return cataName;
	}

	public void setCataName(String cataName) {
		this.cataName = cataName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	/**
	 * Returns the live list, so additions made through it are what cascade persists.
	 */
	public List<Phase> getPhases() {
		return phases;
	}

	@SuppressWarnings("unchecked")
	public void setPhases(List<? extends Phase> phases) {
		// Keeps the given list object itself, cast without copying, so a list of a Phase subclass
		// can be passed in; later changes made through either reference are shared.
		this.phases = (List<Phase>) phases;
	}

	public Set<Mag> getMags() {
		return mags;
	}

	public void setMags(Set<Mag> mags) {
		this.mags = mags;
	}

	public List<StationMagnitude> getStationMagnitudes() {
		return stationMagnitudes;
	}

	public void setStationMagnitudes(List<StationMagnitude> stationMagnitudes) {
		this.stationMagnitudes = stationMagnitudes;
	}
}
