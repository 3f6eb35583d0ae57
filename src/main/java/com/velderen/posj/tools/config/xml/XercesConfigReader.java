/*
 * Loads device settings from an XML file of DeviceConfiguration elements and writes them back,
 * with each ConfigurationProfile reference naming a separate profile XML file. Each referenced
 * file is parsed in turn, and the results are built into SimpleDeviceConfiguration and
 * SimpleConfigurationProfile objects. Those objects are kept in two Hashtables, keyed by device
 * address and by profile name. Saving builds a fresh DOM tree, adds a timestamp comment and
 * serializes it as indented UTF-8. All parsing goes through the parser of the shared instance, and
 * the last loaded or saved path is remembered as the target of save(Enumeration).
 */
package com.velderen.posj.tools.config.xml;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XercesConfigReader {

	/**
	 * Created lazily by getInstance. getParser always reads the parser from this object, so every
	 * object of this class parses with the same parser.
	 */
	protected static XercesConfigReader instance = null;
	/**
	 * Set by load before parsing and by save(Enumeration, String) after writing, and used as the
	 * target of save(Enumeration). It stays empty until one of those runs.
	 */
	private String currentFileName = "";
	/**
	 * Keyed by device address. A later device with the same address replaces the earlier one,
	 * because Hashtable.put overwrites.
	 */
	private Hashtable deviceEnumeration = new Hashtable();
	protected Document document = null;
	/**
	 * Every parse replaces the document this parser returns. The device file is parsed first and
	 * its Document is held in a local reference, and only then is each profile file parsed with
	 * this same parser.
	 */
	protected DOMParser domParser = new DOMParser();
	/**
	 * Keyed by profile name, collected from every profile file that any device references. A later
	 * profile with the same name replaces the earlier one.
	 */
	private Hashtable profileEnumeration = new Hashtable();

	/*
	 * set of all paths from all DeviceConfiguration
	 */
	private HashSet profilePaths = new HashSet();
	private Tracer tracer = null;

	
	public final static String CONFIGUTILITY_REG_POPULATOR_NAME_STRING = "ConfigUtility XML Entries Populator";

	/**
	 * Returns the shared instance, creating it on first use.
	 **/
	public static XercesConfigReader getInstance() {
		if (instance == null)
			instance = new XercesConfigReader();
		return instance;
	}

	public void clear() {
		deviceEnumeration.clear();
		profileEnumeration.clear();
		profilePaths.clear();
	}

	public Hashtable getDeviceEntries() {
		return deviceEnumeration;
	}

	public int getDeviceEntriesSize() {
		return getDeviceEntries().size();
	}

	public String getName() {
		return CONFIGUTILITY_REG_POPULATOR_NAME_STRING;
	}

	/** @return <code>Hashtable</code> all Profile configurations loaded. */
	public Hashtable getProfileEntries() {
		return profileEnumeration;
	}

	/** @return <code>int</code> all Profiles size configurations loaded. */
	public int getProfileEntriesSize() {
		return getProfileEntries().size();
	}

	public void load(String xmlFileName) throws Exception {
		if (getTracer().isOn()) {
			getTracer().println(
					  "Loading configurations from: "
						+ xmlFileName);
		}
		// Empties the tables first so they reflect only this file. If extraction fails partway,
		// the device table stays empty, but profiles added before the failure remain in the
		// profile table.
		clear();
		// Assigned before parsing, so even a failed load changes the file that save(Enumeration)
		// writes to.
		currentFileName = xmlFileName;
		InputStream is = getInputStream(xmlFileName);
		try {
			getParser().parse(new InputSource(is));
			document = getParser().getDocument();

			addDeviceConfigurations(extractDeviceConfigurations(document));
		} catch (Exception e) {
			if (Tracer.getInstance().isOn()) {
				getTracer().println(
						"Store Configuration File "
						+ xmlFileName
						+ " cannot be found! ");
			}
			// Any failure is rewrapped as a plain Exception that carries only the message, and
			// that includes a missing profile file. The original type and stack trace are not
			// kept.
			throw new  Exception(
					"Error parsing xml file " + e.getMessage());
		} finally {
			// Closes only the device file stream. Profile file streams are closed inside
			// extractDeviceConfigurations.
			is.close();
		}
	}

	public void save(
		ConfigurationProfile entry,
		String fileName)
		throws Exception {
		try (OutputStream os = new java.io.FileOutputStream(fileName)) {
			convertProfileToXml(entry, os);
		}
		if (getTracer().isOn()) {
			getTracer().println("Saved ProfileConfiguration entry into:" + fileName);
		}
	}

	public void save(java.util.Enumeration entries) throws Exception {
		// Writes back to the path last loaded or saved, not to a path given by the caller.
		try (OutputStream os = new java.io.FileOutputStream(currentFileName)) {
			convertEntriesToXml(entries, os);
		}
		if (getTracer().isOn()) {
			getTracer().println("Saved DeviceConfiguration entries into:" + currentFileName);
		}
	}

	public void save(Enumeration entries, String fileName)
		throws Exception {
		try (OutputStream os = new FileOutputStream(fileName)) {
			convertEntriesToXml(entries, os);
		}
		// Updated only after the write succeeds, so a failed save leaves the earlier target in
		// place.
		currentFileName = fileName;
		if (getTracer().isOn()) {
			getTracer().println(
					"Saved DeviceConfiguration entries into:" + fileName);
		}
	}

	protected void appendConfigurationElements(
			Document doc,
			org.w3c.dom.Element deviceEntryElement,
			SimpleConfigurationProfile entry) {

				java.util.Iterator i = entry.getElements().iterator();
				// The iterator is used only to test for emptiness, so a profile with no elements
				// gets no child elements.
				if (i.hasNext()) {

					addElements(doc, deviceEntryElement, entry.getElements());
				}

	}

	protected void appendCreationClassElement(
			Document doc,
			org.w3c.dom.Element deviceEntryElement,
			SimpleConfigurationProfile entry) {

				// Whitespace text nodes provide the layout. They are kept because the output
				// format sets preserve-space.
				deviceEntryElement.appendChild(doc.createTextNode("        "));
				org.w3c.dom.Element creationElement = doc.createElement("creation");
				Attr classAttr = doc.createAttribute("configurationClass");
				classAttr.setValue(entry.getImpClassName());
				creationElement.setAttributeNode(classAttr);
				creationElement.appendChild(doc.createTextNode("\n"));
				deviceEntryElement.appendChild(creationElement);
				deviceEntryElement.appendChild(doc.createTextNode("\n"));

	}

	protected void appendDescriptionElement(Document doc, org.w3c.dom.Element deviceEntryElement,
			SimpleDeviceConfiguration entry) {
		// An empty description writes no Description element. getDescription must not return null
		// here.
		if (entry.getDescription().equals("")) {
			return;
		}
		deviceEntryElement.appendChild(doc.createTextNode("        "));
		org.w3c.dom.Element creationElement = doc.createElement("Description");
		creationElement.setTextContent(entry.getDescription());
		deviceEntryElement.appendChild(creationElement);
		deviceEntryElement.appendChild(doc.createTextNode("\n"));
	}

	protected void appendProfilesElements(
			Document doc,
			org.w3c.dom.Element deviceEntryElement,
			SimpleDeviceConfiguration entry) {

				// A profile is written only as a filePath reference. Its contents go to a separate
				// file through save(ConfigurationProfile, String).
				if (!entry.getConfigurationProfiles().isEmpty()) {

					java.util.Iterator i =
					entry.getConfigurationProfiles().iterator();
					while (i.hasNext()) {
						String filePath = ((ConfigurationProfile) i.next()).getFilePath();
						deviceEntryElement.appendChild(doc.createTextNode("        "));
						org.w3c.dom.Element configElement =
						doc.createElement("ConfigurationProfile");
						Attr filePathAttr = doc.createAttribute("filePath");
						filePathAttr.setValue(filePath);
						configElement.setAttributeNode(filePathAttr);
						deviceEntryElement.appendChild(configElement);
						deviceEntryElement.appendChild(doc.createTextNode("\n"));
					}
				}
	}

	protected void convertEntriesToXml(Enumeration entries, OutputStream os) throws Exception {
		serializeDocument(entries, os);
	}

	protected void convertProfileToXml(ConfigurationProfile entry, OutputStream os) throws Exception {
		// The root is ConfigurationProfiles, and insertProfileInDoc adds a single profile under
		// it.
		DOMImplementationImpl domImpImpl =
			(DOMImplementationImpl) DOMImplementationImpl.getDOMImplementation();
		Document newDoc =
			domImpImpl.createDocument(null, "ConfigurationProfiles", null);
		insertProfileInDoc(newDoc, entry);
		insertDateSavedComment(newDoc);
		// The settings are UTF-8, indentation of 4 and preserved whitespace. A line width of 0
		// turns off line wrapping in this serializer.
		OutputFormat outFormat = new OutputFormat("xml", "UTF-8", true);
		outFormat.setStandalone(false);
		outFormat.setIndenting(true);
		outFormat.setIndent(4);
		outFormat.setPreserveSpace(true);
		outFormat.setLineWidth(0);
		PrintWriter outWriter = null;
		try {
			outWriter =
				new PrintWriter(
					new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8")));
		} catch (java.io.UnsupportedEncodingException ex) {
			if (getTracer().isOn()) {
				getTracer().println(
						"Error saving xml storeProfile: UnsupportedEncodingException.message = "
						+ ex.getMessage());
			}
		}

		if (outWriter != null) {
			XMLSerializer xmlSerializer = new XMLSerializer(outWriter, outFormat);
			// The writer is not closed here; output rests on the serializer flushing it, and the
			// caller closes the stream.
			xmlSerializer.serialize(newDoc);
		}
	}

	/**
	 * extractDefaultConfigurations method
	 * @param document org.w3c.dom.Document
	 * @param name java.lang.String
	 * @return java.util.Enumeration
	 */
	protected Enumeration extractDefaultConfigurations(
			Document document,
			String name) {

				// Makes one DefaultElement per matching element from the tag name alone;
				// attributes and text are not read. Any exception empties the list, so the result
				// is then an empty enumeration.
				Vector entries = new Vector();
				NodeList nodeList = document.getElementsByTagName(name);
				try {
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (node.getNodeType() == node.ELEMENT_NODE) {
							Element defaultElement =
							new DefaultElement(name);
							entries.addElement(defaultElement);
						}
					}
				} catch (Exception dce) {
					if (getTracer().isOn()) {
						getTracer().println("ConfigElements: " + name + " Parse failed!"+ dce.getMessage());
					}
					entries.clear();
				}
				return entries.elements();
	}

	protected Enumeration extractDeviceConfigurations(Document document) throws Exception {

		Vector entries = new Vector();
		// getElementsByTagName matches at any depth and returns elements in document order.
		NodeList nodeList = document.getElementsByTagName("DeviceConfiguration");

		try {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == node.ELEMENT_NODE) {
					org.w3c.dom.Element configEntryElement = (org.w3c.dom.Element) node;
					// DOM getAttribute returns an empty string for a missing attribute. An absent
					// port or timeout is therefore stored as "", and insertEntriesInDoc later
					// omits it on save.
					String address = configEntryElement.getAttribute("deviceAddress");
					String userName = configEntryElement.getAttribute("userName");
					String pass = configEntryElement.getAttribute("password");
					SimpleDeviceConfiguration deviceElement =
					new SimpleDeviceConfiguration(address, userName, pass);
					deviceElement.addAttribute("udpPort", configEntryElement.getAttribute("udpPort"));
					deviceElement.addAttribute("tcpPort", configEntryElement.getAttribute("tcpPort"));
					deviceElement.addAttribute("httpTimeout", configEntryElement.getAttribute("httpTimeout"));
					deviceElement.addAttribute("claimTimeout",configEntryElement.getAttribute("claimTimeout"));
					if (getTracer().isOn()) {
						getTracer().println("Building DeviceEntry address: "+ deviceElement.getDeviceAddress() + " User: "
								+ deviceElement.getUserName());
					}

					NodeList childList = configEntryElement.getChildNodes();
					for (int j = 0; j < childList.getLength(); j++) {
						Node configuration = childList.item(j);
						if (configuration.getNodeName().equals("ConfigurationProfile")
								&& configuration.getNodeType() == node.ELEMENT_NODE) {
							org.w3c.dom.Element pathElement = (org.w3c.dom.Element) configuration;
							String path = pathElement.getAttribute("filePath");
							// A profile path is resolved the same way as the device file: an
							// existing file first, then classpath directories, then the class
							// loader.
							InputStream is = getInputStream(path);
							// load this path into current document
							try {
								getParser().parse(new InputSource(is));
							} finally {
								is.close();
							}
							// Reassigns the parameter to the profile document. The loop still
							// walks the nodeList taken from the device document before this point.
							document = getParser().getDocument();
							Enumeration e = extractProfileConfigurations(document, path);
							while (e.hasMoreElements()) {
								ConfigurationProfile profile = (ConfigurationProfile)e.nextElement();
								// Records the path exactly as written in the device file, so save
								// can write the same reference back.
								profile.setAttribute("filePath", path);
								// The profile is registered globally by name and is also attached
								// to this device.
								addProfileConf(profile);
								deviceElement.addConfigurationProfile(profile);
							}
						}
					}

					entries.addElement(deviceElement);
				}
			}
		} catch (Exception dce) {
			if (getTracer().isOn()) {
				getTracer().println(
						"Devices Configurations cannot be parsed or Invalid XML file "
						+ dce.getMessage());
			}
			// The message is wrapped twice, once here and again by load. The caller sees "Error
			// parsing xml file Devices Configurations cannot be parsed or Invalid XML file"
			// followed by the cause's message.
			entries.clear();
			throw new Exception(
					"Devices Configurations cannot be parsed or Invalid XML file "
					+ dce.getMessage());
		}
		return entries.elements();

	}

	protected Enumeration extractProfileConfigurations(
			Document document,
			String path) {

				Vector entries = new Vector();
				// Every ConfigurationProfile element in the profile file becomes a profile, so one
				// file may define several.
				NodeList nodeList = document.getElementsByTagName("ConfigurationProfile");
				try {
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (node.getNodeType() == node.ELEMENT_NODE) {
							org.w3c.dom.Element configEntryElement = (org.w3c.dom.Element) node;

							SimpleConfigurationProfile profileElement =
							new SimpleConfigurationProfile(configEntryElement.getAttribute("name"), "configurationClass");

							NodeList childList = configEntryElement.getChildNodes();

							NamedNodeMap nmap = configEntryElement.getAttributes();
							// Copies every XML attribute, including name. The name is then set
							// explicitly and filePath is added.
							addNodeAttributes(nmap, profileElement);
							profileElement.setName(configEntryElement.getAttribute("name"));
							profileElement.addAttribute("filePath", path);
							if (getTracer().isOn()) {
								getTracer().println(
										"Building ProfileEntry name: "
										+ profileElement.getName());
							}
							for (int j = 0; j < childList.getLength(); j++) {
								Node child = childList.item(j);
								// Text nodes are named "#text", so only a real creation element
								// reaches the cast. All other children go to addConfigElementNode,
								// which ignores anything that is not an element.
								if (child.getNodeName().equals("creation")) {
									org.w3c.dom.Element element = (org.w3c.dom.Element) child;
									profileElement.setImpClassName(
											element.getAttribute("configurationClass"));
								} else {
									addConfigElementNode(child, profileElement);
								}
							}
							entries.addElement(profileElement);
						}
					}
				} catch (Exception pce)
				{
					if (getTracer().isOn())
					{
						getTracer().println("Profile Configuration cannot be parsed or Invalid XML file "+ pce.getMessage());
					}
					// A bad profile file produces no exception, only an empty result, so the
					// device simply gets no profiles from it.
					entries.clear();
				}
				return entries.elements();
	}

	protected InputStream findFileInClasspath(String fileName) {

		String classpath = System.getProperty("java.class.path");
		String pathSeparator = System.getProperty("path.separator");
		String fileSeparator = System.getProperty("file.separator");
		InputStream is = null; // must be returned

		// A name starting with "." or the file separator is treated as a path and opened directly.
		// If opening fails, null is returned.
		if (fileName.startsWith(".") || fileName.startsWith(fileSeparator))
		// the file name already is a path, open it directly
		{
			try {
				is =
					new BufferedInputStream(
							new java.io.FileInputStream(fileName));
			} catch (IOException ioe) {
				is = null;
			}
		} else {
			String path = "";
			Vector jarZipFilesVector = new Vector();
			StringTokenizer st = new StringTokenizer(classpath, pathSeparator, false);
			// iterate the directories
			// search the file in the classpath
			while (st.hasMoreTokens()) {
				try {
					// Each classpath directory is tried in order. For example, with classpath
					// "/opt/app/classes:lib/x.jar" and name "conf/dev.xml",
					// "/opt/app/classes/conf/dev.xml" is tried. A failed open throws and is
					// swallowed, and the search continues with the next entry.
					path = st.nextToken().trim();
					if (path.equals("")) {
						// skip empty classpath entries
					} else if (path.length() > 4
							&& (path.endsWith(".zip") || path.endsWith(".jar"))) {
						jarZipFilesVector.addElement(path);
					} else {
						// build the name of the resource with the path of the classpath
						String absoluteFileName =
							path
							+ (fileName.startsWith(fileSeparator)
									|| path.endsWith(fileSeparator)
									? ""
											: fileSeparator)
									+ fileName;
						is =
							new BufferedInputStream(
									new java.io.FileInputStream(absoluteFileName));
						// The first directory in which the file opens wins.
						break;
					}
				} catch (Exception e) {
				}
			}
		}

		// The result is null when nothing was found. getInputStream then falls back to the class
		// loader.
		return is;
	}

	protected InputStream getInputStream(String xmlFileName) throws Exception {

		// A null or empty name is rejected before any lookup.
		if (xmlFileName == null || xmlFileName.equals("")) {
			throw new FileNotFoundException("File not found with name "
					+ xmlFileName);
		}
		InputStream is = null;
		File xmlFile = new File(xmlFileName);

		try {
			// Lookup order is a file relative to the working directory, then classpath
			// directories, then a class loader resource, which can also come from inside a jar.
			if (xmlFile.exists()) {
				is = new FileInputStream(xmlFile);
			} else {
				is = findFileInClasspath(xmlFileName);
			}

			if (is == null) {
				is = this.getClass().getClassLoader().getResourceAsStream(xmlFileName);
			}

			if (is == null) {
				throw new FileNotFoundException("File not found");
			} else {
				return is;
			}

		} catch (Exception e) {
			if (getTracer().isOn()) {
				getTracer().println(
						"Store Configuration File "
						+ xmlFileName
						+ " cannot be found! ");
			}
			// After tracing, the original exception is rethrown unchanged.
			throw e;
		}

	}

	protected DOMParser getParser() {
		// Taken from the shared instance, so even a separately created object or a subclass parses
		// with the singleton's parser.
		return getInstance().domParser;
	}

	protected void insertDateSavedComment(Document document) throws Exception {
		// DateFormat.getInstance formats date and time in the default locale's short style.
		String dateString =
			DateFormat.getInstance().format(
					new Date(System.currentTimeMillis()));
		String commentString = "Saved by Configuration Utility  on " + dateString;
		Comment comment = document.createComment(commentString);
		// The comment becomes the root's first child, preceded by a newline. It runs after the
		// entries are inserted, so the appended newline ends up as the root's last child.
		document.getDocumentElement().insertBefore(
				comment,
				document.getDocumentElement().getFirstChild());
		document.getDocumentElement().insertBefore(
				document.createTextNode("\n"),
				comment);
		document.getDocumentElement().appendChild(document.createTextNode("\n"));
	}

	protected void insertEntriesInDoc(Document doc, Enumeration entries) {

		while (entries.hasMoreElements()) {
			SimpleDeviceConfiguration entry =
				(SimpleDeviceConfiguration) entries.nextElement();

				// Each entry must be a SimpleDeviceConfiguration, or the cast throws. An entry
				// with a null address is skipped.
				if (entry.getDeviceAddress() != null) {
					org.w3c.dom.Element deviceEntry = doc.createElement("DeviceConfiguration");
					if (getTracer().isOn()) {
						getTracer().println("Building ProfileEntry deviceAddress: "
								+ deviceEntry.getAttribute("deviceAddress"));
					}
					// Add configuration attributes
					Attr deviceAttr = doc.createAttribute("deviceAddress");
					deviceAttr.setValue(entry.getDeviceAddress());
					deviceEntry.setAttributeNode(deviceAttr);
					deviceAttr = doc.createAttribute("userName");
					deviceAttr.setValue(entry.getUserName());
					deviceEntry.setAttributeNode(deviceAttr);
					deviceAttr = doc.createAttribute("password");
					deviceAttr.setValue(entry.getPassword());
					deviceEntry.setAttributeNode(deviceAttr);
					// The optional port and timeout attributes are written back when they are set
					String[] optional = { "udpPort", "tcpPort", "httpTimeout", "claimTimeout" };
					for (int k = 0; k < optional.length; k++) {
						// Only non-empty values are written. Since load stores a missing attribute
						// as "", a load followed by a save keeps an absent attribute absent.
						if (!entry.getAttribute(optional[k]).equals(""))
							deviceEntry.setAttribute(optional[k], entry.getAttribute(optional[k]));
					}

					deviceEntry.appendChild(doc.createTextNode("\n"));
					insertEntryInDoc(doc, deviceEntry, entry);
				}
		}

	}

	protected void insertEntryInDoc(
			Document doc,
			org.w3c.dom.Element deviceEntryElement,
			SimpleDeviceConfiguration entry) {

				appendDescriptionElement(doc, deviceEntryElement, entry);
				appendProfilesElements(doc, deviceEntryElement, entry);
				// Each device is surrounded by newline-and-indent text nodes, so two such nodes
				// sit between consecutive devices.
				doc.getDocumentElement().appendChild(doc.createTextNode("\n    "));
				doc.getDocumentElement().appendChild(deviceEntryElement);
				doc.getDocumentElement().appendChild(doc.createTextNode("\n    "));
	}

	protected void insertProfileEntryInDoc(
			Document doc,
			org.w3c.dom.Element deviceEntryElement,
			SimpleConfigurationProfile entry) {
		appendCreationClassElement(doc, deviceEntryElement, entry);
		appendConfigurationElements(doc, deviceEntryElement, entry);
		doc.getDocumentElement().appendChild(doc.createTextNode("\n    "));
		doc.getDocumentElement().appendChild(deviceEntryElement);
		doc.getDocumentElement().appendChild(doc.createTextNode("\n    "));
	}

	protected void insertProfileInDoc(Document doc, ConfigurationProfile confEntry) {

		// A profile with no class name writes nothing, leaving only the date comment under the
		// root. A profile that has one must be a SimpleConfigurationProfile for the cast to
		// succeed.
		if (confEntry.getImpClassName() != null && !confEntry.getImpClassName().equals(""))
		{
			SimpleConfigurationProfile entry = (SimpleConfigurationProfile)confEntry;
			org.w3c.dom.Element profileEntry =
						doc.createElement("ConfigurationProfile");
			if (entry.getFilePath() == null || entry.getFilePath().equals("")) {
				// Changes the caller's profile: an empty filePath is set to the profile name.
				entry.setAttribute("filePath", entry.getName());
			}
			// Add configuration attributes
			Attr deviceAttr = doc.createAttribute("name");
			if (getTracer().isOn()) {
				getTracer().println(
						"Building ProfileEntry name: "
						+ entry.getName());
			}
			deviceAttr.setValue(entry.getName());
			profileEntry.setAttributeNode(deviceAttr);
			profileEntry.appendChild(doc.createTextNode("\n"));
			insertProfileEntryInDoc(doc, profileEntry, entry);
		}
	}

	protected void serializeDocument(Enumeration entries, OutputStream os)
	throws Exception {
		// The root is DeviceConfigurations, the element the loader searches under.
		Document newDoc = createEmptyDocument();
		insertEntriesInDoc(newDoc, entries);
		insertDateSavedComment(newDoc);
		OutputFormat outFormat = new OutputFormat("xml", "UTF-8", true);
		outFormat.setStandalone(false);
		outFormat.setIndenting(true);
		outFormat.setIndent(4);
		outFormat.setPreserveSpace(true);
		outFormat.setLineWidth(0);

		PrintWriter outWriter = null;
		try {
			outWriter =
				new PrintWriter(
					new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8")));
		} catch (java.io.UnsupportedEncodingException ex) {
			if (getTracer().isOn()) {
				getTracer().println(
						"Error saving xml storeProfile: UnsupportedEncodingException.message = "
						+ ex.getMessage());
			}
		}
		if (outWriter != null) {
			XMLSerializer xmlSerializer = new XMLSerializer(outWriter, outFormat);
			xmlSerializer.serialize(newDoc);
		}
	}

	/**
	 * addDeviceConfigurations method
	 * @param devices java.util.Enumeration
	 */
	private void addDeviceConfigurations(java.util.Enumeration devices) {
		while (devices.hasMoreElements())
		{
			DeviceConfiguration device = (DeviceConfiguration)devices.nextElement();
			// A device with a null or empty address is left out of the table.
			if (device.getDeviceAddress() != null && !device.getDeviceAddress().equals(""))
			{
				deviceEnumeration.put(device.getDeviceAddress(), device);
			}
		}
	}

	/**
	 * addProfileConf method
	 * @param profile com.velderen.posj.tools.config.xml.ConfigurationProfile
	 */
	private void addProfileConf(com.velderen.posj.tools.config.xml.ConfigurationProfile profile) {
		// A profile with a null or empty name is left out of the table, although it is still
		// attached to its device.
		if ((profile.getName() != null) && !profile.getName().equals(""))
		{
			profileEnumeration.put(profile.getName(), profile);
		}
	}

	/**
	 * addConfigElementNode method
	 * @param child org.w3c.dom.Node
	 * @param profileElement com.velderen.posj.tools.config.xml.Element
	 */
	private void addConfigElementNode(Node child, Element profileElement) {

		// Text, comment and other non-element nodes are dropped, so only the element tree is kept.
		if (child.getNodeType() != Node.ELEMENT_NODE){
			return;
		}
		Element element = new DefaultElement(child.getNodeName());
		if (getTracer().isOn()) {
			getTracer().println("Added = <"+child.getNodeName()+"> to <"+profileElement.getElementName()+">");

		}
		// getTextContent joins the text of all descendants, so a parent's value also contains the
		// text of its nested elements.
		element.setValue(child.getTextContent());
		
		NamedNodeMap nmap = child.getAttributes();
		addNodeAttributes(nmap, element);
		NodeList nodeChilds = child.getChildNodes();
		for (int i = 0; i < nodeChilds.getLength(); i++) {
			addConfigElementNode(nodeChilds.item(i), element);
		}
		// The element is attached only after its whole subtree has been built.
		profileElement.addConfigElement(element);
	}

	/**
	 * addElements method
	 * @param doc org.w3c.dom.Document
	 * @param deviceEntryElement org.w3c.dom.Element
	 * @param elements java.util.List of configuration elements
	 */
	private void addElements(Document doc, org.w3c.dom.Element deviceEntryElement, java.util.List elements) {
		Iterator i = elements.iterator();
		while (i.hasNext()) {

			Element element = (Element) i.next();
			deviceEntryElement.appendChild(doc.createTextNode("        "));
			org.w3c.dom.Element configElement = doc.createElement(element.getElementName());
			// Each element is written with its attributes and, nested, its own elements; only
			// attributes are written, not element text.
			Hashtable m = element.getElementAttributes();
			Iterator it = m.keySet().iterator();
			while (it.hasNext())
			{
				String attrName = (String) it.next();
				Attr elementAttr = doc.createAttribute(attrName);
				// Values are written with toString, so a value of any type becomes its string
				// form.
				elementAttr.setValue(m.get(attrName).toString());

				configElement.setAttributeNode(elementAttr);
			}
			// The recursion writes nested elements inside this one. An element with an empty list
			// gets no children.
			addElements(doc, configElement, element.getElements());

			deviceEntryElement.appendChild(configElement);
			deviceEntryElement.appendChild(doc.createTextNode("\n    "));
		}

	}

	/**
	 * addNodeAttributes method
	 * @param nmap org.w3c.dom.NamedNodeMap
	 * @param element com.velderen.posj.tools.config.xml.Element
	 */
	private void addNodeAttributes(NamedNodeMap nmap, Element element) {
		for (int i = 0; i < nmap.getLength(); i++) {
			Node n = nmap.item(i);
			if (getTracer().isOn()) {
				getTracer().println(
						"Element = <" + element.getElementName() + "> " +
							"AtributeName= " + n.getNodeName() + " Value= " + n.getNodeValue());
			}
			
			// Every attribute is copied as a name and value string pair.
			element.addAttribute(n.getNodeName(), n.getNodeValue());

		}
	}

	/**
	 * createEmptyDocument method
	 * @return org.w3c.dom.Document
	 */
	private Document createEmptyDocument() {
		DOMImplementationImpl domImpImpl =
			(DOMImplementationImpl) DOMImplementationImpl.getDOMImplementation();
		Document doc =
			domImpImpl.createDocument(null, "DeviceConfigurations", null);
		return doc;
	}

	/**
	 * getTracer method
	 * @return com.ibm.jutil.tracing.Tracer
	 */
	private Tracer getTracer() {

		// Created once per object on first use, always with the same fixed tracer names.
		if (tracer == null) {
			String className = this.getClass().getName();
			className =
				className.substring(
						className.lastIndexOf('.') + 1);
			tracer =
				TracerFactory.getInstance().createTracer("4610Utility", "XercesPopulator");
		}

		return tracer;
	}

}
