package com.velderen.net;

import com.ibm.jutil.tasks.FifoScheduler;
import com.ibm.jutil.tasks.Task;
import com.ibm.jutil.tasks.TaskScheduler;
import com.velderen.net.event.NetSocketDataEvent;
import com.velderen.net.event.NetSocketErrorEvent;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

/**
 * Socket data and error events go to listeners on the scheduler's thread, not the caller's.
 */
public class DefaultNetSocketEventHelper implements NetSocket.EventHelper {
	/**
	 * Default constructor that uses the default FIFO scheduler.
	 */
	public DefaultNetSocketEventHelper() {
		// Each default helper gets its own FIFO scheduler, which keeps data and error events in
		// firing order.
		this(new FifoScheduler("DefaultNetSocketEventHelper"));
	}
	/**
	 * Allows control over the scheduler implementation.
	 * @param taskScheduler the task scheduler used to asynchronously 
	 * fire the events.
	 */
	public DefaultNetSocketEventHelper(TaskScheduler taskScheduler) {
		this.taskScheduler = taskScheduler;
	}
	
    /**
     * Fire a net socket data event.
     * @param netSocketDataEvent the NetSocketDataEvent.
     */
    public void fireNetSocketDataEvent(NetSocketDataEvent netSocketDataEvent) {
    	taskScheduler.post(new NetSocketDataEventTask(netSocketDataEvent));
    }
	
    /**
     * Fire a net socket error event.
     * @param netSocketErrorEvent the NetSocketErrorEvent.
     */
    public void fireNetSocketErrorEvent(NetSocketErrorEvent netSocketErrorEvent) {
    	taskScheduler.post(new NetSocketErrorEventTask(netSocketErrorEvent));
    }

	/**
	 * Add the passed in net socket listener to this class if it was not 
	 * added previously.
	 * @param listener the net socket listener.
	 */
	public synchronized void addNetSocketListener(NetSocket.Listener listener) {
		// Null and duplicate listeners are ignored, so no listener gets an event twice.
		if ((null != listener) && (!listeners.contains(listener))) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Remove the passed in net socket listener from this class.
	 * @param listener the net socket listener.
	 */
	public synchronized void removeNetSocketListener(NetSocket.Listener listener) {
		if (null != listener) {
			listeners.remove(listener);
		}
	}

	/**
	 * Return the number of listeners for this event helper.
	 * @return the number of listeners.
	 */
	public synchronized int getListenerCount() {
		return listeners.size();
	}

	private List listeners = new ArrayList();
	private TaskScheduler taskScheduler = null;
	
	protected abstract class AbstractEventTask implements Task {
		/**
		 * Events are stored as EventObject so one base class can carry both data and error events.
		 */
		public AbstractEventTask(EventObject e) {
			event = e;
		}
	
		protected abstract void fireEvent(EventObject e, NetSocket.Listener listener);
		
		// Task iface
		public void execute() {
			List listenersCopy = null;
			// must synch List copy
			synchronized (DefaultNetSocketEventHelper.this) {
				listenersCopy = new ArrayList(listeners);
			}
			Iterator iterator = listenersCopy.iterator();
			while (iterator.hasNext()) {
				NetSocket.Listener l = (NetSocket.Listener) iterator.next();
				// A listener that throws stops delivery to the listeners after it.
				fireEvent(event, l);
			}
		}
		
		// Task iface
		public Exception getException() { return null; }
		public boolean isExecuted() { return false; }
		public boolean isInException() { return false;	}
		public String getName() { return "";	}
		
		private EventObject event = null;
	}

	protected class NetSocketDataEventTask extends AbstractEventTask {
		public NetSocketDataEventTask(NetSocketDataEvent event) {
			super(event);
		}
		
		protected void fireEvent(EventObject event, NetSocket.Listener listener) {
			// This cast holds because the task is built only from a NetSocketDataEvent.
			listener.netSocketDataEventOccurred((NetSocketDataEvent) event);
		}
	}
	
	protected class NetSocketErrorEventTask extends AbstractEventTask {
		public NetSocketErrorEventTask(NetSocketErrorEvent event) {
			super(event);
		}
		
		protected void fireEvent(EventObject event, NetSocket.Listener listener) {
			// This cast holds because the task is built only from a NetSocketErrorEvent.
			listener.netSocketErrorEventOccurred((NetSocketErrorEvent) event);
		}	
	}
}
