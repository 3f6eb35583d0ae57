package com.velderen.net.http;

import com.ibm.jutil.ByteBuffer;
import com.ibm.jutil.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the configuration as tagged bytes. Each add method validates its input and stores a
 * prebuilt fragment or raw value. toBytes() assembles everything inside one configuration element.
 */
public class NetHttpConfigImp implements NetHttpConfig {

	public NetHttpConfigImp() {

		// The opening configuration tag goes into dataBuffer at construction. Every section
		// written later lands inside it, and toBytes() appends the closing tag.
		this.addTag(true, CONFIG_TAG_CONFIG, null);
		configTagClosed = false;
		mctTable = Collections.synchronizedMap(new HashMap());
		statTable = Collections.synchronizedMap(new HashMap());
		networkConfig = Collections.synchronizedMap(new HashMap());
		logoData = Collections.synchronizedMap(new LinkedHashMap());
		messageData = Collections.synchronizedMap(new LinkedHashMap());
	}

	public void addLogoData(boolean erase, int slot, int width,
			int height, byte[] data) throws IllegalArgumentException {

		// These lines verify if the parameters aren't negative numbers.
		if (slot <= -1) {
			throw new IllegalArgumentException(
					"slot value should not be negative");
		}

		if (width <= -1) {
			throw new IllegalArgumentException(
					"width value should not be negative");
		}

		if (height <= -1) {
			throw new IllegalArgumentException(
					"height value should not be negative");
		}

		// This line verifies if the array of data is a non-null value
		if (data == null) {
			throw new IllegalArgumentException(
					"data value should not be a null value");
		}

		ByteBuffer auxBuffer = new ByteBuffer();

		// The erase element is written only into the first logo fragment, so the erase flag of
		// later calls is ignored. Fragments serialize in the order their slots were first added.
		if(logoData.size() == 0 || logoData.keySet().iterator().next().equals(new Integer(slot))) {
		
			// The attribute erase add
			this.addTag(true, CONFIG_TAG_ERASE, auxBuffer);

			if (erase) {
				auxBuffer.append("YES".getBytes());
			} else {
				auxBuffer.append("NO".getBytes());
			}
		
			this.addTag(false, CONFIG_TAG_ERASE, auxBuffer);
		}
		
		this.addTag(true, CONFIG_TAG_SLOT, auxBuffer);

		// The attribute number add
		this.addTag(true, CONFIG_TAG_NUMBER, auxBuffer);
		// Numbers are written as lowercase hex text without padding. For example, slot 26 becomes
		// "1a".
		auxBuffer.append(Integer.toHexString(slot).getBytes());
		this.addTag(false, CONFIG_TAG_NUMBER, auxBuffer);

		// The attribute width add
		this.addTag(true, CONFIG_TAG_WIDTH, auxBuffer);
		auxBuffer.append(Integer.toHexString(width).getBytes());
		this.addTag(false, CONFIG_TAG_WIDTH, auxBuffer);

		// The attribute height add
		this.addTag(true, CONFIG_TAG_HEIGHT, auxBuffer);
		auxBuffer.append(Integer.toHexString(height).getBytes());
		this.addTag(false, CONFIG_TAG_HEIGHT, auxBuffer);

		// The attribute data add
		this.addTag(true, CONFIG_TAG_DATA, auxBuffer);
		// Logo bytes are inserted raw, not escaped. Data that contains '<' or '>' can collide with
		// the tag markup.
		auxBuffer.append(data);
		this.addTag(false, CONFIG_TAG_DATA, auxBuffer);

		this.addTag(false, CONFIG_TAG_SLOT, auxBuffer);
		
		// Keyed by slot, so adding the same slot again replaces the earlier fragment, in its place.
		logoData.put(new Integer(slot), auxBuffer.getBytes());
	}
	
	public void addMct(byte address, byte[] value)
		throws IllegalArgumentException {

		// This line verifies if the byte is a non-null value
		if (value == null) {
			throw new IllegalArgumentException(
					"value should not be a null value");
		}

		// Exactly two bytes are required because serialization always reads value[0] and value[1].
		if (value.length != 2) {
			throw new IllegalArgumentException(
					"value should just have 2 array elements");
		}

		// This line put the value into the MCT table
		mctTable.put(new Byte(address), value);
	}

