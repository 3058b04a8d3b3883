/*
 * Stores the station part of a dataless together with the time it was saved. The abbreviation
 * dictionary is a one-to-one child. The stations are a one-to-many list kept through a
 * seedConfig_id column in the station table and read back in id order. Both cascade every
 * operation, so saving or removing the config saves or removes them too.
 */
package cn.org.ralrivel.jopens.entity;

import cn.org.ralrivel.jopens.entity.seed.Abbreviation;
import cn.org.ralrivel.jopens.entity.seed.Station;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * The station part of a dataless: abbreviations and stations.
 */
@Entity
public class SeedConfig extends LongIdEntity {

	private Timestamp saveTime;

	@OneToOne(cascade = CascadeType.ALL)
	private Abbreviation abbreviation;

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "seedConfig_id")
	@OrderBy("id")
	private List<Station> station = new ArrayList<Station>();

	public Timestamp getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(Timestamp saveTime) {
		this.saveTime = saveTime;
	}

	public Abbreviation getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(Abbreviation abbreviation) {
		this.abbreviation = abbreviation;
	}

	public List<Station> getStation() {
		return station;
	}

	public void setStation(List<Station> station) {
		this.station = station;
	}
}
