package com.velderen.posj.tools.config;

import com.velderen.net.NetException;
import com.velderen.net.NetPOSDevice;
import com.velderen.net.http.NetHttpDeviceConfiguration;
import com.velderen.posj.tools.config.event.DeviceEventHelper;
import com.velderen.posj.tools.config.event.DeviceListener;
import com.velderen.posj.tools.config.xml.ConfigurationProfile;
import com.velderen.posj.tools.config.xml.DeviceConfiguration;

import java.util.List;

/**
 * This interface holds information about the device and related
 * <code>Task</code>s to be run.
 */
public interface Device {

    /**
     * add task to Device's list. Only if Task's device address is the same
     * as Device's address.
     * 
     * @param task A <code>Task</code>
     */
    public void add(Task task) throws IllegalArgumentException;

    /**
     * add registered listener
     * 
     * @param deviceListener A <code>DeviceListener</code>
     */
    public void addDeviceListener(DeviceListener deviceListener);

    /**
     * close the device
     */
    public void close();

    /**
     * get base event helper
     * 
     * @return A <code>DeviceEventHelper</code>
     */
    public DeviceEventHelper getDeviceEventHelper();

    /**
     * get DeviceConfiguration for the Device, device's address.. etc.
     * 
     * @return A <code>DeviceConfiguration</code>
     */
    public DeviceConfiguration getDeviceConfiguration();
    
    /**
     * get NetHttpDeviceConfiguration for the net device
     * 
     * @return A <code>NetHttpDeviceConfiguration</code>
     */
    public NetHttpDeviceConfiguration getNetHttpDeviceConfig();

    /**
     * get NetPOSDevice for the Device, device's address.. etc.
     * 
     * @return A <code>NetPOSDevice</code>
     */
    public NetPOSDevice getNetPOSDevice();

    /**
     * get current power state
     * 
     * @return An <code>int</code>
     */
    public int getPowerState();

    /**
     * get the task list
     * 
     * @return A <code>List</code> of <code>Task</code>s
     */
    public List getTaskList();

    /**
     * open the device
     */
    public void open();

    /**
     * remove the task from Devices task list.
     * 
     * @param task A <code>Task</code>
     */
    public void remove(Task task);

    /**
     * remove registered listener
     * 
     * @param deviceListener A <code>DeviceListener</code>
     */
    public void removeDeviceListener(DeviceListener deviceListener);

    /**
     * Update the device configuration via HTTP GET to NetHttpSession
     */
    public void updateDeviceConfiguration() throws NetException;

    /**
     * A unit of work executed for a device.
     */
    static public interface Task {
        /**
         * Runs the task and returns its status, one of the SUE_TASK_* codes of DeviceConst.
         */
        int execute();

        /**
         * The profile this task was built from, passed to its constructor by
         * DeviceInstanceFactory.
         */
        ConfigurationProfile getConfigurationProfile();

        /**
         * Printed after the task name and device in each status line.
         */
        String getDetails();

        /**
         * @return device that is responsible for this task
         */
        Device getDevice();

        /**
         * Consulted when a task fails; may be null when no exception was caught.
         */
        Exception getException();

        /**
         * Logged by the application when the task reports SUE_TASK_FAILED.
         */
        String getErrorMessage();

        /**
         * @return the name of task
         */
        String getName();

    }

}
