/* Replacement for the javax.comm serial port API (not served by any registry): a port is the device file itself, e.g. a pseudo-terminal. */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
