/*
 * Runs a separate java command for a test and keeps everything it prints. Stderr is merged into
 * stdout, and a background thread copies that stream into a shared StringBuffer that waitForOutput
 * and output read. run waits for a command to finish, printer starts the NetPrinter stub and
 * returns once it reports ready, and close stops whatever is still running.
 */
package com.velderen.testing;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A java process started by a test, as a user starts the program or a stand-in, with its
 * output collected. Processes run in the project folder.
 */
public class ChildProcess implements AutoCloseable {

    /**
     * The java launcher of the JDK running the tests, so the child uses the same Java version.
     */
    public static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    public static final String JAR = "target/netconfig.jar";

    private final Process process;
    /**
     * A StringBuffer because the reader thread appends while the test thread reads it.
     */
    private final StringBuffer output = new StringBuffer();
    private final Thread reader;

    public ChildProcess(Map<String, String> env, String... javaArgs) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(JAVA);
        command.addAll(Arrays.asList(javaArgs));
        // With one merged stream only one pipe needs draining, so the child cannot stall on a
        // full, unread error pipe.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        if (env != null)
            builder.environment().putAll(env);
        process = builder.start();
        reader = new Thread(() -> {
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1)
                    output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A read failure is kept in the output so that later failure messages show it.
                output.append(e);
            }
        });
        reader.start();
    }

    /** Runs the java command to its end and returns it, its output complete. */
    public static ChildProcess run(Map<String, String> env, String... javaArgs) throws Exception {
        ChildProcess child = new ChildProcess(env, javaArgs);
        child.waitFor(120);
        return child;
    }

    /** Starts stubs/NetPrinter.java on the address and waits until it is ready. */
    public static ChildProcess printer(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("stubs/NetPrinter.java"));
        command.addAll(Arrays.asList(args));
        ChildProcess printer = new ChildProcess(null, command.toArray(new String[0]));
        // NetPrinter prints ready only after its HTTP, TCP and UDP sockets are set up.
        printer.waitForOutput("ready", 60);
        return printer;
    }

    public int waitFor(int seconds) throws Exception {
        if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("still running after " + seconds + " s: " + output);
        }
        // The process has ended, but the reader may still hold unread output; joining, for up to 5
        // s, lets it finish first.
        reader.join(5000);
        return process.exitValue();
    }

    public int exitValue() {
        return process.exitValue();
    }

    public String output() {
        return output.toString();
    }

    public void waitForOutput(String text, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Polls every 50 ms and gives up at the deadline, or once the reader has stopped, since no
        // more output can arrive then.
        while (output.indexOf(text) < 0) {
            if (System.currentTimeMillis() > end || !reader.isAlive())
                throw new AssertionError("no '" + text + "' in: " + output);
            Thread.sleep(50);
        }
    }

    public void close() throws Exception {
        // Asks the process to end, then kills it if it is still running after 10 s.
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS))
            process.destroyForcibly().waitFor();
    }
}
