/*
 * A device configuration element that exposes its address, user name, password and the
 * configuration profiles held beneath it.
 */
package com.velderen.posj.tools.config.xml;

import java.util.List;

public interface DeviceConfiguration extends Element {
    public void addConfigurationProfile(ConfigurationProfile configEl);
    public void removeConfigurationProfile(ConfigurationProfile configEl);
    public List getConfigurationProfiles();
    public String getDeviceAddress();
    public String getPassword();
    public String getUserName();
}
