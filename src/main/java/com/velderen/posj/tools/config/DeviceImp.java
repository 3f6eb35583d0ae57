/*
 * Keeps one network POS device together with its DeviceConfiguration, the tasks to run on it, a
 * listener helper and a power state. open first downloads the device's own configuration over HTTP
 * through a lazily built session. Only if that succeeds does it open the device and try to claim
 * it, recording PS_ONLINE_CLAIMED or PS_ONLINE_CLAIM_NOT_GRANTED. A failed download leaves PS_OFF
 * and the device unopened. Tasks are accepted only from a Device whose configuration has the same
 * address.
 */
package com.velderen.posj.tools.config;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.velderen.net.NetConst;
import com.velderen.net.NetException;
import com.velderen.net.NetPOSDevice;
import com.velderen.net.http.NetHttpDeviceConfiguration;
import com.velderen.net.http.NetHttpPOSUtilityImp;
import com.velderen.net.http.NetHttpSession;
import com.velderen.posj.tools.config.event.DefaultDeviceEventHelper;
import com.velderen.posj.tools.config.event.DeviceEventHelper;
import com.velderen.posj.tools.config.event.DeviceListener;
import com.velderen.posj.tools.config.xml.DeviceConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Default <code>Device</code> implementation. Holds information about the
 * device and related <code>Task</code>s to be run.
 */
public class DeviceImp implements Device {

    /**
     * DeviceImp constructor comment.
     */
    public DeviceImp(DeviceConfiguration devConfig,
            NetPOSDevice netDev) {
        super();
        
        this.deviceConfiguration = devConfig;
        this.netDevice = netDev;
    }

    /**
     * add task to Device's list. Only if Task's device address is the same
     * as Device's address.
     * 
     * @param task A <code>Task</code>
     * @exception java.lang.IllegalArgumentException
     */
    public void add(Task task) throws IllegalArgumentException
    {
        // task's address and device's address must be the same
        if (task == null ||
                task.getDevice() == null)
            throw new IllegalArgumentException(
                    "The task or task.getDevice() is null");

        // Both configurations must be present before the addresses are compared, since the
        // comparison below dereferences each of them.
        if (task.getDevice().getDeviceConfiguration() == null ||
                this.getDeviceConfiguration() == null)
            throw new IllegalArgumentException(
                    "The Device or task has a null DeviceConfiguration");

        // A task bound to a device with a different address is rejected, so every listed task
        // targets this device's address.
        if (this.getDeviceConfiguration().getDeviceAddress().equals(
                task.getDevice().getDeviceConfiguration().getDeviceAddress()) == false)
        {
            throw new IllegalArgumentException(
                    "The task has different device address :"
                    + task.getDevice().getDeviceConfiguration().getDeviceAddress() +
                    " than this one : " +
                    getDeviceConfiguration().getDeviceAddress());
        }

        // A task already in the list by equals is not added a second time.
        if (list.contains(task) == false)
            list.add(task);
    }

    /**
     * add registered listener
     * 
     * @param deviceListener A <code>DeviceListener</code>
     */
    public void addDeviceListener(DeviceListener deviceListener)
    {
        eventHelper.addDeviceListener(deviceListener);
    }

    /**
     * close the device
     */
    public void close()
    {
        if (getTracer().isOn())
            getTracer().println("->close() PowerState=" + getPowerState());

        try
        {
            // Releases the claim before closing, the reverse of open's open-then-claim order. A
            // clean release and close sets PS_ONLINE; a NetException from either sets PS_OFF.
            netDevice.release();
            netDevice.close();
            powerState = DeviceConst.PS_ONLINE;
        }
        catch (NetException e)
        {
            getTracer().print(e);
            powerState = DeviceConst.PS_OFF;
        }

        if (getTracer().isOn())
            getTracer().println("<-close() PowerState=" + getPowerState());
    }
    
    /**
     * get DeviceConfiguration for the Device, device's address.. etc.
     * 
     * @return A <code>DeviceConfiguration</code>
     */
    public DeviceConfiguration getDeviceConfiguration()
    {
        return deviceConfiguration;
    }

    /**
     * get base event helper
     * 
     * @return A <code>DeviceEventHelper</code>
     */
    public DeviceEventHelper getDeviceEventHelper()
    {
        return eventHelper;
    }

    /**
     * get NetHttpDeviceConfiguration
     * 
     * @return A <code>NetHttpDeviceConfiguration</code>
     */
    public NetHttpDeviceConfiguration getNetHttpDeviceConfig()
    {        
        return httpDevConfig;
    }    
    
    /**
     * get NetPOSDevice
     * 
     * @return A <code>NetPOSDevice</code>
     */
    public NetPOSDevice getNetPOSDevice()
    {        
        return netDevice;
    }
    
    /**
     * get current power state
     * 
     * @return An <code>int</code>
     */
    public int getPowerState()
    {
        return powerState;
    }

