/*
 * Splits a byte array into 512-byte miniSEED records and decodes each one. It then asserts that
 * every sample equals Device.sample for the channel's index in chans, at the sample number worked
 * out from the record's start time. The returned count lets callers keep reading until enough
 * samples have been verified.
 */
package cn.org.ralrivel.liss.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.Arrays;

import standin.Device;

/**
 * Decodes the 512-byte records a port emitted and checks each sample against the device
 * stand-in's signal; channels are numbered by their place in chans.
 */
public class MiniSeedCheck {

	/** Returns the number of samples checked. */
	public static int check(byte[] records, long deviceStart, int rate, String... chans) {
		int checked = 0;
		// A trailing piece shorter than 512 bytes is ignored, and an empty array checks nothing
		// and returns 0.
		for (int off = 0; off + 512 <= records.length; off += 512) {
			GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(Arrays.copyOfRange(records, off, off + 512));
			// The record's channel code is trimmed before the lookup, so padding in the record
			// field does not stop a match; the index found is the channel number passed to
			// Device.sample.
			int ch = Arrays.asList(chans).indexOf(r.getChannel().trim());
			assertTrue("unexpected channel " + r.getChannel(), ch >= 0);
			assertTrue(r.decompress());
			int[] data = r.getUData();
			assertEquals(r.getNumSamples(), data.length);
			// Sample number from device start: milliseconds past deviceStart seconds, times rate,
			// divided by 1000 with truncation. For example, a record starting 2.5 s after start at
			// 50 Hz gives 2500*50/1000 = 125.
			long n0 = (r.getStartTime().getTime() - deviceStart * 1000) * rate / 1000;
			for (int i = 0; i < data.length; i++)
				assertEquals(r.getChannel() + " sample " + (n0 + i), Device.sample(ch, n0 + i), data[i]);
			checked += data.length;
		}
		return checked;
	}
}
