/*
 * Adds three values to a SynchronizedFixQueue of capacity 2 and checks both the listener events
 * and which values remain.
 */
package cn.org.ralrivel.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SynchronizedFixQueueTest {

	/** Each value added reaches the listeners with the queue's ID; a full queue drops its oldest value. */
	@Test
	public void addBackNotifiesAndKeepsNewest() {
		SynchronizedFixQueue<String> q = new SynchronizedFixQueue<String>(2, "monitorQueue");
		final List<String> heard = new ArrayList<String>();
		q.addQueueAddElementEventListener(new QueueAddElementEventListener() {
			public void queueAddElementHandler(QueueAddElementEvent e) {
				heard.add(e.getQueueID() + ":" + e.getValue());
			}
		});
		q.addBack("a");
		q.addBack("b");
		q.addBack("c");
		// Every addBack fires an event carrying the queue ID, including the call for "c" that
		// pushes "a" out. The queue is left holding b and c, with b at the front.
		assertEquals("[monitorQueue:a, monitorQueue:b, monitorQueue:c]", heard.toString());
		assertEquals(2, q.getSize());
		assertEquals("b", q.getFront());
	}
}
