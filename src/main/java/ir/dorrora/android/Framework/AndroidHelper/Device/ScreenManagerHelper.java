/*
 * Toggles an Activity window between a dimmed state and the system brightness, keeping the screen
 * on in both states. One shared instance holds the last Context given to get_Instance, and that
 * Context is cast to Activity on each switch. _status records which state the next toggle applies.
 */
package ir.dorrora.android.Framework.AndroidHelper.Device;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

public class ScreenManagerHelper {

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private static ScreenManagerHelper _instance;
    private Context _context;
    /**
     * True means the next Power call dims the window, and it starts true, so the first call dims.
     */
    public  boolean _status =true;

    ScreenManagerHelper() {
    }

    public static ScreenManagerHelper get_Instance(Context context) {

        if (_instance == null) {
            _instance = new ScreenManagerHelper();
        }

        _instance._context = context;
        return _instance;
    }

    public  void Power() {
        if (_status) {
           PowerOff();
            _status = false;
        } else {
            PowerOn();
            _status = true;
        }
    }

    private void PowerOff() {
        try {
            ((Activity) _context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            WindowManager.LayoutParams lp = ((Activity) _context).getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // Zero is the lowest window brightness override. PowerOn undoes it by clearing the
            // override rather than by restoring a saved value.
            lp.screenBrightness = 0;
            ((Activity) _context).getWindow().setAttributes(lp);
        }
        catch (Exception e)
        {
            Log.e("sasa",e.getMessage());
        }
    }

    private void PowerOn() {
        WindowManager.LayoutParams lp = ((Activity) _context).getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        ((Activity) _context).getWindow().setAttributes(lp);


    }


}
