/*
 * Command-line tool that loads a device configuration file into a DeviceConfigRegistryImp, builds
 * one Device with its tasks per configuration, and hands each Device to a DeviceManager to run.
 * For each configuration it first makes sure NetServices knows the device address, then has
 * DeviceInstanceFactory build the Device and attaches a listener before posting it. Status events
 * from running tasks come back through ThisDeviceListener to statusUpdateEventOccurred, which
 * prints them. The main thread then blocks in waitUntilCompleted for a time scaled by the
 * configuration count and ends the process with System.exit.
 */
package com.velderen.posj.tools.config;

import com.ibm.jutil.SleepPolicy;
import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;
import com.ibm.posj.PosException;
import com.velderen.net.NetHostManager;
import com.velderen.net.NetServices;
import com.velderen.posj.tools.config.event.DeviceListener;
import com.velderen.posj.tools.config.event.DeviceStatusUpdateEvent;
import com.velderen.posj.tools.config.xml.DeviceConfiguration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Main Ctl Center Application class. Controls the Device Config Registry and
 * manages the different devices. Instantiates and manages the Device's
 * DeviceTask's in the appropriate order.
 */
public class ControlCenterApp
{

    /**
     * main entry point
     * 
     * @param args A <code>String[]</code>
     */
    public static void main(String[] args)
    {
        // Fewer than two arguments prints usage and exits, because showHelp calls System.exit.
        // args[0] is expected to be the -file flag, but only its position matters and its text is
        // never checked.
        if (args.length == 0 ||  args.length < 2)
            showHelp();

        String configurationFile = null;
        // The default per-configuration timeout is 30 minutes in milliseconds. It is kept when
        // -timeout is absent, is not a number, or is not positive.
        long timeout = DeviceConst.CMD_LINE_TIMEOUT;

        configurationFile = args[1];
        if (args.length >= 3)
        {
            String arg = args[2];
            // Any third argument other than -timeout, in any letter case, gets the usage text.
            if (arg.equalsIgnoreCase("-timeout") == false)
                showHelp();

            // -timeout needs a value
            if (args.length < 4)
                showHelp();

            arg = args[3];
            try
            {
                long tmp = Long.parseLong(arg);
                // Zero or negative values are ignored, so "-timeout 0" keeps the default. A
                // non-numeric value reaches the catch below with the same result.
                if (tmp > 0)
                    timeout = tmp;
            }
            catch (Exception e)
            {
                timeout = DeviceConst.CMD_LINE_TIMEOUT;
            }
        }

        ControlCenterApp app = new ControlCenterApp();
        app.runConfigurationUpdate(configurationFile , timeout);
    }

    /**
     * runConfigurationUpdate Applies the contents of the given configuration
     * file to the corresponding devices.
     * 
     * @param configFileName A <code>String</code>
     * @param timeout A <code>long</code>
     */
    void runConfigurationUpdate(String configFileName , long timeout)
    {
        DateFormat fmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
        Date date = new Date();
        long time = 0;
        if (tracer.isOn())
        {
            tracer.println("runConfigurationUpdate(" + configFileName + ","
                    + timeout + ")");
            tracer.println(Version.getVersionString());
        }

        // load the registry of device configurations
        DeviceConfigRegistryImp reg = null;
        // Any exception while parsing the file ends the process with status 1, so reg is never
        // null after this block.
        try
        {
            reg = new DeviceConfigRegistryImp(configFileName);
        }
        catch (Exception e2)
        {
            sendToLog("Error running Configuration Update, file "
                    + configFileName + " is invalid or cannot be found!");
            System.exit(1);
        }

        sendToLog("Configuration update '" + configFileName + "' started at "
                + fmt.format(date) + " with " + reg.getSize() + " configuration[s]");

        // getDeviceConfigurations returns a copy, so later changes to the registry do not affect
        // this loop.
        Iterator iter = reg.getDeviceConfigurations().iterator();
        // create device instance(s) with ProfileConfiguration tasks
        while (iter.hasNext())
        {
            DeviceConfiguration config = (DeviceConfiguration) iter.next();
            try
            {
                NetServices host = NetHostManager.getNetServices();

                String deviceAddress = config.getDeviceAddress();
                // A device address is registered with NetServices only once. Its UDP and TCP ports
                // come from the udpPort and tcpPort attributes, each defaulting to 9100.
                if (host.contains(deviceAddress) == false)
                {
                    int udpPort = config.getAttributeAsInt("udpPort", 9100);
                    int tcpPort = config.getAttributeAsInt("tcpPort", 9100);

                    host.addNetPOSDevice(deviceAddress , udpPort , tcpPort);
                }
                // The factory builds a DeviceImp with one task per configuration profile. The
                // listener is attached before post, so status events raised while the manager runs
                // the tasks reach statusUpdateEventOccurred.
                Device device = deviceInstanceFactory.createDevice(config , host
                        .getNetPOSDevice(deviceAddress));
                device.addDeviceListener(deviceListener);

                // add new device to deviceManager
                deviceManager.post(device);
            }
            catch (Exception e)
            {
                // A failure for one configuration is logged, including any wrapped PosException
                // cause, and the loop moves on to the next configuration.
                sendToLog("Error creating device configuration for "
                        + config.getDeviceAddress() + ", error : "
                        + e.getMessage());
                sendToLog(e);
            }
        }

        // wait untill all the tasks are completed
        // OR timeout interval expires
        time = timeout * reg.getSize();
        if (tracer.isOn())
        {
            tracer.println("deviceManager.waitUntilCompleted(" + time
                    + ")");
        }
        // The wait scales with the configuration count: with the default 1,800,000 ms and 3
        // configurations, the manager waits up to 5,400,000 ms.
        deviceManager.waitUntilCompleted(time);
        SleepPolicy.sleep(300);

        date = new Date();
        sendToLog("Configuration update '" + configFileName + "' ended at "
                + fmt.format(date));
        // The exit status is 0 after the wait whatever the task outcomes were.
        System.exit(0);
    }

