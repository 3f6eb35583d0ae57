/*
 * A device configuration element, named with the DeviceConfiguration tag, that keeps the device
 * address, user name and password as attributes and its profiles and description as child
 * elements. Profiles are found by filtering the children on the ConfigurationProfile tag, so they
 * share one child list with every other child element.
 */
package com.velderen.posj.tools.config.xml;

import java.util.Iterator;
import java.util.List;

public class SimpleDeviceConfiguration extends DefaultElement
    implements DeviceConfiguration {


    public SimpleDeviceConfiguration(final String deviceAddress, final String userName,
        final String password) {
        super(ElementConst.DEVICE_CONFIGURATION_NAME_TAG);
        // Only the address is required; addAttribute stores a null user name or password as "".
        if ( (deviceAddress == null) ||
             deviceAddress.equals("")) {
            throw new IllegalArgumentException("Illegal address " + deviceAddress +
                 " for ConfigElement " + getElementName());
        }
        setDeviceAddress(deviceAddress);
        setUser(userName);
        setPassword(password);
        if (getTracer().isOn()) {
            getTracer().println("Created DeviceConfiguration for address: " + deviceAddress +
                " UserName: " + userName
                                );
        }
    }


    public void addConfigurationProfile(ConfigurationProfile configEl) {
        // The duplicate check uses equals, which neither DefaultElement nor
        // SimpleConfigurationProfile overrides. For these classes it therefore skips only the very
        // same object, not a separate profile with equal attributes.
        if (!getElements(ElementConst.CONFIGURATION_PROFILE_NAME_TAG).contains(configEl)) {
            addConfigElement(configEl);
        }
    }

    public void removeConfigurationProfile(ConfigurationProfile configEl) {
        removeElement(configEl);
    }

    public List getConfigurationProfiles() {
        return getElements(ElementConst.CONFIGURATION_PROFILE_NAME_TAG);
    }

    public void setDeviceAddress(String strDeviceAddress) {
        // A null or empty address is ignored here, so it is the constructor's earlier check that
        // makes the address mandatory.
        if ((strDeviceAddress == null) || strDeviceAddress.equals("")) {
            return;
        }
        addAttribute(ElementConst.DEVICE_ADDRESS_ATTRIBUTE, strDeviceAddress);
    }

    public String getDeviceAddress() {
        return getAttribute(ElementConst.DEVICE_ADDRESS_ATTRIBUTE);
    }

    public String getPassword() {
        return getAttribute(ElementConst.DEVICE_PASSWORD_ATTRIBUTE);
    }

    public void setPassword(String strPassword) {
        addAttribute(ElementConst.DEVICE_PASSWORD_ATTRIBUTE, strPassword);
    }

    public String getUserName() {
        return getAttribute(ElementConst.DEVICE_USERNAME_ATTRIBUTE);
    }

    public void setUser(String strUser) {
        addAttribute(ElementConst.DEVICE_USERNAME_ATTRIBUTE, strUser);
    }

    public String getDescription() {
        // Only the first Description child is read, and its value is null if setValue was never
        // called on it.
        if (hasElement(ElementConst.DEVICE_CONFIGURATION_DESCRIPTION_NAME_TAG)) {
            Iterator i = getElements(ElementConst.DEVICE_CONFIGURATION_DESCRIPTION_NAME_TAG).iterator();
            Element el ;
            el = (Element) i.next();
            return (el.getValue());
        }
        if (getTracer().isOn()) {
            getTracer().println("No Description set for: " + getDeviceAddress());
        }
        return "";
    }

     public void setDescription(String strDescription ) {
         // Only the first existing Description child is updated; when there is none, the call
         // changes nothing.
         if (hasElement(ElementConst.DEVICE_CONFIGURATION_DESCRIPTION_NAME_TAG)) {
            Iterator i = getElements(ElementConst.DEVICE_CONFIGURATION_DESCRIPTION_NAME_TAG).iterator();
            Element el ;
            el = (Element) i.next();
            el.setValue(strDescription);
        }
     }
}
