/*
 * Base device event; getNetDevice casts the event source to NetDevice.
 */
package com.velderen.net.event;

import com.velderen.net.NetDevice;

import java.util.EventObject;

public class NetDeviceEvent extends EventObject 
{	
	public NetDeviceEvent(Object source) 
	{
		super(source);
	}	
	public NetDevice getNetDevice() 
	{
		return (NetDevice) getSource();
	}	
}
