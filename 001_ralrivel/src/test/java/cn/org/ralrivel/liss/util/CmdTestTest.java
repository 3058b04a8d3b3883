/*
 * Runs CmdTest.main with several commands against LissServer. SNDR sends results that a reader
 * subscribed to LOC receives as two location results. GETN and stat_log then write to the CmdTest
 * logger, whose output the test captures and searches.
 */
package cn.org.ralrivel.liss.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.LissTestRecords;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.message.Result;

import java.io.InputStream;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import standin.LissServer;

public class CmdTestTest {

	@Test
	public void sendsResultsAndReadsBuffers() throws Exception {
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		String port = String.valueOf(server.getPort());
		try {
			LissClient reader = new LissClient("127.0.0.1", server.getPort());
			reader.login("root", "PASSWORD");
			// Subscribed before any command runs, so the results SNDR sends reach this stream.
			InputStream loc = reader.retrieveResult("LOC");
			// Three SHT records fill the buffer GETN reports, ending at sequence 000003.
			for (byte[] rec : LissTestRecords.make("GD", "SHT", "BHZ", 3)) {
				reader.setOneMiniSeedRecord(rec);
			}

			CmdTest.main(new String[] {"SNDR", "127.0.0.1", port, "root", "PASSWORD", "E1"});
			for (int i = 0; i < 2; i++) {
				// SNDR with E1 must deliver two results to LOC, each read as LOCATION.
				assertEquals(Result.LOCATION, Result.buildResult(loc).getType());
			}

			StringWriter log = new StringWriter();
			// The appender is added after SNDR, so only GETN and stat_log output is captured.
			Logger.getLogger(CmdTest.class.getName()).addAppender(new WriterAppender(new SimpleLayout(), log));
			CmdTest.main(new String[] {"GETN", "127.0.0.1", port, "root", "PASSWORD", "SHT"});
			CmdTest.main(new String[] {"stat_log", "127.0.0.1", port, "root", "PASSWORD", "x"});
			assertTrue(log.toString(), log.toString().contains("GD/SHT 000003 "));
			assertTrue(log.toString(), log.toString().contains("root sent 2 results to LOC"));
			assertTrue(log.toString(), log.toString().contains("cmd test OK."));
			reader.quit();
		} finally {
			server.close();
		}
	}
}
