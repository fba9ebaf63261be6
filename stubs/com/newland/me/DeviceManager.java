// Stand-in for the Newland terminal SDK (com.newland.me.DeviceManager): connects only when the
// stub.device setting is Newland, so the app's choice of terminal SDK works.
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.nseries3.NS3ConnParams;

public class DeviceManager {
    private Context context;
    private String driverName;
    private NS3ConnParams params;
    private DeviceEventListener<ConnectionCloseEvent> closeListener;
    private Device device;
    private boolean connected;

    DeviceManager() {
    }

    public void init(Context context, String driverName, NS3ConnParams params, DeviceEventListener<ConnectionCloseEvent> closeListener) {
        this.context = context;
        this.driverName = driverName;
        this.params = params;
        this.closeListener = closeListener;
    }

    /** Throws when the terminal is not a Newland one (stub.device other than Newland). */
    public synchronized void connect() {
        if (!"Newland".equalsIgnoreCase(System.getProperty("stub.device", "PAX"))) {
            connected = false;
            throw new IllegalStateException("no Newland device to connect to (" + driverName + ")");
        }
        // The same device (and so the same modules) answers every connection.
        if (device == null) {
            device = new Device();
        }
        connected = true;
    }

    /** The connected device, null before a successful connect. */
    public synchronized Device getDevice() {
        return connected ? device : null;
    }
}
