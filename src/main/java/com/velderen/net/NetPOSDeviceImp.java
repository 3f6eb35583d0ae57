package com.velderen.net;

import com.ibm.jutil.Util;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.velderen.net.event.NetDataEvent;
import com.velderen.net.event.NetErrorEvent;
import com.velderen.net.event.NetSocketDataEvent;
import com.velderen.net.event.NetSocketErrorEvent;
import com.velderen.net.http.NetHttpSession;
import com.velderen.net.xml.DefaultNetXMLPOSUtility;
import com.velderen.net.xml.NetXMLPOSUtility;

/**
 * Default implementation of the NetPOSDevice interface.
 */
public class NetPOSDeviceImp extends NetDeviceImp implements NetPOSDevice {
	
	class DataNetSocketListener implements NetSocket.Listener{
	    public void netSocketDataEventOccurred(NetSocketDataEvent event) {
	    	dataSocketDataEventOccurred(event);
	    }
		public void netSocketErrorEventOccurred(NetSocketErrorEvent event){
			socketErrorEventOccurred(event);
	    }
	}
	class ControlNetSocketListener implements NetSocket.Listener{
	    public void netSocketDataEventOccurred(NetSocketDataEvent event) {
			controlSocketDataEventOccurred(event);
	    }
		public void netSocketErrorEventOccurred(NetSocketErrorEvent event){
			socketErrorEventOccurred(event);
	    }
	}
	    

	/**
	 * Creates a POS device for the given host.
	 * 
	 * @param host
	 *                  the host address of the device
	 * @param controlSocket
	 *                  the socket used for control messages
	 * @param dataSocket
	 *                  the socket used for data messages
	 */
	public NetPOSDeviceImp(String host, NetSocket controlSocket, NetSocket dataSocket) {
		super(host, controlSocket, dataSocket);
	}
	
