/*
 * Drives AWS2Server from an archive wave server, with SSSUploadClient as the uploader, and checks
 * what reaches a LISS server. One test pulls six records of 4 s in windows of 10 s and expects
 * each record exactly once, in time order. The other points the upload at a closed port and
 * expects the replay thread to finish. The archive and replay helpers hold the shared setup.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.org.ralrivel.jopens.wfpool.ArchiveWaveClient;
import cn.org.ralrivel.liss.port.SSSUploadClient;
import cn.org.ralrivel.liss.port.sss.SSSPort;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.ArchiveWaveServer;
import standin.LissServer;
import standin.Record;

public class AWS2ServerTest {

	@Test
	public void windowsPulledFromTheArchiveAreReplayedToTheServer() throws Exception {
		long start = 1767225600000L; // 2026-01-01 00:00:00 UTC
		// 2400 samples at 100 Hz in chunks of 400 give six records of 4 s, covering 0–24 s after
		// start.
		List<byte[]> recs = MiniSeed2ServerTest.records("SHT", start, 2400, 400);
		ArchiveWaveServer archive = archive(recs);
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		BlockingQueue<GenericMiniSeedRecord> got = new LinkedBlockingQueue<GenericMiniSeedRecord>();
		// The subscription has to exist before the replay, because records uploaded earlier are
		// not served to it.
		SSSPort port = MiniSeed2ServerTest.receive(server, "SHT", got);
		try {
			SSSUploadClient sss = new SSSUploadClient();
			sss.setHost("127.0.0.1");
			sss.setPort(server.getPort());
			sss.setUser("root");
			sss.setPassword("PASSWORD");
			replay(sss, archive, start);
			// Windows of 10 s from the end of the first of six records of 4 s; the second window
			// starts inside a record. The first record of a window is dropped unless it ends where
			// the window starts, and those that end at or past the window's end are left: each
			// record is replayed once, in time order.
			for (int i = 0; i < 6; i++) {
				GenericMiniSeedRecord r = got.poll(10, TimeUnit.SECONDS);
				assertNotNull("record " + i, r);
				assertEquals(GenericMiniSeedRecord.buildMiniSeedRecord(recs.get(i)).getStartTime(), r.getStartTime());
			}
			// Two quiet seconds after the sixth record show that no record came twice.
			assertNull(got.poll(2, TimeUnit.SECONDS));
		} finally {
			port.closePort();
			server.close();
			archive.close();
		}
	}

	@Test
	public void replayEndsWhenTheServerCannotBeReached() throws Exception {
		long start = 1767225600000L;
		ArchiveWaveServer archive = archive(MiniSeed2ServerTest.records("SHT", start, 2400, 400));
		// Opening and then closing a socket leaves a local port with nothing listening on it.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		try {
			SSSUploadClient sss = new SSSUploadClient();
			sss.setHost("127.0.0.1");
			sss.setPort(closed.getLocalPort());
			replay(sss, archive, start);
			// the records are replayed to no one, and then the replay ends
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("queueDataThr")) {
					t.join(20000);
					assertFalse(t.isAlive());
				}
			}
		} finally {
			archive.close();
		}
	}

	/**
	 * Wraps each raw record for the archive server and starts it on a port that is then read back
	 * through getPort.
	 */
	private static ArchiveWaveServer archive(List<byte[]> recs) throws Exception {
		List<Record> held = new ArrayList<Record>();
		for (byte[] r : recs) {
			held.add(new Record(r));
		}
		ArchiveWaveServer archive = new ArchiveWaveServer(0, held);
		archive.start();
		return archive;
	}

	/** Replays from 4 s to 34 s after start, in windows of 10 s, from the archive to sss. */
	private static void replay(SSSUploadClient sss, ArchiveWaveServer archive, long start) throws Exception {
		AWS2Server aws = new AWS2Server();
		aws.setSssClient(sss);
		aws.setArchiveWaveClient(new ArchiveWaveClient("127.0.0.1", archive.getPort()));
		// The pattern has whole seconds only, in the default time zone, so start + 4000 keeps its
		// value only because start is a whole second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		aws.setStartTime(sdf.format(new Date(start + 4000)));
		aws.setEndTime(sdf.format(new Date(start + 34000)));
		aws.setEachReceiveDataLen(10);
		aws.run();
	}
}
