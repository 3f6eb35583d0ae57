package com.velderen.posj.tools.config.tasks;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.velderen.posj.tools.config.Device;
import com.velderen.posj.tools.config.DeviceConst;
import com.velderen.posj.tools.config.event.DeviceStatusUpdateEvent;
import com.velderen.posj.tools.config.xml.ConfigurationProfile;

/**
 * An abstract class that implements a base updatable configuration. 
 */
public abstract class AbstractUpdateConfiguration implements Device.Task {

	/**
	 * Constructs an AbstractUpdateConfiguration object. 
	 * @param d the device to be updated.
	 * @param cp the configuration profile.
	 */
	public AbstractUpdateConfiguration(Device d, ConfigurationProfile cp) {
		this.device = d;
		this.configProfile = cp;
	}
	
	/**
	 * execute a task for a specific device configuration.
	 */
	abstract void specificExecution();
	
	/** 
	 * Execute an update task.
	 */
	public final int execute() {
		// Log entry into the task
		if (getTracer().isOn()) {
			getTracer().println("->execute() PowerState=" + device.getPowerState());
		}
		this.exception = null;
		this.errorMessage = "";
		// Result starts as success and is reset on every call so a rerun reports fresh state.
		this.result = DeviceConst.SUE_TASK_SUCCESS;
		
		// Check the power state: off means offline, claimed means the device is usable
		if (device.getPowerState() == DeviceConst.PS_OFF) {
			this.result = DeviceConst.SUE_TASK_OFFLINE;
		} else 	if (device.getPowerState() == DeviceConst.PS_ONLINE_CLAIMED) {
			try {
				specificExecution();
			} catch (Exception e) {
				this.exception = e;
				this.errorMessage = e.getMessage();
				this.result = DeviceConst.SUE_TASK_FAILED;
			}
		} else {
			this.errorMessage = "The device can not be claimed!"; 
			this.result = DeviceConst.SUE_TASK_FAILED;
		}
			
		// Send status back to any event listeners
		fireStatus(this.result);
		
		// Log exit out of the task
		if (getTracer().isOn()) {
			getTracer().println("<-execute() result=" + resultAsString() + ", errorMessage=" + this.errorMessage);
		}
		return this.result;
	}
	
	/**
	 * Returns the config profile. 
	 * @return the config profile.
	 */
	public ConfigurationProfile getConfigurationProfile() {
		return configProfile;
	}
	
	/**
	 * Returns the device.
	 * @return the device
	 */
	public Device getDevice() {
		return device;
	}
	
	/**
	 * Returns the error message when the update fails.
	 * @return the error message when the update fails.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Returns the exception when the update fails.
	 * @return the exception when the update fails.
	 */
	public Exception getException() {
		return exception;
	}
	
	/**
	 * Returns the name of the configuration profile.
	 */
	public String getName() {
		return this.configProfile.getName();
	}
	
	/**
	 * This method fires a status event.
	 * @param status the device task status.
	 */
	protected void fireStatus(int status) {
		getDevice().getDeviceEventHelper().fireStatusEvent(new DeviceStatusUpdateEvent(getDevice(), status, this));
	}
	
	/**
	 * Returns the tracer associated with this abstract update device.
	 * @return the tracer associated with this abstract update device.
	 */
	protected Tracer getTracer() {
		if (tracer == null) {
			String className = getClass().getName();
			className = className.substring(className.lastIndexOf('.') + 1);
			tracer = TracerFactory.getInstance().createTracer("4610Utility", className);
		}
		return tracer;
	}
	
	protected String resultAsString() {
	    switch (result) {
	        case DeviceConst.SUE_TASK_SUCCESS: return "SUE_TASK_SUCCESS=" + result;
	        case DeviceConst.SUE_TASK_FAILED: return "SUE_TASK_FAILED=" + result;
	        case DeviceConst.SUE_TASK_STARTED: return "SUE_TASK_STARTED=" + result;
	        case DeviceConst.SUE_TASK_OFFLINE: return "SUE_TASK_OFFLINE=" + result;
	        case DeviceConst.SUE_TASK_NOT_NEEDED: return "SUE_TASK_NOT_NEEDED=" + result;
	        default: return "" + result;
	    }
	}
	
	protected Device device = null;
	protected Exception exception = null;
	protected String errorMessage = "";
	protected int result = 0;
	protected ConfigurationProfile configProfile = null;
	
	private Tracer tracer = null;
}
