package com.velderen.posj.tools.config;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.velderen.posj.tools.config.xml.ConfigurationProfile;
import com.velderen.posj.tools.config.xml.DeviceConfiguration;
import com.velderen.posj.tools.config.xml.SimpleXmlConfigPopulator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * <code>DeviceConfigRegistry</code> implementation. Maintains
 * <code>DeviceConfig</code>s.
 */
public class DeviceConfigRegistryImp implements DeviceConfigRegistry
{

    /**
     * Constructor.
     *  
     */
    public DeviceConfigRegistryImp() throws Exception
    {
        // Leaves both tables empty; nothing is loaded from a file.
        if (getTracer().isOn())
            getTracer().println("Empty Registry initialized");
    }

    /**
     * initialize the Registry with the given configuration file.
     * 
     * @exception java.lang.Exception if an error occurs
     */
    public DeviceConfigRegistryImp(String configFileName) throws Exception
    {
        // set new config file
        storeConfigFile = configFileName;
        // Throws if the file cannot be loaded, leaving the registry empty.
        init();
    }

    /**
     * Adds new VHost configuration to be managed.
     * 
     * @param devConfig A <code>DeviceConfiguration</code>
     */
    public void addDeviceConfiguration(DeviceConfiguration devConfig)
    {
        if (devConfig != null)
        {
            // A second configuration for an address already held is merged into the existing one,
            // whose profiles then grow; the entry stays keyed by address.
            if (deviceList.containsKey(devConfig.getDeviceAddress()))
            {
                devConfig = appendConfigurations((DeviceConfiguration) deviceList.get(devConfig.getDeviceAddress()),
                                                 devConfig);
            }

            synchronized (deviceList)
            {
                deviceList.put(devConfig.getDeviceAddress(), devConfig);
            }
            if (getTracer().isOn())
            {
                getTracer().println("Added new DeviceConfiguration of device with address "
                                    + devConfig.getDeviceAddress());
            }
        }
    }

    /**
     * Checks whether a configuration with the same device address is registered.
     * 
     * @return boolean
     * @param devConfig com.velderen.posj.tools.config.xml.DeviceConfiguration
     */
    public boolean contains(DeviceConfiguration devConfig)
    {
        // Matches by device address only, not by the configuration object; a null argument throws.
        return deviceList.containsKey(devConfig.getDeviceAddress());
    }

    /**
     * Removes this VHost configuration from the managed list.
     * 
     * @param devConfig A <code>DeviceConfiguration</code>
     */
    public void removeDeviceConfiguration(DeviceConfiguration devConfig)
    {
        if (devConfig != null)
        {
            if (deviceList.containsKey(devConfig.getDeviceAddress()))
            {
                synchronized (deviceList)
                {
                    deviceList.remove(devConfig.getDeviceAddress());
                }

                if (getTracer().isOn())
                {
                    getTracer().println("Removed DeviceConfiguration of device with address "
                                        + devConfig.getDeviceAddress());
                }
            }
        }
    }

    /**
     * Returns copy of this Registry's DeviceConfigurations.
     * 
     * @return The DeviceConfig value
     */
    public List getDeviceConfigurations()
    {
        List list = null;
        synchronized (deviceList)
        {
            // Returns a snapshot so callers can iterate while the registry changes.
            list = new ArrayList(deviceList.values());
        }
        return list;
    }

    /**
     * Returns copy of this Registry's <code>ConfigurationProfile(s)</code>.
     * 
     * @return The ConfigurationProfile value
     */
    public List getProfileConfigurations()
    {
        List list = null;
        synchronized (profileList)
        {
            list = new ArrayList(profileList.values());
        }
        return list;
    }

    /**
     * Returns number of configs
     * 
     * @return An <code>int</code>
     */
    public int getSize()
    {
        // Counts distinct device addresses, not profiles, since merged configurations share one
        // entry.
        return deviceList.size();
    }

