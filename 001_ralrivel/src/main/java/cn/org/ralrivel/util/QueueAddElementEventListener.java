/*
 * Receives one call for each value added to a watched queue.
 */
package cn.org.ralrivel.util;

import java.util.EventListener;

/**
 * Listener of values added to a queue.
 */
public interface QueueAddElementEventListener extends EventListener {

	void queueAddElementHandler(QueueAddElementEvent e);
}
