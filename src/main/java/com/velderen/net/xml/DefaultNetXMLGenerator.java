/*
 * Builds the XML messages sent to a networked printer: claim, query and release are fixed strings,
 * while immediate and buffered commands wrap raw bytes in XML markup. Each public command method
 * rejects a negative sequence number, sets the shared immediateCommand flag, then calls
 * createGeneralCommandMessage, which reads that flag to choose the wrapping tags. The command
 * message is assembled in a ByteBuffer as opening markup bytes, the raw data unchanged, then
 * closing markup with the sequence number. When tracing is on, a copy with the data shown as hex
 * is logged.
 */
package com.velderen.net.xml;

import com.ibm.jutil.ByteBuffer;
import com.ibm.jutil.Util;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

public class DefaultNetXMLGenerator implements NetXMLGenerator
{
	/**
	 * @see com.velderen.net.xml.NetXMLGenerator#createQueryMessage()
	 */
	public String createQueryMessage()
	{
		return QUERY_MESSAGE;
	}

	/**
	 * @see com.velderen.net.xml.NetXMLGenerator#createBufferedCommandMessage(int, byte[])
	 */
	public byte[] createBufferedCommandMessage(int sequence, byte[] data)
	{
		if(sequence<0)
		{
			throw new IllegalArgumentException("INVALID: Negative sequence number: " + sequence);
		}
		
		immediateCommand = false;
		return createGeneralCommandMessage(data,sequence);
	}

	/**
	 * @see com.velderen.net.xml.NetXMLGenerator#createClaimMessage()
	 */
	public String createClaimMessage()
	{
		return CLAIM_MESSAGE;
	}

	/**
	 * @see com.velderen.net.xml.NetXMLGenerator#createImmediateCommandMessage(int, byte[])
	 */
	public byte[] createImmediateCommandMessage(int sequence, byte[] data)
	{
		if(sequence<0)
		{
			throw new IllegalArgumentException("INVALID: Negative sequence number: " + sequence);
		}

		immediateCommand = true;
		return createGeneralCommandMessage(data,sequence); 
	}

	/**
	 * @see com.velderen.net.xml.NetXMLGenerator#createReleaseMessage()
	 */
	public String createReleaseMessage()
	{
		return RELEASE_MESSAGE;
	}
	
	protected byte[] createGeneralCommandMessage(byte[] data, int sequence)
	{
		StringBuffer generalBuffer = new StringBuffer();
		ByteBuffer byteBuffer = new ByteBuffer();
		int length = data.length;
			
		generalBuffer.append("<printer>");

		if(immediateCommand)
		{
			generalBuffer.append("<immediate>");
		}
		else
		{
			generalBuffer.append("<buffered>");
		}
		
		generalBuffer.append("<format>Binary</format>");
		generalBuffer.append("<length>");

		generalBuffer.append(Util.toHexString(length, '0',4,4));
		generalBuffer.append("</length>");
		generalBuffer.append("<data>");
		byteBuffer.append(generalBuffer.toString().getBytes());
		byteBuffer.append(data);
		
		
		// Empties the buffer so it can be reused for the closing markup, since the opening markup
		// has already been copied into byteBuffer.
		generalBuffer.delete(0,generalBuffer.length());
		generalBuffer.append("</data>");
		if(immediateCommand)
		{
			generalBuffer.append("</immediate>");
		}
		else
		{
			generalBuffer.append("</buffered>");
		}
		// Sequence is non-negative here, so this keeps it in 0..65535 to fit four hex digits; for
		// example, 65537 becomes 1.
		sequence = sequence%65536;
		generalBuffer.append("<sequence>" +
							  Util.toHexString(sequence, '0', 4, 4).toUpperCase() +
							  "</sequence>");
		generalBuffer.append("</printer>");

		byteBuffer.append(generalBuffer.toString().getBytes());
		
		if(tracer.isOn())
		{
			// Replace the raw data section (it starts after the opening tags) with a readable hex dump
			StringBuffer traceBuffer = new StringBuffer(new String(byteBuffer.getBytes()));
			if(immediateCommand)
			{
				// 70 is the length of the immediate opening markup: 9+11+23+8+4+9+6 characters,
				// with four for the length field; buffered is one shorter because its tag has one
				// less character.
				traceBuffer.replace(70,70+data.length,Util.toFormatedHexString(data));
			}
			else
			{
				traceBuffer.replace(69,69+data.length,Util.toFormatedHexString(data));			
			}
			tracer.println("createGeneralCommandMessage(): "+ traceBuffer.toString());
		}
		
		return byteBuffer.getBytes();
	}
	
	/**
	 * Shared between the public command methods and createGeneralCommandMessage, and must be set
	 * before that call; true selects immediate tags, false buffered.
	 */
	boolean immediateCommand;
	protected Tracer tracer = TracerFactory.getInstance().createTracer("JNET","DefaultNetXMLGenerator");
	private String QUERY_MESSAGE = "<query></query>";
	private String RELEASE_MESSAGE = "<release></release>";
	private String CLAIM_MESSAGE = "<claim></claim>";
}
