/*
 * Stores one units abbreviation: a lookup code, the unit name and its description. Abbreviation
 * lists these entries through the abbreviation_id column, in id order.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 034, units abbreviation.
 */
@Entity
public class Blockette034 extends LongIdEntity {

	private int lookupCode;

	private String name;

	private String description;

	public int getLookupCode() {
		return lookupCode;
	}

	public void setLookupCode(int lookupCode) {
		this.lookupCode = lookupCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
