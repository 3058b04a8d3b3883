/*
 * Carries the queue name and the added value to QueueAddElementEventListener handlers.
 */
package cn.org.ralrivel.util;

import java.util.EventObject;

/**
 * Tells that a value was added to the queue named queueID.
 */
public class QueueAddElementEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String queueID;
	private Object value;

	public QueueAddElementEvent(Object source, String queueID, Object value) {
		super(source);
		this.queueID = queueID;
		this.value = value;
	}

	public String getQueueID() {
		return queueID;
	}

	public Object getValue() {
		return value;
	}
}
