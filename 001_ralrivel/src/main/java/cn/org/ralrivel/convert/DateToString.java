/*
 * Formats a Date as time-of-day text or full date-time text in the JVM's default time zone.
 */
package cn.org.ralrivel.convert;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text of a date in the local time zone.
 */
public class DateToString {

	private DateToString() {
	}

	/**
	 * Time of day, "HH:mm:ss.SSS".
	 */
	public static String getTime(Date d) {
		// A new formatter on every call, so no SimpleDateFormat instance is shared between calls
		// or threads.
		return new SimpleDateFormat("HH:mm:ss.SSS").format(d);
	}

	/**
	 * Date and time, "yyyy-MM-dd HH:mm:ss.SSS".
	 */
	public static String getFullTime(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d);
	}
}
