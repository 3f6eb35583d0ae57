/*
 * Checks that configuration survives a save and reload. Each test writes device or profile XML
 * into a temporary folder, loads it, saves it with SimpleXmlConfigPopulator or XercesConfigReader,
 * loads the saved file again and compares the result field by field. Profile files are reached
 * only through a device file's filePath entries, so even a single profile is loaded by wrapping it
 * in a one-device file.
 */
package com.velderen.posj.tools.config.xml;

import static com.velderen.testing.ConfigFiles.devices;
import static com.velderen.testing.ConfigFiles.profile;
import static com.velderen.testing.ConfigFiles.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XercesConfigReaderTest {

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so files made here never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SimpleXmlConfigPopulator populator = SimpleXmlConfigPopulator.getInstance();

    private ConfigurationProfile loadProfile(File profileFile) throws Exception {
        populator.load(write(folder.newFile(), devices("127.0.0.3", "", profileFile)).getPath());
        // Device entries are keyed by the deviceAddress text, so the lookup uses the same string
        // written into the device file.
        DeviceConfiguration device = (DeviceConfiguration) populator.getDeviceEntries().get("127.0.0.3");
        return (ConfigurationProfile) device.getConfigurationProfiles().get(0);
    }

    @Test
    public void savedDeviceFileLoadsBackToTheSameDevicesAndProfiles() throws Exception {
        File general = write(folder.newFile(), profile("General", "GeneralConfiguration", "<GeneralConfig/>"));
        // Both devices below list this font profile, so one profile file is shared by two devices.
        File font = write(folder.newFile(), profile("Font", "FontDownloadUpdateConfiguration", "<Font fileName=\"a.fon\"/>"));
        // Only the first device carries udpPort, tcpPort, httpTimeout and claimTimeout, which have
        // no own getters and must come back through getAttribute.
        populator.load(write(folder.newFile(), "<DeviceConfigurations>"
                + "<DeviceConfiguration deviceAddress=\"127.0.0.3\" userName=\"admin\" password=\"one\" udpPort=\"9102\""
                + " tcpPort=\"9101\" httpTimeout=\"60000\" claimTimeout=\"5000\">"
                + "<ConfigurationProfile filePath=\"" + general + "\"/><ConfigurationProfile filePath=\"" + font + "\"/>"
                + "</DeviceConfiguration><DeviceConfiguration deviceAddress=\"127.0.0.4\" userName=\"user\" password=\"two\">"
                + "<ConfigurationProfile filePath=\"" + font + "\"/></DeviceConfiguration></DeviceConfigurations>").getPath());
        File saved = new File(folder.getRoot(), "saved.xml");

        populator.save(populator.getDeviceEntries().elements(), saved.getPath());
        populator.load(saved.getPath());

        Hashtable devices = populator.getDeviceEntries();
        assertEquals(2, devices.size());
        DeviceConfiguration first = (DeviceConfiguration) devices.get("127.0.0.3");
        assertEquals("admin", first.getUserName());
        assertEquals("one", first.getPassword());
        assertEquals("9102", first.getAttribute("udpPort"));
        assertEquals("9101", first.getAttribute("tcpPort"));
        assertEquals("60000", first.getAttribute("httpTimeout"));
        assertEquals("5000", first.getAttribute("claimTimeout"));
        List profiles = first.getConfigurationProfiles();
        assertEquals(2, profiles.size());
        // A File's text form is its path, so the filePath written above equals getPath();
        // comparing by index also checks that profiles come back in the order listed.
        assertEquals(general.getPath(), ((ConfigurationProfile) profiles.get(0)).getFilePath());
        assertEquals(font.getPath(), ((ConfigurationProfile) profiles.get(1)).getFilePath());
        DeviceConfiguration second = (DeviceConfiguration) devices.get("127.0.0.4");
        assertEquals("user", second.getUserName());
        // The name Font comes from the profile file, not the device file, so the saved device file
        // must still point at a readable profile.
        assertEquals("Font", ((ConfigurationProfile) second.getConfigurationProfiles().get(0)).getName());
    }

    @Test
    public void savedProfileLoadsBackWithItsNameClassAndNestedElements() throws Exception {
        // A profile with an attribute on its root element, a two-level nesting of Logo and slot,
        // and a sibling MCT element.
        ConfigurationProfile profile = loadProfile(write(folder.newFile(), profile("StoreGeneral", "GeneralConfiguration",
                "<GeneralConfig mctRestricted=\"false\"><Logo erase=\"YES\">"
                        + "<slot number=\"1\" station=\"RECEIPT\" width=\"128\" fileName=\"logo.png\"/></Logo>"
                        + "<MCT number=\"38\" value=\"0001\"/></GeneralConfig>")));
        File saved = new File(folder.getRoot(), "savedProfile.xml");

        // Writes just this one profile to its own file, which loadProfile then reads through a
        // fresh device file.
        XercesConfigReader.getInstance().save(profile, saved.getPath());
        ConfigurationProfile loaded = loadProfile(saved);

        assertEquals("StoreGeneral", loaded.getName());
        // The implementation class is the full name that ConfigFiles.profile put in the creation
        // element.
        assertEquals("com.velderen.posj.tools.config.tasks.GeneralConfiguration", loaded.getImpClassName());
        List general = loaded.getElements("GeneralConfig");
        assertEquals(1, general.size());
        Element config = (Element) general.get(0);
        assertEquals("false", config.getAttribute("mctRestricted"));
        Element slot = (Element) ((Element) config.getElements("Logo").get(0)).getElements("slot").get(0);
        assertEquals("128", slot.getAttribute("width"));
        assertEquals("logo.png", slot.getAttribute("fileName"));
        assertEquals("0001", ((Element) config.getElements("MCT").get(0)).getAttribute("value"));
        // Exactly Logo and MCT, so saving neither dropped nor added child elements.
        assertEquals(2, config.getElements().size());
    }
}
