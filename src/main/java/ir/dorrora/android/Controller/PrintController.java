/*
 * Turns stored transactions and report data into Android view trees, rasterises them into bitmaps
 * and sends each bitmap to the terminal printer through the SDK held by MyApplication. Single
 * receipts enter through the Print and PrintSDK overloads. These fetch or take a Transactions
 * record and let createForm or createFormSDK pick a builder by transaction type and response code,
 * and the builder's view is printed as one bitmap; PrintView returns the same views for the screen
 * without printing. The list reports print in several bitmaps (header, body, counts, footer) and
 * stop when a step reports a failure code. Every row comes from the absPrint strategy chosen in
 * the constructor together with the size fields set beside it, while isForView swaps colours and
 * splits card rows. Builders also share mutable state: the running report totals, textSizeBold,
 * and the global prePrintStatus and isThirdPartyReceiptPrintedBefore flags that decide whether a
 * logo row is printed.
 */
package ir.dorrora.android.Controller;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newland.me.ConnUtils;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import ir.dorrora.android.Framework.AndroidHelper.SharedPreferenceHelper;
import ir.dorrora.android.Framework.CommonHelper.ServiceManager;
import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.Helper.AmountHelper;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Framework.cryption.CryptographDES;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.BanksName;
import ir.dorrora.android.Model.BillType;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeTopupType;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TerminalConfigModel.OperatorType;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Model.ThirdPartyStatus;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Builds receipt and report layouts from absPrint rows, renders them to a bitmap and prints it. A
 * print result of 0 means success; callers treat any other value as a failure code.
 *
 * Builds the header rows for the detail, summary and total reports as lists of views, in print
 * order. Merchant data comes from internal storage and the terminal id from the application
 * config. The storage reads can throw the declared IOException and ClassNotFoundException, and
 * this class does not catch them.
 *
 * Builds the receipt and report rows through absPrint. The same rows serve for the screen and for
 * paper: isForView picks the colours and whether paper-only padding is added. counterBody, amount,
 * discountAmount and netAmount are running totals. generateBody adds to them and generateCount
 * reads them, so every body must be generated before the count rows. Nothing here resets them.
 *
 * Builds receipt layouts as trees of views from absPrint rows. Each method returns a vertical
 * LinearLayout that is either printed or, when isForView is true, shown on screen, and several
 * rows change between the two.
 *
 * Builds printable receipt views for sale, balance and charge transactions.
 *
 * Builds receipt views for charge and failed transactions, for the paper printer or, when
 * isForView is set, for the screen. absPrint and _context must be set before any builder runs.
 *
 * Builds receipt and report layouts from views made by absPrint and sends them as bitmaps to
 * Print. isForView switches between the on-screen layout and the paper layout, and textSize is the
 * base size that the smaller rows reduce from.
 *
 * PrintController
 * Manages the printing process.
 *
 * Print item variants and the shared row and column layout helpers used to build printed receipts.
 */
public class PrintController {

    /**
     * Context used for resources, internal storage reads and every view the row builders create.
     * ItemForView.createBitmap casts it to Activity without a guard, so a screen-mode controller
     * needs an Activity context; ItemForPrint swallows a failed cast and keeps zeroed display
     * metrics instead.
     */
    private Context _context;
    /**
     * Number of generateBody calls since this controller was created; generateCount prints it as
     * the transaction count. It grows with every body built, including bodies that are built only
     * to update the totals, so it reflects calls, not the size of any one list.
     */
    int counterBody = 0;
    /**
     * Sum of the parsed settlement item amounts. printShaparakSettelment zeroes it right before
     * cycleShaparakSettelment runs and createShaparakSettelmentitemsView adds to it, so the total
     * row is only correct when it is read after all item rows have been built.
     */
    long shaparakSettelmentTotalAmount = 0;
    private ServiceManager _serviceManager;
    private String[] orginalMenuItems;
    /**
     * Running sums fed by generateBody and printed by generateCount. amount takes every body's
     * full amount; discountAmount and netAmount split that amount when a positive affAmount is
     * present, and netAmount takes the full amount otherwise. They are never cleared, so they
     * cover every body built on this controller.
     */
    long amount = 0, discountAmount = 0, netAmount = 0;
    /**
     * These are only starting values. Every constructor overwrites them through initViewParam or
     * initPrintParam.
     *
     * Font sizes are shared by every layout this controller builds. textSizeBold can be changed by
     * saleSuccessForDetailReport and is never set back.
     *
     * LinearLayoutWidth:
     * Width in pixels that ItemForPrint gives every row layout, wider than the 380 used by
     * ItemForBarcode.
     * width:
     * Fixed width in pixels of the bitmap and the logo row built by ItemForBarcode.
     * textSize:
     * This is the text size for the one-column report title row in all three headers.
     * Base text size. Identifier rows use textSize - 1 and the combined PAN row uses textSize - 2.
     * Base text size. Builders derive from it, e.g. 8-2=6 for the dense card row and 8+2=10 for
     * the pin row.
     * Default size for two-column rows; the row builders subtract 1 or 2, so 8 prints at 6 or 7.
     * textSizeBold:
     * Used only for bold single-column text containing either listed word: 11 - 1 = 10.
     */
    int LinearLayoutWidth = 450, width = 380, textSize = 8, textSizeBold = 11, textSizeBold_billPayment = 13;
    /**
     * When true, the logo row is included whatever the pre-print status.
     *
     * When true, views are built for on-screen display. That gives white-on-black response text, a
     * split PAN row and extra blank padding.
     *
     * Screen mode swaps colours, giving white text on black instead of black on white, and splits
     * the card row in two.
     */
    boolean isForView = false;

    /**
     * Pictures subfolder on shared external storage. It must stay declared before fullpath: field
     * initializers run in textual order, and fullpath calls getSdCardDirectory, which would read a
     * null directory if this field were initialised later.
     */
    File sdCardDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/smartpos");
    /**
     * Computed once while the controller is constructed; building it calls getSdCardDirectory,
     * which may create the folder as a side effect of construction.
     */
    String fullpath = getSdCardDirectory().toString() + "/print.png";

    /**
     * Creates only the last folder level with mkdir and ignores its boolean result, so the
     * returned File can still be missing when the parent directory is absent or external storage
     * is unavailable.
     */
    public File getSdCardDirectory() {
        if (!sdCardDirectory.exists()) {
            sdCardDirectory.mkdir();
        }
        return sdCardDirectory;
    }

    /**
     * Row and bitmap strategy used by every builder in this class. The constructors pick
     * ItemForView for screen output, ItemForBarcode for barcode-enabled sales on paper and
     * ItemForPrint otherwise; no builder creates rows except through this field.
     */
    absPrint absPrint;

    /**
     * Paper controller with the plain ItemForPrint strategy and the device-tuned sizes from
     * initPrintParam; isForView keeps its default of false, so every builder uses the paper
     * colours and the dense card rows.
     */
    public PrintController(Context context) {
        _context = context;
        _serviceManager = (new ServiceManager(context));
        orginalMenuItems = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        absPrint = new ItemForPrint();
        initPrintParam();
    }

    /**
     * Screen controller when isHeader is true. For paper output the transaction type matters only
     * as a sale check: a Sale uses ItemForBarcode when the application's IsPrintBarcode flag is
     * set, and every other case uses ItemForPrint.
     */
    public PrintController(Context context, TransactionType transactionType, boolean isHeader) {
        _context = context;
        isForView = isHeader;
        _serviceManager = (new ServiceManager(context));
        orginalMenuItems = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        if (isHeader) {
            absPrint = new ItemForView();
            // initViewParam assigns ItemForView again before setting the screen sizes, so the
            // strategy ends up the same whichever of the two assignments runs last.
            initViewParam();
        } else {

            if (transactionType == TransactionType.Sale) {
                if (MyApplication.getInstance().IsPrintBarcode)
                    absPrint = new ItemForBarcode();
                else
                    absPrint = new ItemForPrint();
            } else
                absPrint = new ItemForPrint();
            // The sizes are set after the strategy is chosen; the strategies read
            // LinearLayoutWidth, width and textSize when they build rows or bitmaps, not when they
            // are created, so only the values current at build time matter.
            initPrintParam();

        }
    }

    /**
     * Same screen or paper split as the previous constructor, but paper output always uses
     * ItemForPrint, with no barcode variant for sales.
     */
    public PrintController(Context context, boolean isHeader, boolean isShapark) {
        _context = context;
        isForView = isHeader;
        _serviceManager = (new ServiceManager(context));
        orginalMenuItems = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        if (isHeader) {
            absPrint = new ItemForView();
            initViewParam();
        } else {
            absPrint = new ItemForPrint();
            initPrintParam();
        }
    }

    /**
     * Static status probe: asks the SDK printer for its status code and maps it to text with
     * statusCode2Str. Any exception, including a missing SDK or printer object, is printed and
     * turned into the literal failure string instead of propagating to the caller.
     */
    public static String CheckPrint() {
        try {
            return statusCode2Str(MyApplication.getInstance().SDK.getPrinter().getStatus());
        } catch (Exception e) {
            e.printStackTrace();
            return "Faild";
        }
    }

    /**
     * Screen sizes: larger text and bold sizes and a 480-pixel width. width only matters to
     * ItemForBarcode, which is never the strategy when this method runs, because it assigns
     * ItemForView first.
     */
    private void initViewParam() {
        absPrint = new ItemForView();
        LinearLayoutWidth = 450;
        width = 480;
        textSize = 19;
        textSizeBold = 20;
        textSizeBold_billPayment = 25;
    }

