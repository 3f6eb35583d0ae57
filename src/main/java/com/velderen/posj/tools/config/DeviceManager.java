package com.velderen.posj.tools.config;

/*
 * Helper interface to see what HostID is on list and currently
 * has which Task assigned to...
 */
public interface DeviceManager {
    /**
     * getExecutingDevices.
     */
    int getExecutingDevices();
    
    /**
     * post device onto manager
     * 
     * @param device A <code>Device</code>
     */
    void post(Device device);
    
    /**
     * Block until all execution threads are complete.
     * 
     * @param timeout
     *            the timeout (in ms)
     */
    void waitUntilCompleted(long timeout);
}
