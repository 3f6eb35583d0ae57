package com.velderen.net;

import com.ibm.jutil.ByteBuffer;
import com.ibm.jutil.Util;
import com.velderen.net.event.NetSocketDataEvent;
import com.velderen.net.event.NetSocketErrorEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * This class is the implementation of the NetDataSocket interface.
 */

public class NetSocketTcpImp extends AbstractNetSocket implements NetDataSocket {

	protected int connectTimeout = 2000;

	protected ByteBuffer byteBuffer = new ByteBuffer();
	
	class TcpWorkerThread extends AbstractWorkerThread{
		
		TcpWorkerThread(String hostAddress){
			super(hostAddress);
		}

		public void work(){
			NetSocketTcpImp.this.work();
		}
	}
	
	class TcpDataReader implements NetDataSocket.DataReader{
	    
		public byte[] messageReceived(DataInputStream inputStream) throws IOException {
			return NetSocketTcpImp.this.messageReceived(inputStream);
		}
	}

	
	/**
	 * Default constructor for NetSocketTcpImp.
	 * 
	 * @param hostAddress
	 *            The host to connect to.
	 * @param port
	 *            The port number associated with this socket.
	 * @param serviceType
	 *            The service type of this socket.
	 */
	public NetSocketTcpImp(String hostAddress, int port, int serviceType) {
		super(hostAddress, port, serviceType);	
	}

	/**
	 * Connect to the host and port of this socket, open its streams and
	 * start the worker thread that reads incoming messages.
	 * 
	 * @exception NetException
	 *            when the connect fails (ie no port or host).
	 */
	public void connect() throws NetException {
		
		if (getTracer().isOn()) {
			getTracer().println(3, "->connect() HostAddress="
					+ getHostAddress() + ", Port=" + getPort());
		}
		if (!isConnected()) {

			try
			{		
				socket = new Socket();
				// Bounded by connectTimeout (2000 ms) so an unreachable host fails quickly rather
				// than blocking claim.
				socket.connect(new InetSocketAddress(getHostAddress(), getPort()),connectTimeout);
				try{
				   // No-delay sends small command messages at once instead of holding them for
				   // coalescing.
				   socket.setTcpNoDelay(true);
				}catch(SocketException ex){
				   // Do nothing this call is not supported by all Java implementations	
				}
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				// Cleared before the worker starts so that read errors on the new connection are
				// reported.
				isDisconnecting = false;
				getWorkerThread().start();
				isConnected = true;
			} catch(Exception ex){
				// Closes any streams that were partly opened and stops the worker before the
				// failure is reported.
				disconnect();
				if (getTracer().isOn()) {
					getTracer().println(3, "<--init(): Init failed, I/O error: [" + ex + "]");
				}
				throw new NetException(getHostAddress() + ":" + getPort() +" Connection failed:"+ex.toString(),ex);
			}
		} else {
			// Already connected to this host/port
			if (getTracer().isOn()) {
				getTracer().println(3, "connect(): Connection already connected");
			}
		}
		if (getTracer().isOn()) {
			getTracer().println(3, "<-connect()");
		}
	}

	/**
	 * How to disconnect
	 * 
	 * @exception NetException
	 *            the exception that occurred.
	 */
	public void disconnect() throws NetException {
		if (getTracer().isOn()) {
			getTracer().println(3, "->disconnect()");
		}
		// Set first so that the read failure caused by closing the streams is not fired as an
		// error event.
		isDisconnecting = true;
		getWorkerThread().stop();
		if (socket != null) {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
				socket.close(); 
			} catch (IOException e) {
				// do nothing		
			}
		}
		socket = null;
		isConnected = false;
		
