/*
 * Builds POS device entries from configuration files with an .efg or .EFG extension found in a
 * platform-dependent config directory. init creates a FileParser, which first collects the
 * matching files and then reads each one line by line. The parser gathers address and port
 * settings per bracketed segment into DeviceInfo records. init then turns every record into a
 * NetPOSDeviceImp with a UDP socket on the control port and a TCP socket on the data port, and
 * stores it in the list that getNetDevices returns.
 */
package com.velderen.net;

import com.ibm.jutil.FileUtil;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * With this Discovery you can add POS Device by EFG configuration file.
 */
class NetPOSDeviceDiscoveryEfg implements NetServices.Discovery {
    
    public NetPOSDeviceDiscoveryEfg() {
    }
    
    /**
     * loadEfgFiles must run before parseEfgFiles, since parsing only walks the files that loading
     * collected. Each init call appends to the same device list.
     */
    public void init() {
        FileParser parser = getParserInstance();
        parser.loadEfgFiles();
        parser.parseEfgFiles();
        
        Iterator devs = parser.getDeviceInfoElements().iterator();
        while (devs.hasNext()) {
            DeviceInfo info = (DeviceInfo) devs.next();
            // getUdpPort gives the control port and getTcpPort the data port; any zero port has
            // already become 9100 in addDeviceInfo.
            NetDeviceImp dev = new NetPOSDeviceImp(info.getHostAddress(), new NetSocketUdpImp(info.getHostAddress(), info
                    .getUdpPort(), NetConst.PROTOCOL_UDP), new NetSocketTcpImp(info.getHostAddress(), info.getTcpPort(), NetConst.PROTOCOL_TCP));
            addNetDevice(dev);
        }
    }
    
    /**
     * Returns the live synchronized list rather than a copy.
     */
    public List getNetDevices() {
        return devices;
    }
    
    protected void addNetDevice(NetDevice d) {
        devices.add(d);
    }
    
    /**
     * On Windows the directory is the config folder under the install directory; elsewhere a fixed
     * system path is used. The one-argument overload lets a subclass supply another location.
     */
    protected FileParser getParserInstance() {
        if (FileUtil.isWindows()) {
            return getParserInstance(NetHostManager.getInstallDir() + File.separator + "config");
        }
        return getParserInstance("/usr/share/pos/config/");
    }
    
    protected FileParser getParserInstance(String path) {
        return new FileParser(path);
    }
    
    protected class FileParser {
        protected String configPath;
        
        public FileParser(String configFilePath) {
            this.configPath = configFilePath;
        }
        
        public List getDeviceInfoElements() {
            return efgDeviceInfoElements;
        }
        
        /**
         * Returns without error when the path is null, when the directory is missing, or when
         * listFiles yields null, as it does for a path that is not a directory. In each case
         * nothing is parsed afterwards.
         */
        public void loadEfgFiles() {
            if (tracer.isOn()) {
                tracer.println("Searching configuration files from '" + configPath + "'");
            }
            if (configPath == null) {
                return;
            }
            
            File configDir = new File(configPath);
            if (!configDir.exists()) {
                return;
            }
            
            File[] files = configDir.listFiles();
            Pattern fileExt = Pattern.compile(EFG_FILE_EXT_PATTERN);
            if (files == null) {
                return;
            }
            
            for (int i = 0; i < files.length; i++) {
                // The pattern must match the whole file name, so x.efg and x.EFG qualify, but
                // x.Efg and x.efg.bak do not.
                Matcher fileExtVerificator = fileExt.matcher(files[i].getName());
                if (fileExtVerificator.matches()) {
                    efgFiles.add(files[i]);
                }
            }
        }
        
        public void parseEfgFiles() {
            Iterator filesToParse = efgFiles.iterator();
            while (filesToParse.hasNext()) {
                File configFile = (File) filesToParse.next();
                extractConfiginfo(configFile);
            }
        }
        
