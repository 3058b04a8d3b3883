/* Replacement for the javax.comm serial port API (not served by any registry): a port is the device file itself, e.g. a pseudo-terminal. */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
	public static final int DATA_AVAILABLE = 1;

	public SerialPortEvent(SerialPort source) {
		super(source);
	}

	public int getEventType() {
		// Always DATA_AVAILABLE here; javax.comm events also report other types.
		return DATA_AVAILABLE;
	}
}
