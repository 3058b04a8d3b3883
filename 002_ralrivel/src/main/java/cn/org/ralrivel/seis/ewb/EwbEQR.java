/*
 * Holds a text body; toString returns it unchanged.
 */
package cn.org.ralrivel.seis.ewb;

public class EwbEQR {
	public String body;

	@Override
	public String toString() {
		return body;
	}
}
