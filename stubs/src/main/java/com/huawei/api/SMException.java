/* Stand-in for the Huawei SMS gateway API (SMEntry, not to be had): the error it reports. */
package com.huawei.api;

public class SMException extends Exception {
	public SMException(String errorDesc) {
		super(errorDesc);
	}

	public String getErrorDesc() {
		return getMessage();
	}
}
