/*
 * Tests three pickers on one kind of synthetic trace, built by onset. quiet captures whatever a
 * picker prints to System.out, which keeps the run silent and lets the energy picker's printed
 * pick be parsed.
 */
package cn.org.ralrivel.seis.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class PickerTest {

	/** Noise of the given scale, then a decaying 2 Hz wave of 50 times it from sample at. */
	private static double[] onset(int n, int at, double sr, double scale) {
		Random r = new Random(3);
		double[] v = new double[n];
		for (int i = 0; i < n; i++) {
			// t is the time in seconds from the onset and is negative before it. At 40 sps with at
			// = 3040, sample 3080 gives t = 1.
			double t = (i - at) / sr;
			v[i] = scale * r.nextGaussian();
			if (i >= at)
				v[i] += 50 * scale * Math.exp(-t / 5) * Math.sin(2 * Math.PI * 2 * t);
			// The first 40 samples ramp up from zero, so the trace does not begin with a step.
			if (i < 40)
				v[i] *= i / 40.0;
		}
		return v;
	}

	private static String quiet(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is global, so it is restored in finally even when the picker throws.
		System.setOut(new PrintStream(buf));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	/** STA/LTA detection on the band-passed trace, then AR-AIC, lands on the onset. */
	@Test
	public void araicFindsOnset() {
		final double[] v = onset(6000, 3040, 40, 100);
		final int[] pick = new int[1];
		quiet(new Runnable() {
			public void run() {
				pick[0] = new ARAICPicker().pick(v, 40, v.length, -1);
			}
		});
		assertEquals(3040, pick[0], 4);
	}

	/** FilterPicker5 as EvtData's auto picking calls it, and the AIC refinement it uses. */
	@Test
	public void filterPickerAndAicFindOnset() throws Exception {
		double[] v = onset(8000, 4000, 100, 1);
		// The channel number 7 is passed in and must come back unchanged in pd.chn.
		FilterPicker5.PD pd = new FilterPicker5.CallFP5(7, 0.01, v, 5.0, 10, 10, 0.5, 5.0, true).call();
		assertEquals(7, pd.chn);
		Iterator<PickData> it = pd.pd.iterator();
		PickData p = it.next();
		// A pick spans indices[0] to indices[1]. Their midpoint must lie within 5 samples of the
		// onset, and exactly one pick may exist.
		assertEquals(4000, (p.indices[0] + p.indices[1]) / 2, 5);
		assertTrue(!it.hasNext());
		assertEquals(4000, AICPicker.pick(v, 3000, 2000), 3);
	}

	/** The energy picker, seeded over its long-term window as its driver does, picks once at the onset. */
	@Test
	public void energyPickerFindsOnset() {
		double[] d = onset(12000, 6000, 40, 1e-3);
		final float[] v = new float[d.length];
		final int[] trace = new int[d.length];
		for (int i = 0; i < d.length; i++)
			v[i] = (float) d[i];
		String out = quiet(new Runnable() {
			public void run() {
				PPicker p = new PPicker();
				// preset is given exactly one long-term window in samples, longTermWindow times
				// sampleRate, and ppick then runs over the whole trace.
				p.preset(v, 0, (int) (p.longTermWindow * p.sampleRate), 0L);
				p.ppick(v, 0, trace, 0, v.length, 0L);
			}
		});
		Matcher m = Pattern.compile(",ptime=(\\d+)").matcher(out);
		assertTrue(m.find());
		assertEquals(6000, Integer.parseInt(m.group(1)), 5);
		// A second ptime in the output would mean a repeated pick.
		assertTrue(!m.find());
	}
}
