/*
 * Integration tests that run ControlCenterApp in a child JVM and check where its trace lines end
 * up: a file with time stamps and names, files that roll over, java.util.logging output, or a
 * local TCP listener. Each test builds the settings as PREFIX key=value lines. run writes these
 * settings as jutil.properties into a fresh folder and starts the child with that folder ahead of
 * the jar on the class path. The assertions then read the files, the child's output or the lines
 * the listener received.
 */
package com.ibm.jutil.tracing;

import static com.velderen.testing.ConfigFiles.devices;
import static com.velderen.testing.ConfigFiles.profile;
import static com.velderen.testing.ConfigFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velderen.testing.ChildProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tracing as jutil.properties sets it up: each run is the program in a child JVM with a folder
 * holding its own jutil.properties first on the class path.
 */
public class TracingIT {

    /**
     * The JUnit rule gives each test fresh folders and deletes them after the test, so runs share
     * no settings or trace files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each settings key is written as PREFIX plus its short name; for example, TracerOutputTo
     * becomes com.ibm.jutil.tracing.TracerOutputTo.
     */
    private static final String PREFIX = "com.ibm.jutil.tracing.";

    /** Runs the program on a configuration file that does not exist, traced by these settings. */
    private ChildProcess traceRun(String settings, String... jvmArgs) throws Exception {
        // missing.xml does not exist, so the run ends with the error line that several tests
        // expect as the last trace line.
        return run(settings, null, "missing.xml", jvmArgs);
    }

    private ChildProcess run(String settings, String env, String configurationFile, String... jvmArgs) throws Exception {
        File settingsFolder = folder.newFolder();
        write(new File(settingsFolder, "jutil.properties"), settings);
        List<String> command = new ArrayList<>(List.of(jvmArgs));
        // The class path is searched in order, so the jutil.properties in settingsFolder is found
        // before any copy inside the jar.
        Collections.addAll(command, "-cp", settingsFolder + File.pathSeparator + ChildProcess.JAR,
                "com.velderen.posj.tools.config.ControlCenterApp", "-file", configurationFile);
        // A non-null env names one variable that the child gets with the value ON, for example
        // TRC_JAVAPOS_POS_PRINTER=ON.
        return ChildProcess.run(env == null ? null : Map.of(env, "ON"), command.toArray(new String[0]));
    }

    @Test
    public void writesTraceLinesWithTimeStampsAndNamesToTheFile() throws Exception {
        // user.home is pointed at this folder, so the location ~/trace resolves to home/trace.
        File home = folder.newFolder();
        traceRun(PREFIX + "TurnOnAllNamedTracers=on\n" + PREFIX + "TracerOutputTo=File\n"
                + PREFIX + "TracerOutputFileLocation=~/trace\n" + PREFIX + "TracerOutputFileName=program.txt\n"
                + PREFIX + "TimeStampFormat=DATE\n", "-Duser.home=" + home);

        List<String> lines = Files.readAllLines(new File(home, "trace/program.txt").toPath());
        assertTrue(lines.toString(), lines.size() >= 5);
        // DATE gives the yyyy-MM-dd HH:mm:ss.SSS stamp, followed by [name], because the name is
        // written by default and the sub name is not.
        for (String line : lines)
            assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[\\w+\\] .*"));
        assertTrue(lines.get(0), lines.get(0).contains("[GlobalTracer] jutil.properties file = "));
        assertTrue(lines.get(1), lines.get(1).endsWith("] runConfigurationUpdate(missing.xml,1800000)"));
        assertTrue(lines.toString(), lines.get(lines.size() - 1)
                .endsWith("] Error running Configuration Update, file missing.xml is invalid or cannot be found!"));
    }

    @Test
    public void writesTheFileIntoTheWindowsInstallDirectoryAsWritten() throws Exception {
        File settingsFolder = folder.newFolder();
        // an install directory written with backslashes, as on Windows
        String install = folder.getRoot() + File.separator + "posj\\";
        // Backslashes are escape characters in a properties file, so each one is doubled to keep
        // the trailing backslash in the value.
        write(new File(settingsFolder, "posj.properties"), "com.ibm.posj.install.directory=" + install.replace("\\", "\\\\") + "\n");
        write(new File(settingsFolder, "jutil.properties"), PREFIX + "TurnOnAllNamedTracers=on\n" + PREFIX + "TracerOutputTo=File\n"
                + PREFIX + "TracerOutputFileLocation=<defaultLocation>\n" + PREFIX + "TracerOutputFileName=w.txt\n");
        ChildProcess.run(null, "-Dos.name=Windows 10", "-cp", settingsFolder + File.pathSeparator + ChildProcess.JAR,
                "com.velderen.posj.tools.config.ControlCenterApp", "-file", "missing.xml");

        // With os.name set to Windows 10, <defaultLocation> resolves to the install directory plus
        // Log.
        assertTrue(new File(install + "Log", "w.txt").length() > 0);
    }

