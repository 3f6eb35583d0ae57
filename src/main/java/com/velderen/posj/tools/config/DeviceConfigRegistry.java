package com.velderen.posj.tools.config;

import com.velderen.posj.tools.config.xml.DeviceConfiguration;

import java.util.List;

/**
 * This interface provides management of the Device configurations and the
 * related configuration profiles for those devices.
 */
public interface DeviceConfigRegistry
{

    /**
     * Adds a new <code>DeviceConfiguration(s)</code>.
     */
    public void addDeviceConfiguration(DeviceConfiguration config);

    /**
     * Checks if DeviceConfigRegistry has this config or not
     */
    public boolean contains(DeviceConfiguration config);

    /**
     * Returns copy of device configs registered for update
     */
    public List getDeviceConfigurations();

    /**
     * Returns number of configs
     */
    public int getSize();

    /**
     * Removes the specified <code>DeviceConfiguration(s)</code>.
     */
    public void removeDeviceConfiguration(DeviceConfiguration config);

}
