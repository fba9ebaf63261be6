/*
 * Implements the business printer interface for PAX devices as a lazily created single instance.
 * Init fetches the device printer from getObject and initializes it into a static field that both
 * Print overloads and getStatus use. Each Print queues content and then calls start, returning
 * start's result, or -1 when a printer exception occurs. setPrinter does nothing here.
 */
package ir.dorrora.android.SDK.A920;

import android.graphics.Bitmap;

import com.pax.dal.IPrinter;
import com.pax.dal.exceptions.PrinterDevException;

import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.SDK.A920.Helper.getObject;
import ir.dorrora.android.smartpos.MyApplication;

public class Printer implements IBussines.IPrinter {

    private Printer() {
    }

    private static Printer _instance;


    public static ir.dorrora.android.SDK.A920.Printer get_instance() {
        if (_instance == null)
            _instance = new ir.dorrora.android.SDK.A920.Printer();
        return _instance;
    }

    @Override
    public void Init() {
        try {
            printer = getObject.getIDals().getPrinter();
            printer.init();
        } catch (Exception ex){
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(),"Print_bitmap",ex);
        }


    }

    /**
     * Static and shared by all callers; it is assigned only in Init.
     */
    static IPrinter printer;

    @Override
    public void setPrinter(com.newland.mtype.module.common.printer.Printer printer) {

    }

    @Override
    public int Print(Bitmap bitmap) {

        try {
            // The application's printVolume serves as both the gray level and the mono threshold;
            // a value of 3, for example, sets gray 3 and threshold 3.
            int printVolume = MyApplication.getInstance().printVolume;
            printer.setGray(printVolume);
            printer.printBitmapWithMonoThreshold(bitmap, printVolume);
            return printer.start();
        } catch (PrinterDevException e) {
            e.printStackTrace();
            return -1;
        }

    }

    @Override
    public int Print(String str) {
        try {
            // Text always prints at gray level 4, whatever printVolume is set to.
            printer.setGray(4);
            printer.printStr(str, null);
            printer.getDotLine();
            return printer.start();
        } catch (PrinterDevException e) {
            e.printStackTrace();
            return -1;
        }

    }

    @Override
    public int getStatus() throws PrinterDevException {
        // Calls Init first if no printer has been fetched yet, so status can be read before any
        // print.
        if (printer == null)
            this.Init();

        return printer.getStatus();
    }
}
