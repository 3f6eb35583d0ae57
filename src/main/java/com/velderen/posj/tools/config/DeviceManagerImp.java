package com.velderen.posj.tools.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An implementation of DeviceManager.
 */
public class DeviceManagerImp implements DeviceManager {

  /**
   * Construct a DeviceManagerImp.
   */
  public DeviceManagerImp() {
    deviceList = Collections.synchronizedList(new ArrayList());
  }
  
  /**
   * Returns the number of devices still executing their tasks.
   */
  public int getExecutingDevices() {

    return deviceList.size();
  }

  /**
   * This method take a device object as a parameter, create a Thread,
   * and then put it in execute.
   * @param device a device object that need to be put it in execute
   */
  public void post(Device device) {

    if (device == null) {
      return;
    }
    
    // The thread name and the list entry are both the device's hash code as a string, so two
    // devices with equal hash codes share one entry and the first removal clears it for both.
    Thread t = new Thread(new ThreadExecutor(device, this), "" + device.hashCode());
    // The entry is added before start so the count already includes this device when the new
    // thread finishes and removes it.
    deviceList.add("" + device.hashCode());
    t.start();

  }

  /**
   * Waits for all of the devices to complete their tasks, or until the
   * given time has elapsed.
   */
  public void waitUntilCompleted(long timeToWait) {
    long startTime, stopTime;
    synchronized (lock) {
      startTime = System.currentTimeMillis();
      // Loops because wait can return early or spuriously; the remaining time shrinks by the real
      // elapsed time each pass.
      while (!isCompleted() && timeToWait > 0) {
        try {
          // A timeToWait of zero or less skips the loop entirely, since wait(0) would block with
          // no time limit.
          lock.wait(timeToWait);
        }
        catch (InterruptedException iE) {
          // do nothing
        }
        stopTime = System.currentTimeMillis();
        timeToWait -= (stopTime - startTime);
        startTime = stopTime;
      }
    }

  }
  
  /**
   * This method will check the device list to see if it is empty.
   */
  protected boolean isCompleted() {

    // Empty means every posted device has finished its run and removed its hash-code entry.
    return deviceList.size() == 0;
  }

  /**
   * This method will remove the device from the list when the processing is finished
   * for the device.
   * @param device a device object to remove
   */
  protected void removeFromDeviceList(Device device) {

    // Removal happens before notify so a woken waiter sees the smaller list when it rechecks
    // isCompleted.
    deviceList.remove("" + device.hashCode());

    synchronized (lock) {
      lock.notify();
    }

  }

  private Object lock = new Object();
  private List deviceList;

}
