package ir.dorrora.android.Controller;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import ir.dorrora.android.Framework.CommonHelper.ServiceManager;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.BanksName;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;
import java.io.IOException;
import java.util.List;

/**
 * Builds receipt and report layouts from absPrint rows, renders them to a bitmap and prints it. A
 * print result of 0 means success; callers treat any other value as a failure code.
 */
public class PrintController {
    /**
     * Font sizes are shared by every layout this controller builds. textSizeBold can be changed by
     * saleSuccessForDetailReport and is never set back.
     */
    int textSize = 8;
    int textSizeBold = 11;
    int textSizeBold_billPayment = 13;
    boolean isForView = false;
    private Context _context;
    private ServiceManager _serviceManager;
    absPrint absPrint;

    /**
     * additionalData is read as "iban:count:amount:paidAmount:accountNumber". If fields are
     * missing the split index throws, and a non-numeric amount field makes parseDouble throw. Both
     * errors leave this method.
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

        if (isSettelment)
            reportTitle = absPrint.createLinearOneCol("سرجمع واریز شاپرک", textSize);
        else
            reportTitle = absPrint.createLinearOneCol("سرجمع تراکنش خرید", textSize);
        if (isSettelment) {
            fromDate = absPrint.createLinearTwoCol(addZeroToDate(start_date), "از تاریخ:");
            toDate = absPrint.createLinearTwoCol(addZeroToDate(end_date), "تا تاریخ:");
        } else {
            fromDate = absPrint.createLinearTwoCol(addZeroToDate(start_date) + "-" + addZeroToTime(start_time), "از تاریخ:");
            toDate = absPrint.createLinearTwoCol(addZeroToDate(end_date) + "-" + addZeroToTime(end_time), "تا تاریخ:");
        }


        // additional data fields: iban : count : amount : paid amount : account number
        String SHABA = null, SHimaragBank = null;
        // A settlement without a settlement number falls through to the account-number branch, so
        // field 4 must exist in that case too.
        if (isSettelment && response.getSettelmentNo() != null) {

            SHABA = response.getAdditionalData().split(":")[0];
            accountInfo = absPrint.createLinearTwoColForIBAN(SHABA, "شماره شبا:");

        } else {
            SHimaragBank = response.getAdditionalData().split(":")[4];
            accountInfo = absPrint.createLinearTwoCol(SHimaragBank, "شماره حساب:");
        }


        String count = response.getAdditionalData().split(":")[1];
        countInfo = absPrint.createLinearTwoCol(count, "تعداد تراکنش\u200cها:");

        View generate_amount = createAmount(Double.parseDouble(response.getAdditionalData().split(":")[2]));
        View generate_amount_aff = createAmountForAff(Double.parseDouble(response.getAdditionalData().split(":")[3]));

        // The logo is drawn only when the paper has no pre-printed header, when the layout is for
        // on-screen view, or when a third-party receipt has already been printed.
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            layout_all.addView(Logo);
        }

        layout_all.addView(merchantInfo);
        layout_all.addView(terminalInfo);
        layout_all.addView(printTime);
        layout_all.addView(reportTitle);
        layout_all.addView(fromDate);
        layout_all.addView(toDate);
        layout_all.addView(accountInfo);
        layout_all.addView(countInfo);
        layout_all.addView(generate_amount);
        // The two amounts are compared as strings, so "1000" and "1000.0" count as different and
        // the paid-amount row is still shown.
        if (!response.getAdditionalData().split(":")[2].equalsIgnoreCase(response.getAdditionalData().split(":")[3])) {
            layout_all.addView(generate_amount_aff);
        }

        if (response.getAddReciptData() != null && response.getAddReciptData().length() != 0)
            layout_all.addView(generateAddReciptData(response.getAddReciptData()));
        layout_all.addView(generateFooter());

        // Stays -1 if Print throws, so callers see a failure.
        int Responsecode = -1;

        layout_all.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bitmap bitmap = absPrint.createBitmap(_context, layout_all);
        try {
            Responsecode = Print(bitmap);
        } catch (Exception x) {
            x.getStackTrace();
        }
        // Runs whether or not printing succeeded.
        MyApplication.getInstance().setCurrent_lang_items(1);

        return Responsecode;
    }


    /**
     * Pads each one-digit part of a "/"-separated date, so "1402/5/3" becomes "1402/05/03". Parts
     * with two or more digits are left as they are.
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
     * Same padding for a ":"-separated time, so "9:5" becomes "09:05". The length check trims
     * spaces, but the padded part keeps them.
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
     * The first transaction sets the report type and header, so the list must not be empty.
     * Transaction types are used as indexes into TransactionType.values().
     */
    private int generationFormForGroupReport(List<Transactions> transactionsList, DailyDateFilterItems dailyDateFilterItems, boolean isPosSerial) throws IOException, ClassNotFoundException {
        LinearLayout layout_all = absPrint.createLinearLayout(LinearLayout.VERTICAL);

        Transactions transactions = transactionsList.get(0);
        List<View> reportHeaders = generateHeader(TransactionType.values()[transactions.getTransactionType()], dailyDateFilterItems, !TextUtils.isEmpty(transactions.getShenase()));

        // Only sale reports get the settlement-account row, built from the first transaction's
        // settlement number.
        if (transactions.getTransactionType() == TransactionType.Sale.getValue()) {
            View txtRefertenceGroup = absPrint.createLinearTwoCol(generateRefrenceNumber(transactions.getSettelmentNo()), "حساب تسویه");
            reportHeaders.add(txtRefertenceGroup);
        }
        View line = absPrint.createLine();
        reportHeaders.add(line);

        for (View view : reportHeaders) {
            if (view != null)
                layout_all.addView(view);
        }

        // Each section is printed as its own bitmap. A non-zero result from any section except the
        // last stops the report.
        int rsult;
        try {
            Bitmap bitmap = absPrint.createBitmap(_context, layout_all);
            rsult = Print(bitmap);
            if (rsult != 0) {
                return rsult;
            }
        } catch (Exception x) {
            x.getStackTrace();
            // A thrown exception is recorded as -1 but does not stop the later sections.
            rsult = -1;
        }

        for (Transactions transaction : transactionsList) {
            if (transaction.getSwitchResponseCode() == 0 && (transaction.getTransactionType() != TransactionType.Sale.getValue() || TransactionController.IsCompleteThirdParty(transaction))) {
                layout_all.removeAllViews();
                layout_all.addView(generateBody(transaction, isPosSerial));
                layout_all.addView(BlankLine());
            }
        }


        // Charge reports count over the whole list. Other types take their totals from the first
        // transaction alone.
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

        layout_all.removeAllViews();
        layout_all.addView(generateFooter());

        try {

            Bitmap bitmap1 = absPrint.createBitmap(_context, layout_all);

            rsult = Print(bitmap1);

        } catch (Exception x) {
            x.getStackTrace();
        }
        MyApplication.getInstance().setCurrent_lang_items(1);
        // The return value is the footer's print result.
        return rsult;
    }

