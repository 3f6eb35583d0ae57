/*
 * Keeps a duplicate-free list of device listeners and hands status events to a FIFO task scheduler
 * rather than notifying listeners on the caller's stack. The add, remove and count methods
 * synchronize on the helper. Each queued task copies the list under that same monitor, then calls
 * the listeners without holding it. Listeners added or removed during a delivery therefore affect
 * only later events.
 */
package com.velderen.posj.tools.config.event;

import com.ibm.jutil.tasks.FifoScheduler;
import com.ibm.jutil.tasks.Task;
import com.ibm.jutil.tasks.TaskScheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of DeviceEventHelper.
 */
public class DefaultDeviceEventHelper implements DeviceEventHelper {
	
	/**
	 * Constructor.
	 */
	public DefaultDeviceEventHelper() {
		taskScheduler = new FifoScheduler("DefaultDeviceEventHelper");
	}

	/**
	 * Register a DeviceListener. 
	 */
	public synchronized void addDeviceListener(DeviceListener listener) {
		if (null != listener) {
			// Null and duplicate listeners are ignored, so each listener is called at most once
			// per event.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Fires a device status event.
	 */
	public void fireStatusEvent(DeviceStatusUpdateEvent event) {
		// Only queues the task; listener calls happen when the scheduler runs it.
		taskScheduler.post(new DeviceStatusEventTask(event));
	}
	
	/**
	 * Returns the number of registered device event listeners. 
	 */
	public synchronized int getListenerCount() {
		return listeners.size();
	}

	/**
	 * Removes a device listener from the list of listeners. 
	 */
	public synchronized void removeDeviceListener(DeviceListener listener) {
		if (null != listener) {
			listeners.remove(listener);
		}
	}

	// List of DeviceListener objects, guarded by this helper's monitor
	private List listeners = new ArrayList();
	private TaskScheduler taskScheduler = null;
	
	private abstract class AbstractEventTask implements Task {
		
		AbstractEventTask(DeviceEvent event) {
			deviceEvent = event;
		}
		
		protected abstract void fireEvent(DeviceEvent event, DeviceListener listener);
		
		public void execute() {
			List listenersCopy = null;
			synchronized (DefaultDeviceEventHelper.this) {
				// The copy lets fireEvent run outside the monitor, so a listener that registers or
				// unregisters during delivery neither disturbs this iteration nor blocks other
				// helper calls.
				listenersCopy = new ArrayList(listeners);
			}
			
			for (Iterator iterator = listenersCopy.iterator(); 
			     iterator.hasNext(); ) {
				DeviceListener listener = (DeviceListener) iterator.next();
				fireEvent(deviceEvent, listener);
			}
		}

		public Exception getException() {
		  return null;
		}

		public boolean isExecuted() {
		  return false;
		}

		public boolean isInException() {
		  return false;
		}

		public String getName() {
		  return "";
		}

		private DeviceEvent deviceEvent = null;
	}
	
	private class DeviceStatusEventTask extends AbstractEventTask {
		
		DeviceStatusEventTask(DeviceStatusUpdateEvent event) {
			super(event);
		}

		protected void fireEvent(DeviceEvent event, DeviceListener listener) {
			listener.statusUpdateEventOccurred((DeviceStatusUpdateEvent) event);	
		}
		
	}
}
