package com.velderen.net;

import com.ibm.jutil.tasks.FifoScheduler;
import com.ibm.jutil.tasks.Task;
import com.ibm.jutil.tasks.TaskScheduler;
import com.velderen.net.event.NetServicesEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Attach events go to listeners on a FIFO scheduler thread, one at a time, in posting order.
 */
public class DefaultNetServicesEventHelper implements NetServices.EventHelper {
    public DefaultNetServicesEventHelper() {
    	// Unlike the other helpers, this one has no constructor that takes a caller's scheduler.
    	taskScheduler = new FifoScheduler("DefaultNetServicesEventHelper");
    }
    
    /**
     * Fire a net attached event
     * @param netServicesEvent
     */    
    public void fireNetDeviceAttached(NetServicesEvent netServicesEvent) {
	    taskScheduler.post(new NetServiceEventTask(netServicesEvent));
    }

    /**
     * Adds a net services listener to this event helper.
     * @param listener the listener.
     * @see #removeNetServicesListener.
     */
	public synchronized void addNetServicesListener(NetServices.Listener listener) {
		// Null and duplicate listeners are ignored.
		if ((null != listener) && (!listeners.contains(listener))) {
			listeners.add(listener);
		}    
    }

	/**
	 * Remove the passed in net services listener from this class.
	 * @param listener the net services listener.
	 */
	public synchronized void removeNetServicesListener(NetServices.Listener listener) {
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
		public AbstractEventTask(NetServicesEvent netServicesEvent) {
			this.netServicesEvent = netServicesEvent;
		}
	
		protected abstract void fireEvent(NetServicesEvent e, NetServices.Listener listener);
		
		// Task iface
		public void execute() {
			List listenersCopy = null;
			// must synch List copy
			synchronized (DefaultNetServicesEventHelper.this) {
				// The loop below runs on a copy, so listeners may change the list during delivery.
				listenersCopy = new ArrayList(listeners);
			}
			Iterator iterator = listenersCopy.iterator();
			while (iterator.hasNext()) {
				NetServices.Listener l = (NetServices.Listener) iterator.next();
				// An exception from one listener ends delivery of this event to the rest.
				fireEvent(netServicesEvent, l);
			}
		}
		
		// Task iface
		public Exception getException() { return null; }
		public boolean isExecuted() { return false; }
		public boolean isInException() { return false;	}
		public String getName() { return "";	}
		
		private NetServicesEvent netServicesEvent = null;
	}

	protected class NetServiceEventTask extends AbstractEventTask {
		public NetServiceEventTask(NetServicesEvent netServicesEvent) {
			super(netServicesEvent);
		}
		
		protected void fireEvent(NetServicesEvent netServicesEvent, NetServices.Listener listener) {
			listener.netDeviceAttached(netServicesEvent);
		}
	}
}
