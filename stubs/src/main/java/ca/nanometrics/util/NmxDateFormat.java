/* Replacement for the Nanometrics NMXP packet library (not served by any registry). */
package ca.nanometrics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats NMX times (seconds since 1970 with fraction) as UTC, to 0.1 ms.
 */
public class NmxDateFormat {
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public NmxDateFormat() {
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public String format(double seconds) {
		long s = (long) Math.floor(seconds);
		return fmt.format(new Date(s * 1000)) + String.format(".%04d", Math.round((seconds - s) * 10000) % 10000);
	}
}
