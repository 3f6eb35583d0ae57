package com.velderen.net;

import com.ibm.jutil.DefaultUtilProperties;
import com.ibm.jutil.FileUtil;
import com.ibm.jutil.UtilProperties;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

/**
 * Gets properties and configuration information for JNET.
 *
 */
public class NetHostManager
{
	/**
	 * All members are static, so the class is never built.
	 */
	private NetHostManager() {}
	
	/**
	 * Return the install directory, read from the properties on Windows
	 * and fixed on other systems; empty if not defined.
	 */
	public static String getInstallDir() {
		// The directory is worked out once and kept; this method has no lock.
		if (installDir == null) {
			if (tracer.isOn()) {
				tracer.println("-->getInstallDir()");
				tracer.println("using CLASSPATH = "+System.getProperty("java.class.path"));
			}
			if (FileUtil.isWindows()) {
				if (getProperties().isPropertyDefined(INSTALL_DIRECTORY_PROP_NAME)) {
					installDir = getProperties().getStringProperty(INSTALL_DIRECTORY_PROP_NAME);
				}
			}
			else {
				// Outside Windows the path is fixed and the properties are not read.
				installDir = "/usr/share/pos/config/";
			}
			if (installDir == null) {
				// An empty string means no directory is defined; it also keeps the next call from
				// working it out again.
				installDir = "";
			}
			if (tracer.isOn()) {
				tracer.println("<--getInstallDir() : install dir = "+(installDir==null ? "null" : installDir));
			}
		}
		return installDir;
	}
	
    
	/**
	 * Returns the NetServices implementation that will
	 * fire NetServiceEvents. It uses the jnet.properties
	 * file to load the instance.
	 * 
	 * @return the NetServices, never null.
	 * @throws NetException
	 */
	public static synchronized NetServices getNetServices() throws NetException {
		// A single NetServices instance is made and kept for all later calls.
		if (null == netServices) {
            String className = getProperties().
            	getStringProperty(NetHostManager.NET_NETSERVICES_PROPERTY);
			if (null == className) {
				throw new NetException(NET_NETSERVICES_PROPERTY + " property not found.");
			}
			try {
				Class netServicesClass = Class.forName(className);
				// The named class must have a public no-argument constructor and implement
				// NetServices; any failure here becomes a NetException.
				netServices = (NetServices) netServicesClass.newInstance();
			} catch (Exception e) {
				throw new NetException("Error when creating the '" + className + " 'instance :" + e.getMessage());
			}
		}
		return netServices;
	}
    
    /**
     * Return the UtilProperties.
     * 
     * @return the UtilProperties.
     */
	public static synchronized UtilProperties getProperties() {
		if (prop == null) {
			// The properties file is loaded once, on first use.
			prop = new DefaultUtilProperties(NET_PROPERTIES_FILE);
			prop.loadProperties();	
		}
		return prop;
	}
	private static UtilProperties prop = null;
	
	private static String installDir = null;
	private static NetServices netServices = null;
	private static Tracer tracer = TracerFactory.getInstance().
		createTracer("JNET", "NetHostManager");

	public static final String NET_PROPERTIES_FILE = "jnet.properties";
	public static final String NET_NETSERVICES_PROPERTY = "net.services";
	public static final String NETPOSDEVICE_CONTROL_MESSAGE_TIMEOUT_NAME = "net.netposdevice.CONTROL_MESSAGE_TIMEOUT";
	public static final String PROPERTIES_FILE_NOT_FOUND = "Properties file " + NET_PROPERTIES_FILE + " not found.";
	public static final String INSTALL_DIRECTORY_PROP_NAME = "com.ibm.posj.install.directory";
}
