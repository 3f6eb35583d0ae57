package com.velderen.posj.tools.config.tasks;

import com.ibm.jutil.FileUtil;
import com.ibm.jutil.SleepPolicy;
import com.ibm.jutil.Util;
import com.velderen.net.NetConst;
import com.velderen.net.http.NetHttpPOSUtilityImp;
import com.velderen.net.http.NetHttpSession;
import com.velderen.posj.tools.config.Device;
import com.velderen.posj.tools.config.DeviceConst;
import com.velderen.posj.tools.config.event.DeviceStatusUpdateEvent;
import com.velderen.posj.tools.config.xml.ConfigurationProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * An implementation class that implements a firmware update reconfiguration of 
 * the device
 */
public class FlashUpdateConfiguration extends AbstractUpdateConfiguration {
	
	/**
	 * The default maximum number of concurrent firmware updates.
	 */
	public static final int DEFAULT_MAX_UPDATES = 10;
	
	/**
	 * Constructs a FlashUpdateConfiguration object.
	 * @param d device object to be updated.
	 * @param configProfile an update configuration profile for the firmware 
	 *                      update.
	 */
	public FlashUpdateConfiguration(Device d, ConfigurationProfile configProfile) {
		super(d, configProfile);
		this.device = d;
		this.configProfile = configProfile;
	}
		
	/**
	 * Execute method for flash update. 
	 */
	public void specificExecution() { 
		try {
	        String max = this.configProfile.getElementAttribute("FirmwareConfig", "maxUpdates");
	        setMaxUpdates(Integer.parseInt(max));
	        // Zero or negative settings fall back to the default of 10.
	        if (getMaxUpdates() <= 0) {
			    setMaxUpdates(DEFAULT_MAX_UPDATES);
	        }
	    } catch (NumberFormatException nfe) {
			setMaxUpdates(DEFAULT_MAX_UPDATES);
		}
		
			// check the current updates and count this one, in one step
			synchronized (FlashUpdateConfiguration.class) {
				checkMaxUpdates();
					
				// currentUpdates is static and shared by all instances; the finally below always
				// undoes this increment.
				currentUpdates++;
			}
			try {
				fromVersion = device.getNetHttpDeviceConfig().getElement("firmware");
				serialNumber = "S/N " + device.getNetHttpDeviceConfig().getElement("serial_number");
				setFileName(this.configProfile.getElementAttribute("FirmwareConfig", "fileName"));
			
				if (getFileName().equalsIgnoreCase("")) {
					this.result = DeviceConst.SUE_TASK_FAILED;
					this.errorMessage = "The file is not found! : '" + fileName + "'";
					return;
				}
			
				readHeader(getFileName());
				// Versions take the form "EE.RR" in hex, built from the file header, to compare
				// with the device's reported firmware string.
				toVersion = Util.toHexString((byte) fileEcLevel) + "." +  Util.toHexString((byte) fileRevisionLevel);
			
				if (getTracer().isOn()) {
					getTracer().println(serialNumber + ", DeviceVersion=" + fromVersion
									+ ", FileVersion=" + toVersion);
				}
			
				// only the printer device type is supported
				if (fileDevType != 4) {
					this.result = DeviceConst.SUE_TASK_FAILED;
					this.errorMessage = "The flash file contains an unsupported devType:" + fileDevType;
					return;
				}
			
				// is flash is needed
				if (! isFlashNeeded(fromVersion, fileEcLevel, fileRevisionLevel)) {
					this.result = DeviceConst.SUE_TASK_NOT_NEEDED;
					return;
				}
			
				// Fire a status update event to indicate the start of the flash
				getDevice().getDeviceEventHelper().fireStatusEvent(
						new DeviceStatusUpdateEvent(getDevice(), DeviceConst.SUE_TASK_STARTED, this));
			
				// Post the file
				NetHttpSession session = device.getNetPOSDevice().getHttpSession();
				NetHttpPOSUtilityImp utility = new NetHttpPOSUtilityImp();
				File file = FileUtil.findFile(fileName, true);
				if (file == null) {
					// a web address: its content is posted from a local copy
					file = File.createTempFile("firmware", ".fw");
					file.deleteOnExit();
					FileUtil.copyFile(new URL(fileName).openStream(), file);
				}
				session.doPost(NetConst.URL_UPLOAD_FIRMWARE, 
							   utility.createPostFirmwareRequest(file.getAbsolutePath()));
			
				// Poll the device until it reports the new firmware version or the
				// timeout expires.
				long timeout = 2 * 60000; // equal to 2 minutes
				try {
				    String time = this.configProfile.getElementAttribute("FirmwareConfig", "timeout");
				    timeout = Long.parseLong(time) * 1000;
				} catch (NumberFormatException nfe) { }
				
				String newVersion = "";
				while (timeout > 0) {
					// Polls every five seconds, so a 120000 ms timeout allows up to 24 checks.
					timeout -= 5000;
					SleepPolicy.sleep(5000);
					try {
						device.updateDeviceConfiguration();
						newVersion = device.getNetHttpDeviceConfig().getElement("firmware");
						if (getTracer().isOn()) {
							getTracer().println("Device Firmware " + newVersion +
												", expected :" + toVersion + 
												", timeRemaining=" + timeout + " msecs");
						}
					} catch(Exception any){ 
						// eat exception
					}
					// A failed poll leaves newVersion at its previous value, and polling continues
					// until the match or the timeout.
					if (newVersion != null && newVersion.equalsIgnoreCase(toVersion)) {
						break;
					}
				}	
					
				if (!toVersion.equalsIgnoreCase(newVersion)) {
					this.errorMessage = "Firmware update fail!, the device firmware version did not update!";
					this.result = DeviceConst.SUE_TASK_FAILED;
				}
				// The device is reopened after a flash whether or not the version matched.
				device.open();
			} catch (FileNotFoundException fe) {
				this.exception = fe;
				this.errorMessage = fe.getMessage();
				this.result = DeviceConst.SUE_TASK_FAILED;
				return;
			} catch (Exception e) {
				this.errorMessage = e.getMessage();
				this.exception = e;
				this.result = DeviceConst.SUE_TASK_FAILED;
				return;
			} finally {
				synchronized (FlashUpdateConfiguration.class) {
					currentUpdates--;
				}
			}
	}
	
