package com.velderen.net;

import com.velderen.net.event.NetSocketDataEvent;
import com.velderen.net.event.NetSocketErrorEvent;
import com.velderen.net.xml.DefaultNetXMLPOSUtility;

import java.util.Hashtable;
import java.util.List;

/**
 * Process-wide helper that checks whether a configured POS device is reachable. It sends a query
 * over the device's control socket and waits for a matching reply.
 */
public class NetworkUtility {
  
  public NetworkUtility() {
    init();
  }
  
  public void init() {
    populateDevices();
  }

  /**
   * Populates the device table with the devices configured in the network but only
   * if that new devices were added since the last query. Otherwise, it doesn't
   * flush and load again that table.
   */
  private void populateDevices() {
    try {
      List devices = NetHostManager.getNetServices().getNetPOSDevices();
      // Refreshes only when the service reports more devices than are already cached. Removed
      // devices stay in the table, and a same-size list with different hosts is not reloaded.
      if(devices.size() <= netDevices.size()) {
        return;
      }
      for (int i = 0; i < devices.size(); i++) {
        NetDevice device = (NetDevice)devices.get(i);
        // Keyed by host address, so two devices with the same address keep only the last one
        // listed.
        netDevices.put(device.getHostAddress(), device);
      }
    } catch (NetException e) {
      e.printStackTrace();
    }
  }  
  
  /**
   * Check if a POS device with the host passed is attached to the HPOS,
   * optionally firing the attached event when it is.
   * @param host
   * @param fireAttachedEvent
   * @return true if the device answered the query
   * @throws Exception
   */
  public boolean isConnected(String host, boolean fireAttachedEvent) throws Exception {
    boolean isConnected = this.isConnected(host);
    if(fireAttachedEvent) {
      // The attached event is fired only when the device replied and is known in the table. An
      // unknown host simply returns false.
      if(isConnected && netDevices.containsKey(host)) {
        try {
          ((NetServicesImp)NetHostManager.getNetServices()).fireAttachedEvent((NetPOSDevice)netDevices.get(host));
        } catch (NetException ne) {
          throw new NetException(ne.getMessage());
        }
      }
    }
    return isConnected;
    
  }
  
  static public NetworkUtility getInstance() {
    // Unsynchronized lazy creation. Two threads calling this at the same time may each build their
    // own instance.
    if(utility == null) {
      utility = new NetworkUtility();
    }
    return utility;
  }

  
  /**
   * Check if a POS device with that host is attached to the HPOS.
   * @param host
   * @return true if the device answered the query
   * @throws Exception
   */
  private boolean isConnected(String host) throws Exception {
    populateDevices();
    if (netDevices.containsKey(host)) {      
      NetDevice device = (NetDevice) netDevices.get(host);      
      // Cleared before the query is sent so that a reply from an earlier check is not counted as
      // an answer to this one.
      responseStatus = false;
      return waitForResponseFrom(device);
    }
    return false;
  }

  
  /**
   * Sends a query to the device and waits up to 3 seconds to receive a response
   * @param device
   * @return true if the device answered the query
   * @throws Exception
   */
  private boolean waitForResponseFrom(NetDevice device) throws Exception {
    boolean good = false;
    try {      
      device.getControlSocket().addNetSocketPortListener(queryListener);
      device.getControlSocket().connect();      
      if(!device.getControlSocket().isConnected()) {
        return false;
      }
      device.getControlSocket().send(xmlUtility.createQueryMessage());            
      int tries = 0;
      // Up to 3 waits of 1000 ms, so about 3 seconds in total. good is tested after each wait.
      while(!good && tries != 3) {
        synchronized (lock) {
          try {
            // The listener's notify() wakes this wait early. The timeout keeps polling when no
            // reply arrives at all.
            lock.wait(1000);
          } catch (InterruptedException e) {
            throw e;
          }
          tries++;
        }
        // responseHost must match because the listener can be fed by several sockets. Only a reply
        // from the queried device counts.
        good = responseStatus && device.getHostAddress().equals(responseHost);        
      }  
    } catch (NetException e) {
      e.printStackTrace();
    }
    return good;
  }
  

    
  private Hashtable netDevices = new Hashtable();
  private UdpQueryListener queryListener = new UdpQueryListener();
  private boolean responseStatus = false;
  private String responseHost = null;
  private Object lock = new Object();
  private DefaultNetXMLPOSUtility xmlUtility = new DefaultNetXMLPOSUtility();
  
  
  private static NetworkUtility utility;
  
  
  private class UdpQueryListener implements NetSocket.Listener {
    public void netSocketDataEventOccurred(NetSocketDataEvent anEvent) {
      xmlUtility.parse(anEvent.getData());
      // Only replies that contain a query element count as answers. Other traffic on the control
      // socket is parsed and then ignored.
      if(xmlUtility.containsElement("query")) {
        responseHost = anEvent.getNetSocket().getHostAddress();
        responseStatus = true;
        synchronized (lock) {
          lock.notify();          
        }        
      }
    }
    public void netSocketErrorEventOccurred(NetSocketErrorEvent anEvent) {
    }
  }
  
  
  
}
