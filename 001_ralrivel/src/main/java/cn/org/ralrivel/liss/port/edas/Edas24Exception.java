package cn.org.ralrivel.liss.port.edas;

/**
 * Thrown when a control reply's code is not one the caller expected; it carries only a message.
 */
public class Edas24Exception extends Exception {
    public Edas24Exception(String message) {
        super(message);
    }
}
