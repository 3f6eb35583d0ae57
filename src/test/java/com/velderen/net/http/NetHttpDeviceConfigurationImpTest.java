/*
 * Tests that NetHttpDeviceConfigurationImp reads named elements from a configuration reply and
 * splits an MCT data block with no length element into two-character entries. A 512-character
 * block gives 256 entries, and slot byte 255, which is -1 as a Java byte, reaches the last entry,
 * so the slot byte is used as an unsigned index.
 */
package com.velderen.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class NetHttpDeviceConfigurationImpTest {

    @Test
    public void readsAnMctTableWithoutLengthAsItsTwoByteEntries() {
        // 256 entries: the first "01", the last "ZZ", the others "AB"
        char[] table = new char[512];
        Arrays.fill(table, 'A');
        // Every odd position becomes B, making each pair AB before the first and last pairs are
        // overwritten to tell them apart.
        for (int i = 1; i < 512; i += 2)
            table[i] = 'B';
        table[0] = '0';
        table[1] = '1';
        table[510] = 'Z';
        table[511] = 'Z';
        NetHttpDeviceConfigurationImp config = new NetHttpDeviceConfigurationImp(("<config><firmware>1A.05</firmware><mct><data>"
                + new String(table) + "</data></mct></config>").getBytes(StandardCharsets.ISO_8859_1));

        assertEquals("1A.05", config.getElement("firmware"));
        assertEquals(256, config.getMct().size());
        assertArrayEquals("01".getBytes(), config.getMct((byte) 0));
        assertArrayEquals("ZZ".getBytes(), config.getMct((byte) 255));
    }
}
