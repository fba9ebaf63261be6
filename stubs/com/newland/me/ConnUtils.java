// Stand-in for the Newland terminal SDK (com.newland.me.ConnUtils): gives the one device manager.
package com.newland.me;

public class ConnUtils {
    private static final DeviceManager DEVICE_MANAGER = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return DEVICE_MANAGER;
    }
}
