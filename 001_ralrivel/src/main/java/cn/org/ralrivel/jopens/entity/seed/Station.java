/*
 * Holds one station of a configuration: its 050 header, optional corrections, contact settings and
 * site, its 051 list and its channels, all cascaded so that saving a station saves them.
 * findChannel picks a channel by the location and channel codes of its 052.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * One station of a dataless: blockette 050, its comments and channels.
 */
@Entity
public class Station extends LongIdEntity {

	private int seqNumber;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette050 blockette050;

	@OneToOne(cascade = CascadeType.ALL)
	private StationCorr stationCorr;

	@OneToOne(cascade = CascadeType.ALL)
	private StationInfo stationInfo;

	@OneToOne(cascade = CascadeType.ALL)
	private StationSite stationSite;

	/**
	 * Rows carry a station_id column and load in id order.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "station_id")
	@OrderBy("id")
	private List<Blockette051> blockette051 = new ArrayList<Blockette051>();

	/**
	 * Channel.station owns this link through mappedBy, so a channel added here also needs
	 * setStation, as readSeedVolumeDataless does.
	 */
	@OneToMany(mappedBy = "station", cascade = CascadeType.ALL)
	@OrderBy("id")
	private List<Channel> channel = new ArrayList<Channel>();

	public int getSeqNumber() {
		return seqNumber;
	}

	public void setSeqNumber(int seqNumber) {
		this.seqNumber = seqNumber;
	}

	public Blockette050 getBlockette050() {
		return blockette050;
	}

	public void setBlockette050(Blockette050 blockette050) {
		this.blockette050 = blockette050;
	}

	public StationCorr getStationCorr() {
		return stationCorr;
	}

	public void setStationCorr(StationCorr stationCorr) {
		this.stationCorr = stationCorr;
	}

	public StationInfo getStationInfo() {
		return stationInfo;
	}

	public void setStationInfo(StationInfo stationInfo) {
		this.stationInfo = stationInfo;
	}

	public StationSite getStationSite() {
		return stationSite;
	}

	public void setStationSite(StationSite stationSite) {
		this.stationSite = stationSite;
	}

	public List<Blockette051> getBlockette051() {
		return blockette051;
	}

	public void setBlockette051(List<Blockette051> blockette051) {
		this.blockette051 = blockette051;
	}

	public List<Channel> getChannel() {
		return channel;
	}

	public void setChannel(List<Channel> channel) {
		this.channel = channel;
	}

	/**
	 * The channel with this location id and channel code, or null.
	 */
	public Channel findChannel(String loc, String cha) {
		// First match wins; every channel needs a 052 with location and channel set, and a blank
		// location is stored as "" by the reader.
		for (Channel c : channel) {
			if (c.getBlockette052().getLocation().equals(loc) && c.getBlockette052().getChannel().equals(cha)) {
				return c;
			}
		}
		return null;
	}
}
