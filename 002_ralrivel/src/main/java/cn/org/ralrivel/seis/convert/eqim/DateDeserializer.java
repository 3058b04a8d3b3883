/*
 * A Gson deserializer for Date fields. A value made only of digits, with an optional leading
 * minus, is read as milliseconds since 1970; anything else must match the formatted pattern.
 */
package cn.org.ralrivel.seis.convert.eqim;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Reads a date of a catalog file: milliseconds since 1970 (number or digits), or the
 * yyyy-MM-dd HH:mm:ss.SSS text that JsonUtil writes.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// getAsString handles both JSON numbers and JSON strings, so 0 and "0" both give the 1970
		// epoch.
		String s = json.getAsString();
		if (s.matches("-?\\d+")) {
			return new Date(Long.parseLong(s));
		}
		try {
			// Formatted text is read in the JVM's time zone. Text that matches neither form raises
			// a JsonParseException.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(s);
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}

}
