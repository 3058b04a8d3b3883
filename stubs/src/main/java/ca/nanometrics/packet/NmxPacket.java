/* Replacement for the Nanometrics NMXP packet library (not served by any registry). */
package ca.nanometrics.packet;

/**
 * An NMX packet: its type is the low 4 bits of byte 0 (1 = compressed data).
 */
public class NmxPacket {
	protected final byte[] bytes;

	public NmxPacket(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getType() {
		return bytes.length == 0 ? -1 : bytes[0] & 0x0f;
	}

	public byte[] toBytes() {
		return bytes.clone();
	}

	public String toString() {
		return "NmxPacket length=" + bytes.length;
	}
}