        /**
         * state sums flags set while a segment is read: 4 for a DeviceAddress shaped like an IPv4
         * address, 8 for a DeviceName, 2 per TCP port line, and 1 per accepted UDP port or copied
         * TCP port. Only a total above 3 creates a record. For example, an address with a TCP port
         * gives 4+2+1=7 and is kept, while a UDP port and a TCP port with no address give 1+2=3
         * and are dropped.
         */
        private void addDeviceInfo(int state, String deviceAddress, int controlPort, int dataPort) {
            if (state > 3) {
                if (controlPort == 0) {
                    controlPort = DEFAULT_PORT;
                }
                if (dataPort == 0) {
                    dataPort = DEFAULT_PORT;
                }
                efgDeviceInfoElements.add(new DeviceInfo(deviceAddress, dataPort, controlPort));
            }
        }
        
        private void extractConfiginfo(File f) {
            if (tracer.isOn()) {
                tracer.println(2, "extractConfiginfo(" + f + ")");
            }
            try {
                FileInputStream fis = new FileInputStream(f);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                Pattern commentLine = Pattern.compile(EFG_COMMENT_LINE_PATTERN);
                // Any line containing a [ followed later by a ] starts a new segment.
                Pattern deviceSegment = Pattern.compile(EFG_ANYTHING_PATTERN + "\\[" + EFG_ANYTHING_PATTERN + "\\]");
                StringTokenizer t;
                Matcher commentLineVerificator;
                Matcher deviceSegmentVerificator;
                String line;
                String deviceAdd = null;
                int tcpP = 0, udpP = 0, state = 0;
                
                try {
                    while ((line = reader.readLine()) != null) {
                        commentLineVerificator = commentLine.matcher(line);
                        deviceSegmentVerificator = deviceSegment.matcher(line);
                        // The segment check comes before the comment check, so a bracketed line
                        // closes the previous segment even when it starts with #. The collected
                        // values are flushed and all counters reset.
                        if (deviceSegmentVerificator.matches()) {
                            addDeviceInfo(state, deviceAdd, udpP, tcpP);
                            deviceAdd = null;
                            tcpP = udpP = state = 0;
                        } else {
                            // Blank lines and comment lines leave the current segment's values
                            // untouched.
                            if (commentLineVerificator.matches() || line.trim().equals("")) {
                                continue;
                            }
                            
                            t = new StringTokenizer(line.trim());
                            // nextToken(":") splits at colons. For "DeviceTcpPort: 9100" the key
                            // token is "DeviceTcpPort", and the next call returns " 9100", which
                            // is trimmed to the value. Keys are matched with contains, so extra
                            // text around the key is tolerated.
                            String token = t.nextToken(":");
                            // Only the first DeviceAddress of a segment is taken. A value that is
                            // not a dotted IPv4 address is still stored but adds nothing to state,
                            // so on its own it produces no record.
                            if (deviceAdd == null && token.contains(EFG_DEVICE_ADDRESS_PROPERTY)) {
                                deviceAdd = t.nextToken(":").trim();
                                Pattern ipAddressPattern = Pattern.compile(EFG_IP_ADDRESS_PATTERN);
                                Matcher ipAddressVerificator = ipAddressPattern.matcher(deviceAdd);
                                if (ipAddressVerificator.matches()) {
                                    state += 4;
                                }
                            } else if (token.contains(EFG_DEVICE_NAME_PROPERTY)) {
                                deviceAdd = t.nextToken(":").trim();
                                state += 8;
                            } else if (token.contains(EFG_DEVICE_UDP_PORT_PROPERTY)) {
                                // A UDP port is accepted while udpP still equals tcpP. Both are 0
                                // at the start, and they are equal again after a TCP line has
                                // copied its value into udpP, so a later UDP line overrides the
                                // copy. For TCP 9100 followed by UDP 5000, the result is UDP 5000,
                                // TCP 9100 and state 4.
                                if (udpP == tcpP) {
                                    udpP = Integer.parseInt(t.nextToken(":").trim());
                                    state++;
                                }
                            } else if (token.contains(EFG_DEVICE_TCP_PORT_PROPERTY)) {
                                tcpP = Integer.parseInt(t.nextToken(":").trim());
                                state += 2;
                                // While no UDP port has been seen, the TCP port doubles as the UDP
                                // port.
                                if (udpP == 0) {
                                    udpP = tcpP;
                                    state++;
                                }
                            }
                        }
                    }
                    // Flushes the last segment, which has no following bracket line to close it; a
                    // file with no bracket lines is treated as one segment.
                    addDeviceInfo(state, deviceAdd, udpP, tcpP);
                } catch (IOException e) {
                    if (tracer.isOn()) {
                        tracer.print(e);
                    }
                }
                // Runs after the inner catch, so the reader is closed even when reading failed
                // midway. Failures to open or to close are traced by the outer catch.
                reader.close();
            } catch (IOException e) {
                if (tracer.isOn()) {
                    tracer.print(e);
                }
            }
        }
        
