package com.velderen.posj.tools.config.tasks;

import com.ibm.jutil.FileUtil;
import com.ibm.jutil.SleepPolicy;
import com.velderen.net.NetConst;
import com.velderen.net.http.NetHttpPOSUtilityImp;
import com.velderen.net.http.NetHttpSession;
import com.velderen.posj.tools.config.Device;
import com.velderen.posj.tools.config.DeviceConst;
import com.velderen.posj.tools.config.event.DeviceStatusUpdateEvent;
import com.velderen.posj.tools.config.xml.ConfigurationProfile;

import java.io.File;

/**
 * An implementation class that implements a font download update reconfiguration of 
 * the device.
 */
public class FontDownloadUpdateConfiguration extends AbstractUpdateConfiguration {
	
	/**
	 * Constructs a FontDownloadUpdateConfiguration object.
	 * @param d device object to be updated.
	 * @param configProfile an update configuration profile for the font download
	 * update.
	 */
	public FontDownloadUpdateConfiguration(Device d, ConfigurationProfile configProfile) {
		super(d, configProfile);
	}
		
	/**
	 * Execute method for Font Download Update. 
	 */
	public void specificExecution() { 
		try {
			serialNumber = "S/N " + device.getNetHttpDeviceConfig().getElement("serial_number");
			setFileName(this.configProfile.getElementAttribute("Font", "fileName"));
			// The extension check is case sensitive and runs first, so an empty name gets the
			// format message.
			if (!getFileName().endsWith(".fon")) {
				this.result = DeviceConst.SUE_TASK_FAILED;
				this.errorMessage = "Unsupported file format! : '" + fileName + "'";
				return;
			}
			if (getFileName().equalsIgnoreCase("")) {
				this.result = DeviceConst.SUE_TASK_FAILED;
				this.errorMessage = "The file is not found! : '" + fileName + "'";
				return;
			}
			File file = FileUtil.findFile(fileName, true);
			if (file == null) {
				this.result = DeviceConst.SUE_TASK_FAILED;
				this.errorMessage = "The file is not found! : '" + fileName + "'";
				return;
			}
			
			// Fire a status update event to indicate the start of the download
			getDevice().getDeviceEventHelper().fireStatusEvent(
					new DeviceStatusUpdateEvent(getDevice(), DeviceConst.SUE_TASK_STARTED, this));
			
            NetHttpSession session = device.getNetPOSDevice().getHttpSession();
            NetHttpPOSUtilityImp utility = new NetHttpPOSUtilityImp();
            session.doPost(NetConst.URL_UPLOAD_FONT, utility.createPostFontRequest(file.getAbsolutePath()));           
			// The device is closed during the wait after the upload and reopened afterwards.
			device.close();
			long sleep = 30000;
			try {
		        String time = this.configProfile.getElementAttribute("Font", "sleep");
		        // The profile value is seconds, e.g. "45" gives 45000 ms; a bad value keeps 30
		        // seconds.
		        sleep = Long.parseLong(time) * 1000;
		    } catch (NumberFormatException nfe) { }
			if (getTracer().isOn()) {
			    getTracer().println("Font.sleep=" + sleep);
			}
			sleep(sleep);
			device.open();
		} catch (Exception e) {
			this.errorMessage = e.getMessage();
			this.exception = e;
			this.result = DeviceConst.SUE_TASK_FAILED;
		}
	}
	
	/**
     * Returns a description of the download: serial number and file.
     */
	public String getDetails() {
		return serialNumber + " (" + fileName + ")";
	}
	
	String getFileName() {
		return fileName;
	}
	
	void setFileName(String f) {
		this.fileName = f;
	}
	
	void sleep(long ms) {
	    SleepPolicy.sleep(ms);
	}
	
	private String serialNumber = "S/N ";
	protected String fileName = ""; // can be name of file or a url to a web server
}
