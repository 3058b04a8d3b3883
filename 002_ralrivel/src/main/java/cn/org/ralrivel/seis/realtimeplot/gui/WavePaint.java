/*
 * Keeps a list of records that two methods share: feed, which runs on the port's thread through
 * miniSeedEvent, and paintComponent on the event thread; both are synchronized on the panel.
 * Painting finds the newest end time and takes the samples of the last tZoom seconds. It maps them
 * to pixels around the window's midrange, or, once zoomed, around their mean with the fixed range.
 */
package cn.org.ralrivel.seis.realtimeplot.gui;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.seis.ChannelLocator;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedRecord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * A scrolling trace of one channel: the last tZoom seconds of the records fed to it, the newest
 * at the right edge. Records come through feed, or through miniSeedEvent from a port, which keeps
 * those of this channel.
 */
public class WavePaint extends JPanel implements MiniSeedPortEventListener, Comparable<WavePaint> {
	private static final long serialVersionUID = 1L;

	private ChannelLocator cl;
	private int disChn = 1;
	private float tZoom = 120;
	private boolean autoScale = true;
	private boolean showChanInfo = true;
	/** The half height of the trace in counts when not auto-scaled; 0 until the first record. */
	private double range = 0;
	private final LinkedList<MiniSeedRecord> records = new LinkedList<MiniSeedRecord>();

	public WavePaint() {
		setBackground(Color.white);
		setBorder(javax.swing.BorderFactory.createLineBorder(Color.gray));
	}

	public void setWaveData(ChannelLocator cl) {
		this.cl = cl;
	}

	public ChannelLocator getWaveData() {
		return cl;
	}

	/** The number of traces sharing the view; each gets its part of the height. */
	public void setDisChn(int disChn) {
		// The preferred height shares 600 pixels among the traces but never goes below 40, e.g. 20
		// traces give 40.
		this.disChn = Math.max(1, disChn);
		setPreferredSize(new Dimension(600, Math.max(40, 600 / this.disChn)));
		revalidate();
	}

	public void setTZoom(float sec) {
		tZoom = sec;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	public void setShowChanInfo(boolean showChanInfo) {
		this.showChanInfo = showChanInfo;
	}

	/** Larger amplitude: halves the counts shown over the height (and leaves auto-scale). */
	public void zoomIn() {
		autoScale = false;
		range /= 2;
	}

	public void zoomOut() {
		autoScale = false;
		range *= 2;
	}

	public synchronized void feed(MiniSeedRecord m) {
		if (m.getData() == null)
			return;
		records.add(m);
		double end = m.getEndTime();
		// Keeps an hour beyond the shown span; the record just added ends at end, so this never
		// empties the list.
		while (records.getFirst().getEndTime() < end - tZoom - 3600)
			records.removeFirst();
		// The first record sets range to its largest deviation from its first sample, at least 1:
		// data 100, 130, 90 give 30.
		if (range == 0) {
			for (int v : m.getData())
				range = Math.max(range, Math.abs(v - m.getData()[0]));
			range = Math.max(range, 1);
		}
		repaint();
	}

	public void miniSeedEvent(MiniSeedPortEvent e) {
		GenericMiniSeedRecord g = e.getGenericMiniSeedRecord();
		if (cl != null && g != null
				&& cl.equals(new ChannelLocator(g.getNetwork(), g.getStation(), g.getLocID(), g.getChannel())))
			feed(MiniSeedRecord.build(g));
	}

	protected synchronized void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth(), h = getHeight();
		double end = 0;
		for (MiniSeedRecord m : records)
			end = Math.max(end, m.getEndTime());
		double begin = end - tZoom;
		long min = Long.MAX_VALUE, max = Long.MIN_VALUE, sum = 0, n = 0;
		for (MiniSeedRecord m : records) {
			int[] d = m.getData();
			for (int i = 0; i < d.length; i++) {
				if (m.getStartTime() + i / m.getSampleRate() >= begin) {
					min = Math.min(min, d[i]);
					max = Math.max(max, d[i]);
					sum += d[i];
					n++;
				}
			}
		}
		g.setColor(Color.blue);
		if (n > 0) {
			// Auto-scale centres on the midrange of the visible samples and fills the height;
			// otherwise the mean is the centre and range is the half height.
			double mid = autoScale ? (min + max) / 2.0 : (double) sum / n;
			double half = autoScale ? Math.max(1, (max - min) / 2.0) : Math.max(range, 1e-3);
			for (MiniSeedRecord m : records) {
				int[] d = m.getData();
				// px starts at -1 for each record, so no line joins the end of one record to the
				// start of the next.
				int px = -1, py = 0;
				for (int i = 0; i < d.length; i++) {
					double t = m.getStartTime() + i / m.getSampleRate();
					if (t < begin)
						continue;
					int x = (int) ((t - begin) / tZoom * (w - 1));
					// This leaves two pixels of margin at top and bottom: with h 100, mid 0 and
					// half 50, a value of 50 lands at y 2.
					int y = (int) (h / 2 - (d[i] - mid) / half * (h / 2 - 2));
					if (px >= 0)
						g.drawLine(px, py, x, y);
					px = x;
					py = y;
				}
			}
		}
		if (showChanInfo && cl != null) {
			g.setColor(Color.black);
			g.drawString(cl.toString() + (n > 0 ? "  [" + min + ", " + max + "]" : ""), 4, 14);
		}
	}

	public int compareTo(WavePaint o) {
		// String.valueOf turns an unset locator into "null", so panels without a channel still
		// compare.
		return String.valueOf(cl).compareTo(String.valueOf(o.cl));
	}
}
