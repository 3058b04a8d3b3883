/*
 * A JAXB adapter between UTC text and Date. Each call builds its own formatter set to UTC, so
 * results don't depend on the JVM's time zone and no formatter is shared between threads.
 */
package cn.org.ralrivel.seis.convert.eqim;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Maps a time written as yyyy-MM-ddTHH:mm:ssZ (UTC) to a Date, and an empty attribute to null.
 */
public class DateAdapter extends XmlAdapter<String, Date> {

	private static SimpleDateFormat format() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df;
	}

	@Override
	public Date unmarshal(String v) throws Exception {
		// A null or empty attribute gives null. Text that doesn't fit the pattern throws
		// ParseException.
		if (v == null || "".equals(v)) {
			return null;
		}
		return format().parse(v);
	}

	@Override
	public String marshal(Date v) throws Exception {
		if (v == null) {
			// A null Date is written as an empty attribute, which unmarshal reads back as null.
			return "";
		}
		return format().format(v);
	}

}
