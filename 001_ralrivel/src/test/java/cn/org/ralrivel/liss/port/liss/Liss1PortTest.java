/*
 * Serves records from LissServer's LISS1 stream to Liss1Port and checks that a fired record keeps
 * its network, station and exact bytes. Records are stored one at a time until one is fired, since
 * the port may join the stream after the first few are stored.
 */
package cn.org.ralrivel.liss.port.liss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.org.ralrivel.liss.LissTestRecords;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.LissServer;
import standin.Record;

public class Liss1PortTest {

	@Test
	public void firesTheRecordsOfTheStream() throws Exception {
		LissServer server = new LissServer(0);
		server.startLiss1(0);
		final BlockingQueue<GenericMiniSeedRecord> got = new LinkedBlockingQueue<GenericMiniSeedRecord>();
		Liss1Port port = new Liss1Port("127.0.0.1", server.getLiss1Port(), "SHT");
		port.addMiniSeedPortEventListener(new MiniSeedPortEventListener() {
			public void miniSeedEvent(MiniSeedPortEvent e) {
				got.add(e.getGenericMiniSeedRecord());
			}
		});
		try {
			List<byte[]> recs = LissTestRecords.make("GD", "SHT", "BHZ", 20);
			GenericMiniSeedRecord first = null;
			// Stores a record, then waits 200 ms; the loop stops at the first record fired, or
			// after all 20 with first still null.
			for (int i = 0; i < recs.size() && first == null; i++) {
				server.store(new Record(recs.get(i)));
				first = got.poll(200, TimeUnit.MILLISECONDS);
			}
			assertNotNull(first);
			assertEquals("GD", first.getNetwork());
			assertEquals("SHT", first.getStation());
			// Sequence numbers from make start at 1, so record n sits at index n-1. Equal bytes
			// show which record was fired and that it arrived unchanged.
			assertArrayEquals(recs.get(Integer.parseInt(first.getSequenceNumber()) - 1), first.getBytes());
		} finally {
			port.closePort();
			server.close();
		}
	}
}
