/* Replacement for the javax.comm serial port API (not served by any registry): a port is the device file itself, e.g. a pseudo-terminal. */
package javax.comm;

public class NoSuchPortException extends Exception {
	public NoSuchPortException(String message) {
		super(message);
	}
}
