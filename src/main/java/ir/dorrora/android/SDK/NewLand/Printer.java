/*
 * Prints receipts on the Newland printer, either as a text script or as a bitmap scaled to the
 * paper width, and maps printer results and states to integer codes. setPrinter must provide the
 * device printer before any print or status call.
 */
package ir.dorrora.android.SDK.NewLand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;

import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Printer implements IBussines.IPrinter {
    private static Printer _instance;

    public static Printer get_instance() {
        if (_instance == null) {
            _instance = new Printer();
        }
        return _instance;
    }

    private Printer() {

    }

    /**
     * Null until setPrinter is called; Print and getStatus both use it directly.
     */
    private com.newland.mtype.module.common.printer.Printer printer;

    public void Init() {

    }

    /**
     * Returns 0 on success, 2 when out of paper, and -1 for any other printer result. Images wider
     * than 384 pixels are scaled down to that width first.
     */
    public int Print(Bitmap image) {
        StringBuffer sb = new StringBuffer();
        Map<String, Bitmap> loadMap = new HashMap<>();
        boolean isNeedReycle = false;
        if (image != null && image.getWidth() > 384) {
            image = zoomImg(image, 384);
            // Only the scaled copy made here is recycled after printing; the caller's bitmap is
            // left untouched.
            isNeedReycle = true;
        }
        loadMap.put("test", image);
        // The script references the image by the key "test" in loadMap, so the key and the path
        // must match.
        sb.append("*image c " + image.getWidth() + "*" + image.getHeight() + " path:test\n");
        PrinterResult printerResult = printer.printByScript(PrintContext.defaultContext(), sb.toString(), loadMap, 60, TimeUnit.SECONDS);
        if (image != null && !image.isRecycled() && isNeedReycle) {
            image.recycle();
        }
        int result = -1;

        // When the result text contains "out of paper" in any case, a warning is shown as well as
        // returning code 2.
        if (printerResult.toString().toLowerCase().contains("Out of paper".toLowerCase()))
            Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.warning, MyApplication.getInstance().context.getResources().getString(R.string.alert_printer_out_of_paper));

        switch (printerResult) {
            case SUCCESS:
                result = 0;
                break;
            case OUTOF_PAPER:
                result = 2;
                break;
        }
        return result;

    }

    /**
     * Prints a text script with a 30-second timeout; any result other than SUCCESS returns -1.
     */
    public int Print(String sb) {
        PrinterResult result = printer.print(sb, 30, TimeUnit.SECONDS);
        switch (result) {
            case SUCCESS:
                return 0;
            default:
                return -1;
        }

    }

    /**
     * Codes: 1 busy, 2 out of paper, 8 heat limited, and 0 for every other state.
     */
    public int getStatus() {
        Init();

        PrinterStatus Status = printer.getStatus();
        switch (Status) {
            case BUSY: {
                return 1;
            }
            case OUTOF_PAPER: {
                return 2;
            }
            case HEAT_LIMITED: {
                return 8;
            }
            default:
                return 0;
        }

    }


    @Override
    public void setPrinter(com.newland.mtype.module.common.printer.Printer printer) {
        this.printer = printer;


    }

    /**
     * Uses one scale factor on both axes, so the height follows the width. For example, a 768×200
     * bitmap scaled to 384 gives factor 0.5 and a 384×100 result.
     */
    public Bitmap zoomImg(Bitmap bm, int newWidth) {

        int width = bm.getWidth();

        int height = bm.getHeight();

        // same factor on both axes keeps the aspect ratio
        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleWidth);

        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

        return resizedBitmap;

    }
}