    /**
     * Only the print of the success rows is outside a try block, so an exception there propagates
     * to the caller.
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

        // Only transactions with switch response code 0 get a row, and all rows go into a single
        // bitmap.
        for (Transactions entity : transactionsList)
            if (entity.getSwitchResponseCode() == 0) {
                View v = saleSuccessForDetailReport(entity, PrintType.Merchant, true);
                layout_transactions.addView(v);
            }

        Bitmap bitmap1 = absPrint.createBitmap(_context, layout_transactions);

        Responsecode = Print(bitmap1);
        // At this step only -1 stops the report, unlike the other steps, which stop on any
        // non-zero result.
        if (Responsecode == -1) {
            return Responsecode;
        }


        for (Transactions transaction1 : transactionsList) {
            if (transaction1.getSwitchResponseCode() == 0 && (transaction1.getTransactionType() != TransactionType.Sale.getValue() || TransactionController.IsCompleteThirdParty(transaction1))) {
                layout_all.removeAllViews();
                layout_all.addView(generateBody(transaction1, isPosSerial));
                layout_all.addView(BlankLine());
            }
        }


        // Totals here always come from the first transaction, including for charge reports.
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
     * Builds one success row for the detail report. The return value is a view and nothing is
     * printed here.
     */
    private View saleSuccessForDetailReport(Transactions transaction, PrintType printType, boolean isReprintSwipe) {

        LinearLayout layout_title_main = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout layout_date = null, layout_title = null;
        LinearLayout layout_shenase_value = null;
        LinearLayout layout_shenase_label = null;
        View generate_amount = null;


        // getDateTime is parsed as a double and truncated to a long before it is converted to the
        // Shamsi date.
        Long currentDate = Double.valueOf(transaction.getDateTime()).longValue();

        layout_date = absPrint.createLinearOneCol("title", Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(currentDate)), textSize);

