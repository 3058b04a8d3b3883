/*
 * Records when a catalog was sent to or received from the quick report system. The catalog is
 * one-to-one with cascade ALL, so persisting, merging or removing this row does the same to its
 * catalog.
 */
package cn.org.ralrivel.jopens.entity;

import java.util.Date;
import javax.persistence.*;

/**
 * A catalog received from or sent to the quick report system, with its times.
 */
@Entity
public class ReirInfo extends LongIdEntity {

	@Temporal(TemporalType.TIMESTAMP)
	private Date sendTime;

	@Temporal(TemporalType.TIMESTAMP)
	private Date recvTime;

	@OneToOne(cascade = CascadeType.ALL)
	private Catalog catalog;

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public Date getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(Date recvTime) {
		this.recvTime = recvTime;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}
}
