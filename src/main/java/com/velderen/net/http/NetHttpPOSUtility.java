package com.velderen.net.http;

import com.velderen.net.NetException;

import java.io.FileNotFoundException;

/**
 * Builds multipart/form-data request bodies that are sent to the POS, and parses its configuration
 * reply.
 */
public interface NetHttpPOSUtility {
	
	/**
	 * The same value delimits the body parts and appears in the Content-type header set by
	 * NetHttpSessionImp, so both must stay equal. It must not occur inside the uploaded data.
	 */
	public static final String BOUNDARY = "uploadFile";
	
	/**
	 * Create the HTTP POST request for the given NetHttpConfig object
	 * 
	 * @param configData Object with device configuration data
	 * @return server formatted HTTP POST message with configuration data
	 * @throws NetException Thrown when incorrect values in higher level object
	 */
	public byte[] createPostConfigRequest(NetHttpConfig configData)
			throws NetException;

	/**
	 * Create the HTTP POST request for the given file
	 * 
	 * @param firmwareFile Path to firmware file
	 * @return server formatted HTTP POST message with firmware data
	 * @throws NetException Thrown when incorrect values in higher level object
	 */
	public byte[] createPostFirmwareRequest(String firmwareFile)
			throws NetException, FileNotFoundException;

	/**
	 * Create the HTTP POST request for the given file
	 * 
	 * @param fontFile Path to font file
	 * @return server formatted HTTP POST message with font data
	 * @throws NetException Thrown when incorrect values in higher level object
	 */
	public byte[] createPostFontRequest(String fontFile) throws NetException,
			FileNotFoundException;

	/**
	 * Fills the NetHttpDeviceConfiguration object from the byte array
	 * 
	 * @param data
	 *            Byte array containing the POS device configuration
	 * 
	 * @return Parsed Object with POS device configuration
	 */
	public NetHttpDeviceConfiguration toHttpDeviceConfiguration(byte[] data);
}
