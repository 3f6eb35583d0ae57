/*
 * Contract for the device message helper, plus the element names found in device responses.
 * COMMAND_STATUS_RESPONSE marks a command status reply. The QUERY, CLAIM and RELEASE constants
 * name fields of the other replies, which are read through getElementValue after parse.
 */
package com.velderen.net.xml;

import com.velderen.net.NetDevice;
import com.velderen.net.event.NetDataEvent;

public interface NetXMLPOSUtility
{
	public static final String COMMAND_STATUS_RESPONSE = "status";
	
	public static final String QUERY_RESPONSE = "query";

	public static final String RELEASE_RESPONSE = "release";

	public static final String CLAIM_RESPONSE = "claim";

	/* Query Response */
	public static final String QUERY_RESPONSE_STATION_NUMBER = "station_number";
	public static final String QUERY_RESPONSE_SERIAL_NUMBER = "serial_number";
	public static final String QUERY_RESPONSE_MAC_ADDREES = "mac_address";
	/**
	 * getElementValue strips leading zeros from each part of this value.
	 */
	public static final String QUERY_RESPONSE_IP = "ip4";
	public static final String QUERY_RESPONSE_OWNER = "owner";
	public static final String QUERY_RESPONSE_FIRMWARE = "firmware";
	public static final String QUERY_RESPONSE_DEVICE_INFO = "devinfo";

	/* Release Response */
	public static final String RELEASE_RESPONSE_QUEUE_COUNT = "queue_count";
	
	/* Claim Response */
	public static final String CLAIM_RESPONSE_POSITION = "position";
	/**
	 * Uses the same tag as QUERY_RESPONSE_OWNER, and CLAIM_RESPONSE_QUEUE_COUNT shares queue_count
	 * with the release reply, so only the parsed message tells them apart.
	 */
	public static final String CLAIM_RESPONSE_OWNER = "owner";
	public static final String CLAIM_RESPONSE_QUEUE_COUNT = "queue_count";


	public NetDataEvent convertToNetDataEvent(NetDevice device, byte[] sourceMessage);
	public String getElementValue(String elementName);
	public byte[] createClaimMessage();
	public byte[] createReleaseMessage();
	public byte[] createQueryMessage();
	public byte[] createImmediateCommandMessage(int sequence, byte[] commandData);
	public byte[] createBufferedCommandMessage(int sequence, byte[] commandData);
	public boolean parse(byte[] sourceMessage);
	public boolean containsElement(String elementName);
	public String removeLeadingZeros(String ip);
}
