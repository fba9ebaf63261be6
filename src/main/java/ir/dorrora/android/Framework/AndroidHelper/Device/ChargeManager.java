/*
 * Each call reads the sticky battery broadcast by registering a null receiver. This returns the
 * last broadcast without leaving a registration behind, so values are fresh on every call and
 * nothing needs unregistering.
 */
package ir.dorrora.android.Framework.AndroidHelper.Device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery level and USB power, read from the system's sticky battery broadcast.
 */
public class ChargeManager {

    private static ChargeManager _instance;

    public static ChargeManager get_Instance() {
        if (_instance == null) {
            _instance = new ChargeManager();
        }
        return _instance;
    }

    private ChargeManager() {
    }

    private Intent getBatteryStatus(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Battery charge in percent, 0 to 100.
     */
    public int getBatteryPercentage(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Dividing by a float scale avoids integer rounding before the final truncation. For
        // example, level 45 with scale 50 gives 90.
        return (int) (level * 100 / (float) scale);
    }

    public boolean isUsbPlugged(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        // Only USB counts, so AC or wireless power, or no plug at all, returns false.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;
    }
}
