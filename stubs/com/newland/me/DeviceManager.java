// Stand-in for the Newland terminal SDK (com.newland.me.DeviceManager): connects only when the
// stub.device setting is Newland, so the app's choice of terminal SDK works. A connected terminal
// also runs its scan service: it answers the broadcast nlscan.action.SCANNER_TRIG with
// nlscan.action.SCANNER_RESULT carrying the code read (stub.scan) as SCAN_BARCODE1 and SCAN_STATE
// "ok", or SCAN_STATE "fail" when nothing is read (no stub.scan).
package com.newland.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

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
    private Context scanContext;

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
        // The scan service listens on the application the terminal runs (a new one after a restart).
        if (context != null && context.getApplicationContext() != scanContext) {
            scanContext = context.getApplicationContext();
            BroadcastReceiver scanService = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String code = System.getProperty("stub.scan");
                    Intent result = new Intent("nlscan.action.SCANNER_RESULT");
                    result.putExtra("SCAN_BARCODE1", code);
                    result.putExtra("SCAN_STATE", code != null ? "ok" : "fail");
                    context.sendBroadcast(result);
                }
            };
            IntentFilter trigger = new IntentFilter("nlscan.action.SCANNER_TRIG");
            if (Build.VERSION.SDK_INT >= 33)
                scanContext.registerReceiver(scanService, trigger, Context.RECEIVER_EXPORTED);
            else
                scanContext.registerReceiver(scanService, trigger);
        }
    }

    /** The connected device, null before a successful connect. */
    public synchronized Device getDevice() {
        return connected ? device : null;
    }
}
