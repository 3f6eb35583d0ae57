package com.velderen.net.http;

import com.ibm.jutil.ByteBuffer;
import com.ibm.jutil.Util;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.velderen.net.NetException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.bind.DatatypeConverter;

/**
 * 
 * This is the Implementation of the interface NetHttpSession.
 * 
 */
public class NetHttpSessionImp implements NetHttpSession {

	/**
	 * Constructor
	 * 
	 * @param hostAddress the ip of the device where data has to be got or sent
	 */
	public NetHttpSessionImp(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	/**
	 * The method gets the data for the given URL
	 * 
	 * @param url -
	 *            the target URL for the data request as a
	 *            string
	 * @return the data from the given URL
	 * @throws NetException
	 * 			  thrown when high level methods fail
	 */
	public byte[] doGet(String url) throws NetException {
		// Both user and password must be set before any connection is opened. Otherwise
		// NetException is thrown.
		if (user != null && pw != null) {
			if(getTracer().isOn()){
				getTracer().println("->doGet("+url+") timeout="+timeout);
			}
			try {
				// The url is appended directly after the host, so it should start with "/".
				URL fullUrl = new URL("http://"+hostAddress+url);
				HttpURLConnection httpConn = (HttpURLConnection) fullUrl.openConnection();
				// One timeout value covers both connecting and reading. A negative value makes
				// these setters throw IllegalArgumentException, which is wrapped below.
				httpConn.setConnectTimeout(timeout);
				httpConn.setReadTimeout(timeout);
				httpConn.setUseCaches(false);
				httpConn.setDoOutput(true);

				String userpass = user + ":" + pw;
				// Basic authentication is Base64 of "user:password", with the bytes taken in the
				// platform default charset.
				String basicAuth = "Basic "
						+ DatatypeConverter
								.printBase64Binary(userpass.getBytes());
				httpConn.setRequestProperty("Authorization", basicAuth);

				httpConn.setRequestMethod("GET");

				byte[] response = processGetRequest(httpConn);
				if(getTracer().isOn()){
					// The field can be used directly here because getTracer() above has already
					// created it.
					tracer.println("<-doGet() : "+Util.toFormatedHexString(response));
				}
				return response;
			} catch (Exception e) {
				throw new NetException(e);
			}
		} else 
			throw new NetException("Authentication information is missing");
	}

	/**
	 * The method sends the given data to the given URL
	 * and returns the servers response.
	 * 
	 * @param url -
	 *            the target URL for the data request as a
	 *            string
	 * @param data -
	 *            the data to send to the server
	 * @return the response data form the requested server
	 * @throws NetException
	 * 			  thrown when high level methods fail
	 */
	public byte[] doPost(String url, byte[] data) throws NetException {
		// Empty bodies are rejected before the credentials are checked.
		if (data == null || data.length == 0) 
			throw new NetException("Invalid request data");
		
		if (user != null && pw != null) {
			if(getTracer().isOn()){
				tracer.println("->doPost("+url+", bytes="+data.length+") timeout="+timeout);
			}
			try {
				URL fullUrl = new URL("http://"+hostAddress+url);
				HttpURLConnection httpConn = (HttpURLConnection) fullUrl.openConnection();
				httpConn.setConnectTimeout(timeout);
				httpConn.setReadTimeout(timeout);
				httpConn.setUseCaches(false);
				httpConn.setDoOutput(true);

				String userpass = user + ":" + pw;
				String basicAuth = "Basic "
						+ DatatypeConverter
								.printBase64Binary(userpass.getBytes());
				// This must match the boundary used in the body built by NetHttpPOSUtilityImp.
				boundary = NetHttpPOSUtility.BOUNDARY;
				
				httpConn.setRequestProperty("Authorization", basicAuth);
				httpConn.setRequestMethod("POST");
				httpConn.setRequestProperty("Content-type", "multipart/form-data; boundary="+ boundary);
				httpConn.setRequestProperty("fileName", "test");
				
				byte[] response = sendHttpData(httpConn, data);
				
				if(getTracer().isOn()){
					getTracer().println("<-doPost() : "+ new String(response));
				}
				
				return response;
			} catch (Exception e) {
				getTracer().print(e);
				// A NetException from sendHttpData is wrapped in another NetException here.
				throw new NetException(e);
			}
		} else 
			throw new NetException("Authentication information is missing");
	}

	/**
	 * Returns the IP address.
	 * 
	 * @return the IP address
	 */
	public String getHostAddress() {
		return hostAddress;
	}

	/**
	 * In case the Server needs an authentication this method should be used to 
	 * set the authentication data for the session.
	 * 
	 * @param username the user login name
	 * @param password the user password
	 */
	public void setAuthentificationData(String username, String password) {
		// Passing null for either value makes later requests fail with "Authentication information
		// is missing".
		user = username;
		pw = password;
	}
	
	/**
	 * Sets the timeout for the HTTP requests in milliseconds. 
	 * Default is 200 milliseconds.
	 * 
	 * @param timeout the timeout for the HTTP request in milliseconds 
	 */
	public void setHttpRequestTimeOut(int timeout){
		if(getTracer().isOn()){
			tracer.println("setHttpRequestTimeOut("+timeout+")");
		}
		
		this.timeout = timeout;
	}

	protected String getClassName() {
		String className = this.getClass().getName();
		// For example, "com.velderen.net.http.NetHttpSessionImp" becomes "NetHttpSessionImp".
		className = className.substring(className.lastIndexOf('.') + 1);
		return className;
	}

	protected Tracer getTracer() {
		// The tracer is created lazily so its name includes the host address, for example
		// "NetHttpSessionImp-" followed by the host. Code must call this method rather than read
		// the field before the tracer exists.
		if (tracer == null) {
			tracer = TracerFactory.getInstance().createTracer("JNET", getClassName()+"-"+hostAddress);
		}
		return tracer;
	}
	
	/**
	 * sends the http data via HttpURLConnection 
	 * 
	 * @param httpConn the http connection
	 * @param data the request body to send
	 * @return the response body of the server
	 * @throws Exception
	 *             thrown when sending fails or the server returns an error code
	 */
	protected byte[] sendHttpData(HttpURLConnection httpConn, byte[] data) throws Exception {
		httpConn.connect();
		OutputStream outputStream = httpConn.getOutputStream();
		
		if(getTracer().isOn()){
			getTracer().println("->sendHttpData("+httpConn.getURL()+", bytes="+data.length);
		}
		
		outputStream.write(data);
		outputStream.close();		
		
		ByteBuffer responseBuffer = new ByteBuffer();
		// For 4xx and 5xx codes, HttpURLConnection throws IOException here, so the error branch
		// below mostly sees other non-2xx codes.
		InputStream reader = httpConn.getInputStream();
		
		try {
			int returnCode = httpConn.getResponseCode();
			if (returnCode >= 200 && returnCode < 300) {
				int b;
				while ((b = reader.read()) != -1) {
					responseBuffer.append(b);
				}

				if(getTracer().isOn()){
					getTracer().println("returnCode="+returnCode+", response="+new String(responseBuffer.getBytes()));
					getTracer().println("<-sendHttpData("+httpConn.getURL()+")");
				}
				return responseBuffer.getBytes();
			} else {
				if(getTracer().isOn()){
					getTracer().println("Return code from HTTP request "+ returnCode);
				}
				throw new NetException("HTTP error code " + returnCode);
			}
		} finally {
			// This runs on both success and error, releasing the stream and the connection.
			reader.close();
			httpConn.disconnect();
		}
	}
	
	protected byte[] processGetRequest(HttpURLConnection httpConn) throws Exception {
		InputStream inputStream = httpConn.getInputStream();
		ByteBuffer buffer = new ByteBuffer();
		
		try {
			int returnCode = httpConn.getResponseCode();
			if (returnCode >= 200 && returnCode < 300) {
				int b = 0;
			    while((b = inputStream.read()) != -1) {
			        buffer.append(b);
			    }
			    
			    return buffer.getBytes();
			} else {
				throw new NetException("HTTP error code " + returnCode);
			}
		} finally {
			inputStream.close();
		}
	}

	private String hostAddress;
	private String boundary;
	private String user;
	private String pw;

	private int timeout = 200;
	private Tracer tracer = null;
}
