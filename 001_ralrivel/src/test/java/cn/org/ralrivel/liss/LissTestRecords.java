/*
 * Builds miniSEED test records from a synthetic sine wave.
 */
package cn.org.ralrivel.liss;

import edu.iris.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.iris.timeutils.TimeStamp;

import java.util.ArrayList;
import java.util.List;

/**
 * 512-byte Steim-2 miniSEED records of a 20 Hz sine, made for the LISS tests.
 */
public class LissTestRecords {

	public static List<byte[]> make(String net, String sta, String chan, int count) {
		GenericCompressMiniSeedRecord enc = new GenericCompressMiniSeedRecord((short) 2, (short) 7);
		// The start is cut to a whole second and set one minute back.
		enc.setStartTime(new TimeStamp(System.currentTimeMillis() / 1000 * 1000 - 60000));
		enc.setSampleRate(20);
		enc.setStationInfo(net, sta, "00", chan);
		// count × 1000 samples with amplitude 1000 and one cycle about every 63 samples (2π × 10).
		// subList below throws unless the encoder produced at least count records.
		int[] data = new int[count * 1000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (int) (1000 * Math.sin(i / 10.0));
		}
		enc.encodeMiniSeedRecord(data, data.length);
		return new ArrayList<byte[]>(enc.getComressFrame().subList(0, count));
	}
}
