package cn.org.ralrivel.liss.port.edsp;

/**
 * Exception for the EDSP ports that carries only a message, with no cause kept.
 */
public class EdspException extends Exception {
    public EdspException(String message) {
        super(message);
    }
}
