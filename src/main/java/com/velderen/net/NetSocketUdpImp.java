package com.velderen.net;

import com.ibm.jutil.ByteBuffer;
import com.velderen.net.event.NetSocketDataEvent;
import com.velderen.net.event.NetSocketErrorEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
* NetSocket implementation for UDP communication with a POS device.
*
*/
public class NetSocketUdpImp extends AbstractNetSocket implements NetSocket {

  /**
   * Constructs a NetSocketUdpImp object with its host address, its POS
   * device port and its service type.
   * 
   * @param hostAddress The host address
   * @param port The POS device port
   * @param serviceType The service type of this socket
   */
  public NetSocketUdpImp(String hostAddress, int port, int serviceType) {
    super(hostAddress, port, serviceType);
  }

  /**
   * Allows the connection with the POS device. Creates the packet addressed to
   * the Host Address and Port of the POS device, creates a new datagram socket
   * on the local host and starts the worker thread.
   * 
   * @exception NetException -
   *              Thrown if there is a IOException while trying to create a new
   *              socket and/or a new packet.
   */
  public void connect() throws NetException {
    if (this.getTracer().isOn()) {
      getTracer().println(
          3,
          "->connect() HostAddress=" + this.getHostAddress() + ", Port="
              + this.getPort());
    }

    // Cleared before the connected check so that a socket reconnected after disconnect() reports
    // receive errors again; left true, work() would swallow every later failure.
    isDisconnecting = false;
    if (!this.isConnected()) {
      try {
        // The packet has an empty buffer here; send() swaps in the caller's bytes through
        // setData() before each send, so only the target address set here carries over.
        eventPacket = new DatagramPacket(new byte[] {}, 0, new InetSocketAddress(
            this.getHostAddress(), this.getPort()));
        // Bound to any free local port. Replies come back to this port and work() reads them from
        // this same socket.
        eventSocket = new DatagramSocket();
        // The worker thread is started before isConnected is set. If start() throws, disconnect()
        // in the catch stops it again.
        getWorkerThread().start();
        isConnected = true;
      }
      catch (IOException e) {
        // Releases whatever was created before the failure, so a later connect() begins from a
        // closed state with isConnected false.
        disconnect();
        if (this.getTracer().isOn()) {
          getTracer()
              .println(
                  3,
                  "<--init(): Init failed, I/O error: [" + e + "]");
        }
        throw new NetException(this.getHostAddress() + ":" + this.getPort()
            + " Connection failed:" + e.toString(), e);
      }
    }
    else {
      if (this.getTracer().isOn()) {
        getTracer().println(3,
            "<--connect(): Connection already connected");
      }
    }
    if (this.getTracer().isOn()) {
      getTracer().println(3, "<-connect()");
    }
  }

  /**
   * Sets the isDisconnecting in true (to avoid that the disconnect() operation
   * fires UDP error events). Stops the responsePacket monitoring of this
   * NetSocketUdpImp and closes the eventSocket.
   * 
   * @exception NetException -
   *              Declared by the NetSocket contract.
   */
  public void disconnect() throws NetException {
    if (this.getTracer().isOn()) {
      getTracer().println(3, "->disconnect()");
    }

    // Set before the socket is closed, because closing makes the blocked receive() in work()
    // throw. With this flag set, that exception is not reported as an error event.
    isDisconnecting = true;

    getWorkerThread().stop();

    if (eventSocket != null) {
      // close() comes first so a receive() blocked in the worker thread is released. The later
      // disconnect() on a closed socket only clears its remote address.
      eventSocket.close();
      eventSocket.disconnect();
    }

    eventSocket = null;
    isConnected = false;

    if (this.getTracer().isOn()) {
      getTracer().println(3, "<-disconnect()");
    }
  }

  /**
   * Gets this NetSocketUdpImp protocol technology.
   * 
   * @return the UDP protocol identifier.
   */
  public int getProtocol() {
    // Constant protocol identifier for UDP. Callers compare it with the values returned by the
    // other NetSocket implementations.
    return NetConst.PROTOCOL_UDP;
  }

  /**
   * Returns the status of the connection of this NetSocketUdpImp.
   * 
   * @return isConnected -
   *                       boolean value indicating the status of the connection
   *                       with the POS device
   */
  public boolean isConnected() {
    return isConnected;
  }

  /**
   * Sends the byte array passed as parameter in the eventPacket object,
   * throwing a NetException in case that this NetSocketUdpImp is not
   * connected or if the IOException is thrown. Null or empty data is not sent.
   * 
   * @exception NetException -
   *              Thrown if no connection exists or if an I/O error occurs.
   */

