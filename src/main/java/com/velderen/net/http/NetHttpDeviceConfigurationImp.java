/*
 * Parses a tag-delimited byte array into three synchronized maps: named element values and two
 * byte-keyed tables. The constructor creates the maps and then parses the array, and setters later
 * overwrite entries. When the scanner meets an opening mct or stat tag, it hands off to
 * populateMap, which fills that table with two-byte entries keyed by index. The scanner then
 * resumes after them.
 */
package com.velderen.net.http;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is the Implementation of the interface
 * NetHttpDeviceConfiguration.
 * 
 * 
 */
public class NetHttpDeviceConfigurationImp implements
		NetHttpDeviceConfiguration {

	/**
	 * Constructor
	 * 
	 * @param data
	 *            byte array with the device configuration data
	 */
	public NetHttpDeviceConfigurationImp(byte[] data) {
		// The maps must exist before parseConfigData runs, because parsing writes straight into
		// them.
		mctTable = Collections.synchronizedMap(new HashMap());
		statisticTable = Collections.synchronizedMap(new HashMap());
		elementTable = Collections.synchronizedMap(new HashMap());

		parseConfigData(data);
	}

	public String getElement(String elementName) {
		if (elementTable.containsKey(elementName)) {
			// Decodes the stored bytes with the platform default charset.
			return new String((byte[]) (elementTable.get(elementName)));
		} else
			return null;
	}

	public byte[] getElementAsByteArray(String elementName) {
		if (elementTable.containsKey(elementName)) {
			return (byte[]) (elementTable.get(elementName));
		} else
			return null;
	}

	public byte[] getMct(byte key) {
		if (mctTable.containsKey(new Byte(key))) {
			return (byte[]) mctTable.get(new Byte(key));
		} else
			return null;
	}

	/**
	 * Returns the live synchronized map, so changes made by a caller affect this object.
	 */
	public Map getMct() {
		return mctTable;
	}

	protected Set getElements() {
		return elementTable.keySet();
	}

	public byte[] getStatistic(byte key) {
		if (statisticTable.containsKey(new Byte(key))) {
			return (byte[]) statisticTable.get(new Byte(key));
		} else
			return null;
	}

	public Map getStatistic() {
		return statisticTable;
	}

	public void setElement(String elementName, byte[] newValue) {
		elementTable.put(elementName, newValue);
	}

	public void setMct(byte key, byte[] newValue) {
		mctTable.put(new Byte(key), newValue);
	}

	public void setStatistic(byte key, byte[] newValue) {
		statisticTable.put(new Byte(key), newValue);
	}

	private void parseConfigData(byte[] data) {
		int openTagIndex = -1;
		int ltIndex = -1;
		int gtIndex = -1;
		String tag = "";
		String openTag = "";

		int i;
		for (i = 0; i < data.length; i++) {
			if (data[i] == LT_BYTE) {
				// ltIndex marks the first byte after '<', and gtIndex is cleared so that an
				// earlier '>' cannot close this tag.
				ltIndex = i + 1;
				gtIndex = -1;
			}

			if (data[i] == GT_BYTE) {
				gtIndex = i;
			}

			if (ltIndex >= 0 && gtIndex > 0) {
				byte[] nameBytes = Arrays.copyOfRange(data, ltIndex, gtIndex);
				tag = new String(nameBytes);

				// A tag containing "/" counts as closing and is stored only if it matches the last
				// opening tag. For example, with "<ip>1.2</ip>", openTagIndex is 4 and ltIndex is
				// 8, so bytes 4 to 6 ("1.2") are stored.
				if (tag.contains(BL)) {
					if (tag.substring(1).equals(openTag)) {
						elementTable.put(openTag, Arrays.copyOfRange(data,
								openTagIndex, ltIndex - 1));
					}
				} else {
					openTag = new String(nameBytes);
					openTagIndex = gtIndex + 1;
				}

				if (openTag.equals(TAG_MCT)) {
					// The returned index replaces i, so scanning skips the table bytes. Clearing
					// openTag stops the closing tag from being stored as an element.
					i = populateMap(mctTable, TAG_MCT, data, gtIndex);
					openTag = "";
				} else if (openTag.equals(TAG_STAT)) {
					i = populateMap(statisticTable, TAG_STAT, data, gtIndex);
					openTag = "";
				}

				ltIndex = -1;
				gtIndex = -1;
			}
		}
	}

	private int populateMap(Map map, String mapTag, byte[] data, int startIndex) {
		int dataByteIndex = -1;
		// Without a length tag, 512 bytes (256 entries) are read.
		int length = 512;
		int i;
		
		// go through map tag and determine no of map bytes and map value length
		for (i = startIndex; i < data.length; i++) {
			if (data[i] == LT_BYTE) {
				String tableInnerTag = new String(Arrays.copyOfRange(data,
						i + 1, i + 1 + TAG_DATA.length()));
				if (tableInnerTag.equals(TAG_DATA)) {
					// save position inside data element of map tag
					dataByteIndex = i + TAG_DATA.length();
					break;
				}

				// check for length
				tableInnerTag = new String(Arrays.copyOfRange(data, i + 1, i
						+ 1 + TAG_LENGTH.length()));
				if (tableInnerTag.equals(TAG_LENGTH)) {
					int j;
					for (j = i + 1 + TAG_LENGTH.length(); j < data.length; j++) {
						if (data[j] == LT_BYTE) {
							// The digits run from just after "<length>" up to the next '<'. For
							// example, "<length>4<" gives 4.
							String lengthString = new String(Arrays.copyOfRange(data, i + 2 + TAG_LENGTH.length(), j));
							length = Integer.parseInt(lengthString);
							
							break;
						}
					}
				}
			}
		}

		// extract data bytes and store them in map
		int tableIndex = 0;
		// Each entry takes two bytes, so a length of 4 yields keys 0 and 1.
		for (i = dataByteIndex + 2; i < dataByteIndex + length + 2; i += 2) {
			byte[] tableValue = { data[i], data[i + 1] };
			map.put(new Byte((byte) (tableIndex++ & 0xFF)), tableValue);
		}
		
		return dataByteIndex + length;
	}

	private byte LT_BYTE = 0x3C;
	private byte GT_BYTE = 0x3E;
	private String BL = "/";
	private String TAG_DATA = "data";
	private String TAG_LENGTH = "length";
	private String TAG_MCT = "mct";
	private String TAG_STAT = "stat";

	private Map mctTable;
	private Map statisticTable;
	private Map elementTable;
}
