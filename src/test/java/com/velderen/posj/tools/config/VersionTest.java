/*
 * Captures what Version.main prints by swapping System.out for an in-memory stream and restoring
 * it in finally. Only the text from the version marker onward is compared, so anything printed
 * before it is ignored.
 */
package com.velderen.posj.tools.config;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

    @Test
    public void printsTheVersionLine() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so the output is in the buffer as soon as it is printed.
        System.setOut(new PrintStream(printed, true));
        try {
            Version.main(new String[0]);
        } finally {
            // Restored even when main throws, so later tests print to the real console.
            System.setOut(out);
        }
        String line = printed.toString().trim();
        assertEquals("version - com.velderen.posj.tools.config.Version  v1.0L16 20130912",
                line.substring(line.indexOf("version - ")));
    }
}
