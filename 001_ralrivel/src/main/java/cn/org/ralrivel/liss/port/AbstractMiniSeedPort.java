/*
 * Holds the listener list, the quit flag and the reading thread for ports that deliver miniSEED
 * records to MiniSeedPortEventListener objects. openPort and sendMiniSeedData clear quit and start
 * a SendMiniSeedDataThread on this port. closePort only raises quit. Adding or removing a listener
 * replaces the Vector with a modified copy, so fireMiniSeedEvent can walk a snapshot without
 * locking.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A port that reads miniSEED records from a server on its own thread and hands each one to its
 * listeners.
 */
public abstract class AbstractMiniSeedPort {
	static Logger logger = Logger.getLogger(AbstractMiniSeedPort.class);

	/**
	 * Volatile, so a closePort from another thread is seen by the reading thread without a lock.
	 */
	protected volatile boolean quit = false;

	protected MiniSeedHeaderFilter miniSeedHeaderFilter = null;

	/**
	 * Copy-on-write: a Vector stored here is never changed afterwards, only replaced.
	 */
	private transient Vector miniSeedPortEventListeners;

	protected Thread sendMiniSeedDataThread = null;

	public abstract boolean connectServer();

	/**
	 * @return one or more 512-byte records, or null when there is nothing to read yet
	 */
	public abstract byte[] readMiniSeedFrame() throws IOException;

	public abstract boolean connectOK();

	/**
	 * Starts the thread that connects, reads and fires the records.
	 */
	public void sendMiniSeedData() {
		// quit is cleared first so that a closed port can be reopened. Every call starts another
		// thread, and a thread started earlier is not stopped here.
		quit = false;
		sendMiniSeedDataThread = new SendMiniSeedDataThread(this);
		sendMiniSeedDataThread.setName("SendMiniSeedDataThread");
		sendMiniSeedDataThread.start();
	}

	public void openPort() {
		sendMiniSeedData();
	}

	/**
	 * Stops the reading thread after its current read.
	 */
	public void closePort() {
		quit = true;
	}

	/**
	 * @return whether listeners get this record; all records here
	 */
	public boolean accept(GenericMiniSeedRecord gmsr) {
		return true;
	}

	public synchronized void addMiniSeedPortEventListener(MiniSeedPortEventListener l) {
		// Cloning before the add leaves any Vector already held by fireMiniSeedEvent unchanged. A
		// listener that is already present is ignored, and the field stays as it was.
		Vector v = miniSeedPortEventListeners == null ? new Vector(2) : (Vector) miniSeedPortEventListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			miniSeedPortEventListeners = v;
		}
	}

	public synchronized void removeMiniSeedPortEventListener(MiniSeedPortEventListener l) {
		if (miniSeedPortEventListeners != null && miniSeedPortEventListeners.contains(l)) {
			Vector v = (Vector) miniSeedPortEventListeners.clone();
			v.removeElement(l);
			miniSeedPortEventListeners = v;
		}
	}

	protected void fireMiniSeedEvent(MiniSeedPortEvent e) {
		// The field is read once, so listeners added or removed during a delivery take effect from
		// the next event.
		Vector listeners = miniSeedPortEventListeners;
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				((MiniSeedPortEventListener) listeners.elementAt(i)).miniSeedEvent(e);
			}
		}
	}

	public MiniSeedHeaderFilter getMiniSeedHeaderFilter() {
		return miniSeedHeaderFilter;
	}

	public void setMiniSeedHeaderFilter(MiniSeedHeaderFilter miniSeedHeaderFilter) {
		this.miniSeedHeaderFilter = miniSeedHeaderFilter;
	}
}
