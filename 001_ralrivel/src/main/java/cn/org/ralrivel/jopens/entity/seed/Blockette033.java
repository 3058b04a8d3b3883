/*
 * Stores one generic abbreviation entry, a lookup code and its text. Blockette052 points to these
 * entries directly as its instrument, so many channels may share one entry.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 033, generic abbreviation (instrument names).
 */
@Entity
public class Blockette033 extends LongIdEntity {

	private int lookupCode;

	private String description;

	public int getLookupCode() {
		return lookupCode;
	}

	public void setLookupCode(int lookupCode) {
		this.lookupCode = lookupCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
