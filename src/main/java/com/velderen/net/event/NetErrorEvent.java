/*
 * Device error event holding an error code and an optional NetException; the two shorter
 * constructors default the code to 0 or the exception to null.
 */
package com.velderen.net.event;

import com.velderen.net.NetDevice;
import com.velderen.net.NetException;

public class NetErrorEvent extends NetDeviceEvent 
{
	public NetErrorEvent(Object source, NetException e) 
	{
		this(source, 0, e);
	}	
	public NetErrorEvent(Object source, int ec) 
	{
		this(source, ec, null);
	}
	public NetErrorEvent(Object source, int ec, NetException e) 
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
	 * A source that is not a NetDevice makes this cast throw ClassCastException.
	 */
	public NetDevice getNetDevice() 
	{
		return (NetDevice) getSource();
	}
	
	private int errorCode = 0;
	private NetException netException = null;
}
