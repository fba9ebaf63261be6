package ir.dorrora.android.Controller;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import ir.dorrora.android.Framework.CommonHelper.ServiceManager;
import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Framework.cryption.CryptographDES;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.BanksName;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Model.ThirdPartyStatus;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.NumberFormat;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Builds receipt and report layouts from views made by absPrint and sends them as bitmaps to
 * Print. isForView switches between the on-screen layout and the paper layout, and textSize is the
 * base size that the smaller rows reduce from.
 */
public class PrintController {
    long amount = 0;
    int textSize = 8;
    boolean isForView = false;
    private Context _context;
    private ServiceManager _serviceManager;
    absPrint absPrint;


    /**
     * Builds the customer receipt for a timed-out transaction. The rows go in fixed order: header,
     * status, date, terminal, type, serial, amount, time-out notice and footer.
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
        // The stored transaction type is used as an ordinal into TransactionType.values(). A value
        // outside that range throws ArrayIndexOutOfBoundsException.
        String serviceName = _serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]);
        String msgState = isReprint ?
                serviceName + " - " + _context.getResources().getString(R.string.lbl_reprint) : serviceName;

        // The customer-copy label is always appended, after the reprint marker when there is one.
        msgState = String.format("%1$s - %2$s ", msgState, "رسید مشتری");

        LinearLayout linearState = absPrint.createLinearOneCol(msgState, textSize);
        View lineView = absPrint.createLine();

        // Nine zeros is the default and, like an empty string, means no terminal code. Under the
        // Sep2 switch the terminal info is never read, so the default stays.
        String shaparakCode = "000000000";

        if (MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2) {
            TerminalInfoModel terminalInfoModel = new TerminalConfigController(MyApplication.getInstance().context).GetTerminalInfo();
            if (terminalInfoModel != null)
                shaparakCode = terminalInfoModel.getUniqueShaparakCode();
        }

        // With a terminal code, both labelled values share one row at textSize - 1. Without one,
        // only the terminal id is shown as a value/label row.
        LinearLayout linearTerminalID = (!TextUtils.isEmpty(shaparakCode) && !shaparakCode.equals("000000000")) ?
                absPrint.createLinearTwoCol("کدکارتخوان:".concat(shaparakCode), "شماره پایانه:".concat(transactions.getTerminalId()), textSize - 1) :
                absPrint.createLinearTwoCol(transactions.getTerminalId(), "شماره پایانه");
        // The date-time is truncated to long before String.valueOf. A double would turn into a
        // fractional or exponent string that the Shamsi converter is then given.
        Long unixTime2 = Double.valueOf(transactions.getDateTime()).longValue();
        LinearLayout linearDateTime = absPrint
                .createLinearOneCol(Calender
                                .get_Instance()
                                .ConvertDateMiladiToShamsi(String.valueOf(unixTime2)),
                        textSize);

        if (transactions.getReferenceNumber() != null) {
            transactions.setReferenceNumber(transactions.getReferenceNumber());
        }
        LinearLayout linearBuyOrBill = (transactions.getShenase() != null && (!TextUtils
                .isEmpty(transactions.getShenase()))) ? absPrint
                .createLinearTwoCol("خرید شناسه دار", "نوع تراکنش")
                : absPrint.createLinearTwoCol("خرید کالا",
                "نوع تراکنش");
        LinearLayout linearPan = absPrint.createLinearTwoCol(
                checkDigitSerialNumber(transactions.getSerialNumber()),
                "سریال تراکنش");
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

        // The logo is added only when there is no pre-print, when rendering for the screen, or
        // when a third-party receipt was already printed.
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            parentLayout.addView(linearLogo);
        }
        parentLayout.addView(linearHeader);
        parentLayout.addView(linearNationalCode);
        parentLayout.addView(linearDateTime);
        // On paper the combined terminal row is used. On screen the terminal id and the terminal
        // code get separate rows, and the code row appears only when a code is set.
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
        // Two empty rows at size -1 pad the bottom of the on-screen view.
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
     * Builds the body of a failed-transaction receipt. The rows are: reference with terminal, card
     * with bank, date, and response code with description.
     */
    private View generateTransactionFailedBody(Transactions transactions) {
        LinearLayout parentLayout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        View line1 = absPrint.createLine();

        // The reference number is shown next to the terminal only when it is non-null. Otherwise
        // the terminal id takes the row alone.
        LinearLayout linearReferanceCodeAndTerminalID = (transactions.getReferenceNumber() != null) ?
                absPrint.createLinearTwoCol("مرجع: " + transactions.getReferenceNumber(), "پایانه: " + transactions.getTerminalId(), Color.BLACK, textSize) :
                absPrint.createLinearTwoCol(transactions.getTerminalId(), "پایانه", Color.BLACK, textSize);

        String bankName;
        // The bank name from the transaction is used only when it has at least two characters and
        // is not a single space. Otherwise it is looked up from the first six PAN digits.
        if (transactions.getBank() != null && !transactions.getBank().equals(" ") && !transactions.getBank().isEmpty()
                && transactions.getBank().length() >= 2 && !transactions.getBank().equalsIgnoreCase(""))
            bankName = transactions.getBank();
        else {
            // getPan() must hold at least six characters here, or substring throws
            // StringIndexOutOfBoundsException.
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

        // When the terminal code shares the row with the card, the bank name is cut to its first
        // 16 characters and the row drops to textSize - 2.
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
        // For codes 200 and 109, and for -1, the code column is left blank and only the
        // description prints. Any other code is shown as its number beside the description.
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
    private View generateTimeOutMessage() {
        LinearLayout container = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        View line = absPrint.createLine();
        View line2 = absPrint.createLine();
        View v = new View(_context);
        v.setBackgroundColor(Color.BLACK);
        // A full-width black bar 2 pixels high separates the time-out notice from the rows above.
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
     * Left-pads the serial with zeros to six characters, so "123" becomes "000123". Serials of six
     * or more characters come back unchanged, and a null serial throws NullPointerException.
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
     * Returns -1 for a null or empty list; otherwise it returns the result of printing. Only the
     * first transaction's type picks the charge or general report, so the list is expected to hold
     * a single type.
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
     * Prints in three separate bitmaps: header, per-day body, then totals. A nonzero Print result
     * stops the report and is returned as is.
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
        // The settlement account row is added only for Sale reports.
        if (_transaction.getTransactionType() == TransactionType.Sale.getValue()) {
            baseLayout.addView(absPrint
                    .createLinearTwoCol(
                            generateRefrenceNumber(_transaction.getSettelmentNo()),
                            "حساب تسویه"));
        }

        baseLayout.addView(absPrint.createLine());
        //Print Header Report and prepare for printing
        int printResult = 0;
        try {
            printResult = Print(absPrint.createBitmap(_context, baseLayout));
            if (printResult != 0) {
                return printResult;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // A fresh layout is used for the body so the header is not printed twice.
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
            // Only rows with response code 0 count. Sale rows are also skipped while their
            // third-party status is notcomplete.
            if (transaction.getSwitchResponseCode() == 0 && (transaction.getTransactionType() != TransactionType.Sale.getValue() || transaction.getIsCompleteThirdParty() != ThirdPartyStatus.notcomplete.getId())) {
                // Dropping the last six digits groups rows by day, so 123456789012 and
                // 123456000000 both give 123456. The list must be ordered by date-time, or a day
                // reappears with a second header and sum.
                long time = (long) (transaction.getDateTime() / 1000000);
                if (time != tempTime) {
                    // When a new day starts, the previous day's sum is printed and added to the
                    // totals. The paid (discounted) sum is shown whenever it differs from the full
                    // sum.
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
                    // The date line is printed per day only when the filter spans more than one
                    // day. A null filter counts as a single day.
                    if (filterItem == null || (filterItem.getDay() == filterItem.getDay_To()
                            && filterItem.getMonth() == filterItem.getMonth_To()
                            && filterItem.getYear() == filterItem.getYear_To())) {
                    } else {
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
                    // On screen the column header is white on black; on paper it is black on
                    // white.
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
                // A nonzero affAmount is the amount actually paid. The row shows it,
                // dayAmountPreference adds it, and dayAmount still adds the full amount. For
                // example, amount 100,000 with affAmount 90,000 adds 100,000 and 90,000, leaving a
                // 10,000 discount.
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
                // Characters 11 to 16 of the converted date-time are taken as the HH:mm time
                // column, between "|" separators, ahead of the reference number.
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
        // Closes the last day, which the loop never flushes because no later day follows it.
        totalAmount = totalAmount
                + dayAmount;
        totalAmountPreference = totalAmountPreference
                + dayAmountPreference;

        // The last day's sum prints even when no row matched, in which case it shows 0.
        if (dayAmount != dayAmountPreference) {
            baseLayout.addView(
                    createDailyAmountSum(dayAmountPreference,
                            "جمع روزانه"));
        } else {
            baseLayout.addView(
                    createDailyAmountSum(dayAmount,
                            "جمع روزانه"));
        }
        printResult = Print(absPrint.createBitmap(_context, baseLayout));
        if (printResult != 0) {
            return printResult;
        }
        // The body bitmap is already printed, so the same layout is cleared and reused for the
        // totals.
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
        // The discount (total minus paid) and the paid total are added only when some row had an
        // affAmount different from its amount.
        if (totalAmount != totalAmountPreference) {

            baseLayout.addView(createAllAmountSum(totalAmount
                            - totalAmountPreference,
                    "جمع تخفیف"));
            baseLayout.addView(createAllAmountSum(
                    totalAmountPreference, "جمع پرداختی"));
        }

        baseLayout.addView(generateFooter());
        printResult = Print(absPrint.createBitmap(_context, baseLayout));
        // The language items are set back to 1 after the final print, whatever that print
        // returned.
        MyApplication.getInstance().setCurrent_lang_items(1);
        return printResult;
    }

}
