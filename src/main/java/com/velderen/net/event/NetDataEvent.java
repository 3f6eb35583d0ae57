/*
 * Device event carrying a sequence number and a byte payload; toString prints the payload as
 * formatted hex.
 */
package com.velderen.net.event;

import com.ibm.jutil.Util;

public class NetDataEvent extends NetDeviceEvent 
{
	public NetDataEvent(Object source, int sourceSequence, byte[] sourceData) 
	{
		super(source);
		sequence = sourceSequence;
		data = sourceData;
	}
	/**
	 * Returns the same array passed to the constructor, not a copy.
	 */
	public byte[] getData() 
	{
		return data;
	}	
	public int getSequence() 
	{
		return sequence;
	}	
	public String toString() 
	{
		return "Sequence=" + sequence + ",data=" + Util.toFormatedHexString(data);
	}
	
	private byte[] data = null;
	private int sequence = -1;

}
