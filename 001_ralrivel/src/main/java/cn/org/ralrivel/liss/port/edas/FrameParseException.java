/*
 * A checked exception that carries only a message text, with no cause.
 */
package cn.org.ralrivel.liss.port.edas;

public class FrameParseException extends Exception {
    public FrameParseException(String message) {
        super(message);
    }
}