    @Test
    public void rollsTheFileOverAtItsMaxSizeKeepingMaxFiles() throws Exception {
        File out = folder.newFolder();
        // A threshold of 1 writes each line at once, so the size check runs line by line. A line
        // that would push a non-empty file past 250 bytes first shifts t.txt to t.txt.1 and
        // t.txt.1 to t.txt.2.
        traceRun(PREFIX + "TurnOnAllNamedTracers=on\n" + PREFIX + "TracerOutputTo=File\n"
                + PREFIX + "TracerOutputFileLocation=" + out + "\n" + PREFIX + "TracerOutputFileName=t.txt\n"
                + PREFIX + "TracerOutputFileThreshold=1\n" + PREFIX + "TracerOutputFileMaxSize=250\n"
                + PREFIX + "TracerOutputFileMaxFiles=3\n" + PREFIX + "AddAllTraceSubName=on\n");

        List<String> names = List.of(out.list());
        // With MaxFiles 3, rollOver deletes t.txt.2 before it shifts the files, so no more than
        // three files remain.
        assertEquals(names.toString(), 3, names.size());
        for (String name : new String[] { "t.txt", "t.txt.1", "t.txt.2" }) {
            File file = new File(out, name);
            assertTrue(name, file.length() > 0 && file.length() <= 250);
        }
        String newest = new String(Files.readAllBytes(new File(out, "t.txt").toPath()));
        // AddAllTraceSubName adds the sub name after a colon, and the newest file holds the last
        // line of the run.
        assertTrue(newest, newest.matches("(?s).*\\[\\w+:ControlCenterApp\\] Error running Configuration Update, file missing.xml"
                + " is invalid or cannot be found!\n"));
    }

    @Test
    public void sendsTraceLinesToJavaUtilLogging() throws Exception {
        ChildProcess run = traceRun(PREFIX + "TurnOnAllNamedTracers=on\n" + PREFIX + "TracerOutputTo=Logging\n"
                + PREFIX + "TimeStampFormat=MSECS\n");

        // The message follows the default INFO record format of java.util.logging, with the MSECS
        // stamp, which is all digits, in front of it.
        assertTrue(run.output(), run.output().matches("(?s).*com.ibm.jutil.logging.DefaultLogHelper log\nINFO: \\d+ \\[\\w+\\] "
                + "Loading configurations from: missing.xml\n.*"));
    }

    @Test
    public void sendsAipTracedLinesToTheDaemonExceptForTracersTurnedOffByName() throws Exception {
        File file = write(folder.newFile(), devices("127.0.0.20", "userName=\"admin\" password=\"admin\"", write(folder.newFile(),
                profile("Font", "FontDownloadUpdateConfiguration", "<Font fileName=\"x.fon\"/>"))));
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        try (ServerSocket daemon = new ServerSocket(42101, 5, InetAddress.getByName("127.0.0.1"))) {
            // Accepts one connection and collects its lines until the child closes it; an
            // exception is stored as a line so that it shows in the assertion message.
            Thread reader = new Thread(() -> {
                try (Socket s = daemon.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"))) {
                    String line;
                    while ((line = in.readLine()) != null)
                        received.add(line);
                } catch (Exception e) {
                    received.add(e.toString());
                }
            });
            reader.start();
            // Tracer.JNET=off turns off the tracer named JNET even though the AipTraced output is
            // on.
            ChildProcess run = run(PREFIX + "TracerOutputTo=AipTraced\n" + PREFIX + "Tracer.JNET=off\n",
                    "TRC_JAVAPOS_POS_PRINTER", file.getPath(), "-Djava.library.path=target");
            // Waits at most ten seconds for the connection to close before checking the lines.
            reader.join(10000);

            assertTrue(run.output(), run.output().contains("Executing 'Font' for 127.0.0.20 S/N  () - OFFLINE"));
            assertTrue(received.toString(), received.stream()
                    .anyMatch(line -> line.matches("\\[\\w+\\] Executing 'Font' for 127.0.0.20 S/N  \\(\\) - OFFLINE")));
            for (String line : received)
                assertFalse(line, line.startsWith("[JNET"));
        }
    }

    @Test
    public void aipTracerUtilPrintsTheStateOfTheLibrary() throws Exception {
        String[] command = { "-Djava.library.path=target", "-cp", ChildProcess.JAR, "com.ibm.jutil.tracing.AipTracerUtil",
                "TRC_NETCONFIG_TEST" };
        // The same command, run once with the variable ON and once with it OFF, prints true and
        // false respectively.
        assertTrue(ChildProcess.run(Map.of("TRC_NETCONFIG_TEST", "ON"), command).output()
                .contains("Calling TRC_NETCONFIG_TEST :true\n"));
        assertTrue(ChildProcess.run(Map.of("TRC_NETCONFIG_TEST", "OFF"), command).output()
                .contains("Calling TRC_NETCONFIG_TEST :false\n"));
    }
}
