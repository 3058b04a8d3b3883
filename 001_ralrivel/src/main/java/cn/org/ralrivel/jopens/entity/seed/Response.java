/*
 * Holds one numbered stage of a channel's response. Each blockette slot, 053 to 058 and 061, is a
 * separate one-to-one entity cascaded with the stage and stays null when the stage lacks that
 * blockette. Dataless fills and writes only the 053 and 058 slots, and skips a stage in which both
 * are null.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;

import javax.persistence.*;

/**
 * One stage of a channel's response and the blockettes that describe it.
 */
@Entity
public class Response extends LongIdEntity {

	/**
	 * Channel sorts its list by this value and findResponse matches on it; of two responses with
	 * one stage, only the first is found.
	 */
	private int stage;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette053 blockette053;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette054 blockette054;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette055 blockette055;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette056 blockette056;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette057 blockette057;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette058 blockette058;

	@OneToOne(cascade = CascadeType.ALL)
	private Blockette061 blockette061;

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public Blockette053 getBlockette053() {
		return blockette053;
	}

	public void setBlockette053(Blockette053 blockette053) {
		this.blockette053 = blockette053;
	}

	public Blockette054 getBlockette054() {
		return blockette054;
	}

	public void setBlockette054(Blockette054 blockette054) {
		this.blockette054 = blockette054;
	}

	public Blockette055 getBlockette055() {
		return blockette055;
	}

	public void setBlockette055(Blockette055 blockette055) {
		this.blockette055 = blockette055;
	}

	public Blockette056 getBlockette056() {
		return blockette056;
	}

	public void setBlockette056(Blockette056 blockette056) {
		this.blockette056 = blockette056;
	}

	public Blockette057 getBlockette057() {
		return blockette057;
	}

	public void setBlockette057(Blockette057 blockette057) {
		this.blockette057 = blockette057;
	}

	public Blockette058 getBlockette058() {
		return blockette058;
	}

	public void setBlockette058(Blockette058 blockette058) {
		this.blockette058 = blockette058;
	}

	public Blockette061 getBlockette061() {
		return blockette061;
	}

	public void setBlockette061(Blockette061 blockette061) {
		this.blockette061 = blockette061;
	}
}
