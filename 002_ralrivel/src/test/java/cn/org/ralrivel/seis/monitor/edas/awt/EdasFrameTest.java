/*
 * Drives the DAS Control frame against an Edas24Device listening on a free port. Controler's
 * static fields hold the connection settings and the session that everything below uses, so
 * connect must succeed before the frame and dialogs act. The test first waits for the record
 * stream to reach the status bar. Each parameter dialog is then built, applied, and built again,
 * to show that the device kept the values. The finally block disconnects before it disposes the
 * frame and stops the device.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import standin.Edas24Device;

/**
 * DAS Control as the station map starts it, against the EDAS-24 stand-in; it needs a display.
 */
public class EdasFrameTest {

	@Test
	public void showsTheStreamAndRoundTripsTheParameters() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Edas24Device device = new Edas24Device(false);
		device.setInterval(200);
		Controler.host = "127.0.0.1";
		// listen(0) binds a free port and returns it, and Controler connects to that port.
		Controler.port = device.listen(0);
		Controler.user = "root";
		Controler.password = "PASSWORD";
		MainClass cls = new MainClass(false);
		try {
			assertTrue(Controler.connect());
			cls.frame.enableGUI(true);
			cls.frame.showWaveform();
			// records of at most 100 samples (the port's limit) reach the frame within a few seconds
			long end = System.currentTimeMillis() + 3000;
			// The status bar stays blank until a record arrives and then shows the record's time
			// as hh:mm:ss. The loop gives up after 3 s, and the assertion that follows reports the
			// failure.
			while (cls.frame.statusBar.getText().trim().isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertTrue("no record reached the frame", cls.frame.statusBar.getText().matches("\\d\\d:\\d\\d:\\d\\d"));

			// Das Config and Random show the device's values and leave the frame enabled
			assertEquals("4:50sps", new DasDialog(cls.frame, "DAS", false).jComboBoxSampRate.getSelectedItem());
			new RandomParamDialog(cls.frame, "Random", false);
			assertTrue(cls.frame.jMenuConfig.isEnabled());

			// Get then Set leaves the sine calibration as it was, a frequency of 1.5 included
			Edas24IPIO.SINE_PARAM sine = (Edas24IPIO.SINE_PARAM) Controler.edas24Client.getEdas24IPIO().inquire(0, 33).body;
			// 15 is written straight to the device first. The Sine dialog then reads the device
			// and Set writes the values back, so 15 must survive that round trip together with the
			// second frequency, 20.
			sine.freqs[0].freq.set((short) 15);
			Controler.edas24Client.getEdas24IPIO().config(0, 33, sine);
			new SineParamDialog(cls.frame, "Sine", false).jButtonSet_actionPerformed(null);
			sine = (Edas24IPIO.SINE_PARAM) Controler.edas24Client.getEdas24IPIO().inquire(0, 33).body;
			assertEquals(2, sine.freqs.length);
			assertEquals(15, sine.freqs[0].freq.get());
			assertEquals(20, sine.freqs[1].freq.get());

			TriggerExternalDialog ext = new TriggerExternalDialog(cls.frame, "External", false);
			ext.jCheckBox1.setState(true);
			ext.jTextFieldLength.setText("120");
			ext.jButtonSet_actionPerformed(null);
			// A new dialog reads the device again, so its fields show what Set stored.
			ext = new TriggerExternalDialog(cls.frame, "External", false);
			assertTrue(ext.jCheckBox1.getState());
			assertEquals("120", ext.jTextFieldLength.getText());

			IPConfigDialog ip = new IPConfigDialog(cls.frame, "IP", false);
			ip.texts[0].setText("127.0.0.2");
			ip.texts[2].setText("127.0.0.1");
			// toModel is called directly in place of a button. A new dialog then reads both
			// addresses back from the device.
			ip.toModel();
			ip = new IPConfigDialog(cls.frame, "IP", false);
			assertEquals("127.0.0.2", ip.texts[0].getText());
			assertEquals("127.0.0.1", ip.texts[2].getText());
		} finally {
			Controler.disconnect();
			cls.frame.dispose();
			device.stop();
		}
	}
}
