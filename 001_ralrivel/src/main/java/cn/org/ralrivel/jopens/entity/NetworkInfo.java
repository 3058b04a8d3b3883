/*
 * Maps one network row keyed by its code string, with a numeric uniCode and a self flag that stays
 * false until set.
 */
package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A seismic network: its code, the id of its dataless (uniCode) and whether it is this center's own.
 */
@Entity
public class NetworkInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the caller; no value is generated.
	 */
	@Id
	private String id;

	private long uniCode;

	private boolean self;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getUniCode() {
		return uniCode;
	}

	public void setUniCode(long uniCode) {
		this.uniCode = uniCode;
	}

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}
}
