package com.velderen.net.event;

import com.velderen.net.NetSocket;

import java.util.EventObject;

public class NetSocketDataEvent extends EventObject 
{
	/**
	 * The data are the bytes the socket received as one message.
	 */
	public NetSocketDataEvent(Object source, byte[] data) 
	{
		super(source);
		// The array is kept as given, and getData returns that same array.
		this.data = data;
	}
	
	public byte[] getData() 
	{
		return data;
	}
	
	public NetSocket getNetSocket() 
	{
		// Throws ClassCastException if the source is not a NetSocket.
		return (NetSocket) getSource();
	}
	
	private byte[] data = null;
}
