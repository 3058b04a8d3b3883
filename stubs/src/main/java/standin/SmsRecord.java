/* Part of the SMS gateway stand-ins: what they were asked to send. */
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Every stand-in that takes a message for a phone prints it and keeps it here, as {via, phone,
 * text}. The stand-ins deliver to mobile numbers only and report other numbers undelivered.
 */
public class SmsRecord {
	private static final List<String[]> sent = new ArrayList<String[]>();

	public static synchronized void add(String via, String phone, String text) {
		sent.add(new String[] {via, phone, text});
		System.out.println(via + ": SMS to " + phone + ": " + text);
	}

	public static synchronized List<String[]> sent() {
		return new ArrayList<String[]>(sent);
	}

	public static synchronized void clear() {
		sent.clear();
	}

	/** A mobile number: 11 digits starting with 1, with or without the country code +86 or 86. */
	public static boolean deliverable(String phone) {
		return phone != null && phone.matches("(\\+?86)?1\\d{10}");
	}
}