    /**
     * initialize the Registry with the given configuration file.
     * 
     * @exception java.lang.Exception if an error occurs
     */
    protected void init() throws Exception
    {
        try
        {
            if (getTracer().isOn())
            {
                getTracer().println("Registry Population started for File: "
                                    + getStoreConfigFile());
            }

            // Device configs must be loaded first, since load() reads the file that both populate
            // steps then take entries from.
            populateDeviceConfigs();
            populateConfigProfiles();
        }
        catch (Exception e)
        {
            if (getTracer().isOn())
            {
                getTracer().println("Device configuration population failed: "
                                    + getStoreConfigFile());
            }
            // clear registry entries
            deviceList.clear();
            profileList.clear();

            throw (e);
        }

        if (getTracer().isOn())
        {
            getTracer().println("Total DeviceConfigurations: "
                    + getDeviceConfigurations().size());
        
            getTracer().println("Total ProfileConfigurations: "
                                + getProfileConfigurations().size());
        }
    }

    /**
     * appendConfigurations Adds the <code>ConfigurationProfiles</code> of
     * devConfig to device, then returns device.
     * 
     * @return com.velderen.posj.tools.config.xml.DeviceConfiguration
     * @param devConfig com.velderen.posj.tools.config.xml.DeviceConfiguration
     * @param device com.velderen.posj.tools.config.xml.DeviceConfiguration
     */
    private DeviceConfiguration appendConfigurations(DeviceConfiguration device,
                                                     DeviceConfiguration devConfig)
    {
        Iterator i = devConfig.getConfigurationProfiles().iterator();
        while (i.hasNext())
        {
            // Profiles are appended in the order of the incoming configuration.
            device.addConfigurationProfile((ConfigurationProfile) i.next());
        }

        return device;
    }

    /**
     * getStoreConfigFile.
     * 
     * @return java.lang.String
     */
    private String getStoreConfigFile()
    {
        return storeConfigFile;
    }

    /**
     * Get the tracer to use.
     * 
     * @return the Tracer
     */
    private Tracer getTracer()
    {
        if (tracer == null)
        {

            String className = getClass().getName();
            // Uses the simple class name, e.g. DeviceConfigRegistryImp, as the trace component.
            className = className.substring(className.lastIndexOf('.') + 1);
            tracer = TracerFactory.getInstance().createTracer("4610Utility",
                                                                     className);
        }
        return tracer;
    }

    /**
     * populateConfigProfiles.
     * 
     * @exception java.lang.Exception if an error occurs
     */
    private void populateConfigProfiles() throws Exception
    {
        synchronized (profileList)
        {
            // The table is replaced; locking the old instance does not guard the new one.
            profileList = SimpleXmlConfigPopulator.getInstance()
                    .getProfileEntries();
        }
    }

    /**
     * populateDeviceConfigs. Loads the configuration file and takes over its
     * device entries.
     */
    private void populateDeviceConfigs() throws Exception
    {
        SimpleXmlConfigPopulator.getInstance().load(getStoreConfigFile());

        synchronized (deviceList)
        {
            // Replaces the whole table with the entries of the loaded file.
            deviceList = SimpleXmlConfigPopulator.getInstance()
                    .getDeviceEntries();
        }
    }

    /** The <code>DeviceConfig(s)</code> managed by the Registry. The key for
     * this list is made up of the device address. */
    private Hashtable deviceList = new Hashtable();
    /** The <code>ProfileConfig(s)</code> managed by the Registry. The key
       for this list is the name of the profile. */
    private Hashtable profileList = new Hashtable();
    /**
     * Overwritten by the file-name constructor; the no-argument constructor keeps this default.
     */
    private String storeConfigFile = DEFAULT_STORECONFIG_FILE;

    /** The tracer to use. */
    private Tracer tracer = null;

    public static final String DEFAULT_STORECONFIG_FILE = "storeConfig.xml";

}
