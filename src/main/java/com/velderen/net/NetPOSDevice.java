package com.velderen.net;

import com.velderen.net.event.NetDataEvent;
import com.velderen.net.event.NetErrorEvent;

/**
 * This interface represents a POS device.
 */
public interface NetPOSDevice extends NetDevice {
    
    /**
     * Add the specified NetPOSDevice Listener to this NetPOSDevice.
     * @param l the specified NetPOSDevice Listener to add
     */
    public void addNetPOSDeviceListener(Listener l);
    
    /**
     * Remove the specified NetPOSDevice Listener from this NetPosDevice.
     * @param l the specified NetPOSDevice Listener to remove
     */
    public void removeNetPOSDeviceListener(Listener l);
    
    /**
     * Obtain claim for this POS device for the specified amount of time (millisec).
     * @param timeout the specified amount of time (millisec)
     * @exception NetException if a network error has occurred
     */
    public void claim(int timeout) throws NetException;
    
    /**
     * Closes the connection to this POS device.
     */
    public void close();
    
    /**
     * Gets the Serial number of this POS device.
     * @return the serial number of this POS device
     */
    public String getSerialNumber();
    
    /**
     * Gets the MAC Address of this POS device.
     * @return the MAC Address of this POS device
     */
    public String getMacAddress();
    
    /**
     * Gets the firmware level of this POS device.
     * @return the firmware level of this POS device
     */
    public String getFirmwareLevel();
    
    /**
     * Gets the device Id of this POS device.
     * @return the device Id of this POS device
     */
    public byte[] getDeviceId();
    
    /**
     * Opens the connection to this POS device.
     * @exception NetException if a network error has occurred
     */
    public void open() throws NetException;
    
    /**
     * Release the claim for this POS device.
     * @exception NetException if a network error has occurred
     */
    public void release() throws NetException;
    
    /**
     * Submits a buffered command to this POS device.
     * @param commandId the id of the command to send
     * @param data the command data
     * @throws NetException if the command cannot be submitted
     */
    public void submitBufferedCmdMsg(int commandId, byte[] data) throws NetException;
    
    /**
     * Submits an immediate command to this POS device.
     * @param commandId the id of the command to send
     * @param data the command data
     * @throws NetException if the command cannot be submitted
     */
    public void submitImmediateCmdMsg(int commandId, byte[] data) throws NetException;
    
    /**
     * The listener interface for receiving NetPOSDevice events.
     * The object which must be notified when events occur creates a class 
     * that implements the NetPOSDevice Listener interface 
     * and then registers it with the NetPOSDevice.
     */
    public interface Listener {
        
        /**
         * Invoked when a NetDataEvent occurs.
         * @param event the NetDataEvent
         */
        public void netDataEventOccurred(NetDataEvent event);
        
        /**
         * Invoked when a NetErrorEvent occurs.
         * @param event the NetErrorEvent
         */
        public void netErrorEventOccurred(NetErrorEvent event);
    }

    /**
     * This interface represents helper methods to manage NetPOSDevice listeners and events.
     */
    public interface EventHelper {
        
        /**
         * Add the specified POS Device Listener to this POS Device.
         * @param l the specified POS Device Listener to add
         */
        public void addNetPOSDeviceListener(NetPOSDevice.Listener l);
        
        /**
         * Remove the specified POS Device Listener from this POS Device.
         * @param l the specified POS Device Listener to remove
         */
        public void removeNetPOSDeviceListener(NetPOSDevice.Listener l);
        
        /**
         * Fire a NetDataEvent to the registered listeners.
         * @param e the NetDataEvent to fire
         */
        public void fireNetDataEvent(NetDataEvent e);
        
        /**
         * Fire a NetErrorEvent to the registered listeners.
         * @param e the NetErrorEvent to fire
         */
        public void fireNetErrorEvent(NetErrorEvent e);
        
        /**
         * Get the number or listeners registered to this POS Device.
         * @return the number or listeners registered to this POS Device
         */
        public int getListenerCount();
    }
}
