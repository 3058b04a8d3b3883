/*
 * Runs FFTFilter's main on a 55000-sample 1 Hz sine of amplitude 100 written to /tmp/HSH.txt. It
 * then compares the peak of /tmp/result.txt with the amplitude the Wood-Anderson response
 * predicts.
 */
package cn.org.ralrivel.signal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class FFTFilterTest {

	/** The driver's Wood-Anderson run on a 1 Hz sine scales it by the response at 1 Hz. */
	@Test
	public void woodAndersonOnSine() throws Exception {
		PrintWriter w = new PrintWriter("/tmp/HSH.txt");
		for (int i = 0; i < 55000; i++)
			w.println(100 * Math.sin(2 * Math.PI * i / 50.0));
		w.close();
		FFTFilter.main(new String[0]);
		List<String> out = Files.readAllLines(new File("/tmp/result.txt").toPath());
		assertEquals(55000, out.size());
		double max = 0;
		// Samples 20000 to 29999 lie far from both ends of the record, so start-up and edge
		// effects do not reach the measured peak.
		for (int i = 20000; i < 30000; i++)
			max = Math.max(max, Math.abs(Double.parseDouble(out.get(i))));
		double expect = 100 * 0.999375 * FFTFilter.WoodAnderson_VEL.response(1.0).mod();
		assertEquals(expect, max, 0.01 * expect);
	}
}
