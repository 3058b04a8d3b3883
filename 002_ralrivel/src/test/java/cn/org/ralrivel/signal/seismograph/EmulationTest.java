/*
 * Writes a one-channel SAC file of a 2 Hz sine sampled at 100 Hz and reads it as EvtData. Channel
 * 0 gets a two-zero, two-pole velocity response, and Emulation converts it to the WA instrument.
 * The output is compared sample by sample with the sine passed through WA_PZ. The calibration
 * factor, type labels and merged pole and zero counts are then checked.
 */
package cn.org.ralrivel.signal.seismograph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.TransferFun;
import cn.org.ralrivel.seis.evtformat.sac.SAC;

import com.nr.Complex;

import java.io.File;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmulationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Response of the first nz zeros of z and the poles p at f Hz. */
	private static Complex response(Complex[] z, int nz, Complex[] p, double f) {
		Complex jw = new Complex(0, 2 * Math.PI * f), r = new Complex(1, 0);
		// Multiplies (jw - z_k) for k below nz and divides by (jw - p_k) for every pole. No gain
		// is applied here.
		for (int k = 0; k < nz; k++)
			r = r.mul(jw.sub(z[k]));
		for (Complex pk : p)
			r = r.div(jw.sub(pk));
		return r;
	}

	/**
	 * A 2 Hz velocity sine of a 1 Hz geophone channel becomes the Wood-Anderson trace: 100 * A0
	 * times the W.A. response less one zero, in amplitude and phase; the calibration factor takes
	 * 100 times the geophone's response at the W.A. f0, and the channel gets both pole-zero sets.
	 */
	@Test
	public void woodAndersonOfVelocitySine() throws Exception {
		File dir = tmp.newFolder("sac");
		SAC sac = new SAC();
		sac.NPTS = 2000;
		sac.data1 = new float[2000];
		for (int i = 0; i < 2000; i++)
			sac.data1[i] = (float) (1000 * Math.sin(2 * Math.PI * 2 * i / 100.0));
		sac.DELTA = 0.01f;
		sac.setBeginTime(new Date(0));
		sac.KNETWK = "XX";
		sac.KSTNM = "AAA";
		sac.KHOLE = "00";
		sac.KCMPNM = "BHZ";
		SAC.writeBinarySAC(new File(dir, "AAA.BHZ.SAC"), sac);
		EvtData evt = EvtData.readEvtData(dir.getPath());
		Complex[] z = { new Complex(0, 0), new Complex(0, 0) };
		// The poles at -4.443 +/- 4.443j have magnitude 6.283, about 2*pi, so this is a 1 Hz
		// response with damping 4.443/6.283 = 0.707.
		Complex[] p = { new Complex(-4.443, 4.443), new Complex(-4.443, -4.443) };
		evt.setZero(0, z);
		evt.setPole(0, p);
		evt.setScaleFactor(0, 1.0);
		evt.setCalibFactor(0, 2.0);
		evt.setOriginalType(0, 1);

		assertTrue(new Emulation().emulate(evt, 0, Emulation.WA));
		TransferFun wa = Emulation.WA_PZ;
		// Expected complex gain at 2 Hz: the WA response without its first zero, times 100, the WA
		// a0 and the input amplitude 1000.
		Complex h = response(wa.zeros, 1, wa.poles, 2).mul(100 * wa.a0 * 1000);
		double[] out = evt.getSampData(0);
		for (int i = 500; i < 1500; i++) {
			double wt = 2 * Math.PI * 2 * i / 100.0;
			// For input sin(wt), a gain h gives Re(h) sin(wt) + Im(h) cos(wt). The tolerance is
			// 0.1% of |h|.
			assertEquals(h.re() * Math.sin(wt) + h.im() * Math.cos(wt), out[i], 1e-3 * h.mod());
		}
		// The new factor is the old 2.0 times 100 times the geophone's magnitude at 10 Hz, using
		// both of its zeros.
		assertEquals(2.0 * 100 * response(z, 2, p, 10).mod(), evt.getCalibFactor(0), 1e-9);
		assertEquals("W.A.", evt.getInstrumentType(0));
		assertEquals(0, evt.getOriginalType(0));
		// Four of each: the geophone's two zeros and two poles plus the WA set, since the channel
		// now keeps both.
		assertEquals(4, evt.getZeroNum(0));
		assertEquals(4, evt.getPoleNum(0));
	}
}
