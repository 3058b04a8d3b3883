/*
 * Turns an EdasServPort's frame stream into MiniSeed record events. setEdasServPort stores the
 * port and starts a reader thread, the thread splits each frame into records and passes them to
 * registered listeners, and close() stops the thread and closes the port. The closed flag is
 * shared between close() and the reader thread. Listener registration replaces the whole list, so
 * dispatch can walk it without locking.
 */
package cn.org.ralrivel.seis.monitor.edas;

import cn.org.ralrivel.liss.port.MiniSeedStreamInf;
import cn.org.ralrivel.liss.port.edas.EdasServPort;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.Vector;

import org.apache.log4j.Logger;

public class EdasServPortWrapper implements MiniSeedStreamInf {
	static Logger logger = Logger.getLogger(Controler.class);

	private transient Vector miniSeedPortEventListeners;

	protected Thread sendSeedDataThread = null;

	private EdasServPort edasServPort;

	/**
	 * Volatile so that a close() on another thread is seen by the reader loop.
	 */
	private volatile boolean closed = false;

	public void setEdasServPort(EdasServPort comServPort) {
		edasServPort = comServPort;
		// Reset so that the reader started next does not exit at once after an earlier close().
		closed = false;
		sendSMinieedData();
	}

	public synchronized void addMiniSeedPortEventListener(
			MiniSeedPortEventListener l) {
		// Copy-on-write: the list is cloned, changed and swapped in, so a dispatch in progress
		// keeps its old snapshot; adding a listener already present leaves the list unchanged.
		Vector v = miniSeedPortEventListeners == null ? new Vector(2)
				: (Vector) miniSeedPortEventListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			miniSeedPortEventListeners = v;
		}
	}

	public synchronized void removeMiniSeedPortEventListener(
			MiniSeedPortEventListener l) {
		if (miniSeedPortEventListeners != null
				&& miniSeedPortEventListeners.contains(l)) {
			Vector v = (Vector) miniSeedPortEventListeners.clone();
			v.removeElement(l);
			miniSeedPortEventListeners = v;
		}
	}

	protected void fireMiniSeedEvent(MiniSeedPortEvent e) {
		if (miniSeedPortEventListeners != null) {
			// Local copy of the reference: listeners added or removed during this loop take effect
			// from the next event.
			Vector listeners = miniSeedPortEventListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((MiniSeedPortEventListener) listeners.elementAt(i))
						.miniSeedEvent(e);
			}
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}

	public void close() {
		// Set before the port is closed, so when the pending read fails the reader breaks out
		// instead of reopening the port.
		closed = true;
		if (sendSeedDataThread != null) {
			// The interrupt ends the 20 s sleep early; the loop then sees closed and stops.
			sendSeedDataThread.interrupt();
		}
		try {
			if (edasServPort != null) {
				edasServPort.closeComServPort();
			}
		} catch (java.io.IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

	/**
	 * The reader runs until close(). On a read error it reopens the port, and it waits 20 s only when the
	 * reopen also fails. Each frame is cut into 512-byte records; 1300 bytes give 2 records, and
	 * the last 276 bytes are dropped. buf is reused for every record.
	 */
	protected void sendSMinieedData() {
		sendSeedDataThread = new Thread() {
			public void run() {
				GenericMiniSeedRecord gmsRec = null;
				byte[] bytes = null;
				byte[] buf = new byte[512];

				while (!closed) {
					try {
						bytes = edasServPort.readMiniSeedFrame();
					} catch (java.io.IOException ioEx) {
						logger.warn(ioEx.getMessage(), ioEx);
						if (closed) {
							break;
						}
						try {
							edasServPort.openComServPort();
						} catch (java.io.IOException ex) {
							logger.warn(ex.getMessage(), ex);
							try {
								Thread.sleep(20000);
							} catch (Exception e) {
							}
						}
						// no new frame was read, try again
						continue;
					}

					int c = bytes.length / 512;
					for (int i = 0; i < c; i++) {
						System.arraycopy(bytes, i * 512, buf, 0, 512);
						gmsRec = GenericMiniSeedRecord
								.buildMiniSeedRecord(buf);
						// Frames that buildMiniSeedRecord cannot turn into a record come back as
						// null and are skipped; accept() lets every other record through.
						if (gmsRec != null && accept(gmsRec)) {
							// Here this is the anonymous Thread, so events carry the reader thread
							// as their source.
							MiniSeedPortEvent e = new MiniSeedPortEvent(this,
									gmsRec);
							fireMiniSeedEvent(e);
						}
					}
				}
			}
		};
		sendSeedDataThread.setName("SendSeedDataThread");
		sendSeedDataThread.start();
	}

	public String[] getStationCode() {
		return null;
	}

	public boolean accept(GenericMiniSeedRecord gmsr) {
		return true;
	}

	public EdasServPort getEdasServPort() {
		return edasServPort;
	}

	public void closePort() {
	}

	public boolean connectOK() {
		return false;
	}

	public boolean connectServer() {
		return false;
	}

	public void openPort() {
	}

	public byte[] readMiniSeedFrame() throws java.io.IOException {
		return null;
	}
}
