package com.velderen.posj.tools.config;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

import java.util.Iterator;

/**
 * The ThreadExecutor is a Runnable class which will process all procedures defined
 * in the taskList associated with the device.
 */
class ThreadExecutor implements Runnable {
  
  /**
   * Construct a ThreadExecutor.
   * @param d a Device object
   * @param parent a DeviceManager object
   */
  public ThreadExecutor(Device d, DeviceManager parent) {
    device = d;
    managerParent = parent;
  }

  /**
   * When this ThreadExecutor object is created, it will spawn a thread of control
   * to carry out the tasks defined for this device.
   */
  public void run() {
    if (getTracer().isOn()) {
      getTracer().println("-->run()" + device);
    }
   
    // Tasks run one after another on this thread, in the order of the device's task list.
    Iterator taskIterator = device.getTaskList().iterator();
   
    // open method have to be done here
    if (device.getNetPOSDevice() != null) {
      // Open and close are skipped when there is no network device, but the tasks still run.
      device.open();
    }
	
    // A task that throws still leaves the device closed and removed from the list
    try {
      while (taskIterator.hasNext()) {
        Device.Task deviceTask = (Device.Task) taskIterator.next();
        deviceTask.execute();
	  
      }
    } finally {
      // close method have to be done here
      if (device.getNetPOSDevice() != null) {
        device.close();
      }

      ((DeviceManagerImp) managerParent).removeFromDeviceList(device);
    }
    
    if (getTracer().isOn()) {
      getTracer().println("<--run()" + device);
    }

  }
  
  protected Tracer getTracer() {
    if (tracer == null) {
      String className = getClass().getName();
      // Keeps only the simple class name, e.g. "a.b.ThreadExecutor" becomes "ThreadExecutor", as
      // the tracer's component name.
      className = className.substring(className.lastIndexOf('.') + 1);
      tracer = TracerFactory.getInstance().createTracer("4610Utility", className);
    }
    return tracer;
  }


  private Device device = null;
  private DeviceManager managerParent = null;
  protected Tracer tracer = null;
}
