/*
 * Stores one response list as Response055 rows, linked by a blockette055_id column in their table
 * and read back in id order. All operations cascade to the rows.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * Blockette 055, response list.
 */
@Entity
public class Blockette055 extends LongIdEntity {

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "blockette055_id")
	@OrderBy("id")
	private List<Response055> responses = new ArrayList<Response055>();

	public List<Response055> getResponses() {
		return responses;
	}

	public void setResponses(List<Response055> responses) {
		this.responses = responses;
	}
}
