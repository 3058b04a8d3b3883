/*
 * Decodes little-endian integers and floats. Each value is built from single-byte reads, which
 * throw EOFException if the stream ends partway through a value.
 */
package cn.org.ralrivel.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian (low byte first) numbers from a stream.
 */
public class LittleEndianInputStream extends FilterInputStream {

	public LittleEndianInputStream(InputStream in) {
		super(in);
	}

	private int readUnsignedByte() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public int readUnsignedShort() throws IOException {
		// The first byte read is the low byte; e.g. bytes 0x34 0x12 give 0x1234.
		int b0 = readUnsignedByte();
		return b0 | (readUnsignedByte() << 8);
	}

	/**
	 * Signed 24-bit integer in three bytes.
	 */
	public int readInt24() throws IOException {
		int v = readUnsignedShort() | (readUnsignedByte() << 16);
		// Sign-extends from bit 23: bytes FF FF FF give -1, and 01 02 03 give 0x030201.
		return (v << 8) >> 8;
	}

	public int readInt() throws IOException {
		int v = readUnsignedShort();
		return v | (readUnsignedShort() << 16);
	}

	public float readFloat() throws IOException {
		// Treats the four bytes as IEEE 754 bits, not as a numeric value.
		return Float.intBitsToFloat(readInt());
	}

	/**
	 * Reads exactly len bytes into b at off.
	 */
	public void readFully(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			// read may return fewer bytes than requested, so the loop repeats until len reaches 0;
			// if the stream ends first, the bytes already read stay in b.
			int n = in.read(b, off, len);
			if (n < 0)
				throw new EOFException();
			off += n;
			len -= n;
		}
	}

	/**
	 * Skips n bytes, fewer at the end of the stream; returns the number skipped.
	 */
	public int skipBytes(int n) throws IOException {
		int done = 0;
		// Counts single-byte reads, so at the end of the stream the result is below n and no error
		// is thrown.
		while (done < n && read() >= 0)
			done++;
		return done;
	}
}
