/*
 * Tag and attribute names used to build and read the configuration tree, grouped by the section
 * they belong to; interface fields are implicitly public, static and final. The device
 * configuration and configuration profile names are the ones SimpleDeviceConfiguration and
 * SimpleConfigurationProfile use for their element names and attribute keys.
 */
package com.velderen.posj.tools.config.xml;

public interface ElementConst {

    /**
     * The firmware configuration tag and the file name attribute grouped with it.
     */
    public static final String FIRMWARE_CONFIG_NAME_TAG = "FirmwareConfig";
    public static final String FILE_NAME_ATTRIBUTE = "fileName";

    /**
     * The font tag and its width attribute, grouped with the slot tag and its number attribute.
     */
    public static final String FONT_CONFIG_NAME_TAG ="Font";
    public static final String WIDTH_ATTRIBUTE = "width";
    public static final String SLOT_NAME_TAG = "slot";
    public static final String NUMBER_ATTRIBUTE = "number";

    public static final String CREATION_NAME_TAG = "creation";

    /**
     * The statistic tag together with its value, timeout and station attribute names.
     */
    public static final String STATISTICS_NAME_TAG = "Statistic";
    public static final String VALUE_ATTRIBUTE = "value";
    public static final String TIMEOUT_ATTRIBUTE = "timeout";
    public static final String STATION_ATTRIBUTE = "station";

    /**
     * The tag for a list of messages, the tag for a single message, and the attribute names
     * grouped with them.
     */
    public static final String MESSAGES_NAME_TAG = "Messages";
    public static final String MESSAGE_NAME_TAG = "Message";
    public static final String MESSAGE_ATTRIBUTE = "message";
    public static final String MAX_UPDATES_ATTRIBUTE = "maxUpdates";
    public static final String SLEEP_ATTRIBUTE = "sleep";
    public static final String ACTION_ATTRIBUTE = "action";

    public static final String LOGO_NAME_TAG = "Logo";

    /**
     * The MCT tag with its erase and restricted attribute names.
     */
    public static final String MCT_NAME_TAG = "MCT";
    public static final String ERASE_ATTRIBUTE = "erase";
    public static final String MCT_RESTRICTED_ATTRIBUTE = "mctRestricted";

    /**
     * Network configuration tag names; ipMode is the one name here declared as an attribute.
     */
    public static final String NETWORKCONFIG_NAME_TAG = "NetworkConfig";  
    public static final String HOSTNAME_NAME_TAG = "hostname";
    
    public static final String GATEWAY_NAME_TAG = "gateway";
    public static final String SUBNET_NAME_TAG = "subnet";
    public static final String IPMODE_ATTRIBUTE = "ipMode";
    public static final String IPV4_NAME_TAG = "ipv4fixedip";


    public static final String FIXEDIP_SELECTED_TAG_NAME = "fixedipselected";

    public static final String AUTO_IP_ENABLE = "autoipenable";
    public static final String FIXED_IP_ENABLE = "fixedipenable";

    public static final String SNMP_TRAP1_NAME_TAG = "snmptrap1";
    public static final String SNMP_TRAP2_NAME_TAG = "snmptrap2";

    public static final String SNMP_MANAGER1_NAME_TAG = "snmpmanager1";
    public static final String SNMP_MANAGER2_NAME_TAG = "snmpmanager2";

    public static final String HTTP_USER_ID_NAME_TAG = "httpuserid";
    public static final String HTTP_USER_PASSWORD_NAME_TAG = "httppw";

    public static final String GENERALCONFIG_NAME_TAG ="GeneralConfig";
    //Device Configuration
    public static final String DEVICECONFIGURATIONS_NAME_TAG = "DeviceConfigurations";
    /**
     * SimpleDeviceConfiguration uses this tag as its element name, and Description names the child
     * whose value getDescription and setDescription read and write.
     */
    public static final String DEVICE_CONFIGURATION_NAME_TAG ="DeviceConfiguration";
    public static final String DEVICE_CONFIGURATION_DESCRIPTION_NAME_TAG = "Description";
    //Device Configuration Attribute.
    public static final String DEVICE_ADDRESS_ATTRIBUTE = "deviceAddress";    
    /**
     * SimpleDeviceConfiguration stores the user name and password under these keys, with "" in
     * place of a null argument.
     */
    public static final String DEVICE_USERNAME_ATTRIBUTE = "userName";
    public static final String DEVICE_PASSWORD_ATTRIBUTE = "password";
    public static final String DEVICE_PORT_TCP_ATTRIBUTE = "tcpPort";
    public static final String DEVICE_PORT_UDP_ATTRIBUTE = "udpPort";
    public static final String DEVICE_HTTP_TIMEOUT_ATTRIBUTE = "httpTimeout";
    public static final String DEVICE_CLAIM_ATTRIBUTE = "claimTimeout";


    //Configuration Porfile
    public static final String CONFIGURATIONPROFILES_NAME_TAG = "ConfigurationProfiles";
    /**
     * SimpleConfigurationProfile uses this tag as its element name and stores the profile name,
     * class name and file path under name, configurationClass and filePath.
     */
    public static final String CONFIGURATION_PROFILE_NAME_TAG = "ConfigurationProfile";
    public static final String CONFIGURATION_NAME_ATTRIBUTE = "name";
    public static final String CONFIGURATION_CLASS_ATTRIBUTE = "configurationClass";
    public static final String CONFIGURATION_FILE_PATH_ATTRIBUTE = "filePath";
    }
