/*
 * Plots a rolling line graph of sampled values on a black panel. A Swing timer started by config
 * calls actionPerformed every second, which shifts the history left, appends sample and repaints.
 * paintComponent scales the curve to the largest value kept. Subclasses change what is plotted by
 * overriding sample and label.
 */
package cn.org.ralrivel.seis.monitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A graph of the JVM heap in use, sampled every second once config has run.
 */
public class MemoryMonitor extends JPanel implements ActionListener {
    private static final long serialVersionUID = 1L;

    private final Timer timer = new Timer(1000, this);
    /** The last samples, oldest first. */
    protected final long[] history = new long[120];
    /**
     * Samples taken so far, used by painting to skip history slots not yet filled.
     */
    private int count = 0;

    public MemoryMonitor() {
        setBackground(Color.black);
    }

    public void config() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    /** The value plotted: the heap in use, in KB. */
    protected long sample() {
        Runtime rt = Runtime.getRuntime();
        return (rt.totalMemory() - rt.freeMemory()) / 1024;
    }

    /** The text above the graph for the latest value. */
    protected String label(long value) {
        return value + "K used of " + Runtime.getRuntime().totalMemory() / 1024 + "K";
    }

    public void actionPerformed(ActionEvent e) {
        // Shifting keeps the newest sample at the last index; the oldest drops off after 120
        // seconds.
        System.arraycopy(history, 1, history, 0, history.length - 1);
        history[history.length - 1] = sample();
        count++;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The top 20 pixels are kept for the label.
        int w = getWidth(), h = getHeight() - 20;
        // Starting at 1 avoids a division by zero when every sample is 0.
        long max = 1;
        for (long v : history) {
            max = Math.max(max, v);
        }
        g.setColor(new Color(46, 139, 87));
        for (int y = 20; y < h + 20; y += 15) {
            g.drawLine(0, y, w, y);
        }
        g.setColor(Color.green);
        int n = Math.min(count, history.length);
        // Only real samples are joined: with count 3, i runs over 118 and 119, joining samples
        // 117, 118 and 119.
        for (int i = history.length - n + 1; i < history.length; i++) {
            int x0 = (i - 1) * w / (history.length - 1), x1 = i * w / (history.length - 1);
            g.drawLine(x0, 20 + h - (int) (history[i - 1] * h / max), x1, 20 + h - (int) (history[i] * h / max));
        }
        g.drawString(label(history[history.length - 1]), 4, 14);
    }
}
