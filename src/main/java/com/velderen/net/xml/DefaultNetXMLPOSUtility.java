/*
 * Connects the generator and parser to the rest of the networking code: outgoing messages come
 * from DefaultNetXMLGenerator as bytes, and incoming ones go through DefaultNetXMLParser. Callers
 * call parse() first, which stores the root element in rootNode. getElementValue() and
 * containsElement() then read whatever the last parse() stored. convertToNetDataEvent() parses on
 * its own and leaves rootNode untouched, turning a status response into a NetDataEvent that
 * carries its sequence number and decoded data.
 */
package com.velderen.net.xml;

import com.ibm.jutil.Util;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.velderen.net.NetDevice;
import com.velderen.net.event.NetDataEvent;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Description:
 * This class contains default implementation of methods specified by NetXMLPOSUtility interface.
 */

public class DefaultNetXMLPOSUtility implements NetXMLPOSUtility
{
	/**
	 * @see com.velderen.net.xml.NetXMLPOSUtility#convertToNetDataEvent(NetDevice, byte[])
	 */
	public NetDataEvent convertToNetDataEvent(NetDevice device, byte[] sourceMessage)
	{
		
		Element localRoot = xParser.parse(sourceMessage);
		if(localRoot == null)
		{
			if(tracer.isOn())
			{
				tracer.println("convertToNetDataEvent(" + 
							   Util.toFormatedHexString(sourceMessage)+
							   ") - Unable to parse message");
			}
			return null;
		}
		// Matches a root named status or any descendant named status; any other message returns
		// null.
		if(xParser.isTagPresent(localRoot,COMMAND_STATUS_RESPONSE))
		{
			data = null;
			sequence = -1;

			try
			{
				// The sequence is hex text, so 00FF gives 255. A missing element reads as empty,
				// which parseInt rejects, so the method returns null.
				sequence = Integer.parseInt(xParser.getElementValue(localRoot,PRINT_SEQUENCE),16);
				// The data element holds hex text, which is converted back to raw bytes.
				data = Util.convertHexStringToBytearray(xParser.getElementValue(localRoot,PRINT_STATUS_RESPONSE_DATA));			
			}
			catch(NumberFormatException e)
			{
				if(tracer.isOn())
				{
					tracer.println("convertToNetDataEvent(" + 
							   Util.toFormatedHexString(sourceMessage)+
							   ") - Not a valid number" +
							   e.getMessage());
				}
				return null;
			}

			return new NetDataEvent(device,sequence,data);
		}
		else
		{
			if(tracer.isOn())
			{
				tracer.println("convertToNetDataEvent(" + 
							   Util.toFormatedHexString(sourceMessage)+
							   ") - Not a COMMAND_STATUS_RESPONSE");
			}
			return null;
		}		
	}
	
	/**
	 * Reads from the root stored by the last parse(), and returns empty before a successful parse
	 * or after a failed one. Each part of the ip4 value has its leading zeros removed.
	 */
	public String getElementValue(String elementName)
	{
		if(rootNode != null)
		{
			if(elementName.equals(QUERY_RESPONSE_IP))
			{
				return removeLeadingZeros(xParser.getElementValue(rootNode,elementName));
			}
			return xParser.getElementValue(rootNode,elementName);
		}
		else
		{
			return EMPTY_STRING;
		}
	}

	/**
	 * @see com.velderen.net.xml.NetXMLPOSUtility#createClaimMessage()
	 */
	public byte[] createClaimMessage()
	{
		return xGen.createClaimMessage().getBytes();
	}

	/**
	 * @see com.velderen.net.xml.NetXMLPOSUtility#createReleaseMessage()
	 */
	public byte [] createReleaseMessage()
	{
		return xGen.createReleaseMessage().getBytes();
	}

	/**
	 * @see com.velderen.net.xml.NetXMLPOSUtility#createQueryMessage()
	 */
	public byte[] createQueryMessage()
	{
		return xGen.createQueryMessage().getBytes();
	}

	/**
	 * @see com.velderen.net.xml.NetXMLPOSUtility#createImmediateCommandMessage(int, byte[])
	 */
	public byte[] createImmediateCommandMessage(int sequence, byte[] data)
	{
		if(sequence<0)
		{
			if(tracer.isOn())
			{
				tracer.println("createImmediateCommandMessage("+ sequence+ "," +
							   Util.toFormatedHexString(data)+
							   ") - Negative sequence number");
			}
			throw new IllegalArgumentException("INVALID: Negative sequence number: " + sequence);
		}
		// Null data gives null rather than an exception. This check comes after the sequence
		// check, so a negative sequence throws even when data is null.
		if(data == null)
		{
			if(tracer.isOn())
			{
				tracer.println("createImmediateCommandMessage("+ sequence+ "," +
							   Util.toFormatedHexString(data)+
							   ") - Null data");
			}
			return null;
		}
		return xGen.createImmediateCommandMessage(sequence, data);
	}

	/**
	 * @see com.velderen.net.xml.NetXMLPOSUtility#createBufferedCommandMessage(int, byte[])
	 */
	public byte[] createBufferedCommandMessage(int sequence, byte[] data)
	{
		if(sequence<0)
		{
			if(tracer.isOn())
			{
				tracer.println("createBufferedCommandMessage("+ sequence+ "," +
							   Util.toFormatedHexString(data)+
							   ") - Negative sequence number");
			}
			throw new IllegalArgumentException("INVALID: Negative sequence number: " + sequence);
		}
		if(data == null)
		{
			if(tracer.isOn())
			{
				tracer.println("createBufferedCommandMessage("+ sequence+ "," +
						   Util.toFormatedHexString(data)+
						   ") - Null data");
			}
			return null;
		}
		return xGen.createBufferedCommandMessage(sequence, data);
	}

	/**
	 * @see com.velderen.net.xml.NetXMLPOSUtility#parse(byte[])
	 */
	public boolean parse(byte[] sourceMessage)
	{
		// rootNode is overwritten even on failure, so a failed parse hides the values of the
		// previous message.
		rootNode = xParser.parse(sourceMessage);
		if(rootNode == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Needs a successful parse() first, because rootNode is passed to the parser and dereferenced
	 * there.
	 */
	public boolean containsElement(String elementName)
	{
		return xParser.isTagPresent(rootNode,elementName);
	}
	
	public String removeLeadingZeros(String ip)
	{
		StringBuffer buffer = new StringBuffer();
		StringTokenizer st= new StringTokenizer(ip,".");
		boolean first =true;
		while(st.hasMoreTokens())
		{
			String part = st.nextToken();
			part = part.replaceFirst("^0+(?!$)", "");
			if(!first)
				buffer.append('.');
			buffer.append(part);			
			first = false;
		}		
		return buffer.toString();
	}
	
	// Instance variables and constants.
	private Element rootNode = null;
	private DefaultNetXMLGenerator xGen = new DefaultNetXMLGenerator();
	private DefaultNetXMLParser xParser = new DefaultNetXMLParser();
	private byte[] data;
	private int sequence;

	protected Tracer tracer = TracerFactory.getInstance().createTracer("JNET","DefaultNetXMLPOSUtility");
	private String PRINT_STATUS_RESPONSE_DATA = "data";
	private String PRINT_SEQUENCE = "sequence";
	private String EMPTY_STRING = "";
}
