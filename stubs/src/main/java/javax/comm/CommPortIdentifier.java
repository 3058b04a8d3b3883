/* Replacement for the javax.comm serial port API (not served by any registry): a port is the device file itself, e.g. a pseudo-terminal. */
package javax.comm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Names a serial device file. open hands out one SerialPort at a time per name.
 */
public class CommPortIdentifier {
	private static final Map<String, CommPortIdentifier> ports = new HashMap<String, CommPortIdentifier>();
	private final String name;
	private SerialPort owner;
	private String ownerName;
	private final List<CommPortOwnershipListener> listeners = new ArrayList<CommPortOwnershipListener>();

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	public static synchronized CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
		// Any existing file path is a port here; javax.comm only knows the ports its driver has
		// registered.
		if (!new File(name).exists())
			throw new NoSuchPortException("No such port: " + name);
		CommPortIdentifier id = ports.get(name);
		if (id == null) {
			id = new CommPortIdentifier(name);
			ports.put(name, id);
		}
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Waits up to timeout ms for the current owner to close the port.
	 */
	public synchronized SerialPort open(String appName, int timeout) throws PortInUseException {
		long end = System.currentTimeMillis() + timeout;
		// Unlike javax.comm, the current owner is sent no PORT_OWNERSHIP_REQUESTED event while
		// this waits.
		while (owner != null && System.currentTimeMillis() < end) {
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException ex) {
				break;
			}
		}
		if (owner != null)
			throw new PortInUseException(name + " is owned by " + ownerName);
		try {
			owner = new SerialPort(this);
		} catch (java.io.IOException ex) {
			throw new PortInUseException(name + ": " + ex.getMessage());
		}
		ownerName = appName;
		fire(CommPortOwnershipListener.PORT_OWNED);
		return owner;
	}

	synchronized void released() {
		owner = null;
		ownerName = null;
		notifyAll();
		fire(CommPortOwnershipListener.PORT_UNOWNED);
	}

	private void fire(int type) {
		for (CommPortOwnershipListener l : new ArrayList<CommPortOwnershipListener>(listeners))
			l.ownershipChange(type);
	}

	public synchronized void addPortOwnershipListener(CommPortOwnershipListener l) {
		listeners.add(l);
	}

	public synchronized void removePortOwnershipListener(CommPortOwnershipListener l) {
		listeners.remove(l);
	}
}
