/*
 * Checked exception thrown when a Result's type or data does not fit the message class that reads
 * it.
 */
package cn.org.ralrivel.liss.message;

/**
 * A result whose type or data is not that of the message read from it.
 */
public class MessageParseException extends Exception {

	public MessageParseException(String message) {
		super(message);
	}
}
