package com.ibm.jutil.logging;

import java.util.logging.Logger;

/**
 * Writes messages to java.util.logging, through the logger named com.ibm.jutil.
 */
public class DefaultLogHelper {

	protected DefaultLogHelper() {
	}

	/**
	 * Returns the shared log helper.
	 */
	public static synchronized DefaultLogHelper getInstance() {
		if (instance == null) {
			instance = new DefaultLogHelper();
		}
		return instance;
	}

	/**
	 * Logs one message at level INFO.
	 */
	public void log(String message) {
		logger.info(message);
	}

	/**
	 * Logging configuration can set the level and handlers for these messages through this logger
	 * name.
	 */
	private Logger logger = Logger.getLogger("com.ibm.jutil");
	private static DefaultLogHelper instance = null;
}
