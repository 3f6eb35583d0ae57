package com.ibm.jutil;

/**
 * The jutil properties, read from jutil.properties.
 */
public class DefaultProperties extends DefaultUtilProperties {

	/**
	 * The properties stay empty until loadProperties is called.
	 */
	public DefaultProperties() {
		super(JUTIL_PROPERTIES_FILENAME);
	}

	public static final String JUTIL_PROPERTIES_FILENAME = "jutil.properties";
}
