/*
 * A configuration element that also reports a profile name, an implementing class name and a file
 * path.
 */
package com.velderen.posj.tools.config.xml;

public interface ConfigurationProfile extends Element {

    public String getImpClassName();
    public String getName();
    public String getFilePath();
}
