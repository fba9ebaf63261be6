/*
 * Keeps one process-wide Newland device manager bound to the application context and hands out the
 * K21 PIN input, printer, card reader and swiper modules of its device. connectDevice initialises
 * and connects that manager. Each getter asks the device for its standard module again on every
 * call and casts it to the matching K21 or common type.
 */
package ir.dorrora.android.SDK.NewLand.Helper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.K21CardReader;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.swiper.K21Swiper;
import com.newland.mtypex.nseries3.NS3ConnParams;

/**
 * Process-wide access to the N900 (K21) device and its modules. The module getters need a
 * connected device manager, through connectDevice here or Intialize.Intial.
 */
public class N900Device {
    private static N900Device _instance;
    private final String K21_DRIVER_NAME = "com.newland.me.K21Driver";
    private Context _context;
    private DeviceManager deviceManager;

    private N900Device(Context context) {
        // Keeps the application context rather than the caller's, because the singleton outlives
        // whichever screen first asked for it.
        _context = context.getApplicationContext();
        deviceManager = ConnUtils.getDeviceManager();
    }

    /**
     * The context counts only on the first call; later calls return the existing instance whatever
     * context they pass.
     */
    public static N900Device getInstance(Context context) {
        if (_instance == null) {
            _instance = new N900Device(context);
        }
        return _instance;
    }

    /**
     * A failed connect is only logged; the module getters then fail.
     */
    public void connectDevice() {
        try {
            // Loads the K21 driver by its class name with NS3ConnParams. The listener only logs a
            // close event whose isFailed is true.
            deviceManager.init(_context, K21_DRIVER_NAME, new NS3ConnParams(), new DeviceEventListener<ConnectionCloseEvent>() {
                @Override
                public void onEvent(ConnectionCloseEvent connectionCloseEvent, Handler handler) {
                    if (connectionCloseEvent.isFailed()) {
                        Log.e("Device", "disConnect");
                    }
                }

                @Override
                public Handler getUIHandler() {
                    return null;
                }
            });
            // connect runs only after init has succeeded, and getDevice is used only once connect
            // has returned. A failure in any of the three steps lands in the catch below, leaving
            // the manager unconnected.
            deviceManager.connect();
            deviceManager.getDevice().setBundle(new NS3ConnParams());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Device", "disConnect");
        }
    }

    public K21Pininput getK21Pininput() {
        return (K21Pininput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
    }

    public Printer getPrinter() {
        return (Printer) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PRINTER);
    }

    public K21CardReader getCardReaderModuleType() {
        return (K21CardReader) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
    }

    public K21Swiper getK21Swiper() {
        return (K21Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
    }
}
