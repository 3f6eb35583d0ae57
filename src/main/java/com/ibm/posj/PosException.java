package com.ibm.posj;

/**
 * An exception of the POS layer that keeps the exception it was caused by.
 */
public class PosException extends Exception {

	public PosException(String message, Exception origException) {
		// The cause also goes to super, so getCause and printed stack traces include it.
		super(message, origException);
		this.origException = origException;
	}

	/**
	 * Returns the exception this one was caused by, or null.
	 */
	public Exception getOrigException() {
		return origException;
	}

	private Exception origException = null;
}
