package com.ibm.jutil;

/**
 * Access to a set of named properties.
 */
public interface UtilProperties {

	/**
	 * Loads the properties from their source.
	 */
	public void loadProperties();

	/**
	 * Returns true if a property of that name is defined.
	 */
	public boolean isPropertyDefined(String name);

	/**
	 * Returns the value of the property, or null when it is not defined.
	 */
	public String getStringProperty(String name);

	/**
	 * Returns the value of the property, or null when it is not defined.
	 */
	public String getPropertyString(String name);

	/**
	 * Returns the value of the property as an int, or 0 when it is not
	 * defined or not a number.
	 */
	public int getIntProperty(String name);

	/**
	 * Returns the properties whose names start with name + ".".
	 */
	public MultiProperty getMultiProperty(String name);
}
