package com.velderen.net;

import com.velderen.net.event.NetServicesEvent;

import java.util.EventListener;
import java.util.List;

/**
 * Describes the essential services provided by NetAdvisor.
 * <p>
 * 
 */
public interface NetServices {

	/**
	 * Adds the specified listener to this service.
	 * 
	 * @param l
	 *            listener
	 */
	public void addNetServicesListener(Listener l);

	/**
	 * Adds a POS device with the specified parameters.
	 * 
	 * @param hostAddress
	 *            the host of the device.
	 * @param udpPort
	 *            the UDP port the device listens to for control messages.
	 * @param tcpPort
	 *            the TCP port to connect to for data messages.
	 */
	public void addNetPOSDevice(String hostAddress, int udpPort, int tcpPort);

	/**
	 * Returns <tt>true</tt> if the input identifies a host known to this
	 * object.
	 * 
	 * @param hostAddress
	 *            the ip address.
	 * @return <tt>true</tt> for yes.
	 */
	public boolean contains(String hostAddress);

	/**
	 * Returns the POS device for the given host.
	 * 
	 * @param hostAddress
	 *            the host of the device.
	 * @return the device, or <tt>null</tt> if unknown.
	 */
	public NetPOSDevice getNetPOSDevice(String hostAddress);

	/**
	 * Returns a list of NetPOSDevices.
	 * 
	 * @return List
	 *            the List of devices.
	 */
	public List getNetPOSDevices();

	/**
	 * Removes the specified listener from this service.
	 * 
	 * @param l
	 *            listener
	 */
	public void removeNetServicesListener(Listener l);

	/**
	 * 
	 * Interface for a simple object that knows how to find devices. This
	 * interface should in general only be used by implementations of
	 * <tt>NetServices</tt>.
	 */
	public interface Discovery {

		/**
		 * Returns a list of the devices found. This methods hould only be called
		 * once.
		 * 
		 * @return a List
		 * @see NetPOSDevice
		 */
		public List getNetDevices();

		/**
		 * Initializes the discovery service.
		 * 
		 */
		public void init();
	}

	/**
	 * EventHelper interface to NetAdvisor.
	 */
	public interface EventHelper {
		/**
		 * Fire the network attached event to the NetServices objects attached
		 * Listeners.
		 * 
		 * @param e
		 *            The event that should be propagated.
		 */
		public void fireNetDeviceAttached(NetServicesEvent e);

		/**
		 * Add a Listener to this object.
		 * 
		 * @param l
		 *            The listener to add.
		 */
		public void addNetServicesListener(Listener l);

		/**
		 * Remove a Listener to this object.
		 * 
		 * @param l
		 *            The listener to remove.
		 */
		public void removeNetServicesListener(Listener l);

		/**
		 * Return the number of listeners on this object.
		 * 
		 * @return int The number of listeners.
		 */
		public int getListenerCount();
	}

	/**
	 * Defines the interface for objects which listen for NetAdvisor event
	 * notifications.
	 */
	public interface Listener extends EventListener {

		/**
		 * Method called to notify of an event on a NetAdvisor.
		 * 
		 * @param e
		 *            instance of the event.
		 */
		public void netDeviceAttached(NetServicesEvent e);
	}
}
