/*
 * Builds a single configuration upload for a networked POS printer from the <GeneralConfig>
 * sections of a configuration profile. specificExecution fires a task-started event and walks each
 * GeneralConfig element. For each one it validates the child element names, then feeds Logo, MCT,
 * Messages, Statistic and NetworkConfig children into the shared netConfig accumulator, in that
 * fixed order, through the append methods. Any exception from validation or appending ends the
 * task as failed before anything is sent. Only after every section is accumulated is one POST
 * request built and sent over the device's HTTP session. Logo handling loads, scales and streams
 * images, using the instance fields as per-slot scratch state and recording sizes in 8-dot units.
 */
package com.velderen.posj.tools.config.tasks;

import com.ibm.jutil.FileUtil;
import com.ibm.jutil.Util;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.ibm.posj.POSPrinterCmdConst;
import com.ibm.posj.printer.DefaultImageStreamProducer;
import com.ibm.posj.printer.PrinterImageUtility;
import com.ibm.posj.util.PrintBitmapBWImageFilter;
import com.velderen.net.NetConst;
import com.velderen.net.NetException;
import com.velderen.net.http.NetHttpConfig;
import com.velderen.net.http.NetHttpConfigImp;
import com.velderen.net.http.NetHttpPOSUtilityImp;
import com.velderen.net.http.NetHttpSession;
import com.velderen.posj.tools.config.Device;
import com.velderen.posj.tools.config.DeviceConst;
import com.velderen.posj.tools.config.event.DeviceStatusUpdateEvent;
import com.velderen.posj.tools.config.xml.ConfigurationProfile;
import com.velderen.posj.tools.config.xml.Element;

import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImagingOpException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Handles the General Configuration for network devices.
 */
public class GeneralConfiguration extends AbstractUpdateConfiguration {

	// Members
	private String widthParam = ""; // Width from Logo profile
	private String erase = ""; // Erase param from Logo profile
	/**
	 * specificExecution appends the device's serial_number element to this value, which starts
	 * empty; getDetails shows it.
	 */
	private String serialNumber = "";
	private String fileName = ""; // File name parameter from Logo Element
	private String slot = ""; // Slot parameter from Logo Element
	private String station = ""; // Station parameter from Logo Element
	/**
	 * Filled from the mctRestricted attribute; only the value "false", in any case, lets Statistic
	 * elements pass checkValidElements and appendStatisticsConfiguration.
	 */
	private String isRestricted = "true";
	/**
	 * Image stream of the logo slot currently being processed, handed to netConfig.addLogoData.
	 */
	byte[] data;
	/**
	 * Either a dot width from 1 to the station maximum, or PTR_BM_ASIS, which is then replaced by
	 * the loaded image's own pixel width.
	 */
	private int realWidth; // Real width of the Logo
	private int realSlot; // Real slot number of the Logo
	private int realStation; // Real station for the Logo
	private boolean realErase; // Real erase flag for the setLogo command
	private ConfigurationProfile configProfile = null;
	// Utility
	protected Tracer tracer = TracerFactory.getInstance().createTracer("4610Utility", "LogoDownloadConfiguration");
	/**
	 * Collects every logo, MCT, message, statistic and network entry across all sections;
	 * specificExecution turns it into the one POST body.
	 */
	protected NetHttpConfig netConfig = new NetHttpConfigImp();
	/**
	 * Static, so the lazily built MCT table from getSpecificMcts is shared by all instances.
	 */
	private static Map map = null;

	// Consts
	private int PRT_BMP_SIZE_RATION = 8; // Ration between image and print sizes
	private int PRT_BMP_SIZE_MIN = 1; // Minimum allowed print width in bytes
	/**
	 * getMaxStationDots returns these limits, which bound a numeric logo width and cap
	 * getBitmapWidth at 59 units for slip and 72 units for receipt.
	 */
	private final int MAX_SLIP_SIZE = 472; // Slip maximum bitmap dots
	private final int MAX_RECEIPT_SIZE = 576; // Receipt maximum bitmap dots
	private final String RECEIPT_STATION = "RECEIPT"; // String for receipt
														// station
	private final String SLIP_STATION = "SLIP"; // String for slip station
	private final String MISSING_ATTRIBUTE_STR = "Attribute not present or empty"; // Exception
																					// message
	public static final String IBM_POSPRINTER_LOW_PAPER_SENSING = "lowPaperSensing";
	public static final int MCT_38 = 38;

