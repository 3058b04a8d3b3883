/*
 * Drives SeedlinkPort from a stream string. IA_WSI:BHE gives WSI its own selector, and IA_YOGI
 * takes the default BHZ. The listener queues the fired records, and four are collected from the
 * replay.
 */
package cn.org.ralrivel.liss.port.seedlink;

import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.LissTestRecords;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.SeedlinkServer;

public class SeedlinkPortTest {

	@Test
	public void firesTheSelectedRecords() throws Exception {
		SeedlinkServer server = new SeedlinkServer(0);
		server.start();
		SeedlinkPort port = new SeedlinkPort();
		port.setSeedlinkClient(new SeedlinkClient("127.0.0.1", server.getPort()));
		port.setStreams("IA_WSI:BHE,IA_YOGI");
		port.setSelector("BHZ");
		final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
		port.addMiniSeedPortEventListener(new MiniSeedPortEventListener() {
			public void miniSeedEvent(MiniSeedPortEvent e) {
				got.add(e.getGenericMiniSeedRecord().getStation() + "." + e.getGenericMiniSeedRecord().getChannel());
			}
		});
		// Starts delivery, so records fed after this reach the listener.
		port.sendMiniSeedData();

		List<byte[]> recs = new ArrayList<byte[]>();
		for (String[] c : new String[][] {{"WSI", "BHZ"}, {"WSI", "BHE"}, {"YOGI", "BHN"}, {"YOGI", "BHZ"}}) {
			recs.add(LissTestRecords.make("IA", c[0], c[1], 1).get(0));
		}
		Thread feeder = SeedlinkClientTest.feed(server, recs);
		try {
			List<String> events = new ArrayList<String>();
			for (int i = 0; i < 4; i++) {
				// A 5 s wait that times out adds null, which then fails the contains checks.
				events.add(got.poll(5, TimeUnit.SECONDS));
			}
			assertTrue(events.toString(), events.contains("WSI.BHE") && events.contains("YOGI.BHZ"));
			assertTrue(events.toString(), !events.contains("WSI.BHZ") && !events.contains("YOGI.BHN"));
		} finally {
			feeder.interrupt();
			port.closePort();
			server.close();
		}
	}
}
