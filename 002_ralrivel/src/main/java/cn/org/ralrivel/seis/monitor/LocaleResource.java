/*
 * Loads the MonitorJApplet properties bundle for the JVM's default locale once, when the class is
 * first used, and serves its strings by key.
 */
package cn.org.ralrivel.seis.monitor;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class LocaleResource {
	static Logger logger = Logger.getLogger(LocaleResource.class);
	private static ResourceBundle resources;

	static {
		try {
			resources = ResourceBundle
					.getBundle(
							"cn.org.ralrivel.seis.monitor.MonitorJApplet",
							Locale.getDefault());
		} catch (MissingResourceException mre) {
			logger.warn("cn/org/ralrivel/seis/monitor/MonitorJApplet.properties not found");
		}
	}

	private LocaleResource() {

	}

	/**
	 * Looks nm up in the loaded bundle; a missing key is logged with its exception and the initial
	 * empty value is returned instead.
	 */
	public static String getResourceString(String nm) {
		String str = "";
		try {
			str = resources.getString(nm);
		} catch (MissingResourceException ex) {
			logger.warn("Could not found " + nm, ex);
		}
		return str;
	}
}
