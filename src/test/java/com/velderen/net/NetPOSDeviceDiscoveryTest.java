/*
 * Tests the two ways the network layer finds printers: from configuration files in a folder, and
 * from replies to a UDP broadcast. The file test writes sections into a temporary folder, points
 * the discovery's parser at that folder, runs init and checks which sections became devices and
 * with which ports. The broadcast test hands a query reply to the broadcast discovery's listener
 * twice, then checks the shared NetServices registry, the event its listener got, and the
 * discovery's own device list.
 */
package com.velderen.net;

import static com.velderen.testing.ConfigFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velderen.net.event.NetServicesEvent;
import com.velderen.net.event.NetSocketDataEvent;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetPOSDeviceDiscoveryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The control socket carries the UDP port and the data socket the TCP port, so callers pass
     * udpPort before tcpPort; the file sections list them in either order.
     */
    private static void assertDevice(Object device, String address, int udpPort, int tcpPort) {
        NetPOSDevice posDevice = (NetPOSDevice) device;
        assertEquals(address, posDevice.getHostAddress());
        assertEquals(udpPort, posDevice.getControlSocket().getPort());
        assertEquals(tcpPort, posDevice.getDataSocket().getPort());
    }

    @Test
    public void efgFilesBecomeDevicesWithTheirAddressAndPorts() throws Exception {
        // Only three devices are expected: Printer1 with both ports, Printer2 named by host name
        // with no ports, and Printer4 with its keys in another order; the section whose last octet
        // is 300 yields no device.
        write(new File(folder.getRoot(), "store.efg"), "# printers of the store\n"
                + "[Printer1]\nDeviceAddress: 127.0.0.3\nDeviceTcpPort: 9101\nDeviceUdpPort: 9102\n"
                + "\n[Printer2]\n  # a name instead of an address, default ports\nDeviceName: localhost\n"
                + "[Ignored]\nDeviceAddress: 127.0.0.300\n"
                + "[Printer4]\nDeviceUdpPort: 9104\nDeviceTcpPort: 9103\nDeviceAddress: 127.0.0.5\n");
        // The same kind of section in a file that does not end in .efg must not be read, which is
        // why Printer3 never appears.
        write(new File(folder.getRoot(), "other.txt"), "[Printer3]\nDeviceAddress: 127.0.0.4\n");
        // The anonymous subclass makes the discovery read the temporary folder instead of its
        // usual parser location.
        NetPOSDeviceDiscoveryEfg discovery = new NetPOSDeviceDiscoveryEfg() {
            protected FileParser getParserInstance() {
                return getParserInstance(folder.getRoot().getPath());
            }
        };
        discovery.init();

        List devices = discovery.getNetDevices();
        assertEquals(3, devices.size());
        assertDevice(devices.get(0), "127.0.0.3", 9102, 9101);
        // A section with no port keys gets 9100 for both the UDP and the TCP port.
        assertDevice(devices.get(1), "localhost", 9100, 9100);
        assertDevice(devices.get(2), "127.0.0.5", 9104, 9103);
    }

    @Test
    public void broadcastReplyAddsItsPrinterToNetServices() throws Exception {
        NetServices services = NetHostManager.getNetServices();
        LinkedBlockingQueue<NetServicesEvent> attached = new LinkedBlockingQueue<>();
        services.addNetServicesListener(attached::add);
        NetPOSDeviceDiscoveryBroadcast discovery = new NetPOSDeviceDiscoveryBroadcast();

        NetSocketDataEvent reply = new NetSocketDataEvent(new NetSocketUdpImp("127.0.0.255", 9100, 3),
                ("<query><ip4>127.000.000.021</ip4><serial_number>NP1</serial_number><mac_address>02:00:00:00:00:01</mac_address>"
                        + "<firmware>1A.05</firmware><devinfo>0401</devinfo></query>").getBytes());
        // the printer answers two broadcasts
        discovery.getListener().netSocketDataEventOccurred(reply);
        // The second delivery of the same reply must not add a second device: the count below
        // stays 1.
        discovery.getListener().netSocketDataEventOccurred(reply);

        assertTrue(services.contains("127.0.0.21"));
        // The poll waits up to five seconds for the attach event rather than assuming it has
        // already arrived.
        assertEquals("127.0.0.21", attached.poll(5, TimeUnit.SECONDS).getNetDevice().getHostAddress());
        assertEquals(1, discovery.getNetDevices().size());
        assertDevice(discovery.getNetDevices().get(0), "127.0.0.21", 9100, 9100);
    }
}
