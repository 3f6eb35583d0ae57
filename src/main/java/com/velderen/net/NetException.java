/*
 * Carries a numeric error code and an optional wrapped exception beside the message; every
 * constructor funnels into the three-argument one.
 */
package com.velderen.net;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

public class NetException extends Exception {

	public NetException(int errorCode) {
		this(errorCode, "", null);
	}
	
	public NetException(int errorCode, String description) {
		this(errorCode, description, null); 
	}
	
	public NetException(String description) {
		this(0, description, null);
	}
	
	/**
	 * The message is taken from the wrapped exception, so origException must not be null here or
	 * getMessage() throws NullPointerException.
	 */
	public NetException(Exception origException) {
		this(0, origException.getMessage(), origException);
	}
	
	public NetException(String description, Exception origException) {
		this(0, description, origException);
	}
		
	public NetException(int errorCode, String description, Exception origException) {
		// Only the description goes to super; the wrapped exception is kept in origException, not
		// passed as the cause.
		super(description);

		this.errorCode = errorCode;
		this.origException = origException;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public Exception getOriginalException() {
		return origException;
	}

	/**
	 * Stays 0 when no code is given.
	 */
	protected int errorCode = 0;
	protected Exception origException = null;
	private static Tracer tracer = TracerFactory.getInstance().
	createTracer("JNET", "NetException");


}
