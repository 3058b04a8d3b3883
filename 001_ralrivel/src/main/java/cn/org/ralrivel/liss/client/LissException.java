/*
 * Checked exception that carries the message of a LISS server refusal or of an unexpected reply.
 */
package cn.org.ralrivel.liss.client;

/**
 * A refusal or an unexpected reply of the LISS server.
 */
public class LissException extends Exception {

	public LissException(String message) {
		super(message);
	}
}