	public void addMessage(boolean erase, int slot, byte[] data)
			throws IllegalArgumentException {

		// These lines verify if the parameters aren't negative numbers.
		if (slot <= -1) {
			throw new IllegalArgumentException(
					"slot value should not be negative");
		}

		// This line verifies if the array of data is a non-null value
		if (data == null) {
			throw new IllegalArgumentException(
					"data value should not be a null value");
		}

		ByteBuffer auxBuffer = new ByteBuffer();

		if(messageData.size() == 0 || messageData.keySet().iterator().next().equals(new Integer(slot))) {
		
			// The attribute erase add
			this.addTag(true, CONFIG_TAG_ERASE, auxBuffer);

			if (erase) {
				auxBuffer.append("YES".getBytes());
			} else {
				auxBuffer.append("NO".getBytes());
			}
		
			this.addTag(false, CONFIG_TAG_ERASE, auxBuffer);
		}
		
		this.addTag(true, CONFIG_TAG_SLOT, auxBuffer);

		// The attribute number add
		this.addTag(true, CONFIG_TAG_NUMBER, auxBuffer);
		auxBuffer.append(Integer.toHexString(slot).getBytes());
		this.addTag(false, CONFIG_TAG_NUMBER, auxBuffer);

		// The attribute length add
		this.addTag(true, CONFIG_TAG_LENGTH, auxBuffer);
		// The length is the byte count of data in hex. For example, 300 bytes are written as
		// "12c".
		auxBuffer.append(Integer.toHexString(data.length).getBytes());
		this.addTag(false, CONFIG_TAG_LENGTH, auxBuffer);

		// The attribute data add
		this.addTag(true, CONFIG_TAG_DATA, auxBuffer);
		auxBuffer.append(data);
		this.addTag(false, CONFIG_TAG_DATA, auxBuffer);

		this.addTag(false, CONFIG_TAG_SLOT, auxBuffer);
		
		messageData.put(new Integer(slot), auxBuffer.getBytes());
	}

	public void addNetworkConfig(String name, String value)
			throws IllegalArgumentException {

		// This line verifies if the name string is a non-null value
		if (name == null) {
			throw new IllegalArgumentException(
					"name should not be null value");
		}

		// This line verifies if the value string is a non-null value
		if (value == null) {
			throw new IllegalArgumentException(
					"value should not be null value");
		}

		// This line put name-value data into the network config table
		networkConfig.put(name, value);
	}

	public void addStatistics(byte address, byte[] value)
			throws IllegalArgumentException {

		// This line verifies if the byte is a non-null value
		if (value == null) {
			throw new IllegalArgumentException(
					"value should not be a null value");
		}

		if (value.length != 2) {
			throw new IllegalArgumentException(
					"value should just have 2 array elements");
		}

		// This line put the value into the STAT table
		statTable.put(new Byte(address), value);
	}
	
	public byte[] toBytes()
	{
		// Serializes only once. After the closing tag is written, later calls return the same
		// bytes, and entries added afterwards never appear.
		if(!configTagClosed) {
			this.processLogoData();
			this.processMessageData();
			// 1 selects the MCT table and 2 the statistics table. Any other value writes nothing.
			this.processMctOrStatTable(1);
			this.processMctOrStatTable(2);
			this.processNetConfigTable();
			// Sections are written in the order logo, message, mct, statistics, network, then the
			// closing configuration tag.
			this.addTag(false, CONFIG_TAG_CONFIG);
			configTagClosed = true;
		}
		return dataBuffer.getBytes();
	}
	
	private void addTag(boolean open, String tag) {
		this.addTag(open, tag, null);
	}

	private void addTag(boolean open, String tag, ByteBuffer buffer) {
		
		// This lines verify if the ByteBuffer is a null value
		if(buffer == null) {
		
			/** 
			 * The destination ByteBuffer will be the principal 
			 * data-buffer of this object
			 */
			buffer = dataBuffer;
		}
				 
		// Writes "<tag>" or "</tag>" with no attributes and no escaping of the tag name.
		buffer.append(CONFIG_CHAR_LT);
		
		if (!open) {
			buffer.append(CONFIG_CHAR_FL);
		}
		
		buffer.append(tag.getBytes());
		buffer.append(CONFIG_CHAR_GT);
	}
	
	private void processMessageData() {
		
		// This line verifies if there is at least one message
		if(messageData.size() == 0)
			return;
		
		// These lines add the "message" attribute
		this.addTag(true, NetHttpConfig.CONFIG_TAG_MESSAGE);
		
		// These lines return a Iterator object to browse the message-data table
		Iterator values = messageData.values().iterator();
		
		// Slots come out in the order they were first added.
		while(values.hasNext())
		{
			// This line has the byte array that must be added to the dataBuffer
			byte[] data = (byte[]) values.next();
			
			// This line add the data to the serialized HTTP
			dataBuffer.append(data);
		}
		
		//These lines add the "/message" attribute
		this.addTag(false, NetHttpConfig.CONFIG_TAG_MESSAGE);
	}
	
