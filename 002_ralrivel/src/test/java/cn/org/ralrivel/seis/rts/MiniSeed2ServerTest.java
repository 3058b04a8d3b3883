package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.liss.port.sss.SSSPort;

import edu.iris.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.timeutils.TimeStamp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import standin.LissServer;

public class MiniSeed2ServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Steim-2 records of GD.sta.00.BHZ, n samples of a sine at 100 Hz from startMs, one 512-byte
	 * record for each chunk of samples (at most 700).
	 */
	public static List<byte[]> records(String sta, long startMs, int n, int chunk) {
		return records(sta, startMs, n, chunk, 7);
	}

	/** As records(sta, startMs, n, chunk), in records of frames 64-byte frames and a header frame. */
	public static List<byte[]> records(String sta, long startMs, int n, int chunk, int frames) {
		List<byte[]> recs = new ArrayList<byte[]>();
		for (int k = 0; k < n; k += chunk) {
			GenericCompressMiniSeedRecord c = new GenericCompressMiniSeedRecord((short) 2, (short) frames);
			c.setStartTime(new TimeStamp(startMs + k * 10));
			c.setSampleRate(100);
			c.setStationInfo("GD", sta, "00", "BHZ");
			int[] d = new int[chunk];
			for (int i = 0; i < chunk; i++) {
				d[i] = (int) (100 * Math.sin((k + i) * 0.05));
			}
			c.encodeMiniSeedRecord(d, chunk);
			recs.addAll(c.getComressFrame());
		}
		return recs;
	}

	/**
	 * An SSSPort client of the server's stream of sta; records go to got. Close it when done.
	 */
	public static SSSPort receive(LissServer server, String sta, final BlockingQueue<GenericMiniSeedRecord> got)
			throws InterruptedException {
		SSSPort port = new SSSPort("127.0.0.1", server.getPort(), "root", "PASSWORD", new String[] { sta });
		port.addMiniSeedPortEventListener(new MiniSeedPortEventListener() {
			public void miniSeedEvent(MiniSeedPortEvent e) {
				got.add(e.getGenericMiniSeedRecord());
			}
		});
		// the stream is subscribed in the port's own thread: records uploaded before that are not served
		for (int i = 0; i < 100 && !port.connectOK(); i++)
			Thread.sleep(100);
		Thread.sleep(300);
		return port;
	}

	@Test
	public void recordsOfTheFilesReachTheServerInTime() throws Exception {
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		BlockingQueue<GenericMiniSeedRecord> got = new LinkedBlockingQueue<GenericMiniSeedRecord>();
		SSSPort port = receive(server, "SHT", got);
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("MiniSeed2Server.xml");
		try {
			long start = System.currentTimeMillis() / 1000 * 1000 - 60000;
			List<byte[]> recs = records("SHT", start, 600, 200);
			FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "GD.SHT.mseed"));
			for (byte[] r : recs) {
				out.write(r);
			}
			out.close();
			final MiniSeed2Server m2s = (MiniSeed2Server) ctx.getBean("miniSeed2Server");
			m2s.getSssClient().setPort(server.getPort());
			m2s.setEventDirectory(tmp.getRoot().getPath());
			Thread t = new Thread(m2s::run);
			t.setDaemon(true);
			t.start();
			// the first record of a file is skipped (ignorePreLength 0); the others come paced
			for (int i = 1; i < recs.size(); i++) {
				GenericMiniSeedRecord r = got.poll(10, TimeUnit.SECONDS);
				assertNotNull("record " + i, r);
				assertEquals(GenericMiniSeedRecord.buildMiniSeedRecord(recs.get(i)).getStartTime(), r.getStartTime());
			}
			// then closeServer quits, the upload still open, and the run ends
			t.join(10000);
			assertFalse(t.isAlive());
		} finally {
			ctx.close();
			port.closePort();
			server.close();
		}
	}
}
