/*
 * Checked exception carrying a message about a serial connection.
 */
package cn.org.ralrivel.liss.port;

public class SerialConnectionException extends Exception {
    public SerialConnectionException(String str) {
        super(str);
    }
}
