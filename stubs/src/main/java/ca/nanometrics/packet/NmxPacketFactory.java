/* Replacement for the Nanometrics NMXP packet library (not served by any registry). */
package ca.nanometrics.packet;

import java.util.Arrays;

public class NmxPacketFactory {
	/**
	 * Returns null for an empty packet.
	 */
	public static NmxPacket makePacket(byte[] buf, int off, int len) {
		if (len <= 0)
			return null;
		byte[] b = Arrays.copyOfRange(buf, off, off + len);
		if ((b[0] & 0x0f) == 1 && len >= 17)
			return new DataPacket(b);
		return new NmxPacket(b);
	}
}
