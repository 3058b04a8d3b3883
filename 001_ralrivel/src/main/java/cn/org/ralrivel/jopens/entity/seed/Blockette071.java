/*
 * Stores hypocenter information with its magnitudes as Magnitude rows. The rows are linked by a
 * blockette071_id column, read in id order, and saved and removed together with this row.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * Blockette 071, hypocenter information.
 */
@Entity
public class Blockette071 extends LongIdEntity {

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "blockette071_id")
	@OrderBy("id")
	private List<Magnitude> magnitudes = new ArrayList<Magnitude>();

	public List<Magnitude> getMagnitudes() {
		return magnitudes;
	}

	public void setMagnitudes(List<Magnitude> magnitudes) {
		this.magnitudes = magnitudes;
	}
}
