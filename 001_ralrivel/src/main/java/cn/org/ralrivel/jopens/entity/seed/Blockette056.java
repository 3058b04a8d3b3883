/*
 * Stores one generic response as Corner rows, linked by a blockette056_id column in their table
 * and read back in id order. All operations cascade to the corners.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * Blockette 056, generic response.
 */
@Entity
public class Blockette056 extends LongIdEntity {

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "blockette056_id")
	@OrderBy("id")
	private List<Corner> corners = new ArrayList<Corner>();

	public List<Corner> getCorners() {
		return corners;
	}

	public void setCorners(List<Corner> corners) {
		this.corners = corners;
	}
}
