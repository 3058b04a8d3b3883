/*
 * Maps one event row keyed by Event_id. The event owns its catalogs and waveform events as child
 * rows and one OffLineInfo, and it links to a Dataless that many events may reference. Removing an
 * event cascades to its catalogs, waveform events and OffLineInfo, but not to the Dataless.
 */
package cn.org.ralrivel.jopens.entity;

import cn.org.ralrivel.jopens.entity.seed.Dataless;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.persistence.*;

/**
 * An event: its catalogs, the dataless and waveforms cut for it, or the file of an offline event.
 */
@Entity
public class EventInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A String key assigned by the caller, not generated; Catalog's Event_id join column refers to
	 * it.
	 */
	@Id
	@Column(name = "Event_id")
	private String eventId;

	private String uniEventId;

	@Temporal(TemporalType.TIMESTAMP)
	private Date startTime;

	@Temporal(TemporalType.TIMESTAMP)
	private Date endTime;

	private String agency;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createTime;

	/**
	 * Stored beside createTime; nothing here combines the two into one time.
	 */
	private int createTimeFrac;

	/**
	 * The cascade has no REMOVE, so deleting an event leaves the shared Dataless row in place,
	 * while persist and merge still reach it.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	private Dataless dataless;

	/**
	 * With cascade ALL, the OffLineInfo is saved and deleted together with this event.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	private OffLineInfo offLineInfo;

	/**
	 * Inverse side: a Catalog joins an event only through Catalog.setEventInfo, and adding it to
	 * this list alone does not set its Event_id.
	 */
	@OneToMany(mappedBy = "eventInfo", cascade = CascadeType.ALL)
	@OrderBy("id")
	private List<Catalog> catalogs = new ArrayList<Catalog>();

	@OneToMany(mappedBy = "eventInfo", cascade = CascadeType.ALL)
	@OrderBy("id")
	private Set<WaveformEvent> waveformEvents = new HashSet<WaveformEvent>();

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getUniEventId() {
		return uniEventId;
	}

	public void setUniEventId(String uniEventId) {
		this.uniEventId = uniEventId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getCreateTimeFrac() {
		return createTimeFrac;
	}

	public void setCreateTimeFrac(int createTimeFrac) {
		this.createTimeFrac = createTimeFrac;
	}

	public Dataless getDataless() {
		return dataless;
	}

	public void setDataless(Dataless dataless) {
		this.dataless = dataless;
	}

	public OffLineInfo getOffLineInfo() {
		return offLineInfo;
	}

	public void setOffLineInfo(OffLineInfo offLineInfo) {
		this.offLineInfo = offLineInfo;
	}

	public List<Catalog> getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(List<Catalog> catalogs) {
		this.catalogs = catalogs;
	}

	public Set<WaveformEvent> getWaveformEvents() {
		return waveformEvents;
	}

	public void setWaveformEvents(Set<WaveformEvent> waveformEvents) {
		this.waveformEvents = waveformEvents;
	}
}
