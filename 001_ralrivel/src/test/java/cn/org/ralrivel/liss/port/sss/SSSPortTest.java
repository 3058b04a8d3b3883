package cn.org.ralrivel.liss.port.sss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.org.ralrivel.liss.LissTestRecords;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.List;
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
			for (int i = 0; i < sht.size() && first == null; i++) {
				uploader.setOneMiniSeedRecord(bjt.get(i));
				uploader.setOneMiniSeedRecord(sht.get(i));
				first = got.poll(200, TimeUnit.MILLISECONDS);
			}
			assertNotNull(first);
			assertEquals("SHT", first.getStation());
			assertEquals("BHZ", first.getChannel());
			assertEquals(20.0, first.getSampleRate(), 0);
			int seq = Integer.parseInt(first.getSequenceNumber());
			uploader.setOneMiniSeedRecord(bjt.get(seq));
			uploader.setOneMiniSeedRecord(sht.get(seq));
			assertEquals(String.format("%06d", seq + 1), got.poll(5, TimeUnit.SECONDS).getSequenceNumber());
			uploader.quit();
		} finally {
			port.closePort();
			server.close();
		}
	}
}
