/*
 * Groups the five abbreviation dictionaries of a dataless, one list per blockette type. Each list
 * is a one-to-many mapped through an abbreviation_id column in that blockette's own table and
 * loaded in id order. Each cascades all operations, so saving or removing the dictionary saves or
 * removes every entry. The lists start empty rather than null, so callers can add to them straight
 * away.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * Abbreviation dictionary: blockettes 030 to 034.
 */
@Entity
public class Abbreviation extends LongIdEntity {

	/**
	 * Entries come back sorted by id, not by lookup code, so code that needs them in code order
	 * must sort them itself.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "abbreviation_id")
	@OrderBy("id")
	private List<Blockette030> blockette030 = new ArrayList<Blockette030>();

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "abbreviation_id")
	@OrderBy("id")
	private List<Blockette031> blockette031 = new ArrayList<Blockette031>();

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "abbreviation_id")
	@OrderBy("id")
	private List<Blockette032> blockette032 = new ArrayList<Blockette032>();

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "abbreviation_id")
	@OrderBy("id")
	private List<Blockette033> blockette033 = new ArrayList<Blockette033>();

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "abbreviation_id")
	@OrderBy("id")
	private List<Blockette034> blockette034 = new ArrayList<Blockette034>();

	public List<Blockette030> getBlockette030() {
		return blockette030;
	}

	public void setBlockette030(List<Blockette030> blockette030) {
		this.blockette030 = blockette030;
	}

	public List<Blockette031> getBlockette031() {
		return blockette031;
	}

	public void setBlockette031(List<Blockette031> blockette031) {
		this.blockette031 = blockette031;
	}

	public List<Blockette032> getBlockette032() {
		return blockette032;
	}

	public void setBlockette032(List<Blockette032> blockette032) {
		this.blockette032 = blockette032;
	}

	public List<Blockette033> getBlockette033() {
		return blockette033;
	}

	public void setBlockette033(List<Blockette033> blockette033) {
		this.blockette033 = blockette033;
	}

	public List<Blockette034> getBlockette034() {
		return blockette034;
	}

	public void setBlockette034(List<Blockette034> blockette034) {
		this.blockette034 = blockette034;
	}
}
