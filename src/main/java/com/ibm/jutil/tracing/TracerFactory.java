package com.ibm.jutil.tracing;

import com.ibm.jutil.DefaultProperties;
import com.ibm.jutil.DefaultUtilProperties;
import com.ibm.jutil.logging.DefaultLogHelper;
import com.ibm.jutil.patterns.factory.Factory;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Factory for named {@link Tracer} objects, configured from jutil properties.
 * <p>
 * Supported properties (all optional):
 * <ul>
 * <li>com.ibm.jutil.tracing.Tracer.&lt;name&gt; = on | off | true | false</li>
 * <li>com.ibm.jutil.tracing.TurnOnNamedTracers: list of tracer names to turn
 * on</li>
 * <li>com.ibm.jutil.tracing.TurnOnAllNamedTracers: forces every tracer on or
 * off</li>
 * <li>com.ibm.jutil.tracing.AddAllTraceSubName: appends the sub name to the
 * trace output</li>
 * <li>com.ibm.jutil.tracing.TracerLevel = Minimum | Normal | Maximum |
 * Critical</li>
 * <li>com.ibm.jutil.tracing.TracerOutputTo = File | Logging | AipTraced</li>
 * <li>com.ibm.jutil.tracing.TracerOutputFileLocation, TracerOutputFileName,
 * TracerOutputFileThreshold, TracerOutputFileFlushFrequency,
 * TracerOutputFileMaxSize, TracerOutputFileMaxFiles</li>
 * <li>com.ibm.jutil.tracing.TimeStampFormat = DATE | MSECS</li>
 * </ul>
 * When the jutil properties could not be loaded, the AIP trace settings are
 * used.
 */
public class TracerFactory implements Factory {

	protected TracerFactory() {
	}

	/**
	 * Return the singleton Factory object for this factory.
	 * 
	 * @return
	 */
	public static TracerFactory getInstance() {
		// The instance is stored before init runs, so a getInstance call made during init returns
		// this same, partly initialized object.
		if (instance == null) {
			instance = new TracerFactory();
			instance.init();
		}
		return instance;
	}

	/**
	 * Returns jutil properties file used (if any)
	 * 
	 * @return
	 */
	public String getJutilPropertyPath() {
		return props.getPropertyFilePath();
	}

	/**
	 * Turns all tracers created by this factory on or off, and makes tracers
	 * created later follow the same state.
	 * 
	 * @param b
	 *            flag value
	 */
	public void enableAllTracing(boolean b) {
		// Both flags are set so that tracers created later through createTracer get the same
		// state.
		turnOnAllNamedTracersDefined = b;
		turnOnAllNamedTracers = b;
		Iterator i = tracerMap.values().iterator();
		while (i.hasNext())
			try {
				// An exception from one tracer is printed and the loop goes on with the rest.
				Tracer tracer = (Tracer) i.next();
				tracer.setOn(turnOnAllNamedTracersDefined);
			} catch (Exception ex) {
				globalTracer.print(ex);
			}
	}

