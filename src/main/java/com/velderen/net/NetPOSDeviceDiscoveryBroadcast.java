/*
 * Finds POS devices on the local networks by sending an XML query over UDP to the broadcast
 * address of every non-loopback IPv4 interface, then turns each reply into a device entry. The
 * constructor gathers the broadcast addresses once. init sends a first round and, when the
 * pollingEnable property reads true, starts a background thread that repeats the round every
 * pollingTime milliseconds. Replies arrive on one shared socket listener, which registers the
 * replying host with NetServices and also keeps it in this object's own device list.
 */
package com.velderen.net;

import com.ibm.jutil.DefaultUtilProperties;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.velderen.net.event.NetSocketDataEvent;
import com.velderen.net.event.NetSocketErrorEvent;
import com.velderen.net.xml.DefaultNetXMLPOSUtility;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Discovers POS devices by sending UDP query broadcasts on all
 * non-loopback network interfaces, optionally repeating them periodically.
 */

public class NetPOSDeviceDiscoveryBroadcast implements NetServices.Discovery {
    
    /**
     * The interface scan happens only here, so the address list is fixed for the object's
     * lifetime.
     */
    public NetPOSDeviceDiscoveryBroadcast() {
        initBroadcastAddresses();
    }
    
    /**
     * Initialize the NetPOSDevice Discovery.
     */
    public void init() {
        // The first round is sent before the polling properties are read, so one discovery round
        // happens even when the properties cannot be loaded.
        broadCast();
        
        try {
            if (prop == null) {
                getNetProperties();
            }
            // If the properties could not be loaded, prop is still null here and the
            // NullPointerException lands in the catch below, leaving polling off.
            // Boolean.parseBoolean also yields false for a missing property or for any text other
            // than true, ignoring case.
            boolean pollingPropEnable = Boolean.parseBoolean(prop.getPropertyString(POLLING_ENABLE_PROPERTY));
            if (pollingPropEnable) {
                startPolling();
            }
        } catch (Exception e) {
            if (tracer.isOn()) {
                tracer.println(e.getMessage() + " polling feature is not activated");
            }
        }
    }
    
    /**
     * Return a list of all NetPOSDevices discovered.
     * @return a list of all NetPOSDevices discovered
     */
    public List getNetDevices() {
        // Returns the live synchronized list rather than a copy, so callers see devices that later
        // replies add.
        return devices;
    }
    
    protected boolean isPolling() {
        return pollingOn;
    }
    
    /**
     * The thread is created only when no poller reference exists, so repeated calls just set the
     * flag. pollingTime is read from the properties in the BroadcastThread constructor, before the
     * thread starts.
     */
    protected void startPolling() throws NetException {
        tracer.println("Polling started");
        pollingOn = true;
        if (broadcastPoller == null) {
            broadcastPoller = new Thread(new BroadcastThread());
            broadcastPoller.start();
        }
    }
    
    /**
     * Clearing pollingOn ends the poller's loop, but only after its current sleep and the
     * broadcast that follows it. Dropping the reference lets a later startPolling create a new
     * thread.
     */
    protected void stopPolling() {
        pollingOn = false;
        if (broadcastPoller != null) {
            broadcastPoller = null;
        }
    }
    
    /**
     * Creates the reply listener lazily so that every broadcast socket shares one instance;
     * sendBroadcast calls this before it reads udpListener directly.
     */
    protected NetSocket.Listener getListener() {
        if (udpListener == null) {
            udpListener = new Listener();
        }
        
        return udpListener;
    }
    
    protected void addNetDevice(NetDevice d) {
        devices.add(d);
    }
    
    /**
     * On failure prop stays null, and callers notice only through the exception that their next
     * access to prop raises.
     */
    protected void getNetProperties() {
        try {
            prop = (DefaultUtilProperties) NetHostManager.getProperties();
        } catch (Exception e) {
            if (tracer.isOn()) {
                tracer.println(e.getMessage());
            }
        }
    }
    
    private class BroadcastThread implements Runnable {
        
        /**
         * A missing pollingTime property keeps the current value, while a non-numeric value or
         * unreadable properties fall back to 15000. For example, the text 5000 gives a five-second
         * period and abc gives 15000.
         */
        public BroadcastThread() throws NetException {
            try {
                if (prop == null) {
                    getNetProperties();
                }
                String pollingTimeValue = prop.getPropertyString(POLLING_TIME_PROPERTY);
                if (pollingTimeValue != null) {
                    pollingTime = Integer.parseInt(pollingTimeValue);
                }
            } catch (Exception e) {
                pollingTime = 15000;
                if (tracer.isOn()) {
                    tracer.println(e.getMessage() + " Using default value for polling time " + pollingTime);
                }
            }
        }
        
        /**
         * Sleeps before each broadcast, so the first repeated round comes one full period after
         * the round that init sent. An interrupt skips that round's broadcast, and the loop goes
         * on while pollingOn holds.
         */
        public void run() {
            while (pollingOn) {
                try {
                    if (tracer.isOn()) {
                        tracer.println("Polling for " + pollingTime + " milliseconds");
                    }
                    Thread.sleep(pollingTime);
                    broadCast();
                } catch (InterruptedException e) {
                    if (tracer.isOn()) {
                        tracer.println(e);
                    }
                }
            }
        }
    }
    
    protected class Listener implements NetSocket.Listener {
        public Listener() {
        }
        
