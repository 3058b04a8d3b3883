/*
 * Stores one response array as a byte array in a large-object column, without interpreting its
 * content.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * An array of a response blockette (zeros, poles, coefficients) held as bytes.
 */
@Entity
public class SeedBlob extends LongIdEntity {

	@Lob
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
