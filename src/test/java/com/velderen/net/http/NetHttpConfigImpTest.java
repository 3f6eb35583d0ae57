/*
 * Unit tests for NetHttpConfigImp, which builds the configuration XML posted to a printer. Slot
 * numbers are written in lowercase hex, binary MCT and statistic values as uppercase hex pairs,
 * and message text as is with its length. MCT and statistic values must be exactly two bytes.
 */
package com.velderen.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class NetHttpConfigImpTest {

    @Test
    public void serializesMessageMctStatisticAndNetworkEntries() {
        NetHttpConfigImp config = new NetHttpConfigImp();
        // Slot 26 becomes number 1a, the two-byte text gives length 2, and erase false is written
        // as NO.
        config.addMessage(false, 26, "Hi".getBytes(StandardCharsets.US_ASCII));
        // Slot 131 becomes 83 and the bytes 0x01 and 0xAB become the text 01AB.
        config.addMct((byte) 131, new byte[] { 0x01, (byte) 0xAB });
        // Slot 100 becomes 64.
        config.addStatistics((byte) 100, new byte[] { 0x00, (byte) 0xA0 });
        config.addNetworkConfig("hostname", "STORE01");

        // The sections appear in the order this test adds them, all inside one configuration
        // element.
        assertEquals("<configuration>"
                + "<message><erase>NO</erase><slot><number>1a</number><length>2</length><data>Hi</data></slot></message>"
                + "<mct><slot><number>83</number><data>01AB</data></slot></mct>"
                + "<statistics><slot><number>64</number><data>00A0</data></slot></statistics>"
                + "<network><hostname>STORE01</hostname></network>"
                + "</configuration>", new String(config.toBytes(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void rejectsMctAndStatisticValuesThatAreNotTwoBytes() {
        NetHttpConfigImp config = new NetHttpConfigImp();
        try {
            config.addMct((byte) 38, new byte[] { 1, 2, 3 });
            fail("three bytes accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("value should just have 2 array elements", e.getMessage());
        }
        try {
            config.addStatistics((byte) 1, new byte[] { 1 });
            fail("one byte accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("value should just have 2 array elements", e.getMessage());
        }
    }
}
