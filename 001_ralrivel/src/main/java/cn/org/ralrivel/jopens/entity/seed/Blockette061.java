/*
 * Stores one FIR response stage. Its coefficients sit in a SeedBlob child that starts null and is
 * saved and removed together with the stage.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 061, FIR response; the coefficients are held as a blob.
 */
@Entity
public class Blockette061 extends LongIdEntity {

	@OneToOne(cascade = CascadeType.ALL)
	private SeedBlob firCoeffBlob;

	public SeedBlob getFirCoeffBlob() {
		return firCoeffBlob;
	}

	public void setFirCoeffBlob(SeedBlob firCoeffBlob) {
		this.firCoeffBlob = firCoeffBlob;
	}
}
