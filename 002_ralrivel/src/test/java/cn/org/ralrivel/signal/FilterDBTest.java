/*
 * Writes a four-line ASCII filter file and reads it into one FilterDB, which then saves it under a
 * binary name. A second FilterDB opened on that name must return every header value and both
 * coefficient arrays.
 */
package cn.org.ralrivel.signal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.Test;

public class FilterDBTest {

	/** An ASCII filter file read, written in binary and read back keeps every field. */
	@Test
	public void asciiAndBinaryRoundTrip() throws Exception {
		File dir = Files.createTempDirectory("filterdb").toFile();
		File ascii = new File(dir, "bp.txt");
		PrintWriter w = new PrintWriter(ascii);
		// The header holds sample rate, order, pass frequency and ripple, and stop frequency and
		// attenuation, in the order the getters check them. Each of the next order+1 lines pairs
		// one numerator with one denominator coefficient.
		w.println("100 2 5.0 0.5 10.0 40.0");
		w.println("0.1 1.0");
		w.println("0.2 -1.5");
		w.println("0.1 0.6");
		w.close();
		FilterDB db = new FilterDB();
		db.readAsciiFilterData(ascii.getPath());
		db.setFilterName(new File(dir, "bp.bin").getPath());
		db.writeFilterData();

		FilterDB back = new FilterDB();
		// No read call follows, so setFilterName alone must load the binary file before the
		// getters run.
		back.setFilterName(new File(dir, "bp.bin").getPath());
		assertEquals(100, back.getSample());
		assertEquals(2, back.getOrder());
		assertEquals(5.0, back.getFPass(), 0);
		assertEquals(0.5, back.getRPass(), 0);
		assertEquals(10.0, back.getFStop(), 0);
		assertEquals(40.0, back.getRStop(), 0);
		assertArrayEquals(new double[] { 0.1, 0.2, 0.1 }, back.getNum(), 0);
		assertArrayEquals(new double[] { 1.0, -1.5, 0.6 }, back.getDen(), 0);
	}
}