	/**
	 * Provides a String representation of the factory
	 * 
	 * @return
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<TracerFactory>\n");
		sb.append("\t<jutil.property file> = " + getJutilPropertyPath());
		sb.append("\n\t<globalTracer state=\"" + globalTracer.isOn() + "\"/>\n");
		Iterator i = tracerMap.values().iterator();
		while (i.hasNext()) {
			Tracer tracer = (Tracer) i.next();
			sb.append("\t<namedTracer name=\"" + tracer.getName() + "\" state=\""
					+ tracer.isOn() + "\"/>\n");
		}

		sb.append("\t<properties>\n");
		appendPropToStringBuffer("com.ibm.jutil.tracing.Tracer", sb);
		appendNamedTracersToStringBuffer(sb);
		appendPropToStringBuffer("com.ibm.jutil.tracing.TurnOnNamedTracers",
				sb);
		appendPropToStringBuffer("com.ibm.jutil.tracing.TurnOnAllNamedTracers",
				sb);
		appendPropToStringBuffer("com.ibm.jutil.tracing.AddAllTraceSubName", sb);
		appendToStringBuffer("com.ibm.jutil.tracing.TracerLevel", sb,
				getAllTracersLevel());
		appendPropToStringBuffer("com.ibm.jutil.tracing.TracerOutputTo", sb);
		appendPropToStringBuffer(
				"com.ibm.jutil.tracing.TracerOutputFileLocation", sb);
		appendPropToStringBuffer("com.ibm.jutil.tracing.TracerOutputFileName",
				sb);
		appendPropToStringBuffer(
				"com.ibm.jutil.tracing.TracerOutputFileThreshold", sb);
		appendPropToStringBuffer(
				"com.ibm.jutil.tracing.TracerOutputFileFlushFrequency", sb);
		appendPropToStringBuffer(
				"com.ibm.jutil.tracing.TracerOutputFileMaxSize", sb);
		appendPropToStringBuffer(
				"com.ibm.jutil.tracing.TracerOutputFileMaxFiles", sb);
		appendPropToStringBuffer("com.ibm.jutil.tracing.TimeStampFormat", sb);
		sb.append("\t</properties>");
		sb.append("\n<TracerFactory>");
		return sb.toString();
	}

	private void appendNamedTracersToStringBuffer(StringBuffer sb) {
		for (Enumeration names = props.getPropertyNames(); names
				.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (name.startsWith("com.ibm.jutil.tracing.Tracer."))
				appendPropToStringBuffer(name, sb);
		}

	}

	private void appendPropToStringBuffer(String name, StringBuffer sb) {
		String value = "";
		// Undefined properties are shown with an empty value.
		if (props.isPropertyDefined(name))
			value = props.getPropertyString(name);
		sb.append("\t\t<prop name=\"" + name + "\" value=\"" + value + "\"/>\n");
	}

	private void appendToStringBuffer(String name, StringBuffer sb, int value) {
		sb.append("\t\t<prop name=\"" + name + "\" value=\"" + value + "\"/>\n");
	}

	/**
	 * Set the threshold size for the FileTracerOutput created by this factory
	 * 
	 * @param i
	 *            the threshold size
	 * @throws IllegalArgumentException
	 *             if you set it to 0 or negative
	 */
	public void setOutputFileThreshold(int i) throws IllegalArgumentException {
		if (i <= 0)
			throw new IllegalArgumentException("OutputFileThreshold must be > 0");
		outputFileThreshold = i;
	}

	/**
	 * Create the TracerFactory's GlobalTracer instance
	 * 
	 * @return
	 */
	public Tracer createGlobalTracer() {
		if (globalTracer == null)
			globalTracer = createTracer("GlobalTracer");
		return globalTracer;
	}

	/**
	 * Sets the on/off state of the TracerFactory's globalTracer.
	 * 
	 * @param b
	 *            on or off
	 * @return tracer global instance
	 */
	public Tracer createGlobalTracer(boolean b) {
		// This needs the global tracer to exist already. init creates it through
		// createGlobalTracer().
		globalTracer.setOn(b);
		return globalTracer;
	}

	/**
	 * Creates a <code>Tracer</code> object with the given _name without
	 * sub_name
	 * 
	 * @param _name
	 * @return tracer
	 */
	public Tracer createTracer(String _name) {
		// With an empty sub name, the map key is the name alone.
		return createTracer(_name, "");
	}

