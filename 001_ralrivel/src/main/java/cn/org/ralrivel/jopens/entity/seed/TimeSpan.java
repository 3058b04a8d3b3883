/*
 * Groups one time span's blockettes: the 070 header, an optional 071, and lists of 072 and 074
 * entries that carry a timeSpan_id column and load in id order. findBlockette074 picks the time
 * series index of one channel by its four codes.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * One time span of a dataless: blockettes 070 to 074.
 */
@Entity
public class TimeSpan extends LongIdEntity {

	/**
	 * Created with the span, so a new TimeSpan always has a 070 until it is set to null.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	private Blockette070 blockette070 = new Blockette070();

	/**
	 * Null until set.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	private Blockette071 blockette071;

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "timeSpan_id")
	@OrderBy("id")
	private List<Blockette072> blockette072 = new ArrayList<Blockette072>();

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "timeSpan_id")
	@OrderBy("id")
	private List<Blockette074> blockette074 = new ArrayList<Blockette074>();

	public Blockette070 getBlockette070() {
		return blockette070;
	}

	public void setBlockette070(Blockette070 blockette070) {
		this.blockette070 = blockette070;
	}

	public Blockette071 getBlockette071() {
		return blockette071;
	}

	public void setBlockette071(Blockette071 blockette071) {
		this.blockette071 = blockette071;
	}

	public List<Blockette072> getBlockette072() {
		return blockette072;
	}

	public void setBlockette072(List<Blockette072> blockette072) {
		this.blockette072 = blockette072;
	}

	public List<Blockette074> getBlockette074() {
		return blockette074;
	}

	public void setBlockette074(List<Blockette074> blockette074) {
		this.blockette074 = blockette074;
	}

	/**
	 * The time series index of this channel, or null.
	 */
	public Blockette074 findBlockette074(String net, String sta, String loc, String cha) {
		// First match wins; all four codes compare with equals, so a blank location must be passed
		// as it is stored, and every stored code must be non-null.
		for (Blockette074 b : blockette074) {
			if (b.getNetworkCode().equals(net) && b.getStation().equals(sta) && b.getLocation().equals(loc)
					&& b.getChannel().equals(cha)) {
				return b;
			}
		}
		return null;
	}
}
