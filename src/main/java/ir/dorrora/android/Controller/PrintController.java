package ir.dorrora.android.Controller;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.newland.me.ConnUtils;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import ir.dorrora.android.Framework.CommonHelper.ServiceManager;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PrintController {

    private Context _context;
    int counterBody = 0;
    long shaparakSettelmentTotalAmount = 0;
    private ServiceManager _serviceManager;
    private String[] orginalMenuItems;
    long amount = 0, discountAmount = 0, netAmount = 0;
    /**
     * These are only starting values. Every constructor overwrites them through initViewParam or
     * initPrintParam.
     */
    int LinearLayoutWidth = 450, width = 380, textSize = 8, textSizeBold = 11, textSizeBold_billPayment = 13;
    boolean isForView = false;

    /**
     * This field must stay declared before fullpath. fullpath's initializer calls
     * getSdCardDirectory(), which reads this field during construction.
     */
    File sdCardDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/smartpos");
    String fullpath = getSdCardDirectory().toString() + "/print.png";

    public File getSdCardDirectory() {
        // mkdir creates only the last path segment, and its boolean result is ignored. If the
        // directory cannot be created, the path is still returned.
        if (!sdCardDirectory.exists()) {
            sdCardDirectory.mkdir();
        }
        return sdCardDirectory;
    }

    absPrint absPrint;

    public PrintController(Context context) {
        _context = context;
        _serviceManager = (new ServiceManager(context));
        orginalMenuItems = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        absPrint = new ItemForPrint();
        initPrintParam();
    }

    public PrintController(Context context, TransactionType transactionType, boolean isHeader) {
        _context = context;
        isForView = isHeader;
        _serviceManager = (new ServiceManager(context));
        orginalMenuItems = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        // When building an on-screen header, the view renderer and larger text sizes are used.
        // Otherwise, the printer renderer is chosen and sized per device.
        if (isHeader) {
            absPrint = new ItemForView();
            initViewParam();
        } else {

            // The barcode layout is used only for Sale, and only when the application-wide barcode
            // flag is on. Every other type gets the plain print layout.
            if (transactionType == TransactionType.Sale) {
                if (MyApplication.getInstance().IsPrintBarcode)
                    absPrint = new ItemForBarcode();
                else
                    absPrint = new ItemForPrint();
            } else
                absPrint = new ItemForPrint();
            initPrintParam();

        }
    }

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

    public static String CheckPrint() {
        try {
            return statusCode2Str(MyApplication.getInstance().SDK.getPrinter().getStatus());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception reading the status returns this fixed string instead of a status text.
            return "Faild";
        }
    }

    private void initViewParam() {
        // Assigns the view renderer again, so a call from any constructor always leaves the view
        // renderer in place.
        absPrint = new ItemForView();
        LinearLayoutWidth = 450;
        width = 480;
        textSize = 19;
        textSizeBold = 20;
        textSizeBold_billPayment = 25;
    }

    private void initPrintParam() {
        // The device-name match is tested before the brand test. An "A80" therefore gets these
        // values even if its brand would also match the PAX branch.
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

    public int Print(String refrenceNumber, PrintType printType, boolean isMerchantCopy) throws Exception {
        Transactions trx = new TransactionController(_context).GetTransactionsByRefNum(refrenceNumber);
        // A reference number with no stored transaction is reported by throwing, not by a -1
        // return.
        if (trx == null) {
            throw new Exception("Refrence Number Not fount");
        } else {

            return createForm(trx, printType, isMerchantCopy);
        }
    }

    public int Print(int reqId, PrintType printType, boolean isMerchantCopy) throws Exception {
        Transactions trx = new TransactionController(_context).GetTransactionsByRequestId(reqId);
        if (trx == null) {
            throw new Exception("requestId Number Not fount");
        } else {
            return createForm(trx, printType, isMerchantCopy);

        }
    }

    public int Print(Transactions trx, PrintType printType, boolean isForMerchant) throws Exception {
        if (trx == null) {
            throw new Exception("parameter is null");
        } else {
            return createForm(trx, printType, isForMerchant);
        }
    }

    public int Print(Bitmap bitmap) throws Exception {

        try {

            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.PAX) {
                MyApplication.getInstance().SDK.getPrinter().Init();
                // Print(Bitmap) clears the third-party receipt flag, while PrintSDK and
                // Print(String) set it. Callers that read the flag depend on which entry point was
                // used.
                MyApplication.getInstance().isThirdPartyReceiptPrintedBefore = false;
                return MyApplication.getInstance().SDK.getPrinter().Print(bitmap);

            } else if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.Newland) {

                if (MyApplication.getInstance().SDK.getPrinter() == null) {
                    MyApplication.getInstance().SDK.getPrinter().Init();
                }
            }
            MyApplication.getInstance().isThirdPartyReceiptPrintedBefore = false;
            return MyApplication.getInstance().SDK.getPrinter().Print(bitmap);
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print_bitmap2", ex);
            ex.printStackTrace();
        }
        // -1 means the print threw. Otherwise, the printer's own return value is passed through
        // unchanged.
        return -1;
    }


    public int PrintSDK(Transactions trx, PrintType printType, boolean isForMerchant) throws Exception {
        if (trx == null) {
            throw new Exception("parameter is null");
        } else {
            return createFormSDK(trx, printType, isForMerchant);
        }
    }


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
            // The flag is set before printing and is cleared again in the catch if printing
            // throws.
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
     * Returns 1 only when the script print reports SUCCESS. It returns 0 if the printer is not
     * NORMAL before starting, or if anything throws.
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
            // The font directive is added only when a path is found, so a missing font file still
            // prints with the default font.
            String path = printer.getFontsPath(_context, "IRANSans_Bold.ttf", true);
            if (path != null) {
                scriptBuffer.append("!font " + path + "\n");
            }
            scriptBuffer.append("Image" + "\n");
            // Five blank lines are fed after the image. The call blocks for up to 60 seconds
            // waiting for the result.
            scriptBuffer.append("*feedline " + 5 + "\n");
            ret = printer.printByScript(PrintContext.defaultContext(), scriptBuffer.toString(), null
                    , 60L, TimeUnit.SECONDS).equals(PrinterResult.SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return ret ? 1 : 0;
    }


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
            // Renders the given text alone as a bitmap at size 25 and prints it.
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

    public int Print(View view) throws Exception {
        Bitmap page = null;
        try {
            // If the bitmap cannot be rendered, -1 is returned before the printer is touched.
            page = absPrint.createBitmap(_context, view);
        } catch (Exception e) {
            e.getStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "generationForm", e);
            return (-1);
        }

        //Print ticket
        return Print(page);
    }

    public int Print(List<Transactions> transactionsList, DailyDateFilterItems filterItems, boolean isDetail) {
        try {
            // Null and empty lists are both rejected with -1 and a log entry, so the group report
            // is never built from zero rows.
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


    public int Print(Response response, boolean toShow, String firstDate, String lastDate, String tbsCount, String succeedPurchaseCount) {

        if (response == null) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Print", new Exception("transactionsList Param is  null"));
            return -1;
        } else {
            return generateReceiptForTotalInquiry(response, toShow, firstDate, lastDate, tbsCount, succeedPurchaseCount);
        }
    }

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
     * Returns null for any type without a case here, PrintSerial included. Callers must check the
     * result.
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
        Bitmap logAsBitmap = null;
        int returnedData;
        LinearLayout mainFooterContent = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        mainFooterContent.addView(generateFooter());
        logAsBitmap = absPrint.createBitmap(_context, mainFooterContent);
        returnedData = Print(logAsBitmap);
        return (returnedData);
    }

    private int createForm(Transactions transactions, PrintType printType, boolean
            isForMarchent) {

        Bitmap logAsBitmap = null;
        try {
            // The stored transaction type is used as an index into the enum's declaration order,
            // so reordering or inserting TransactionType constants changes which receipt is built
            // for saved records. An index out of range throws, which the catch below turns into
            // -1. A type not listed here leaves the bitmap null, and it is still passed on to
            // Print.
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


    private int createFormSDK(Transactions transactions, PrintType printType, boolean isForMarchent) {
        Bitmap logAsBitmap = null;
        try {
            // Same mapping from stored index to TransactionType as createForm. Only the final step
            // differs: this one calls PrintSDK, which leaves the third-party receipt flag set to
            // true.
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
     * Keeps the first 6 and last 4 characters. For example, "6037991234567890" becomes
     * "603799-**-7890" when multi-line and "603799**7890" otherwise. A string shorter than 6
     * characters throws, and one shorter than 10 repeats some digits in both parts.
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

    private View createAmount(double amount) {
        LinearLayout linearLayout;
        // The amount comes first and the unit label second. Locale.US grouping gives, for example,
        // 1500000.0 as " 1,500,000" followed by the label. With NumberFormat's default, up to 3
        // fraction digits are shown.
        String[] Items = new String[]{String.format(" %2$s" + " %1$s",
                "ریال", NumberFormat.getNumberInstance(Locale.US).format(amount)), "مبلغ"};
        // On screen, the text uses -1 (Color.WHITE) on a black background. On paper, it is black
        // text on white.
        if (isForView) {

            linearLayout = absPrint.createLinearTwoColBold(Items, -1, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout = absPrint.createLinearTwoColBold(Items, Color.BLACK, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.WHITE);
        }
        return linearLayout;
    }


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


    private View createAmount(double amount, String title) {
        LinearLayout linearLayout;
        String[] Items = new String[]{String.format(" %2$s" + " %1$s",
                "ریال", NumberFormat.getNumberInstance(Locale.US).format(amount)), title};
        if (!isForView) {
            linearLayout = absPrint.createLinearTwoColBold(Items, Color.BLACK, textSizeBold_billPayment);
            linearLayout.setBackgroundColor(Color.WHITE);
        } else {
            // This on-screen variant is two points smaller than textSizeBold_billPayment, unlike
            // the other amount rows.
            linearLayout = absPrint.createLinearTwoColBold(Items, -1, textSizeBold_billPayment - 2);
            linearLayout.setBackgroundColor(Color.BLACK);
        }
        return linearLayout;
    }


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
     * Left-pads with zeros to 12 characters. For example, "12345" becomes "000000012345" with 7
     * zeros added. Values already 12 characters or longer come back unchanged, because the loop
     * runs zero times.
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

    private LinearLayout generateRefrenceWithTrace(String refrence, Integer tracNumber) {
        // Joins the padded reference and the trace number with "/". For example, "12345" and 67
        // give "000000012345/67". A null trace number appears as "null".
        return absPrint.createLinearTwoCol(generateRefrenceNumber(refrence) + "/" + tracNumber, "مرجع/پیگیری");
    }


}
