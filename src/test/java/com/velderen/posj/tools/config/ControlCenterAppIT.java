package com.velderen.posj.tools.config;

import static com.velderen.testing.ConfigFiles.devices;
import static com.velderen.testing.ConfigFiles.profile;
import static com.velderen.testing.ConfigFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velderen.testing.ChildProcess;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program as its users start it, from target/netconfig.jar, against printer stand-ins.
 */
public class ControlCenterAppIT {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the command line -jar, the jar path, then the given arguments, and returns the
     * finished run.
     */
    private ChildProcess program(String... args) throws Exception {
        String[] command = new String[args.length + 2];
        command[0] = "-jar";
        command[1] = ChildProcess.JAR;
        System.arraycopy(args, 0, command, 2, args.length);
        return ChildProcess.run(null, command);
    }

    private File profileFile(String name, String taskClass, String elements) throws Exception {
        return write(folder.newFile(), profile(name, taskClass, elements));
    }

    private File deviceFile(String address, String attributes, File... profiles) throws Exception {
        return write(folder.newFile(), devices(address, attributes, profiles));
    }

    private File firmware() throws Exception {
        // The header gives EcLevel 1B and RevisionLevel 03, which the program reports as target
        // firmware 1B.03.
        return write(folder.newFile("printer.fw"), "EcLevel 1B\nRevisionLevel 03\nDevType 4\nfirmware image\n");
    }

    /**
     * fileName is concatenated as text, so either a File path or a URL string can be passed.
     */
    private File firmwareProfile(Object fileName) throws Exception {
        return profileFile("Firmware", "FlashUpdateConfiguration",
                "<FirmwareConfig fileName=\"" + fileName + "\" maxUpdates=\"2\" timeout=\"30\"/>");
    }

    @Test
    public void printsUsageForWrongArguments() throws Exception {
        // With no arguments the program prints the usage text and still exits with 0.
        ChildProcess run = program();
        assertTrue(run.output(), run.output().startsWith("Incorrect Arguments!\nUsage : \n"));
        assertTrue(run.output(), run.output().contains("-file <configurationFile> [-timeout <executionTimeout>]"));
        assertEquals(0, run.exitValue());
        // An unknown option such as -wait also gives the usage text.
        assertTrue(program("-file", "x.xml", "-wait", "10").output().startsWith("Incorrect Arguments!"));
    }

    @Test
    public void refusesConfigurationFileThatDoesNotExist() throws Exception {
        ChildProcess run = program("-file", "missing.xml");
        // A missing configuration file gives exactly this one line and exit value 1.
        assertEquals("Error running Configuration Update, file missing.xml is invalid or cannot be found!\n", run.output());
        assertEquals(1, run.exitValue());
    }

    @Test
    public void appliesGeneralConfiguration() throws Exception {
        File logo = new File(folder.getRoot(), "logo.png");
        // A new TYPE_INT_RGB image is all black, 64 by 32 dots.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", logo);
        File general = profileFile("General", "GeneralConfiguration", "<GeneralConfig mctRestricted=\"false\">"
                + "<Logo erase=\"YES\"><slot number=\"1\" station=\"RECEIPT\" width=\"128\" fileName=\"" + logo + "\"/></Logo>"
                + "<MCT number=\"38\" value=\"0001\"/>"
                + "<Messages erase=\"false\"><Message number=\"1\" message=\"Welcome!\"/></Messages>"
                + "<Statistic number=\"100\" value=\"00A0\"/>"
                + "<NetworkConfig name=\"hostname\" value=\"STORE01\"/></GeneralConfig>");
        try (ChildProcess printer = ChildProcess.printer("127.0.0.3")) {
            // The device file gives the printer's web login as user and password attributes.
            ChildProcess run = program("-file", deviceFile("127.0.0.3", "userName=\"admin\" password=\"admin\"", general).getPath());

            assertTrue(run.output(), run.output().contains("Executing 'General' for 127.0.0.3 NP0000001 (General) - STARTED\n"
                    + "Executing 'General' for 127.0.0.3 NP0000001 (General) - SUCCESS\n"));
            String posted = printer.output();
            // Scaled to the slot width of 128 dots, the logo is 16 bytes a row, written as 10 in
            // hex; its 64 rows are 8 units of eight rows.
            assertTrue(posted, posted.contains("HTTP POST /upload_config <configuration><logo><erase>YES</erase>"
                    + "<slot><number>1</number><width>10</width><height>8</height><data>"));
            // MCT 38 is posted as number 26 and statistic 100 as 64, both in hex, and Welcome! has
            // length 8.
            assertTrue(posted, posted.contains("</data></slot></logo>"
                    + "<message><erase>NO</erase><slot><number>1</number><length>8</length><data>Welcome!</data></slot></message>"
                    + "<mct><slot><number>26</number><data>0001</data></slot></mct>"
                    + "<statistics><slot><number>64</number><data>00A0</data></slot></statistics>"
                    + "<network><hostname>STORE01</hostname></network></configuration>"));
        }
    }

