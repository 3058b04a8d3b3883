/*
 * Runs an animation loop for a Swing panel on a low-priority daemon thread. start creates the
 * thread, and run calls step with the last painted size and requests a repaint every sleepAmount
 * ms. paintComponent calls reset when the size changes, then render. stop clears thread, which
 * ends the loop at its next check.
 */
package cn.org.ralrivel.seis.monitor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * A panel animated by its own thread: every sleepAmount ms the thread calls step and repaints,
 * and painting calls render (after reset when the size has changed).
 */
public abstract class AnimatingSurface extends JPanel implements Runnable {
    static Logger logger = Logger.getLogger(AnimatingSurface.class);

    private Thread thread;
    private long sleepAmount = 50;
    private int biw, bih;

    public abstract void render(int w, int h, Graphics2D g2);

    public abstract void reset(int newwidth, int newheight);

    public abstract void step(int w, int h);

    /**
     * Loads an icon from the classpath folder resource/images beside this class; null if missing.
     */
    public Image getImage(String name, Component obs) {
        // The path is relative to this class's package on the classpath.
        URL url = AnimatingSurface.class.getResource("resource/images/" + name);
        try {
            // ImageIO.read rejects a null URL with IllegalArgumentException, which is how a
            // missing resource shows up here.
            return ImageIO.read(url);
        } catch (IOException ioEx) {
            logger.warn(name + ": " + ioEx.getMessage());
        } catch (IllegalArgumentException ex) {
            logger.warn("missing image " + name);
        }
        return null;
    }

    public void setSleepAmount(long amount) {
        sleepAmount = amount;
    }

    public long getSleepAmount() {
        return sleepAmount;
    }

    public synchronized void start() {
        // A second start keeps the single running thread; start and stop are synchronized so the
        // field is not set and cleared at once.
        if (thread == null) {
            thread = new Thread(this, getClass().getSimpleName());
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            // The interrupt wakes the thread from its sleep, so it exits without waiting out
            // sleepAmount.
            thread.interrupt();
        }
        thread = null;
    }

    public void run() {
        Thread me = Thread.currentThread();
        // The loop runs only while this thread is still the current animator, so after stop and a
        // new start the old thread ends on its own.
        while (thread == me) {
            // step waits until paintComponent has recorded a size, so it never sees 0 x 0.
            if (biw > 0 && bih > 0) {
                step(biw, bih);
            }
            repaint();
            try {
                Thread.sleep(sleepAmount);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // reset runs before render on the first paint and after each resize, and the size is
        // stored for step.
        if (w != biw || h != bih) {
            reset(w, h);
            biw = w;
            bih = h;
        }
        render(w, h, (Graphics2D) g);
    }
}
