package com.velderen.net;

import com.velderen.net.http.NetHttpSession;

public interface NetDevice {

    /**
     * @return return the net http session
     */
    NetHttpSession getHttpSession();
	/**
	 * Return the control network socket.
	 * @return the control network socket.
	 */
	NetSocket getControlSocket();
	
	/**
	 * Return the data network socket.
	 * @return the data network socket.
	 */
	NetSocket getDataSocket();
		
	/**
	 * Returns the Host- address.
	 * 
	 * @return the Host address.
	 */
	String getHostAddress();		
};
