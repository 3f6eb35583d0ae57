package com.velderen.testing;

import java.io.File;
import java.nio.file.Files;

/**
 * Device and profile configuration files written by the tests.
 */
public class ConfigFiles {

    /**
     * Replaces any earlier content with UTF-8 bytes and returns the same file, so calls can be
     * chained, as in write(...).getPath().
     */
    public static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** A profile file's text: one profile of the task class (in ...config.tasks) with the elements. */
    public static String profile(String name, String taskClass, String elements) {
        // Nothing is escaped: the name, class and elements must not break the XML. For example,
        // "Font" becomes com.velderen.posj.tools.config.tasks.Font.
        return "<ConfigurationProfiles><ConfigurationProfile name=\"" + name + "\">"
                + "<creation configurationClass=\"com.velderen.posj.tools.config.tasks." + taskClass + "\"/>"
                + elements + "</ConfigurationProfile></ConfigurationProfiles>";
    }

    /** A device file's text: one device, its XML attributes besides the address, and its profile files. */
    public static String devices(String address, String attributes, File... profiles) {
        // Attributes are inserted as given; an empty string leaves only a space before ">", which
        // is still valid XML.
        StringBuilder xml = new StringBuilder("<DeviceConfigurations><DeviceConfiguration deviceAddress=\"" + address + "\" "
                + attributes + ">");
        for (File profile : profiles)
            xml.append("<ConfigurationProfile filePath=\"").append(profile).append("\"/>");
        return xml.append("</DeviceConfiguration></DeviceConfigurations>").toString();
    }
}