	/**
	 * Creates a POS device for the given host.
	 * 
	 * @param host
	 *                  the host address of the device
	 * @param httpSession
	 *                  the http session of the device
	 * @param controlSocket
	 *                  the socket used for control messages
	 * @param dataSocket
	 *                  the socket used for data messages
	 */
	public NetPOSDeviceImp(String host,NetHttpSession httpSession, NetSocket controlSocket, NetSocket dataSocket) {
		super(host,httpSession,controlSocket,dataSocket);
	}

	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velderen.net.NetPOSDevice#addNetPOSDeviceListener(com.velderen.net.NetPOSDevice.Listener)
	 */
	public void addNetPOSDeviceListener(NetPOSDevice.Listener listener) {
		eventHelper.addNetPOSDeviceListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velderen.net.NetPOSDevice#removeNetPOSDeviceListener(com.velderen.net.NetPOSDevice.Listener)
	 */
	public void removeNetPOSDeviceListener(NetPOSDevice.Listener listener) {
		eventHelper.removeNetPOSDeviceListener(listener);
	}

	protected String serialNumber = "";

	protected String macAddress = "";

	protected String firmwareLevel = "";

	protected byte[] deviceId = null;

	/**
	 * The position number received by the latest claim response.
	 * A position of "00" means the application has exclusive access.
	 */
	protected String position = "";

	protected int controlMessageTimeout = -1;

	protected Tracer tracer = null;

	protected Object claimLock = new Object();

	protected Object tcpLock = new Object();

	protected Object queryLock = new Object();

	/**
	 * permits the control socket to process the
	 * control messages (query, claim, release)
	 */
	protected NetSocket.Listener controlSocketListener =  new ControlNetSocketListener();

	/**
	 * permits the data socket to process the
	 * data messages
	 */
	protected NetSocket.Listener dataSocketListener =  new DataNetSocketListener();

	/**
	 * Used to create and process messages to
	 * actual device.
	 */
	protected NetXMLPOSUtility netUtility = new DefaultNetXMLPOSUtility();
	
	
	/**
	 * Used to fire events.
	 */
    protected NetPOSDevice.EventHelper eventHelper = new DefaultNetPOSDeviceEventHelper();
    
    
    protected boolean first=false;
    
    /**
     *  The polling time in milliseconds used to 
     *  request access to the device.
     */
    protected int claimPollingTime = 0;
    
    /**
     *  The timeout between when the data socket
     *  is first connected and when we expect to
     *  receive a status message in milliseconds.
     */
    protected int claimTcpStatusTimeout = 0;
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velderen.net.NetPOSDevice#claim(int)
	 */
	public synchronized void claim(int timeoutMsec) throws NetException {
		//first resets the connnection indicator 
		first = false;
		
		// claim is rejected before any messages are sent if the device is not open (deviceId null)
		// or the timeout is zero; -1 means no limit.
		if (getTracer().isOn()) {
			getTracer().println(3, "->claim(" + timeoutMsec + ")");
		}

		// request claim the POS remote device
		if (deviceId == null) {

			// POS device is not open
			throw new NetException(NetConst.JNET_E_CLOSED);
		}else if (timeoutMsec == 0) {

			// a zero timeout is rejected immediately
			throw new NetException(NetConst.JNET_E_TIMEOUT);
		} 
		//sends a Query command to get Firmware,Serial # and Mac Address
		sendQueryMessage();

		long timeout = timeoutMsec;
		long elapsedTime = System.currentTimeMillis();

		// resets current claim position indicator
		position = "";
		// The outer loop repeats claim, connect and status wait until the data socket is
		// connected; a NetException caught below sends a Release and retries while time remains. A
		// timeoutMsec of -1 means wait forever, so the loop then only ends on success.
		while (getDataSocket().isConnected() == false) {
			try {
				// Position "00" (CLAIM_GRANTED) means exclusive access; any other non-empty value
				// means a claim reply arrived without access, and the loop waits on claimLock for
				// a later reply.
				while (CLAIM_GRANTED.equalsIgnoreCase(position) == false){

					// computes the remaining time
					timeout = timeoutMsec
							- (System.currentTimeMillis() - elapsedTime);
					
					if (getTracer().isOn()) {
						getTracer().println(3, " position "+position+",polling time = "+claimPollingTime);
					}

					/*
					 * If timeout is specified, but has elapsed without the
					 * application obtaining exclusive access to the remote POS,
					 * the application sends a Release command and the claim
					 * fails.
					 */
					if (timeout < 1 && timeoutMsec != -1) {
						getControlSocket().send(netUtility.createReleaseMessage());
						throw new NetException(NetConst.JNET_E_TIMEOUT,
								"Claim not granted");
					}

					// An empty position means no claim reply has arrived since the last reset, so
					// a new Claim is sent; sendClaimMessage blocks up to the given time for the
					// reply.
					if (position.length() == 0) {

						// Sends a Claim message (to access the remote POS).
						// If timeout > -1 and less than device polling time, use effective timeout for polling time
						if(timeout < claimPollingTime && timeoutMsec != -1){
							sendClaimMessage(timeout);
						}else{
							sendClaimMessage(claimPollingTime);
						}
					}else{

						// waits for receiving a favorable Claim reply
						synchronized (claimLock) {
							if (timeoutMsec != -1) {
								try {
									// Woken early by controlSocketDataEventOccurred only when a
									// granted position arrives; otherwise the wait returns after
									// the remaining time and the loop checks the deadline again.
									claimLock.wait(timeout);
								} 
								catch (InterruptedException e) {
									// Do nothing
								}
							} else {
								try {
									claimLock.wait();
								} 
								catch (InterruptedException e) {
									// Do nothing
								}
							}
						}
					}	
				}
				
				/*
				 * After obtaining exclusive access to the remote POS, connect
				 * the data socket and wait for the first TCP status; if it is
				 * not received in time, release the device and try again
				 * until the timeout elapses.
				 */
				if (getDataSocket().isConnected() == false) {

					// registers the data socket listener
					getDataSocket().addNetSocketPortListener(dataSocketListener);

					// Starts data socket
					getDataSocket().connect();

					synchronized (tcpLock) {
						try {
							// Waits for the first data message after the TCP connect.
							// dataSocketDataEventOccurred sets first and notifies tcpLock, and
							// that message is consumed instead of being fired to listeners.
							tcpLock.wait(claimTcpStatusTimeout);
						}
						// Do nothing
						catch (InterruptedException e) {
						}
					}

					// No status came within claimTcpStatusTimeout, so the data connection is
					// dropped through release and the catch below retries the claim.
					if (first == false) {
						this.release();
						throw new NetException(NetConst.JNET_E_TIMEOUT,"No status from device");
					}
				}
			} catch (NetException e) {
				// Every failed attempt sends a Release and clears position so that the next pass
				// begins with a fresh Claim.
				getControlSocket().send(netUtility.createReleaseMessage());

				// computes the remaining time
				timeout = timeoutMsec
						- (System.currentTimeMillis() - elapsedTime);
				
				// resets current claim position indicator
				position = "";

				// The caught exception is rethrown only after the deadline has passed; with -1 it
				// is never rethrown and the claim retries forever.
				if (timeout <= 0 && timeoutMsec != -1) {
					throw (e);
				}
			}
		}

		if (getTracer().isOn()) {
			getTracer().println(3, "<-claim()");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velderen.net.NetPOSDevice#close()
	 */
	public void close() {
		if (getTracer().isOn()) {
			getTracer().println(3, "->close()");
		}

		// A claim still held is released first, so that its data connection is closed too
		if (CLAIM_GRANTED.equalsIgnoreCase(position)) {
			try {
				release();
			} catch (Exception e) {
				if (getTracer().isOn()) {
					getTracer().print(e);
				}
			}
		}

		// Disconnects from the remote POS
		if (getControlSocket().isConnected()) {
			try {
				getControlSocket().disconnect();
			} catch (Exception e) {
				if (getTracer().isOn()) {
					getTracer().print(e);
				}
			}
		}
		// unregisters the control socket listener
		getControlSocket().removeNetSocketPortListener(controlSocketListener);

		// Clearing deviceId makes a later claim fail with JNET_E_CLOSED until open succeeds again.
		serialNumber = "";
		macAddress = "";
		firmwareLevel = "";
		deviceId = null;
		position = "";

		if (getTracer().isOn()) {
			getTracer().println(3, "<-close()");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velderen.net.NetPOSDevice#getDeviceId()
	 */
	public byte[] getDeviceId() {
		return deviceId;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velderen.net.NetPOSDevice#getFirmwareLevel()
	 */
	public String getFirmwareLevel() {
		return firmwareLevel;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velderen.net.NetPOSDevice#getMacAddress()
	 */
	public String getMacAddress() {
		return macAddress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velderen.net.NetPOSDevice#getSerialNumber()
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velderen.net.NetPOSDevice#open()
	 */
	public void open() throws NetException {
		if (getTracer().isOn()) {
			getTracer().println(3, "->open()");
		}

		
		/* set the claim polling time */
		setClaimPollingTime(NetHostManager.getProperties()
				   .getIntProperty(CLAIM_POLLING_TIME));
		
		// An unset or zero property falls back to 1000 ms, so that claim never polls with a zero
		// wait.
		if(claimPollingTime==0){
			claimPollingTime = 1000;
		}
		
		/* set tcp connect status timeout */
		claimTcpStatusTimeout = NetHostManager.getProperties()
											  .getIntProperty(CLAIM_TCP_STATUS_TIMEOUT);
		
		// Same 1000 ms default for the wait for the first TCP status after connecting.
		if(claimTcpStatusTimeout==0){
			claimTcpStatusTimeout = 1000;
		}
		
		if(getTracer().isOn()){
			traceNormal(CLAIM_POLLING_TIME+"="+claimPollingTime);
			traceNormal(CLAIM_TCP_STATUS_TIMEOUT+"="+claimTcpStatusTimeout);
		}

		// connect happens before the listener is added, so a reply that arrives in between is not
		// seen. sendQueryMessage then waits for the reply that fills in deviceId.
		getControlSocket().connect();
		getControlSocket().addNetSocketPortListener(controlSocketListener);

		// Sends a Query message to the POS
		deviceId = null;
		try {
			sendQueryMessage();
		} catch (NetException e) {
			getControlSocket().removeNetSocketPortListener(controlSocketListener);
			getControlSocket().disconnect();
			throw e;
		}
		
		// deviceId stays null when no query reply arrives within the control message timeout, or
		// when devinfo cannot be converted; open then undoes the connect and fails.
		if (deviceId == null) {
			getControlSocket().removeNetSocketPortListener(controlSocketListener);
			getControlSocket().disconnect();
			throw new NetException(NetConst.JNET_E_TIMEOUT,
					"Query command not responded.");
		}else{
			position = "";
		}

		if (getTracer().isOn()) {
			getTracer().println(3, "<-open()");
		}
	}

	/**
	 * Release the remote POS for access by other applications on same subnet
	 * 
	 * @exception NetException
	 *                if the application does not have exclusive access.
	 * @see com.velderen.net.NetPOSDevice#release
	 */
	public synchronized void release() throws NetException {
		if (getTracer().isOn()) {
			getTracer().println(3, "->release()");
		}

		// Only a granted claim may release, so a failed claim attempt (position not "00") makes
		// socketErrorEventOccurred log a JNET_E_ILLEGAL exception instead of disconnecting.
		if (position.equalsIgnoreCase(CLAIM_GRANTED) == false) {
			throw (new NetException(
					NetConst.JNET_E_ILLEGAL,
					"The application does not have exclusive access to the device"));
		}

		// Disconnects the data connection
		if (getDataSocket().isConnected()) {

			try {
				getDataSocket().disconnect();
			} catch (Exception e) {
				if (getTracer().isOn()) {
					getTracer().print(e);
				}
			}
			// unregisters the data socket listener
			getDataSocket().removeNetSocketPortListener(dataSocketListener);
		}

		// Gives the exclusive access back: commands are refused until the next claim
		position = "";
		getControlSocket().send(netUtility.createReleaseMessage());

		if (getTracer().isOn()) {
			getTracer().println(3, "<-release()");
		}
	}

	/**
	 * Submit a POS command message for buffered processing by a Remote POS,
	 * specifying the application level sequence number.
	 * 
	 * <p>
	 * <b>Note: </b> A command can only be submitted by applications that
	 * have claimed the remote POS.
	 * 
	 * @param sequenceId
	 *                  Application level sequence number for the buffered
	 *                  operation
	 * @param posMessageIn
	 *                  A POS command message
	 * @exception NetException
	 *                if the application does not have exclusive access.
	 * @see com.velderen.net.NetPOSDevice#submitBufferedCmdMsg
	 */
	public synchronized void submitBufferedCmdMsg(int sequenceId,
			byte[] posMessageIn) throws NetException {
		// Commands are only sent on the data socket while the last claim reply was "00".
		if (position.equalsIgnoreCase(CLAIM_GRANTED) == false) {
			throw (new NetException(
					NetConst.JNET_E_NOTCLAIMED,
					"The application does not have exclusive access to the device"));
		} 
		getDataSocket().send(netUtility.createBufferedCommandMessage(sequenceId, posMessageIn));
	}
	/**
	 * Submit a POS command message for immediate processing by a Remote POS,
	 * specifying the application level sequence number.
	 * 
	 * <p>
	 * <b>Note: </b> A command can only be submitted by applications that
	 * have claimed the remote POS.
	 * 
	 * @param sequenceId
	 *                  Application level sequence number for the immediate
	 *                  operation
	 * @param posMessageIn
	 *                  A POS command message
	 * @exception NetException
	 *                if the application does not have exclusive access.
	 * @see com.velderen.net.NetPOSDevice#submitImmediateCmdMsg
	 */
	public synchronized void submitImmediateCmdMsg(int sequenceId,
			byte[] posMessageIn) throws NetException {
		if (position.equalsIgnoreCase(CLAIM_GRANTED) == false) {
			throw (new NetException(
					NetConst.JNET_E_NOTCLAIMED,
					"The application does not have exclusive access to the device"));
		} 
		getDataSocket().send(netUtility.createImmediateCommandMessage(sequenceId, posMessageIn));
	}
	
	/**
	 * Returns the tracer for this object.
	 * <p>
	 * Default implementation returns a tracer created using componentId "JNET" and topic
	 * getClassName() + "-" + getHostAddress().
	 * <p>
	 * 
	 * @return the tracer for this object.
	 */
	protected Tracer getTracer() {
		// Created lazily because the topic depends on the host address, which is set by the
		// superclass constructor.
		if (tracer == null) {
			tracer = TracerFactory.getInstance().createTracer("JNET", getClassName() + "-" + getHostAddress());
		}
		return tracer;
	}

	/**
	 * Utility method to get the class name for the purposes of constructing the
	 * tracer topic. Default implementation simply calls getClass().getName() and
	 * strips off the package prefix.
	 * 
	 * @return the name of the class (less the package name.)
	 */
	protected String getClassName() {
		String className = getClass().getName();
		// For example "com.velderen.net.NetPOSDeviceImp" becomes "NetPOSDeviceImp"; a name without a
		// dot is kept whole, since lastIndexOf returns -1.
		className = className.substring(className.lastIndexOf('.') + 1);
		return className;
	}
	

	/**
	 * Returns the value of the
	 * <code>net.netposdevice.CONTROL_MESSAGE_TIMEOUT</code> property if
	 * set, or 300 otherwise. The value is cached and trace of it is only
	 * generated on the first call. the timeout, in milliseconds, to process the
	 * control messages (query, claim, release)
	 */
	protected int getControlMessageTimeout() {
		// -1 marks "not yet read", so the property is parsed once; a missing or unparsable value
		// caches 300.
		if (controlMessageTimeout == -1) {
			try {
				String controlMessageTimeoutProp = NetHostManager
						.getProperties().getStringProperty(
								"net.netposdevice.CONTROL_MESSAGE_TIMEOUT");
				controlMessageTimeout = Integer
						.parseInt(controlMessageTimeoutProp);
			} catch (Exception ex) {
				// if property is not set or there is a syntax error then log an
				// error and use a default
				getTracer().print(ex);
				controlMessageTimeout = 300;
			}
			if (getTracer().isOn()) {
				traceNormal("getControlMessageTimeout():"
						+ "net.netposdevice.CONTROL_MESSAGE_TIMEOUT" + "="
						+ controlMessageTimeout);
			}
		}
		return controlMessageTimeout;
	}

	/**
	 * Write a message at NORMAL level to the tracer for this class.
	 * 
	 * @param msg
	 *                  the message.
	 */
	protected void traceNormal(String msg) {
		getTracer().println(2, msg);
	}

	/**
	 * Depending on the control socket message event, this method will process
	 * each message received
	 * 
	 * @param netSocketDataEvent
	 */
	protected void controlSocketDataEventOccurred(NetSocketDataEvent netSocketDataEvent) {
		// One reply may carry both query and claim elements; each block is checked on its own.
		netUtility.parse(netSocketDataEvent.getData());
		
		// process query
		if(netUtility.containsElement("query")){
			firmwareLevel = netUtility.getElementValue("firmware");
			serialNumber = netUtility.getElementValue("serial_number");
			macAddress = netUtility.getElementValue("mac_address");
			try{
				String devinfo = netUtility.getElementValue("devinfo");
				deviceId = Util.convertHexStringToBytearray(devinfo);
			}catch(Exception ex){
				// Uses the tracer field directly, which is only non-null once getTracer has been
				// called.
				if (tracer.isOn()) {
					tracer.print(ex);
				}
			}

			synchronized (queryLock) {
				queryLock.notifyAll();
			}
		}
		// process claim
		if(netUtility.containsElement("claim")){
			// Any claim reply updates position, but claimLock is notified only for a grant; the
			// other replies are picked up when the wait in claim times out.
			position = netUtility.getElementValue("position");
			// if a favorable claim response 
			if(CLAIM_GRANTED.equalsIgnoreCase(position)){
				synchronized (claimLock) {
					claimLock.notifyAll();
				}
			}
		}
	}

	/**
	 * Will process data socket messages such status messages and 
	 * device event messages. Events are fire to all listeners of
	 * this object.
	 * 
	 * @param netSocketDataEvent
	 */
	protected void dataSocketDataEventOccurred(NetSocketDataEvent netSocketDataEvent) {
		NetDataEvent netDataEvent = netUtility.convertToNetDataEvent(this,
				netSocketDataEvent.getData());
		if (getTracer().isOn()) {
			getTracer().println("dataSocketDataEventOccurred() "+netDataEvent);
		}

		/* the flag indicates that the TCP connection is received */
		if(first==false){
			first = true;
			synchronized (tcpLock) {
				tcpLock.notifyAll();
			}
		}else{
			eventHelper.fireNetDataEvent(netDataEvent);
		}
	}

	/**
	 * When an error occur while communicating withe remote POS device 
	 * the application release exclusive access to the remote POS.
	 * 
	 * @param netSocketErrorEvent event.
	 */
	synchronized protected void socketErrorEventOccurred(NetSocketErrorEvent netSocketErrorEvent) {
		if (getTracer().isOn()) {
			getTracer().println("->socketErrorEventOccurred() event.getErrorCode=" + netSocketErrorEvent.getErrorCode());
		}

		eventHelper.fireNetErrorEvent(new NetErrorEvent(this,
				    netSocketErrorEvent.getErrorCode(),
				    netSocketErrorEvent.getNetException()));
		
		// Listeners get the error first; release then drops the data connection, and its failure
		// when not claimed is only traced.
		try {
			release();
		} catch (Exception ex) {
			if (getTracer().isOn()) {
				getTracer().print(ex);
			}
		}

		if (getTracer().isOn()) {
			getTracer().println(
					"<-socketErrorEventOccurred() event.getErrorCode="
							+ netSocketErrorEvent.getErrorCode());
		}
	}
	



	/**
	 * Sends a Claim message (to access the remote POS).
	 * @throws NetException 
	 */
	protected void sendClaimMessage(long timeout) throws NetException {
		// The send happens inside the lock so that a reply that notifies claimLock cannot come
		// before the wait begins.
		synchronized (claimLock) {
			getControlSocket().send(netUtility.createClaimMessage());

			// waits for receiving a CLAIM response
			try {
				claimLock.wait(timeout);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
	}
	
	/**
	 * Sends a Query message to the Remote POS device and request other information
	 * available.
	 * @throws NetException 
	 */
	protected void sendQueryMessage() throws NetException {
		// The send happens inside the lock so that the notify from a quick reply cannot be lost
		// before the wait begins.
		synchronized (queryLock) {
			getControlSocket().send(netUtility.createQueryMessage());
			// waits for receiving a QUERY response
			try {
				queryLock.wait(getControlMessageTimeout());
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
	}	
	
	
	void setClaimPollingTime(int pollingTime){
		this.claimPollingTime = pollingTime;
	}
	
	/**
	 *  Claim polling time property name.
	 */
	public static final String CLAIM_POLLING_TIME = "net.NetPOSDeviceImp.CLAIM_POLLING_TIME";
	
	public static final String CLAIM_GRANTED = "00";
	
	/**
	 *  TCP connection status timeout property name.
	 */
	public static final String CLAIM_TCP_STATUS_TIMEOUT = "net.NetPOSDeviceImp.CLAIM_TCP_STATUS_TIMEOUT";

}
