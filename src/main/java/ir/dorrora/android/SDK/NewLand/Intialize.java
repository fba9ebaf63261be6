/*
 * Singleton that connects the app to the card-terminal device layer and toggles the system
 * navigation keys. Intial must run before anything reads n900Device or deviceManager. It fetches
 * the N900Device helper, initialises the DeviceManager with the K21 driver name, NS3 connection
 * parameters and a listener that only logs connection events, then connects and sets the device
 * bundle. Any failure is logged and rethrown as a new plain Exception.
 */
package ir.dorrora.android.SDK.NewLand;

import android.content.Context;
import android.newland.SettingsManager;
import android.os.Handler;
import android.util.Log;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtypex.nseries3.NS3ConnParams;

import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.SDK.NewLand.Helper.N900Device;
import ir.dorrora.android.smartpos.MyApplication;

public class Intialize implements IBussines.IInitialize {
    private static Intialize _instance;
    public DeviceManager deviceManager;
    private final String K21_DRIVER_NAME = "com.newland.me.K21Driver";
    public N900Device n900Device;
    private K21Pininput pinInput;
    private Context _context;

    public static Intialize getInstance() {
        if (_instance == null) {
            _instance = new Intialize();
        }
        return _instance;
    }


    private Intialize() {

    }

    @Override
    public void Intial(Context context) throws Exception {


        try {
            n900Device = N900Device.getInstance(context);
            deviceManager = ConnUtils.getDeviceManager();
            // The listener logs whether each connection event succeeded or failed, and
            // getUIHandler returns null, so no UI handler is supplied to the manager.
            deviceManager.init(context, K21_DRIVER_NAME, new NS3ConnParams(), new DeviceEventListener<ConnectionCloseEvent>() {
                @Override
                public void onEvent(ConnectionCloseEvent connectionCloseEvent, Handler handler) {
                    if (connectionCloseEvent.isSuccess()) {
                        Log.e("Device", "Connect");
                    }
                    if (connectionCloseEvent.isFailed()) {
                        Log.e("Device", "disConnect");
                    }

                }

                @Override
                public Handler getUIHandler() {
                    return null;
                }
            });


            // getDevice is read only after connect, and the bundle is set on it with a fresh
            // NS3ConnParams.
            deviceManager.connect();
            deviceManager.getDevice().setBundle(new NS3ConnParams());


            n900Device = N900Device.getInstance(context);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Device", "disConnect");
            // Callers get only a plain Exception; the original cause survives only in the printed
            // stack trace and the log line.
            throw new Exception("");
        }
    }


    /**
     * @param isEnable if true the app switch and home keys are enabled, otherwise disabled
     */
    @Override
    public void disableNavigationKeyForGood(boolean isEnable) {
        // Needs MyApplication's context to be set, since it fetches the SettingsManager service by
        // name from it. isEnable true turns on the app-switch key, the home key and both
        // double-click settings; false turns all four off.
        SettingsManager navMgr = (SettingsManager) MyApplication.getInstance().context.getSystemService("settingsManagerService");
        navMgr.setAppSwitchKeyEnabled(isEnable);
        navMgr.setHomeKeyEnabled(isEnable);
        if (!isEnable) {
            navMgr.setSystemSetting("setting_home_double_click_enable", "false");
            navMgr.setSystemSetting("setting_menu_double_click_enable", "false");
        } else {
            navMgr.setSystemSetting("setting_home_double_click_enable", "true");
            navMgr.setSystemSetting("setting_menu_double_click_enable", "true");
        }

    }


    /**
     * No-op here; disableNavigationKeyForGood does the actual key toggling.
     */
    @Override
    public void enableNavigationKey(boolean isEnable) {

    }

    @Override
    public void showNavigationBar(boolean isShow) {

    }
}
