/*
 * Unit tests for DefaultNetXMLPOSUtility. A status message becomes a NetDataEvent whose sequence
 * and data are read as hex, while messages of another kind, bad hex or non-XML give null. A parsed
 * query reply exposes its elements, with zero-padded address octets stripped and empty or absent
 * elements read as empty strings.
 */
package com.velderen.net.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velderen.net.NetPOSDeviceImp;
import com.velderen.net.event.NetDataEvent;

import org.junit.Test;

public class DefaultNetXMLPOSUtilityTest {

    private final DefaultNetXMLPOSUtility utility = new DefaultNetXMLPOSUtility();

    @Test
    public void readsStatusMessageIntoNetDataEvent() {
        // The device is only carried into the event, so its two sockets can be null here.
        NetPOSDeviceImp device = new NetPOSDeviceImp("127.0.0.3", null, null);
        NetDataEvent event = utility.convertToNetDataEvent(device,
                "<status><sequence>00A1</sequence><data>1A2B03</data></status>".getBytes());

        assertEquals(device, event.getNetDevice());
        // Sequence 00A1 is hex for 161.
        assertEquals(0xA1, event.getSequence());
        assertArrayEquals(new byte[] { 0x1A, 0x2B, 0x03 }, event.getData());
        // toString prints the sequence in decimal and the data as space-separated hex bytes.
        assertEquals("Sequence=161,data=1A 2B 03", event.toString());
    }

    @Test
    public void rejectsMessagesThatAreNoValidStatus() {
        // A message other than status, data holding the non-hex 1G, and text that is not XML each
        // give null rather than throwing.
        assertNull(utility.convertToNetDataEvent(null, "<claim><position>00</position></claim>".getBytes()));
        assertNull(utility.convertToNetDataEvent(null, "<status><sequence>0001</sequence><data>1G</data></status>".getBytes()));
        assertNull(utility.convertToNetDataEvent(null, "not xml".getBytes()));
    }

    @Test
    public void readsQueryReplyIntoItsElements() {
        assertTrue(utility.parse(("<query><ip4>010.000.001.020</ip4><serial_number>NP1</serial_number>"
                + "<mac_address>02:00:00:00:00:01</mac_address><firmware>1A.05</firmware><devinfo>0401</devinfo><model></model></query>")
                .getBytes()));

        assertTrue(utility.containsElement("query"));
        assertFalse(utility.containsElement("claim"));
        assertEquals("10.0.1.20", utility.getElementValue("ip4"));
        assertEquals("NP1", utility.getElementValue("serial_number"));
        assertEquals("02:00:00:00:00:01", utility.getElementValue("mac_address"));
        assertEquals("1A.05", utility.getElementValue("firmware"));
        // An empty element and one the reply lacks both read as an empty string, not null.
        assertEquals("", utility.getElementValue("model"));
        assertEquals("", utility.getElementValue("owner"));
    }
}
