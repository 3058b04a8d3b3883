/* Stand-in for the Huawei SMS gateway API (SMEntry, not to be had): where its configuration files are. */
package com.huawei.api;

public class SMAPIConfig {
	private static String configFilePath;

	public static void setConfigFilePath(String path) {
		configFilePath = path;
	}
}