        String titleText = "";
        try {
            // If the service name lookup fails, the title stays empty. An empty title is not
            // "خرید", so the date and title go on separate rows.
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

        if (!TextUtils.isEmpty(shenase)) {
            // Several ids are separated by ";". Each one goes on its own line and all-zero ids are
            // dropped, so "123;000;45" prints as "123" and "45".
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
                // A single id made only of zeros gets no id rows at all.
                if (!shenase.matches("[0]+")) {
                    layout_shenase_label = absPrint.createLinearTwoCol(" ", "شناسه");
                    layout_shenase_value = absPrint.createLinearOneCol(shenase, textSize);
                }
            }
        }


        String bankName;
        String cardBank;

        // A stored bank name is used only if it has at least two characters. Otherwise the name is
        // looked up from the first six digits of the PAN, which must therefore be at least six
        // characters long.
        if (transaction.getBank().equals(" ") == false && !transaction.getBank().isEmpty() && transaction.getBank().length() >= 2 && !transaction.getBank().equalsIgnoreCase("") && transaction.getBank() != null) {
            bankName = transaction.getBank();
        } else {
            bankName = new BanksName().getBankName(transaction.getPan().substring(0, 6));
            if (bankName == null)
                bankName = "شماره کارت";
        }

        cardBank = bankName;
        LinearLayout header = absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), cardBank);

        LinearLayout header_ref = generateRefrenceWithTrace(transaction.getReferenceNumber(), transaction.getTraceNumber());


        generate_amount = createAmount(transaction.getAmount());


        // This changes a field, so the larger bold size stays in effect for every later layout
        // this instance builds.
        if (isReprintSwipe) {
            textSizeBold = textSizeBold_billPayment;
        }

        // For purchases, the date and title share one two-column row. Other services get separate
        // date and title rows.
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


        // The paid amount row is added only when it is non-zero.
        if (transaction.getAffAmount() != 0) {
            View affAmount = createAmountAff(transaction.getAffAmount(), "پرداختی");
            layout_title_main.addView(affAmount);

        }


        layout_title_main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        return layout_title_main;

    }

    /**
     * Builds a failed-transaction block. Reprints get the reprint label appended to the title.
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


        // Colours are inverted for the screen view, white on black, while the paper receipt prints
        // black on white.
        if (isForView) {
            layout_failed = absPrint.createLinearOneCol("تراکنش ناموفق", Color.WHITE, textSize + 2);
            layout_failed.setBackgroundColor(Color.BLACK);
        } else {
            layout_failed = absPrint.createLinearOneCol("تراکنش ناموفق", Color.BLACK, textSize + 2);
            layout_failed.setBackgroundColor(Color.WHITE);
        }


        layout_title_main.addView(layout_title);
        layout_title_main.addView(layout_failed);
        generateFialedResponseCode(transaction);
        View body = generateTransactionFailedBody(transaction);
        layout_title_main.addView(body);
        // An empty row at the end keeps space below the block.
        LinearLayout footer = absPrint.createLinearOneCol("", Color.WHITE);
        layout_title_main.addView(footer);

        return layout_title_main;

    }


}