    /**
     * Prints usage and terminates the JVM with status 0, so no caller code runs after it.
     */
    private static void showHelp()
    {
        System.out.println("Incorrect Arguments!\nUsage : \n"
                + "4610NetConfig -file <configurationFile> [-timeout <executionTimeout>]\n"
                + "or \n"
                + "java com.velderen.posj.tools.config.ControlCenterApp -file <configurationFile> "
                + "[-timeout <executionTimeout>]");
        System.exit(0);
    }

    private void sendToLog(String msg)
    {
        // print message to screen
        System.out.println(msg);
        if (tracer.isOn())
            tracer.println(msg);
    }

    /**
     * Prints the stack trace to the console and, when tracing is on, to the tracer. For a
     * PosException it also prints the wrapped original exception if there is one.
     */
    private void sendToLog(Exception e)
    {
        // print stack trace to screen
        e.printStackTrace();
        if (tracer.isOn())
            tracer.print(e);
        if (e instanceof PosException)
        {
            e = ((PosException) e).getOrigException();
            if (e != null)
            {
                e.printStackTrace();
                if (tracer.isOn())
                    tracer.print(e);
            }
        }
    }

    /**
     * status update for devices. event happens when task is executing
     * 
     * @param event A <code>DeviceStatusUpdateEvent</code>
     */
    void statusUpdateEventOccurred(DeviceStatusUpdateEvent event)
    {
        // Events without a task are ignored. Otherwise one line is logged with the task name, the
        // device's toString (the address, for DeviceImp), the details and the status text.
        Device.Task task = event.getDeviceTask();
        if (task != null)
        {
            String msg = " - ";
            // Unknown codes print as the raw number.
            switch (event.getStatus())
            {
                case DeviceConst.SUE_TASK_FAILED:
                    msg += "FAILED";
                    break;

                case DeviceConst.SUE_TASK_NOT_NEEDED:
                    msg += "NOT NEEDED";
                    break;

                case DeviceConst.SUE_TASK_OFFLINE:
                    msg += "OFFLINE";
                    break;

                case DeviceConst.SUE_TASK_STARTED:
                    msg += "STARTED";
                    break;

                case DeviceConst.SUE_TASK_SUCCESS:
                    msg += "SUCCESS";
                    break;

                default:
                    msg += event.getStatus();
            }
            sendToLog("Executing '" + task.getName() + "' for "
                    + task.getDevice() + " " + task.getDetails() + msg);
            // Only a failure adds the task's error message and, if present, its exception trace.
            if (event.getStatus() == DeviceConst.SUE_TASK_FAILED)
            {
                sendToLog(task.getErrorMessage());
                if (task.getException() != null)
                    sendToLog(task.getException());
            }
        }
    }

    protected DeviceInstanceFactory deviceInstanceFactory = new DeviceInstanceFactory();
    /** The deviceListener. */
    protected DeviceListener deviceListener = new ThisDeviceListener();
    /** The deviceManager. */
    protected DeviceManager deviceManager = new DeviceManagerImp();
    /** The waitUntilComplete. */
    protected long waitUntilComplete = 0;
    /** The tracer. */
    protected Tracer tracer = TracerFactory.getInstance().createTracer(
            "4610Utility",
            "ControlCenterApp");

    /**
     * Forwards each DeviceListener callback to the enclosing app's statusUpdateEventOccurred. One
     * instance is shared by every device.
     */
    class ThisDeviceListener implements DeviceListener
    {
        public void statusUpdateEventOccurred(DeviceStatusUpdateEvent event)
        {
            ControlCenterApp.this.statusUpdateEventOccurred(event);
        }
    }

}
