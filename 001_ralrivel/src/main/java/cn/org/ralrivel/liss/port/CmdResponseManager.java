/*
 * Process-wide store of frames keyed by port name, where each port keeps a FIFO of at most 100
 * entries. The method is static synchronized, so all callers share one lock.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.edas.GenericFrame;

import java.util.Hashtable;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Keeps, per port, the last command responses and trigger frames the readers met in the data
 * stream.
 */
public class CmdResponseManager {
    static Logger logger = Logger.getLogger(CmdResponseManager.class);
    private static final int MAX_RESPONSES = 100;
    private static Hashtable responses = new Hashtable();

    public static synchronized void addCmdResponse(String port, GenericFrame frame) {
        LinkedList list = (LinkedList) responses.get(port);
        if (list == null) {
            list = new LinkedList();
            responses.put(port, list);
        }
        list.addLast(frame);
        // Each call adds only one frame, so dropping the oldest frame once keeps the list at 100.
        // For example, the 101st add removes the first frame.
        if (list.size() > MAX_RESPONSES)
            list.removeFirst();
        if (logger.isDebugEnabled())
            logger.debug(port + ": " + frame);
    }
}