  public void send(byte[] data) throws NetException {
    if (this.getTracer().isOn()) {
      getTracer().println(
          "send(" + (data == null ? null : new String(data)) + ") : isConnected()" + isConnected());
    }
    if (!isConnected()) {
      throw new NetException("The Socket is not connected!");
    }

    // Null or zero-length data is ignored without error. The connected check above still applies
    // to it.
    if (data != null && data.length > 0) {
      // The shared eventPacket is changed in place, so concurrent send() calls on one socket can
      // overwrite each other's payload.
      eventPacket.setData(data);
      try {
        eventSocket.send(eventPacket);
      }
      catch (IOException e) {
        if (this.getTracer().isOn()) {
          getTracer().print(e);
        }
        throw new NetException(e);
      }
    }
  }

  /**
   * Creates a new UdpWorkerThread object with the hostAddress, whose work()
   * method processes the responses. If the worker thread is already
   * created, it returns that object.
   * 
   * @return UdpWorkerThread object to process the responses.
   */
  protected UdpWorkerThread getWorkerThread() {
    // Created lazily and kept for the object's lifetime. connect() and disconnect() start and stop
    // this same instance each time.
    if (udpWorkerThread == null) {
      udpWorkerThread = new UdpWorkerThread(this.hostAddress);
    }
    // return the worker thread
    return udpWorkerThread;
  }

  /**
   * Waits for a responsePacket object on a socket, and copies the data passed
   * in the responsePacket parameter to the byteBuffer object. It then fires a
   * NetSocketDataEvent with the arrived data. If an Exception is thrown while
   * not disconnecting, the work method will fire a NetSocketErrorEvent object
   * with the error that occurred while waiting for a responsePacket.
   */

  protected void work() {
    if (this.getTracer().isOn()) {
      getTracer().println(3, "-->work()");
    }
    try {
      // responsePacket has 1024 bytes, so a longer datagram is cut to its first 1024 bytes.
      eventSocket.receive(responsePacket);
      // The buffer is reused for every reply. It is cleared first so that a short reply does not
      // carry leftover bytes from an earlier, longer one.
      byteBuffer.clean();
      // getLength() gives the size of this datagram. The rest of the 1024-byte array may hold
      // stale data and is not copied.
      byteBuffer.append(responsePacket.getData(), 0, responsePacket.getLength());

      SocketAddress socketAddress = responsePacket.getSocketAddress();
      if (this.getTracer().isOn()) {
        getTracer().println(
            "Response From:" + socketAddress + ", data='"
                + new String(byteBuffer.getBytes()) + "'");
      }

      getEventHelper().fireNetSocketDataEvent(
          new NetSocketDataEvent(this, byteBuffer.getBytes()));
    }
    catch (Exception e) {
      // Failures caused by disconnect() closing the socket are dropped. All other failures are
      // reported with error code ERROR_COMMUNICATION_LOST.
      if (!isDisconnecting) {
        getEventHelper().fireNetSocketErrorEvent(
            new NetSocketErrorEvent(this, NetConst.ERROR_COMMUNICATION_LOST, new NetException(e)));
      }
    }
    if (this.getTracer().isOn()) {
      getTracer().println(3, "<--work()");
    }
  }

  /**
   * Buffer holding the data of the last POS device response.
   * 
   * @variable byteBuffer
   */
  protected ByteBuffer byteBuffer = new ByteBuffer();

  /**
   * Packet used to send data to the POS device.
   * 
   * @variable eventPacket
   */
  protected DatagramPacket eventPacket;

  /**
   * Object that will allow the communications with the POS device.
   * 
   * @variable eventSocket
   */
  protected DatagramSocket eventSocket;

  /**
   * Object that will allow all POS device responses to be read.
   * 
   * @variable responsePacket
   */
  protected DatagramPacket responsePacket = new DatagramPacket(
      new byte[1024], 1024);

  /**
   * Status flag indicating the connection status of this NetSocketUdpImp.
   * 
   * @variable isConnected
   */
  protected boolean isConnected = false;

  /**
   * Status flag indicating a disconnection in progress. While this flag is
   * TRUE the receive errors are not fired as NetSocketErrorEvents.
   * 
   * @variable isDisconnecting
   */
  protected boolean isDisconnecting = false;

  /**
   * Worker thread that monitors the responsePacket of this NetSocketUdpImp.
   * 
   * @variable udpWorkerThread
   */
  private UdpWorkerThread udpWorkerThread = null;

  /**
   * Proprietary worker thread.
   * 
   */
  class UdpWorkerThread extends AbstractWorkerThread {
    UdpWorkerThread(String hostAddress) {
      super(hostAddress);
    }

    /**
     * Forwards each work cycle to the outer socket so that the receive logic and its state remain
     * in NetSocketUdpImp.
     */
    public void work() {
      NetSocketUdpImp.this.work();
    }
  }

}