	/**
	 * Creates a <code>Tracer</code> object with the given _name and _subName,
	 * or returns the one already created for them.
	 * 
	 * @param _name
	 * @param _subName
	 * @return tracer
	 */
	public Tracer createTracer(String _name, String _subName) {
		// The map key is the plain concatenation of name and sub name, so ("Scan", "ner") and
		// ("Scanner", "") share the key "Scanner" and return the same tracer.
		String mapName = _name + _subName;
		if (tracerMap.containsKey(mapName)) {
			return (Tracer) tracerMap.get(mapName);
		} else {
			// Creates and put new tracer into TracerMap

			Tracer tracer = new Tracer(_name, _subName);
			// The level and stamp format are read now, so tracers created before init finishes
			// keep whatever values were current then.
			tracer.setTraceLevel(getAllTracersLevel());
			tracer.setTimeStampFormat(getStamps());
			/*
			 * A state defined for exactly this name takes precedence
			 */
			if (namedTracerState.containsKey(_name)) {
				tracer.setOn(((Boolean) namedTracerState.get(_name))
						.booleanValue());
			} else {
				// check if there is an aipTracerConnection established
				if (aipTracerConnection != null) {
					// if there is an ON state, put it state ON
					boolean onOFF = false;
					// The default starts as on if any configured state is on. For example, with
					// {"MSR"=true, "Scale"=false} a new tracer named "Printer" is turned on.
					Iterator i = namedTracerState.values().iterator();
					while (i.hasNext()) {
						boolean val = ((Boolean) i.next()).booleanValue();
						if (val)
							onOFF = true;
					}
					/*
					 * a state whose name is a prefix of this name overrides
					 * it; the last matching one wins
					 */
					i = namedTracerState.keySet().iterator();
					String key = "";
					while (i.hasNext()) {
						key = i.next().toString();
						if (_name.startsWith(key))
							onOFF = ((Boolean) namedTracerState.get(key))
									.booleanValue();
					}

					tracer.setOn(onOFF);
				} else {
					tracer.setOn(false);
				}
			}

			// The tracer is stored before the overrides below. They still take effect because the
			// map holds the same object.
			tracerMap.put(mapName, tracer);

			// If we turn or not on all traces takes precedence
			if (turnOnAllNamedTracersDefined)
				tracer.setOn(turnOnAllNamedTracers);
			// or we add this name to all output messages
			if (addAllTraceSubNameDefined)
				tracer.setAppendSubName(addAllTraceSubName);
			return tracer;
		}
	}

	/**
	 * Creates a tracer object with a specified status
	 * 
	 * @param _name
	 * @param _isOn
	 * @return tracer
	 */
	public Tracer createTracer(String _name, boolean _isOn) {
		Tracer tracer = createTracer(_name);
		// The explicit state replaces the one computed in createTracer, but TurnOnAllNamedTracers
		// still wins below.
		tracer.setOn(_isOn);

		if (turnOnAllNamedTracersDefined)
			tracer.setOn(turnOnAllNamedTracers);

		return tracer;
	}

	/* tracer stream is closed once TracerFactory is collected by GC */
	protected void finalize() {
		if (printStream != null)
			printStream.close();

		if (globalTracer != null && globalTracer.getTracerOutput() != null)
			globalTracer.getTracerOutput().close();
	}

	/*
	 * TracerFactory first initialization. Time stamp format is read from
	 * properties file in initTimeStamp method.
	 */
	protected void init() {
		props = getJutilProperties();

		// Pick Logger Level
		initTracerLevel(props);

		// Tracer timeStamp format
		initTimeStamp(props);

		// Tracers listed as turned on
		initTurnedOnTracers(props);
		// Load properties with Tracer as prefix name
		initNamedTracers(props);

		// The global tracer is created once level, stamp and states are read, so they reach it too.
		createGlobalTracer();

		// Select the tracer output
		initTracerOutput(props);

		// This prints only if something above turned the global tracer on, for example
		// TurnOnAllNamedTracers.
		if (globalTracer.isOn())
			globalTracer.println("jutil.properties file = "
					+ props.getPropertyFilePath());

	}

	private void initTurnedOnTracers(DefaultUtilProperties props) {
		/* Potential tracers names/property List */
		if (props.isPropertyDefined(TURN_ON_NAMED_TRACERS_PROP_NAME)) {
			List turnOnNamedTracersList = props
					.getStringListProperty(TURN_ON_NAMED_TRACERS_PROP_NAME);
			int size = turnOnNamedTracersList.size();
			for (int i = 0; i < size; i++) {
				// Each listed name is stored as enabled.
				String tracerName = turnOnNamedTracersList.get(i).toString();
				// To be filled in map as _enabled states
				namedTracerState.put(tracerName, Boolean.TRUE);
			}
		}
	}

