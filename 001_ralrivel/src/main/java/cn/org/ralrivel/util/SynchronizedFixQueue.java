/*
 * Adds values to a FixHashQueue under generated keys, one call at a time.
 */
package cn.org.ralrivel.util;

/**
 * Bounded FIFO queue of values, safe across threads; listeners hear of each value added at the back.
 */
public class SynchronizedFixQueue<T> extends FixHashQueue {

	private long seq;

	public SynchronizedFixQueue(int maxQueueSize, String queueID) {
		super(maxQueueSize, queueID);
	}

	/**
	 * Appends value, dropping the oldest one when full, and notifies the listeners.
	 */
	public synchronized void addBack(T value) {
		// seq++ gives every value a new key, so equal values still go in as separate entries.
		// synchronized keeps two threads from taking the same number.
		addBack(Long.valueOf(seq++), value);
	}
}