        /**
         * Only messages holding a query element are treated as device replies. The ip4 element
         * gives the host, and 9100 is used for both its UDP and TCP ports.
         */
        public void netSocketDataEventOccurred(NetSocketDataEvent event) {
            xmlUtility.parse(event.getData());
            if (xmlUtility.containsElement("query")) {
                try {
                    NetServices service = NetHostManager.getNetServices();
                    service.addNetPOSDevice(xmlUtility.getElementValue("ip4"), 9100, 9100);
                    // also keep the device in this discovery's own list, once
                    if (!isKnown(xmlUtility.getElementValue("ip4"))) {
                        addDevice(xmlUtility.getElementValue("ip4"), 9100, 9100);
                    }
                    if (tracer.isOn()) {
                        tracer.println("Added broadcast reply from " + xmlUtility.getElementValue("ip4"));
                    }
                } catch (NetException e) {
                    if (tracer.isOn()) {
                        tracer.println(e);
                    }
                }
            }
        }
        
        /**
         * Socket errors are ignored; the next polling round simply sends again.
         */
        public void netSocketErrorEventOccurred(NetSocketErrorEvent event) {
        }
    }
    
    /**
     * Sends one query per collected broadcast address; with no usable interface the list is empty
     * and nothing is sent.
     */
    private void broadCast() {
        for (int i = 0; i < broadcastAddresses.size(); i++) {
            InetAddress broadcast = (InetAddress) broadcastAddresses.get(i);
            sendBroadcast(broadcast.getHostAddress());
        }
    }
    
    private void initBroadcastAddresses() {
        try {
            // loop over all network interfaces
            
            for (Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
                // get next interface
                NetworkInterface netInterface = (NetworkInterface) interfaces.nextElement();
                
                // only process non-loopback interfaces
                if (netInterface.isLoopback()) {
                    continue;
                }
                
                // loop over all addresses that this interface may have
                for (Iterator i = netInterface.getInterfaceAddresses().iterator(); i.hasNext();) {
                    
                    // get next address entry
                    InterfaceAddress interfaceAddress = (InterfaceAddress) i.next();
                    
                    // get broadcast address for this entry, if available
                    InetAddress broadcast = interfaceAddress.getBroadcast();
                    // IPv6 entries and interfaces without broadcast support report no broadcast
                    // address and are skipped.
                    if (broadcast == null) {
                        continue;
                    }
                    
                    // add broadcast address to broadcast address ArrayList
                    broadcastAddresses.add(broadcast);
                }
            }
            
        } catch (SocketException e) {
            // A failure while enumerating interfaces keeps whatever addresses were collected
            // before it.
            tracer.println(e);
        }
    }
    
    private void sendBroadcast(String broadcastAddress) {
        // One socket for each broadcast address, kept open for the replies of every broadcast
        NetSocketUdpImp udpBroadcast = (NetSocketUdpImp) broadcastSockets.get(broadcastAddress);
        if (udpBroadcast == null) {
            udpBroadcast = new NetSocketUdpImp(broadcastAddress, 9100, NetConst.SERVICE_TYPE_CONTROL);
            broadcastSockets.put(broadcastAddress, udpBroadcast);
        }
        getListener();
        udpBroadcast.addNetSocketPortListener(udpListener);
        try {
            // connect is called before every send, even on a socket reused from an earlier round.
            // A failure in either step is traced, and that address is skipped for this round.
            udpBroadcast.connect();
            udpBroadcast.send(xmlUtility.createQueryMessage());
        } catch (NetException e) {
            tracer.print(e);
        }
    }
    
    /**
     * Linear search by host address string, so a host that replies through two interfaces or in
     * several rounds is stored once.
     */
    private boolean isKnown(String hostAddress) {
        for (int i = 0; i < devices.size(); i++) {
            if (((NetDevice) devices.get(i)).getHostAddress().equals(hostAddress)) {
                return true;
            }
        }
        return false;
    }
    
    private void addDevice(String hostAddress, int udpPort, int tcpPort) {
        // Devices found by broadcast use port 9100 for both sockets, with UDP as the control
        // channel and TCP as the PDL data stream.
        NetPOSDeviceImp device = new NetPOSDeviceImp(hostAddress, new NetSocketUdpImp(hostAddress, udpPort, NetConst.SERVICE_TYPE_CONTROL),
                new NetSocketTcpImp(hostAddress, tcpPort, NetConst.SERVICE_TYPE_PDL_DATA_STREAM));
        
        addNetDevice(device);
    }
    
    private DefaultNetXMLPOSUtility xmlUtility = new DefaultNetXMLPOSUtility();
    
    private ArrayList broadcastAddresses = new ArrayList();
    /**
     * Maps a broadcast address string to its open UDP socket, so the replies to every round reach
     * the same listener.
     */
    private Hashtable broadcastSockets = new Hashtable();
    
    private boolean pollingOn = false;
    /**
     * Milliseconds between polling broadcasts, as passed to Thread.sleep; replaced from the
     * properties when the poller is created.
     */
    private int pollingTime = 15000;
    private List devices = Collections.synchronizedList(new ArrayList());
    protected Tracer tracer = TracerFactory.getInstance().createTracer("JNET", "NetPOSDeviceDiscoveryBroadcast");
    protected DefaultUtilProperties prop;
    protected NetSocket.Listener udpListener;
    private Thread broadcastPoller;
    /**
     * Property keys read from NetHostManager's properties: pollingTime holds milliseconds and
     * pollingEnable holds true or false.
     */
    private String POLLING_TIME_PROPERTY = "com.velderen.net.NetPOSDeviceDiscoveryBroadcast.pollingTime";
    private String POLLING_ENABLE_PROPERTY = "com.velderen.net.NetPOSDeviceDiscoveryBroadcast.pollingEnable";
}
