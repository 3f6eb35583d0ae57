package com.velderen.posj.tools.config;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.ibm.posj.PosException;
import com.velderen.net.NetPOSDevice;
import com.velderen.posj.tools.config.xml.ConfigurationProfile;
import com.velderen.posj.tools.config.xml.DeviceConfiguration;

import java.lang.reflect.Constructor;
import java.util.Iterator;

/**
 * DeviceInstanceFactory creates <code>Device</code>s and their
 * <code>Task</code>s, later to be run with the DeviceManager.
 */
public class DeviceInstanceFactory
{
	/** The tracer to use. */
	protected Tracer tracer = null;

    /**
     * Creates device. Creates DeviceTasks for the new device, using the
     * implementation class named by each configuration profile.
     * 
     * @param devConfig A <code>DeviceConfiguration</code>
     * @return A <code>Device</code>
     */
    public Device createDevice(DeviceConfiguration devConfig, NetPOSDevice netDevice)
        throws PosException
    {
        Device device = new DeviceImp(devConfig,netDevice);
        Iterator iter = devConfig.getConfigurationProfiles().iterator();
        // create new device task as configured
        while (iter.hasNext())
        {
            try
            {
                ConfigurationProfile config = (ConfigurationProfile) iter.next();
                // A profile whose task cannot be built is traced and skipped; the device is still
                // returned with the other tasks.
                device.add(createDeviceTask(config, device));
            }
            catch (Exception e)
            {
            	getTracer().print(e);
            }
        }

        return device;
    }

    /**
     * create task for device. Will throw exception instead of return null.
     */
    Device.Task createDeviceTask(ConfigurationProfile config, Device target)
        throws PosException
    {
        Device.Task task = null;
        try
        {
            // create task using both profile and calling device as parameters
            Class cls = Class.forName(config.getImpClassName());
            
            // get device and profile constructor
            Constructor constructor =
                cls.getConstructor(
                    new Class[] { Device.class, ConfigurationProfile.class });
            
            
            task =
                (Device.Task) constructor.newInstance(
                    new Object[] { target, config });
            
        }
        catch (Exception e)
        {
            // throw Posj exception to meet exception conditions
            throw new PosException(
                "Unable to create task for impClassName : "
                    + config.getImpClassName(),
                e);
        }

        return task;
    }

    /**
	 * Get the tracer to use.
	 * 
	 * @return the Tracer
	 */
	protected Tracer getTracer()
	{
		if (tracer == null) {
			String className = getClass().getName();
			className = className.substring(className.lastIndexOf('.') + 1);
			tracer = TracerFactory.getInstance().createTracer("4610Utility",
					className);
		}

		return tracer;
	}

}