    /**
     * Device-specific paper sizes. The checks run in order, so a device named A80 takes the first
     * set even if its brand is also PAX; a PAX brand device with another name takes the second
     * set, a device named N850 the third, and anything else the defaults. Only the first set
     * narrows width to 300.
     */
    private void initPrintParam() {
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")) {
            textSize = 17;
            textSizeBold = 20;
            textSizeBold_billPayment = 21;
            LinearLayoutWidth = 400;
            width = 300;

        } else if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.PAX) {

            LinearLayoutWidth = 400;
            width = 380;
            textSize = 12;
            textSizeBold = 14;
            textSizeBold_billPayment = 14;
        } else if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("N850")) {
            LinearLayoutWidth = 400;
            width = 380;
            textSize = 17;
            textSizeBold = 18;
            textSizeBold_billPayment = 17;
        } else {
            LinearLayoutWidth = 400;
            width = 380;
            textSize = 12;
            textSizeBold = 14;
            textSizeBold_billPayment = 13;
        }
    }

    /**
     * Reprint by reference number: loads the stored transaction and renders it through createForm.
     * A missing transaction throws instead of returning a code, while build or print failures come
     * back as -1 and a successful print as 0.
     */
    public int Print(String refrenceNumber, PrintType printType, boolean isMerchantCopy) throws Exception {
        Transactions trx = new TransactionController(_context).GetTransactionsByRefNum(refrenceNumber);
        if (trx == null) {
            throw new Exception("Refrence Number Not fount");
        } else {

            return createForm(trx, printType, isMerchantCopy);
        }
    }

    /**
     * Same flow as the reference-number overload, keyed by the request id of the stored
     * transaction.
     */
    public int Print(int reqId, PrintType printType, boolean isMerchantCopy) throws Exception {
        Transactions trx = new TransactionController(_context).GetTransactionsByRequestId(reqId);
        if (trx == null) {
            throw new Exception("requestId Number Not fount");
        } else {
            return createForm(trx, printType, isMerchantCopy);

        }
    }

    /**
     * Prints a transaction already in hand. A null argument throws; anything else goes through
     * createForm, which builds, rasterises and prints the receipt and returns the printer code.
     */
    public int Print(Transactions trx, PrintType printType, boolean isForMerchant) throws Exception {
        if (trx == null) {
            throw new Exception("parameter is null");
        } else {
            return createForm(trx, printType, isForMerchant);
        }
    }

    /**
     * Sends one finished bitmap to the SDK printer and returns the printer's code, 0 for success.
     * It clears isThirdPartyReceiptPrintedBefore before printing, so later receipts from this
     * class show their logo row only when pre-printing is off or the view is for the screen. A PAX
     * brand device is initialised and printed in its own branch; other brands reach the shared
     * print call further down.
     */
    public int Print(Bitmap bitmap) throws Exception {

        try {

            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.PAX) {
                MyApplication.getInstance().SDK.getPrinter().Init();
                MyApplication.getInstance().isThirdPartyReceiptPrintedBefore = false;
                return MyApplication.getInstance().SDK.getPrinter().Print(bitmap);

            } else if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.Newland) {

                if (MyApplication.getInstance().SDK.getPrinter() == null) {
                    MyApplication.getInstance().SDK.getPrinter().Init();
                }
            }
            // Cleared before the print call, so the flag is already false even when the print
            // itself fails or throws.
            MyApplication.getInstance().isThirdPartyReceiptPrintedBefore = false;
            return MyApplication.getInstance().SDK.getPrinter().Print(bitmap);
        } catch (Exception ex) {
            // Exceptions from the SDK are logged and turned into -1 here rather than thrown, so
            // callers of this overload see failures only through the return value.
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print_bitmap2", ex);
            ex.printStackTrace();
        }
        return -1;
    }


    /**
     * Variant of Print(Transactions, ...) whose bitmap goes through PrintSDK(Bitmap), which sets
     * isThirdPartyReceiptPrintedBefore to true instead of clearing it.
     */
    public int PrintSDK(Transactions trx, PrintType printType, boolean isForMerchant) throws Exception {
        if (trx == null) {
            throw new Exception("parameter is null");
        } else {
            return createFormSDK(trx, printType, isForMerchant);
        }
    }


    /**
     * Prints a bitmap for a third-party flow. It initialises the printer and sets
     * isThirdPartyReceiptPrintedBefore to true before printing, so receipts built afterwards
     * include the logo row even in pre-print mode. On an exception it puts the flag back to false,
     * logs the error and returns -1.
     */
    public int PrintSDK(Bitmap bitmap) throws Exception {

        try {

            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.Newland) {
                MyApplication.getInstance().SDK.getPrinter().Init();
            } else {
                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.PAX) {
                    MyApplication.getInstance().SDK.getPrinter().Init();
                }
            }
            MyApplication.getInstance().SDK.getPrinter().Init();
            MyApplication.getInstance().isThirdPartyReceiptPrintedBefore = true;

            return MyApplication.getInstance().SDK.getPrinter().Print(bitmap);
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print_bitmap3", ex);
            MyApplication.getInstance().isThirdPartyReceiptPrintedBefore = false;
        } finally {

        }
        return -1;
    }

    /**
     * Direct print path through the device manager from ConnUtils rather than the SDK wrapper. It
     * prints only when the printer reports NORMAL and returns 1 when the script result is SUCCESS
     * and 0 in every other case, the opposite of the 0-means-success codes returned by the Print
     * overloads.
     */
    private int printBySDK(Bitmap bitmap) {
        Printer printer = (Printer) ConnUtils.getDeviceManager().getDevice().getStandardModule(ModuleType.COMMON_PRINTER);
        if (printer.getStatus() != PrinterStatus.NORMAL) {
            return 0;
        }
        boolean ret;
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            StringBuffer scriptBuffer = new StringBuffer();
            map.put("Image", bitmap);
            // Asks the printer for the path of the bundled bold font; when a path comes back, the
            // script selects that font before the image command so any script text uses it.
            String path = printer.getFontsPath(_context, "IRANSans_Bold.ttf", true);
            if (path != null) {
                scriptBuffer.append("!font " + path + "\n");
            }
            // Script commands in order: print the image registered under the name Image, then feed
            // five blank lines.
            scriptBuffer.append("Image" + "\n");
            scriptBuffer.append("*feedline " + 5 + "\n");
            // Blocks for up to 60 seconds waiting for the script result; any exception raised
            // while building or running the script is printed and gives 0.
            ret = printer.printByScript(PrintContext.defaultContext(), scriptBuffer.toString(), null
                    , 60L, TimeUnit.SECONDS).equals(PrinterResult.SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return ret ? 1 : 0;
    }


    /**
     * Prints a plain text string: drawText renders it at size 25 into a 370-pixel-wide bitmap. As
     * in PrintSDK(Bitmap), the printer is initialised and isThirdPartyReceiptPrintedBefore is set
     * to true before printing; on an exception the flag is reset and -1 returned.
     */
    public int Print(final String btnName) throws Exception {
        try {

            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.PAX) {
                MyApplication.getInstance().SDK.getPrinter().Init();
            } else {
                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.Newland) {

                    if (MyApplication.getInstance().SDK.getPrinter() == null) {
                        MyApplication.getInstance().SDK.getPrinter().Init();
                    }
                }
            }
            MyApplication.getInstance().SDK.getPrinter().Init();
            Bitmap bitmap2 = absPrint.drawText(btnName, 25);
            MyApplication.getInstance().isThirdPartyReceiptPrintedBefore = true;
            return MyApplication.getInstance().SDK.getPrinter().Print(bitmap2);

        } catch (Exception ex) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print_bitmap4", ex);
            MyApplication.getInstance().isThirdPartyReceiptPrintedBefore = false;
        } finally {

        }
        return -1;
    }

    /**
     * Rasterises an already-built view with the current strategy and prints it through
     * Print(Bitmap). A rasterising failure is logged and returns -1 without reaching the printer.
     */
    public int Print(View view) throws Exception {
        Bitmap page = null;
        try {
            page = absPrint.createBitmap(_context, view);
        } catch (Exception e) {
            e.getStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "generationForm", e);
            return (-1);
        }

        //Print ticket
        return Print(page);
    }

    /**
     * Group (sum) report entry. A null or empty list is logged and returns -1, and storage read
     * failures from the header builder also return -1. isDetail is passed on as the flag that adds
     * the reprint suffix to each body built by generateBody.
     */
    public int Print(List<Transactions> transactionsList, DailyDateFilterItems filterItems, boolean isDetail) {
        try {
            if (transactionsList == null) {
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print", new Exception("transactionsList Param is  null"));
                return -1;
            } else {
                if (transactionsList.size() == 0) {
                    CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print", new Exception("transactionsList Param is  null"));
                    return -1;
                } else
                    return generationFormForGroupReport(transactionsList, filterItems, isDetail);
            }
        } catch (IOException e) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print", e);
            return -1;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print", e);
            return -1;
        }
    }


    /**
     * Total-inquiry receipt. The arguments are passed on by position, so toShow selects the
     * settlement layout, and tbsCount and succeedPurchaseCount become the start and end times of
     * the purchase date range.
     */
    public int Print(Response response, boolean toShow, String firstDate, String lastDate, String tbsCount, String succeedPurchaseCount) {

        if (response == null) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print", new Exception("transactionsList Param is  null"));
            return -1;
        } else {
            return generateReceiptForTotalInquiry(response, toShow, firstDate, lastDate, tbsCount, succeedPurchaseCount);
        }
    }

    /**
     * Detail-report entry. Null and empty lists are logged and return -1, but unlike the group
     * report it lets exceptions from the report builder propagate to the caller.
     */
    public int PrintForDetailReport(List<Transactions> transactionsList, DailyDateFilterItems filterItems, boolean isDetail) throws Exception {
        if (transactionsList == null) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print", new Exception("transactionsList Param is  null"));
            return -1;
        } else {
            if (transactionsList.size() == 0) {
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print", new Exception("transactionsList Param is  null"));
                return -1;
            } else
                return generateDetailReport(transactionsList, filterItems, isDetail);
        }
    }

    /**
     * Builds the receipt view for the given type without printing, for on-screen use. The switch
     * uses the transactionType argument, not the type stored in the transaction, and types without
     * a case, such as PrintSerial, return null.
     */
    public View PrintView(TransactionType transactionType, Transactions transactions, PrintType
            printType, boolean isForMarchent) throws Exception {
        switch (transactionType) {
            case Balance:
                return balance(transactions, printType, isForMarchent);
            case Charge:
                return charge(transactions, printType, isForMarchent);
            case Sale:
                return sale(transactions, printType, isForMarchent);
            case BillPayment:
                return billPayment(transactions, printType, isForMarchent);
            case ShaparkSettelment:
                return printShaparakSettelment(transactions, isForMarchent);
        }
        return null;
    }


    // Prints only the footer.
    public int PrintFooterWhenPrePrintSelected() throws Exception {
        // Footer-only print for pages whose header was already printed. The footer's content
        // depends on prePrintStatus, isForView and the device, as decided in generateFooter, and
        // the result is Print(Bitmap)'s code.
        Bitmap logAsBitmap = null;
        int returnedData;
        LinearLayout mainFooterContent = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        mainFooterContent.addView(generateFooter());
        logAsBitmap = absPrint.createBitmap(_context, mainFooterContent);
        returnedData = Print(logAsBitmap);
        return (returnedData);
    }

    /**
     * Picks the receipt builder from the stored type ordinal, rasterises the view and prints it. A
     * stored type outside TransactionType, a builder exception, or a null view (charge returns
     * null when its charge group cannot be loaded) is caught in the first block and returns -1
     * before anything reaches the printer.
     */
    private int createForm(Transactions transactions, PrintType printType, boolean
            isForMarchent) {

        Bitmap logAsBitmap = null;
        try {
            // The stored type is an ordinal into TransactionType.values(), so the enum's
            // declaration order has to match the values stored with the transactions.
            switch (TransactionType.values()[transactions.getTransactionType()]) {
                case Balance:
                    logAsBitmap = absPrint.createBitmap(_context, balance(transactions, printType, isForMarchent));
                    break;
                case Charge:
                    logAsBitmap = absPrint.createBitmap(_context, charge(transactions, printType, isForMarchent));
                    break;
                case Sale:
                    logAsBitmap = absPrint.createBitmap(_context, sale(transactions, printType, isForMarchent));
                    break;
                case BillPayment:
                    logAsBitmap = absPrint.createBitmap(_context, billPayment(transactions, printType, isForMarchent));
                    break;
                case ShaparkSettelment:
                    logAsBitmap = absPrint.createBitmap(_context, printShaparakSettelment(transactions, isForMarchent));
                    break;
                case PrintSerial:
                    logAsBitmap = absPrint.createBitmap(_context, printSerial());
                    break;
            }
        } catch (Exception e) {
            e.getStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "chargeForm/createBitmap", e);
            return (-1);
        }
        try {
            return Print(logAsBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "chargeForm/Print", ex);
            return -1;
        }

    }


    /**
     * Same dispatch as createForm, ending in PrintSDK so the third-party flag is set instead of
     * cleared.
     */
    private int createFormSDK(Transactions transactions, PrintType printType, boolean isForMarchent) {
        Bitmap logAsBitmap = null;
        try {
            switch (TransactionType.values()[transactions.getTransactionType()]) {
                case Balance:
                    logAsBitmap = absPrint.createBitmap(_context, balance(transactions, printType, isForMarchent));
                    break;
                case Charge:
                    logAsBitmap = absPrint.createBitmap(_context, charge(transactions, printType, isForMarchent));
                    break;
                case Sale:
                    logAsBitmap = absPrint.createBitmap(_context, sale(transactions, printType, isForMarchent));
                    break;
                case BillPayment:
                    logAsBitmap = absPrint.createBitmap(_context, billPayment(transactions, printType, isForMarchent));
                    break;
                case ShaparkSettelment:
                    logAsBitmap = absPrint.createBitmap(_context, printShaparakSettelment(transactions, isForMarchent));
                    break;
                case PrintSerial:
                    logAsBitmap = absPrint.createBitmap(_context, printSerial());
                    break;
            }
        } catch (Exception e) {
            e.getStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "chargeForm/createBitmap", e);
            return (-1);
        }
        try {
            return PrintSDK(logAsBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "chargeForm/Print", ex);
            return -1;
        }

    }

    /**
     * Masks a card number to its first six and last four characters, e.g. 6037991234567890 becomes
     * 603799**7890, or 603799-**-7890 when isMultipleLine is set; callers pass isForView as that
     * flag. Null or empty input gives an empty string, and a number shorter than six characters
     * throws StringIndexOutOfBoundsException.
     */
    private String panGenerate(String pan, boolean isMultipleLine) {
        if (pan == null)
            return "";
        else if (pan.isEmpty())
            return "";
        else {
            if (isMultipleLine)
                return pan.substring(0, 6) + "-**-" + pan.substring(pan.length() - 4);
            else
                return pan.substring(0, 6) + "**" + pan.substring(pan.length() - 4);
        }
    }

    /**
     * Bold amount row built from a two-item array. The format places its second argument first, so
     * 1250000 with US grouping becomes a space, 1,250,000, a space and the currency word, and the
     * label fills the second cell. Screen rows pass -1, which as an ARGB int is opaque white, on a
     * black background; paper rows are black on white.
     */
    private View createAmount(double amount) {
        LinearLayout linearLayout;
        String[] Items = new String[]{String.format(" %2$s" + " %1$s",
                "ریال", NumberFormat.getNumberInstance(Locale.US).format(amount)), "مبلغ"};
        if (isForView) {

            linearLayout = absPrint.createLinearTwoColBold(Items, -1, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout = absPrint.createLinearTwoColBold(Items, Color.BLACK, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.WHITE);
        }
        return linearLayout;
    }


    /**
     * Same layout as createAmount(double) with the paid-amount label; the total-inquiry receipt
     * uses it for the fourth additional-data field.
     */
    private View createAmountForAff(double amount) {
        LinearLayout linearLayout;
        String[] Items = new String[]{String.format(" %2$s" + " %1$s",
                "ریال", NumberFormat.getNumberInstance(Locale.US).format(amount)), "پرداختی"};

        if (isForView) {
            linearLayout = absPrint.createLinearTwoColBold(Items, -1, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout = absPrint.createLinearTwoColBold(Items, Color.BLACK, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.WHITE);
        }
        return linearLayout;
    }

    /**
     * Daily subtotal row for the per-day summary report; the caller supplies the label. Its layout
     * is identical to createAllAmountSum, in both screen and paper colours.
     */
    private View createDailyAmountSum(double amount, String name) {
        LinearLayout linearLayout;
        String[] Items = new String[]{String.format(" %2$s" + " %1$s",
                "ریال", NumberFormat.getNumberInstance(Locale.US).format(amount)), name};
        if (isForView) {
            linearLayout = absPrint.createLinearTwoColBold(Items, -1, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout = absPrint.createLinearTwoColBold(Items, Color.BLACK, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.WHITE);
        }
        return linearLayout;
    }

    /**
     * Total row for the summary reports, including the charge summary's daily and grand totals;
     * same layout as createDailyAmountSum.
     */
    private View createAllAmountSum(double amount, String name) {
        LinearLayout linearLayout;
        String[] Items = new String[]{String.format(" %2$s" + " %1$s",
                "ریال", NumberFormat.getNumberInstance(Locale.US).format(amount)), name};
        if (isForView) {
            linearLayout = absPrint.createLinearTwoColBold(Items, -1, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout = absPrint.createLinearTwoColBold(Items, Color.BLACK, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.WHITE);
        }
        return linearLayout;
    }


    /**
     * Titled amount row used by the balance receipt. On screen it is two sizes smaller than on
     * paper, unlike the other amount helpers, which keep the same size in both modes.
     */
    private View createAmount(double amount, String title) {
        LinearLayout linearLayout;
        String[] Items = new String[]{String.format(" %2$s" + " %1$s",
                "ریال", NumberFormat.getNumberInstance(Locale.US).format(amount)), title};
        if (!isForView) {
            linearLayout = absPrint.createLinearTwoColBold(Items, Color.BLACK, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.WHITE);
        } else {
            linearLayout = absPrint.createLinearTwoColBold(Items, -1, textSizeBold_billPayment - 2);
            linearLayout.setBackgroundColor(Color.BLACK);
        }
        return linearLayout;
    }


    /**
     * Titled amount row used for the paid amount on sale, charge and detail-report receipts; full
     * bold size in both modes.
     */
    private View createAmountAff(double amount, String title) {
        LinearLayout linearLayout;
        String[] Items = new String[]{String.format(" %2$s" + " %1$s",
                "ریال", NumberFormat.getNumberInstance(Locale.US).format(amount)), title};
        if (isForView) {
            linearLayout = absPrint.createLinearTwoColBold(Items, -1, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout = absPrint.createLinearTwoColBold(Items, Color.BLACK, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.WHITE);
        }
        return linearLayout;
    }


    /**
     * Left-pads a reference number with zeros to 12 characters, e.g. 12345 becomes 000000012345. A
     * longer value comes back unchanged because the loop bound 12 - length is then negative; null
     * and empty input give an empty string.
     */
    private String generateRefrenceNumber(String refNumber) {
        if (refNumber == null)
            return "";
        else if (refNumber.isEmpty())
            return "";
        else {
            if (refNumber.length() == 12)
                return refNumber;
            else {
                String temp = refNumber;
                for (int i = 0; i < (12 - refNumber.length()); i++) {
                    temp = "0" + temp;
                }
                return temp;
            }

        }
    }

    /**
     * Reference and trace on one row, e.g. reference 12345 with trace 77 gives 000000012345/77. A
     * null trace number is concatenated as the text null.
     */
    private LinearLayout generateRefrenceWithTrace(String refrence, Integer tracNumber) {
        return absPrint.createLinearTwoCol(generateRefrenceNumber(refrence) + "/" + tracNumber, "مرجع/پیگیری");
    }


    /**
     * Builds and prints the total-inquiry receipt as a single bitmap. Merchant data is optional
     * here: a failed storage read is logged and that row left out. Counts and amounts come from
     * the colon-separated additional data of the response, and a missing field throws
     * ArrayIndexOutOfBoundsException out of this method, as does an exception while rasterising.
     */
    private int generateReceiptForTotalInquiry(Response response, boolean isSettelment, String start_date, String end_date, String start_time, String end_time) {
        LinearLayout layout_all = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout Logo = absPrint.createLinearLogo();
        LinearLayout merchantInfo = null, terminalInfo = null, printTime = null, reportTitle = null, fromDate = null, toDate = null, accountInfo = null, countInfo = null;
        try {
            merchantInfo = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), (String) InternalStorage.readObject(_context, "MerchantName"));
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);

        }

        terminalInfo = absPrint.createLinearTwoCol(MyApplication.getInstance().posConfig.getTerminalId(), "شماره پایانه");


        printTime = absPrint.createLinearTwoCol(Calender.get_Instance().GetCurrentDateTimeShamsi(), "زمان چاپ");

        // The settlement flag picks both the report title and whether the range rows carry times.
        if (isSettelment)
            reportTitle = absPrint.createLinearOneCol("سرجمع واریز شاپرک", textSize);
        else
            reportTitle = absPrint.createLinearOneCol("سرجمع تراکنش خرید", textSize);
        // Settlement ranges show dates only; purchase ranges append the zero-padded time after a
        // hyphen, e.g. 1402/7/5 and 9:5 print as 1402/07/05-09:05.
        if (isSettelment) {
            fromDate = absPrint.createLinearTwoCol(addZeroToDate(start_date), "از تاریخ:");
            toDate = absPrint.createLinearTwoCol(addZeroToDate(end_date), "تا تاریخ:");
        } else {
            fromDate = absPrint.createLinearTwoCol(addZeroToDate(start_date) + "-" + addZeroToTime(start_time), "از تاریخ:");
            toDate = absPrint.createLinearTwoCol(addZeroToDate(end_date) + "-" + addZeroToTime(end_time), "تا تاریخ:");
        }


        // additional data fields: iban : count : amount : paid amount : account number
        String SHABA = null, SHimaragBank = null;
        // The IBAN row needs both the settlement flag and a settlement number on the response.
        // Otherwise the account number from the fifth field is shown, even for a settlement
        // request, so that path needs at least five fields.
        if (isSettelment && response.getSettelmentNo() != null) {

            SHABA = response.getAdditionalData().split(":")[0];
            accountInfo = absPrint.createLinearTwoColForIBAN(SHABA, "شماره شبا:");

        } else {
            SHimaragBank = response.getAdditionalData().split(":")[4];
            accountInfo = absPrint.createLinearTwoCol(SHimaragBank, "شماره حساب:");
        }


        // The transaction count is the second field, printed as given.
        String count = response.getAdditionalData().split(":")[1];
        countInfo = absPrint.createLinearTwoCol(count, "تعداد تراکنش\u200cها:");

        // Amount and paid amount are the third and fourth fields, parsed as doubles; a non-numeric
        // field throws NumberFormatException before anything is printed.
        View generate_amount = createAmount(Double.parseDouble(response.getAdditionalData().split(":")[2]));
        View generate_amount_aff = createAmountForAff(Double.parseDouble(response.getAdditionalData().split(":")[3]));

        // Logo rule shared by the receipt builders: the logo is left off when pre-printed paper is
        // in use, but forced for the screen and after a third-party print has set the flag.
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            layout_all.addView(Logo);
        }

        if (merchantInfo != null)
            layout_all.addView(merchantInfo);
        layout_all.addView(terminalInfo);
        layout_all.addView(printTime);
        layout_all.addView(reportTitle);
        layout_all.addView(fromDate);
        layout_all.addView(toDate);
        layout_all.addView(accountInfo);
        layout_all.addView(countInfo);
        layout_all.addView(generate_amount);
        // The paid row appears only when the two fields differ as text, ignoring case, so 1000 and
        // 1000.0 count as different even though they parse to the same number.
        if (!response.getAdditionalData().split(":")[2].equalsIgnoreCase(response.getAdditionalData().split(":")[3])) {
            layout_all.addView(generate_amount_aff);
        }

        // Extra receipt text from the response, added only when it is present and non-empty.
        if (response.getAddReciptData() != null && response.getAddReciptData().length() != 0)
            layout_all.addView(generateAddReciptData(response.getAddReciptData()));
        layout_all.addView(generateFooter());

        int Responsecode = -1;

        // Fills its parent before rasterising; the ItemForPrint and ItemForView bitmap methods
        // replace these params with wrap-content ones, while ItemForBarcode keeps them.
        layout_all.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bitmap bitmap = absPrint.createBitmap(_context, layout_all);
        try {
            Responsecode = Print(bitmap);
        } catch (Exception x) {
            x.getStackTrace();
        }
        // Sets the language selector to 1 after printing; the report date helpers in this class
        // set it to 0 for their formats.
        MyApplication.getInstance().setCurrent_lang_items(1);

        return Responsecode;
    }


    /**
     * Zero-pads every slash-separated part that is one character long, e.g. 1402/7/5 becomes
     * 1402/07/05. Parts of other lengths pass through unchanged, and a null date throws.
     */
    private String addZeroToDate(String date) {
        String[] s = date.split("/");
        String out = "";
        for (int i = 0; i < s.length; i++) {
            if (s[i].length() == 1)
                s[i] = "0" + s[i];
            out += s[i];
            if (i != s.length - 1)
                out += "/";


        }
        return out;
    }

    /**
     * Zero-pads colon-separated parts whose trimmed length is one, e.g. 9:5 becomes 09:05; longer
     * parts pass through.
     */
    private String addZeroToTime(String time) {
        String[] s = time.split(":");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length; i++) {
            if (s[i].trim().length() == 1)
                s[i] = "0" + s[i];
            out.append(s[i]);
            if (i != s.length - 1)
                out.append(":");

        }
        return out.toString();
    }


    /**
     * Prints the group (sum) report in three bitmaps: header, count rows and footer. A non-zero
     * code from the header or count print stops the report and is returned. The first transaction
     * alone decides the header's type and whether the identifier form of the title is used.
     */
    private int generationFormForGroupReport(List<Transactions> transactionsList, DailyDateFilterItems dailyDateFilterItems, boolean isPosSerial) throws IOException, ClassNotFoundException {
        LinearLayout layout_all = absPrint.createLinearLayout(LinearLayout.VERTICAL);

        Transactions transactions = transactionsList.get(0);
        List<View> reportHeaders = generateHeader(TransactionType.values()[transactions.getTransactionType()], dailyDateFilterItems, !TextUtils.isEmpty(transactions.getShenase()));

        // Sale reports add the settlement account of the first transaction, padded to 12 digits.
        if (transactions.getTransactionType() == TransactionType.Sale.getValue()) {
            View txtRefertenceGroup = absPrint.createLinearTwoCol(generateRefrenceNumber(transactions.getSettelmentNo()), "حساب تسویه");
            reportHeaders.add(txtRefertenceGroup);
        }
        View line = absPrint.createLine();
        reportHeaders.add(line);

        // Header builders can leave optional rows null; those are skipped here.
        for (View view : reportHeaders) {
            if (view != null)
                layout_all.addView(view);
        }

        int rsult;
        try {
            Bitmap bitmap = absPrint.createBitmap(_context, layout_all);
            rsult = Print(bitmap);
            // Any non-zero printer code ends the report here, so no count rows or footer follow a
            // header that failed to print.
            if (rsult != 0) {
                return rsult;
            }
        } catch (Exception x) {
            // An exception while rasterising or printing the header sets the result to -1 but does
            // not stop the report.
            x.getStackTrace();
            rsult = -1;
        }

        // Only approved transactions (response code 0) count, and sales also need a complete
        // third-party state. Each pass replaces the layout's children, so what outlasts the loop
        // is the running totals that generateBody updates and generateCount reads next.
        for (Transactions transaction : transactionsList) {
            if (transaction.getSwitchResponseCode() == 0 && (transaction.getTransactionType() != TransactionType.Sale.getValue() || TransactionController.IsCompleteThirdParty(transaction))) {
                layout_all.removeAllViews();
                layout_all.addView(generateBody(transaction, isPosSerial));
                layout_all.addView(BlankLine());
            }
        }


        // Charge reports count the list directly and split pin charges from direct charges; every
        // other type reads the running totals, labelled with the first transaction's service name.
        List<View> view = transactionsList.get(0).getTransactionType() == TransactionType.Charge.getValue() ?
                generateCountForCharge(transactionsList) : generateCount(transactionsList.get(0));
        layout_all.removeAllViews();
        for (View view1 : view) {
            layout_all.addView(view1);
        }


        try {
            Bitmap bitmap1 = absPrint.createBitmap(_context, layout_all);

            rsult = Print(bitmap1);
            if (rsult != 0) {
                return rsult;
            }
        } catch (Exception x) {
            x.getStackTrace();
        }

        // The footer goes out as its own bitmap, and its print code becomes the method's result.
        layout_all.removeAllViews();
        layout_all.addView(generateFooter());

        try {

            Bitmap bitmap1 = absPrint.createBitmap(_context, layout_all);

            rsult = Print(bitmap1);

        } catch (Exception x) {
            x.getStackTrace();
        }
        // Restores the language selector, which the header's date helpers set to 0 for hour ranges
        // and chosen dates.
        MyApplication.getInstance().setCurrent_lang_items(1);
        return rsult;
    }

    /**
     * Detail report in four print steps: header, one bitmap holding a block for every approved
     * transaction, the count rows and the footer. The header and count steps stop on any non-zero
     * code; the transaction step stops only on -1, so other printer codes let the report continue.
     * Rasterising the transaction block is not guarded, so its exceptions leave this method.
     */
    private int generateDetailReport(List<Transactions> transactionsList, DailyDateFilterItems dailyDateFilterItems, boolean isPosSerial) throws Exception {
        LinearLayout layout_all = absPrint.createLinearLayout(LinearLayout.VERTICAL);

        int Responsecode = 0;


        Transactions transaction = transactionsList.get(0);
        List<View> reportHeader = generateHeaderForDetailReport(TransactionType.values()[transaction.getTransactionType()], dailyDateFilterItems, !TextUtils.isEmpty(transaction.getShenase()));
        for (View view : reportHeader) {
            if (view != null)
                layout_all.addView(view);
        }

        try {

            Bitmap bitmap = absPrint.createBitmap(_context, layout_all);
            Responsecode = Print(bitmap);
            if (Responsecode != 0) {
                return Responsecode;
            }
        } catch (Exception x) {
            x.getStackTrace();
        }

        LinearLayout layout_transactions = absPrint.createLinearLayout(LinearLayout.VERTICAL);

        // This block includes every approved transaction, sales with an incomplete third-party
        // step among them, whereas the totals loop further down leaves those sales out.
        for (Transactions entity : transactionsList)
            if (entity.getSwitchResponseCode() == 0) {
                // Passing isReprintSwipe as true copies textSizeBold_billPayment into
                // textSizeBold, so the count rows printed later in this same report use that
                // larger bold size.
                View v = saleSuccessForDetailReport(entity, PrintType.Merchant, true);
                layout_transactions.addView(v);
            }

        Bitmap bitmap1 = absPrint.createBitmap(_context, layout_transactions);

        Responsecode = Print(bitmap1);
        if (Responsecode == -1) {
            return Responsecode;
        }


        // Runs for the running totals that generateCount reads; each pass clears the layout again
        // before adding the next body.
        for (Transactions transaction1 : transactionsList) {
            if (transaction1.getSwitchResponseCode() == 0 && (transaction1.getTransactionType() != TransactionType.Sale.getValue() || TransactionController.IsCompleteThirdParty(transaction1))) {
                layout_all.removeAllViews();
                layout_all.addView(generateBody(transaction1, isPosSerial));
                layout_all.addView(BlankLine());
            }
        }


        List<View> view = generateCount(transactionsList.get(0));
        layout_all.removeAllViews();
        for (View view1 : view) {
            layout_all.addView(view1);
        }

        try {
            Bitmap bitmap2 = absPrint.createBitmap(_context, layout_all);

            Responsecode = Print(bitmap2);
            if (Responsecode != 0) {
                return Responsecode;
            }
        } catch (Exception x) {
            x.getStackTrace();
        }

        View footer = generateFooter();
        layout_all.removeAllViews();
        layout_all.addView(footer);

        try {
            Bitmap bitmap3 = absPrint.createBitmap(_context, layout_all);

            Responsecode = Print(bitmap3);

        } catch (Exception x) {
            x.getStackTrace();
        }
        MyApplication.getInstance().setCurrent_lang_items(1);
        return Responsecode;
    }

    /**
     * Compact block for one transaction in the detail report: date and service title, masked card
     * with bank name, reference and trace, optional identifiers, the amount and any paid amount.
     * It does not print; the caller stacks these blocks into one bitmap.
     */
    private View saleSuccessForDetailReport(Transactions transaction, PrintType printType, boolean isReprintSwipe) {

        LinearLayout layout_title_main = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout layout_date = null, layout_title = null;
        LinearLayout layout_shenase_value = null;
        LinearLayout layout_shenase_label = null;
        View generate_amount = null;


        // dateTime is stored as a double; it is truncated to a long, and its decimal text is what
        // ConvertDateMiladiToShamsi receives.
        Long currentDate = Double.valueOf(transaction.getDateTime()).longValue();

        layout_date = absPrint.createLinearOneCol("title", Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(currentDate)), textSize);

        String titleText = "";
        try {
            // A failing service-name lookup is logged and leaves an empty title, which then takes
            // the separate date and title rows below.
            titleText = _serviceManager.GetServiceName2(TransactionType.values()[transaction.getTransactionType()], printType, transaction.getShenase());
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessState_Pin/serviceName", e);
        }
        layout_title = absPrint.createLinearOneCol("title", titleText, textSize);

        String shenase = "";
        if (transaction.getShenase() != null && !TextUtils.isEmpty(transaction.getShenase())) {
            shenase = transaction.getShenase();
        }

        // Several identifiers separated by semicolons print one per line, and parts made only of
        // zeros are dropped, e.g. 123;000;456 gives 123 and 456 on two lines. A single all-zero
        // identifier produces no identifier rows at all.
        if (!TextUtils.isEmpty(shenase)) {
            if (shenase.contains(";")) {
                // several ids: one per line, all-zero ones left out
                String[] shenasArray = shenase.split(";");
                shenase = "";
                for (String str : shenasArray) {
                    if (!str.matches("[0]+"))
                        shenase += str + "\n";
                }
                layout_shenase_label = absPrint.createLinearTwoCol(" ", "شناسه");
                layout_shenase_value = absPrint.createLinearOneCol(shenase, textSize);

            } else {
                if (!shenase.matches("[0]+")) {
                    layout_shenase_label = absPrint.createLinearTwoCol(" ", "شناسه");
                    layout_shenase_value = absPrint.createLinearOneCol(shenase, textSize);
                }
            }
        }


        String bankName;
        String cardBank;

        // The stored bank name is used only when it has at least two characters; otherwise the
        // first six card digits are looked up, with a generic card-number label as the last
        // fallback. That lookup needs a card number of at least six characters, and a null card
        // number throws.
        if (transaction.getBank() != null && transaction.getBank().equals(" ") == false && !transaction.getBank().isEmpty() && transaction.getBank().length() >= 2 && !transaction.getBank().equalsIgnoreCase("")) {
            bankName = transaction.getBank();
        } else {
            bankName = new BanksName().getBankName(transaction.getPan().substring(0, 6));
            if (bankName == null)
                bankName = "شماره کارت";
        }

        cardBank = bankName;
        // On screen the masked number uses the -**- separator, on paper the plain ** form.
        LinearLayout header = absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), cardBank);

        LinearLayout header_ref = generateRefrenceWithTrace(transaction.getReferenceNumber(), transaction.getTraceNumber());


        generate_amount = createAmount(transaction.getAmount());


        if (isReprintSwipe) {
            textSizeBold = textSizeBold_billPayment;
        }

        // When the trimmed title equals the purchase word exactly, date and title share one
        // two-column row; any other title gets two single-column rows.
        if (!titleText.trim().equalsIgnoreCase("خرید")) {
            layout_title_main.addView(layout_date);
            layout_title_main.addView(layout_title);

        } else {
            LinearLayout layoutDateAndText = absPrint.createLinearTwoCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(currentDate)), titleText);
            layout_title_main.addView(layoutDateAndText);

        }
        layout_title_main.addView(header);
        layout_title_main.addView(header_ref);
        if (layout_shenase_label != null)
            layout_title_main.addView(layout_shenase_label);
        if (layout_shenase_value != null)
            layout_title_main.addView(layout_shenase_value);

        layout_title_main.addView(generate_amount);


        // The paid row appears for any non-zero affAmount, even one equal to the full amount.
        if (transaction.getAffAmount() != 0) {
            View affAmount = createAmountAff(transaction.getAffAmount(), "پرداختی");
            layout_title_main.addView(affAmount);

        }


        layout_title_main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        return layout_title_main;

    }

    /**
     * Detail-report block for a failed transaction: a title with optional reprint label, a failure
     * banner, the shared failed-transaction body and a trailing blank row.
     */
    private View failedTransactionForDetailReport(Transactions transaction, PrintType printType, boolean isReprintSwipe) {
        LinearLayout layout_title_main = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout layout_title = null;
        LinearLayout layout_failed = null;

        String selectedTitle = _serviceManager.GetServiceName(TransactionType.values()[transaction.getTransactionType()], printType);

        String d_reprint = "";
        if (isReprintSwipe) {
            d_reprint = _context.getResources().getString(R.string.lbl_reprint);
            selectedTitle += " - " + d_reprint;
        }

        layout_title = absPrint.createLinearOneCol(selectedTitle, textSize);

        absPrint.createLine();


        // The banner follows the screen or paper colour scheme, two sizes above the base text
        // size.
        if (isForView) {
            layout_failed = absPrint.createLinearOneCol("تراکنش ناموفق", Color.WHITE, textSize + 2);
            layout_failed.setBackgroundColor(Color.BLACK);
        } else {
            layout_failed = absPrint.createLinearOneCol("تراکنش ناموفق", Color.BLACK, textSize + 2);
            layout_failed.setBackgroundColor(Color.WHITE);
        }


        layout_title_main.addView(layout_title);
        layout_title_main.addView(layout_failed);
        // Has to run before generateTransactionFailedBody: it rewrites the transaction's response
        // description, and the body prints that description.
        generateFialedResponseCode(transaction);
        View body = generateTransactionFailedBody(transaction);
        layout_title_main.addView(body);
        // Trailing white row that pads the end of the block.
        LinearLayout footer = absPrint.createLinearOneCol("", Color.WHITE);
        layout_title_main.addView(footer);

        return layout_title_main;

    }


    /**
     * Header rows for the detail report, in print order: optional logo, merchant, terminal, print
     * time, title, date, the optional to-date and hour rows, then a separator. The title joins the
     * service name, a fixed report label and the kind of filter range. Storage read failures
     * propagate to the caller.
     */
    private List<View> generateHeaderForDetailReport(TransactionType transactionType, DailyDateFilterItems dt, boolean aggrement) throws IOException, ClassNotFoundException {

        LinearLayout linearLogo = absPrint.createLinearLogo();

        //******Merchant Name and Phone
        String merchantTitle = (String) InternalStorage.readObject(_context, "MerchantPhonNumber");
        String merchantName = (String) InternalStorage.readObject(_context, "MerchantName");
        LinearLayout linearTwoColSmall = absPrint.createLinearTwoCol(merchantTitle, merchantName);

        //******TerminalId and its title
        String terminalId = MyApplication.getInstance().posConfig.getTerminalId();
        String title_terminalId = "ترمینال";
        LinearLayout linearTwoColTerminal = absPrint.createLinearTwoCol(terminalId, title_terminalId);

        //********printed time
        String _printTime = Calender.get_Instance().GetCurrentDateTimeShamsi();
        String title_printTime = "زمان چاپ";
        LinearLayout linearTwoColprintTime = absPrint.createLinearTwoCol(_printTime, title_printTime);

        //********small Title
        String smallTitle;
        final String persianTitle = "ریز صورتحساب";
        // The identifier flag picks the identifier form of the service name for the title.
        if (aggrement)
            smallTitle = _serviceManager.GetServiceNameOnly(transactionType, "shenase");
        else
            smallTitle = _serviceManager.GetServiceNameOnly(transactionType);

        String dateTitle = "از تاریخ";
        LinearLayout linearOnecolSmall;
        LinearLayout linearTwoCol, linearTwoColFirsDate, linearTwoColSecondDate;

        // No filter means a single-day report dated today, with no range rows.
        if (dt == null) {
            smallTitle = smallTitle + " - " + persianTitle + " - " + "بازه روز ";
            linearOnecolSmall = absPrint.createLinearOneCol(smallTitle, textSize);
            dateTitle = "تاریخ";
            linearTwoCol = null;
            linearTwoColFirsDate = null;
            linearTwoColSecondDate = null;
        } else {
            // Range kinds, checked in order: an hour range with any to-date part, an hour range
            // alone, a date range alone, else a single day. An hour value of 0 counts as unset, so
            // a range starting in hour 0 is treated as a date or day report. Example: Hour 8,
            // Hour_To 12 and all to-date parts 0 is an hour range only.
            if (dt.getHour_To() > 0 && dt.getHour() > 0 &&
                    (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0)) {

                // Switches the language selector to 0 for the hour formats; the calling report
                // sets it back to 1 when it finishes.
                MyApplication.getInstance().setCurrent_lang_items(0);

                smallTitle = smallTitle + " - " + persianTitle + " - " + "بازه ساعتی - تاریخی";
                linearOnecolSmall = absPrint.createLinearOneCol(smallTitle, textSize);
                //***********DATE TIME
                String reportDate = (dt == null) ? generateReportDate() :
                        generateReportDate(dt.getYear(), dt.getYearTo_Persian(),
                                dt.getMonthTo_Persian(), dt.getDayTo_Persian());
                String fdate = "تا تاریخ";
                linearTwoCol = absPrint.createLinearTwoCol(reportDate, fdate);


                // Times print as hour:minute, with checkDateDigit applied to each part.
                String fromTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts()));
                linearTwoColFirsDate = absPrint.createLinearTwoCol(fromTime, "از ساعت");

                String toTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour_To()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts_To()));
                linearTwoColSecondDate = absPrint.createLinearTwoCol(toTime, "تا ساعت");


            } else if (dt.getHour_To() > 0 && dt.getHour() > 0) {
                smallTitle = smallTitle + " - " + persianTitle + " - " + "بازه ساعتی";
                linearOnecolSmall = absPrint.createLinearOneCol(smallTitle, textSize);
                MyApplication.getInstance().setCurrent_lang_items(0);

                //***********DATE TIME
                String fromTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts()));
                linearTwoColFirsDate = absPrint.createLinearTwoCol(fromTime, "از ساعت");

                String toTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour_To()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts_To()));
                linearTwoColSecondDate = absPrint.createLinearTwoCol(toTime, "تا ساعت");
                dateTitle = "تاریخ";
                linearTwoCol = null;
            } else if (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0) {
                smallTitle = smallTitle + " - " + persianTitle + " - " + "بازه تاریخی";
                linearOnecolSmall = absPrint.createLinearOneCol(smallTitle, textSize);

                //***********DATE TIME
                String reportDate = (dt == null) ? generateReportDate() :
                        generateReportDate(dt.getYear(), dt.getYearTo_Persian(),
                                dt.getMonthTo_Persian(), dt.getDayTo_Persian());
                String fdate = "تا تاریخ";
                linearTwoCol = absPrint.createLinearTwoCol(reportDate, fdate);

                linearTwoColFirsDate = null;
                linearTwoColSecondDate = null;
            } else {
                smallTitle = smallTitle + " - " + persianTitle + " - " + "بازه روز";
                linearOnecolSmall = absPrint.createLinearOneCol(smallTitle, textSize);
                dateTitle = "تاریخ";
                linearTwoCol = null;
                linearTwoColFirsDate = null;
                linearTwoColSecondDate = null;
            }
        }

        //***********DATE TIME
        String reportDate = (dt == null) ? generateReportDate() :
                generateReportDate(dt.getYear(), dt.getYear_Persian(),
                        dt.getMonth_Persian(), dt.getDay_Persian());
        // The main date row always uses the from-date fields, or today when there is no filter or
        // its year is 0. Its label keeps the from-date text only in the two branches that also add
        // a to-date row; the other branches switch to the plain date label.
        LinearLayout finalLinearDate = absPrint.createLinearTwoCol(reportDate, dateTitle);


        // separator line
        View line = absPrint.createLine();


        //*** Assemble all sections together

        List<View> reportHeader = new ArrayList<View>();

        // Same logo rule as the receipts: skipped on pre-printed paper unless the output is for
        // the screen or a third-party print set the flag.
        if (IBussines.PrePrintStatus.NoPrePrint == MyApplication.getInstance().prePrintStatus || isForView
                || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            reportHeader.add(linearLogo);
        }

        reportHeader.add(linearTwoColSmall);
        reportHeader.add(linearTwoColTerminal);
        reportHeader.add(linearTwoColprintTime);
        reportHeader.add(linearOnecolSmall);
        reportHeader.add(finalLinearDate);


        // These guards are the same tests that built the optional rows above, so a row is only
        // added when its branch created it.
        if (dt != null && (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0))
            reportHeader.add(linearTwoCol);
        if (dt != null && (dt.getHour_To() > 0 && dt.getHour() > 0)) {
            reportHeader.add(linearTwoColFirsDate);
            reportHeader.add(linearTwoColSecondDate);
        }
        reportHeader.add(line);

        return reportHeader;


    }

    /**
     * Summary-report header: same rows and range logic as the detail header, but with a fixed
     * summary title, without the service name and without a trailing separator, which the caller
     * adds.
     */
    private List<View> generateHeaderForSummaryReport(TransactionType transactionType, DailyDateFilterItems dt, boolean aggrement) throws IOException, ClassNotFoundException {

        LinearLayout linearLogo = absPrint.createLinearLogo();

        //******Merchant Name and Phone
        String merchantTitle = (String) InternalStorage.readObject(_context, "MerchantPhonNumber");
        String merchantName = (String) InternalStorage.readObject(_context, "MerchantName");
        LinearLayout linearTwoColSmall = absPrint.createLinearTwoCol(merchantTitle, merchantName);

        //******TerminalId and its title
        String terminalId = MyApplication.getInstance().posConfig.getTerminalId();
        String title_terminalId = "شماره پایانه:";
        LinearLayout linearTwoColTerminal = absPrint.createLinearTwoCol(terminalId, title_terminalId);

        //********printed time
        String _printTime = Calender.get_Instance().GetCurrentDateTimeShamsi();
        String title_printTime = "زمان چاپ:";
        LinearLayout linearTwoColprintTime = absPrint.createLinearTwoCol(_printTime, title_printTime);

        //********small Title

        final String persianTitle = "خلاصه صورتحساب";
        String dateTitle = "از تاریخ";

        LinearLayout linearOnecolSmall;
        LinearLayout linearTwoCol, linearTwoColFirsDate, linearTwoColSecondDate;

        if (dt == null) {
            linearOnecolSmall = absPrint.createLinearOneCol(persianTitle + " - " + "بازه روز ", textSize);
            dateTitle = "تاریخ";
            linearTwoCol = null;
            linearTwoColFirsDate = null;
            linearTwoColSecondDate = null;
        } else {
            // The hour and date tests match the detail header, including treating hour 0 as unset.
            if (dt.getHour_To() > 0 && dt.getHour() > 0 &&
                    (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0)) {

                MyApplication.getInstance().setCurrent_lang_items(0);

                linearOnecolSmall = absPrint.createLinearOneCol(persianTitle + " - " + "بازه ساعتی - " + "تاریخی", textSize);
                //***********DATE TIME
                String reportDate = (dt == null) ? generateReportDate() :
                        generateReportDate(dt.getYear(), dt.getYearTo_Persian(),
                                dt.getMonthTo_Persian(), dt.getDayTo_Persian());
                String fdate = "تا تاریخ";
                linearTwoCol = absPrint.createLinearTwoCol(reportDate, fdate);


                String fromTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts()));
                linearTwoColFirsDate = absPrint.createLinearTwoCol(fromTime, "از ساعت");

                String toTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour_To()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts_To()));
                linearTwoColSecondDate = absPrint.createLinearTwoCol(toTime, "تا ساعت");


            } else if (dt.getHour_To() > 0 && dt.getHour() > 0) {
                linearOnecolSmall = absPrint.createLinearOneCol(persianTitle + " - " + "بازه ساعتی", textSize);
                MyApplication.getInstance().setCurrent_lang_items(0);

                //***********DATE TIME
                String fromTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts()));
                linearTwoColFirsDate = absPrint.createLinearTwoCol(fromTime, "از ساعت");

                String toTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour_To()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts_To()));
                linearTwoColSecondDate = absPrint.createLinearTwoCol(toTime, "تا ساعت");
                dateTitle = "تاریخ";
                linearTwoCol = null;
            } else if (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0) {
                linearOnecolSmall = absPrint.createLinearOneCol(persianTitle + " - " + "بازه تاریخی", textSize);

                //***********DATE TIME
                String reportDate = (dt == null) ? generateReportDate() :
                        generateReportDate(dt.getYear(), dt.getYearTo_Persian(),
                                dt.getMonthTo_Persian(), dt.getDayTo_Persian());
                String fdate = "تا تاریخ";
                linearTwoCol = absPrint.createLinearTwoCol(reportDate, fdate);

                linearTwoColFirsDate = null;
                linearTwoColSecondDate = null;
            } else {
                linearOnecolSmall = absPrint.createLinearOneCol(persianTitle + " - " + "بازه روز", textSize);
                dateTitle = "تاریخ";
                linearTwoCol = null;
                linearTwoColFirsDate = null;
                linearTwoColSecondDate = null;
            }
        }

        //***********DATE TIME
        String reportDate = (dt == null) ? generateReportDate() :
                generateReportDate(dt.getYear(), dt.getYear_Persian(),
                        dt.getMonth_Persian(), dt.getDay_Persian());
        // The date row uses the from-date fields, or today when no filter or no year was chosen.
        LinearLayout finalLinearDate = absPrint.createLinearTwoCol(reportDate, dateTitle);


        //*** Assemble all sections together


        List<View> reportHeader = new ArrayList<View>();
        if (IBussines.PrePrintStatus.NoPrePrint == MyApplication.getInstance().prePrintStatus || isForView
                || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            reportHeader.add(linearLogo);
        }

        reportHeader.add(linearTwoColSmall);
        reportHeader.add(linearTwoColTerminal);
        reportHeader.add(linearTwoColprintTime);
        reportHeader.add(linearOnecolSmall);
        reportHeader.add(finalLinearDate);

        if (dt != null && (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0))
            reportHeader.add(linearTwoCol);
        if (dt != null && (dt.getHour_To() > 0 && dt.getHour() > 0)) {
            reportHeader.add(linearTwoColFirsDate);
            reportHeader.add(linearTwoColSecondDate);
        }


        return reportHeader;

    }

    /**
     * Group-report header, built like the summary header with its own title text; the caller
     * appends the settlement row for sales and the separator.
     */
    private List<View> generateHeader(TransactionType transactionType, DailyDateFilterItems dt, boolean aggrement) throws IOException, ClassNotFoundException {

        LinearLayout linearLogo = absPrint.createLinearLogo();

        //******Merchant Name and Phone
        String merchantTitle = (String) InternalStorage.readObject(_context, "MerchantPhonNumber");
        String merchantName = (String) InternalStorage.readObject(_context, "MerchantName");
        LinearLayout linearTwoColSmall = absPrint.createLinearTwoCol(merchantTitle, merchantName);

        //******TerminalId and its title
        String terminalId = MyApplication.getInstance().posConfig.getTerminalId();
        String title_terminalId = "شماره پایانه:";
        LinearLayout linearTwoColTerminal = absPrint.createLinearTwoCol(terminalId, title_terminalId);

        //********printed time
        String _printTime = Calender.get_Instance().GetCurrentDateTimeShamsi();
        String title_printTime = "زمان چاپ:";
        LinearLayout linearTwoColprintTime = absPrint.createLinearTwoCol(_printTime, title_printTime);

        //********small Title

        // the null and hour-and-date titles use a zero-width non-joiner, the others a plain space
        final String persianTitle = "جمع صورت\u200cحساب";
        final String persianTitleSpaced = "جمع صورت حساب";
        String dateTitle = "از تاریخ";

        LinearLayout linearOnecolSmall;
        LinearLayout linearTwoCol, linearTwoColFirsDate, linearTwoColSecondDate;

        if (dt == null) {
            linearOnecolSmall = absPrint.createLinearOneCol(persianTitle + " - " + "بازه روز ", textSize);
            dateTitle = "تاریخ";
            linearTwoCol = null;
            linearTwoColFirsDate = null;
            linearTwoColSecondDate = null;
        } else {
            if (dt.getHour_To() > 0 && dt.getHour() > 0 &&
                    (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0)) {

                MyApplication.getInstance().setCurrent_lang_items(0);

                // This branch joins the title parts with bare hyphens and no surrounding spaces,
                // unlike the other branches.
                linearOnecolSmall = absPrint.createLinearOneCol(persianTitle + "-" + "بازه ساعتی-" + "تاریخی", textSize);
                //***********DATE TIME
                String reportDate = (dt == null) ? generateReportDate() :
                        generateReportDate(dt.getYear(), dt.getYearTo_Persian(),
                                dt.getMonthTo_Persian(), dt.getDayTo_Persian());
                String fdate = "تا تاریخ";
                linearTwoCol = absPrint.createLinearTwoCol(reportDate, fdate);


                String fromTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts()));
                linearTwoColFirsDate = absPrint.createLinearTwoCol(fromTime, "از ساعت");

                String toTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour_To()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts_To()));
                linearTwoColSecondDate = absPrint.createLinearTwoCol(toTime, "تا ساعت");


            } else if (dt.getHour_To() > 0 && dt.getHour() > 0) {
                linearOnecolSmall = absPrint.createLinearOneCol(persianTitleSpaced + " - " + "بازه ساعتی", textSize);
                MyApplication.getInstance().setCurrent_lang_items(0);

                //***********DATE TIME
                String fromTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts()));
                linearTwoColFirsDate = absPrint.createLinearTwoCol(fromTime, "از ساعت");

                String toTime = String.format("%1$s:%2$s", Calender.get_Instance().checkDateDigit(dt.getHour_To()),
                        Calender.get_Instance().checkDateDigit(dt.getMinuts_To()));
                linearTwoColSecondDate = absPrint.createLinearTwoCol(toTime, "تا ساعت");
                dateTitle = "تاریخ";
                linearTwoCol = null;
            } else if (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0) {
                linearOnecolSmall = absPrint.createLinearOneCol(persianTitleSpaced + " - " + "بازه تاریخی", textSize);

                //***********DATE TIME
                String reportDate = (dt == null) ? generateReportDate() :
                        generateReportDate(dt.getYear(), dt.getYearTo_Persian(),
                                dt.getMonthTo_Persian(), dt.getDayTo_Persian());
                String fdate = "تا تاریخ";
                linearTwoCol = absPrint.createLinearTwoCol(reportDate, fdate);

                linearTwoColFirsDate = null;
                linearTwoColSecondDate = null;
            } else {
                linearOnecolSmall = absPrint.createLinearOneCol(persianTitleSpaced + " - " + "بازه روز", textSize);
                dateTitle = "تاریخ";
                linearTwoCol = null;
                linearTwoColFirsDate = null;
                linearTwoColSecondDate = null;
            }
        }

        //***********DATE TIME
        String reportDate = (dt == null) ? generateReportDate() :
                generateReportDate(dt.getYear(), dt.getYear_Persian(),
                        dt.getMonth_Persian(), dt.getDay_Persian());
        LinearLayout finalLinearDate = absPrint.createLinearTwoCol(reportDate, dateTitle);


        //*** Assemble all sections together


        List<View> reportHeader = new ArrayList<View>();

        if (IBussines.PrePrintStatus.NoPrePrint == MyApplication.getInstance().prePrintStatus || isForView
                || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            reportHeader.add(linearLogo);
        }
        reportHeader.add(linearTwoColSmall);
        reportHeader.add(linearTwoColTerminal);
        reportHeader.add(linearTwoColprintTime);
        reportHeader.add(linearOnecolSmall);
        reportHeader.add(finalLinearDate);

        if (dt != null && (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0))
            reportHeader.add(linearTwoCol);
        if (dt != null && (dt.getHour_To() > 0 && dt.getHour() > 0)) {
            reportHeader.add(linearTwoColFirsDate);
            reportHeader.add(linearTwoColSecondDate);
        }

        return reportHeader;

    }

    /**
     * Today's date in the Persian calendar, used when no filter was chosen.
     */
    private String generateReportDate() {

        return Calender.get_Instance().GetCurrentDateShamsi();

    }

    /**
     * Formats the given Persian year, month and day as year/month/day, with month and day passed
     * through checkDateDigit. The Gregorian year acts only as a switch: 0 means no date was
     * chosen, and today's date is returned instead.
     */
    private String generateReportDate(int year, int persianYear, int persianMonth, int persianDay) {
        String date;
        if (year == 0)
            date = Calender.get_Instance().GetCurrentDateShamsi();
        else {
            // Sets the language selector to 0 before formatting; the report methods restore 1 when
            // they finish.
            MyApplication.getInstance().setCurrent_lang_items(0);
            date = String.format("%1$d/%2$s/%3$s",
                    persianYear,
                    Calender.get_Instance().checkDateDigit(persianMonth),
                    Calender.get_Instance().checkDateDigit(persianDay));
        }

        return date;
    }


    /**
     * Bottom of every receipt and report. On pre-printed paper it prints the logo at the bottom
     * instead of the top; with no pre-print it adds white space sized per device. In any other
     * state, including pre-print on screen, the footer is an empty layout.
     */
    private View generateFooter() {
        LinearLayout linearL = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        absPrint.createLine();
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.PrePrint && !isForView) {
            // One device name gets a 40-pixel white gap above the bottom logo.
            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A920"))
                linearL.addView(absPrint.createEmptyLine(40));
            linearL.addView(absPrint.createLinearLogo());
        } else {
            // The white space adds up: 20 pixels always, then 55 for the Newland brand, or 30 for
            // the PAX brand plus 15 or 55 for two device names. Example: a PAX device named A920
            // gets 20 + 30 + 55 = 105 pixels. The brand comes from MyApplication.terminalInfo, the
            // names from the SDK terminal info, and a device named N850 also gets three empty text
            // rows.
            if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint) {
                absPrint.createLinearOneCol("", -1);
                LinearLayout empty2 = absPrint.createLinearOneCol("", -1);
                LinearLayout empty3 = absPrint.createLinearOneCol("", -1);
                LinearLayout empty4 = absPrint.createLinearOneCol("", -1);

                linearL.addView(absPrint.createEmptyLine(20));
                if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.Newland)
                    linearL.addView(absPrint.createEmptyLine(55));
                if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.PAX) {
                    linearL.addView(absPrint.createEmptyLine(30));
                    if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80"))
                        linearL.addView(absPrint.createEmptyLine(15));
                    if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A920"))
                        linearL.addView(absPrint.createEmptyLine(55));
                }
                CustomLogger.get_Instance().Debug("Controller", "PrintController", "Action", "generateFooter", "Message: ***Device name -> ", MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName());
                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("N850")) {
                    linearL.addView(empty2);
                    linearL.addView(empty3);
                    linearL.addView(empty4);
                }
            }
        }
        return linearL;
    }

    /**
     * Footer for a copy type: the bottom logo on pre-printed paper, otherwise whatever
     * generateFooter() builds for the current state.
     */
    private View generateFooter(PrintType type) {
        LinearLayout linearL = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        absPrint.createLine();
        absPrint.createLinearOneCol("\u0627\u0645\u0636\u0627 \u0645\u0634\u062a\u0631\u06cc", textSize);
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.PrePrint && !isForView) {
            linearL.addView(absPrint.createLinearLogo());
        } else {
            linearL.addView(generateFooter());
        }
        return linearL;
    }

    /**
     * Count and sum rows built from the running totals. The identifier form of the service name is
     * used whenever the transaction's identifier is not exactly the empty string, so a null
     * identifier also takes that form. The discount and net rows appear only when discountAmount
     * is positive.
     */
    private List<View> generateCount(Transactions transactions) {
        String serviceName;
        if (!Objects.equals(transactions.getShenase(), "")) {
            serviceName = _serviceManager.GetServiceNameOnly(TransactionType.values()[transactions.getTransactionType()], "shenase");
        } else {
            serviceName = _serviceManager.GetServiceNameOnly(TransactionType.values()[transactions.getTransactionType()]);
        }
        // counterBody is the number of generateBody calls on this controller so far, not the size
        // of the list being reported.
        LinearLayout linearCount = absPrint.createLinearTwoCol(String.valueOf(counterBody), "\u062a\u0639\u062f\u0627\u062f " + serviceName);
        String amountTitle = String.format("\u062c\u0645\u0639 " + serviceName);
        LinearLayout linearAmount;
        if (isForView) {
            linearAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(amount)), amountTitle, -1, textSizeBold);
            linearAmount.setBackgroundColor(Color.BLACK);
        } else {
            linearAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(amount)), amountTitle, Color.BLACK, textSizeBold);
            linearAmount.setBackgroundColor(Color.WHITE);
        }
        List<View> view = new ArrayList<>();
        view.add(linearCount);
        view.add(linearAmount);
        if (discountAmount > 0) {
            String discountAmountTitle = String.format("\u062c\u0645\u0639 \u062a\u062e\u0641\u06cc\u0641");
            String netAmountTitle = String.format("\u062c\u0645\u0639 \u067e\u0631\u062f\u0627\u062e\u062a\u06cc");
            LinearLayout linearDiscountAmount;
            LinearLayout linearNetAmount;
            if (isForView) {
                linearDiscountAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(discountAmount)), discountAmountTitle, -1, textSizeBold);
                linearDiscountAmount.setBackgroundColor(Color.BLACK);
                linearNetAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(netAmount)), netAmountTitle, -1, textSizeBold);
                linearNetAmount.setBackgroundColor(Color.BLACK);
            } else {
                linearDiscountAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(discountAmount)), discountAmountTitle, Color.BLACK, textSizeBold);
                linearDiscountAmount.setBackgroundColor(Color.WHITE);
                linearNetAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(netAmount)), netAmountTitle, Color.BLACK, textSizeBold);
                linearNetAmount.setBackgroundColor(Color.WHITE);
            }
            view.add(linearDiscountAmount);
            view.add(linearNetAmount);
        }
        return view;
    }


    /**
     * Count rows for charge reports, computed from the list itself rather than the running totals.
     * Approved charges with a pin are counted as pin charges and those without as direct charges,
     * and each kind gets its count and sum rows only when it has at least one entry.
     */
    private List<View> generateCountForCharge(List<Transactions> transactionsList) {
        List<View> view = new ArrayList<>();
        view.add(absPrint.createLinearOneCol("\u06af\u0632\u0627\u0631\u0634 \u06a9\u0644\u06cc \u062a\u0631\u0627\u06a9\u0646\u0634\u200c\u0647\u0627", textSize));
        int countCharge = 0;
        int countDirectCharge = 0;
        long forChargeAmount = 0;
        long forDirectChargeAmount = 0;


        long forChargeAffAmount = 0;
        long forDirectChargeAffAmount = 0;
        for (Transactions transaction : transactionsList) {

            // only approved transactions are counted
            if (transaction.getSwitchResponseCode() != 0) {
                continue;
            }

            // Example: two approved pin charges of 50,000 with affAmount 45,000 each give a count
            // of 2, an amount sum of 100,000 and an aff sum of 90,000.
            if (transaction.getTransactionType() == TransactionType.Charge.getValue() && transaction.getPin() != null) {
                countCharge++;
                forChargeAmount += transaction.getAmount();
                forChargeAffAmount += transaction.getAffAmount();

            } else if (transaction.getTransactionType() == TransactionType.Charge.getValue() && transaction.getPin() == null) {
                countDirectCharge++;
                forDirectChargeAmount += transaction.getAmount();
                forDirectChargeAffAmount += transaction.getAffAmount();
            }
        }
        if (countCharge > 0) {
            view.add(absPrint.createLinearTwoCol(String.valueOf(countCharge), "\u062a\u0639\u062f\u0627\u062f \u0634\u0627\u0631\u0698", textSize));
            LinearLayout linearAmountCharge = null;
            if (isForView) {
                linearAmountCharge = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forChargeAmount)), "\u062c\u0645\u0639 \u0634\u0627\u0631\u0698", -1, textSizeBold);
                linearAmountCharge.setBackgroundColor(Color.BLACK);
            } else {
                linearAmountCharge = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forChargeAmount)), "\u062c\u0645\u0639 \u0634\u0627\u0631\u0698", Color.BLACK, textSizeBold);
                linearAmountCharge.setBackgroundColor(Color.WHITE);
            }
            view.add(linearAmountCharge);


            // Discount and net rows appear only when the two sums differ; continuing the example,
            // the discount row shows 10,000 and the net row 90,000.
            if (forChargeAmount != forChargeAffAmount) {

                if (isForView) {
                    String discountAmountTitle = String.format("\u062c\u0645\u0639 \u062a\u062e\u0641\u06cc\u0641");
                    LinearLayout linearDiscountAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forChargeAmount - forChargeAffAmount)), discountAmountTitle, -1, textSizeBold);
                    linearDiscountAmount.setBackgroundColor(Color.BLACK);
                    view.add(linearDiscountAmount);
                    String netAmountTitle = String.format("\u062c\u0645\u0639 \u067e\u0631\u062f\u0627\u062e\u062a\u06cc");
                    LinearLayout linearNetAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forChargeAffAmount)), netAmountTitle, -1, textSizeBold);
                    linearNetAmount.setBackgroundColor(Color.BLACK);
                    view.add(linearNetAmount);
                } else {

                    String discountAmountTitle = String.format("\u062c\u0645\u0639 \u062a\u062e\u0641\u06cc\u0641");
                    LinearLayout linearDiscountAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forChargeAmount - forChargeAffAmount)), discountAmountTitle, Color.BLACK, textSizeBold);
                    linearDiscountAmount.setBackgroundColor(Color.WHITE);
                    view.add(linearDiscountAmount);
                    String netAmountTitle = String.format("\u062c\u0645\u0639 \u067e\u0631\u062f\u0627\u062e\u062a\u06cc");
                    LinearLayout linearNetAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forChargeAffAmount)), netAmountTitle, Color.BLACK, textSizeBold);
                    linearNetAmount.setBackgroundColor(Color.WHITE);
                    view.add(linearNetAmount);

                }
            }


        }
        // Direct charges follow the same rules as pin charges, with their own labels.
        if (countDirectCharge > 0) {
            view.add(absPrint.createLinearTwoCol(String.valueOf(countDirectCharge), "\u062a\u0639\u062f\u0627\u062f \u0634\u0627\u0631\u0698 \u0645\u0633\u062a\u0642\u06cc\u0645", textSize));
            LinearLayout linearAmountDirectCharge = null;
            if (isForView) {
                linearAmountDirectCharge = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forDirectChargeAmount)), "\u062c\u0645\u0639 \u0634\u0627\u0631\u0698 \u0645\u0633\u062a\u0642\u06cc\u0645", -1, textSizeBold);
                linearAmountDirectCharge.setBackgroundColor(Color.BLACK);
                view.add(linearAmountDirectCharge);
            } else {
                linearAmountDirectCharge = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forDirectChargeAmount)), "\u062c\u0645\u0639 \u0634\u0627\u0631\u0698 \u0645\u0633\u062a\u0642\u06cc\u0645", Color.BLACK, textSizeBold);
                linearAmountDirectCharge.setBackgroundColor(Color.WHITE);
                view.add(linearAmountDirectCharge);

            }

            if (forDirectChargeAmount != forDirectChargeAffAmount) {

                if (isForView) {
                    String discountAmountTitle = String.format("\u062c\u0645\u0639 \u062a\u062e\u0641\u06cc\u0641");
                    LinearLayout linearDiscountAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forDirectChargeAmount - forDirectChargeAffAmount)), discountAmountTitle, -1, textSizeBold);
                    linearDiscountAmount.setBackgroundColor(Color.BLACK);
                    view.add(linearDiscountAmount);
                    String netAmountTitle = String.format("\u062c\u0645\u0639 \u067e\u0631\u062f\u0627\u062e\u062a\u06cc");
                    LinearLayout linearNetAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forDirectChargeAffAmount)), netAmountTitle, -1, textSizeBold);
                    linearNetAmount.setBackgroundColor(Color.BLACK);
                    view.add(linearNetAmount);
                } else {
                    String discountAmountTitle = String.format("\u062c\u0645\u0639 \u062a\u062e\u0641\u06cc\u0641");
                    LinearLayout linearDiscountAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forDirectChargeAmount - forDirectChargeAffAmount)), discountAmountTitle, Color.BLACK, textSizeBold);
                    linearDiscountAmount.setBackgroundColor(Color.WHITE);
                    view.add(linearDiscountAmount);
                    String netAmountTitle = String.format("\u062c\u0645\u0639 \u067e\u0631\u062f\u0627\u062e\u062a\u06cc");
                    LinearLayout linearNetAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(forDirectChargeAffAmount)), netAmountTitle, Color.BLACK, textSizeBold);
                    linearNetAmount.setBackgroundColor(Color.WHITE);
                    view.add(linearNetAmount);
                }
            }
        }
        return view;
    }

    /**
     * One transaction block for the reports: date, service name, reference, masked card and
     * amount, then a separator. Building it also updates counterBody and the amount totals, so
     * each call counts once in the later count rows whether or not the block is printed.
     */
    private View generateBody(Transactions transactions, boolean isReprint) {
        LinearLayout linearL = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout linearDate = absPrint.createLinearOneCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transactions.getDateTime()).longValue())), textSize);
        String reprintTitle;
        if (isReprint) {
            reprintTitle = " - " + _context.getResources().getString(R.string.lbl_reprint);
        } else {
            reprintTitle = "";
        }
        LinearLayout linearServiceName;
        // Bill payments whose bill type has four @-separated parts use the fourth part as a
        // 1-based BillType index; other bill payments fall back to the plain service name.
        if (transactions.getTransactionType() == TransactionType.BillPayment.getValue()) {
            // the fourth part of the bill type holds the 1-based bill type index
            String[] billTypeParts = transactions.getBillType().split("@");
            linearServiceName = billTypeParts.length == 4
                    ? absPrint.createLinearOneCol(_serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()], BillType.values()[Integer.parseInt(billTypeParts[3]) - 1]) + reprintTitle, textSize)
                    : absPrint.createLinearOneCol(_serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]) + reprintTitle, textSize);
        } else {
            linearServiceName = absPrint.createLinearOneCol(_serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]) + reprintTitle, textSize);
        }
        absPrint.createLinearTwoCol("0", "\u0634\u0645\u0627\u0631\u0647 \u0634\u06cc\u0641\u062a");
        absPrint.createLinearTwoCol(checkDigitSerialNumber(transactions.getSerialNumber()), "\u0633\u0631\u06cc\u0627\u0644 \u062a\u0631\u0627\u06a9\u0646\u0634");
        // Example: an amount of 200,000 with affAmount 180,000 adds 200,000 to amount, 20,000 to
        // discountAmount and 180,000 to netAmount; with affAmount 0 the full 200,000 goes to
        // netAmount and discountAmount is unchanged.
        amount += transactions.getAmount();
        if (transactions.getAffAmount() > 0) {
            discountAmount += transactions.getAmount() - transactions.getAffAmount();
            netAmount += transactions.getAffAmount();
        } else {
            netAmount += transactions.getAmount();
        }
        counterBody++;
        LinearLayout linearAmount;
        if (isForView) {
            linearAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(transactions.getAmount())), "\u0645\u0628\u0644\u063a", -1, textSize);
            linearAmount.setBackgroundColor(Color.BLACK);
        } else {
            linearAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(transactions.getAmount())), "\u0645\u0628\u0644\u063a", Color.BLACK, textSize);
            linearAmount.setBackgroundColor(Color.WHITE);
        }
        // The reference is padded to 12 digits; the card is masked, with the -**- form on screen.
        LinearLayout linearReferenceNumber = absPrint.createLinearTwoCol(generateRefrenceNumber(transactions.getReferenceNumber()), "\u0634\u0645\u0627\u0631\u0647 \u0645\u0631\u062c\u0639");
        LinearLayout linearPan = absPrint.createLinearTwoCol(panGenerate(transactions.getPan(), isForView), "\u0633\u0627\u0645\u0627\u0646");
        View line = absPrint.createLine();
        linearL.addView(linearDate);
        linearL.addView(linearServiceName);
        linearL.addView(linearReferenceNumber);
        linearL.addView(linearPan);
        linearL.addView(linearAmount);
        linearL.addView(line);
        return linearL;
    }

    /**
     * Dotted separator between report blocks, 5 pixels high with a 20-pixel top margin. The dotted
     * drawable set last replaces the black background colour set first.
     */
    private View BlankLine() {
        View view = new View(_context);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
        view.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, 20, 0, 0);
        view.setLayoutParams(layoutParams);
        view.setBackground(_context.getResources().getDrawable(R.drawable.dotted_line));
        return view;
    }


    /**
     * Settlement-detail receipt built from the transaction's response description, which holds the
     * account number before the first @ and the cycle data that ShaparkSettelmentController
     * parses. Each cycle becomes a titled block of date|track and amount rows, followed by a total
     * row and the footer.
     */
    View printShaparakSettelment(Transactions transactions, boolean isForThirdParty) {

        LinearLayout layout_Base = absPrint.createLinearLayout(LinearLayout.VERTICAL);

        LinearLayout logo = absPrint.createLinearLogo();
        LinearLayout tid = absPrint.createLinearTwoCol(MyApplication.getInstance().posConfig.getTerminalId(), "شماره پایانه");
        LinearLayout debTime = absPrint.createLinearTwoCol(Calender.get_Instance().GetCurrentDateTimeShamsi(), "زمان چاپ");
        LinearLayout shaparakSettelment = absPrint.createLinearOneCol("ریز واریز شاپرک", textSize);
        View lineforSettelment = absPrint.createLine();

        ShaparkSettelmentController shaparkSettelmentController = new ShaparkSettelmentController(_context);

        List<ShaparkSettelmentController.ShaparakSettelmentCycle> cycles = shaparkSettelmentController.GetShaparkCycle(transactions.getSwitchResponseDescription());

        // The settlement date shown is that of the first item of the first parsed cycle, so a
        // parsed list with no cycle or a cycle with no item throws.
        LinearLayout shaparakSettelmentDate = cycles != null ?
                absPrint.createLinearTwoCol(cycles.get(0).getShaparakSettelmentItemsList().get(0).getDateTime(), "تاریخ تسویه")
                : absPrint.createLinearTwoCol("1396/08/09", "تاریخ تسویه");


        LinearLayout shaparakSettelmentAccountNumber;
        // The account number is the text before the first @ in the description.
        if (!transactions.getSwitchResponseDescription().isEmpty()) {
            String[] arrSplit = transactions.getSwitchResponseDescription().split("@");
            String accountNumber = arrSplit[0];
            shaparakSettelmentAccountNumber = absPrint.createLinearTwoCol(accountNumber, "شماره حساب");
        } else {
            shaparakSettelmentAccountNumber = absPrint.createLinearTwoCol("814-8000-1212121212", "شماره حساب");
        }
        // Inverted column header above the item rows, white text on black in both modes.
        LinearLayout hearderReport = absPrint.createLinearTwoCol(String.format(" %1$s", "مبلغ"), "کد رهگیری | تاریخ", Color.WHITE, textSize);
        hearderReport.setBackgroundColor(Color.BLACK);
        LinearLayout reportTitle = absPrint.createLinearOneCol("چرخه واریز دوم", textSize);
        View reportLine = absPrint.createLine();


        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            layout_Base.addView(logo);
        }
        layout_Base.addView(tid);
        layout_Base.addView(debTime);
        layout_Base.addView(shaparakSettelment);
        layout_Base.addView(lineforSettelment);
        layout_Base.addView(shaparakSettelmentDate);
        layout_Base.addView(shaparakSettelmentAccountNumber);
        layout_Base.addView(hearderReport);
        // Zeroed right before the items are built, so building this receipt twice on one
        // controller does not double the total.
        shaparakSettelmentTotalAmount = 0;
        List<View> reportItems = cycleShaparakSettelment(transactions);

        for (View item : reportItems) {
            layout_Base.addView(item);
        }

        layout_Base.addView(reportLine);

        long longCount = Long.parseLong(String.valueOf(shaparakSettelmentTotalAmount));
        String amount = NumberFormat.getNumberInstance(Locale.US).format(longCount);
        layout_Base.addView(absPrint.createLinearTwoCol(String.format("%1$s %2$s", amount, _context.getResources().getString(R.string.lbl_Currency)), "مجموع"));
        layout_Base.addView(generateFooter());
        // Extra blank row after the footer when pre-printing is off.
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint) {
            layout_Base.addView(absPrint.createLinearOneCol("", Color.WHITE));
        }
        return layout_Base;
    }

    /**
     * Parses the response description again and returns one view per cycle in parse order;
     * building each view adds its items to shaparakSettelmentTotalAmount.
     */
    List<View> cycleShaparakSettelment(Transactions transactions) {
        List<View> viewList = new ArrayList<View>();

        ShaparkSettelmentController shaparkSettelmentController = new ShaparkSettelmentController(_context);
        for (ShaparkSettelmentController.ShaparakSettelmentCycle shaparakSettelmentCycle : shaparkSettelmentController.GetShaparkCycle(transactions.getSwitchResponseDescription())) {
            viewList.add(createShaparakSettelmentitemsView(shaparakSettelmentCycle));
        }
        return viewList;
    }

    /**
     * Cycle block: title, separator and one row per item. Each item amount goes through
     * RemoveBeforZero and must then parse as a long, or NumberFormatException leaves the method; a
     * parsed 1500000 adds 1500000 to the total and prints as 1,500,000.
     */
    View createShaparakSettelmentitemsView(ShaparkSettelmentController.ShaparakSettelmentCycle shaparakSettelmentCycle) {

        LinearLayout layout_Base = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout shaparakSettelmentTitle = absPrint.createLinearOneCol(shaparakSettelmentCycle.getCycle(), textSize);
        View line = absPrint.createLine();

        layout_Base.addView(shaparakSettelmentTitle);
        layout_Base.addView(line);
        for (ShaparkSettelmentController.ShaparakSettelmentItems items : shaparakSettelmentCycle.getShaparakSettelmentItemsList()) {
            String amount = AmountHelper.get_Instance().RemoveBeforZero(items.getAmount());
            shaparakSettelmentTotalAmount += Long.parseLong(amount);
            String data = NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(amount));
            layout_Base.addView(absPrint.createLinearTwoCol(data, items.getDateTime() + "|" + items.getTrackNumber()));
        }

        return layout_Base;
    }

    /**
     * Device information report: connection type and priority, the dial-up settings when dial-up
     * is on, terminal id, server address and port, device serial, software name and version, then
     * the footer.
     */
    View printSerial() {
        LinearLayout base_layout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout logo = absPrint.createLinearLogo();
        LinearLayout title = absPrint.createLinearOneCol("گزارش اطلاعات دستگاه", textSize);
        LinearLayout date = absPrint.createLinearOneCol(Calender.get_Instance().GetCurrentDateTimeShamsi(), textSize);
        View line = absPrint.createLine();

        LinearLayout dialupNumber = null;
        LinearLayout firstPhoneNumber = null;
        LinearLayout secondPhoneNumber = null;

        String platform;
        // The two named network types print as APN labels; any other type prints its enum name.
        switch (MyApplication.getInstance().networkType) {
            case MTN:
                platform = "APN-MTN";
                break;
            case MCI:
                platform = "APN-MCI";
                break;
            default:
                platform = MyApplication.getInstance().networkType.toString();
                break;
        }
        String connectionSrc = "شبکه";
        // With dial-up enabled and no network connection available, the report shows HDLC and the
        // modem as the active link.
        if (MyApplication.getInstance().isDialUp) {
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {
                platform = "HDLC";
                connectionSrc = "مودم";
            }

            // Empty dial-up settings print as six dashes instead of a blank cell.
            dialupNumber = absPrint.createLinearTwoCol(
                    TextUtils.isEmpty(SharedPreferenceHelper.getInstance(_context).get().getNii())
                            ? "------" : SharedPreferenceHelper.getInstance(_context).get().getNii(), "کد شبکه داده");

            firstPhoneNumber = absPrint.createLinearTwoCol(
                    TextUtils.isEmpty(SharedPreferenceHelper.getInstance(_context).get().getFirstphoneNumber())
                            ? "------" : SharedPreferenceHelper
                            .getInstance(_context).get().getFirstphoneNumber(), "تلفن 1");

            secondPhoneNumber = absPrint.createLinearTwoCol(TextUtils.isEmpty(SharedPreferenceHelper
                    .getInstance(_context).get().getSecondphoneNumber())
                    ? "------" : SharedPreferenceHelper
                    .getInstance(_context).get().getSecondphoneNumber(), "تلفن 2");
        }

        LinearLayout networkPlatfrom = absPrint.createLinearTwoCol(platform, "نوع ارتباط جاری");
        LinearLayout networkConnection = absPrint.createLinearTwoCol(connectionSrc, "اولویت ارتباط");
        LinearLayout terminalID = absPrint.createLinearTwoCol(MyApplication.getInstance().posConfig.getTerminalId(), "شماره پایانه");
        LinearLayout ipSwitch = absPrint.createLinearTwoCol(MyApplication.getInstance().posConfig.getIpSwitch(), "آدرس سرور");
        LinearLayout portSwitch = absPrint.createLinearTwoCol(MyApplication.getInstance().posConfig.getPortSwitch(), "پورت سرور");
        LinearLayout deviceSerial = absPrint.createLinearTwoCol(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceSerial(), "سریال دستگاه");
        LinearLayout PN = absPrint.createLinearTwoCol(MyApplication.getInstance().PartNumber, "کد محصول");
        LinearLayout SoftWareName = absPrint.createLinearTwoCol("Demo Terminal", "نرم افزار");
        LinearLayout SoftWareVersion = absPrint.createLinearTwoCol(MyApplication.getInstance().VersionNumber, "نسخه");

        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            base_layout.addView(logo);
        }
        base_layout.addView(title);
        base_layout.addView(date);
        base_layout.addView(line);
        base_layout.addView(networkPlatfrom);
        base_layout.addView(networkConnection);
        if (MyApplication.getInstance().isDialUp) {
            base_layout.addView(dialupNumber);
            base_layout.addView(firstPhoneNumber);
            base_layout.addView(secondPhoneNumber);
        }
        base_layout.addView(terminalID);
        base_layout.addView(ipSwitch);
        base_layout.addView(portSwitch);
        base_layout.addView(deviceSerial);
        base_layout.addView(SoftWareName);
        base_layout.addView(SoftWareVersion);
        base_layout.addView(generateFooter());
        return base_layout;
    }

    /**
     * Bill receipts: code 0 is success, 104 prints the timeout receipt with the pin failure
     * message, anything else the failed receipt.
     */
    View billPayment(Transactions transactions, PrintType printType, boolean isForThirdParty) {
        switch (transactions.getSwitchResponseCode()) {
            case 0:
                return billPaymentSuccess(transactions, isForThirdParty);
            case 104:
                return TimeOutTransaction(transactions, isForThirdParty, _context.getString(R.string.lbl_charge_pin_fiald_message));
            default:
                return FailedTransaction(transactions, printType, isForThirdParty);
        }
    }

    /**
     * Successful bill-payment receipt. The bill type string is split on @: part 0 is the bill id,
     * part 1 the payment id, part 2 the phone number or the text null, and part 3, when present,
     * the 1-based BillType index. Parts 0 to 2 are read in every case, so a value with fewer than
     * three parts throws.
     */
    View billPaymentSuccess(Transactions transactions, boolean TypeReprint) {

        LinearLayout base_layout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout logo = absPrint.createLinearLogo();
        LinearLayout merchantPhoneNumber = null;

        try {
            merchantPhoneNumber = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), (String) InternalStorage.readObject(_context, "MerchantName"));
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        }


        String rePrintMessage = "";
        if (TypeReprint) {
            rePrintMessage = " - " + _context.getResources().getString(R.string.lbl_reprint);
        }

        String[] explodedBillType = transactions.getBillType().split("@");

        String txt_SpatialTitle = "شماره تلفن";
        LinearLayout billTypeName_LayOut = null;
        //بسته بندی نام نوع قبض - نوع بن
        if (explodedBillType.length == 4) {
            String serviceName = _serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()], BillType.values()[Integer.parseInt(explodedBillType[3]) - 1]);

            billTypeName_LayOut = absPrint.createLinearOneCol(serviceName + rePrintMessage, textSize);

            // Mobile bills label the phone row as a mobile number; landline and other bill types
            // keep the telephone label.
            if (BillType.values()[Integer.parseInt(explodedBillType[3]) - 1] == BillType.Mobile) {
                txt_SpatialTitle = "شماره همراه";
            } else if (BillType.values()[Integer.parseInt(explodedBillType[3]) - 1] == BillType.LandLine) {
                txt_SpatialTitle = "شماره تلفن";
            }
        } else {
            String serviceName = _serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]);
            billTypeName_LayOut = absPrint.createLinearOneCol(serviceName + rePrintMessage, textSize);
        }

        View line = absPrint.createLine();

        //  Description
        LinearLayout lay_Description = null;
        // The response description is the headline row at the bold bill-payment size, inverted on
        // screen.
        if (isForView) {
            lay_Description = absPrint.createLinearOneCol(transactions.getSwitchResponseDescription(), Color.WHITE, textSizeBold_billPayment);
            lay_Description.setBackgroundColor(Color.BLACK);
        } else {
            lay_Description = absPrint.createLinearOneCol(transactions.getSwitchResponseDescription(), Color.BLACK, textSizeBold_billPayment);
            lay_Description.setBackgroundColor(Color.WHITE);


        }


        //  Terminal Id
        LinearLayout lay_TerminalId = absPrint.createLinearTwoCol(transactions.getTerminalId(), "شماره پایانه");

        //  Transaction Serial Number
        LinearLayout lay_Reference = absPrint.createLinearTwoCol(checkDigitSerialNumber(transactions.getSerialNumber()), "سریال تراکنش");


        //  Number Phone
        LinearLayout lay_Spatial = absPrint.createLinearTwoCol(explodedBillType[2], txt_SpatialTitle);

        LinearLayout lay_BillId = absPrint.createLinearTwoCol(explodedBillType[0], "شناسه قبض");


        LinearLayout lay_PaymentId = absPrint.createLinearTwoCol(explodedBillType[1], "شناسه پرداخت");

        String bankName;
        if (transactions.getBank() != null && !transactions.getBank().equals(" ") && !transactions.getBank().isEmpty() && transactions.getBank().length() >= 2
                && !transactions.getBank().equalsIgnoreCase("")) {
            bankName = transactions.getBank();

        } else {
            BanksName banksharable = new BanksName();
            String banksName = banksharable.getBankName(transactions.getPan().substring(0, 6));
            if (banksName != null) {
                bankName = banksName;
            } else {
                bankName = "شماره کارت";
            }
        }

        // The unique Shaparak code is read from the terminal config only when the switch type is
        // not Sep2. The default literal means no code, and the receipt then shows the plain card
        // row.
        String ShaparakCode = "000000000";

        if (MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2) {
            TerminalConfigController tc = new TerminalConfigController(MyApplication.getInstance().context);
            TerminalInfoModel terminalModel = tc.GetTerminalInfo();
            if (terminalModel != null) {
                ShaparakCode = terminalModel.getUniqueShaparakCode();
            }
        }

        LinearLayout lay_PAN;
        // With a code, paper gets one dense row: the bank name is cut to 16 characters and joined
        // with the masked card by concatTwoStrings, the label carries the code, and the text is
        // two sizes smaller. Example: a 20-character bank name keeps its first 16 characters.
        if (!TextUtils.isEmpty(ShaparakCode) && !ShaparakCode.equals("000000000")) {
            String bankCard = "کدکارتخوان";
            // the bank name shares the line with the card number, so it is shortened
            String shortBankName = bankName.length() > 16 ? bankName.substring(0, 16) : bankName;
            lay_PAN = absPrint.createLinearTwoCol(concatTwoStrings(panGenerate(transactions.getPan(), isForView), shortBankName),
                    bankCard.concat(ShaparakCode), textSize - 2);
        } else {
            lay_PAN = absPrint.createLinearTwoCol(panGenerate(transactions.getPan(), isForView), bankName);
        }


        // Reference and terminal on one row, black text at base size in both modes.
        LinearLayout lay_TimeStamp = absPrint.createLinearTwoCol("مرجع: " + transactions.getReferenceNumber(), "پایانه: " + transactions.getTerminalId(), Color.BLACK, textSize);

        Long dateTime = Double.valueOf(transactions.getDateTime()).longValue();
        LinearLayout lay_Date = absPrint.createLinearTwoCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(dateTime)), "تاریخ");
        View view = createAmount(transactions.getAmount());

        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            base_layout.addView(logo);
        }
        if (merchantPhoneNumber != null)
            base_layout.addView(merchantPhoneNumber);
        base_layout.addView(billTypeName_LayOut);
        base_layout.addView(lay_Description);
        base_layout.addView(lay_TimeStamp);


        // The phone row is left out when part 2 is the text null.
        if (!explodedBillType[2].equals("null")) {
            base_layout.addView(lay_Spatial);
        }
        base_layout.addView(lay_BillId);
        base_layout.addView(lay_PaymentId);
        // Screen mode shows card and bank on one row and the code on a row of its own instead of
        // the dense paper row.
        if (!isForView) {
            base_layout.addView(lay_PAN);
        } else {
            base_layout.addView(absPrint.createLinearTwoCol(panGenerate(transactions.getPan(), isForView), bankName));
            if (!TextUtils.isEmpty(ShaparakCode) && !ShaparakCode.equals("000000000"))
                base_layout.addView(absPrint.createLinearTwoCol(ShaparakCode, "کد کارتخوان:"));
        }
        base_layout.addView(lay_Date);
        base_layout.addView(view);
        base_layout.addView(generateFooter());

        // Blank rows that pad the on-screen preview: one for the Newland brand and one for a
        // device named A930.
        if (isForView) {
            LinearLayout linearOneCol = absPrint.createLinearOneCol("", Color.WHITE);
            final LinearLayout linearOneCol2 = absPrint.createLinearOneCol("", Color.WHITE);
            if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.Newland) {
                base_layout.addView(linearOneCol);
            }

            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A930")) {
                base_layout.addView(linearOneCol2);
            }
        }


        return base_layout;
    }

    /**
     * Copy header: logo, merchant name and phone, service name with optional reprint label, the
     * copy type's description and a separator. It adds the logo without checking pre-print status,
     * and a failed storage read leaves out the merchant rows not yet built.
     */
    View Header(Transactions transactions, PrintType printType, boolean TypeReprint) {
        LinearLayout base_layout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout logo = absPrint.createLinearLogo();
        LinearLayout merchantName = null, merchantPhonNumber = null;
        try {
            merchantName = absPrint.createLinearOneCol((String) InternalStorage.readObject(_context, "MerchantName"), textSize);
            LinearLayout zipCode = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "ZipCode"), "کد پستی");
            merchantPhonNumber = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), "تلفن");
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        }
        String serviceName = "";
        try {
            serviceName = _serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]);
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccesState_Pin/serviceName", ex);
        }
        LinearLayout lay_Type;
        if (TypeReprint) {
            lay_Type = absPrint.createLinearOneCol(serviceName + " - " + _context.getResources().getString(R.string.lbl_reprint), textSize);
        } else {
            lay_Type = absPrint.createLinearOneCol(serviceName, textSize);
        }
        // The copy label comes from PrintType.getDescription for the print type's value.
        LinearLayout copy = absPrint.createLinearOneCol(PrintType.getDescription(printType.getValue()), textSize);
        View line = absPrint.createLine();
        base_layout.addView(logo);
        if (merchantName != null)
            base_layout.addView(merchantName);
        if (merchantPhonNumber != null)
            base_layout.addView(merchantPhonNumber);
        base_layout.addView(lay_Type);
        base_layout.addView(copy);
        base_layout.addView(line);

        return base_layout;
    }


    /**
     * Sale receipts: code 0 is success, -1 and 104 print the timeout receipt, anything else the
     * failed receipt. isPrePrint is passed on as the reprint flag.
     */
    View sale(Transactions transaction, PrintType printType, boolean isPrePrint) throws Exception
    {
        int rspCode = transaction.getSwitchResponseCode();
        switch (rspCode) {
            case (0):
                return saleSuccess(transaction, printType, isPrePrint);

            case (-1):
                return TimeOutTransaction(transaction, isPrePrint, _context.getString(R.string.lbl_charge_pin_fiald_message));
            case (104):
                return TimeOutTransaction(transaction, isPrePrint, _context.getString(R.string.lbl_charge_pin_fiald_message));
            default:
                return FailedTransaction(transaction, printType, isPrePrint);
        }
    }


    /**
     * Successful sale receipt. Rows in print order: logo by the usual rule, merchant, a
     * third-party status row, a reprint label, date with service and success word, reference and
     * terminal, identifiers, card row, settlement on the merchant copy, amount, paid amount,
     * customer-copy extra text and the footer.
     */
    View saleSuccess(Transactions transaction, PrintType printType, boolean isPrePrint)
    {
        LinearLayout parentLayout = absPrint.createLinearLayout(1);
        LinearLayout logoLayout = absPrint.createLinearLogo();
        LinearLayout merchentLayout = null;
        LinearLayout thirdPartyIdLayout= null;
        LinearLayout bankcLayout = null;
        LinearLayout PANLayout = null;
        View amountLayout = null;
        LinearLayout refrenceLayout = null;
        LinearLayout settlementLayout = null;
        LinearLayout shenaseLayout = null;

        LinearLayout newlandLayout = null;
        LinearLayout a930Layout = null;
        LinearLayout a920Layout = null;
        try {
            // The third-party status row is built only when a third-party request id exists.
            thirdPartyIdLayout = transaction.getThirdPartyRequestId() != null ? absPrint.createLinearOneCol("تراکنش موفق - غیرقطعی", textSize) : null;
            String phonMerchent = (String) InternalStorage.readObject(_context, "MerchantPhonNumber");
            String merchentName = (String) InternalStorage.readObject(_context, "MerchantName");
            merchentLayout = absPrint.createLinearTwoCol(phonMerchent, merchentName);
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessSate", e);
        }
        String serviceName = "";
        try {
            serviceName = _serviceManager.GetServiceName2(TransactionType.values()[transaction.getTransactionType()], printType, transaction.getShenase());
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessState_Pin/serviceName", e);
        }

        // Identifiers: semicolon-separated parts print one per line without the all-zero parts and
        // are then trimmed; a single all-zero identifier gives no row.
        String shenase = transaction.getShenase() != null && !TextUtils.isEmpty(transaction.getShenase()) ?
                transaction.getShenase() : "";
        if (!TextUtils.isEmpty(shenase)) {
            if (shenase.contains(";"))
            {
                String []shenseArray= shenase.split(";");
                String shenaseString="";
                for (String sh:shenseArray) {
                    if(!sh.matches("[0]+"))
                        shenaseString=shenaseString+sh+"\n";
                }
                shenase = shenaseString.trim();
                shenaseLayout = absPrint.createLinearTwoCol(shenase, "شناسه", textSize - 1);

            }
            else {

                if (!shenase.matches("[0]+"))
                shenaseLayout = absPrint.createLinearTwoCol(shenase.trim(), "شناسه", textSize - 1);

            }

        }
        Double d = Double.valueOf(transaction.getDateTime());
        Long longDate = d.longValue();
        // Date and the service name with the success word, the second cell bold through the
        // adaptive builder.
        bankcLayout = absPrint.createLinearTwoColRightBold(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(longDate)), serviceName + " موفق", textSize);
        refrenceLayout = absPrint.createLinearTwoCol("مرجع: " + transaction.getReferenceNumber(), "پایانه: " + transaction.getTerminalId(), Color.BLACK, textSize);

        String bankName = "";
        // Bank name fallback as in the other receipts: the stored name when it has two or more
        // characters, else a lookup by the first six card digits, else the generic card label.
        if (transaction.getBank()==null||transaction.getBank().equals(" ")||transaction.getBank().isEmpty()||transaction.getBank().length()<2||transaction.getBank().equalsIgnoreCase("")) {

            BanksName banks = new BanksName();
            bankName = banks.getBankName(transaction.getPan().substring(0, 6));
            if(bankName==null)
            {
                bankName="شماره کارت";
            }
        }
        else {
            bankName = transaction.getBank();
        }

        String shaparackCode ="000000000";
        TerminalInfoModel terminalInfoModel ;
        if(MyApplication.getInstance().switchType!= IBussines.SwitchType.Sep2){
            TerminalConfigController config = new TerminalConfigController(MyApplication.getInstance().context);
            terminalInfoModel =config.GetTerminalInfo();
            if(terminalInfoModel!=null)
            {
                shaparackCode=terminalInfoModel.getUniqueShaparakCode();
            }
        }

        if(!TextUtils.isEmpty(shaparackCode)&&!shaparackCode.equals("000000000")){
            String shortBankName = bankName.length() > 16 ? bankName.substring(0, 16) : bankName;
            PANLayout = absPrint.createLinearTwoCol(concatTwoStrings(panGenerate(transaction.getPan(), isForView), shortBankName),
                    "کدکارتخوان"+shaparackCode, textSize - 2);
        }
        else
        {
            PANLayout = absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName);

        }

        // Settlement number padded to 12 digits; it is added further down only for the merchant
        // copy.
        settlementLayout = absPrint.createLinearTwoCol(generateRefrenceNumber(transaction.getSettelmentNo()), "تسویه");
        amountLayout = createAmount((transaction.getAmount()));
        // A reprint copies textSizeBold_billPayment into textSizeBold, which affects this and
        // every later row that reads textSizeBold on this controller.
        if(isPrePrint)
            textSizeBold=textSizeBold_billPayment;
        if (isForView)
            absPrint.createLinearOneCol(generateResponseForThirdParty(transaction), Color.WHITE, textSizeBold).setBackgroundColor(Color.BLACK);
        else
            absPrint.createLinearOneCol(generateResponseForThirdParty(transaction), Color.BLACK, textSizeBold).setBackgroundColor(Color.WHITE);

        absPrint.createLinearTwoCol(checkDigitSerialNumber(transaction.getSerialNumber()), "سریال تراکنش");

        absPrint.createLine();
        absPrint.createEmptyLine();
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore)
            parentLayout.addView(logoLayout);

        if (merchentLayout != null)
            parentLayout.addView(merchentLayout);
        // The status row is added when the stored third-party status is 1.
        if (transaction.getIsCompleteThirdParty() == 1)
            parentLayout.addView(thirdPartyIdLayout);
        if (isPrePrint)
            parentLayout.addView(absPrint.createLinearOneCol("title", _context.getResources().getString(R.string.lbl_reprint), textSize));
        parentLayout.addView(bankcLayout);
        parentLayout.addView(refrenceLayout);
        if (shenaseLayout != null)
            parentLayout.addView(shenaseLayout);
        // Paper gets the dense card row when a code exists; screen mode splits card and code into
        // two rows.
        if (!isForView)
            parentLayout.addView(PANLayout);
        else {
            parentLayout.addView(absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName));
            if (!TextUtils.isEmpty(shaparackCode)&&!shaparackCode.equals("000000000")) {
                parentLayout.addView(absPrint.createLinearTwoCol(shaparackCode, "کد کارتخوان:"));
            }
        }

        // The settlement row goes on the merchant copy only, and only when the settlement number
        // is non-empty.
        if (printType == PrintType.Merchant) {
            if (!transaction.getSettelmentNo().isEmpty())
                parentLayout.addView(settlementLayout);
        }

        parentLayout.addView(amountLayout);


        // Paid row for any non-zero affAmount.
        if (transaction.getAffAmount()!=0 )
        {
            View PayAmountView = createAmountAff(transaction.getAffAmount(), "پرداختی");
            parentLayout.addView(PayAmountView);
        }


        // Extra receipt text goes only on the customer copy; the length test passes for any
        // non-empty string.
        if (transaction.getAddReciptData() != null && printType == PrintType.Customer) {
            if (!transaction.getAddReciptData().isEmpty() || transaction.getAddReciptData().length() > 1) {
                View addReciptLayout = generateAddReciptData(transaction.getAddReciptData());
                parentLayout.addView(addReciptLayout);
            }

        }
        parentLayout.addView(generateFooter());

        if (isForView) {
            // Blank padding lines for the on-screen preview of some devices
            newlandLayout = absPrint.createLinearOneCol("", Color.WHITE);
            a930Layout =  absPrint.createLinearOneCol("", Color.WHITE);
            a920Layout =  absPrint.createLinearOneCol("", Color.WHITE);
            if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.Newland) {
                parentLayout.addView(newlandLayout);
            }

            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().toLowerCase().equals("A930".toLowerCase())) {
                parentLayout.addView(a930Layout);
            }


            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A920")) {
                parentLayout.addView(a920Layout);
            }
        }
        parentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return parentLayout;
    }

    // Appends the last four and then the first six characters of txt1 to txt2
    private String concatTwoStrings(String txt1, String txt2) {
        // Example: txt1 603799**7890 and txt2 BankX give BankX7890**603799. txt1 needs at least
        // six characters, so the empty masked result for a null card number throws here.
        StringBuilder sb = new StringBuilder(txt2);
        String head = txt1.substring(0, 6);
        String tail = txt1.substring(txt1.length() - 4);

        for (int k = 0; k <= tail.length() - 1; k++)
            sb.append(tail.charAt(k));

        sb.append("**");

        for (int j = 0; j <= head.length() - 1; j++)
            sb.append(head.charAt(j));

        return sb.toString();
    }


    /**
     * Wraps free text in a vertical layout as one centred row at base size.
     */
    private View generateAddReciptData(String addReciptData) {
        LinearLayout rspLinearLayout = absPrint.createLinearLayout(1);
        rspLinearLayout.addView(absPrint.createLinearOneCol(addReciptData, textSize));
        return rspLinearLayout;
    }

    /**
     * Balance receipts: code 0 is success, 104 prints the timeout receipt, anything else the
     * failed receipt.
     */
    View balance(Transactions transaction, PrintType printType, boolean isPrePrint)
    {
        int rspCode = transaction.getSwitchResponseCode();
        if (rspCode == 0) {
            return balanceSuccess(transaction, isPrePrint);
        } else {
            switch (rspCode) {
                case (104):
                    return TimeOutTransaction(transaction, isPrePrint, _context.getString(R.string.lbl_charge_pin_fiald_message));
                default:
                    return FailedTransaction(transaction, printType, isPrePrint);
            }

        }
    }


    /**
     * Successful balance receipt: logo by the usual rule, merchant, title with optional reprint
     * label, date, reference and terminal, card row, balance amount, withdrawable amount when
     * positive, any extra receipt text, then the footer.
     */
    View balanceSuccess(Transactions transaction, boolean isPrePrint)
    {
        LinearLayout parentLayout = absPrint.createLinearLayout(1);
        LinearLayout logoLayout = absPrint.createLinearLogo();
        LinearLayout merchentLayout = null;
        LinearLayout dateLayout = null;
        LinearLayout PANLayout = null;
        View amountLayout = null;
        View withdrawAbelLayout = null;
        LinearLayout refrenceLayout = null;


        try {
            String phonMerchent = (String) InternalStorage.readObject(_context, "MerchantPhonNumber");
            String merchentName = (String) InternalStorage.readObject(_context, "MerchantName");
            merchentLayout = absPrint.createLinearTwoCol(phonMerchent, merchentName);
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessSate", e);
        }
        String bankName = "";
        if (transaction.getBank()==null||transaction.getBank().equals(" ")||transaction.getBank().isEmpty()||transaction.getBank().length()<2||transaction.getBank().equalsIgnoreCase("")) {

            BanksName banks = new BanksName();
            bankName = banks.getBankName(transaction.getPan().substring(0, 6));
            if(bankName==null)
            {
                bankName="شماره کارت";
            }
        }
        else {
            bankName = transaction.getBank();
        }
        String shaparackCode="000000000";
        TerminalInfoModel terminalInfoModel ;
        if(MyApplication.getInstance().switchType!= IBussines.SwitchType.Sep2){
            TerminalConfigController config = new TerminalConfigController(MyApplication.getInstance().context);
            terminalInfoModel =config.GetTerminalInfo();
            if(terminalInfoModel!=null)
            {
                shaparackCode=terminalInfoModel.getUniqueShaparakCode();
            }
        }


        if(!TextUtils.isEmpty(shaparackCode)&&!shaparackCode.equals("000000000"))
        {
            String shortBankName = bankName.length() > 16 ? bankName.substring(0, 16) : bankName;
            PANLayout = absPrint.createLinearTwoCol(concatTwoStrings(panGenerate(transaction.getPan(), isForView), shortBankName),
                    "کدکارتخوان"+shaparackCode, textSize - 2);
        }
        else
        {
            PANLayout = absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName);

        }



        // Title suffix built from two string resources; it is dropped when the response code is
        // not 0.
        String textResponseCode = " " + _context.getResources().getString(R.string.lbl_balance_wage) + _context.getResources().getString(R.string.lbl_Currency) + " ";
        if (transaction.getSwitchResponseCode() != 0) {
            textResponseCode = "";
        }
        LinearLayout stateCodeLayout = null;

        if (isPrePrint)
            stateCodeLayout = absPrint.createLinearOneCol("موجودی" + textResponseCode + " - " + _context.getResources().getString(R.string.lbl_reprint), textSize);
        else
            stateCodeLayout = absPrint.createLinearOneCol("موجودی" + textResponseCode, textSize);

        // Date row on its own, converted from the stored double dateTime.
        dateLayout = absPrint.createLinearOneCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transaction.getDateTime()).longValue())), textSize);
        absPrint.createLine();
        absPrint.createLinearTwoCol(checkDigitSerialNumber(transaction.getSerialNumber()), "سریال تراکنش");
        refrenceLayout = absPrint.createLinearTwoCol("مرجع: " + transaction.getReferenceNumber(), "پایانه: " + transaction.getTerminalId(), Color.BLACK, textSize);

        Double d = Double.valueOf(transaction.getDateTime());
        Long longDate = d.longValue();
        absPrint.createLinearTwoCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(longDate)), "تاریخ");
        absPrint.createLinearTwoCol(generateRefrenceNumber(transaction.getReferenceNumber()), "شماره مرجع");
        absPrint.createLinearTwoCol(transaction.getTraceNumber() + "/" + generateRefrenceNumber(transaction.getReferenceNumber()), "پیگیری/مرجع");
        absPrint.createLinearTwoCol(String.valueOf(transaction.getSwitchResponseCode()), transaction.getSwitchResponseDescription());
        // The balance uses the titled amount row, which is two sizes smaller on screen than on
        // paper.
        amountLayout = createAmount((transaction.getAmount()), "موجودی");
        // The withdrawable row is built and added only for a positive value.
        if (transaction.getWithdrawable() > 0)
        {
            withdrawAbelLayout = createAmount(transaction.getWithdrawable(), "قابل برداشت");
        }



        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore)
            parentLayout.addView(logoLayout);

        if (merchentLayout != null)
            parentLayout.addView(merchentLayout);
        parentLayout.addView(stateCodeLayout);
        parentLayout.addView(dateLayout);


        parentLayout.addView(refrenceLayout);
        if (!isForView)
            parentLayout.addView(PANLayout);
        else {
            parentLayout.addView(absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName));
            if (!TextUtils.isEmpty(shaparackCode)&&!shaparackCode.equals("000000000")) {
                parentLayout.addView(absPrint.createLinearTwoCol(shaparackCode, "کد کارتخوان:"));
            }
        }

        parentLayout.addView(amountLayout);
        if (transaction.getWithdrawable() > 0)
            parentLayout.addView(withdrawAbelLayout);
        // Unlike the sale receipt, extra receipt text is printed on every copy type.
        if (transaction.getAddReciptData() != null) {
            if (!transaction.getAddReciptData().isEmpty() || transaction.getAddReciptData().length() > 1) {
                View addReciptLayout = generateAddReciptData(transaction.getAddReciptData());
                parentLayout.addView(addReciptLayout);
            }

        }
        parentLayout.addView(generateFooter());

        if (isForView) {
            // Blank padding line for the on-screen preview
            parentLayout.addView(absPrint.createLinearOneCol("", Color.WHITE));
        }

        return parentLayout;
    }

    /**
     * Charge receipts: the charge group decides between the pin and top-up layouts and picks the
     * timeout message. A failed charge-group lookup is logged and returns null, which createForm
     * then turns into -1.
     */
    View charge(Transactions transaction, PrintType printType, boolean isPrePrint)
    {
        ChargeGroupModel chargeGroupModel ;
        try {
            ChargeController chargeController=new ChargeController(_context);
            chargeGroupModel= chargeController.GetChargeGroupModelByChargeModelId(transaction.getChargeModelId());
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "charge", e);
            return null;
        }
        int rspCode = transaction.getSwitchResponseCode();
        switch (rspCode) {
            case (0):
                // Success picks the pin receipt when the group's charge type is Pin, otherwise the
                // top-up receipt.
                return (chargeGroupModel.getChargeType() == ChargeType.Pin.getValue()) ?
                        ChargeSuccesState_Pin(transaction, chargeGroupModel, isPrePrint) :
                        ChargeSuccesState_Topup(transaction, chargeGroupModel, isPrePrint);
            case (104):
                return TimeOutTransaction(transaction, isPrePrint, (chargeGroupModel.getChargeType() == ChargeType.Pin.getValue()) ?
                        _context.getString(R.string.lbl_charge_pin_fiald_message)
                        :
                        _context.getString(R.string.lbl_charge_topup_fiald_message));
            default:
                return FailedTransaction(transaction, printType, isPrePrint);
        }
    }


    /**
     * Successful top-up receipt: logo by the usual rule, merchant, reprint label, service,
     * reference and terminal, card row, date, phone number, amount, paid amount when it differs,
     * and the footer.
     */
    View ChargeSuccesState_Topup(Transactions transaction , ChargeGroupModel chargeGroup , boolean isReprint) {
        
        // Gravity.CENTER_HORIZONTAL has the value 1, the same as LinearLayout.VERTICAL, so the
        // rows stack vertically.
        LinearLayout linearPrint = absPrint.createLinearLayout(Gravity.CENTER_HORIZONTAL);
        LinearLayout linearPrint_Logo = absPrint.createLinearLogo();
        LinearLayout linearMerchant = null;
        try {
            linearMerchant = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), (String) InternalStorage.readObject(_context, "MerchantName"));
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        }
        String serviceTyp = "";
        try{
            // The stored top-up type id is an ordinal into ChargeTopupType.values(); the service
            // name combines it with the charge group.
            serviceTyp = _serviceManager.GetServiceName2(TransactionType.values()[transaction.getTransactionType()], chargeGroup, ChargeTopupType.values()[transaction.getChargeTopupTypeId()]);
        }catch (Exception ex){
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccesState_Pin/serviceName", ex);
        }

        LinearLayout linearPartService = absPrint.createLinearOneCol(serviceTyp,textSize);

        LinearLayout linearPartTerminalInfo_Reference = absPrint.createLinearTwoCol(transaction.getTerminalId(), "شماره پایانه");

        String bankName = "";
        if (transaction.getBank() != null && !transaction.getBank().equals(" ") && !transaction.getBank().isEmpty() && transaction.getBank().length() >= 2 && !transaction.getBank().equalsIgnoreCase("")) {
            bankName = transaction.getBank();
        } else {
            bankName = new BanksName().getBankName(transaction.getPan().substring(0, 6));
            if (bankName == null)
                bankName = "شماره کارت";
        }


        LinearLayout linearPartCardNumberAndPrice ;

        // the unique Shaparak code is only looked up outside the Sep2 switch
        TerminalInfoModel terminalInfoModel;

        String shaparakCode;

        // Shaparak code lookup, skipped for the Sep2 switch; a missing terminal record keeps the
        // default literal, which means no code row.
        if ( MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2 ){

            TerminalConfigController terminalConfigController = new TerminalConfigController(MyApplication.getInstance().context);

            terminalInfoModel = terminalConfigController.GetTerminalInfo();

            if (terminalInfoModel != null)
                shaparakCode =  terminalInfoModel.getUniqueShaparakCode();
            else
                shaparakCode = "000000000";
        }else{
            shaparakCode = "000000000";
        }

        // Dense paper row when a code exists, built the same way as on the sale receipt.
        if (!TextUtils.isEmpty(shaparakCode) && ! shaparakCode.equals("000000000")){

            String shortBankName = bankName;
            if ( bankName.length() > 16 )
                shortBankName = bankName.substring(0,16);

            linearPartCardNumberAndPrice = absPrint.createLinearTwoCol(concatTwoStrings(panGenerate(transaction.getPan(),isForView),shortBankName), "کدکارتخوان"+shaparakCode, textSize-2);
        } else {
            linearPartCardNumberAndPrice = absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName);
        }

        LinearLayout linearPartReferenceId = generateRefrenceWithTrace(transaction.getReferenceNumber(),transaction.getTraceNumber());

        Long strDate = Double.valueOf(transaction.getDateTime()).longValue();
        LinearLayout linearPartDate = absPrint.createLinearTwoCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(strDate.longValue())), "تاریخ");

        if (transaction.getReferenceNumber()!=null)
            transaction.setReferenceNumber(transaction.getReferenceNumber());

        LinearLayout linearPartTerminalId = absPrint.createLinearTwoCol("مرجع: " + transaction.getReferenceNumber(), "پایانه: "+transaction.getTerminalId() , Color.BLACK, textSize);

        String phonHamrah = transaction.getPhoneNumber();
        // The mask is computed only for reprints, which need a phone number of at least 5
        // characters. For example, 09121234567 becomes 09121-**-4567.
        if(isReprint) {
            phonHamrah = phonHamrah.substring(0,5)+"-**-"+phonHamrah.substring(phonHamrah.length()-4);
        }
        LinearLayout linearPartPhone = absPrint.createLinearTwoCol(phonHamrah, "شماره همراه");

        View linearPartChargeAmount = null;
        linearPartChargeAmount = createAmount(transaction.getAmount());

        View linearPartSerialNumber = absPrint.createLinearTwoCol(checkDigitSerialNumber(transaction.getSerialNumber()), "سریال تراکنش");

        View linearPartBody;
        if(isForView)
            linearPartBody = absPrint.createLinearOneCol(transaction.getSwitchResponseDescription(), Color.WHITE);
        else
            linearPartBody = absPrint.createLinearOneCol(transaction.getSwitchResponseDescription(), Color.BLACK);

        if(isForView)
            linearPartBody.setBackgroundColor(Color.BLACK);
        else
            linearPartBody.setBackgroundColor(Color.WHITE);

        if( MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore)
            linearPrint.addView(linearPrint_Logo);
        if (linearMerchant != null)
            linearPrint.addView(linearMerchant);

        if (isReprint)
            linearPrint.addView(
                    absPrint.createLinearOneCol(_context.getResources().getString(R.string.lbl_reprint),textSize)
            );

        linearPrint.addView(linearPartService);

        linearPrint.addView(linearPartTerminalId);


        if (!isForView)
                linearPrint.addView(linearPartCardNumberAndPrice);
        else {
                linearPrint.addView(absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName));
                if (!TextUtils.isEmpty(shaparakCode) && ! shaparakCode.equals("000000000"))
                    linearPrint.addView(absPrint.createLinearTwoCol(shaparakCode,"کد کارتخوان:"));
        }

        linearPrint.addView(linearPartDate);

        linearPrint.addView(linearPartPhone);
        linearPrint.addView(linearPartChargeAmount);

        // Paid row only when affAmount is non-zero and differs from the amount.
        if (transaction.getAffAmount() != 0 && transaction.getAffAmount() != transaction.getAmount())
            linearPrint.addView(createAmountAff(transaction.getAffAmount(), "پرداختی"));
        linearPrint.addView(generateFooter());

        if(isForView){
            LinearLayout linearPart = absPrint.createLinearOneCol("", Color.WHITE);

            LinearLayout linearPart2 = absPrint.createLinearOneCol("", Color.WHITE);

            if ( MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.Newland )
                linearPrint.addView(linearPart);

            if ( MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().toLowerCase().equals("A930".toLowerCase()) )
                linearPrint.addView(linearPart2);
        }

        return linearPrint;

    }

    /**
     * Successful pin-charge receipt. It decrypts the stored pin, keeps its last pinChargeLen
     * characters and prints them two sizes above base, after the operator text and optional charge
     * serial and before the reference and terminal row.
     */
    View ChargeSuccesState_Pin(Transactions transaction, ChargeGroupModel chargeGroup, boolean isReprint) {
        
        String ChargePlus = "";
        // The group's English title, lowercased, must name an OperatorType constant, or valueOf
        // throws IllegalArgumentException; that constant's additional data becomes the operator
        // text row.
        OperatorType value = OperatorType.valueOf(chargeGroup.getTitleEn().toLowerCase());
        ChargePlus = OperatorType.getAdditionalData(value.getValue());
        LinearLayout linearPrint = absPrint.createLinearLayout(Gravity.CENTER_HORIZONTAL);
        LinearLayout linearPrint_Logo = absPrint.createLinearLogo();
        LinearLayout linearMerchant = null;
        try {
            linearMerchant = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), (String) InternalStorage.readObject(_context, "MerchantName"));
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        }
        String serviceTyp = "";
        try{
            serviceTyp = _serviceManager.GetServiceName2(TransactionType.values()[transaction.getTransactionType()], chargeGroup, ChargeTopupType.Normal);
        }catch (Exception ex){
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccesState_Pin/serviceName", ex);
        }

        LinearLayout linearPartService = absPrint.createLinearOneCol(serviceTyp ,textSize-2);

        View linearPartLine = absPrint.createLine();
        // Decrypts with the terminal master key from the SDK key manager, converted to text by
        // bcdToStr; any of the listed crypto failures yields an empty string.
        String str = decryptePincharge(transaction.getPin());
        CustomLogger.get_Instance().Debug("action", "pin charge received");
        int chargeLen = str.length();
        // A non-zero stored length overrides the decrypted length. Example: a 16-character result
        // with length 10 keeps its last 10 characters. A stored length larger than the result,
        // including any non-zero length after a failed decryption, throws
        // StringIndexOutOfBoundsException.
        if( transaction.getPinChargeLen() != 0 )
            chargeLen = transaction.getPinChargeLen();

        String actuallstr = str.substring(str.length() - chargeLen);

        LinearLayout linearPartPinChargeField;
        if (isForView) {
            linearPartPinChargeField = absPrint.createLinearTwoCol(actuallstr, "رمز شارژ", Color.WHITE, textSize + 2);
            linearPartPinChargeField.setBackgroundColor(Color.BLACK);
        }
        else {
            linearPartPinChargeField = absPrint.createLinearTwoCol(actuallstr, "رمز شارژ", Color.BLACK, textSize + 2);
            linearPartPinChargeField.setBackgroundColor(Color.WHITE);
        }

        String bankName = "";
        if (transaction.getBank() != null && !transaction.getBank().equals(" ") && !transaction.getBank().isEmpty() && transaction.getBank().length() >= 2 && !transaction.getBank().equalsIgnoreCase("")) {
            bankName = transaction.getBank();
        } else {
            bankName = new BanksName().getBankName(transaction.getPan().substring(0, 6));
            if (bankName == null)
                bankName = "شماره کارت";
        }

        LinearLayout linearPartCardNumberAndPrice;

        // the unique Shaparak code is only looked up outside the Sep2 switch
        TerminalInfoModel terminalInfoModel;

        String shaparakCode;

        if ( MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2 ){

            TerminalConfigController terminalConfigController = new TerminalConfigController(MyApplication.getInstance().context);

            terminalInfoModel = terminalConfigController.GetTerminalInfo();

            if (terminalInfoModel != null)
                shaparakCode =  terminalInfoModel.getUniqueShaparakCode();
            else
                shaparakCode = "000000000";
        }else{
            shaparakCode = "000000000";
        }


        if (!TextUtils.isEmpty(shaparakCode) && ! shaparakCode.equals("000000000")){

            String shortBankName = bankName;
            if ( bankName.length() > 16 )
                shortBankName = bankName.substring(0,16);

            linearPartCardNumberAndPrice = absPrint.createLinearTwoCol(concatTwoStrings(panGenerate(transaction.getPan(),isForView),shortBankName), "کدکارتخوان"+shaparakCode, textSize-2);
        } else {
            linearPartCardNumberAndPrice = absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName);
        }



        LinearLayout linearPartTerminalInfo_Reference = absPrint.createLinearTwoCol("مرجع: " + transaction.getReferenceNumber(), "پایانه: "+transaction.getTerminalId() , Color.BLACK, textSize);



        Long strDate = Double.valueOf(transaction.getDateTime()).longValue();
        LinearLayout linearPartDate = absPrint.createLinearTwoCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(strDate.longValue())), "تاریخ");

        if (transaction.getReferenceNumber()!=null)
            transaction.setReferenceNumber(transaction.getReferenceNumber());

        View linearPartChargeAmount;
            linearPartChargeAmount = createAmount(transaction.getAmount());

        View linearPartSerialNumber = absPrint.createLinearTwoCol(checkDigitSerialNumber(transaction.getSerialNumber()), "سریال تراکنش");

        LinearLayout linearServiceCharge = absPrint.createLinearOneCol(ChargePlus, textSize);

        // The charge serial row appears only when a serial is present; an exception from the
        // getter leaves it empty and the row out.
        String serialCharge = "";
        LinearLayout lin3 =null;
        try{
            serialCharge = transaction.getSerialCharge();
        }catch (Exception ex){

        }
        if(!TextUtils.isEmpty(serialCharge))
            lin3= absPrint.createLinearTwoCol(serialCharge, "سریال شارژ");

        if( MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore)
            linearPrint.addView(linearPrint_Logo);
        if (linearMerchant != null)
            linearPrint.addView(linearMerchant);


        // This reprint label is a literal, where the other receipts read the string resource.
        if (isReprint)
                linearPrint.addView(
                        absPrint.createLinearOneCol("چاپ مجدد",textSize)
                );

        linearPrint.addView(linearPartService);

        linearPrint.addView(linearPartLine);

        linearPrint.addView(linearServiceCharge);

        if (lin3 != null)
            linearPrint.addView(lin3);

        linearPrint.addView(linearPartPinChargeField);
        linearPrint.addView(linearPartTerminalInfo_Reference);

        if ( !isForView )
            linearPrint.addView(linearPartCardNumberAndPrice);
        else{
            linearPrint.addView(absPrint.createLinearTwoCol(panGenerate(transaction.getPan(),isForView), bankName));
            if (  !TextUtils.isEmpty(shaparakCode) && ! shaparakCode.equals("000000000") )
                linearPrint.addView(absPrint.createLinearTwoCol(shaparakCode,"کد کارتخوان:"));
        }

        linearPrint.addView(linearPartDate);
        linearPrint.addView(linearPartChargeAmount);

        if(transaction.getAffAmount() != 0 && transaction.getAffAmount() != transaction.getAmount())
            linearPrint.addView(createAmountAff(transaction.getAffAmount(), "پرداختی"));

        linearPrint.addView(generateFooter());

        if(isForView){
            LinearLayout linearPart = absPrint.createLinearOneCol("", Color.WHITE);

            LinearLayout linearPart2 = absPrint.createLinearOneCol("", Color.WHITE);

            if ( MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.Newland )
                linearPrint.addView(linearPart);

            if ( MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A930") )
                linearPrint.addView(linearPart2);
        }

        return linearPrint;

    }

    /**
     * Failed-transaction receipt shared by the sale, balance, charge and bill builders: logo by
     * the usual rule, merchant, reprint label, a service-and-failure title, the failed body and
     * the footer.
     */
    View FailedTransaction(Transactions transaction, PrintType serviceTyp, boolean isReprint) {
        LinearLayout linearPrint = absPrint.createLinearLayout(Gravity.CENTER_HORIZONTAL);
        LinearLayout linearPrint_Logo = absPrint.createLinearLogo();
        LinearLayout linearMerchant = null;
        try {
            linearMerchant = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), (String) InternalStorage.readObject(_context, "MerchantName"));
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        }

        String serviceType = _serviceManager.GetServiceName2(TransactionType.values()[transaction.getTransactionType()], serviceTyp);

        View linaerLine = absPrint.createLine();
        LinearLayout linearPartService;
        // The title takes its identifier form when the transaction has an identifier, and prints
        // two sizes above base.
        if(isForView)
            if(transaction.getShenase()!=null && !TextUtils.isEmpty(transaction.getShenase()))
                linearPartService = absPrint.createLinearOneCol(serviceType + " " +"شناسه\u200cدار نا"+"موفق",Color.WHITE,textSize+2);
            else
                linearPartService = absPrint.createLinearOneCol(serviceType + " " + "نا"+"موفق",Color.WHITE,textSize+2);
        else {
            if (transaction.getShenase() != null && !TextUtils.isEmpty(transaction.getShenase()))
                linearPartService = absPrint.createLinearOneCol(serviceType + " " +"شناسه\u200cدار نا"+"موفق",Color.BLACK,textSize+2);
            else
                linearPartService = absPrint.createLinearOneCol(serviceType + " " + "نا"+"موفق",Color.BLACK,textSize+2);
        }

        if(isForView){
            linearPartService.setBackgroundColor(Color.BLACK);
        } else {
            linearPartService.setBackgroundColor(Color.WHITE);
        }



        if ( MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore)
            linearPrint.addView(linearPrint_Logo);
        if(linearMerchant != null)
            linearPrint.addView(linearMerchant);


        if (isReprint){
            String reprint_lbl = "";
                reprint_lbl = _context.getResources().getString(R.string.lbl_reprint);

            linearPrint.addView(
                    absPrint.createLinearOneCol(reprint_lbl,textSize)
            );
        }

        linearPrint.addView(linearPartService);

        // Rewrites the response description first, because the failed body prints that
        // description.
        generateFialedResponseCode(transaction);

        linearPrint.addView(generateTransactionFailedBody(transaction));
        linearPrint.addView(generateFooter());

        // Screen mode pads the end with two blank rows.
        if(isForView){
            LinearLayout linearPart = absPrint.createLinearOneCol("", Color.WHITE);

            LinearLayout linearPart2 = absPrint.createLinearOneCol("", Color.WHITE);

            LinearLayout linearPart3 = absPrint.createLinearOneCol("", Color.WHITE);

            LinearLayout linearPart4 = absPrint.createLinearOneCol("", Color.WHITE);

                linearPrint.addView(linearPart);

                linearPrint.addView(linearPart2);
        }

        return linearPrint;

    }


    /**
     * Timeout receipt: logo by the usual rule, merchant, a failure heading, date and time,
     * terminal row, transaction kind, serial, amount, the timeout notice and the footer.
     */
    View TimeOutTransaction(Transactions transactions, boolean isReprint, String LblSuccessSate) {
        LinearLayout parentLayout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout linearLogo = absPrint.createLinearLogo();
        LinearLayout linearHeader = null;
        try {
            linearHeader = absPrint
                    .createLinearTwoCol(
                            (String) InternalStorage.readObject(_context,
                                    "MerchantPhonNumber"),
                            (String) InternalStorage.readObject(
                                    _context, "MerchantName"));
        } catch (IOException e2) {
            e2.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessSate", e2);
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessSate", e2);
        }
        String serviceName = _serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]);
        String msgState = isReprint ?
                serviceName + " - " + _context.getResources().getString(R.string.lbl_reprint) : serviceName;

        msgState = String.format("%1$s - %2$s ", msgState, "رسید مشتری");

        LinearLayout linearState = absPrint.createLinearOneCol(msgState, textSize);
        View lineView = absPrint.createLine();

        String shaparakCode = "000000000";

        if (MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2) {
            TerminalInfoModel terminalInfoModel = new TerminalConfigController(MyApplication.getInstance().context).GetTerminalInfo();
            if (terminalInfoModel != null)
                shaparakCode = terminalInfoModel.getUniqueShaparakCode();
        }

        // With a Shaparak code, paper gets one row holding code and terminal id, one size below
        // base; otherwise only the terminal id. Screen mode adds them as separate rows.
        LinearLayout linearTerminalID = (!TextUtils.isEmpty(shaparakCode) && !shaparakCode.equals("000000000")) ?
                absPrint.createLinearTwoCol("کدکارتخوان:".concat(shaparakCode), "شماره پایانه:".concat(transactions.getTerminalId()), textSize - 1) :
                absPrint.createLinearTwoCol(transactions.getTerminalId(), "شماره پایانه");
        Long unixTime2 = Double.valueOf(transactions.getDateTime()).longValue();
        LinearLayout linearDateTime = absPrint
                .createLinearOneCol(Calender
                                .get_Instance()
                                .ConvertDateMiladiToShamsi(String.valueOf(unixTime2)),
                        textSize);

        if (transactions.getReferenceNumber() != null) {
            transactions.setReferenceNumber(transactions.getReferenceNumber());
        }
        // Transaction kind: one of two fixed labels, chosen by whether the transaction has an
        // identifier.
        LinearLayout linearBuyOrBill = (transactions.getShenase() != null && (!TextUtils
                .isEmpty(transactions.getShenase()))) ? absPrint
                .createLinearTwoCol("خرید شناسه دار", "نوع تراکنش")
                : absPrint.createLinearTwoCol("خرید کالا",
                "نوع تراکنش");
        // This row shows the serial number, padded to six digits by checkDigitSerialNumber.
        LinearLayout linearPan = absPrint.createLinearTwoCol(
                checkDigitSerialNumber(transactions.getSerialNumber()),
                "سریال تراکنش");
        // Amount with US grouping followed by the currency word, single-spaced, at base size.
        LinearLayout linearPrice = absPrint
                .createLinearTwoCol(
                        String.format("  %2$s %1$s ", "ریال",
                                NumberFormat
                                        .getNumberInstance(java.util.Locale.US)
                                        .format(transactions.getAmount())),
                        "مبلغ");
        absPrint.createLine();
        absPrint.createLine();
        absPrint.createLine();
        LinearLayout linearCustomerCopy = absPrint.createLinearOneCol("رسید مشتری", textSize);
        LinearLayout linearNationalCode = absPrint
                .createLinearOneCol("عملیات ناموفق", textSize);

        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            parentLayout.addView(linearLogo);
        }
        if (linearHeader != null)
            parentLayout.addView(linearHeader);
        parentLayout.addView(linearNationalCode);
        parentLayout.addView(linearDateTime);
        if (!isForView) {
            parentLayout.addView(linearTerminalID);
        } else {
            parentLayout.addView(
                    absPrint
                            .createLinearTwoCol(
                                    transactions.getTerminalId(),
                                    "شماره پایانه")
            );
            if (!TextUtils.isEmpty(shaparakCode) && !shaparakCode.equals("000000000")) {
                LinearLayout uniqueShaparakCode = absPrint
                        .createLinearTwoCol(shaparakCode,
                                "کد کارتخوان:");
                parentLayout.addView(uniqueShaparakCode);
            }
        }
        parentLayout.addView(linearBuyOrBill);
        parentLayout.addView(linearPan);
        parentLayout.addView(linearPrice);
        parentLayout.addView(generateTimeOutMessage());
        parentLayout.addView(generateFooter());
        if (isForView) {
            View space = absPrint
                    .createLinearOneCol(
                            "",
                            -1);
            View space2 = absPrint
                    .createLinearOneCol(
                            "",
                            -1);
            parentLayout.addView(space);
            parentLayout.addView(space2);
        }
        return parentLayout;
    }

    /**
     * Body shared by the failed receipts: separator, reference with terminal (terminal alone when
     * there is no reference), card row, date, and the response code with its description.
     */
    private View generateTransactionFailedBody(Transactions transactions) {
        LinearLayout parentLayout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        View line1 = absPrint.createLine();

        LinearLayout linearReferanceCodeAndTerminalID = (transactions.getReferenceNumber() != null) ?
                absPrint.createLinearTwoCol("مرجع: " + transactions.getReferenceNumber(), "پایانه: " + transactions.getTerminalId(), Color.BLACK, textSize) :
                absPrint.createLinearTwoCol(transactions.getTerminalId(), "پایانه", Color.BLACK, textSize);

        String bankName;
        if (transactions.getBank() != null && !transactions.getBank().equals(" ") && !transactions.getBank().isEmpty()
                && transactions.getBank().length() >= 2 && !transactions.getBank().equalsIgnoreCase(""))
            bankName = transactions.getBank();
        else {
            bankName = new BanksName().getBankName(transactions.getPan().substring(0, 6));
            if (bankName == null)
                bankName = "شماره کارت";
        }

        LinearLayout bankDetail = null;
        String shaparakCode = "000000000";

        if (MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2) {
            TerminalInfoModel terminalInfoModel = new TerminalConfigController(MyApplication.getInstance().context).GetTerminalInfo();
            if (terminalInfoModel != null) {
                shaparakCode = terminalInfoModel.getUniqueShaparakCode();
            }
        }

        if (!TextUtils.isEmpty(shaparakCode) && !shaparakCode.equals("000000000")) {
            bankDetail = absPrint
                    .createLinearTwoCol(
                            concatTwoStrings(
                                    panGenerate(transactions.getPan(), isForView),
                                    (bankName.length() > 16 ? bankName.substring(0, 16) : bankName)
                            ),
                            "کدکارتخوان" + shaparakCode,
                            textSize - 2);
        } else {
            bankDetail = absPrint
                    .createLinearTwoCol(
                            panGenerate(transactions.getPan(), isForView),
                            bankName);

        }

        Long unixTime = Double.valueOf(transactions.getDateTime()).longValue();
        LinearLayout dateAndTime = absPrint
                .createLinearTwoCol(
                        Calender
                                .get_Instance()
                                .ConvertDateMiladiToShamsi(
                                        String.valueOf(unixTime)),
                        "تاریخ");
        if (transactions.getReferenceNumber() != null) {
            transactions.setReferenceNumber(transactions.getReferenceNumber());
        }
        // Codes 200, 109 and -1 print no code number, only the description; for example code 51
        // prints 51 beside its description, code 109 an empty cell.
        String leftSide = transactions.getSwitchResponseCode() == 200 || transactions.getSwitchResponseCode() == 109 ? "" : String.valueOf(transactions.getSwitchResponseCode());
        String switchResponseCode = transactions.getSwitchResponseCode() != -1 ? leftSide : "";
        LinearLayout errorState = absPrint.createLinearTwoCol(switchResponseCode, transactions.getSwitchResponseDescription());

        parentLayout.addView(line1);
        parentLayout.addView(linearReferanceCodeAndTerminalID);
        if (!isForView) {
            parentLayout.addView(bankDetail);
        } else {
            View panCard = absPrint
                    .createLinearTwoCol(
                            panGenerate(transactions.getPan(), isForView),
                            bankName);
            parentLayout.addView(panCard);
            if (!TextUtils.isEmpty(shaparakCode) && !shaparakCode.equals("000000000")) {

                LinearLayout uniqueShaparakCode = absPrint
                        .createLinearTwoCol(shaparakCode,
                                "کد کارتخوان:");
                parentLayout.addView(uniqueShaparakCode);
            }
        }

        parentLayout.addView(dateAndTime);
        parentLayout.addView(errorState);
        return parentLayout;
    }

    /**
     * Runtime exceptions other than the listed crypto ones are not caught and reach the caller.
     */
    private String decryptePincharge(String encrypted) {
        try {
            return new CryptographDES().Decrypt(encrypted, ConvertImpl.getInstance()
                    .bcdToStr(MyApplication.getInstance().SDK
                            .getKeysManagment().getByte_TMK()));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "decryptePincharge", e);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "decryptePincharge", e);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "decryptePincharge", e);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "decryptePincharge", e);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "decryptePincharge", e);
        } catch (BadPaddingException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "decryptePincharge", e);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "decryptePincharge", e);
        }
        return "";
    }
    /**
     * Timeout notice: a 2-pixel black bar, a separator and five message rows taken from string
     * resources.
     */
    private View generateTimeOutMessage() {
        LinearLayout container = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        View line = absPrint.createLine();
        View line2 = absPrint.createLine();
        View v = new View(_context);
        v.setBackgroundColor(Color.BLACK);
        container.addView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2));

        String Lbl_timeOut_1 = _context.getString(R.string.lbl_timeOut_1);
        String Lbl_timeOut_2 = _context.getString(R.string.lbl_timeOut_2);
        String Lbl_timeOut_3 = _context.getString(R.string.lbl_timeOut_3);
        String Lbl_timeOut_5 = _context.getString(R.string.lbl_timeOut_5);
        String Lbl_timeOut_6 = _context.getString(R.string.lbl_timeOut_6);

        LinearLayout timeOut_1 = absPrint.createLinearOneCol(Lbl_timeOut_1, textSize);
        LinearLayout timeOut_2 = absPrint.createLinearOneCol(Lbl_timeOut_2, textSize);
        LinearLayout timeOut_3 = absPrint.createLinearOneCol(Lbl_timeOut_3, textSize);
        LinearLayout timeOut_5 = absPrint.createLinearOneCol(Lbl_timeOut_5, textSize);
        LinearLayout timeOut_6 = absPrint.createLinearOneCol(Lbl_timeOut_6, textSize);

        container.addView(line);
        container.addView(timeOut_1);
        container.addView(timeOut_2);
        container.addView(timeOut_3);
        container.addView(timeOut_5);
        container.addView(timeOut_6);

        return container;
    }

    /**
     * Left-pads a serial to six characters, e.g. 42 becomes 000042; longer serials pass through
     * unchanged and null throws.
     */
    private String checkDigitSerialNumber(String serial) {
        if (serial.length() >= 6) {
            return serial;
        } else {
            int howMuch = 6 - serial.length();
            for (int i = 0; i < howMuch; i++) {
                serial = "0" + serial;
            }
            return serial;
        }
    }

    /**
     * Summary-report entry: null or empty lists are logged and return -1; charge lists, judged by
     * the first transaction, get the two-column charge summary, and everything else the per-day
     * table.
     */
    public int PrintForSummaryReport(List<Transactions> transactionsList, DailyDateFilterItems filterItem, boolean isReprint) throws Exception {
        if (transactionsList == null) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print",
                    new Exception("transactionsList Param is  null"));
            return -1;
        }
        if (transactionsList.size() == 0) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print",
                    new Exception("transactionsList Param is  null"));
            return -1;
        }
        if (transactionsList.get(0).getTransactionType() == TransactionType.Charge.getValue())
            return generateSummaryReportForCharge(transactionsList, filterItem, isReprint);
        else
            return generateSummaryReport(transactionsList, filterItem, isReprint);
    }
    /**
     * Per-day summary table in three prints: header, the whole table of day groups in one bitmap,
     * then the totals with the footer. Qualifying transactions are approved ones, and sales must
     * not be in the notcomplete third-party state.
     */
    private int generateSummaryReport(List<Transactions> transactionsList, DailyDateFilterItems filterItem, boolean b) throws Exception {
        LinearLayout baseLayout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        Transactions _transaction = transactionsList.get(0);
        List<View> linearLayoutRows = generateHeaderForSummaryReport(TransactionType
                        .values()[_transaction.getTransactionType()],
                filterItem,
                (!TextUtils
                        .isEmpty(_transaction.getShenase())));

        for (View view : linearLayoutRows) {
            if (view != null)
                baseLayout.addView(view);
        }
        if (_transaction.getTransactionType() == TransactionType.Sale.getValue()) {
            baseLayout.addView(absPrint
                    .createLinearTwoCol(
                            generateRefrenceNumber(_transaction.getSettelmentNo()),
                            "حساب تسویه"));
        }

        baseLayout.addView(absPrint.createLine());
        //Print Header Report and prepare for printing
        int printResult = 0;
        // A non-zero header print code ends the report; a rasterising exception is ignored and the
        // report goes on.
        try {
            printResult = Print(absPrint.createBitmap(_context, baseLayout));
            if (printResult != 0) {
                return printResult;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        baseLayout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        String serviceName = "";
        try {
            serviceName = _serviceManager.GetServiceName2(TransactionType
                    .values()[_transaction.getTransactionType()], PrintType.Merchant, _transaction.getShenase());
        } catch (Exception e2) {
            e2.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessState_Pin/serviceName", e2);
        }
        int count = 0;
        long dayAmount = 0;
        long dayAmountPreference = 0;
        long totalAmount = 0;
        long totalAmountPreference = 0;
        long tempTime = 0;
        for (Transactions transaction : transactionsList) {
            // This third-party test checks only for the notcomplete status, so other non-complete
            // states still count here.
            if (transaction.getSwitchResponseCode() == 0 && (transaction.getTransactionType() != TransactionType.Sale.getValue() || transaction.getIsCompleteThirdParty() != ThirdPartyStatus.notcomplete.getId())) {
                // Dividing dateTime by 1,000,000 drops its last six digits to form the day key,
                // e.g. 20240115093000 and 20240115174500 both give 20240115. A new group starts
                // whenever the key changes, so the list has to be in date order for each day to
                // form one group.
                long time = (long) (transaction.getDateTime() / 1000000);
                if (time != tempTime) {
                    // Closing a day: the daily row shows the paid sum when it differs from the
                    // full sum, else the full sum; both sums then join the running totals and are
                    // reset.
                    if (dayAmount != 0) {
                        if (dayAmount != dayAmountPreference) {
                            baseLayout.addView(
                                    createDailyAmountSum(dayAmountPreference,
                                            "جمع روزانه"));
                        } else {
                            baseLayout
                                    .addView(createDailyAmountSum(
                                            dayAmount,
                                            "جمع روزانه"));
                        }
                        totalAmount = totalAmount + dayAmount;
                        totalAmountPreference = totalAmountPreference + dayAmountPreference;
                        dayAmountPreference = 0;
                        dayAmount = 0;
                    }
                    // A date row comes before each day group only when the filter spans more than
                    // one day; with no filter or the same from and to date it is left out.
                    if (filterItem == null || (filterItem.getDay() == filterItem.getDay_To()
                            && filterItem.getMonth() == filterItem.getMonth_To()
                            && filterItem.getYear() == filterItem.getYear_To())) {
                    } else {
                        // The first ten characters of the converted date-time are the date.
                        LinearLayout linearDate = absPrint
                                .createLinearOneCol(
                                        Calender
                                                .get_Instance()
                                                .ConvertDateMiladiToShamsi(
                                                        String.valueOf(Double
                                                                .valueOf(transaction
                                                                        .getDateTime()).longValue()))
                                                .substring(0, 10),
                                        textSize);
                        baseLayout.addView(linearDate);
                    }

                    LinearLayout linearTitle = absPrint
                            .createLinearOneCol(
                                    "title",
                                    serviceName, textSize);
                    baseLayout.addView(linearTitle);
                    LinearLayout linearHeader;
                    if (isForView) {
                        linearHeader = absPrint
                                .createLinearThreeCol(
                                        "مبلغ(ریال)",
                                        "      ساعت", "مرجع",
                                        Color.WHITE, textSize);
                        linearHeader.setBackgroundColor(Color.BLACK);
                    } else {
                        linearHeader = absPrint
                                .createLinearThreeCol(
                                        "مبلغ(ریال)",
                                        "      ساعت", "مرجع",
                                        Color.BLACK, textSize);
                        linearHeader.setBackgroundColor(Color.WHITE);
                    }
                    baseLayout.addView(linearHeader);
                    tempTime = time;
                }
                String amount;
                // Example: 100,000 with affAmount 90,000 prints 90,000 and adds 100,000 to
                // dayAmount and 90,000 to dayAmountPreference; with affAmount 0 both sums get
                // 100,000.
                if (transaction.getAffAmount() != 0) {
                    amount = NumberFormat
                            .getNumberInstance(java.util.Locale.US)
                            .format(transaction.getAffAmount());
                    dayAmountPreference = dayAmountPreference
                            + (long) transaction.getAffAmount();
                    dayAmount = (long) (dayAmount
                            + transaction.getAmount());
                } else {
                    amount = NumberFormat
                            .getNumberInstance(java.util.Locale.US)
                            .format(transaction.getAmount());
                    dayAmount = (long) (dayAmount
                            + transaction.getAmount());
                    dayAmountPreference = (long) (dayAmountPreference
                            + transaction.getAmount());
                }
                // Row text: the amount, then |HH:mm|reference, where the time is characters 11 to
                // 15 of the converted date-time.
                LinearLayout linearDataRow = absPrint
                        .createLinearTwoCol(
                                amount,
                                "|"
                                        + Calender
                                        .get_Instance()
                                        .ConvertDateMiladiToShamsi(
                                                String.valueOf(Double
                                                        .valueOf(transaction
                                                                .getDateTime()).longValue()))
                                        .substring(11, 16)
                                        + "|"
                                        + transaction
                                        .getReferenceNumber(),
                                Color.BLACK, textSize);

                baseLayout.addView(linearDataRow);
                count = count + 1;
            }
        }
        // The last day is closed after the loop. With no qualifying transaction both sums are 0,
        // so a zero daily row is still printed.
        totalAmount = totalAmount
                + dayAmount;
        totalAmountPreference = totalAmountPreference
                + dayAmountPreference;

        if (dayAmount != dayAmountPreference) {
            baseLayout.addView(
                    createDailyAmountSum(dayAmountPreference,
                            "جمع روزانه"));
        } else {
            baseLayout.addView(
                    createDailyAmountSum(dayAmount,
                            "جمع روزانه"));
        }
        // Not guarded: exceptions while rasterising the table leave the method.
        printResult = Print(absPrint.createBitmap(_context, baseLayout));
        if (printResult != 0) {
            return printResult;
        }
        baseLayout.removeAllViews();

        // Summary rows at the end of the report
        LinearLayout linearTransactionsCounts = absPrint
                .createLinearOneCol(
                        "گزارش کلی تراکنش‌ها",
                        textSize);
        LinearLayout linearTotalCountRow = absPrint
                .createLinearTwoCol(
                        String.valueOf(count), "تعداد "
                                + serviceName);
        View linearTotalAmountRow = createAllAmountSum(totalAmount,
                "جمع " + serviceName);
        baseLayout.addView(linearTransactionsCounts);
        baseLayout.addView(linearTotalCountRow);
        baseLayout.addView(linearTotalAmountRow);
        // Discount and paid totals appear only when the full and paid sums differ, e.g. 150,000
        // and 140,000 give a discount of 10,000 and a paid total of 140,000.
        if (totalAmount != totalAmountPreference) {

            baseLayout.addView(createAllAmountSum(totalAmount
                            - totalAmountPreference,
                    "جمع تخفیف"));
            baseLayout.addView(createAllAmountSum(
                    totalAmountPreference, "جمع پرداختی"));
        }

        baseLayout.addView(generateFooter());
        printResult = Print(absPrint.createBitmap(_context, baseLayout));
        // Restores the language selector, which the header's date helpers may have set to 0.
        MyApplication.getInstance().setCurrent_lang_items(1);
        return printResult;
    }


    /**
     * Charge summary: a header print, then one print per day with a pin column and a direct
     * column, then a totals print. Days are keyed by dropping the last six digits of dateTime.
     * subAmount and subAffAmount collect pin charges, subDiscountAmount and subDiscountAffAmount
     * the direct charges, and the gand fields hold the days already printed.
     */
    private int generateSummaryReportForCharge(List<Transactions> list, DailyDateFilterItems dailyDateFilterItems, boolean isPaymentIdentify) throws Exception {
        LinearLayout headerReport = absPrint.createLinearLayout(1);
        Transactions tr = list.get(0);

        TransactionType type = TransactionType.values()[tr.getTransactionType()];

       boolean isFindIt = !TextUtils.isEmpty(tr.getShenase());
        List<View> headerReportItems = this.generateHeaderForSummaryReport(type,dailyDateFilterItems,isFindIt);
        for (View view: headerReportItems) {
            if (view!=null)
           headerReport.addView(view);
        }


        headerReport.addView(absPrint.createLine());
        int result;
        try {
            result = Print(absPrint.createBitmap(_context, headerReport));
            if (result != 0)
                return result;
        } catch (Exception e) {
            e.getStackTrace();
        }

        LinearLayout report = absPrint.createLinearLayout(1);
        LinearLayout col1 = absPrint.createLinearLayout(1);
        LinearLayout col2 = absPrint.createLinearLayout(1);
        long subDiscountAmount = 0,subAmount = 0,subDiscountAffAmount = 0,subAffAmount = 0,
                gandDiscountAffAmount = 0,gandAffAmount = 0,gandDiscountAmount = 0,gandAmount = 0;
        int gandPinCount = 0, gandDirectCount = 0;
        boolean isFirst = true;
        long dayCompare = 0;

        for (Transactions transactions : list) {
            // only successful transactions are reported
            if (transactions.getSwitchResponseCode() != 0)
                continue;

            long currentDay = (long) (transactions.getDateTime() / 1000000);
            // The first approved transaction opens the first day: a date row only when the filter
            // spans several days, then each column's title and three-column header.
            if (isFirst) {
                isFirst = false;
                if (dailyDateFilterItems != null && (dailyDateFilterItems.getDay() != dailyDateFilterItems.getDay_To() || dailyDateFilterItems.getMonth() != dailyDateFilterItems.getMonth_To() || dailyDateFilterItems.getYear() != dailyDateFilterItems.getYear_To())) {
                    report.addView(absPrint.createLinearOneCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transactions.getDateTime()).longValue())).substring(0, 10), textSize));
                }
                col1.addView(absPrint.createLinearOneCol("title", "رمز شارژ", textSize));
                col2.addView(absPrint.createLinearOneCol("title", "شارژ مستقیم", textSize));
                dayCompare = currentDay;


                if (isForView) {
                    LinearLayout lay = absPrint.createLinearThreeCol("مبلغ(ریال)", "      ساعت", "مرجع", 0xff_ff_ff_ff, textSize);
                    lay.setBackgroundColor(0xff_00_00_00);
                    col1.addView(lay);

                    LinearLayout lay2 = absPrint.createLinearThreeCol("مبلغ(ریال)", "      ساعت", "مرجع", 0xff_ff_ff_ff, textSize);
                    lay2.setBackgroundColor(0xff_00_00_00);
                    col2.addView(lay2);
                } else {
                    LinearLayout lay = absPrint.createLinearThreeCol("مبلغ(ریال)", "      ساعت", "مرجع", 0xff_00_00_00, textSize);
                    lay.setBackgroundColor(0xff_ff_ff_ff);
                    col1.addView(lay);

                    LinearLayout lay2 = absPrint.createLinearThreeCol("مبلغ(ریال)", "      ساعت", "مرجع", 0xff_00_00_00, textSize);
                    lay2.setBackgroundColor(0xff_ff_ff_ff);
                    col2.addView(lay2);
                }
            }

            // A day change closes both columns with a thin rule. A column then holds its title,
            // header and rule, so more than three children means at least one data row and the
            // column is printed.
            if (currentDay != dayCompare) {
                col1.addView(absPrint.createLineThin());
                col2.addView(absPrint.createLineThin());
                dayCompare = currentDay;
                if (col1.getChildCount() > 3)
                    report.addView(col1);

                if (col2.getChildCount() > 3)
                    report.addView(col2);

                // Daily total of both kinds: the paid sum when it differs from the full sum.
                // Example: a pin charge of 20,000 paid 18,000 and a direct charge of 30,000 with
                // no paid amount give 50,000 and 48,000, so 48,000 is shown.
                if (subAmount != 0 || subDiscountAmount != 0) {


                    long allPrice = subAmount + subDiscountAmount;
                    long allPriceAff = subAffAmount + subDiscountAffAmount;

                     if (allPrice != allPriceAff) {
                        report.addView(createAllAmountSum(allPriceAff,"جمع روزانه"));
                    } else {
                        report.addView(createAllAmountSum(allPrice,"جمع روزانه"));
                    }


                    gandAffAmount += subAffAmount;
                    gandAmount += subAmount;
                    gandDiscountAffAmount += subDiscountAffAmount;
                    gandDiscountAmount += subDiscountAmount;
                    subAmount = 0;
                    subDiscountAmount = 0;
                    subDiscountAffAmount = 0;
                    subAffAmount = 0;
                }
                // Each finished day is printed at once; a non-zero code ends the report.
                if (report.getChildCount() != 0) {
                    int result2;

                    result2 = Print(absPrint.createBitmap(_context, report));
                    if (result2 != 0)
                        return result2;
                    report.removeAllViews();
                }

                report.removeAllViews();
                col1.removeAllViews();
                col2.removeAllViews();

                // Days after the first always get a date row, whatever the filter.
                report.addView(absPrint.createLinearOneCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transactions.getDateTime()).longValue())).substring(0, 10), textSize));

                col1.addView(absPrint.createLinearOneCol("title", "رمز شارژ", textSize));
                col2.addView(absPrint.createLinearOneCol("title", "شارژ مستقیم", textSize));
                LinearLayout lay = absPrint.createLinearThreeCol("مبلغ(ریال)", "      ساعت", "مرجع", isForView ? 0xff_ff_ff_ff : 0xff_00_00_00, textSize);
                lay.setBackgroundColor(isForView ? 0xff_00_00_00 : 0xff_ff_ff_ff);
                col1.addView(lay);

                LinearLayout lay2 = absPrint.createLinearThreeCol("مبلغ(ریال)", "      ساعت", "مرجع", isForView ? 0xff_ff_ff_ff : 0xff_00_00_00, textSize);
                lay2.setBackgroundColor(isForView ? 0xff_00_00_00 : 0xff_ff_ff_ff);
                col2.addView(lay2);
            }
            String main;
            // A stored pin marks a pin charge; without one the row goes to the direct column.
            if (transactions.getPin() != null) {

                if (transactions.getAffAmount()!= 0) {
                    main = NumberFormat.getNumberInstance(Locale.US).format(transactions.getAffAmount());
                    subAffAmount += (long) transactions.getAffAmount();
                    subAmount+= transactions.getAmount();
                } else {
                    main = NumberFormat.getNumberInstance(Locale.US).format(transactions.getAmount());
                    subAmount+= transactions.getAmount();
                    subAffAmount += transactions.getAmount();
                }

                col1.addView(absPrint.createLinearTwoCol( main, "|" + Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transactions.getDateTime()).longValue())).substring(11, 16) + "|" + transactions.getReferenceNumber(), 0xff_00_00_00, textSize));
                gandPinCount++;
            } else {
                if (transactions.getAffAmount() != 0) {
                    main = NumberFormat.getNumberInstance(Locale.US).format(transactions.getAffAmount());
                    subDiscountAffAmount += (long) transactions.getAffAmount();
                    subDiscountAmount += transactions.getAmount();
                } else {
                    main = NumberFormat.getNumberInstance(Locale.US).format(transactions.getAmount());
                    subDiscountAmount += transactions.getAmount();
                    subDiscountAffAmount += transactions.getAmount();
                }

                col2.addView(absPrint.createLinearTwoCol( main, "|" + Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transactions.getDateTime()).longValue())).substring(11, 16) + "|" + transactions.getReferenceNumber(), 0xff_00_00_00,  textSize));
                gandDirectCount++;
            }
        }

        // The last day is closed after the loop with the same rules as a day change.
        long subprice = subAmount + subDiscountAmount;
        long subAffprice = subAffAmount + subDiscountAffAmount;

        col1.addView(absPrint.createLineThin());
        col2.addView(absPrint.createLineThin());
        if (col1.getChildCount() > 3)
            report.addView(col1);

        if (col2.getChildCount() > 3)
            report.addView(col2);

        if (subprice != subAffprice) {
            report.addView(createAllAmountSum(subAffprice, "جمع روزانه"));
        } else {
            report.addView(createAllAmountSum(subprice, "جمع روزانه"));
        }

        // Prints the last day; a non-zero code ends the report before the totals.
        int result2 = Print(absPrint.createBitmap(_context, report));
        if (result2 != 0)
            return result2;
        // Grand totals add the last day's sums, which were not yet folded into the gand fields.
        long finalPrice = gandAmount + subAmount;
        long finalPriceAff = gandAffAmount + subAffAmount;
        long finalDescPrice = gandDiscountAmount + subDiscountAmount;
        long finalPriceDescAff = gandDiscountAffAmount + subDiscountAffAmount;
        report.removeAllViews();
        report.addView(absPrint.createLinearOneCol("title", "گزارش کلی تراکنش\u200cها", textSize));

        // Each kind shows its count and sum only if it had rows, followed by discount and paid
        // rows when its two sums differ.
        if (gandPinCount > 0) {
            report.addView(absPrint.createLinearTwoCol(String.valueOf(gandPinCount),"تعداد رمز شارژ:"));
            report.addView(createAllAmountSum(finalPrice,"جمع رمز شارژ"));
            if (finalPrice != finalPriceAff) {

                report.addView(createAllAmountSum(finalPrice - finalPriceAff,"جمع تخفیف"));
                report.addView(createAllAmountSum(finalPriceAff,"جمع پرداختی"));
            }
        }

        if (gandDirectCount > 0) {
             report.addView(absPrint.createLinearTwoCol(String.valueOf(gandDirectCount),"تعداد شارژ مستقیم:"));
          report.addView(createAllAmountSum(finalDescPrice,"جمع شارژ مستقیم"));
            if (finalDescPrice != finalPriceDescAff) {
                report.addView(createAllAmountSum(finalDescPrice - finalPriceDescAff,"جمع تخفیف"));
                report.addView(createAllAmountSum(finalPriceDescAff,"جمع پرداختی"));
            }
        }

        report.addView(generateFooter());
        // The totals print's code is the method's result.
        result = Print(absPrint.createBitmap(_context, report));
        MyApplication.getInstance().setCurrent_lang_items(1);
        return result;

    }

    /**
     * Sets a readable description for a failed switch response code.
     */
    private void generateFialedResponseCode(Transactions transactions) {
        // Rewrites the description on the transaction object itself, so anything reading it later
        // sees the mapped text. Code 0 keeps the switch's text, as do 200 and 109; the listed
        // codes map to a small set of fixed messages and any other code to a generic message.
        if (transactions.getSwitchResponseCode() == 0)
            return;
        switch (transactions.getSwitchResponseCode()) {
            case -1:
                transactions.setSwitchResponseDescription("خطای دستگاه");
                return;
            case 1:
                transactions.setSwitchResponseDescription("عملیات ناموفق");
                return;
            case 6:
                transactions.setSwitchResponseDescription("اطلاعات کالا نامعتبر");
                return;
            case 15:
                transactions.setSwitchResponseDescription("کارت نا معتبر است");
                return;
            case 19:
                transactions.setSwitchResponseDescription("عملیات ناموفق");
                return;
            case 33:
                transactions.setSwitchResponseDescription("کارت نا معتبر است");
                return;
            case 34:
                transactions.setSwitchResponseDescription("عملیات ناموفق");
                return;
            case 39:
                transactions.setSwitchResponseDescription("کارت نا معتبر است");
                return;
            case 40:
                transactions.setSwitchResponseDescription("عملیات ناموفق");
                return;
            case 41:
                transactions.setSwitchResponseDescription("کارت نا معتبر است");
                return;
            case 42:
                transactions.setSwitchResponseDescription("کارت نا معتبر است");
                return;
            case 43:
                transactions.setSwitchResponseDescription("عملیات ناموفق");
                return;
            case 44:
                transactions.setSwitchResponseDescription("کارت نا معتبر است");
                return;
            case 200:
                return;
            case 51:
                transactions.setSwitchResponseDescription("عدم موجودی کافی");
                return;
            case 52:
                transactions.setSwitchResponseDescription("کارت نا معتبر است");
                return;
            case 53:
                transactions.setSwitchResponseDescription("وضعیت حساب نامعتبر");
                return;
            case 54:
                transactions.setSwitchResponseDescription("کارت نا معتبر است");
                return;
            case 55:
                transactions.setSwitchResponseDescription("رمز نامعتبر است");
                return;
            case 56:
                transactions.setSwitchResponseDescription("کارت نا معتبر است");
                return;
            case 63:
                transactions.setSwitchResponseDescription("عملیات ناموفق");
                return;
            case 90:
                transactions.setSwitchResponseDescription("عملیات ناموفق");
                return;
            case 109:
                return;
            default:
                transactions.setSwitchResponseDescription("تراکنش نامعتبر است");
                return;
        }
    }

    /**
     * Response text for receipts: a sale that has a third-party request id and is not in the
     * complete state gets a fixed suffix; everything else returns the description as stored.
     */
    public static String generateResponseForThirdParty(Transactions transactions) {
        if (transactions.getTransactionType() != TransactionType.Sale.getValue())
            return transactions.getSwitchResponseDescription();
        if (transactions.getThirdPartyRequestId() == null || TextUtils.isEmpty(transactions.getThirdPartyRequestId()))
            return transactions.getSwitchResponseDescription();
        if (transactions.getIsCompleteThirdParty() == ThirdPartyStatus.complete.getId()) return transactions.getSwitchResponseDescription();
       return transactions.getSwitchResponseDescription() + " - غیر قطعی";
    }

    /**
     * Same tests as generateResponseForThirdParty: false only for a sale with a third-party
     * request id whose status is not complete.
     */
    public static boolean isCompleteSuccess(Transactions transactions) {
        if (transactions.getTransactionType() != TransactionType.Sale.getValue())
            return true;
        if (transactions.getThirdPartyRequestId() == null || TextUtils.isEmpty(transactions.getThirdPartyRequestId()))
            return true;
        if (transactions.getIsCompleteThirdParty() == ThirdPartyStatus.complete.getId()) return true;
        return false;
    }

    /**
     * Converts a printer status code to a message.
     */
    public static String statusCode2Str(int code) {
        // Codes 0 and 18 both map to the success text; codes without a case map to a generic error
        // message.
        switch (code) {
            case 0:
                return "Success";
            case 1:
                return "پرینتر مشغول است";
            case 2:
                return "پرینتر فاقد کاغذ می باشد";
            case 3:
                return "فرمت بسته پرینت نامعتبر می باشد";
            case 4:
                return "Printer malfunctions ";
            case 8:
                return "Printer over heats ";
            case 9:
                return "ولتاژ دستگاه برای پرینت پایین است";
            case 18:
                return "Success";
            case 240:
                return "Printing is unfinished ";
            case 252:
                return " The printer has not installed font library ";
            case 254:
                return " داده ی پرینت بیش از حد طولانی است";
            default:
                return "در هنگام چاپ خطا رخ داده است";
        }
    }

    public void Test() {

    }


    /**
     * Paper strategy. Cells and rows are measured and laid out as soon as they are created, and
     * row layouts get the fixed LinearLayoutWidth.
     */
    class ItemForPrint extends absPrint {
        ItemForPrint() {
        }

        @Override
        public TextView createTextView(String text, int gravity, int color) {
            TextView textView = new TextView(_context);
            // The weight of a right-aligned cell depends on text length: under 15 characters 0.5,
            // otherwise 2; other gravities keep 1. The 1-pixel width and size 12 are provisional,
            // since the row builders set the width to wrap content and apply their own size
            // afterwards.
            float ww = 1;
            if (gravity == Gravity.RIGHT) {
                if (text.length() < 15)

                    ww = 0.5f;
                else
                    ww = 2f;
            }
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, ww);
            textView.setLayoutParams(llp);

            textView.setTextColor(color);
            textView.setText(text);
            textView.setTextSize(12);
            textView.setDrawingCacheEnabled(true);
            textView.setGravity(gravity);
            // Measuring with UNSPECIFIED specs and laying out at the measured size gives the cell
            // a size before it is attached to any parent.
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());


            return textView;
        }

        @Override
        public LinearLayout createLinearLayout(int orientation) {
            LinearLayout linearLayout = new LinearLayout(_context);
            // Row width is LinearLayoutWidth at call time, e.g. 400 after initPrintParam.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(llp);
            linearLayout.setOrientation(orientation);
            linearLayout.setDrawingCacheEnabled(true);
            linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
            return linearLayout;
        }

        @Override
        public Bitmap createBitmap(Context context, View view) {

            // Screen size used to measure and lay out the view
            DisplayMetrics dm = new DisplayMetrics();
            // Display metrics are read when the context is an Activity; otherwise the exception is
            // swallowed and the metrics keep their zero defaults.
            try {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            } catch (Exception e) {
            }

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Plain pixel counts passed as measure specs carry no mode bits, so they act as
            // UNSPECIFIED specs and the view measures at its natural size.
            view.measure(dm.widthPixels, dm.heightPixels);

            view.layout(0, 0, dm.widthPixels, dm.heightPixels);
            view.buildDrawingCache();

            // The bitmap takes the measured size, is filled white, and the view is drawn on top.
            Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            // Draw the view onto a white canvas
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            view.draw(c);

            return b;


        }

        @Override
        public LinearLayout createLinearLogo() {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            DisplayMetrics dm = new DisplayMetrics();
            try {
                ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            } catch (Exception e) {
            }

            // A 480-pixel-wide display gets a 439-pixel logo, 70 high on one device name and 100
            // otherwise; other widths get 439 by 62 on one device name or 389 by 70, with a
            // 7-pixel start margin.
            int height = dm.heightPixels;
            int wedth = dm.widthPixels;
            ImageView imv = null;

            if (wedth == 480) {
                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80"))
                    imv = createImageView(R.drawable.sep_logo, Gravity.CENTER, 439, 70);
                else
                    imv = createImageView(R.drawable.sep_logo, Gravity.CENTER, 439, 100);


                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.gravity = Gravity.START;
                linearLayout.setLayoutParams(llp);

            } else

            {
                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A930"))
                    imv = createImageView(R.drawable.sep_logo, Gravity.CENTER, 439, 62);
                else
                    imv = createImageView(R.drawable.sep_logo, Gravity.CENTER, 389, 70);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.gravity = Gravity.START;
                llp.setMarginStart(7);
                linearLayout.setLayoutParams(llp);
            }

            linearLayout.addView(imv);
            return linearLayout;
        }

        @Override
        public LinearLayout createLinearFooterLogo() {
            // Inside the inner class, absPrint names the controller's field rather than this
            // class, so this row is built by the controller's current strategy at base text size.
            return absPrint.createLinearOneCol(String.format("    \u0634\u0631\u06A9\u062A \u0646\u0645\u0648\u0646\u0647 " + " %2$s" + " - %1$s", "000", "12345"), textSize);

        }
    }

    /**
     * Screen strategy: weighted cells, full-width rows, size 20 text, and a bitmap sized to the
     * measured view.
     */
    class ItemForView extends absPrint {
        ItemForView() {
        }

        @Override
        public TextView createTextView(String text, int gravity, int color) {
            TextView textView = new TextView(_context);

            // Zero width with a weight shares the row's width; the row builders later switch the
            // cells to wrap content.
            float ww = 1;
            if (gravity == Gravity.RIGHT) {
                if (text.length() < 15)

                    ww = 0.5f;
                else
                    ww = 2f;
            }
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, ww));
            textView.setTextColor(color);
            textView.setText(text);
            textView.setDrawingCacheEnabled(true);
            textView.setGravity(gravity);
            textView.setTextSize(20);

            return textView;
        }

        @Override
        public LinearLayout createLinearLayout(int orientation) {
            LinearLayout linearLayout = new LinearLayout(_context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(orientation);
            return linearLayout;
        }

        /**
         * Metrics come from the context cast to Activity with no guard, so a non-Activity context
         * throws ClassCastException while rasterising.
         */
        @Override
        public Bitmap createBitmap(Context context, View view) {

            // Screen size used to measure and lay out the view
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(dm.widthPixels, dm.heightPixels);

            view.layout(0, 0, dm.widthPixels, dm.heightPixels);
            view.buildDrawingCache();

            Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            view.draw(c);

            return b;


        }

        @Override
        public LinearLayout createLinearLogo() {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            // The logo wraps its width and is 128 pixels high.
            ImageView imv = createImageView(R.drawable.sep_logo, Gravity.CENTER, 0, 128);
            linearLayout.addView(imv);
            return linearLayout;
        }

        @Override
        public LinearLayout createLinearFooterLogo() {
            return absPrint.createLinearOneCol(String.format("    \u0634\u0631\u06A9\u062A \u0646\u0645\u0648\u0646\u0647 " + " %2$s" + " - %1$s", "000", "12345"), textSize);
        }
    }

    /**
     * Barcode-sale strategy: lighter weights for short right cells, full-width rows, and a bitmap
     * exactly as wide as the width field.
     */
    class ItemForBarcode extends absPrint {
        ItemForBarcode() {
        }

        @Override
        public TextView createTextView(String text, int gravity, int color) {
            TextView textView = new TextView(_context);

            // Short right-aligned text weighs 0.6 here instead of 0.5.
            float ww = 1;
            if (gravity == Gravity.RIGHT) {
                if (text.length() < 15)

                    ww = 0.6f;
                else
                    ww = 2f;
            }

            textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, ww));
            textView.setTextColor(color);
            textView.setText(text);
            textView.setGravity(gravity);
            textView.setTextSize(11);


            return textView;
        }

        @Override
        public LinearLayout createLinearLayout(int orientation) {
            LinearLayout linearLayout = new LinearLayout(_context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 0);

            linearLayout.setLayoutParams(llp);
            linearLayout.setOrientation(orientation);
            return linearLayout;
        }

        @Override
        public Bitmap createBitmap(Context context, View view) {
            // Only the measured height is used, since the bitmap's width is the width field, e.g.
            // 380, or 300 on the A80 device.
            view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The bitmap has the fixed print width and the measured height of the view
            Bitmap b = Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            // Draw the view onto a white canvas
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            // Layout happens after the canvas exists and before drawing, at the measured size.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(c);

            return b;


        }

        @Override
        public LinearLayout createLinearLogo() {
            // The logo container is exactly width pixels wide and centres a 350 by 60 image.
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 0);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setLayoutParams(llp);
            linearLayout.setMinimumWidth(width);
            ImageView imv = new ImageView(_context);

            LinearLayout.LayoutParams imllp = new LinearLayout.LayoutParams(350, 60);
            imllp.setMargins(0, 0, 0, 0);
            imv.setLayoutParams(imllp);
            imv.setScaleType(ImageView.ScaleType.CENTER);
            imv.setBackgroundResource(R.drawable.logoshaparak);
            linearLayout.addView(imv);
            return linearLayout;
        }

        @Override
        public LinearLayout createLinearFooterLogo() {
            return absPrint.createLinearOneCol(String.format("    \u0634\u0631\u06A9\u062A \u0646\u0645\u0648\u0646\u0647 " + " %2$s" + " - %1$s", "000", "12345"), textSize);
        }
    }


    /**
     * Row toolkit shared by the three strategies. Subclasses decide how cells, row containers,
     * logos and bitmaps are sized, and the concrete helpers here assemble one-, two- and
     * three-column rows from those parts. As an inner class it reads textSize and textSizeBold
     * from the controller at call time.
     */
    abstract class absPrint {
        abstract public TextView createTextView(String text, int gravity, int color);

        abstract public LinearLayout createLinearLayout(int orientation);

        abstract public LinearLayout createLinearLogo();

        abstract public LinearLayout createLinearFooterLogo();

        abstract public Bitmap createBitmap(Context context, View view);

        /**
         * Full-width black text at size 18.
         */
        public View createLargeTextView(String text) {
            TextView textView = new TextView(_context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setText(text);
            textView.setTextSize(18);
            textView.setTextColor(Color.BLACK);
            return textView;

        }

        /**
         * Renders text straight to a bitmap without views: a StaticLayout wraps it at 370 pixels,
         * the bitmap is as tall as the layout, and the text is drawn black on a white RGB_565
         * background.
         */
        public Bitmap drawText(String text, int textSize) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(textSize);

            StaticLayout staticLayout = new StaticLayout(text,
                    textPaint,
                    370,
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    0.0f,
                    false);

            Bitmap myBitmap = Bitmap.createBitmap(370, staticLayout.getHeight(), Bitmap.Config.RGB_565);
            Canvas myCanvas = new Canvas(myBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            myCanvas.drawPaint(paint);

            myCanvas.save();
            myCanvas.translate(0, 0);
            staticLayout.draw(myCanvas);
            myCanvas.restore();

            return myBitmap;


        }


        /**
         * Adds the views in argument order.
         */
        public void AddChild(LinearLayout layout, View... views) {
            for (View item : views) {
                layout.addView(item);

            }
        }

        /**
         * Solid 5-pixel black separator.
         */
        public View createLine() {
            View view = new View(_context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
            view.setLayoutParams(llp);
            view.setBackgroundColor(Color.BLACK);
            return view;
        }

        /**
         * 10-pixel white spacer.
         */
        public View createEmptyLine() {
            View view = new View(_context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
            view.setLayoutParams(llp);
            view.setBackgroundColor(Color.WHITE);
            return view;
        }

        /**
         * White spacer whose height in pixels is the argument; generateFooter uses it for the
         * device-specific gaps.
         */
        public View createEmptyLine(int lineNumber) {
            View view = new View(_context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineNumber);
            view.setLayoutParams(llp);
            view.setBackgroundColor(Color.WHITE);
            return view;
        }

        /**
         * 1-pixel black rule used at the end of each day's columns in the charge summary.
         */
        public View createLineThin() {
            View view = new View(_context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(llp);
            view.setBackgroundColor(Color.BLACK);
            return view;
        }

        /**
         * Centred single cell in black, printed two sizes below the given size.
         */
        public LinearLayout createLinearOneCol(String text, int textSize) {
            return createLinearRows(null, 1, Color.BLACK, textSize, text);
        }

        /**
         * Same as above, with a tag set on the cell.
         */
        public LinearLayout createLinearOneCol(String tag, String text, int textSize) {
            return createLinearRows(tag, 1, Color.BLACK, textSize, text);
        }

        public LinearLayout createLinearOneCol(String text, int color, int textSize) {
            return createLinearRows(null, 1, color, textSize, text);
        }

        /**
         * Single cell through the row builder that takes a bold flag instead of a size.
         */
        public LinearLayout createLinearOneCol(String text, int color, boolean isBold) {
            return createLinearRows(1, color, isBold, text);
        }

        /**
         * Two cells at the controller's textSize as it is when called.
         */
        public LinearLayout createLinearTwoCol(String s1, String s2) {
            return createLinearRows(null, 2, Color.BLACK, textSize, s1, s2);
        }

        /**
         * Two plain cells at an explicit size, through the adaptive builder.
         */
        public LinearLayout createLinearTwoCol(String s1, String s2, int textSize) {
            return createLinearRowsAdaptive(null, 2, Color.BLACK, textSize, s1, s2);
        }
        /**
         * Adaptive builder with the bold tag, which makes the second cell bold and one size below
         * the given size instead of two.
         */
        public LinearLayout createLinearTwoColRightBold(String s1, String s2, int textSize) {
            return createLinearRowsAdaptive("bold", 2, Color.BLACK, textSize, s1, s2);
        }

        /**
         * IBAN row: the mirrored builder gives the first cell left gravity and the second right
         * gravity.
         */
        public LinearLayout createLinearTwoColForIBAN(String s1, String s2) {
            return createLinearRows1(null, 2, Color.BLACK, textSize, s1, s2);
        }

        public LinearLayout createLinearTwoCol(String s1, String s2, int color, int textSize) {
            return createLinearRows(null, 2, color, textSize, s1, s2);
        }

        /**
         * Bold two-cell row from an array, used by the amount helpers.
         */
        public LinearLayout createLinearTwoColBold(String[] texts, int color, int textSize) {
            return createLinearRows2(null, 2, color, textSize, texts);
        }


        public LinearLayout createLinearThreeCol(String s1, String s2) {
            return createLinearRows(null, 3, Color.BLACK, textSize, s1, s2);
        }

        public LinearLayout createLinearThreeCol(String s1, String s2, String s3, int color, int textSize) {
            return createLinearRows(null, 3, color, textSize, s1, s2, s3);
        }


        /**
         * General row builder. With one column the cell is centred; with more, the first cell is
         * right-gravity and view-start aligned and the rest left-gravity and view-end aligned.
         * Every cell prints two sizes below textSize, e.g. 12 gives 10, and its width becomes wrap
         * content; data must hold at least col strings.
         */
        public LinearLayout createLinearRows(String tag, int col, int color, int textSize, String... data) {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);

            TextView tv;
            for (int i = 1; i <= col; i++) {
                if (i == 1) {
                    if (col == 1) {
                        tv = createTextView(data[i - 1], Gravity.CENTER, color);

                    } else {
                        tv = createTextView(data[i - 1], Gravity.RIGHT, color);
                        tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);

                    }
                    // Only the first cell gets the tag and the 2-pixel bottom padding.
                    tv.setTextSize(textSize - 2);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTag(tag);
                    tv.setPadding(0, 0, 0, 2);
                    tv.setTypeface(plain);

                    linearLayout.addView(tv);


                } else {
                    tv = createTextView(data[i - 1], Gravity.LEFT, color);
                    tv.setTextSize(textSize - 2);
                    tv.setTypeface(plain);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);

                    linearLayout.addView(tv);
                }


            }
            return linearLayout;
        }

        /**
         * Mirror of createLinearRows for rows whose first cell sits left, such as the IBAN row;
         * gravity is swapped and no text alignment is set.
         */
        public LinearLayout createLinearRows1(String tag, int col, int color, int textSize, String... data) {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);

            TextView tv;
            for (int i = 1; i <= col; i++) {

                if (i == 1) {
                    if (col == 1) {
                        tv = createTextView(data[i - 1], Gravity.CENTER, color);
                    } else {
                        tv = createTextView(data[i - 1], Gravity.LEFT, color);
                    }
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTextSize(textSize - 2);
                    tv.setTag(tag);
                    tv.setPadding(0, 0, 0, 2);
                    tv.setTypeface(plain);

                    linearLayout.addView(tv);


                } else {
                    tv = createTextView(data[i - 1], Gravity.RIGHT, color);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTextSize(textSize - 2);
                    tv.setTypeface(plain);

                    linearLayout.addView(tv);
                }


            }
            return linearLayout;
        }

        /**
         * Bold variant: one size below textSize instead of two and a 6-pixel bottom padding on the
         * first cell. The second cell is given the first cell's LayoutParams object, so both cells
         * share its wrap-content width and the weight computed from the first text.
         */
        public LinearLayout createLinearRows2(String tag, int col, int color, int textSize, String[] data) {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            final Typeface bold = Typeface.create(plain, Typeface.BOLD);

            TextView tv = null;
            for (int i = 1; i <= col; i++) {
                if (i == 1) {
                    if (col == 1) {
                        tv = createTextView(data[i - 1], Gravity.CENTER, color);
                    } else {

                        tv = createTextView(data[i - 1], Gravity.RIGHT, color);
                    }
                    tv.setTypeface(bold);
                    tv.setTextSize(textSize - 1);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTag(tag);
                    tv.setPadding(0, 0, 0, 6);
                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);

                    linearLayout.addView(tv);


                } else {
                    TextView tv1 = createTextView(data[i - 1], Gravity.LEFT, color);
                    tv1.setTypeface(bold);
                    tv1.setTextSize(textSize - 1);
                    // The layout params of the first column are reused here
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv1.setLayoutParams(params);
                    tv1.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);

                    linearLayout.addView(tv1);
                }


            }
            return linearLayout;
        }

        /**
         * Row builder behind the bold-flag one-column helper. Cells keep the size createTextView
         * gave them, except a bold first cell containing one of two amount words, which gets
         * textSizeBold - 1; any second cell is always bold.
         */
        public LinearLayout createLinearRows(int col, int color, boolean isBold, String... data) {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            TextView tv = null;
            final Typeface bold = Typeface.create(plain, Typeface.BOLD);
            for (int i = 1; i <= col; i++) {
                if (i == 1) {
                    if (col == 1) {
                        tv = createTextView(data[i - 1], Gravity.CENTER, color);
                    } else {
                        tv = createTextView(data[i - 1], Gravity.LEFT, color);
                    }

                    if (isBold) {
                        tv.setTypeface(bold);
                        if (tv.getText().toString().contains("مبلغ") || tv.getText().toString().contains("پرداختی"))
                            tv.setTextSize(textSizeBold - 1);
                    }
                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);

                    linearLayout.addView(tv);


                } else {
                    tv = createTextView(data[i - 1], Gravity.RIGHT, color);
                    tv.setTypeface(bold);
                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
                    linearLayout.addView(tv);
                }


            }
            return linearLayout;
        }

        /**
         * A null tag becomes the text null so the bold test cannot throw. With tag bold the second
         * cell is bold at textSize - 1, otherwise plain at textSize - 2; the first cell is always
         * plain at textSize - 2.
         */
        public LinearLayout createLinearRowsAdaptive(String tag, int col, int color, final int textSize, String... data) {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            TextView tv = null;

            if (tag == null)
                tag = "null";

            for (int i = 1; i <= col; i++) {
                if (i == 1) {
                    if (col == 1) {
                        tv = createTextView(data[i - 1], Gravity.CENTER, color);
                    } else {
                        tv = createTextView(data[i - 1], Gravity.RIGHT, color);
                    }
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTag(tag);
                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                    tv.setTextSize(textSize - 2);
                    tv.setTypeface(plain);

                    linearLayout.addView(tv);


                } else {
                    tv = createTextView(data[i - 1], Gravity.LEFT, color);

                    if (tag.equalsIgnoreCase("bold")) {
                        tv.setTypeface(plain, Typeface.BOLD);
                        tv.setTextSize(textSize - 1);
                    } else {
                        tv.setTypeface(plain);
                        tv.setTextSize(textSize - 2);
                    }

                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);

                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                    linearLayout.addView(tv);
                }


            }
            return linearLayout;
        }

        /**
         * Zero means wrap content for each dimension independently, and any other value is used as
         * pixels. Example: 0 and 128 give a wrap-content width and a height of 128 pixels.
         */
        public ImageView createImageView(int res, int gravity, int width, int heigh) {
            ImageView imv = new ImageView(_context);

            LinearLayout.LayoutParams imllp = null;
            if (width == 0 && heigh == 0)
                imllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            else if (width > 0 && heigh == 0)
                imllp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            else if (width == 0 && heigh > 0)
                imllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, heigh);
            else
                imllp = new LinearLayout.LayoutParams(width, heigh);

            imv.setLayoutParams(imllp);
            imv.setBackgroundResource(res);
            return imv;
        }

        /**
         * Loaded from the app assets each time a strategy object is created, and used as the
         * regular face of every row.
         */
        Typeface plain = Typeface.createFromAsset(_context.getAssets(), "fonts/Dana-DemiBold.ttf");
        int footerHeigh = 80;


    }


}
