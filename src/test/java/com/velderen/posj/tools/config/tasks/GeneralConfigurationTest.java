package com.velderen.posj.tools.config.tasks;

import static com.velderen.testing.ConfigFiles.devices;
import static com.velderen.testing.ConfigFiles.profile;
import static com.velderen.testing.ConfigFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velderen.net.NetPOSDeviceImp;
import com.velderen.net.http.NetHttpDeviceConfiguration;
import com.velderen.net.http.NetHttpDeviceConfigurationImp;
import com.velderen.net.http.NetHttpSession;
import com.velderen.posj.tools.config.DeviceConfigRegistryImp;
import com.velderen.posj.tools.config.DeviceConst;
import com.velderen.posj.tools.config.DeviceImp;
import com.velderen.posj.tools.config.xml.ConfigurationProfile;
import com.velderen.posj.tools.config.xml.DeviceConfiguration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneralConfigurationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What the task posted, by URL; null until it posts. */
    private String postedUrl;
    private byte[] posted;

    /** The task for a GeneralConfig loaded from a profile file, on a claimed device that records what it is sent. */
    private GeneralConfiguration task(String generalConfig) throws Exception {
        File profile = write(folder.newFile(), profile("General", "GeneralConfiguration", generalConfig));
        File devices = write(folder.newFile(), devices("127.0.0.3", "", profile));
        DeviceConfiguration config = (DeviceConfiguration) new DeviceConfigRegistryImp(devices.getPath())
                .getDeviceConfigurations().get(0);
        NetHttpSession session = new NetHttpSession() {
            public byte[] doGet(String url) {
                return null;
            }

            public byte[] doPost(String url, byte[] data) {
                postedUrl = url;
                posted = data;
                return new byte[0];
            }

            public String getHostAddress() {
                return "127.0.0.3";
            }

            public void setAuthentificationData(String user, String password) {
            }

            public void setHttpRequestTimeOut(int timeout) {
            }
        };
        DeviceImp device = new DeviceImp(config, new NetPOSDeviceImp("127.0.0.3", session, null, null)) {
            public int getPowerState() {
                return DeviceConst.PS_ONLINE_CLAIMED;
            }

            public NetHttpDeviceConfiguration getNetHttpDeviceConfig() {
                return new NetHttpDeviceConfigurationImp("<config><serial_number>NP1</serial_number></config>".getBytes());
            }
        };
        return new GeneralConfiguration(device, (ConfigurationProfile) config.getConfigurationProfiles().get(0));
    }

    @Test
    public void rejectsInvalidEntriesWithTheirMessage() throws Exception {
        String[][] cases = {
                { "<Printer/>", "Invalid <GeneralConfig> element Printer" },
                { "<MCT number=\"37\" value=\"0001\"/>", "The defined MCT number=37 value=0001 is not valid" },
                { "<MCT number=\"38\" value=\"10000\"/>", "The defined MCT number=38 value=10000 is not valid" },
                { "<NetworkConfig name=\"gateway\" value=\"127.0.0.256\"/>",
                        "The parameter gateway value indicates an invalid ipv4 address 127.0.0.256" },
                { "<NetworkConfig name=\"hostname\" value=\"STORE0000001X\"/>", "The parameter hostname should be 12 characters maximum" },
                { "<NetworkConfig name=\"fixedipselected\" value=\"4\"/>", "The parameter fixedipselected value 4 is incorrect" },
                { "<Logo erase=\"NO\"><slot number=\"1\" station=\"SLIP\" width=\"473\" fileName=\"logo.png\"/></Logo>",
                        "Width value is too big: 473" }, };
        for (int i = 0; i < cases.length; i++) {
            GeneralConfiguration task = task("<GeneralConfig mctRestricted=\"true\">" + cases[i][0] + "</GeneralConfig>");
            assertEquals(cases[i][0], DeviceConst.SUE_TASK_FAILED, task.execute());
            assertEquals(cases[i][1], task.getErrorMessage());
            assertNull("nothing posted for " + cases[i][0], posted);
        }
    }

    @Test
    public void erasesMessagesWhenEraseIsYes() throws Exception {
        GeneralConfiguration task = task("<GeneralConfig mctRestricted=\"true\"><Messages erase=\"YES\">"
                + "<Message number=\"2\" message=\"Hi\"/></Messages></GeneralConfig>");
        assertEquals(task.getErrorMessage(), DeviceConst.SUE_TASK_SUCCESS, task.execute());
        assertTrue(new String(posted, StandardCharsets.ISO_8859_1).contains("<message><erase>YES</erase><slot><number>2</number>"));
    }

    @Test
    public void addsTheLogoRasterToTheConfiguration() throws Exception {
        // 20 x 10 dots: the left 10 dots of each row are dark
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 20, 10);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 10, 10);
        g.dispose();
        File logo = new File(folder.getRoot(), "logo.png");
        ImageIO.write(image, "png", logo);

        GeneralConfiguration task = task("<GeneralConfig mctRestricted=\"true\"><Logo erase=\"YES\">"
                + "<slot number=\"2\" station=\"RECEIPT\" width=\"AS_IS\" fileName=\"" + logo + "\"/></Logo></GeneralConfig>");
        assertEquals(task.getErrorMessage(), DeviceConst.SUE_TASK_SUCCESS, task.execute());
        assertEquals("/upload_config", postedUrl);

        String body = new String(posted, StandardCharsets.ISO_8859_1);
        String head = "<logo><erase>YES</erase><slot><number>2</number><width>3</width><height>2</height><data>";
        assertTrue(body, body.contains(head));
        int start = body.indexOf(head) + head.length();
        String raster = body.substring(start, body.indexOf("</data></slot></logo>", start));
        // 3 bytes a row, 10 rows padded with blank ones to 16
        assertEquals(3 * 16, raster.length());
        for (int row = 0; row < 16; row++) {
            String expected = row < 10 ? "\u00FF\u00C0\u0000" : "\u0000\u0000\u0000";
            assertEquals("row " + row, expected, raster.substring(row * 3, row * 3 + 3));
        }
    }

    @Test
    public void scalesTheLogoToTheSlotWidth() throws Exception {
        BufferedImage image = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
        File logo = new File(folder.getRoot(), "logo.bmp");
        ImageIO.write(image, "bmp", logo);

        GeneralConfiguration task = task("<GeneralConfig mctRestricted=\"true\"><Logo erase=\"YES\">"
                + "<slot number=\"1\" station=\"RECEIPT\" width=\"200\" fileName=\"" + logo + "\"/></Logo></GeneralConfig>");
        assertEquals(task.getErrorMessage(), DeviceConst.SUE_TASK_SUCCESS, task.execute());

        String body = new String(posted, StandardCharsets.ISO_8859_1);
        // 200 x 100 dots: 25 bytes a row (hex 19), 100 rows (13 units, hex d) padded to 104
        String head = "<width>19</width><height>d</height><data>";
        int start = body.indexOf(head) + head.length();
        assertEquals(25 * 104, body.indexOf("</data>", start) - start);
        assertEquals(0xFF, body.charAt(start));
    }
}