	public static final String IBM_POSPRINTER_CRITICALLY_LOW_SENSING = "criticallyLowPaperSensing";
	public static final int MCT_39 = 39;
	public static final String IBM_POSPRINTER_CALIBRATION_CONSTANT = "calibrationConstant";
	public static final int MCT_40 = 40;
	public static final String IBM_POSPRINTER_PARTIAL_CUT_DETECTION = "partialCutDetection";
	public static final int MCT_41 = 41;
	public static final String IBM_POSPRINTER_PAPER_MOTION_DETECT = "paperMotionDetection";
	public static final int MCT_131 = 131;
	public static final String IBM_POSPRINTER_LOW_PAPER_DETECTION_DISABLED = "lowPaperDetectionDisabled";
	public static final String IBM_POSPRINTER_LOW_PAPER_LED_DISABLED = "lowPaperLEDDisabled";
	private static final String IPV4_PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

	/**
	 * Default constructor.
	 * 
	 * @param d
	 *            non-null device instance.
	 */
	public GeneralConfiguration(Device d, ConfigurationProfile cp) {
		super(d, cp);
		device = d;
		configProfile = cp;
	}

	/**
	 * Task's specific execution
	 */
	public void specificExecution() {
		// Clears error state left by an earlier run of the same task.
		exception = null;
		errorMessage = "";

		// Send general configuration
		NetHttpSession session = device.getNetPOSDevice().getHttpSession();
		NetHttpPOSUtilityImp utility = new NetHttpPOSUtilityImp();
		serialNumber += device.getNetHttpDeviceConfig().getElement("serial_number");

		// The start event is fired before any validation, so listeners see a start even for a
		// profile that then fails.
		getDevice().getDeviceEventHelper().fireStatusEvent(
				new DeviceStatusUpdateEvent(getDevice(), DeviceConst.SUE_TASK_STARTED, this));

		if (!configProfile.hasElement("GeneralConfig")) {
			errorMessage = "No GeneralConfig tag found ";
			// With no GeneralConfig tag the task fails, and nothing is sent.
			result = DeviceConst.SUE_TASK_FAILED;
			return;
		}

		// All sections add to the same netConfig, so several GeneralConfig elements merge into one
		// request.
		Iterator generalConfigurations = configProfile.getElements("GeneralConfig").iterator();
		while (generalConfigurations.hasNext()) {

			/*
			 * All elements for configuration are collected and it is checked if all section elements that should be used for the
			 * configuration are correctly identified.
			 */

			Element generalConfig = (Element) generalConfigurations.next();

			// A GeneralConfig with no children is skipped without validation or reading
			// mctRestricted.
			if (!generalConfig.getElements().isEmpty()) {
				try {
					// Read before checkValidElements, which depends on it to accept or reject
					// Statistic elements.
					this.isRestricted = configProfile.getElementAttribute("GeneralConfig", "mctRestricted");

					// Names are checked before any append, so an unknown child fails the section
					// before it adds anything.
					checkValidElements(generalConfig.getElements());

					// If a later append throws, entries from earlier appends stay in netConfig,
					// but the return below means nothing is posted.
					appendLogoConfiguration(generalConfig.getElements("Logo"));
					appendMCTConfiguration(generalConfig.getElements("MCT"));
					appendMessageConfiguration(generalConfig.getElements("Messages"));
					appendStatisticsConfiguration(generalConfig.getElements("Statistic"));
					appendNetworkConfiguration(generalConfig.getElements("NetworkConfig"));
				} catch (Exception e) {
					// Only the message is kept here; the exception field is set only for a
					// non-numeric logo slot.
					errorMessage = e.getMessage();
					result = DeviceConst.SUE_TASK_FAILED;
					return;
				}
			}
		}

		try {
			// Built from everything accumulated by the append methods across all sections.
			byte[] logoRequest = utility.createPostConfigRequest(this.netConfig);

			session.doPost(NetConst.URL_UPLOAD_CONFIG, logoRequest);

			// Success is set only after the POST returns without a NetException.
			result = DeviceConst.SUE_TASK_SUCCESS;
		} catch (NetException ne) {
			this.exception = ne;
			this.errorMessage = ne.getMessage();
			result = DeviceConst.SUE_TASK_FAILED;
		}
	}

