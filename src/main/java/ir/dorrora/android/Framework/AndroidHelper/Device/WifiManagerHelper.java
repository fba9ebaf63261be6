/*
 * Reads and switches the Wi-Fi radio through the system WifiManager, using one shared instance
 * that keeps the last Context given to get_Instance. Enable and Disable each send the request,
 * block the calling thread for 2.5 seconds, and then report whether the radio reached the
 * requested state.
 */
package ir.dorrora.android.Framework.AndroidHelper.Device;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiManagerHelper {

    private static WifiManagerHelper _instance;
    private Context _context;

    public static WifiManagerHelper get_Instance(Context context) {

        if (_instance == null) {
            _instance = new WifiManagerHelper();
        }

        _instance._context = context;
        return _instance;
    }

    private WifiManagerHelper() {

    }

    /**
     * Returns the radio's enabled state as read at call time. It sends no request.
     */
    public boolean Status(){
        WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            return true;
        }
        else
            return false;

    }

    public  boolean Enable(){

        WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The state is read only after the wait, so false means the radio had not reported enabled
        // within 2.5 seconds.
        if (wifiManager.isWifiEnabled()) {
            return true;
        }
        else
            return false;

    }


    public  boolean Disable(){

        WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        // The disable request is asynchronous. Waiting 2.5 seconds, as in Enable, gives the radio
        // time to switch before the state is read back. An interrupt cuts the wait short.
        wifiManager.setWifiEnabled(false);
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!wifiManager.isWifiEnabled()) {
           return true;
        }
        else
            return  false;

    }

}
