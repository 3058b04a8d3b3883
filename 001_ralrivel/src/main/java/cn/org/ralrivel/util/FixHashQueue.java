package cn.org.ralrivel.util;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * FixHashQueue using LinkedList and Hashtable.
 *
 */
public class FixHashQueue {
	static Logger logger=Logger.getLogger(FixHashQueue.class);
	
	protected EventListenerList listenerList = new EventListenerList();
	
	public synchronized int getListenerCount(){
		return listenerList.getListenerCount();
		
	}
	
	public synchronized void addQueueAddElementEventListener(QueueAddElementEventListener listener) {
	    listenerList.add(cn.org.ralrivel.util.QueueAddElementEventListener.class, listener);
	  }
	
	public synchronized void removeQueueAddElementEventListener(QueueAddElementEventListener listener) {
	    listenerList.remove(cn.org.ralrivel.util.QueueAddElementEventListener.class, listener);
	  }
	
	//fire when add successfully
	protected  void fireQueueAddElementEventListener(QueueAddElementEvent e){
		Object[] listeners = listenerList.getListenerList();
	    // Process the listeners last to first, notifying
	    // those that are interested in this event
	    for (int i = listeners.length - 2; i >= 0; i -= 2) {
	      if (listeners[i] == cn.org.ralrivel.util.QueueAddElementEventListener.class) {
	        ( (QueueAddElementEventListener) listeners[i + 1]).queueAddElementHandler(e);
	      }
	    }
	}
	

	private LinkedList list;
	private Hashtable hashtable = new Hashtable();
	private int maxQueueSize;
	protected String queueID="";

	public FixHashQueue(int newMaxQueueSize,String queueID) {
		maxQueueSize = newMaxQueueSize;
		list = new LinkedList();
		this.queueID=queueID;
	}
	
	/**
	 * Values must be Comparable with each other. Otherwise the cast or compareTo throws and insert
	 * drops the value.
	 */
	private int getIndex(Object obj) {
	    //this function return -1 means that object
	    //be thrown away without an addition to the queue,otherwise
	    //positive value means that object should add to queue at that index.
	    Comparable gmsr=(Comparable)obj;
	   int r;
	   int index=list.size();
	
	  // no object to compare,just add it
	  if(index==0) {
	    return 0;
	  }
	
	  //the packet is newer
	 Comparable msr=null;
	   // Greater, less or equal
	   msr=(Comparable)at0(index-1);
	   // The newest value is checked first, so appending in order costs one comparison.
	   r = gmsr.compareTo(msr);
	   if (r > 0)
	     return index;
	   else if (r == 0) {
	     //remove packet of equal seq_num
	     logger.debug("shit 1");
	     return -1;
	   }
	   //the packet is olderer
	   msr=(Comparable)at0(0);
	   // Greater, less or equal
	   r = gmsr.compareTo(msr);
	   if (r < 0)
	     return 0;
	   else if (r == 0) {
	     //remove packet of equal seq_num
	     return -1;
	   }
	
	  
	 // find index  to add,implement using contains sort
	 do
	   {
	     // Scans back from the tail to the first smaller value. For example, inserting 4 into
	     // [1,3,5] returns 2, giving [1,3,4,5].
	     if (--index > -1)
	       msr=(Comparable)at0(index);
	     else {
	    	 logger.debug("shit");
	       break;
	     }
	     // Greater, less or equal
	     r = gmsr.compareTo(msr);
	     if (r > 0) {
	        return index+1;
	     }
	     else if (r == 0) {
	       //remove packet of equal seq_num
	       return -1;
	     }
	   } while (true);
	  
	 return index;
	}

	/**
	 * 向指定位置队列插入obj.
	 */
	public void insert(Object key, Object value) {
		int index = -1;
		//get proper index by scanning from the back based on value
		try {
			// Keeps the list in ascending order and rejects a value equal to one already queued.
			// Unlike addBack, no listeners are notified.
			index = getIndex(value);
		}
		catch (Exception ex) {
			logger.warn(ex.getMessage(),ex);
		}
		if (index < 0) {
			return;
		}
		hashtable.put(key, value);
		//add at index position
		list.add(index, new Entry(key, value));
		// Going over capacity drops the smallest value, which can be the one just added. For
		// example, with a max of 3 and [1,2,3], inserting 0 leaves [1,2,3].
		if (list.size() > maxQueueSize) {
			popFront0();
		}
	}

	/**
	 * 从队列删除obj.
	 */
	public void remove(Object key) {
		Object value = hashtable.get(key);
		hashtable.remove(key);
		list.remove(new Entry(key, value));
	}

	/**
	 * 加到队列尾部.
	 */
	public void addBack(Object key, Object value) {
		// Appends with no order or duplicate check, then notifies listeners.
		hashtable.put(key, value);
		list.addLast(new Entry(key, value));
		if (list.size() > maxQueueSize)
			popFront0();

		//echo after add
		fireQueueAddElementEventListener(new QueueAddElementEvent(this,queueID,value));
		
	}

	/**
	 * add back but no echo
	 * @param key
	 * @param value
	 */
	protected void addBackNoNotify(Object key, Object value) {
		hashtable.put(key, value);
		list.addLast(new Entry(key, value));
		if (list.size() > maxQueueSize)
			popFront0();
		
	}
	
	/**
	 * 对头元素
	 */
	public Object getFront() {
		// LinkedList.getFirst throws NoSuchElementException on an empty queue. getBack and
		// popFront do the same.
		Entry entry = (Entry) list.getFirst();
		Object value = entry.value;
		return value;
	}
	
	/**
     * 对尾元素
     */
    public Object getBack() {
        Entry entry = (Entry) list.getLast();
        Object value = entry.value;
        return value;
    }

	/**
	 * 是否空.
	 */
	public boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * 移除对头元素.
	 */
	public void popFront() {
		popFront0();
	}

	private void popFront0() {
		Entry entry = (Entry) list.getFirst();
		hashtable.remove(entry.key);
		list.removeFirst();
	}

	/**
	 * 得到指定位置元素.
	 */
	public Object at(int index) {
		// Out-of-range indexes return null instead of throwing.
		if (index >= 0 && index < list.size()) {
			Entry entry = (Entry) list.get(index);
			return entry.getValue();
		}
		return null;
	}

	private Object at0(int index) {
		if (index >= 0 && index < list.size()) {
			Entry entry = (Entry) list.get(index);
			return entry.getValue();
		}
		return null;
	}

	/**
	 * 得到指定键元素.
	 */
	public Object at(Object key) {
		return hashtable.get(key);
	}

	public int getSize() {
		return list.size();
	}

	public int getMaxQueueSize() {
		return maxQueueSize;
	}

}
