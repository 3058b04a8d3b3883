/*
 * Adds the link to the event that a set of records was cut for. Its constructor fills every
 * inherited column from one miniSEED chunk.
 */
package cn.org.ralrivel.jopens.entity;

import edu.iris.miniseedutils.steim.MiniSeedChunk;
import edu.iris.timeutils.TimeStamp;

import java.nio.ByteBuffer;
import java.util.Date;
import javax.persistence.*;

/**
 * miniSEED records of one channel cut for an event (table Waveform_event).
 */
@Entity
@Table(name = "Waveform_event")
public class WaveformEvent extends Waveform {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	@JoinColumn(name = "Event_id")
	private EventInfo eventInfo;

	public WaveformEvent() {
	}

	/**
	 * Takes the records of the chunk with their channel, span, rate and sample count; the encoding
	 * comes from blockette 1000 of the first record.
	 */
	public WaveformEvent(MiniSeedChunk msc) {
		setChannelLocator(new ChannelLocator(msc.getNetwork(), msc.getStation(), msc.getLocID(), msc.getChannel()));
		TimeStamp st = msc.getStartTime();
		// Rounds down to a whole second; floorDiv makes times before 1970 round toward the earlier
		// second.
		setStartTime(new Date(Math.floorDiv(st.getTime(), 1000L) * 1000));
		// Converts nanoseconds to 0.1 ms units; for example 123456789 ns gives 1234.
		setStartTimeFrac(st.getNanos() / 100000);
		TimeStamp et = msc.getEndTime();
		setEndTime(new Date(Math.floorDiv(et.getTime(), 1000L) * 1000));
		setEndTimeFrac(et.getNanos() / 100000);
		setSampRate((float) msc.getSampleRate());
		setRecLenth(msc.getRecordLength());
		setNsamples(msc.getNumSamples());
		byte[] buf = msc.getBytes();
		ByteBuffer bb = ByteBuffer.wrap(buf);
		// Bytes 46-47 of the miniSEED fixed header give the offset of the first blockette, read
		// big-endian; zero means there is none.
		int b = bb.getShort(46);
		// Only the first blockette is checked, and if it is not type 1000 encodeFormat stays 0. In
		// blockette 1000 the encoding byte follows the 2-byte type and the 2-byte next offset.
		if (b > 0 && bb.getShort(b) == 1000) {
			setEncodeFormat(buf[b + 4]);
		}
		setWaveform(buf);
	}

	public EventInfo getEventInfo() {
		return eventInfo;
	}

	public void setEventInfo(EventInfo eventInfo) {
		this.eventInfo = eventInfo;
	}
}