    /**
     * get the task list
     * 
     * @return A <code>List</code> of <code>Task</code>s
     */
    public List getTaskList()
    {
        List taskListCopy = null;
        // The copy is taken under the list's lock, so changes to the returned list do not alter
        // this device's tasks.
        synchronized (list)
        {
            taskListCopy = new ArrayList(list);
        }
        return taskListCopy;
    }

    /**
     * open the device
     */
    public void open()
    {
        if (getTracer().isOn())
            getTracer().println("->open()");

        try
        {
            // A failed download has already set PS_OFF inside updateDeviceConfiguration, so open
            // returns without opening or claiming the device.
            updateDeviceConfiguration();            
        }        
        catch (NetException ne)
        {
            if (getTracer().isOn())
                getTracer().println("<-open() PowerState=" + getPowerState());
            return;
        }
        try
        {
                       
            netDevice.open();

            // The claim timeout comes from the claimTimeout attribute, 1000 when absent. A
            // NetException from open or claim leaves PS_ONLINE_CLAIM_NOT_GRANTED.
            int claim =
                getDeviceConfiguration().getAttributeAsInt(
                    "claimTimeout",
                    1000);
            netDevice.claim(claim);

            powerState = DeviceConst.PS_ONLINE_CLAIMED;
        }
        catch (NetException e)
        {
            getTracer().print(e);
            powerState = DeviceConst.PS_ONLINE_CLAIM_NOT_GRANTED;
        }
        if (getTracer().isOn())
            getTracer().println("<-open() PowerState=" + getPowerState());
    }

    /**
     * remove the task from Devices task list.
     * 
     * @param task A <code>Task</code>
     */
    public void remove(Task task)
    {
        // Removes by equals. A task that is not in the list is ignored.
        list.remove(task);
    }

    /**
     * remove registered listener
     * 
     * @param deviceListener A <code>DeviceListener</code>
     */
    public void removeDeviceListener(DeviceListener deviceListener)
    {
        eventHelper.removeDeviceListener(deviceListener);
    }

    /**
     * The address alone is what ControlCenterApp prints when it logs a task's device.
     */
    public String toString()
    {
        return deviceConfiguration.getDeviceAddress();
    }
    
    public void updateDeviceConfiguration() throws NetException
    {                
        NetHttpSession session= getNetHttpSession();
        try
        {
            // Fetches the raw configuration bytes and converts them into httpDevConfig, which
            // getNetHttpDeviceConfig then returns. Success sets PS_ONLINE.
            byte[] data = session.doGet(NetConst.URL_DOWNLOAD_CONFIG);
            NetHttpPOSUtilityImp netutilImp=new NetHttpPOSUtilityImp();
            httpDevConfig =
                netutilImp.toHttpDeviceConfiguration(data);           
            powerState = DeviceConst.PS_ONLINE;
        }
        catch (NetException e)
        {
            // Traces the failure and any wrapped original exception, sets PS_OFF and rethrows so
            // that open can stop early.
            getTracer().print(e);
            if (e.getOriginalException() != null)
                getTracer().print(e.getOriginalException());
            powerState = DeviceConst.PS_OFF;         
            throw(e);
        }                                
    }
    
    protected NetHttpSession getNetHttpSession()
    {
       // The session is built on first use and then reused. Credentials and the request timeout
       // (httpTimeout attribute, default 600000) are read only at that moment, so later
       // configuration changes do not reach the session.
       if (netHttpSession==null)
       {
           netHttpSession = getNetPOSDevice().getHttpSession();
           netHttpSession.setAuthentificationData(
                   getDeviceConfiguration().getUserName(),
                   getDeviceConfiguration().getPassword());
           netHttpSession.setHttpRequestTimeOut(getDeviceConfiguration().getAttributeAsInt(
                   "httpTimeout",
                   600000));
       }
       return netHttpSession;      
    }
    
    /**
     * Get the tracer to use.
     * 
     * @return the Tracer
     */
    protected Tracer getTracer() {
        // Created once per instance and named by the simple class name followed by the device
        // address. It needs a non-null deviceConfiguration.
        if (tracer == null) {
            String className = getClass().getName();
            className = className.substring(className.lastIndexOf('.') + 1);
            tracer = TracerFactory.getInstance().createTracer(
                    "4610Utility",
                    className + deviceConfiguration.getDeviceAddress());
        }

        return tracer;
    }

    /**
     * The tasks for this device, without duplicates.
     */
    private ArrayList list = new ArrayList();

    private DeviceConfiguration deviceConfiguration = null;
    private DeviceEventHelper eventHelper = new DefaultDeviceEventHelper();
    private NetPOSDevice netDevice = null;
    private NetHttpSession netHttpSession = null;
    /**
     * Null until updateDeviceConfiguration succeeds.
     */
    private NetHttpDeviceConfiguration httpDevConfig = null; 
    /**
     * Stays PS_UNKOWN until open, close or updateDeviceConfiguration sets it.
     */
    private int powerState = DeviceConst.PS_UNKOWN;
 
    /** The tracer to use. */
    protected Tracer tracer = null;
   
}
