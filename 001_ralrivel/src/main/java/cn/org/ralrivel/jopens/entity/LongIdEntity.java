/*
 * Supplies a database-generated long primary key to the entities that extend it.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import javax.persistence.*;

/**
 * The numeric id the database gives a row; 0 until it is written, so a copy whose ids are set to
 * 0 is written as new rows.
 */
@MappedSuperclass
public abstract class LongIdEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * With IDENTITY the value is known only after the insert runs; until then the primitive holds
	 * 0.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
