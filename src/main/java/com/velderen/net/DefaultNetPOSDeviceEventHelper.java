package com.velderen.net;

import com.ibm.jutil.tasks.FifoScheduler;
import com.ibm.jutil.tasks.Task;
import com.ibm.jutil.tasks.TaskScheduler;
import com.velderen.net.event.NetDataEvent;
import com.velderen.net.event.NetDeviceEvent;
import com.velderen.net.event.NetErrorEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Events are posted to a scheduler and handed to listeners on its thread, not on the caller's.
 */
public class DefaultNetPOSDeviceEventHelper implements NetPOSDevice.EventHelper {
	/**
	 * Default constructor that uses the default FIFO scheduler.
	 */
	public DefaultNetPOSDeviceEventHelper() {
		// Each helper made this way gets its own FIFO scheduler, so events go out in the order
		// they were fired.
		this(new FifoScheduler("DefaultNetPOSDeviceEventHelper"));
	}
	/**
	 * Allows control over the scheduler implementation.
	 * @param taskScheduler the task scheduler used to asynchronously 
	 * fire the events.
	 */
	public DefaultNetPOSDeviceEventHelper(TaskScheduler taskScheduler) {
		this.taskScheduler = taskScheduler;
	}
	
    /**
     * Fire a net error event.
     * @param netErrorEvent the net error event.
     */
    public void fireNetErrorEvent(NetErrorEvent netErrorEvent) {
    	taskScheduler.post(new NetErrorEventTask(netErrorEvent));
    }
	
    /**
     * Fire a net data event.
     * @param netDataEvent the net data event (not logged).
     */
    public void fireNetDataEvent(NetDataEvent netDataEvent) {
    	taskScheduler.post(new NetDataEventTask(netDataEvent));
    }

	/**
	 * Add the passed in net device listener to this class if it was not 
	 * added previously.
	 * @param listener the net device listener.
	 */
	public synchronized void addNetPOSDeviceListener(NetPOSDevice.Listener listener) {
		// Null and duplicate listeners are ignored, so each listener gets each event once.
		if ((null != listener) && (!listeners.contains(listener))) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Remove the passed in net device listener from this class.
	 * @param listener the net device listener.
	 */
	public synchronized void removeNetPOSDeviceListener(NetPOSDevice.Listener listener) {
		if (null != listener) {
			// Removal goes by equals; removing an unknown listener has no effect.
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
		public AbstractEventTask(NetDeviceEvent netDeviceEvent) {
			this.netDeviceEvent = netDeviceEvent;
		}
	
		protected abstract void fireEvent(NetDeviceEvent e, NetPOSDevice.Listener listener);
		
		// Task iface
		public void execute() {
			List listenersCopy = null;
			// must synch List copy
			synchronized (DefaultNetPOSDeviceEventHelper.this) {
				// The listener list is copied so listeners can add or remove listeners while
				// events are delivered without a ConcurrentModificationException.
				listenersCopy = new ArrayList(listeners);
			}
			Iterator iterator = listenersCopy.iterator();
			while (iterator.hasNext()) {
				NetPOSDevice.Listener l = (NetPOSDevice.Listener) iterator.next();
				// A listener that throws stops delivery to the listeners after it.
				fireEvent(netDeviceEvent, l);
			}
		}
		
		// Task iface
		public Exception getException() { return null; }
		/**
		 * These status methods return fixed values and say nothing about what actually ran.
		 */
		public boolean isExecuted() { return false; }
		public boolean isInException() { return false;	}
		public String getName() { return "";	}
		
		private NetDeviceEvent netDeviceEvent = null;
	}

	protected class NetErrorEventTask extends AbstractEventTask {
		public NetErrorEventTask(NetDeviceEvent netDeviceEvent) {
			super(netDeviceEvent);
		}
		
		protected void fireEvent(NetDeviceEvent netDeviceEvent, NetPOSDevice.Listener listener) {
			// This cast holds because the task is built only from fireNetErrorEvent, whose
			// argument is a NetErrorEvent.
			listener.netErrorEventOccurred((NetErrorEvent) netDeviceEvent);
		}
	}
	
	protected class NetDataEventTask extends AbstractEventTask {
		public NetDataEventTask(NetDataEvent netDeviceEvent) {
			super(netDeviceEvent);
		}
		
		protected void fireEvent(NetDeviceEvent netDeviceEvent, NetPOSDevice.Listener listener) {
			listener.netDataEventOccurred((NetDataEvent) netDeviceEvent);
		}	
	}
}
