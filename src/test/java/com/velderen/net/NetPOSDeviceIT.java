package com.velderen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velderen.net.event.NetDataEvent;
import com.velderen.net.event.NetErrorEvent;
import com.velderen.net.event.NetServicesEvent;
import com.velderen.net.xml.DefaultNetXMLPOSUtility;
import com.velderen.testing.ChildProcess;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The network layer's jobs against printer stand-ins.
 */
public class NetPOSDeviceIT {

    /**
     * The program parses its configuration file before it opens a printer. The tests warm the
     * XML handling the same way, so that a cold parser on a busy machine does not use up the
     * 300 ms that open waits for the query reply.
     */
    @BeforeClass
    public static void warmXmlHandling() {
        new DefaultNetXMLPOSUtility().parse("<query></query>".getBytes());
    }

    @Test
    public void isConnectedWhenThePrinterAnswersAQuery() throws Exception {
        try (ChildProcess printer = ChildProcess.printer("127.0.0.10")) {
            NetServices services = NetHostManager.getNetServices();
            LinkedBlockingQueue<NetServicesEvent> attached = new LinkedBlockingQueue<>();
            services.addNetServicesListener(attached::add);
            // The first event polled below is raised by this registration, before any connection
            // check.
            services.addNetPOSDevice("127.0.0.10", 9100, 9100);
            assertEquals("127.0.0.10", attached.poll(5, TimeUnit.SECONDS).getNetDevice().getHostAddress());

            assertTrue(NetworkUtility.getInstance().isConnected("127.0.0.10", true));
            assertEquals("127.0.0.10", attached.poll(5, TimeUnit.SECONDS).getNetDevice().getHostAddress());
            assertTrue(printer.output().contains("UDP <query></query>"));

            assertFalse(NetworkUtility.getInstance().isConnected("127.0.0.99", true));
            assertNull(attached.poll(1, TimeUnit.SECONDS));
        }
    }

    /**
     * Sending any buffered command on a device that is not claimed must throw NetException with
     * error code 104; reaching the fail line means the command went out.
     */
    private static void assertRefused(NetPOSDevice device) {
        try {
            device.submitBufferedCmdMsg(9, new byte[] { 1 });
            fail("command sent without a claim");
        } catch (NetException e) {
            assertEquals(104, e.getErrorCode());
        }
    }

    @Test
    public void drivesAPrinter() throws Exception {
        try (ChildProcess printer = ChildProcess.printer("127.0.0.11")) {
            NetServices services = NetHostManager.getNetServices();
            services.addNetPOSDevice("127.0.0.11", 9100, 9100);
            NetPOSDevice device = services.getNetPOSDevice("127.0.0.11");
            LinkedBlockingQueue<NetDataEvent> status = new LinkedBlockingQueue<>();
            device.addNetPOSDeviceListener(new NetPOSDevice.Listener() {
                public void netDataEventOccurred(NetDataEvent event) {
                    status.add(event);
                }

                public void netErrorEventOccurred(NetErrorEvent event) {
                }
            });
            // Refused first while the device is neither opened nor claimed.
            assertRefused(device);

            device.open();
            assertEquals("NP0000001", device.getSerialNumber());
            assertEquals("02:00:00:00:00:01", device.getMacAddress());
            assertEquals("1A.05", device.getFirmwareLevel());

            device.claim(5000);
            device.submitBufferedCmdMsg(1, new byte[] { 0x1B, 0x40, 0x0A });
            // Each command is answered by a status event that carries the command's own sequence
            // number.
            assertEquals(1, status.poll(5, TimeUnit.SECONDS).getSequence());
            device.submitImmediateCmdMsg(0x1234, new byte[] { 0x10, 0x04 });
            NetDataEvent event = status.poll(5, TimeUnit.SECONDS);
            assertEquals(0x1234, event.getSequence());
            assertEquals(device, event.getNetDevice());

            device.release();
            printer.waitForOutput("TCP connection closed", 5);
            // claimed again, the data connection comes back and carries status
            device.claim(5000);
            device.submitBufferedCmdMsg(2, new byte[] { 0x0A });
            assertEquals(2, status.poll(5, TimeUnit.SECONDS).getSequence());
            // closed while claimed: the data connection is closed with it
            device.close();
            assertFalse(device.getDataSocket().isConnected());
            assertRefused(device);
            // The two lines must be adjacent in the log: the 3-byte buffered command with sequence
            // 0001 directly followed by the 2-byte immediate command.
            assertTrue(printer.output(), printer.output().contains("TCP command buffered sequence 0001, 3 data bytes\n"
                    + "TCP command immediate sequence 1234, 2 data bytes\n"));
            // Claiming is also signalled to the printer over UDP.
            assertTrue(printer.output(), printer.output().contains("UDP <claim></claim>"));
        }
    }
}
