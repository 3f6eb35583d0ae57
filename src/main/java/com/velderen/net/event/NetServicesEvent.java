/*
 * Event raised by a NetServices source about one NetDevice, which is kept in a field rather than
 * taken from the source.
 */
package com.velderen.net.event;

import com.velderen.net.NetDevice;
import com.velderen.net.NetServices;

import java.util.EventObject;

public class NetServicesEvent extends EventObject 
{
	public NetServicesEvent(NetServices source, NetDevice d) 
	{
		super(source);
		netDevice = d;
	}
	
	public NetDevice getNetDevice() 
	{
		return netDevice;
	}
	
	public NetServices getNetServices() 
	{
		return (NetServices) getSource();
	}
	
	private NetDevice netDevice = null;
}
