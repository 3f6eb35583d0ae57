/*
 * Tests that DeviceConfigRegistryImp reads a device file, follows each profile path it names and
 * loads those profile files. One device entry with two profiles yields the address, login, integer
 * attributes with defaults, each profile's name, full task class name, file path and element
 * attributes. A device file naming a profile file that does not exist must make the constructor
 * throw.
 */
package com.velderen.posj.tools.config;

import static com.velderen.testing.ConfigFiles.devices;
import static com.velderen.testing.ConfigFiles.profile;
import static com.velderen.testing.ConfigFiles.write;
import static org.junit.Assert.assertEquals;

import com.velderen.posj.tools.config.xml.ConfigurationProfile;
import com.velderen.posj.tools.config.xml.DeviceConfiguration;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeviceConfigRegistryImpTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsDeviceFileWithTwoProfileFiles() throws Exception {
        File firmware = write(folder.newFile(), profile("Firmware", "FlashUpdateConfiguration",
                "<FirmwareConfig fileName=\"printer.fw\" maxUpdates=\"2\" timeout=\"60\"/>"));
        File font = write(folder.newFile(), profile("Font", "FontDownloadUpdateConfiguration",
                "<Font fileName=\"store.fon\" sleep=\"1\"/>"));
        File devices = write(folder.newFile(),
                devices("127.0.0.3", "userName=\"admin\" password=\"secret\" tcpPort=\"9101\"", firmware, font));

        // The constructor itself reads and parses the device file and every profile it names.
        DeviceConfigRegistryImp registry = new DeviceConfigRegistryImp(devices.getPath());

        assertEquals(1, registry.getSize());
        DeviceConfiguration device = (DeviceConfiguration) registry.getDeviceConfigurations().get(0);
        assertEquals("127.0.0.3", device.getDeviceAddress());
        assertEquals("admin", device.getUserName());
        assertEquals("secret", device.getPassword());
        // tcpPort is in the file, so its value 9101 wins over the default.
        assertEquals(9101, device.getAttributeAsInt("tcpPort", 9100));
        // udpPort is absent, so the default 9100 is returned.
        assertEquals(9100, device.getAttributeAsInt("udpPort", 9100));

        List profiles = device.getConfigurationProfiles();
        assertEquals(2, profiles.size());
        ConfigurationProfile first = (ConfigurationProfile) profiles.get(0);
        ConfigurationProfile second = (ConfigurationProfile) profiles.get(1);
        assertEquals("Firmware", first.getName());
        // The profile gives only the short task class name; the registry reports it inside the
        // tasks package.
        assertEquals("com.velderen.posj.tools.config.tasks.FlashUpdateConfiguration", first.getImpClassName());
        assertEquals(firmware.getPath(), first.getFilePath());
        // Attributes of a profile's own elements are read by element and attribute name.
        assertEquals("printer.fw", first.getElementAttribute("FirmwareConfig", "fileName"));
        assertEquals("Font", second.getName());
        assertEquals("com.velderen.posj.tools.config.tasks.FontDownloadUpdateConfiguration", second.getImpClassName());

        // the registry's profile table holds the profiles, not the devices
        assertEquals(2, registry.getProfileConfigurations().size());
    }

    /**
     * Any exception passes; the test only requires that loading fails.
     */
    @Test(expected = Exception.class)
    public void refusesDeviceFileNamingAMissingProfileFile() throws Exception {
        File devices = write(folder.newFile(), devices("127.0.0.3", "", new File(folder.getRoot(), "missing.xml")));
        new DeviceConfigRegistryImp(devices.getPath());
    }
}
