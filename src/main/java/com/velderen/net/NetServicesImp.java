package com.velderen.net;

import com.ibm.jutil.UtilProperties;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.velderen.net.event.NetServicesEvent;
import com.velderen.net.http.NetHttpSessionImp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This is the default implementation of a NetServices service.
 */
public class NetServicesImp implements NetServices {

	private EventHelper eventHelper = new DefaultNetServicesEventHelper();

	// this auto expands
	private Hashtable devices;

	private boolean init = false;

	protected Tracer tracer = TracerFactory.getInstance().createTracer("JNET", "NetServiceImp");

	private String NET_DISCOVERY_PROPERTY = "net.discovery";

	protected UtilProperties prop;

	/**
	 * No argument constructor.
	 * 
	 * @exception NetException
	 *                the error description.
	 */
	public NetServicesImp() throws NetException {
		// devices must exist before init, because the discovery services add to it.
		devices = new Hashtable();
		getNetProperties();
		init();
	}

	/**
	 * @see NetServices#addNetPOSDevice(String, int, int)
	 */
	public void addNetPOSDevice(String hostName, int udpPort, int tcpPort) {
		if (tracer.isOn()) {
			tracer.println("addNetPOSDevice("+hostName+","+udpPort+","+tcpPort+
					") : " + "inList="+ devices.containsKey(hostName));
		}

		// A host already known is ignored; no new device is made and no attached event is fired.
		if (!devices.containsKey(hostName)) {
			NetPOSDeviceImp netDevice = new NetPOSDeviceImp(hostName,
					new NetHttpSessionImp(hostName),
					new NetSocketUdpImp(hostName, udpPort, NetConst.SERVICE_TYPE_CONTROL),
					new NetSocketTcpImp(hostName, tcpPort, NetConst.SERVICE_TYPE_PDL_DATA_STREAM));
			addJnetDevice(netDevice);
			eventHelper.fireNetDeviceAttached(new NetServicesEvent(this,
					netDevice));
		}
	}

	/**
	 * Adds devices to device list. This method exists so that subclasses
	 * have a public way of adding devices.
	 * 
	 * @param netDevice
	 *            the device to add, keyed by its host address.
	 */
	public final void addJnetDevice(NetDevice netDevice) {

		// Keyed by host address, so a second device with the same host replaces the first.
		devices.put(netDevice.getHostAddress(), netDevice);
	}

	/**
	 * @see NetServices#addNetServicesListener
	 */
	public void addNetServicesListener(NetServices.Listener l) {
		eventHelper.addNetServicesListener(l);
	}

	/**
	 * @see NetServices#contains
	 */
	public boolean contains(String host) {
		if (host == null) {
			return false;
		}
		return devices.containsKey(host);
	}

	/**
	 * Fires a device attached event for the given device to all listeners.
	 */
	public void fireAttachedEvent(NetPOSDevice netPOSDevice) {

		eventHelper.fireNetDeviceAttached(new NetServicesEvent(this,
				netPOSDevice));
	}

	/**
	 * @see NetServices#getNetPOSDevice
	 */
	public NetPOSDevice getNetPOSDevice(String name) {
		if (contains(name)) {
			return (NetPOSDevice) devices.get(name);
		} else {
			return null;
		}
	}

	/**
	 * @see NetServices#getNetPOSDevices
	 */
	public List getNetPOSDevices() {

		return new ArrayList(devices.values());
	}

	public void init() throws NetException {

		if (tracer.isOn())
			tracer.println("-->init");
		if (init == false) {

			// Each entry under net.discovery names a property whose value is the Discovery class
			// to load. Any failure to load one aborts init with a NetException, and devices found
			// earlier stay in the table.
			prop.loadProperties();
			// Load each configured discovery service and add the devices it finds
			String discoveryName;
			Iterator deviceNames = prop.getMultiProperty(NET_DISCOVERY_PROPERTY).getPropertyNames();
			while (deviceNames.hasNext()) {
				discoveryName = (String) deviceNames.next();
				discoveryName = prop.getPropertyString(discoveryName);

				try {
					//Load/Add Discovery services implemenations
					Class discoveryServicesClass = Class.forName(discoveryName);
					NetServices.Discovery discoveryServicesImp = (NetServices.Discovery) discoveryServicesClass.newInstance();
					discoveryServicesImp.init();
					addNetDevices(discoveryServicesImp.getNetDevices());
				} catch (Exception e) {
					throw new NetException(e);
				}
			}
		}
		// init is set even when nothing was loaded, so later calls do nothing.
		init = true;
		if (tracer.isOn())
			tracer.println("<--init");
	}

	/**
	 * Removes devices from device list. This method exists so that
	 * subclasses have a public way of removing devices.
	 * 
	 * @param netDevice
	 *            the device to remove.
	 */
	public final void removeJnetDevice(NetDevice netDevice) {

		devices.remove(netDevice.getHostAddress());
	}

	/**
	 * @see NetServices#removeNetServicesListener
	 */
	public void removeNetServicesListener(NetServices.Listener l) {
		eventHelper.removeNetServicesListener(l);
	}

	protected void getNetProperties() throws NetException {
		prop = NetHostManager.getProperties();
	}

	private void addNetDevices(List nDevices) {
		NetDevice netDevice;
		for (int i = 0; i < nDevices.size(); i++) {
			netDevice = (NetDevice)(nDevices.get(i));
			addJnetDevice(netDevice);
		}
	}
}