	/**
	 * Returns a description of the update: serial number, versions and file.
	 */
	public String getDetails() {
		return serialNumber + " from " + fromVersion + " to " + toVersion + " (" + fileName + ")";
	}

	/*
	 * Checks if the number of concurrent updates has exceeded the maximum number.  
	 * If so, it waits for the updates to complete before it will perform another 
	 * update. The caller holds the class lock, which the wait gives up.
	 */
	void checkMaxUpdates() {
		if (getTracer().isOn()) {
			getTracer().println("checkMaxUpdates() maxUpdates=" + getMaxUpdates() + ", currentUpdates=" + currentUpdates);
		}
		while (currentUpdates >= maxUpdates) {
			try {
				FlashUpdateConfiguration.class.wait(10000L);
			} catch (InterruptedException e) { }
			if (getTracer().isOn()) {
				getTracer().println("checkMaxUpdates() maxUpdates=" + getMaxUpdates() + ", currentUpdates=" + currentUpdates);
			}
		}
	}
	
	int getMaxUpdates() {
		return maxUpdates;
	}
	
	void setMaxUpdates(int max) {
		maxUpdates = max;
	}
	
	String getFileName() {
		return fileName;
	}
	
	/**
	 * Checks to see if flash is needed to be done
	 *
	 * return true if device version is less that file version else false if 
	 * device version greater than or the same as file version
	 */
	boolean isFlashNeeded(String deviceVersion, int ecLevel, int revLevel) {
	    int devEcLevel = 0;
	    int devRevLevel = 0;
	    // A device that reports no firmware is never flashed.
	    if (deviceVersion == null) {
	        return false;
	    }
	        
	    StringTokenizer st = new StringTokenizer(deviceVersion, ".");
	    try {
	        if (st.hasMoreTokens()) {
	            // Device version parts are hex, e.g. "1A.05" gives 26 and 5; a missing part stays
	            // 0.
	            devEcLevel = Integer.parseInt(st.nextToken(), 16);
	        }
	        if (st.hasMoreTokens()) {
	            devRevLevel = Integer.parseInt(st.nextToken(), 16);
	        }
	        if ((devEcLevel < ecLevel) 
		    || ((devEcLevel == ecLevel) && (devRevLevel < revLevel))) {
	            // update needed return true
	            return true;
	        }
	    } catch (NumberFormatException nfe) {
	        // unparsable device version: no flash
	    }
		return false;
	}
	
