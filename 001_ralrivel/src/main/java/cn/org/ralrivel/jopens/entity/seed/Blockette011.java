/*
 * Stores the volume station header index as a list of Pair rows, linked through a blockette011_id
 * column in the Pair table and read in id order. Saving or removing the index cascades to every
 * pair.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * Blockette 011, volume station header index.
 */
@Entity
public class Blockette011 extends LongIdEntity {

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "blockette011_id")
	@OrderBy("id")
	private List<Pair> pairs = new ArrayList<Pair>();

	public List<Pair> getPairs() {
		return pairs;
	}

	public void setPairs(List<Pair> pairs) {
		this.pairs = pairs;
	}
}