	private void processLogoData() {
		
		// This line verifies if there is at least one logo
		if(logoData.size() == 0)
			return;
		
		// These lines add the "logo" attribute
		this.addTag(true, NetHttpConfig.CONFIG_TAG_LOGO);
		
		// These lines return a Iterator object to browse the logo-data table
		Iterator values = logoData.values().iterator();
		
		while(values.hasNext())
		{
			// This line has the byte array that must be added to the dataBuffer
			byte[] data = (byte[]) values.next();
			
			// This line add the data to the serialized HTTP
			dataBuffer.append(data);
		}
		
		//These lines add the "/logo" attribute
		this.addTag(false, NetHttpConfig.CONFIG_TAG_LOGO);
	}
	
	private void processMctOrStatTable(int table)
	{
		Object[] address = null;
		byte[] data = null;
		
		if(table == 1)
		{
			// This line verifies if the MCT table isn't empty
			if(mctTable.size() == 0)
				return;
			
			// This line add "mct" attribute
			this.addTag(true, NetHttpConfig.CONFIG_TAG_MCT);
			address = mctTable.keySet().toArray();
		}else
		if(table == 2)
		{
			// This line verifies if the STAT table isn't empty
			if(statTable.size() == 0)
				return;
			
			this.addTag(true, NetHttpConfig.CONFIG_TAG_STAT);
			address = statTable.keySet().toArray();
		} else
			return;
		
		for(int i = 0; i < address.length; i++)
		{
			// These lines add "slot" attribute
			this.addTag(true, NetHttpConfig.CONFIG_TAG_SLOT);
			
			// These lines add the "number" attribute
			this.addTag(true, NetHttpConfig.CONFIG_TAG_NUMBER);
			
			// This line adds the current slot in hexadecimal*ASCII (2 bytes)
			dataBuffer.append(Util.toHexString(((Byte) address[i]).intValue() & 0x000000FF, '0', 2, 2).getBytes());
			
			//These lines add the "/number" attribute
			this.addTag(false, NetHttpConfig.CONFIG_TAG_NUMBER);
			
			// These lines add the "data" attribute
			this.addTag(true, NetHttpConfig.CONFIG_TAG_DATA);
			
			if(table == 1)
				data = (byte[]) mctTable.get(address[i]);
			else
			if(table == 2)
				data = (byte[]) statTable.get(address[i]);
			
			// These lines adds the current data in hexadecimal*ASCII (4 bytes)
			dataBuffer.append(Util.toHexString(data[0] & 0xFF, '0', 2, 2).getBytes());
			// Each two-byte value becomes four hex characters. For example, {0x01, 0xAB} becomes
			// "01AB".
			dataBuffer.append(Util.toHexString(data[1] & 0xFF, '0', 2, 2).getBytes());
			
			//These lines add the "/data" attribute
			this.addTag(false, NetHttpConfig.CONFIG_TAG_DATA);
			
			// These lines add the "/slot" attribute
			this.addTag(false, NetHttpConfig.CONFIG_TAG_SLOT);
		}
		
		if(table == 1)
			this.addTag(false, NetHttpConfig.CONFIG_TAG_MCT);
		else
		if(table == 2)
			this.addTag(false, NetHttpConfig.CONFIG_TAG_STAT);
	}

	private void processNetConfigTable()
	{
		// This line verifies if the net_config table isn't empty
		if(networkConfig.size() == 0)
			return;
		
		// This line add "network" attribute
		this.addTag(true, NetHttpConfig.CONFIG_TAG_NET);
		
		// This line collects the names of the network configuration entries
		Object[] dataTags = networkConfig.keySet().toArray();
		
		for(int i = 0; i < dataTags.length; i++)
		{
			// This line extracts the name of the data
			String tag = (String) dataTags[i];
			
			// Names cannot be null because addNetworkConfig rejects them, so this check never
			// skips an entry.
			if(tag != null) {
					
				// This line add the current name of data
				this.addTag(true, tag);
		
				// This line extracts the data
				String data = (String) networkConfig.get(tag);
				
				// Values are written as raw text in the platform default charset, without
				// escaping.
				dataBuffer.append(data.getBytes());
				// This line add the current "/name of data"
				this.addTag(false, tag);
				
			}
		}
	
		// This line add "/network" attribute
		this.addTag(false, NetHttpConfig.CONFIG_TAG_NET);
	}
	private ByteBuffer dataBuffer = new ByteBuffer();
	private boolean configTagClosed = false;
	private Map mctTable;
	private Map statTable;
	private Map networkConfig;
	private Map logoData;
	private Map messageData;
	
	// Constant for serialized attributes
	private static final byte CONFIG_CHAR_LT = (byte) '<';
	private static final byte CONFIG_CHAR_GT = (byte) '>';
	private static final byte CONFIG_CHAR_FL = (byte) '/';
}
