/*
 * Tests Log4jConfig.loadForMain with a properties file it writes itself, and with a path that
 * doesn't exist.
 */
package cn.org.ralrivel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileWriter;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Test;

public class Log4jConfigTest {

	@After
	public void reset() {
		// log4j's configuration is global, so it is reset after each test to stop levels and
		// appenders leaking into the next one.
		LogManager.resetConfiguration();
	}

	@Test
	public void configuresFromFile() throws Exception {
		File f = File.createTempFile("log4j", ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("log4j.rootLogger=ERROR, A\nlog4j.appender.A=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.A.layout=org.apache.log4j.PatternLayout\n");
		w.close();
		// Resetting first means the root level and appender "A" can only have come from
		// loadForMain.
		LogManager.resetConfiguration();
		Log4jConfig.loadForMain(f.getPath());
		assertEquals(Level.ERROR, Logger.getRootLogger().getLevel());
		assertNotNull(Logger.getRootLogger().getAppender("A"));
	}

	/** Without the file, logs still go to the console. */
	@Test
	public void fallsBackToConsole() {
		LogManager.resetConfiguration();
		Log4jConfig.loadForMain("no-such-log4j-file.properties");
		// Any appender on the root logger shows that the fallback attached one even though no file
		// was found.
		assertEquals(true, Logger.getRootLogger().getAllAppenders().hasMoreElements());
	}
}
