/*
 * Clears the bytes left after a C string's terminating NUL and fits Java strings to a fixed width,
 * as static helpers only.
 */
package cn.org.ralrivel.convert;

/**
 * Helpers for fixed-width C strings.
 */
public class CStringToJava {

	private CStringToJava() {
	}

	/**
	 * Zeroes every byte after the first NUL among the first len bytes of b.
	 */
	public static void tailToZero(byte[] b, int len) {
		boolean end = false;
		// Stops at the shorter of len and b.length; e.g. {'a',0,'b','c'} with len 4 becomes
		// {'a',0,0,0}, and an array with no NUL is left as it was.
		for (int i = 0; i < len && i < b.length; i++) {
			if (end)
				b[i] = 0;
			else if (b[i] == 0)
				end = true;
		}
	}

	/**
	 * s cut or filled with fill to exactly width characters.
	 */
	public static String pad(String s, int width, char fill) {
		// pad("abcdef", 4, ' ') returns "abcd"; pad("ab", 4, '.') returns "ab..".
		if (s.length() >= width)
			return s.substring(0, width);
		StringBuilder sb = new StringBuilder(width).append(s);
		while (sb.length() < width)
			sb.append(fill);
		return sb.toString();
	}
}
