/*
 * Tests that DeviceManagerImp finishes a device whose task throws: the task is a proxy that
 * returns the device from getDevice and throws from every other method. After posting the device
 * and waiting, no devices may still be executing.
 */
package com.velderen.posj.tools.config;

import static org.junit.Assert.assertEquals;

import com.velderen.posj.tools.config.xml.SimpleDeviceConfiguration;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class DeviceManagerImpTest {

    @Test
    public void aDeviceWhoseTaskThrowsStillCompletes() {
        // The second argument, the network device, is null; the task never reaches the network.
        DeviceImp device = new DeviceImp(new SimpleDeviceConfiguration("127.0.0.3", "admin", "admin"), null);
        device.add((Device.Task) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Device.Task.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getDevice"))
                        return device;
                    throw new IllegalStateException("task failed");
                }));
        DeviceManagerImp manager = new DeviceManagerImp();

        manager.post(device);
        // Waits with a limit of 10000 so a hung device cannot block the test for ever.
        manager.waitUntilCompleted(10000);

        assertEquals(0, manager.getExecutingDevices());
    }
}
