package com.velderen.net;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

/**
 * Holds the host, port and service type of a socket, plus a lazily created tracer and the event
 * helper that stores listeners and fires events.
 */
public abstract class AbstractNetSocket implements NetSocket {

    /**
	 * AbstractNetSocket constructor.
	 * @param hostAddress the host address (hostname or IP address).
	 * @param port the service port.
	 * @param serviceType the service type (SERVICE_TYPE_CONTROL or SERVICE_TYPE_PDL_DATA_STREAM).
	 */
	public AbstractNetSocket(String hostAddress, int port, int serviceType) {
        this.hostAddress = hostAddress;
        this.port = port;
		this.serviceType = serviceType;
	}
    
    /**
     * Add a Socket data or error event listener.
     * @param listener the Socket event listener.
     */
	public void addNetSocketPortListener(Listener listener) {
		// Null and duplicate listeners are dropped by the default helper, which fires events on
		// its own scheduler thread.
		eventHelper.addNetSocketListener(listener);
	}
	
    /**
     * Return the host address (hostname or IP address).
     * @return the host address.
     */
	public String getHostAddress() {
		return hostAddress;
	}
	
    /**
     * Return the service port.
     * @return the service port.
     */
	public int getPort() {
		return port;
	}
	
    /**
     * Return the service type (SERVICE_TYPE_CONTROL or SERVICE_TYPE_PDL_DATA_STREAM).
     * @return the service type.
     */
	public int getServiceType() {
		return serviceType;
	}
			
    /**
     * Remove a Socket data or error event listener.
     * @param listener the Socket event listener.
     */
	public void removeNetSocketPortListener(Listener listener) {
		eventHelper.removeNetSocketListener(listener);
	}
    
	/**
	 * Render this socket as a string.  
	 * @return the socket attribute values as a string.
	 */
	public String toString() {
		// The host address is left out of this string; getTracer puts it in the tracer name
		// instead.
		return new StringBuffer()
    		.append(" port=").append(port)
			.append(" serviceType=").append(serviceType)
			.toString();
	}
	
	/**
	 * Return this socket's event helper which will 
	 * manage the underlying event listener list and 
	 * asynchronously fire events. If no EventHelper is set 
	 * the DefaultNetSocketEventHelper will be used.
	 * @return the event helper.  
	 */
	protected EventHelper getEventHelper() {
		return eventHelper;
	}
    
    /**
     * Return the Tracer.
     * @return the Tracer.
     */
    protected Tracer getTracer() {
        // The tracer is built on first use and has no lock, so two threads calling at the same
        // time may each make one.
        if (tracer == null) 
            tracer = TracerFactory.getInstance().
                createTracer("JNET", getClassName()+"-"+hostAddress);
        return tracer;        
    }

    /**
     * Return the class name.
     * @return the class name.
     */
    protected String getClassName() {
        String className = getClass().getName();
        // lastIndexOf gives -1 for a class with no package, so substring(0) returns the whole
        // name.
        className = className.substring(className.lastIndexOf('.') + 1);
        return className;
    }
    
	protected String hostAddress = null;
	protected int port = 0;
	protected int serviceType = 0;
    /**
     * Each socket gets its own default helper unless a subclass replaces this field.
     */
    protected EventHelper eventHelper = new DefaultNetSocketEventHelper();
	private Tracer tracer = null;    
}
