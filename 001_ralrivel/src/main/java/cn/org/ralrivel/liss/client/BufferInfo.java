/*
 * Holds one station code and the record sequence numbers a LISS server reported for it; toString
 * summarizes them.
 */
package cn.org.ralrivel.liss.client;

/**
 * What the LISS server holds in the buffer of one station: the sequence numbers of its records,
 * oldest first.
 */
public class BufferInfo {
	private String stationCode;

	private String[] seqNumbers;

	public BufferInfo(String stationCode, String[] seqNumbers) {
		this.stationCode = stationCode;
		this.seqNumbers = seqNumbers;
	}

	public String[] getAllSeqNumber() {
		return seqNumbers;
	}

	public String toString() {
		// E.g. numbers {"1","2","3"} for station ST give "ST: 3 records, 1 .. 3"; an empty array
		// stops after "0 records".
		StringBuffer buf = new StringBuffer(stationCode).append(": ").append(seqNumbers.length).append(" records");
		if (seqNumbers.length > 0) {
			buf.append(", ").append(seqNumbers[0]).append(" .. ").append(seqNumbers[seqNumbers.length - 1]);
		}
		return buf.toString();
	}
}
