/* Replacement for the javax.comm serial port API (not served by any registry): a port is the device file itself, e.g. a pseudo-terminal. */
package javax.comm;

import java.util.EventListener;

public interface CommPortOwnershipListener extends EventListener {
	int PORT_OWNED = 1;
	/**
	 * javax.comm also defines PORT_OWNERSHIP_REQUESTED; it is absent here.
	 */
	int PORT_UNOWNED = 2;

	void ownershipChange(int type);
}
