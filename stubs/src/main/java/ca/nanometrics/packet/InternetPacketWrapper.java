/* Replacement for the Nanometrics NMXP packet library (not served by any registry). */
package ca.nanometrics.packet;

/**
 * The UDP wrapping of NMX packets: signature 0x7ABCDE0F and the packet length, both 32-bit
 * big-endian, then the packet.
 */
public class InternetPacketWrapper implements PacketWrapper {
	public static final int SIGNATURE = 0x7ABCDE0F;

	public int getDataOffset() {
		return 8;
	}

	public int getDataLength(byte[] wrapped) {
		int sig = ((wrapped[0] & 0xff) << 24) | ((wrapped[1] & 0xff) << 16) | ((wrapped[2] & 0xff) << 8) | (wrapped[3] & 0xff);
		int len = ((wrapped[4] & 0xff) << 24) | ((wrapped[5] & 0xff) << 16) | ((wrapped[6] & 0xff) << 8) | (wrapped[7] & 0xff);
		if (sig != SIGNATURE || len < 0 || len > wrapped.length - 8)
			return 0;
		return len;
	}
}
