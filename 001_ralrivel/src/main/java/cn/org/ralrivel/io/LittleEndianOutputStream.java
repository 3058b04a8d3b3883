/*
 * Writes little-endian integers, floats and NUL-padded fixed-width byte fields; out.write keeps
 * only the low 8 bits of each int it is given.
 */
package cn.org.ralrivel.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes little-endian (low byte first) numbers to a stream.
 */
public class LittleEndianOutputStream extends FilterOutputStream {

	public LittleEndianOutputStream(OutputStream out) {
		super(out);
	}

	public void writeShort(int v) throws IOException {
		out.write(v);
		out.write(v >> 8);
	}

	/**
	 * Low 24 bits of v in three bytes.
	 */
	public void writeInt24(int v) throws IOException {
		writeShort(v);
		out.write(v >> 16);
	}

	public void writeInt(int v) throws IOException {
		writeShort(v);
		// Low half first; e.g. writeInt(0x12345678) writes 78 56 34 12.
		writeShort(v >> 16);
	}

	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	/**
	 * Writes len bytes of b, NUL-padded when b is shorter.
	 */
	public void writeBytes(byte[] b, int len) throws IOException {
		for (int i = 0; i < len; i++)
			out.write(i < b.length ? b[i] : 0);
	}

	/**
	 * Writes s as a fixed-width field of len bytes, cut or NUL-padded.
	 */
	public void writeBytes(String s, int len) throws IOException {
		// The width counts bytes in the platform default charset, not characters.
		writeBytes(s.getBytes(), len);
	}
}
