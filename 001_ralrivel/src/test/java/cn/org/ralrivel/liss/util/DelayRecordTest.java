/*
 * Starts an in-process LissServer on a free port and uploads twenty generated miniSEED records to
 * it through a LissClient. A DelayRecord connected to the same server writes one tab-separated
 * line per record to a temporary file. The test reads the first line back and checks the stream
 * name, the field count and the range of the delay. Standard error is captured during the upload,
 * so any message printed there becomes the failure text. The finally block restores the global
 * stream and property and closes the server, even after a failure.
 */
package cn.org.ralrivel.liss.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.LissTestRecords;
import cn.org.ralrivel.liss.client.LissClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.LissServer;

public class DelayRecordTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesALineARecord() throws Exception {
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		// Port 0 gives the server an ephemeral port, which the liss.port property passes on. The
		// property is cleared in finally so later tests don't see a stale port.
		System.setProperty("liss.port", String.valueOf(server.getPort()));
		PrintStream err = System.err;
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		try {
			File out = new File(tmp.getRoot(), "delay.txt");
			DelayRecord delayRecord = new DelayRecord("127.0.0.1", "root", "PASSWORD", out.getPath(), 1, "*");
			LissClient uploader = new LissClient("127.0.0.1", server.getPort());
			uploader.login("root", "PASSWORD");
			List<byte[]> recs = LissTestRecords.make("GD", "SHT", "BHZ", 20);
			System.setErr(new PrintStream(errBytes, true));
			// Uploading stops after the last record or as soon as anything reaches stderr. The 200
			// ms pause gives DelayRecord time to receive and log each record.
			for (int i = 0; i < recs.size() && errBytes.size() == 0; i++) {
				uploader.setOneMiniSeedRecord(recs.get(i));
				Thread.sleep(200);
			}
			System.setErr(err);
			delayRecord.quit();
			List<String> lines = Files.readAllLines(out.toPath());
			assertTrue(errBytes.toString(), lines.size() > 0);
			String[] f = lines.get(0).split("\t");
			assertTrue(f[0], f[0].matches("0000\\d\\d / GD/SHT/00/BHZ"));
			assertEquals(4, f.length);
			long delay = Long.parseLong(f[3]);
			// The delay is the fourth field and must lie strictly between -70 and -30, so a value
			// of -50 passes and -30 fails.
			assertTrue("delay " + delay, delay < -30 && delay > -70);
			uploader.quit();
		} finally {
			System.setErr(err);
			System.clearProperty("liss.port");
			server.close();
		}
	}
}
