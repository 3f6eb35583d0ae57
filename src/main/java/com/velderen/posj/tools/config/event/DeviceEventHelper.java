package com.velderen.posj.tools.config.event;

/**
 * Sends event notifications to device listeners.
 */
public interface DeviceEventHelper {

	/**
	 * Adds a device listener. 
	 * @param listener device listener to add.
	 */
	public void addDeviceListener(DeviceListener listener);
	
	/**
	 * Fires a device status event to all registered device listeners.
	 * @param event the DeviceStatusUpdateEvent
	 */
	public void fireStatusEvent(DeviceStatusUpdateEvent event);
	
	/**
	 * Returns the number of registered device listeners. 
	 * @return the number of registered device listeners
	 */
	public int getListenerCount();
	
	/**
	 * Removes a registered device listener. 
	 * @param listener the device listener to remove
	 */
	public void removeDeviceListener(DeviceListener listener);
	
}