	void setFileName(String f) {
		this.fileName = f;
	}

	// Open the file and get the ecLevel and boot leve or throw FileNotFoundException
	void readHeader(String fileName) throws IOException {
	    File file = FileUtil.findFile(fileName, true);
	    URL url = null;
	    String fileEcLevelLine = "";
	    String fileBootLevelLine = "";
	    String fileDevTypeLine = "";
	    BufferedReader in = null;
	        
	    // A name not found as a file is tried as a URL; neither gives FileNotFoundException.
	    if (file == null) {
	        try {
	            url = new URL(fileName);
	        } catch (MalformedURLException mue) {
	            throw new FileNotFoundException("File or URL not found : " + fileName); 
	        }
	        in = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
	    } else {
	        in = new BufferedReader(new FileReader(file.toString()));
	    }

	    try {
	        // The first line is the eclevel
	        if ((fileEcLevelLine = in.readLine()) != null) {
	            // The second line is the boot level
	            if ((fileBootLevelLine = in.readLine()) != null) {
	                // The third line, if present, is the device type
	                fileDevTypeLine = in.readLine();
	            }
	        }
	    } finally {
	        in.close();
	    }
	 
	    // Header lines are read in fixed order: EcLevel, then RevisionLevel, then an optional
	    // DevType; lines without the expected tag leave the field at 0.
	    if (fileEcLevelLine != null && fileEcLevelLine.startsWith("EcLevel")) {
	        fileEcLevel = Integer.parseInt(getValueFromString(fileEcLevelLine), 16);
	    }
		
	    if (fileBootLevelLine != null && fileBootLevelLine.startsWith("RevisionLevel")) {
	        fileRevisionLevel = Integer.parseInt(getValueFromString(fileBootLevelLine), 16);
	    }

	    if (fileDevTypeLine != null && fileDevTypeLine.startsWith("DevType")) {
	        fileDevType = Integer.parseInt(getValueFromString(fileDevTypeLine), 16);
	    }
	}
	
	int getFileEcLevel() {
	    return fileEcLevel;
	}
		
	int getFileRevisionLevel() {
	    return fileRevisionLevel;
	}
	
	int getFileDevType() {
	    return fileDevType;
	}
	
	/* Parses the string for tokens 'tag' and 'value' and returns the 
	 * token after the tag, or "0" if it is missing.
	 */
	private String getValueFromString(String s) {
		StringTokenizer st = new StringTokenizer(s);

		// skip tag token
	    if (st.hasMoreTokens()) {
			st.nextToken();
		}
		
		// value is the next token or '0' if missing
	    return (st.hasMoreTokens()) ? st.nextToken() : "0";
	}
	
	private String fromVersion = "";
	private String toVersion = "??.??";
	private String serialNumber = "S/N ";
	protected String fileName = ""; // can be name of file or a url to a web server
	private int maxUpdates = DEFAULT_MAX_UPDATES;
	private static int currentUpdates = 0;
	private int fileEcLevel = 0;
	private int fileRevisionLevel = 0;
	private int fileDevType = 0;
}
