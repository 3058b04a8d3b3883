/*
 * Maps a magnitude type keyed only by its name string, which Mag and Phase reference through a
 * Mag_type column.
 */
package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A magnitude type, by its id: ML, Ms, Ms(BB), mb, mB(BB), mBB, Mw, Mwp, Md, M.
 */
@Entity
public class MagType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