	/**
	 * Initializes the states of the tracers named in
	 * com.ibm.jutil.tracing.Tracer.&lt;name&gt; properties. This method includes
	 * initialization of turnOnAllNamedTracers and addAllTraceSubName related
	 * properties
	 * 
	 * @param props
	 */
	private void initNamedTracers(DefaultUtilProperties props) {
		final String tracerPrefix = TRACER_PROP_NAME + ".";

		/* enumeration will contemplate all properties from file */
		Enumeration names = props.getPropertyNames();
		while (names.hasMoreElements()) {
			String propertyName = (String) names.nextElement();
			if (propertyName.startsWith(tracerPrefix)) {
				// For example, "com.ibm.jutil.tracing.Tracer.MSR" gives the tracer name "MSR".
				String tracerName = propertyName.substring(tracerPrefix.length(),
						propertyName.length());
				if (props.isPropertyDefined(propertyName)) {
					String value = props.getPropertyString(propertyName);
					/*
					 * if state is on or true, put that. otherwise always
					 * initialize in OFF
					 */
					if (value.equalsIgnoreCase("ON")
							|| value.equalsIgnoreCase("TRUE"))
						namedTracerState.put(tracerName, Boolean.TRUE);
					else
						namedTracerState.put(tracerName, Boolean.FALSE);
				}
			}
		}
		// The all-tracers and sub-name flags are read only after the named states.
		initAllNamedTracers(props);
	}

	/**
	 * on/off all traces and/or add/notadd subName on/to any trace name
	 * 
	 * @param props
	 */
	private void initAllNamedTracers(DefaultUtilProperties props) {
		if (props.isPropertyDefined(TURN_ON_ALL_NAMED_TRACERS_PROP_NAME)) {
			turnOnAllNamedTracersDefined = true;
			if (props
					.getBooleanProperty(TURN_ON_ALL_NAMED_TRACERS_PROP_NAME)) {
				turnOnAllNamedTracers = true;
			} else {
				turnOnAllNamedTracers = false;
			}
		}

		if (props.isPropertyDefined(ADD_ALL_TRACE_SUBNAME_PROP_NAME)) {
			addAllTraceSubNameDefined = true;
			if (props.getBooleanProperty(ADD_ALL_TRACE_SUBNAME_PROP_NAME)) {
				addAllTraceSubName = true;
			} else {
				addAllTraceSubName = false;
			}
		}
	}

	/*
	 * Selects the tracer output configured in the jutil properties, or the AIP
	 * traced output when the properties were not loaded.
	 */
	private void initTracerOutput(DefaultUtilProperties props) {

		// Look for the JUTIL properties for TracerOutput declared
		if (props.isPropertyDefined(TRACER_OUTPUT_TO_PROP_NAME)) {
			// Be case insensitive
			String tracerOut = props
					.getPropertyString(TRACER_OUTPUT_TO_PROP_NAME);
			// Determines which configuration type is being set

			if (tracerOut.equalsIgnoreCase("File")) {
				// An unrecognised TracerOutputTo value selects no output at all.
				initFileTracerOutput(props);
			} else if (tracerOut.equalsIgnoreCase("Logging")) {
				initLoggingTracerOutput(props);
			} else if (tracerOut.equalsIgnoreCase("AipTraced")) {
				initAipTracedTracerOutput();
			}

		} else if (!props.isLoaded()) {
			/*
			 * jutil properties were not loaded: use the AIP traced output
			 */
			initAipTracedTracerOutput();
		}
	}

