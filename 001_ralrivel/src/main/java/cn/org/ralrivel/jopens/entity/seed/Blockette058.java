/*
 * Stores one channel sensitivity or gain with the frequency it is given at, plus a list of
 * HistoryValue rows linked by a blockette058_id column and read in id order. Saving or removing
 * the blockette cascades to its history values, and the list starts empty rather than null.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * Blockette 058, channel sensitivity or gain at a frequency.
 */
@Entity
public class Blockette058 extends LongIdEntity {

	private double sensitivity;

	private double freq;

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "blockette058_id")
	@OrderBy("id")
	private List<HistoryValue> historyValues = new ArrayList<HistoryValue>();

	public double getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(double sensitivity) {
		this.sensitivity = sensitivity;
	}

	public double getFreq() {
		return freq;
	}

	public void setFreq(double freq) {
		this.freq = freq;
	}

	public List<HistoryValue> getHistoryValues() {
		return historyValues;
	}

	public void setHistoryValues(List<HistoryValue> historyValues) {
		this.historyValues = historyValues;
	}
}
