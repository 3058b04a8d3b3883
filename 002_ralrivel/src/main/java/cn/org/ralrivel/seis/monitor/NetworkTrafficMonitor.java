/*
 * Counts the bytes of results arriving from the monitor client and plots them per second with the
 * MemoryMonitor graph. queueAddElementHandler adds to a running total, and the timer's sample
 * takes the total and clears it. Both are synchronized so no byte count is lost between the read
 * and the reset.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.util.QueueAddElementEvent;
import cn.org.ralrivel.util.QueueAddElementEventListener;

/**
 * A graph of the monitor traffic from the data server: the bytes of the results received each
 * second.
 */
public class NetworkTrafficMonitor extends MemoryMonitor implements QueueAddElementEventListener {
    private static final long serialVersionUID = 1L;

    private long bytes = 0;

    public void config() {
        // config expects MonitorJApplet.monitorClient to be set already; stop checks it for null.
        MonitorJApplet.monitorClient.addMonitorMessageListener(this);
        super.config();
    }

    public void stop() {
        super.stop();
        if (MonitorJApplet.monitorClient != null) {
            MonitorJApplet.monitorClient.removeMonitorMessageListener(this);
        }
    }

    public synchronized void queueAddElementHandler(QueueAddElementEvent e) {
        byte[] data = ((Result) e.getValue()).getData();
        // A result without data counts as 0 bytes.
        bytes += data == null ? 0 : data.length;
    }

    protected synchronized long sample() {
        long b = bytes;
        bytes = 0;
        return b;
    }

    protected String label(long value) {
        return "Monitor traffic: " + value + " B/s";
    }
}
