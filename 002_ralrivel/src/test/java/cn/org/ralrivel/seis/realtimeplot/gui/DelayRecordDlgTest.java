/*
 * Tests the delay recorder against a LissServer that holds records of GD/SHT and GD/BJT. The
 * dialog is found among the open windows by its title, and its widgets are gathered by walking the
 * component tree. The connection fields are then filled and CONNECT is clicked on the event
 * thread. More GD/SHT records are uploaded before the first table is read.
 */
package cn.org.ralrivel.seis.realtimeplot.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import cn.org.ralrivel.liss.LissTestRecords;
import cn.org.ralrivel.liss.client.LissClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.LissServer;

/**
 * The delay recorder's window connected to the LISS stand-in; it needs a display.
 */
public class DelayRecordDlgTest {

	/**
	 * Depth-first and in container order. The test relies on this order when it treats text fields
	 * 0, 1 and 2 as host, user and password.
	 */
	static void collect(Container c, List<Component> out) {
		for (Component child : c.getComponents()) {
			out.add(child);
			if (child instanceof Container) {
				collect((Container) child, out);
			}
		}
	}

	@Test
	public void tablesTheDelayOfEachStation() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		// The port is fixed here and the host part is left as %s for the dialog.
		System.setProperty("DelayRecordDlg.url", "liss://%s:" + server.getPort());
		LissClient uploader = new LissClient("127.0.0.1", server.getPort());
		uploader.login("root", "PASSWORD");
		List<byte[]> sht = LissTestRecords.make("GD", "SHT", "BHZ", 20);
		// Only the first GD/SHT record is sent now, and the rest are kept for after CONNECT.
		// GD/BJT gets this one record and nothing more.
		uploader.setOneMiniSeedRecord(sht.get(0));
		uploader.setOneMiniSeedRecord(LissTestRecords.make("GD", "BJT", "BHZ", 1).get(0));
		new DelayRecordDlg();
		JDialog dlg = null;
		// If several dialogs match the title, the last one found is used.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Delay Recorder")) {
				dlg = (JDialog) w;
			}
		}
		List<Component> all = new ArrayList<Component>();
		collect(dlg.getContentPane(), all);
		final List<JTextField> fields = new ArrayList<JTextField>();
		JButton connect = null;
		List<JTable> tables = new ArrayList<JTable>();
		for (Component c : all) {
			if (c instanceof JTextField) {
				fields.add((JTextField) c);
			} else if (c instanceof JButton && "CONNECT".equals(((JButton) c).getText())) {
				connect = (JButton) c;
			} else if (c instanceof JTable) {
				tables.add((JTable) c);
			}
		}
		try {
			fields.get(0).setText("127.0.0.1");
			fields.get(1).setText("root");
			fields.get(2).setText("PASSWORD");
			final JButton bt = connect;
			// invokeAndWait runs the click on the Swing event thread and returns only after the
			// click handler has finished.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					bt.doClick();
				}
			});
			// the first statistics are taken 2 s after CONNECT
			for (int i = 1; i < 8; i++) {
				uploader.setOneMiniSeedRecord(sht.get(i));
				Thread.sleep(200);
			}
			Thread.sleep(1500);
			// fewer than three stations all go on the first table: GD/BJT silent, GD/SHT with delays
			JTable t = tables.get(0);
			assertEquals("GD/BJT", t.getValueAt(0, 0));
			// "-" is the table's entry for GD/BJT, which sent nothing after CONNECT.
			assertEquals("-", t.getValueAt(0, 1));
			assertEquals("GD/SHT", t.getValueAt(1, 0));
			// Columns 1, 3 and 4 are read as average, maximum and minimum. Every delay must be
			// under one day, which is 86,400,000 ms.
			double avg = Double.parseDouble((String) t.getValueAt(1, 1));
			double min = Double.parseDouble((String) t.getValueAt(1, 4));
			double max = Double.parseDouble((String) t.getValueAt(1, 3));
			assertEquals(true, min <= avg && avg <= max && max < 24 * 3600 * 1000.0);
		} finally {
			uploader.quit();
			dlg.dispose();
			server.close();
		}
	}
}
