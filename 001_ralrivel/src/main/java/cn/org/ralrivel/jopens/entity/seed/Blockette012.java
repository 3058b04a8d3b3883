/*
 * Stores the volume time span index as a list of Span rows, linked through a blockette012_id
 * column in the Span table and read in id order. Saving or removing the index cascades to every
 * span.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * Blockette 012, volume time span index.
 */
@Entity
public class Blockette012 extends LongIdEntity {

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "blockette012_id")
	@OrderBy("id")
	private List<Span> spans = new ArrayList<Span>();

	public List<Span> getSpans() {
		return spans;
	}

	public void setSpans(List<Span> spans) {
		this.spans = spans;
	}
}
