/*
 * Appends printf-formatted text to a StringBuffer given at construction and adds no line ending.
 */
package cn.org.ralrivel.convert;

/**
 * C-style printf appending to a StringBuffer.
 */
public class cs_printf {

	private StringBuffer out;

	public cs_printf(StringBuffer out) {
		this.out = out;
	}

	public void printf(String format, Object... args) {
		out.append(String.format(format, args));
	}
}