    @Test
    public void updatesTwoPrintersOfOneFile() throws Exception {
        // With mctRestricted true, MCT 39 is accepted, unlike MCT 37 in the last test.
        File general = profileFile("General", "GeneralConfiguration",
                "<GeneralConfig mctRestricted=\"true\"><MCT number=\"39\" value=\"0002\"/></GeneralConfig>");
        // One file holds two device entries that share the same profile file.
        File file = write(folder.newFile(), "<DeviceConfigurations>"
                + "<DeviceConfiguration deviceAddress=\"127.0.0.4\" userName=\"admin\" password=\"admin\">"
                + "<ConfigurationProfile filePath=\"" + general + "\"/></DeviceConfiguration>"
                + "<DeviceConfiguration deviceAddress=\"127.0.0.5\" userName=\"admin\" password=\"admin\">"
                + "<ConfigurationProfile filePath=\"" + general + "\"/></DeviceConfiguration></DeviceConfigurations>");
        try (ChildProcess first = ChildProcess.printer("127.0.0.4"); ChildProcess second = ChildProcess.printer("127.0.0.5")) {
            ChildProcess run = program("-file", file.getPath());

            // The program reports both device entries as two configurations.
            assertTrue(run.output(), run.output().contains("with 2 configuration[s]"));
            assertTrue(run.output(), run.output().contains("for 127.0.0.4 NP0000001 (General) - SUCCESS"));
            assertTrue(run.output(), run.output().contains("for 127.0.0.5 NP0000001 (General) - SUCCESS"));
            assertTrue(first.output().contains("<mct><slot><number>27</number><data>0002</data></slot></mct>"));
            assertTrue(second.output().contains("<mct><slot><number>27</number><data>0002</data></slot></mct>"));
        }
    }

    @Test
    public void updatesFirmwareOnlyWhenNeeded() throws Exception {
        File firmware = firmware();
        File file = deviceFile("127.0.0.6", "userName=\"admin\" password=\"admin\"", firmwareProfile(firmware));
        // the same firmware file, served at a web address
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/printer.fw", exchange -> {
            // The handler reads the file on each request and sends its whole content with status
            // 200.
            byte[] content = Files.readAllBytes(firmware.toPath());
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        web.start();
        String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/printer.fw";
        try (ChildProcess printer = ChildProcess.printer("127.0.0.6")) {
            ChildProcess run = program("-file", deviceFile("127.0.0.6", "userName=\"admin\" password=\"admin\"",
                    firmwareProfile(url)).getPath());
            // The first run fetches the firmware from the web address and moves the printer from
            // 1A.05 to 1B.03.
            assertTrue(run.output(), run.output().contains("for 127.0.0.6 S/N NP0000001 from 1A.05 to 1B.03 (" + url + ") - SUCCESS"));
            assertTrue(printer.output().contains("firmware now 1B.03"));

            run = program("-file", file.getPath());
            assertTrue(run.output(), run.output().contains("from 1B.03 to 1B.03 (" + firmware + ") - NOT NEEDED"));
        } finally {
            // Stopped in finally, with no delay, whether or not the test passed.
            web.stop(0);
        }
    }

    @Test
    public void downloadsFontFoundOnTheClassPath() throws Exception {
        // the font lies in a folder on the class path whose name holds a space
        File fonts = folder.newFolder("store fonts");
        write(new File(fonts, "store.fon"), "font glyphs");
        File file = deviceFile("127.0.0.7", "userName=\"admin\" password=\"admin\"",
                profileFile("Font", "FontDownloadUpdateConfiguration", "<Font fileName=\"store.fon\" sleep=\"1\"/>"));
        try (ChildProcess printer = ChildProcess.printer("127.0.0.7")) {
            // The main class runs from a class path with the font folder first, so the bare name
            // store.fon is found there even though the folder name holds a space.
            ChildProcess run = ChildProcess.run(null, "-cp", fonts + File.pathSeparator + ChildProcess.JAR,
                    "com.velderen.posj.tools.config.ControlCenterApp", "-file", file.getPath());

            assertTrue(run.output(), run.output().contains("Executing 'Font' for 127.0.0.7 S/N NP0000001 (store.fon) - SUCCESS"));
            assertTrue(printer.output(), printer.output().contains("HTTP POST /upload_font font file of 11 bytes"));
        }
    }

    @Test
    public void reportsPrinterThatRefusesTheUserOffline() throws Exception {
        File file = deviceFile("127.0.0.8", "userName=\"admin\" password=\"wrong\"", firmwareProfile(firmware()));
        try (ChildProcess printer = ChildProcess.printer("127.0.0.8")) {
            ChildProcess run = program("-file", file.getPath());

            // With the login refused, the serial number and current firmware are empty and the
            // target is ??.??, and the run ends OFFLINE.
            assertTrue(run.output(), run.output().contains("Executing 'Firmware' for 127.0.0.8 S/N  from  to ??.?? () - OFFLINE"));
            assertTrue(printer.output().contains("HTTP refused user admin"));
        }
    }

    @Test
    public void reportsProfileErrorAsFailed() throws Exception {
        File file = deviceFile("127.0.0.9", "userName=\"admin\" password=\"admin\"", profileFile("General",
                "GeneralConfiguration", "<GeneralConfig mctRestricted=\"true\"><MCT number=\"37\" value=\"0001\"/></GeneralConfig>"));
        try (ChildProcess printer = ChildProcess.printer("127.0.0.9")) {
            ChildProcess run = program("-file", file.getPath());

            // MCT 37 fails the task with its message on the next line, and the printer's log shows
            // that no configuration was uploaded.
            assertTrue(run.output(), run.output().contains("Executing 'General' for 127.0.0.9 NP0000001 (General) - FAILED\n"
                    + "The defined MCT number=37 value=0001 is not valid\n"));
            assertTrue(printer.output(), !printer.output().contains("/upload_config"));
        }
    }
}
