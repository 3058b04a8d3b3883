/*
 * Stores one coefficients response stage, with numerators and denominators in two SeedBlob
 * children. Both blobs start null and cascade every operation, so setting a blob and saving the
 * stage saves the blob.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 054, response coefficients; numerators and denominators are held as blobs.
 */
@Entity
public class Blockette054 extends LongIdEntity {

	@OneToOne(cascade = CascadeType.ALL)
	private SeedBlob numBlob;

	@OneToOne(cascade = CascadeType.ALL)
	private SeedBlob denBlob;

	public SeedBlob getNumBlob() {
		return numBlob;
	}

	public void setNumBlob(SeedBlob numBlob) {
		this.numBlob = numBlob;
	}

	public SeedBlob getDenBlob() {
		return denBlob;
	}

	public void setDenBlob(SeedBlob denBlob) {
		this.denBlob = denBlob;
	}
}
