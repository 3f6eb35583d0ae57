package com.velderen.net;

import com.velderen.net.event.NetSocketDataEvent;
import com.velderen.net.event.NetSocketErrorEvent;

import java.util.EventListener;

/**
 * This is the super class for all Sockets.
 */
public interface NetSocket {

	/**
	 * Returns the host address assigned to this socket.
	 * 
	 * @return the host address for this socket.
	 */
	public String getHostAddress();

	/**
	 * Returns the port number for this socket.
	 * 
	 * @return the port.
	 */
	public int getPort();

	/**
	 * Returns the protocol for this socket.
	 * 
	 * @return the protocol.
	 */
	public int getProtocol();

	/**
	 * Returns the service type for this socket.
	 * 
	 * @return the service type.
	 */
	public int getServiceType();

	/**
	 * Method to create the socket connection with the host.
	 * 
	 * @exception NetException
	 *                thrown when there is an error on the connect.
	 */
	public void connect() throws NetException;

	/**
	 * Method to disconnect from connected with the other end host.
	 */
	public void disconnect() throws NetException;

	/**
	 * Send a message through the port.
	 * 
	 * @param thisMessage
	 *                The message to be sent.
	 * @exception NetException
	 *                if an error occurs sending the message
	 */
	public void send(byte[] thisMessage) throws NetException;

	/**
	 * Is this Jnet socket connected to a host.
	 * 
	 * @return <tt>true</tt> if connected.
	 */
	public boolean isConnected();

	/**
	 * Add a Listener for this socket.
	 * 
	 * @param listener
	 *                the object to listen to the events raised by this
	 *                socket.
	 */
	public void addNetSocketPortListener(Listener listener);

	/**
	 * Remove a Listener for this socket.
	 * 
	 * @param listener
	 *                the object to be removed from listening to the events
	 *                raised by this socket.
	 */
	public void removeNetSocketPortListener(Listener listener);

	/**
	 * Interface defining the API for objects which listen for Socket event
	 * notifications.
	 */
	public interface Listener extends EventListener {

		/**
		 * Method called by the port to send the data it receives.
		 * 
		 * @param netSocketData
		 *                the event that has the data attached.
		 */
		public void netSocketDataEventOccurred(NetSocketDataEvent netSocketData);

		/**
		 * Method called by the port to send an error it encounters.
		 * 
		 * @param netSocketDataError
		 *                the event that has the error attached.
		 */
		public void netSocketErrorEventOccurred(NetSocketErrorEvent netSocketDataError);

	}

	/**
	 * EventHelper interface to Socket.
	 */
	public interface EventHelper {
		/**
		 * Fire the data event to the Socket objects attached Listeners.
		 * 
		 * @param netSocketData
		 *                The event that should be propagated.
		 */
		public void fireNetSocketDataEvent(NetSocketDataEvent netSocketData);

		/**
		 * Fire the error event to the Socket objects attached Listeners.
		 * 
		 * @param netSocketDataError
		 *                The event that should be propagated.
		 */
		public void fireNetSocketErrorEvent(NetSocketErrorEvent netSocketDataError);

		/**
		 * Add a Listener to this object.
		 * 
		 * @param l
		 *                The listener to add.
		 */
		public void addNetSocketListener(Listener l);

		/**
		 * Remove a Listener to this object.
		 * 
		 * @param l
		 *                The listener to remove.
		 */
		public void removeNetSocketListener(Listener l);

		/**
		 * Return the number of listeners on this object.
		 * 
		 * @return int The number of listeners.
		 */
		public int getListenerCount();
	}
}
