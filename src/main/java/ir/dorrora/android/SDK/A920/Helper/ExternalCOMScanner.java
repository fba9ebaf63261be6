/*
 * Keeps one shared wrapper around a PAX scanner of a chosen type and replaces it when a different
 * type is requested. getInstance closes the old scanner before building the new one. scan opens
 * the device on COM1, starts listening, and reports to the caller's Handler: each read result
 * arrives as what 0 carrying the text, and the end of scanning arrives as what 1 with an empty
 * string. Failures are printed, not thrown.
 */
package ir.dorrora.android.SDK.A920.Helper;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pax.dal.IScanner;
import com.pax.dal.entity.EScannerType;
import com.pax.dal.entity.EUartPort;

import ir.dorrora.android.SDK.A920.Intialize;

public class ExternalCOMScanner {

    private static ExternalCOMScanner externalCOMScanner;
    /**
     * Static so that getInstance can compare the requested type against the type of the live
     * instance.
     */
    private static EScannerType scannerType;
    private IScanner scanner;

    private ExternalCOMScanner (EScannerType scannerType) {

        ExternalCOMScanner.scannerType = scannerType;
        Log.i("Test", scannerType.name());

        scanner = Intialize.dals.getScanner(ExternalCOMScanner.scannerType);
    }

    public static ExternalCOMScanner getInstance(EScannerType scannerType ) {
        // A new instance is built on the first call, or when the type differs; the same type
        // returns the existing scanner untouched.
        if (externalCOMScanner == null || scannerType != ExternalCOMScanner.scannerType) {
            if (externalCOMScanner != null) {
                externalCOMScanner.close();
            }
            externalCOMScanner = new ExternalCOMScanner(scannerType);
        }

        return externalCOMScanner;
    }

    public void scan (Handler handler) {

        // The port is set before open, so the device opens on COM1.
        scanner.setPort(EUartPort.COM1);

        try {
            scanner.open();
            scanner.start(new IScanner.IScanListener() {

                @Override
                public void onRead(String res) {

                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = res;
                    handler.sendMessage(msg);

                }

                @Override
                public void onFinish() {
                    // The scanner is closed before the finish message is posted; if close throws,
                    // no what 1 message reaches the handler.
                    try {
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
                    // Cancelling only closes the scanner and posts nothing, so the handler
                    // receives no message for it.
                    try {
                        scanner.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            // If open or start fails, the error is only printed and the handler gets no message at
            // all.
            ex.printStackTrace();
        }


    }

    public void close() {
        try {
            scanner.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
