/*
 * Checks that EdasSteim2.main runs with no arguments and that decodeSteim2 expands one 64-byte
 * little-endian frame into five samples.
 */
package cn.org.ralrivel.util;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class EdasSteim2Test {

	@Test
	public void mainStartsAndEnds() {
		EdasSteim2.main(new String[0]);
	}

	/** One little-endian frame: an absolute 100, then four 8-bit differences. */
	@Test
	public void decodesLittleEndianFrame() {
		ByteBuffer bb = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		// The four signed bytes of 0x01FE03FC are 1, -2, 3 and -4. Added in turn to 100, they give
		// 101, 99, 102 and 98.
		bb.putInt(1 << 26).putInt(100).putInt(0x01FE03FC);
		int[] out = new int[5];
		EdasSteim2.decodeSteim2(bb.array(), 0, 64, out);
		assertArrayEquals(new int[] { 100, 101, 99, 102, 98 }, out);
	}
}
