package com.velderen.net.http;

/**
 * Builds a device configuration document. Entries are added first, then serialized by toBytes()
 * into nested <tag>...</tag> elements with these tag names.
 */
public interface NetHttpConfig {

	/**
	 * Logo Data tag name
	 * 
	 */
	static final String CONFIG_TAG_LOGO = "logo";
	
	/**
	 * Erase Data tag name
	 * 
	 */
	static final String CONFIG_TAG_ERASE = "erase";
	
	/**
	 * Number of Slot Data tag name
	 * 
	 */
	static final String CONFIG_TAG_NUMBER = "number";
	
	/**
	 * Logo Width Data tag name
	 * 
	 */
	static final String CONFIG_TAG_WIDTH = "width";
	
	/**
	 * Logo Height Data tag name
	 * 
	 */
	static final String CONFIG_TAG_HEIGHT = "height";
	
	/**
	 * Data tag name
	 * 
	 */
	static final String CONFIG_TAG_DATA = "data";
	
	/**
	 * Set of values tag name
	 * 
	 */
	static final String CONFIG_TAG_SLOT = "slot";
	
	/**
	 * MCT Data tag name
	 * 
	 */
	static final String CONFIG_TAG_MCT = "mct";
	
	/**
	 * Statistic Data tag name
	 * 
	 */
	static final String CONFIG_TAG_STAT = "statistics";
	
	/**
	 * Message Mode Data tag name
	 * 
	 */
	static final String CONFIG_TAG_MESSAGE = "message";
	
	/**
	 * Message Length Data tag name
	 * 
	 */
	static final String CONFIG_TAG_LENGTH = "length";

	/**
	 * Network Configuration tag name
	 * 
	 */
	static final String CONFIG_TAG_NET = "network";
	
	/**
	 * Configuration tag name
	 * 
	 */
	static final String CONFIG_TAG_CONFIG = "configuration";
	
	/**
	 * Add Graphic data to the NetHttpConfig
	 * 
	 * @param erase
	 * @param slot
	 * @param width
	 * @param height
	 * @param data
	 */
	void addLogoData(boolean erase, int slot, int width,
			int height, byte[] data) throws IllegalArgumentException;
	
	/**
	 * Add Message Mode data to the NetHttpConfig
	 * 
	 * @param erase
	 * @param slot
	 * @param data
	 */
	void addMessage(boolean erase, int slot, byte[] data)
			throws IllegalArgumentException;

	/**
	 * Add MCT data to the NetHttpConfig
	 * 
	 * @param address
	 * @param value
	 */
	void addMct(byte address, byte[] value)
		throws IllegalArgumentException;

	/**
	 * Add Statistics data to the NetHttpConfig
	 * 
	 * @param address
	 * @param value
	 */
	void addStatistics(byte address, byte[] value)
		throws IllegalArgumentException;

	/**
	 * Add Network Configuration data to the NetHttpConfig
	 * 
	 * @param name
	 * @param value
	 */
	void addNetworkConfig(String name, String value)
			throws IllegalArgumentException;

	/**
	 * Returns all the data assigned to the NetHttpConfig
	 * 
	 * @return the serialized configuration
	 */
	byte[] toBytes();
}