		if (getTracer().isOn()) {
			getTracer().println(3, "<-disconnect()");
		}
	}

	public int getProtocol() {

		return NetConst.PROTOCOL_TCP;
	}

	/**
	 * Is this socket connected to a host.
	 * 
	 * @return <tt>true</tt> if connected.
	 * @see NetSocket#isConnected
	 */
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * @see NetDataSocket#setDataReader
	 */
	public void setDataReader(NetDataSocket.DataReader dataReader) {
		tcpDataReader = dataReader;
	}

	/**
	 * Send a message through the port.
	 * 
	 * @param thisMessage
	 *            The message to be sent; empty messages are ignored.
	 * @exception NetException
	 *            if an error occurs sending the message
	 */
	public void send(byte[] thisMessage) throws NetException {

		if (getTracer().isOn()) {
			getTracer().println("send(" + Util.toFormatedHexString(thisMessage) + ") : isConnected()" + isConnected());
		}

		if (!isConnected()) {
			throw new NetException("The Socket is not connected!");
		}

		// A null or empty message is silently skipped once the socket is known to be connected.
		if (thisMessage != null && thisMessage.length > 0) {
			try {
				out.write(thisMessage);
			} catch (Exception e) {
				throw new NetException(e);
			}
		}
	}

	/**
	 * Returns the worker thread.
	 * 
	 * Default implementation creates a TcpWorkerThread using the protected field
	 * hostAddress on the first call and returns the same thread afterwards.
	 * 
	 * @return the worker thread.
	 */
	protected TcpWorkerThread getWorkerThread() {
		// The same thread object is reused for every connect, so start and stop must allow a
		// restart after a disconnect.
		if(tcpWorkerThread == null) {
        	tcpWorkerThread = new TcpWorkerThread(hostAddress);
        }
        return tcpWorkerThread;
	}

	/**
	 * This method is called when data is received on the connection socket.
	 * 
	 * @param inputStream
	 *            the input stream
	 * @return the in coming message
	 * 
	 * @exception IOException
	 *            throw when there is an error on the read method.
	 */
	protected byte[] messageReceived(DataInputStream inputStream) throws IOException {
		/* Clean the buffer */
		byteBuffer.clean();
		// readFully blocks until one byte arrives, and EOF raises an exception. The bytes then
		// available are taken as one message, so a message split across TCP segments may come out
		// as two events.
		byte[] buffer = new byte[1];
		
		// block for the first byte, then read whatever else is available
		inputStream.readFully(buffer);
		byteBuffer.append(buffer);
		while(inputStream.available()>0){
			byteBuffer.append(inputStream.readByte());
		}
		
		//return a copy of the bytes contained  
		return byteBuffer.getBytes();
	}

	/**
	 * Reads one message from the connection and fires a NetSocketDataEvent
	 * with it to all listeners. If reading fails while not disconnecting,
	 * a NetSocketErrorEvent is fired instead.
	 * 
	 * NOTE:
	 * 
     * Overwrite method for other implementations.
	 */
	protected  void work(){
		
		if (getTracer().isOn()) {
			getTracer().println(3, "-->work()");
		}	
		
		try {
			// Any exception, including EOF when the peer closes, becomes an ERROR_COMMUNICATION_LOST
			// event unless disconnect is in progress.
			byte[] data = tcpDataReader.messageReceived(in);
			if (getTracer().isOn()) {
				getTracer().println(".work() data='"+new String(data)+"'");
			}
		    getEventHelper().fireNetSocketDataEvent(new NetSocketDataEvent(this, data));
		} catch (Exception ex) {
			if(!isDisconnecting){
			   getEventHelper().fireNetSocketErrorEvent(new NetSocketErrorEvent(this, NetConst.ERROR_COMMUNICATION_LOST, new NetException(ex)));
			}
		}	

		if (getTracer().isOn()) {
			getTracer().println(3, "<--work()");
		}
	}
	
	protected DatagramPacket eventPacket;

	protected DatagramPacket responsePacket = new DatagramPacket(new byte[1024], 1024);

	protected Socket socket;

	protected boolean isConnected = false;

	protected boolean isDisconnecting = false;

	private TcpWorkerThread tcpWorkerThread = null;

	private DataInputStream in;
	
	private DataOutputStream out;
	
	protected DataReader tcpDataReader = new TcpDataReader();
}
