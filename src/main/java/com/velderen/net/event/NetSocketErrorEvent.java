/*
 * Socket error event holding an error code and an optional NetException, with every constructor
 * ending in the three-argument form; getNetSocket casts the source to NetSocket.
 */
package com.velderen.net.event;

import com.velderen.net.NetException;
import com.velderen.net.NetSocket;

import java.util.EventObject;

public class NetSocketErrorEvent extends EventObject 
{
	/**
	 * Error code 0 means no specific code. NetSocketUdpImp passes ERROR_COMMUNICATION_LOST for
	 * receive failures through the three-argument form.
	 */
	public NetSocketErrorEvent(Object source, NetException e) 
	{
		this(source, 0, e);
	}
	
	/**
	 * Used when only a code is known; getNetException then returns null.
	 */
	public NetSocketErrorEvent(Object source, int ec) 
	{
		this(source, ec, null);
	}
	
	public NetSocketErrorEvent(Object source, int ec, NetException e) 
	{
		super(source);
		errorCode = ec;
		netException = e;
	}
		
	public int getErrorCode() 
	{
		return errorCode;
	}
	
	public NetException getNetException() 
	{
		return netException;
	}
	
	/**
	 * A source that is not a NetSocket makes this cast throw ClassCastException.
	 */
	public NetSocket getNetSocket() 
	{
		return (NetSocket) getSource();
	}
	
	private int errorCode = 0;
	private NetException netException = null;
}
