/*
 * Keeps the device awake through a lazily created singleton that holds the Context from the first
 * getInstance call; PerventSleep then takes a screen-dim wake lock.
 */
package ir.dorrora.android.Network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

public class DisplayManager {
    private static DisplayManager _instance = null;
    Context _context;

    /**
     * Later calls return the first instance and ignore the Context they pass.
     */
    public static DisplayManager getInstance(Context _context ) {
        if (_instance == null) {
            _instance = new DisplayManager(_context);
        }
        return _instance;
    }

        DisplayManager(Context context) {
        this._context = context;
    }
    public void PerventSleep() {
        PowerManager powerManager = (PowerManager) _context.getSystemService (Context.POWER_SERVICE);
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakelock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakelock.acquire();
    }
}
