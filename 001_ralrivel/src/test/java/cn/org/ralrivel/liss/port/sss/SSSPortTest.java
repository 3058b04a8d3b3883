/*
 * Tests SSSPort against LissServer, with records uploaded through a LissClient. Live records are
 * filtered to the port's station list. With reload on, records already buffered are sent before
 * new ones. The second test sets a default time zone other than UTC and restores the original in
 * finally.
 */
package cn.org.ralrivel.liss.port.sss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.org.ralrivel.liss.LissTestRecords;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.LissServer;

public class SSSPortTest {

	@Test
	public void firesTheRecordsOfItsStations() throws Exception {
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		final BlockingQueue<GenericMiniSeedRecord> got = new LinkedBlockingQueue<GenericMiniSeedRecord>();
		SSSPort port = new SSSPort("127.0.0.1", server.getPort(), "root", "PASSWORD", new String[] {"SHT"});
		port.addMiniSeedPortEventListener(new MiniSeedPortEventListener() {
			public void miniSeedEvent(MiniSeedPortEvent e) {
				got.add(e.getGenericMiniSeedRecord());
			}
		});
		try {
			LissClient uploader = new LissClient("127.0.0.1", server.getPort());
			uploader.login("root", "PASSWORD");
			List<byte[]> sht = LissTestRecords.make("GD", "SHT", "BHZ", 20);
			List<byte[]> bjt = LissTestRecords.make("GD", "BJT", "BHZ", 20);
			GenericMiniSeedRecord first = null;
			// Each round uploads a BJT record and an SHT record until one is fired; first is then
			// asserted to be SHT, so BJT records must not get through.
			for (int i = 0; i < sht.size() && first == null; i++) {
				uploader.setOneMiniSeedRecord(bjt.get(i));
				uploader.setOneMiniSeedRecord(sht.get(i));
				first = got.poll(200, TimeUnit.MILLISECONDS);
			}
			assertNotNull(first);
			assertEquals("SHT", first.getStation());
			assertEquals("BHZ", first.getChannel());
			assertEquals(20.0, first.getSampleRate(), 0);
			// Sequence numbers start at 1, so index seq holds the record after the first one seen.
			// If seq is 3, index 3 is record 000004, which must be the next event even though a
			// BJT record is uploaded first.
			int seq = Integer.parseInt(first.getSequenceNumber());
			uploader.setOneMiniSeedRecord(bjt.get(seq));
			uploader.setOneMiniSeedRecord(sht.get(seq));
			// Sequence numbers are six digits with leading zeros.
			assertEquals(String.format("%06d", seq + 1), got.poll(5, TimeUnit.SECONDS).getSequenceNumber());
			uploader.quit();
		} finally {
			port.closePort();
			server.close();
		}
	}

	@Test
	public void reloadResendsTheBufferedRecordsOutsideUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Runs with a default zone ahead of UTC, as the test name requires; the original zone is
		// restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		SSSPort port = new SSSPort();
		try {
			LissClient uploader = new LissClient("127.0.0.1", server.getPort());
			uploader.login("root", "PASSWORD");
			List<byte[]> sht = LissTestRecords.make("GD", "SHT", "BHZ", 4);
			// Three records are in the server's buffer before the port connects.
			for (int i = 0; i < 3; i++) {
				uploader.setOneMiniSeedRecord(sht.get(i));
			}
			LissClient client = new LissClient();
			client.setHost("127.0.0.1");
			client.setPort(server.getPort());
			client.setUser("root");
			client.setPassword("PASSWORD");
			port.setLissClient(client);
			port.setStationCode(new String[] {"SHT"});
			port.setReload(true);
			// With reload on and 120 given to setSecond, the three records uploaded just before
			// are expected back first.
			port.setSecond(120);
			assertEquals(true, port.connectServer());
			// Uploaded after connecting, so the fourth read comes from the live stream, right
			// after the three reloaded records.
			uploader.setOneMiniSeedRecord(sht.get(3));
			for (int seq = 1; seq <= 4; seq++) {
				byte[] r = port.readMiniSeedFrame();
				assertEquals(String.format("%06d", seq), GenericMiniSeedRecord.buildMiniSeedRecord(r).getSequenceNumber());
			}
			uploader.quit();
		} finally {
			TimeZone.setDefault(zone);
			port.closePort();
			server.close();
		}
	}
}