	/**
	 * Sets the tracer states from the AIP tracer settings and, if any of them
	 * is on, sends the output to the AIP tracer connection.
	 */
	protected void initAipTracedTracerOutput() {
		try {
			namedTracerState.put("CashDrawer", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_CD")));
			namedTracerState.put("CheckScanner", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_CHECK_SCANNER")));
			namedTracerState.put("FiscalPrinter", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_FISCAL_PRINTER")));
			namedTracerState.put("HardTotals", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_HARD_TOTALS")));
			namedTracerState.put("Keylock", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_KEYLOCK")));
			namedTracerState.put("LineDisplay", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_LINE_DISPLAY")));
			namedTracerState.put("MICR", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_MICR")));
			namedTracerState.put("MSR", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_MSR")));
			namedTracerState.put("POSKeyboard", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_POS_KEYBOARD")));
			namedTracerState.put("POSPrinter", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_POS_PRINTER")));
			namedTracerState.put("MotionSensor", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_PRESENCE_SENSOR")));
			namedTracerState.put("Scale", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_SCALE")));
			namedTracerState.put("Scanner", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_SCANNER")));
			namedTracerState.put("ToneIndicator", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAPOS_TONE")));
			namedTracerState.put("SystemMgmt", new Boolean(AipTracerUtil
					.isTracerOn("TRC_UPOS_SYS_MGMT")));
			namedTracerState.put("JavaxUsb", new Boolean(AipTracerUtil
					.isTracerOn("TRC_JAVAXUSB")));
			// check whether any tracer is on
			boolean isSomeTraceOn = false;
			// This also counts states that came from the jutil properties, not only the AIP ones
			// set above.
			Iterator i = namedTracerState.values().iterator();
			while (i.hasNext()) {
				boolean val = ((Boolean) i.next()).booleanValue();
				if (val)
					isSomeTraceOn = true;
			}
			// Forces on CISP Traces
			if (AipTracerUtil.isTracerOn("TRC_CISP_OVERRIDE")) {
				tracerLevel = 859;
			}
			if (isSomeTraceOn || turnOnAllNamedTracers) {
				// The connection is created once and reused. Once it exists, createTracer uses the
				// any-on and prefix rules.
				if (aipTracerConnection == null)
					aipTracerConnection = new AipTracerConnection("127.0.0.1",
							42101);
				// An empty stamp format is set for AIP traced output.
				setStamp("");
				Tracer.setCommonTracerOutput(createGlobalTracer()
						.createAipTracedTracerOutput(aipTracerConnection));

			}
		} catch (Exception _e) {
			System.err
					.println("[TracerFactory]Unexpected exception message= "
							+ _e.getMessage());
			_e.printStackTrace();
		} catch (Error _er) {
			System.err.println("[TracerFactory]Unexpected error message= "
					+ _er.getMessage());
			_er.printStackTrace();
		}
	}

	/**
	 * Sends the tracer output to the default jutil log helper.
	 * 
	 * @param props
	 */
	private void initLoggingTracerOutput(DefaultUtilProperties props) {
		Tracer tracer = createGlobalTracer();
		// Logging output does not prefix the tracer name.
		tracer.setAppendName(false);

		Tracer.setCommonTracerOutput(tracer.createLogTracerOutput(DefaultLogHelper.getInstance()));
	}

	/**
	 * sets traceOutput to file type.
	 * 
	 * @param props
	 */
	private void initFileTracerOutput(DefaultUtilProperties props) {
		try {
			/* initialized to default values */
			String fileLocation = FILE_LOCATION_DEFAULT_VALUE;
			String fileName = FILE_NAME_DEFAULT_VALUE;
			int threshold = THRESHOLD_DEFAULT_VALUE;

			/*
			 * overwrite default values with jutil properties values if defined
			 */
			if (props.isPropertyDefined(TRACER_OUTPUT_FILE_LOCATION_PROP_NAME)) {
				fileLocation = props
						.getPropertyString(TRACER_OUTPUT_FILE_LOCATION_PROP_NAME);
			}

			if (props.isPropertyDefined(TRACER_OUTPUT_FILE_NAME_PROP_NAME)) {
				fileName = props
						.getPropertyString(TRACER_OUTPUT_FILE_NAME_PROP_NAME);
			}

			if (props.isPropertyDefined(TRACER_OUTPUT_FILE_THRESHOLD_PROP_NAME)) {
				threshold = props
						.getIntProperty(TRACER_OUTPUT_FILE_THRESHOLD_PROP_NAME);
			}

			if (props
					.isPropertyDefined(TRACER_OUTPUT_FILE_FLUSH_FREQUENCY_PROP_NAME)) {
				flushFrequency = props
						.getIntProperty(TRACER_OUTPUT_FILE_FLUSH_FREQUENCY_PROP_NAME);
			}

			// A max size of 0 or more is accepted; a negative value keeps MAX_FILE_SIZE.
			if (props.isPropertyDefined(TRACER_OUTPUT_FILE_MAX_SIZE_PROP_NAME)
					&& props.getIntProperty(TRACER_OUTPUT_FILE_MAX_SIZE_PROP_NAME) >= 0) {
				fileMaxSize = props
						.getIntProperty(TRACER_OUTPUT_FILE_MAX_SIZE_PROP_NAME);
			}

			// Fewer than 2 files keeps the default MAX_FILES of 1.
			if (props.isPropertyDefined(TRACER_OUTPUT_FILE_MAX_FILES_PROP_NAME)
					&& props.getIntProperty(TRACER_OUTPUT_FILE_MAX_FILES_PROP_NAME) >= 2) {
				maxFiles = props
						.getIntProperty(TRACER_OUTPUT_FILE_MAX_FILES_PROP_NAME);
			}

			/* if location file starts with "~" change for default user home dir */
			if (fileLocation.startsWith(USER_HOME_LOCATION_VALUE)) {
				// For example, "~/trace" becomes the user home followed by "/trace".
				fileLocation = System.getProperty("user.home")
						+ fileLocation.substring(1);

			}

			/*
			 * If the location contains DEFAULT_LOCATION_KEYWORD then it will
			 * be saved at the POSJ installation directory
			 */
			if (fileLocation.indexOf(DEFAULT_LOCATION_KEYWORD) != -1) {
				if (System.getProperty("os.name").indexOf("Windows") != -1) {
					// posj.properties is loaded only on this path, the first time it is needed.
					if (getPOSjProperties().isPropertyDefined(
							INSTALLATION_DIRECTORY_LOCATION_PROP_NAME)) {
						// For example, with install directory "C:/posj/", "<defaultLocation>"
						// becomes "C:/posj/Log".
						fileLocation = fileLocation.replace(
								DEFAULT_LOCATION_KEYWORD, getPOSjProperties()
								.getStringProperty(
										INSTALLATION_DIRECTORY_LOCATION_PROP_NAME)
										+ DEFAULT_LOCATION_SUFFIX_WINDOWS);
					} else {
						// Without an install directory, the whole location is replaced by the
						// default, not just the keyword.
						fileLocation = FILE_LOCATION_DEFAULT_VALUE;
					}
				} else {
					fileLocation = fileLocation.replace(
							DEFAULT_LOCATION_KEYWORD, DEFAULT_LOCATION_LINUX);
				}
			}

			// JVM system properties override the location and name taken from the jutil
			// properties.
			if (System
					.getProperty(TRACER_GATEWAY_FILE_LOCATION_PROP_NAME) != null) {
				fileLocation = System
						.getProperty(TRACER_GATEWAY_FILE_LOCATION_PROP_NAME);
			}

			if (System
					.getProperty(TRACER_GATEWAY_FILE_NAME_PROP_NAME) != null) {
				fileName = System
						.getProperty(TRACER_GATEWAY_FILE_NAME_PROP_NAME);
			}

			/*
			 * If the location can not be created or written, fileLocation is
			 * set to default
			 */
			File outputDir = new File(fileLocation);
			try {
				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}
			} catch (Exception ex) {
				fileLocation = FILE_LOCATION_DEFAULT_VALUE;
				outputDir = new File(fileLocation);
			}

			// An unwritable or uncreated directory falls back to the default location.
			if (!outputDir.canWrite()) {
				fileLocation = FILE_LOCATION_DEFAULT_VALUE;
				outputDir = new File(fileLocation);
			}

			/*
			 * Creates the location. If it already exists, this operation is
			 * ignored
			 */
			if (!outputDir.exists()) {
				outputDir.mkdirs();
			}

			File fileOutput = new File(fileLocation + File.separator + fileName);
			// A threshold of 0 or less throws here. The catch below then leaves no file output
			// set.
			setOutputFileThreshold(threshold);
			Tracer.setCommonTracerOutput(createGlobalTracer()
					.createFileTracerOutput(fileOutput, outputFileThreshold,
							true, flushFrequency, fileMaxSize, maxFiles));
		}
		catch (Exception _e) {
			_e.printStackTrace();
			System.err
					.println("[TracerFactory]Unexpected exception message= "
							+ _e.getMessage());
		}
	}

	private void initTracerLevel(DefaultUtilProperties props) {
		// A null value means the property is missing; the level then stays at its current value.
		String levelProp = props.getPropertyString(TRACER_LEVEL_PROP_NAME);
		if (levelProp != null)
			levelProp = levelProp.trim();

		// The level stays unchanged if the property is missing or unknown
		if (levelProp == null)
			return;
		else if (levelProp.equalsIgnoreCase("Minimum"))
			tracerLevel = 1;
		else if (levelProp.equalsIgnoreCase("Maximum"))
			tracerLevel = 3;
		else if (levelProp.equalsIgnoreCase("Normal"))
			tracerLevel = 2;
		else if (levelProp.equalsIgnoreCase("Critical"))
			tracerLevel = 859;

	}

	private void initTimeStamp(DefaultUtilProperties props) {
		String stampProp = props.getPropertyString(TIMESTAMPING_PROP_NAME);
		if (stampProp != null)
			stampProp = stampProp.trim();
		// A missing format defaults to DATE.
		if (stampProp == null) {
			setStamp("DATE");
			return;
		}

		if (props.isPropertyDefined(TIMESTAMPING_PROP_NAME)) {

			if (stampProp.equalsIgnoreCase("MSECS"))
				setStamp("MSECS");
			else if (stampProp.equalsIgnoreCase("DATE"))
				setStamp("DATE");
			else
				/* unknown or empty format */
				setStamp("DATE");
		}
	}

	private void setStamp(String stampingFormat) {
		timeStampingFormat = stampingFormat;
	}

	private int getAllTracersLevel() {
		return tracerLevel;
	}

	/**
	 * This is package-private so that it can be read outside this class within the package.
	 */
	String getStamps() {
		return timeStampingFormat;
	}

	private DefaultUtilProperties getPOSjProperties() {
		if (pjprops == null) {
			pjprops = new POSjProperties();
			pjprops.loadProperties();
		}
		return pjprops;
	}

	protected DefaultUtilProperties getJutilProperties() {
		if (props == null) {
			props = new DefaultProperties();
			props.loadProperties();
		}
		return props;
	}

	protected AipTracerConnection aipTracerConnection = null;
	private boolean turnOnAllNamedTracersDefined = false;
	private boolean turnOnAllNamedTracers = false;
	private boolean addAllTraceSubNameDefined = false;
	private boolean addAllTraceSubName = false;
	/**
	 * The default of 3 is the value that "Maximum" maps to.
	 */
	protected int tracerLevel = 3;

	/*
	 * All Tracers created from the factory, by name and sub name, so each is
	 * created only once
	 */
	private HashMap tracerMap = new HashMap();

	/* on/off state of named Tracers */
	protected HashMap namedTracerState = new HashMap();
	/* private fields */
	private Tracer globalTracer = null;
	private PrintStream printStream = null;
	private int outputFileThreshold = THRESHOLD_DEFAULT_VALUE;
	private int flushFrequency = FILE_FLUSH_FREQUENCY;
	private long fileMaxSize = MAX_FILE_SIZE;
	private int maxFiles = MAX_FILES;
	private String timeStampingFormat = "";

	/* store the instance of jutil properties manager */
	protected DefaultUtilProperties props = null;
	private POSjProperties pjprops = null;
	protected static TracerFactory instance = null;

	// /////////////////////////////////////////////
	// //////// PROPERTY NAMES (and defaults)
	// ////////////////////////////////////
	// /////////////////////////////////////////////

	public static final String ADD_ALL_TRACE_SUBNAME_PROP_NAME = "com.ibm.jutil.tracing.AddAllTraceSubName";
	public static final String TRACER_PROP_NAME = "com.ibm.jutil.tracing.Tracer";
	public static final String TURN_ON_NAMED_TRACERS_PROP_NAME = "com.ibm.jutil.tracing.TurnOnNamedTracers";
	public static final String TURN_ON_ALL_NAMED_TRACERS_PROP_NAME = "com.ibm.jutil.tracing.TurnOnAllNamedTracers";
	public static final String TRACER_LEVEL_PROP_NAME = "com.ibm.jutil.tracing.TracerLevel";
	public static final String TRACER_OUTPUT_TO_PROP_NAME = "com.ibm.jutil.tracing.TracerOutputTo";
	public static final String TRACER_OUTPUT_FILE_NAME_PROP_NAME = "com.ibm.jutil.tracing.TracerOutputFileName";
	public static final String TRACER_OUTPUT_FILE_LOCATION_PROP_NAME = "com.ibm.jutil.tracing.TracerOutputFileLocation";
	public static final String TRACER_OUTPUT_FILE_THRESHOLD_PROP_NAME = "com.ibm.jutil.tracing.TracerOutputFileThreshold";
	public static final String TRACER_OUTPUT_FILE_FLUSH_FREQUENCY_PROP_NAME = "com.ibm.jutil.tracing.TracerOutputFileFlushFrequency";
	public static final String TRACER_OUTPUT_FILE_MAX_SIZE_PROP_NAME = "com.ibm.jutil.tracing.TracerOutputFileMaxSize";
	public static final String TRACER_OUTPUT_FILE_MAX_FILES_PROP_NAME = "com.ibm.jutil.tracing.TracerOutputFileMaxFiles";
	public static final String TIMESTAMPING_PROP_NAME = "com.ibm.jutil.tracing.TimeStampFormat";

	public static final String USER_HOME_LOCATION_VALUE = "~";

	public static final String FILE_LOCATION_DEFAULT_VALUE = System
			.getProperty("user.home") + File.separator + ".toshiba";
	public static final String FILE_NAME_DEFAULT_VALUE = "toshibaTrace.txt";

	public static final String DEFAULT_LOCATION_KEYWORD = "<defaultLocation>";

	public static final String DEFAULT_LOCATION_SUFFIX_WINDOWS = "Log";
	public static final String DEFAULT_LOCATION_LINUX = System
			.getProperty("user.home") + File.separator + ".toshiba";

	public static final int THRESHOLD_DEFAULT_VALUE = 200;

	public static final int FILE_FLUSH_FREQUENCY = 500;

	public static final String INSTALLATION_DIRECTORY_LOCATION_PROP_NAME = "com.ibm.posj.install.directory";

	public static final long MAX_FILE_SIZE = 10000000;
	public static final int MAX_FILES = 1;

	public static final String TRACER_GATEWAY_FILE_LOCATION_PROP_NAME = "com.ibm.jutil.tracing.gw.TracerOutputFileLocation";
	public static final String TRACER_GATEWAY_FILE_NAME_PROP_NAME = "com.ibm.jutil.tracing.gw.TracerOutputFileName";

	private class POSjProperties extends DefaultUtilProperties {
		public static final String POSJ_PROPERTIES_FILENAME = "posj.properties";

		public POSjProperties() {
			super(POSJ_PROPERTIES_FILENAME);
		}

	}
}
