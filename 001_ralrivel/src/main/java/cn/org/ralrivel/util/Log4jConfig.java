/*
 * Sets up log4j at program start from a properties file, falling back to the console.
 */
package cn.org.ralrivel.util;

import java.io.File;
import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Log4j set-up for the mains.
 */
public class Log4jConfig {

	private Log4jConfig() {
	}

	/**
	 * Configures log4j from the properties file propsFile, looked up in the working folder first and then
	 * on the classpath; without one, logs go to the console.
	 */
	public static void loadForMain(String propsFile) {
		File f = new File(propsFile);
		if (f.isFile()) {
			PropertyConfigurator.configure(f.getPath());
			return;
		}
		URL url = Log4jConfig.class.getClassLoader().getResource(propsFile);
		if (url != null) {
			PropertyConfigurator.configure(url);
			return;
		}
		// The console appender is added only when the root logger has none, so a second call does
		// not print every line twice.
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements())
			BasicConfigurator.configure();
	}
}
