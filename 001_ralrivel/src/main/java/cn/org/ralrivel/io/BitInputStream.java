/*
 * Reads bit fields up to 32 bits wide from a byte stream, high bit first, and keeps the partly
 * used byte between calls so that fields can cross byte boundaries.
 */
package cn.org.ralrivel.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bit fields, most significant bit of each byte first.
 */
public class BitInputStream extends FilterInputStream {

	private int current;
	private int bitsLeft;

	public BitInputStream(InputStream in) {
		super(in);
	}

	public int readBit() throws IOException {
		// A new byte is fetched only when the current one is used up; e.g. byte 0xA0 yields
		// 1,0,1,0,0,0,0,0.
		if (bitsLeft == 0) {
			current = in.read();
			if (current < 0)
				throw new EOFException();
			bitsLeft = 8;
		}
		bitsLeft--;
		return (current >> bitsLeft) & 1;
	}

	/**
	 * The next n bits (0..32) as an unsigned number; 32 bits fill the int.
	 */
	public int readBits(int n) throws IOException {
		int v = 0;
		// Each bit is shifted in from the right, so the first bit read ends up most significant;
		// on that same byte, readBits(3) gives 5.
		for (int i = 0; i < n; i++)
			v = (v << 1) | readBit();
		return v;
	}

	/**
	 * The next n bits as a two's complement number.
	 */
	public int readSignedBits(int n) throws IOException {
		if (n == 0)
			return 0;
		int v = readBits(n);
		// Sign-extends by moving the top bit of the field to bit 31 and shifting back
		// arithmetically; e.g. n = 3 with bits 101 gives -3.
		return n >= 32 ? v : (v << (32 - n)) >> (32 - n);
	}

	/**
	 * The next 12 bits, unsigned.
	 */
	public int readInt12() throws IOException {
		return readBits(12);
	}
}