	/**
	 * Detailed information of device configuration.
	 * 
	 * @return detailed info.
	 */
	public String getDetails() {
		// Serial number followed by the profile name in parentheses.
		return this.serialNumber + " (" + this.configProfile.getName() + ")";
	}

	/**
	 * Handles LogoConfiguration
	 * 
	 * @param logoElements
	 */
	protected void appendLogoConfiguration(List logoElements) throws Exception {
		if (logoElements.isEmpty())
			return;

		List slotList = new ArrayList();
		Iterator slotIterator = null;
		Iterator iterator = logoElements.iterator();
		Element currentElement = null;

		// Get the erase parameter
		while (iterator.hasNext()) {
			currentElement = (Element) iterator.next();
			// Each Logo element's erase is read and overwrites the field, so the loop below uses
			// the last one.
			this.erase = currentElement.getAttribute("erase").trim();

			if (erase.equals(""))
				throw new IllegalArgumentException("Attribute not present or empty: " + "erase");
			// This check is case-sensitive, so "yes" is rejected here even though realErase later
			// compares ignoring case.
			if (!(erase.equals("YES") || erase.equals("NO")))
				throw new IllegalArgumentException("Attribute 'erase' is not set for <Logo>");

			// Slots from all Logo elements are pooled into one list.
			slotList.addAll(currentElement.getElements("slot"));
		}

		// Each Logo element's erase value is checked above; the last one decides YES/NO for every
		// slot gathered from all Logo elements.

		slotIterator = slotList.iterator();
		// Logo elements that hold no slot children fail the task.
		if (!slotIterator.hasNext())
			throw new IllegalArgumentException("No <slot> element is defined");

		while (slotIterator.hasNext()) {
			currentElement = (Element) slotIterator.next();

			// Parse logo profile
			if (currentElement.getAttribute("width").equals(""))
				throw new IllegalArgumentException(MISSING_ATTRIBUTE_STR + ": " + "width");
			// These checks use the untrimmed attribute. A value of only spaces passes here, trims
			// to empty, and then fails the station or number parsing below.
			if (currentElement.getAttribute("fileName").equals(""))
				throw new IllegalArgumentException(MISSING_ATTRIBUTE_STR + ": " + "fileName");
			if (currentElement.getAttribute("number").equals(""))
				throw new IllegalArgumentException(MISSING_ATTRIBUTE_STR + ": " + "number");
			if (currentElement.getAttribute("station").equals(""))
				throw new IllegalArgumentException(MISSING_ATTRIBUTE_STR + ": " + "station");

			this.widthParam = currentElement.getAttribute("width").trim();
			this.fileName = currentElement.getAttribute("fileName").trim();
			this.slot = currentElement.getAttribute("number").trim();
			this.station = currentElement.getAttribute("station").trim();

			try {
				// A non-numeric slot is also stored in the exception field before being rethrown.
				this.realSlot = Integer.parseInt(slot);
			} catch (NumberFormatException nfe) {
				exception = nfe;
				throw new NumberFormatException("Invalid slot number - Not a number: " + this.slot);
			}
			// Slots run from 1 to 255, so "0" and "256" are rejected.
			if ((realSlot < 1) || (realSlot > 255)) {
				throw new IllegalArgumentException("Invalid slot number: " + this.realSlot);
			}

			// Parse station information
			if (this.station.equalsIgnoreCase(RECEIPT_STATION))
				this.realStation = POSPrinterCmdConst.PTR_S_RECEIPT;
			else if (this.station.equalsIgnoreCase(SLIP_STATION))
				this.realStation = POSPrinterCmdConst.PTR_S_SLIP;
			else
				throw new IllegalArgumentException("Not a valid station" + this.station);

			// Parse real width
			if (this.widthParam.equalsIgnoreCase("AS_IS"))
				this.realWidth = POSPrinterCmdConst.PTR_BM_ASIS;
			else {
				try {
					this.realWidth = Integer.parseInt(this.widthParam);
				} catch (NumberFormatException nfe) { // Not a number
					throw new NumberFormatException("Invalid width value: " + this.widthParam);
				}

				// The limit depends on the station already parsed. For example, 600 on receipt
				// exceeds 576 ("too big"), while 500 is fine on receipt but too big for slip
				// (472).
				if ((this.realWidth < 1) || this.realWidth > getMaxStationDots(this.realStation)) {
					String error;
					if (this.realWidth < 1) {
						error = "Invalid width value: " + this.realWidth;
					} else {
						error = "Width value is too big: " + this.realWidth;
					}
					throw new IllegalArgumentException(error);
				}
			}

			// Parse real erase
			realErase = erase.equalsIgnoreCase("YES");

			/* ---LOGO FILE VALIDATION--- */
			PrinterImageUtility prtUtil = new PrinterImageUtility();
			Image image = null;
			Container container = new Container();

			if ((this.fileName != null) && (!fileName.equals(""))) {
				URL url;

				try {
					// The name is first tried as a URL; the stream is opened and closed only to
					// check that it can be reached. The image is then built from the URL and
					// passed through the black-and-white filter. A MalformedURLException falls
					// through to loading it as a file.
					url = new URL(this.fileName);
					InputStream is = url.openStream();
					is.close();

					PrintBitmapBWImageFilter bwFilter = new PrintBitmapBWImageFilter();
					image = Toolkit.getDefaultToolkit().createImage(url);
					image = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), bwFilter));
				} catch (MalformedURLException mue) {
					// do nothing, it's not a URL, it's most likely a file
				} catch (FileNotFoundException fnfe) {
					// Other I/O failures are not caught here; they propagate, and
					// specificExecution records the task as failed.
					throw new FileNotFoundException("File not found " + fnfe.getMessage());
				}

