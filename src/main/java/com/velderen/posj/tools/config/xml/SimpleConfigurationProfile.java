/*
 * A configuration profile element, always named with the ConfigurationProfile tag, that keeps its
 * profile name, implementing class name and file path as attributes on itself.
 */
package com.velderen.posj.tools.config.xml;

public class SimpleConfigurationProfile extends DefaultElement
    implements ConfigurationProfile {


    public SimpleConfigurationProfile(final String strName, String strConfigClass ) {
        super(ElementConst.CONFIGURATION_PROFILE_NAME_TAG);
        // Both the profile name and the class name must be non-empty. The check follows the super
        // call, so getElementName() already returns the tag for the message.
        if ( (strConfigClass == null) ||
             strConfigClass.equals("") ||
             strName == null || strName.equals("")
        ) {
            throw new IllegalArgumentException("Illegal name/impClass " + strName + "/" + strConfigClass +
                 " for ConfigElement " + getElementName());
        }

        setImpClassName(strConfigClass);
        setName(strName);
        // The file path attribute starts out equal to the profile name, so getFilePath() returns
        // the name until that attribute is set to something else.
        setAttribute(ElementConst.CONFIGURATION_FILE_PATH_ATTRIBUTE, strName);
        if (getTracer().isOn()) {
            getTracer().println("Configuration Profile " + strName + " created for " + strConfigClass);
        }
    }

    /**
     * Returns the implementation class name.
     */
    public String getImpClassName() {
        return getAttribute(ElementConst.CONFIGURATION_CLASS_ATTRIBUTE);
    }

    public void setImpClassName(String strClassPath) {
        // A null or empty class name is ignored, which leaves any earlier value in place.
        if ((strClassPath == null) || strClassPath.equals("")) {
            return;
        }
        addAttribute(ElementConst.CONFIGURATION_CLASS_ATTRIBUTE, strClassPath);
    }

     public void setName(final String strName) {
        // addAttribute stores a null name as "".
        addAttribute(ElementConst.CONFIGURATION_NAME_ATTRIBUTE, strName);
    }

    public String getName() {
        return getAttribute(ElementConst.CONFIGURATION_NAME_ATTRIBUTE);
    }

    public String getFilePath() {
        return getAttribute(ElementConst.CONFIGURATION_FILE_PATH_ATTRIBUTE);
    }

}
