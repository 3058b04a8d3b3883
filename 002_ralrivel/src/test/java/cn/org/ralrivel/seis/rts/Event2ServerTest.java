/*
 * Converts a SAC test event into event files with Event2Edas, then runs Event2Server from
 * Event2Server.xml against a local LISS server. The test subscribes to station AAA and decodes
 * every record that arrives. It checks the network, the start time of each channel and the full
 * sample trace of each of the three channels.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.org.ralrivel.liss.port.sss.SSSPort;
import cn.org.ralrivel.seis.evtformat.Event2Edas;
import cn.org.ralrivel.seis.evtformat.EvtFiles;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import standin.LissServer;

public class Event2ServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void channelsOfTheEventFilesReachTheServer() throws Exception {
		File events = tmp.newFolder("events");
		// The sac/evt1 folder holds the SAC event, and its parent folder is passed as the input of
		// Event2Edas.main, with events as the output.
		Event2Edas.main(new String[] { EvtFiles.sacEvent(tmp.newFolder("sac", "evt1")).getParent(), events.getPath() });
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		BlockingQueue<GenericMiniSeedRecord> got = new LinkedBlockingQueue<GenericMiniSeedRecord>();
		// The subscription has to be made before the upload starts, because earlier records are
		// not served to it.
		SSSPort port = MiniSeed2ServerTest.receive(server, "AAA", got);
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("Event2Server.xml");
		try {
			Event2Server e2s = (Event2Server) ctx.getBean("event2Server");
			// The uploader configured in the XML is redirected to this test server's port.
			e2s.getSssClient().setPort(server.getPort());
			e2s.setEventDirectory(events.getPath());
			// at once, not paced against the clock
			e2s.setOrderByTime(false);
			e2s.run();
			int[][] samples = new int[3][0];
			// The loop counts decoded samples rather than records, stopping once 3 × 2000 samples
			// have arrived, since the number of samples per record is not fixed.
			for (int n = 0; n < 3 * 2000;) {
				GenericMiniSeedRecord r = got.poll(10, TimeUnit.SECONDS);
				assertNotNull(r);
				// network XX becomes the default DZ
				assertEquals("DZ", r.getNetwork().trim());
				// The channel's position in EvtFiles.CHA picks the buffer for its samples.
				int c = Arrays.asList(EvtFiles.CHA).indexOf(r.getChannel().trim());
				// Only a channel's first record is checked against EvtFiles.START.
				if (samples[c].length == 0) {
					assertEquals(EvtFiles.START, r.getStartTime().getTime());
				}
				r.decompress();
				int[] d = r.getUData();
				// Each record's samples are appended by growing the array and copying them onto
				// the end.
				samples[c] = Arrays.copyOf(samples[c], samples[c].length + d.length);
				System.arraycopy(d, 0, samples[c], samples[c].length - d.length, d.length);
				n += d.length;
			}
			for (int c = 0; c < 3; c++) {
				// After the upload, every channel's joined samples must equal the source trace
				// exactly.
				assertArrayEquals(EvtFiles.trace(0, c), samples[c]);
			}
		} finally {
			ctx.close();
			port.closePort();
			server.close();
		}
	}
}
