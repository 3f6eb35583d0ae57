/*
 * Builds outgoing messages: claim, query and release as text, and immediate and buffered commands
 * as bytes wrapped around raw data.
 */
package com.velderen.net.xml;

public interface NetXMLGenerator
{
	public String createClaimMessage();
	public String createQueryMessage();
	public String createReleaseMessage();
	public byte[] createImmediateCommandMessage(int sequence, byte[] data) throws IllegalArgumentException;
	public byte[] createBufferedCommandMessage(int sequence, byte[] data) throws IllegalArgumentException;
}
