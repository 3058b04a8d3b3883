/*
 * Checks SeedlinkClient stream selection against SeedlinkServer. The client requests two stations,
 * each with its own selector, plus a default selector, and the server replays four records. feed,
 * shared with SeedlinkPortTest, keeps replaying them, so four reads can still see only matching
 * ones.
 */
package cn.org.ralrivel.liss.port.seedlink;

import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.LissTestRecords;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.Record;
import standin.SeedlinkServer;

public class SeedlinkClientTest {

	/** replays the records to the server, one every 100 ms, until interrupted */
	static Thread feed(SeedlinkServer server, List<byte[]> recs) {
		List<Record> records = new ArrayList<Record>();
		for (byte[] r : recs) {
			records.add(new Record(r));
		}
		// play sends each record to server.send every 100 ms on the returned thread, which the
		// caller interrupts to stop.
		return Record.play(records, 100, server::send);
	}

	@Test
	public void readsTheSelectedStreams() throws Exception {
		SeedlinkServer server = new SeedlinkServer(0);
		server.start();
		SeedlinkClient client = new SeedlinkClient("127.0.0.1", server.getPort());
		client.connect();
		SeedlinkClient.Stream[] streams = new SeedlinkClient.Stream[2];
		streams[0] = new SeedlinkClient.Stream();
		streams[0].net = "AK";
		streams[0].station = "FIB";
		streams[0].selector = "BHE";
		streams[1] = new SeedlinkClient.Stream();
		streams[1].net = "IA";
		streams[1].station = "TSI";
		// A space separates several selectors; SH? matches any SH channel, so SHE qualifies.
		streams[1].selector = "SHZ SH?";
		// BHZ is passed as the default selector, yet AK.FIB.BHZ must not arrive because that
		// station has its own BHE selector.
		client.requestData("BHZ", streams);

		List<byte[]> recs = new ArrayList<byte[]>();
		for (String[] c : new String[][] {{"AK", "FIB", "BHZ"}, {"AK", "FIB", "BHE"}, {"IA", "TSI", "SHE"}, {"IA", "XYZ", "SHZ"}}) {
			recs.add(LissTestRecords.make(c[0], c[1], c[2], 1).get(0));
		}
		Thread feeder = feed(server, recs);
		try {
			List<String> got = new ArrayList<String>();
			for (int i = 0; i < 4; i++) {
				SeedlinkClient.SLPacket packet = client.getSLpacket();
				// Each packet header must be SL followed by six hex digits.
				assertTrue(packet.getHeader(), packet.getHeader().matches("SL[0-9A-F]{6}"));
				GenericMiniSeedRecord gmsr = packet.getMiniSeedRecord();
				got.add(gmsr.getNetwork() + "." + gmsr.getStation() + "." + gmsr.getChannel());
			}
			assertTrue(got.toString(), got.contains("AK.FIB.BHE") && got.contains("IA.TSI.SHE"));
			// IA.XYZ was never requested, so its record must not appear.
			assertTrue(got.toString(), !got.contains("AK.FIB.BHZ") && !got.contains("IA.XYZ.SHZ"));
		} finally {
			feeder.interrupt();
			client.close();
			server.close();
		}
	}
}
