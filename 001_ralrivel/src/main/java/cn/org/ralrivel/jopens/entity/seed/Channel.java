/*
 * Groups one channel's 052 header, its notes and its numbered response stages under a station.
 * Saving a channel cascades to all of them, and findResponse picks one stage by its number.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * One channel of a station: blockette 052 and its response stages.
 */
@Entity
public class Channel extends LongIdEntity {

	/**
	 * Owning side of Station.channel: this reference, not the station's list, sets the foreign
	 * key.
	 */
	@ManyToOne
	private Station station;

	@OneToOne(cascade = CascadeType.ALL)
	private ChannelInfo channelInfo;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette052 blockette052;

	/**
	 * Rows carry a channel_id column and load sorted by stage; a list built in memory keeps the
	 * order in which stages were added.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "channel_id")
	@OrderBy("stage")
	private List<Response> response = new ArrayList<Response>();

	public Station getStation() {
		return station;
	}

	public void setStation(Station station) {
		this.station = station;
	}

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	public Blockette052 getBlockette052() {
		return blockette052;
	}

	public void setBlockette052(Blockette052 blockette052) {
		this.blockette052 = blockette052;
	}

	public List<Response> getResponse() {
		return response;
	}

	public void setResponse(List<Response> response) {
		this.response = response;
	}

	/**
	 * The response of the given stage (0 is the channel's sensitivity), or null.
	 */
	public Response findResponse(int stage) {
		// Linear scan where the first match wins, so if a stage is listed twice the earlier one is
		// returned.
		for (Response r : response) {
			if (r.getStage() == stage) {
				return r;
			}
		}
		return null;
	}
}
