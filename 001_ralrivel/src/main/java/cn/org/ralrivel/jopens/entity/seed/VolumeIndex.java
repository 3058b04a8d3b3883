/*
 * Holds the volume index blockettes 010, 011 and 012, each a cascaded one-to-one entity. Dataless
 * reads and writes only the 010, whose record-length exponent sets the size of every control
 * record.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * SEED volume index control headers: blockettes 010, 011 and 012.
 */
@Entity
public class VolumeIndex extends LongIdEntity {

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette010 blockette010;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette011 blockette011;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette012 blockette012;

	public Blockette010 getBlockette010() {
		return blockette010;
	}

	public void setBlockette010(Blockette010 blockette010) {
		this.blockette010 = blockette010;
	}

	public Blockette011 getBlockette011() {
		return blockette011;
	}

	public void setBlockette011(Blockette011 blockette011) {
		this.blockette011 = blockette011;
	}

	public Blockette012 getBlockette012() {
		return blockette012;
	}

	public void setBlockette012(Blockette012 blockette012) {
		this.blockette012 = blockette012;
	}
}
