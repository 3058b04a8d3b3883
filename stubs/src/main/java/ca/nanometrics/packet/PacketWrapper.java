/* Replacement for the Nanometrics NMXP packet library (not served by any registry). */
package ca.nanometrics.packet;

/**
 * Where an NMX packet sits inside a transport datagram.
 */
public interface PacketWrapper {
	int getDataOffset();

	/** The length of the wrapped packet, as the datagram's header gives it. */
	int getDataLength(byte[] wrapped);
}
