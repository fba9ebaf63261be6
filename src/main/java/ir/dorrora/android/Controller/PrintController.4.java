package ir.dorrora.android.Controller;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import ir.dorrora.android.Framework.CommonHelper.ServiceManager;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.BillType;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Builds the receipt and report rows through absPrint. The same rows serve for the screen and for
 * paper: isForView picks the colours and whether paper-only padding is added. counterBody, amount,
 * discountAmount and netAmount are running totals. generateBody adds to them and generateCount
 * reads them, so every body must be generated before the count rows. Nothing here resets them.
 */
public class PrintController {

    int counterBody = 0;
    long amount = 0L;
    long discountAmount = 0L;
    long netAmount = 0L;
    int textSize = 8;
    int textSizeBold = 11;
    boolean isForView = false;
    absPrint absPrint;
    private Context _context;
    private ServiceManager _serviceManager;




    /**
     * Footer that depends on pre-print status and device model. Pre-print on paper gets only the
     * logo, with 40 extra blank units first on an A920. NoPrePrint gets blank padding sized per
     * device: 20 for every device, plus 55 on Newland, or 30 on PAX with another 15 on an A80 or
     * 55 on an A920. For example, a PAX A920 gets 20 + 30 + 55 = 105. Pre-print shown on screen
     * matches neither branch and returns an empty layout.
     */
    private View generateFooter() {
        LinearLayout linearL = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        absPrint.createLine();
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.PrePrint && !isForView) {
            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A920"))
                linearL.addView(absPrint.createEmptyLine(40));
            linearL.addView(absPrint.createLinearLogo());
        } else {
            if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint) {
                absPrint.createLinearOneCol("", -1);
                LinearLayout empty2 = absPrint.createLinearOneCol("", -1);
                LinearLayout empty3 = absPrint.createLinearOneCol("", -1);
                LinearLayout empty4 = absPrint.createLinearOneCol("", -1);

                linearL.addView(absPrint.createEmptyLine(20));
                // Brand checks use the terminal info, while the model checks below ask the SDK for
                // the device name and compare it case-insensitively.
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
                // On N850 three empty one-column rows are added after the blank padding.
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
     * Pre-print on paper adds the logo directly. Every other case nests the parameterless footer,
     * which applies its own status and device rules.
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
     * Summary rows for the totals gathered by generateBody. Call it only after all bodies are
     * built.
     */
    private List<View> generateCount(Transactions transactions) {
        String serviceName;
        // A null shenase is not equal to "", so it also takes the shenase variant of the name.
        if (!Objects.equals(transactions.getShenase(), "")) {
            // The stored transaction type is used as an index into TransactionType.values(). A
            // value outside that range throws.
            serviceName = _serviceManager.GetServiceNameOnly(TransactionType.values()[transactions.getTransactionType()], "shenase");
        } else {
            serviceName = _serviceManager.GetServiceNameOnly(TransactionType.values()[transactions.getTransactionType()]);
        }
        LinearLayout linearCount = absPrint.createLinearTwoCol(String.valueOf(counterBody), "\u062a\u0639\u062f\u0627\u062f " + serviceName);
        String amountTitle = String.format("\u062c\u0645\u0639 " + serviceName);
        LinearLayout linearAmount;
        if (isForView) {
            // The format indexes its arguments so the grouped number prints before the label.
            // Locale.US keeps ASCII digits and comma grouping whatever the device locale, so
            // 1234567 becomes "1,234,567".
            linearAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(amount)), amountTitle, -1, textSizeBold);
            // On screen the text colour is -1 (the int value of Color.WHITE) on black. On paper it
            // is black on white.
            linearAmount.setBackgroundColor(Color.BLACK);
        } else {
            linearAmount = absPrint.createLinearTwoCol(String.format("  %2$s   %1$s ", "\u0631\u06cc\u0627\u0644", NumberFormat.getNumberInstance(Locale.US).format(amount)), amountTitle, Color.BLACK, textSizeBold);
            linearAmount.setBackgroundColor(Color.WHITE);
        }
        List<View> view = new ArrayList<>();
        view.add(linearCount);
        view.add(linearAmount);
        // Discount and net rows appear only when at least one body had a discount.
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
     * Charge report. Only approved Charge transactions are counted, split into those with a PIN
     * and those without (direct). The heading row is always added, even for an empty list.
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


            // Discount and net rows appear whenever the summed amount and the summed affAmount
            // differ. The discount is their difference and the net is the affAmount sum. For
            // example, amounts 50,000 + 50,000 with affAmounts 45,000 + 50,000 give a discount of
            // 5,000 and a net of 95,000.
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
     * Builds one transaction block and adds this transaction to the running totals and
     * counterBody. Rows are added as date, service name, reference, PAN, amount and separator.
     */
    private View generateBody(Transactions transactions, boolean isReprint) {
        LinearLayout linearL = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        // The date string is parsed as a double and truncated to a long, so decimal or exponent
        // forms are accepted. A non-numeric value throws NumberFormatException.
        LinearLayout linearDate = absPrint.createLinearOneCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transactions.getDateTime()).longValue())), textSize);
        String reprintTitle;
        if (isReprint) {
            reprintTitle = " - " + _context.getResources().getString(R.string.lbl_reprint);
        } else {
            reprintTitle = "";
        }
        LinearLayout linearServiceName;
        if (transactions.getTransactionType() == TransactionType.BillPayment.getValue()) {
            // the fourth part of the bill type holds the 1-based bill type index
            String[] billTypeParts = transactions.getBillType().split("@");
            // Only a value with exactly four "@" parts uses the bill-type name. Its last part is
            // 1-based, so "1" maps to BillType.values()[0]. A "0" or non-numeric part throws. Any
            // other shape falls back to the generic service name.
            linearServiceName = billTypeParts.length == 4
                    ? absPrint.createLinearOneCol(_serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()], BillType.values()[Integer.parseInt(billTypeParts[3]) - 1]) + reprintTitle, textSize)
                    : absPrint.createLinearOneCol(_serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]) + reprintTitle, textSize);
        } else {
            linearServiceName = absPrint.createLinearOneCol(_serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]) + reprintTitle, textSize);
        }
        absPrint.createLinearTwoCol("0", "\u0634\u0645\u0627\u0631\u0647 \u0634\u06cc\u0641\u062a");
        absPrint.createLinearTwoCol(checkDigitSerialNumber(transactions.getSerialNumber()), "\u0633\u0631\u06cc\u0627\u0644 \u062a\u0631\u0627\u06a9\u0646\u0634");
        amount += transactions.getAmount();
        // When affAmount is positive, the difference from amount is counted as discount and
        // affAmount as net. When it is 0 or less, the full amount counts as net. For example,
        // amount 100,000 with affAmount 90,000 adds 10,000 discount and 90,000 net. With affAmount
        // 0 it adds 100,000 net and no discount.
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
     * Separator 5 px high with a 20 px top margin. The dotted drawable set last replaces the black
     * fill.
     */
    private View BlankLine() {
        View view = new View(_context);
        // Layout params must be set before they are read back and cast below. A view without them
        // returns null there.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
        view.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, 20, 0, 0);
        view.setLayoutParams(layoutParams);
        view.setBackground(_context.getResources().getDrawable(R.drawable.dotted_line));
        return view;
    }


}
