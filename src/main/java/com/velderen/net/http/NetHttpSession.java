package com.velderen.net.http;

import com.velderen.net.NetException;

/**
 * The interface to the high level http session between
 * the client and the server.
 * 
 * 
 */
public interface NetHttpSession {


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
	public byte[] doGet(String url) throws NetException;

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
	public byte[] doPost(String url, byte[] data) throws NetException;

	/**
	 * Returns the IP address.
	 * 
	 * @return the IP address
	 */
	public String getHostAddress();

	/**
	 * In case the Server needs an authentication this method should be used to 
	 * set the authentication data for the session.
	 * 
	 * @param user the user login name
	 * @param password the user password
	 */
	public void setAuthentificationData(String user, String password);

	/**
	 * Sets the timeout for the HTTP requests in milliseconds. 
	 * Default is 200 milliseconds.
	 * 
	 * @param timeout the timeout for the HTTP request in milliseconds 
	 */
	public void setHttpRequestTimeOut(int timeout);
}
