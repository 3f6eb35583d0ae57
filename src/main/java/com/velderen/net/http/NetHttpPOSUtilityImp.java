package com.velderen.net.http;

import com.ibm.jutil.ByteBuffer;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.velderen.net.NetException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 
 * The HTTP layer for the communication with the POS
 * 
 */
public class NetHttpPOSUtilityImp implements NetHttpPOSUtility {

	/**
	 * Returns the HTTP POST request for the given NetHttpConfig object
	 * 
	 * @param configData
	 *            Object with device configuration data
	 * @return server formatted HTTP POST message with configuration data
	 * @throws NetException
	 *             Thrown when incorrect values in higher level object
	 */
	public byte[] createPostConfigRequest(NetHttpConfig configData)
			throws NetException {
		if(tracer.isOn()){
			// When tracing is on, toBytes is called twice: once here and once for the body.
			tracer.println("createPostConfigRequest("+new String(configData.toBytes())+")");
		}
		ByteBuffer data = new ByteBuffer();
		
		try {
			// The body has the form "--uploadFile", CRLF, headers, a blank line, the data, CRLF,
			// then "--uploadFile--" with no trailing CRLF.
			data.append((TWOHYPHENS + BOUNDARY + CRLF).getBytes("UTF8"));
			// The part name is the object's hash code, and the file name is always "textFile".
			data.append(new String("Content-Disposition: form-data; name=\""
					+ configData.hashCode() + "\";filename=\"" + "textFile"
					+ "\"" + CRLF).getBytes("UTF8"));
			data.append(new String("Content-Type: application/octet-stream"
					+ CRLF + CRLF).getBytes("UTF8"));		
		} catch (Exception e) {
			// This wraps encoding failures from getBytes("UTF8").
			throw new NetException(e);
		}
		data.append(configData.toBytes());
		data.append(CRLF.getBytes());		
		data.append((TWOHYPHENS + BOUNDARY + TWOHYPHENS).getBytes());
		
		return data.getBytes();
	}

	/**
	 * Returns the HTTP POST request for the given file
	 * 
	 * @param firmwareFile
	 *            Path to firmware file
	 * @return server formatted HTTP POST message with firmware data
	 * @throws NetException
	 *             Thrown when incorrect values in higher level object
	 */
	public byte[] createPostFirmwareRequest(String firmwareFile)
			throws NetException, FileNotFoundException {
		if(tracer.isOn()){
			tracer.println("createPostFirmwareRequest("+firmwareFile+")");
		}
		return createPostFileRequest(firmwareFile);
	}

	/**
	 * Returns the HTTP POST request for the given file
	 * 
	 * @param fontFile
	 *            Path to font file
	 * @return server formatted HTTP POST message with font data
	 * @throws NetException
	 *             Thrown when incorrect values in higher level object
	 */
	public byte[] createPostFontRequest(String fontFile) throws NetException,
			FileNotFoundException {
		if(tracer.isOn()){
			tracer.println("createPostFontRequest("+fontFile+")");
		}
		return createPostFileRequest(fontFile);
	}

	/**
	 * Fills the NetHttpDeviceConfiguration object from the byte array
	 * 
	 * @param data
	 *            Byte array containing the POS device configuration
	 * 
	 * @return Parsed Object with POS device configuration
	 */
	public NetHttpDeviceConfiguration toHttpDeviceConfiguration(byte[] data) {
		return new NetHttpDeviceConfigurationImp(data);
	}

	/**
	 * Reads the firmware or font file and creates the necessary header string
	 * 
	 * @param filename
	 *            file name with path
	 * @return HTTP header for firmware/font file
	 * @throws FileNotFoundException 
	 *            Thrown when resource is not found
	 */
	private byte[] createPostFileRequest(String filename) throws NetException, FileNotFoundException {
		ByteBuffer data = new ByteBuffer();

		try (FileInputStream in = new FileInputStream(filename)) {
			// The channel size is cast to int, so files of 2 GB or more do not fit.
			byte[] fileData = new byte[(int) in.getChannel().size()];

			data.append((TWOHYPHENS + BOUNDARY + CRLF).getBytes("UTF8"));
			// The given path itself becomes the part name.
			data.append(new String("Content-Disposition: form-data; name=\""
					+ filename + "\";filename=\"" + "textFile" + "\""
					+ CRLF).getBytes("UTF8"));
			data.append(new String("Content-Type: application/octet-stream"
					+ CRLF + CRLF).getBytes("UTF8"));
			in.read(fileData);
			data.append(fileData);
		} catch (FileNotFoundException fe) {
			// A missing file is rethrown unchanged so callers can tell it apart. Other I/O errors
			// are wrapped in NetException.
			throw fe;
		} catch (Exception e) {
			throw new NetException(e);
		}

		data.append(CRLF.getBytes());
		data.append((TWOHYPHENS + BOUNDARY + TWOHYPHENS).getBytes());

		return data.getBytes();
	}
	
	private Tracer tracer = TracerFactory.getInstance().createTracer("JNET", "NetHttpPOSUtilityImp");	
	private static final String CRLF = "\r\n";
	private static final String TWOHYPHENS = "--";
}
