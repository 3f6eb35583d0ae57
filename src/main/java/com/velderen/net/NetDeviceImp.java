package com.velderen.net;

import com.velderen.net.http.NetHttpSession;
import com.velderen.net.http.NetHttpSessionImp;

/**
 * Holds the host address, the HTTP session and the control and data sockets of one device.
 */
class NetDeviceImp implements NetDevice {
	/**
	 * NetDeviceImp constructor
	 * @param hostAddress the printer host address.
	 * @param controlSocket the control socket.
	 * @param dataSocket the data socket.
	 */
	public NetDeviceImp(String hostAddress, NetSocket controlSocket, NetSocket dataSocket) {
		// With no session given, a new NetHttpSessionImp is made for the same host.
		this(hostAddress, new NetHttpSessionImp(hostAddress), controlSocket, dataSocket);
	}

	/**
	 * NetDeviceImp constructor
	 * @param hostAddress the printer host address.
	 * @param httpSession the http session .
	 * @param controlSocket the control socket.
	 * @param dataSocket the data socket.
	 */
	public NetDeviceImp (String hostAddress, NetHttpSession httpSession, NetSocket controlSocket, NetSocket dataSocket) {
		this.hostAddress = hostAddress;
        this.httpSession = httpSession;
		this.controlNetSocket = controlSocket;
		this.dataNetSocket = dataSocket;		
	}
    /**
     * Return the control network socket.
     * @return the control network socket.
     */
    public NetSocket getControlSocket() {
    	return controlNetSocket;
    }

	/**
	 * Return the data network socket.
	 * @return the data network socket.
	 */
	public NetSocket getDataSocket() {
    	return dataNetSocket;
    }

	/**
	 * Returns the device- it's host address.
	 * @return the device host address.
	 */
	public String getHostAddress() {
		return hostAddress;
	}
    
    /**
     * @return return the net http session
     */
    public NetHttpSession getHttpSession() {
    	return httpSession;
    }

	public String toString() {
		// Each socket is shown with its own toString, and a null socket prints as "null".
		return new StringBuffer()
			.append("NetDevice(")
			.append("hostAddress=").append(hostAddress).append(",")
			.append(controlNetSocket).append(" ,")
			.append(dataNetSocket).append(")")
			.toString();
	}
	private NetHttpSession httpSession = null;
	private NetSocket controlNetSocket = null;
	private NetSocket dataNetSocket = null;
	private String hostAddress = "";
};
