/*
 * Formats bytes as hexadecimal text, either spaced upper-case or packed lower-case.
 */
package cn.org.ralrivel.security;

/**
 * Hexadecimal text of bytes.
 */
public class Bytes {

	private Bytes() {
	}

	/**
	 * len bytes of b from off as upper-case hex pairs separated by spaces, e.g. "06 A0".
	 */
	public static String toString(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder(len * 3);
		for (int i = off; i < off + len; i++) {
			if (i > off)
				sb.append(' ');
			// The 0xFF mask turns negative bytes into 0 to 255, so each prints as exactly two
			// digits. A len of 0 gives an empty string.
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * All bytes of b as lower-case hex with no separator, e.g. 32 characters for an MD5 digest.
	 */
	public static String toLowString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xFF));
		return sb.toString();
	}
}
