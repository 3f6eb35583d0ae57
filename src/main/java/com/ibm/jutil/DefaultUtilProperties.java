package com.ibm.jutil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Properties read from a file that is looked for on the class path, on disk
 * and in the jar files of the class path. A file that cannot be found leaves
 * the properties empty and not loaded.
 */
public class DefaultUtilProperties implements UtilProperties {

	public DefaultUtilProperties(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Loads the properties from the file; a missing or unreadable file leaves
	 * them empty and not loaded.
	 */
	public void loadProperties() {
		InputStream is = null;
		// The callback fills propertyFilePath only when a path is reported; if it is still null
		// after loading, the URL lookup below supplies it.
		try {
			is = FileUtil.loadFile(fileName, true, true, new FileUtil.FindFilePath() {
				public void setFoundPath(String fullPath) {
					propertyFilePath = fullPath;
				}
			});
			properties.load(is);
			if (propertyFilePath == null) {
				// found by the class loader, which does not report a path
				propertyFilePath = FileUtil.findURL(fileName).toString();
			}
			loaded = true;
		} catch (Exception e) {
			// Any exception, including one from loading a null stream or from the URL lookup,
			// resets all three fields. isLoaded and getPropertyFilePath then never describe a
			// half-finished load.
			properties.clear();
			propertyFilePath = null;
			loaded = false;
		} finally {
			// Close failures are ignored, because the properties have already been read.
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true if the properties were read from their file.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Returns where the file was read from, or null if it was not found.
	 */
	public String getPropertyFilePath() {
		return propertyFilePath;
	}

	/**
	 * Returns the names of all properties.
	 */
	public Enumeration getPropertyNames() {
		return properties.propertyNames();
	}

	public boolean isPropertyDefined(String name) {
		return properties.getProperty(name) != null;
	}

	public String getStringProperty(String name) {
		return properties.getProperty(name);
	}

	public String getPropertyString(String name) {
		return properties.getProperty(name);
	}

	/**
	 * Missing, blank, non-numeric and out-of-range values all give 0, so 0 cannot tell an unset
	 * property from one set to 0.
	 */
	public int getIntProperty(String name) {
		try {
			return Integer.parseInt(properties.getProperty(name).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns true if the value is true, on or yes, in any case.
	 */
	public boolean getBooleanProperty(String name) {
		String value = properties.getProperty(name);
		if (value == null) {
			return false;
		}
		// Any value other than the three words gives false, including "1".
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on") || value.equalsIgnoreCase("yes");
	}

	/**
	 * Returns the items of the value, separated by commas or white space.
	 */
	public List getStringListProperty(String name) {
		List list = new ArrayList();
		String value = properties.getProperty(name);
		if (value != null) {
			// Empty items are skipped, so "a,, b" gives [a, b]. An undefined property gives a new
			// empty list, never null.
			StringTokenizer st = new StringTokenizer(value, ", \t\r\n");
			while (st.hasMoreTokens()) {
				list.add(st.nextToken());
			}
		}
		return list;
	}

	public MultiProperty getMultiProperty(String name) {
		List names = new ArrayList();
		Enumeration e = properties.propertyNames();
		while (e.hasMoreElements()) {
			String propertyName = (String) e.nextElement();
			// The dot is required, so for "net" a property "net.x" matches but "net" and "network"
			// do not. The order follows the Properties enumeration, which is not sorted.
			if (propertyName.startsWith(name + ".")) {
				names.add(propertyName);
			}
		}
		return new MultiProperty(names);
	}

	private String fileName;
	private String propertyFilePath = null;
	private boolean loaded = false;
	private Properties properties = new Properties();
}
