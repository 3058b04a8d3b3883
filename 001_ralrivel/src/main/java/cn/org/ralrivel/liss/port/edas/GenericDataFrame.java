/*
 * Wraps a GenericFrame whose command is in 0x55xx, copying its fields and reading a second from
 * the first four body bytes, low word first.
 */
package cn.org.ralrivel.liss.port.edas;

/**
 * A data frame (command 0x55xx) passed on as a command response, e.g. a triggered frame; its body
 * starts with the frame's second.
 */
public class GenericDataFrame extends GenericFrame {
    private final long second;

    public GenericDataFrame(GenericFrame frame) throws FrameParseException {
        // Any other command, such as 0x2072, or a body too short for the second is rejected.
        if ((frame.getCmd() & 0xff00) != 0x5500 || frame.getBody().length < 4)
            throw new FrameParseException("not a data frame: " + frame);
        siteID = frame.siteID;
        cmd = frame.cmd;
        length = frame.length;
        body = frame.body;
        checkSum = frame.checkSum;
        // Widened to long before the shift, so a high word above 0x7fff stays positive.
        second = (word(body, 0) | ((long) word(body, 2) << 16));
    }

    public String toString() {
        return super.toString() + " second=" + second;
    }
}
