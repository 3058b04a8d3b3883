/*
 * Ties one station channel's magnitude value to a catalog and a Mag row. Both links are
 * many-to-one with no cascade, so the catalog and the Mag are saved on their own. The channel is
 * embedded as columns of this row.
 */
package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * The magnitude one station gives for a catalog.
 */
@Entity
public class StationMagnitude extends LongIdEntity {

	@ManyToOne
	private Catalog catalog;

	@ManyToOne
	private Mag mag;

	@Embedded
	private ChannelLocator channelLocator;

	private float magVal;

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public Mag getMag() {
		return mag;
	}

	public void setMag(Mag mag) {
		this.mag = mag;
	}

	public ChannelLocator getChannelLocator() {
		return channelLocator;
	}

	public void setChannelLocator(ChannelLocator channelLocator) {
		this.channelLocator = channelLocator;
	}

	public float getMagVal() {
		return magVal;
	}

	public void setMagVal(float magVal) {
		this.magVal = magVal;
	}
}