				try {
					// A null image means the name was not a URL, so it is loaded as a file through
					// prtUtil with the shared container.
					if (image == null) {
						image = prtUtil.loadFileImage(this.fileName, true, container);
					}
				} catch (IllegalArgumentException iae) {
					throw new IllegalArgumentException("Logo file not found: " + this.fileName);
				} catch (ImagingOpException ioe) {
					throw new ImagingOpException("Invalid imaging format: " + this.fileName);
				}

				// A numeric width scales the image through prtUtil with the requested width, the
				// station maximum and further limits passed as arguments. AS_IS keeps the image
				// unscaled and takes its pixel width, which is not checked against the station
				// maximum here; getBitmapWidth caps it later.
				if (this.realWidth != POSPrinterCmdConst.PTR_BM_ASIS) {
					image = prtUtil.scaleImage(image, container, this.realWidth, getMaxStationDots(this.realStation), 255 * 8,
							64000);
				} else {
					this.realWidth = image.getWidth(container);
				}
			}

			// The station code, receipt or slip, goes to the stream producer as a byte.
			this.data = prtUtil.getImageStream(image, container, (byte) this.realStation, new DefaultImageStreamProducer());

			if (this.getTracer().isOn()) {
				// Traces the stream size per slot only when the tracer is on.
				getTracer().println("Logo in slot " + this.slot + " data size:" + this.data.length + " bytes");
			}

			// Sizes are passed in 8-dot units. For example, a 576x100 receipt image gives width
			// (575/8)+1 = 72 and height (99/8)+1 = 13.
			this.netConfig.addLogoData(this.realErase, this.realSlot, getBitmapWidth(image.getWidth(null)),
					getBitmapHeight(image.getHeight(null)), this.data);
		}// while
	}

	/**
	 * Handles MCTConfiguration
	 * 
	 * @param mctElements
	 */
	protected void appendMCTConfiguration(List mctElements) throws Exception {
		// MCT entries are not gated by mctRestricted.
		if (mctElements.isEmpty())
			return;

		Iterator i = mctElements.iterator();

		while (i.hasNext()) {
			Element info = (Element) i.next();

			String stringAddress = info.getAttribute("number").trim();
			String stringValue = info.getAttribute("value").trim();

			// Passes 10 for the number and 16 for the value, so address and value are read
			// differently.
			int address = Util.getIntFromString(stringAddress, stringAddress.length(), 10);
			int value = Util.getIntFromString(stringValue, stringValue.length(), 16);

			// The address must be one of the map's values (38, 39, 40, 41 or 131), not a name key,
			// and the value must be 0 to 65535. The byte cast keeps the low 8 bits, so 131 is
			// passed as -125.
			if ((getSpecificMcts().containsValue(address)) && (value >= 0) && (value <= 65535)) {
				this.netConfig.addMct((byte) address, Util.splitInt(value));
			} else {
				throw new IllegalArgumentException("The defined MCT number=" + stringAddress + " value=" + stringValue + " is not valid");
			}
		}
	}

	/**
	 * Handles MessageConfiguration
	 * 
	 * @param messageElements
	 */
	protected void appendMessageConfiguration(List messageElements) throws Exception {
		if (messageElements.isEmpty())
			return;

		// <Messages erase="NO"><Message number="1" message="Welcome!"/>
		Iterator i = messageElements.iterator();

		while (i.hasNext()) {
			Element messages = (Element) i.next();
			// "YES", as for <Logo>, or "true" in any case erases; any other value or an absent
			// attribute means false.
			String eraseValue = messages.getAttribute("erase").trim();
			boolean erase = eraseValue.equalsIgnoreCase("YES") || Boolean.parseBoolean(eraseValue);

			Iterator j = messages.getElements("Message").iterator();

			while (j.hasNext()) {
				Element message = (Element) j.next();
				// Both attributes must be present; otherwise the whole task fails.
				if ((message.getElementAttributes().containsKey("number")) && (message.getElementAttributes().containsKey("message"))) {

					int slot = message.getAttributeAsInt("number", 0);

					// Slots run from 1 to 255.
					if ((slot > 0) && (slot <= 255)) {
						// getBytes() with no charset uses the JVM's default encoding, so the bytes
						// sent depend on the platform.
						byte[] data = message.getAttribute("message").getBytes();
						this.netConfig.addMessage(erase, slot, data);
					} else {
						throw new IllegalArgumentException("Message position value " + slot + " is" + " out of range");
					}

				} else {
					throw new IllegalArgumentException("Element does not contains a valid <Message number= message= /> structure");
				}

			}

		}
	}

	/**
	 * Handles NetworkConfiguration.
	 * 
	 * @param networkElements
	 *            the list with all Network configuration elements
	 */
	protected void appendNetworkConfiguration(List networkElements) throws Exception {
		if (networkElements.isEmpty())
			return;

		Iterator i = networkElements.iterator();

		while (i.hasNext()) {
			Element networkConf = (Element) i.next();
			// The name is read before the structure check so that the error message can include
			// it.
			String id = networkConf.getAttribute("name").trim();

			// The structure needs a name plus either a value or a filePath.
			if ((networkConf.getElementAttributes().containsKey("name"))
					&& ((networkConf.getElementAttributes().containsKey("value")) || (networkConf.getElementAttributes().containsKey("filePath")))) {

				String value = networkConf.getAttribute("value").trim();
				// Validated even for snmptrap ids, which validateNetValue accepts without checks,
				// so only a filePath is needed for them.
				validateNetValue(id, value);

				// For the two SNMP trap ids, the file content is sent instead of the value. Each
				// line is re-terminated with "\n" whatever the original line endings were.
				if ((id.equalsIgnoreCase("snmptrap1")) || (id.equalsIgnoreCase("snmptrap2"))) {
					String path = networkConf.getAttribute("filePath");

					StringBuilder fileData = new StringBuilder();
					String ls = "\n";
					URL url = null;
					BufferedReader in = null;

					// Open the file
					try {
						// A local file found by FileUtil.findFile is preferred; otherwise the path
						// must parse as a URL.
						File file = FileUtil.findFile(path, true);

						if (file == null) {
							try {
								url = new URL(path);
							} catch (MalformedURLException mue) {
								throw new FileNotFoundException("File not found : " + path);
							}

							{
								in = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
							}
						} else {
							in = new BufferedReader(new FileReader(file.toString()));
						}

						String line;
						while ((line = in.readLine()) != null) {
							fileData.append(line);
							fileData.append(ls);
						}

					} catch (Exception e) {
						// Every failure here, including read errors, is reported with the same
						// "File not found" message.
						throw new FileNotFoundException("File not found : " + path);
					} finally {
						if (in != null)
							in.close();
					}

					this.netConfig.addNetworkConfig(id, fileData.toString());

				} else {
					// Other ids send the trimmed value that was already validated.
					this.netConfig.addNetworkConfig(id, value);
				}

			} else {
				throw new IllegalArgumentException("Element configuration: " + id
						+ " does not contain a valid structure <NetworkConfig name= value= OR filePath= />");
			}

		}
	}

	/**
	 * Handles StatisticsConfiguration
	 * 
	 * @param statisticElements
	 * 
	 */
	protected void appendStatisticsConfiguration(List statisticElements) throws Exception {
		// Statistics are dropped unless mctRestricted is "false". checkValidElements already
		// throws for Statistic elements in that case, so this return matters only when that check
		// has not been run.
		if (statisticElements.isEmpty() || !this.isRestricted.equalsIgnoreCase("false"))
			return;

		// <Statistic number="100" value="a"/>"
		Iterator i = statisticElements.iterator();

		while (i.hasNext()) {
			Element stats = (Element) i.next();

			if ((stats.getElementAttributes().containsKey("number")) && (stats.getElementAttributes().containsKey("value"))) {
				String stringAddress = stats.getAttribute("number").trim();
				String stringValue = stats.getAttribute("value").trim();

				int address = Util.getIntFromString(stringAddress, stringAddress.length(), 10);
				int value = Util.getIntFromString(stringValue, stringValue.length(), 16);

				// Unlike MCT, any address from 1 to 255 is accepted, with a value of 0 to 65535.
				if ((address >= 1) && (address <= 255) && (value >= 0) && (value <= 65535)) {
					this.netConfig.addStatistics((byte) address, Util.splitInt(value));
				} else {
					throw new IllegalArgumentException("The defined Statistic number=" + stringAddress + " value=" + stringValue
							+ " is not valid");
				}
			} else {
				throw new IllegalArgumentException("Element does not contains a valid <Message number= message= /> structure");
			}
		}
	}

	/**
	 * Verify all supported elements
	 * 
	 * @param elements
	 * 
	 */
	protected void checkValidElements(List elements) {
		Iterator i = elements.iterator();

		while (i.hasNext()) {
			Element e = (Element) i.next();
			String name = e.getElementName();

			// These names are accepted without checking their children; Statistic is accepted only
			// when mctRestricted is "false".
			if (name.equals("MCT") || name.equals("NetworkConfig") || (name.equals("Statistic") && this.isRestricted
					.equalsIgnoreCase("false"))) {
				// Accepted without checking sub-elements
			} else if (name.equals("Messages") || name.equals("Logo")) {
				// Every child of <Logo> or <Messages> must have the expected name, or validation
				// fails.
				Iterator j = e.getElements().iterator();

				while (j.hasNext()) {
					Element subElement = (Element) j.next();

					// <Logo> holds slot elements and <Messages> holds Message elements.
					if (!subElement.getElementName().equals(name.equals("Logo") ? "slot" : "Message")) {
						throw new IllegalArgumentException("Invalid <" + name + "> element " + subElement.getElementName());
					}
				}
			} else {
				// Any other name, including Statistic when restricted, fails the whole section.
				throw new IllegalArgumentException("Invalid <GeneralConfig> element " + e.getElementName());
			}
		}
	}

	/**
	 * Returns the max station dots.
	 * 
	 * @param station
	 *            for which to return max dots
	 * @return int
	 */
	protected int getMaxStationDots(int station) {
		// Any station code other than receipt is treated as slip.
		if (station == POSPrinterCmdConst.PTR_S_RECEIPT) {
			return MAX_RECEIPT_SIZE;
		} else {
			return MAX_SLIP_SIZE;
		}
	}

	/**
	 * Returns the bitmap height.
	 * 
	 * @param height
	 *            the real height
	 */
	protected int getBitmapHeight(int height) {
		// Rounds up to whole 8-dot units. For example, heights 1 to 8 give 1 and 9 gives 2; 0 also
		// gives 1, because (-1)/8 truncates to 0.
		int prtHeight = (height - 1) / PRT_BMP_SIZE_RATION + 1;
		return prtHeight;
	}

	/**
	 * Returns the bitmap width for the chosen value.
	 * 
	 * @param width
	 *            the real width
	 */
	protected int getBitmapWidth(int width) {
		// Caps the unit width at the station maximum: 72 for receipt, 59 for slip. For example,
		// width 600 gives 599/8+1 = 75, which is capped to 72.
		int maxWidth = getMaxStationDots(this.realStation) / PRT_BMP_SIZE_RATION;
		int prtWidth = (width - 1) / PRT_BMP_SIZE_RATION + 1;

		if (prtWidth > maxWidth) {
			prtWidth = maxWidth;
		} else if (prtWidth < PRT_BMP_SIZE_MIN) {
			// Reached only for widths below 0. For example, -9 gives (-10)/8+1 = 0, which is
			// raised to 1; widths 0 and -1 already give 1.
			prtWidth = PRT_BMP_SIZE_MIN;
		}

		return prtWidth;
	}

	/**
	 * Returns the specific used mcts.
	 * 
	 */
	protected Map getSpecificMcts() {
		// Keys are setting names and values are MCT numbers. Two pairs share 41 and two share 131,
		// so five distinct addresses are accepted.
		if (this.map == null) {
			this.map = new HashMap();
			this.map.put(IBM_POSPRINTER_LOW_PAPER_SENSING, MCT_38);
			this.map.put(IBM_POSPRINTER_CRITICALLY_LOW_SENSING, MCT_39);
			this.map.put(IBM_POSPRINTER_CALIBRATION_CONSTANT, MCT_40);
			this.map.put(IBM_POSPRINTER_PAPER_MOTION_DETECT, MCT_41);
			this.map.put(IBM_POSPRINTER_PARTIAL_CUT_DETECTION, MCT_41);
			this.map.put(IBM_POSPRINTER_LOW_PAPER_LED_DISABLED, MCT_131);
			this.map.put(IBM_POSPRINTER_LOW_PAPER_DETECTION_DISABLED, MCT_131);
		}
		return this.map;
	}

	/**
	 * Validates via regexp the given ip address.
	 * 
	 * @param ipAddress
	 *            the ip address in xxx.xxx.xxx.xxx format.
	 * @return True if success, False otherwise.
	 */
	protected boolean validateIPAddress(String ipAddress) {
		if ((ipAddress != null) && (!ipAddress.equals(""))) {
			// matches() requires the whole string to fit the pattern; null or empty input returns
			// false without compiling it.
			Pattern ipAdd = Pattern.compile(GeneralConfiguration.IPV4_PATTERN);
			return ipAdd.matcher(ipAddress).matches();

		}
		return false;
	}

	/**
	 * Validates the pair field - value for the given field id.
	 * 
	 * @param id
	 *            the id.
	 * @param value
	 *            the corresponding value.
	 */
	protected void validateNetValue(String id, String value) {

		// Ids are compared ignoring case; the value is the trimmed value attribute.
		if ((id.equalsIgnoreCase("snmptrap1")) || (id.equalsIgnoreCase("snmptrap2")) || (id.equalsIgnoreCase("httppw"))) {
			return;
		}// No constraints

		if ((id.equalsIgnoreCase("hostname")) || (id.equalsIgnoreCase("httpuserid"))) {
			// 12 chars maximum
			if (value.length() > 12) {
				throw new IllegalArgumentException("The parameter " + id + " should be 12 characters maximum");
			}
			return;
		}

		if ((id.equalsIgnoreCase("autoipenable")) || (id.equalsIgnoreCase("fixedipenable"))) {
			// YES or NO in any case is accepted.
			if ((!value.equalsIgnoreCase("YES")) && (!value.equalsIgnoreCase("NO"))) {
				throw new IllegalArgumentException("The parameter " + id + " should be YES/NO");
			}
			return;
		}

		// These ids must hold a dotted IPv4 address checked by validateIPAddress.
		if ((id.equalsIgnoreCase("snmpmanager1")) || (id.equalsIgnoreCase("snmpmanager2")) || (id.equalsIgnoreCase("ipv4fixedip"))
				|| (id.equalsIgnoreCase("subnet")) || (id.equalsIgnoreCase("gateway"))) {
			if (!validateIPAddress(value)) {
				throw new IllegalArgumentException("The parameter " + id + " value indicates an invalid ipv4 address " + value);
			}
			return;
		}

		if (id.equalsIgnoreCase("fixedipselected")) {
			try {
				// Accepts 0 to 3. A non-number or an out-of-range value is caught below and
				// reported with the same message.
				int b = Integer.parseInt(value);
				if ((b < 0) || (b > 3)) {
					throw new IllegalArgumentException("The parameter " + id + " value " + value + " is incorrect");
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("The parameter " + id + " value " + value + " is incorrect");
			}
			return;
		}

		// Any id not matched above is rejected, so only these names reach netConfig.
		throw new IllegalArgumentException("The parameter <NetworkConfig> with name=" + id + " is not supported");
	}

}
