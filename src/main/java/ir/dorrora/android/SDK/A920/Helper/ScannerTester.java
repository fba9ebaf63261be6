/*
 * Wraps a PAX DAL scanner for callers that want results posted to a Handler. getInstance keeps one
 * wrapper in static fields shared by every caller. scan opens the device and starts it, and the
 * listener turns its callbacks into handler messages. Asking for a different type closes the
 * current scanner before a new one is built.
 */
package ir.dorrora.android.SDK.A920.Helper;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pax.dal.IScanner;
import com.pax.dal.entity.EScannerType;

/**
 * Caches one scanner per type, like ExternalCOMScanner, with the same handler messages: what=0
 * carries each read string, what=1 with an empty string follows a finish. Where no PAX DAL answers
 * the scanner stays null and scan and close only print the error.
 */
public class ScannerTester {

    private static ScannerTester scannerTester;
    private static EScannerType scannerType;
    private IScanner scanner;

    private ScannerTester(EScannerType scannerType) {

        // The type is recorded before the lookup. If the lookup fails, this wrapper still counts
        // as built for that type, and later calls with the same type return it without another
        // lookup.
        ScannerTester.scannerType = scannerType;
        Log.i("Test", scannerType.name());

        try {
            scanner = getObject.getIDals().getScanner(ScannerTester.scannerType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ScannerTester getInstance(EScannerType scannerType) {
        if (scannerTester == null || scannerType != ScannerTester.scannerType) {
            if (scannerTester != null) {
                // The old device is released before a scanner of another type is opened.
                scannerTester.close();
            }
            scannerTester = new ScannerTester(scannerType);
        }

        return scannerTester;
    }

    public void scan(Handler handler) {

        try {
            scanner.open();
            scanner.start(new IScanner.IScanListener() {

                @Override
                public void onRead(String res) {

                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = res;
                    // Each read goes out as its own message, queued to the handler's looper
                    // thread.
                    handler.sendMessage(msg);

                }

                @Override
                public void onFinish() {
                    try {
                        // The scanner is closed before the finish message is sent. If close
                        // throws, no what=1 message is sent.
                        scanner.close();
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = "";
                        handler.sendMessage(msg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        // A cancel closes the scanner but sends the handler no message.
                        scanner.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void close() {
        // May be called without a prior scan. Any error is only printed.
        try {
            scanner.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
