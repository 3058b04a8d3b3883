/*
 * A serial-line GCF block, decoded from offset zero by the inherited GuralpPacket getters.
 */
package cn.org.ralrivel.liss.port.guralp;

/**
 * A GCF block as it arrives on a Guralp serial line, between the block header and the checksum.
 */
public class GuralpComPacket extends GuralpPacket {
	public GuralpComPacket(byte[] block, int len) {
		super(block, len);
	}
}
