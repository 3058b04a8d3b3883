// Stands in for edu.iris.miniseedutils.steim.MiniSeedHeader of the IRIS miniSEED utilities (not served):
// the fixed header of a miniSEED data record, parsed by seisFile; times in epoch seconds.
package edu.iris.miniseedutils.steim;

import edu.sc.seis.seisFile.mseed.ControlHeader;
import edu.sc.seis.seisFile.mseed.DataHeader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class MiniSeedHeader {

	private DataHeader header;

	public MiniSeedHeader() {
	}

	public void setHead(byte[] buf) {
		setHead(buf, 0);
	}

	/**
	 * Reads the header of the record at off in buf.
	 */
	public void setHead(byte[] buf, int off) {
		try {
			header = (DataHeader) ControlHeader.read(new DataInputStream(new ByteArrayInputStream(buf, off, buf.length - off)));
		} catch (Exception ex) {
			throw new IllegalArgumentException("no miniSEED data header at " + off, ex);
		}
	}

	public String getNetwork() {
		return header.getNetworkCode().trim();
	}

	public String getStation() {
		return header.getStationIdentifier().trim();
	}

	public String getLocID() {
		return header.getLocationIdentifier().trim();
	}

	public String getChannel() {
		return header.getChannelIdentifier().trim();
	}

	public double getSampleRate() {
		return header.calcSampleRateFromMultipilerFactor();
	}

	public double getStartTime() {
		return GenericMiniSeedRecord.toSeconds(GenericMiniSeedRecord.toTimeStamp(header.getStartBtime()));
	}

	/**
	 * Time just after the last sample: start + samples / rate.
	 */
	public double getEndTime() {
		return getStartTime() + header.getNumSamples() / getSampleRate();
	}

	public String toString() {
		return getNetwork() + "/" + getStation() + "/" + getLocID() + "/" + getChannel() + " start=" + getStartTime()
				+ " end=" + getEndTime() + " rate=" + getSampleRate();
	}
}
