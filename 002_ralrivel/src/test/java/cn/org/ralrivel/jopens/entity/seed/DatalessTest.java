/*
 * Checks that a Dataless written as SEED control headers can be parsed back, using the in-memory
 * volume from JopensTestDB. The first test also shows that the reader stops at the first data
 * record and leaves it in the stream. The second covers a blockette that starts after record
 * padding.
 */
package cn.org.ralrivel.jopens.entity.seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.jopens.JopensTestDB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

import org.junit.Test;

public class DatalessTest {

	@Test
	public void controlHeadersWrittenAsSeedAreReadBackUpToTheFirstDataRecord() throws Exception {
		Dataless dl = JopensTestDB.dataless("XX", "STA1", "LONGS");
		// A site name on the second station checks that a field JopensTestDB never sets survives
		// the round trip.
		dl.getSeedConfig().getStation().get(1).getBlockette050().setSiteName("Hill");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int seq = dl.writeSeedVolumeDataless(out);
		// The volume is a whole number of 4096-byte records, and seq is the number the next record
		// would take.
		assertEquals(0, out.size() % 4096);
		assertEquals(out.size() / 4096 + 1, seq);
		byte[] data = new byte[4096];
		Arrays.fill(data, (byte) ' ');
		// This builds a blank record whose header holds the next sequence number and type D, so
		// the reader meets a data record and must stop there.
		System.arraycopy(String.format("%06dD ", seq).getBytes(), 0, data, 0, 8);
		out.write(data);

		// The 4096-byte pushback buffer lets the reader put back a whole record it has read ahead.
		PushbackInputStream in = new PushbackInputStream(new ByteArrayInputStream(out.toByteArray()), 4096);
		Dataless r = new Dataless();
		assertTrue(r.readSeedVolumeDataless(in));
		assertEquals(12, r.getVolumeIndex().getBlockette010().getLogicalRecordLength());
		assertEquals(2, r.getSeedConfig().getStation().size());
		Station s = r.findStation("XX", "LONGS");
		assertEquals("Hill", s.getBlockette050().getSiteName());
		assertEquals(31, s.getBlockette050().getLatitude(), 0);
		assertEquals(111, s.getBlockette050().getLongitude(), 0);
		assertEquals(100, s.getBlockette050().getElevation(), 0);
		Channel c = s.findChannel("00", "BHZ");
		assertEquals(s, c.getStation());
		assertEquals(100, c.getBlockette052().getSampleRate(), 0);
		assertEquals("broadband seismometer", c.getBlockette052().getInstrument().getDescription());
		assertEquals(1.5e9, c.findResponse(0).getBlockette058().getSensitivity(), 0);
		assertEquals(1, c.findResponse(1).getBlockette053().getZeros().size());
		assertEquals(-0.037, c.findResponse(1).getBlockette053().getPoles().get(1).getImPart(), 0);
		byte[] next = new byte[8];
		// The next bytes in the stream must be that data record's header, which shows it was
		// pushed back rather than consumed.
		in.read(next);
		assertEquals(String.format("%06dD ", seq), new String(next));
	}

	@Test
	public void blocketteAfterTwoBytesOfRecordPaddingIsRead() throws Exception {
		Dataless dl = JopensTestDB.dataless("XX", "STA1");
		// the abbreviation record is filled up to its last two bytes
		dl.getSeedConfig().getAbbreviation().getBlockette033().get(0).setDescription(String.format("%04075d", 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		dl.writeSeedVolumeDataless(out);
		Dataless r = new Dataless();
		assertTrue(r.readSeedVolumeDataless(new PushbackInputStream(new ByteArrayInputStream(out.toByteArray()), 4096)));
		// The station is found only if the reader skips the padding and goes on in the next
		// record.
		assertEquals("STA1", r.getSeedConfig().getStation().get(0).getBlockette050().getStation());
	}
}