        private List efgFiles = new ArrayList();
        private List efgDeviceInfoElements = new ArrayList();
    }
    
    protected class DeviceInfo {
        /**
         * Parameters come in data-then-control order, the reverse of the control-then-data order
         * of addDeviceInfo's arguments.
         */
        public DeviceInfo(String hostAddress, int dataPort, int controlPort) {
            this.hostAddress = hostAddress;
            this.dataPort = dataPort;
            this.controlPort = controlPort;
        }
        
        public String getHostAddress() {
            return hostAddress;
        }
        
        public int getTcpPort() {
            return dataPort;
        }
        
        public int getUdpPort() {
            return controlPort;
        }
        
        public void setHostAddress(String h) {
            hostAddress = h;
        }
        
        public void setTcpPort(int p) {
            dataPort = p;
        }
        
        public void setUdpPort(int p) {
            controlPort = p;
        }
        
        /**
         * dataPort carries the TCP port and controlPort the UDP port, as the getters and setters
         * map them.
         */
        private String hostAddress;
        private int dataPort;
        private int controlPort;
    }
    
    /**
     * Synchronized wrapper around the collected devices, shared with callers through
     * getNetDevices.
     */
    private List devices = Collections.synchronizedList(new ArrayList());
    protected Tracer tracer = TracerFactory.getInstance().createTracer("JNET", "NetPOSDeviceDiscoveryEfg");
    
    static final String EFG_FILE_EXT_PATTERN = ".*\\.(efg|EFG)";
    static final String EFG_NO_TEXT_ANY_SPACE_PATTERN = "\\W*\\S*";
    static final String EFG_ANYTHING_PATTERN = ".*";
    static final String EFG_COMMENT_TOKEN = "#";
    /**
     * Matches from the start of the line: optional non-word characters, then an optional run of
     * non-space characters, then # and anything after it. For example, "  # note" and "abc#x" both
     * count as comments.
     */
    static final String EFG_COMMENT_LINE_PATTERN = "^" + EFG_NO_TEXT_ANY_SPACE_PATTERN + EFG_COMMENT_TOKEN
            + EFG_ANYTHING_PATTERN;
    static final String EFG_DEVICE_NAME_PROPERTY = "DeviceName";
    static final String EFG_DEVICE_ADDRESS_PROPERTY = "DeviceAddress";
    static final String EFG_DEVICE_TCP_PORT_PROPERTY = "DeviceTcpPort";
    static final String EFG_DEVICE_UDP_PORT_PROPERTY = "DeviceUdpPort";
    /**
     * Accepts four dot-separated numbers from 0 to 255 of up to three digits each, so a leading
     * zero as in 010 passes and 256 fails.
     */
    static final String EFG_IP_ADDRESS_PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
            + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
            + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    /**
     * Used for a control or data port that a segment left at 0.
     */
    static final int DEFAULT_PORT = 9100;
}
