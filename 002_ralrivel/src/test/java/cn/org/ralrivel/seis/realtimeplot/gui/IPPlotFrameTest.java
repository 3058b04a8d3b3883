/*
 * Starts a LissServer with one user, opens an SSSPort on station SHT and shows an IPPlotFrame on
 * it. It sets the trace number to 6 through the frame's combo box, then uploads records one at a
 * time through a LissClient. After each upload it paints every WavePaint of the frame into an
 * image and counts pure blue pixels. It stops at the first record that draws any, and the test is
 * skipped without a display.
 */
package cn.org.ralrivel.seis.realtimeplot.gui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import cn.org.ralrivel.liss.LissTestRecords;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.port.sss.SSSPort;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Test;

import standin.LissServer;

/**
 * The trace viewer built on a port of the LISS stand-in, as a caller would; it needs a display.
 */
public class IPPlotFrameTest {

	@Test
	public void drawsTheTracesOfItsPort() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		SSSPort port = new SSSPort("127.0.0.1", server.getPort(), "root", "PASSWORD", new String[] {"SHT"});
		IPPlotFrame frame = new IPPlotFrame();
		frame.setSssPort(port);
		frame.init();
		frame.setSize(800, 600);
		frame.setVisible(true);
		// a trace number chosen before any data: the channels that come later are still shown
		List<Component> controls = new ArrayList<Component>();
		// The combo box is found among the collected components by its tool tip.
		DelayRecordDlgTest.collect(frame.getContentPane(), controls);
		for (Component c : controls) {
			if (c instanceof JComboBox && "Change Trace Number".equals(((JComboBox<?>) c).getToolTipText())) {
				// The selection is made on the event thread and waited for, so it takes effect
				// before any record is uploaded.
				EventQueue.invokeAndWait(() -> ((JComboBox<?>) c).setSelectedItem("6"));
			}
		}
		try {
			LissClient uploader = new LissClient("127.0.0.1", server.getPort());
			uploader.login("root", "PASSWORD");
			List<byte[]> recs = LissTestRecords.make("GD", "SHT", "BHZ", 20);
			int blue = 0;
			for (int i = 0; i < recs.size() && blue == 0; i++) {
				uploader.setOneMiniSeedRecord(recs.get(i));
				// The 300 ms pause gives the port time to receive the record and the frame time to
				// update before painting.
				Thread.sleep(300);
				List<Component> all = new ArrayList<Component>();
				DelayRecordDlgTest.collect(frame.getContentPane(), all);
				for (Component c : all) {
					if (!(c instanceof WavePaint)) {
						continue;
					}
					WavePaint wp = (WavePaint) c;
					// Each panel is painted off screen at 600 x 200. Only rows from 20 down are
					// scanned, and only exact Color.blue pixels count.
					BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
					wp.setSize(600, 200);
					wp.paint(img.getGraphics());
					for (int x = 0; x < 600; x++) {
						for (int y = 20; y < 200; y++) {
							blue += img.getRGB(x, y) == Color.blue.getRGB() ? 1 : 0;
						}
					}
				}
			}
			uploader.quit();
			// More than 100 blue pixels over all panels counts as a drawn trace.
			assertTrue("no trace drawn", blue > 100);
		} finally {
			// Cleanup runs even when the upload or an assertion fails, but quit is reached only
			// when no exception was thrown.
			port.closePort();
			frame.dispose();
			server.close();
		}
	}
}
