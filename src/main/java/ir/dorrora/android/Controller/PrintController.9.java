package ir.dorrora.android.Controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.ThirdPartyStatus;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.MyApplication;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * PrintController
 * Manages the printing process.
 */
public class PrintController {
    absPrint absPrint;
    long amount = 0;

    private Context _context;
    int textSize = 8;
    boolean isForView = false;

    /**
     * Prints a charge summary in stages: a header, then one block per day, then grand totals. The
     * day blocks split each day into PIN charges and direct charges. The list must be non-empty,
     * since the header is built from the first element. The first nonzero Print status stops the
     * report and is returned; otherwise the status of the final print is returned.
     */
    private int generateSummaryReportForCharge(List<Transactions> list, DailyDateFilterItems dailyDateFilterItems, boolean isPaymentIdentify) throws Exception {
        LinearLayout headerReport = absPrint.createLinearLayout(1);
        // An empty list throws here. The header's type and shenase flag come from this first
        // transaction only, even when later ones differ.
        Transactions tr = list.get(0);

        // The stored type is used as an ordinal index into TransactionType, so a value outside its
        // range throws.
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
            // A nonzero printer status aborts the report. An exception here is caught, and the day
            // blocks are still printed.
            result = Print(absPrint.createBitmap(_context, headerReport));
            if (result != 0)
                return result;
        } catch (Exception e) {
            e.getStackTrace();
        }

        LinearLayout report = absPrint.createLinearLayout(1);
        LinearLayout col1 = absPrint.createLinearLayout(1);
        LinearLayout col2 = absPrint.createLinearLayout(1);
        // The sub* values hold the current day; the gand* values hold the days already flushed.
        // The Discount/discount names hold direct charges (no PIN), the others hold PIN charges,
        // and the Aff variants hold the amounts actually shown per row.
        long subDiscountAmount = 0,subAmount = 0,subDiscountAffAmount = 0,subAffAmount = 0,
                gandDiscountAffAmount = 0,gandAffAmount = 0,gandDiscountAmount = 0,gandAmount = 0;
        int gandPinCount = 0, gandDirectCount = 0;
        boolean isFirst = true;
        long dayCompare = 0;

        for (Transactions transactions : list) {
            // only successful transactions are reported
            if (transactions.getSwitchResponseCode() != 0)
                continue;

            // Dividing by 1,000,000 drops the last six digits, so transactions whose values share
            // the leading digits fall on the same day. For example, 12345678123456 / 1000000 =
            // 12345678.
            long currentDay = (long) (transactions.getDateTime() / 1000000);
            if (isFirst) {
                isFirst = false;
                // A date heading is added for the first day only when the filter covers more than
                // one day. A null filter or a single-day filter shows no first date heading.
                if (dailyDateFilterItems != null && (dailyDateFilterItems.getDay() != dailyDateFilterItems.getDay_To() || dailyDateFilterItems.getMonth() != dailyDateFilterItems.getMonth_To() || dailyDateFilterItems.getYear() != dailyDateFilterItems.getYear_To())) {
                    report.addView(absPrint.createLinearOneCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transactions.getDateTime()).longValue())).substring(0, 10), textSize));
                }
                col1.addView(absPrint.createLinearOneCol("title", "رمز شارژ", textSize));
                col2.addView(absPrint.createLinearOneCol("title", "شارژ مستقیم", textSize));
                dayCompare = currentDay;


                // On screen the column headers are white on black; on paper they are black on
                // white.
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

            // Reaching a new day flushes the previous day's block. The last day is flushed after
            // the loop instead.
            if (currentDay != dayCompare) {
                col1.addView(absPrint.createLineThin());
                col2.addView(absPrint.createLineThin());
                dayCompare = currentDay;
                // An empty column holds exactly three views: the title, the header row and the
                // thin line. More than three means it has at least one transaction row, so empty
                // columns are left out.
                if (col1.getChildCount() > 3)
                    report.addView(col1);

                if (col2.getChildCount() > 3)
                    report.addView(col2);

                if (subAmount != 0 || subDiscountAmount != 0) {


                    long allPrice = subAmount + subDiscountAmount;
                    long allPriceAff = subAffAmount + subDiscountAffAmount;

                     // Both branches show the value of allPriceAff, because the else branch runs
                     // only when the two totals are equal.
                     if (allPrice != allPriceAff) {
                        report.addView(createAllAmountSum(allPriceAff,"جمع روزانه"));
                    } else {
                        report.addView(createAllAmountSum(allPrice,"جمع روزانه"));
                    }


                    // This rolls the day's subtotals into the grand totals before they are reset.
                    // Without it, the closing summary would count only the last day.
                    gandAffAmount += subAffAmount;
                    gandAmount += subAmount;
                    gandDiscountAffAmount += subDiscountAffAmount;
                    gandDiscountAmount += subDiscountAmount;
                    subAmount = 0;
                    subDiscountAmount = 0;
                    subDiscountAffAmount = 0;
                    subAffAmount = 0;
                }
                if (report.getChildCount() != 0) {
                    int result2;

                    // Each day is printed as its own bitmap, so a long report never becomes a
                    // single image.
                    result2 = Print(absPrint.createBitmap(_context, report));
                    if (result2 != 0)
                        return result2;
                    report.removeAllViews();
                }

                report.removeAllViews();
                col1.removeAllViews();
                col2.removeAllViews();

                // This starts the next day's block with its date, the two column titles and the
                // header rows.
                report.addView(absPrint.createLinearOneCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transactions.getDateTime()).longValue())).substring(0, 10), textSize));

                col1.addView(absPrint.createLinearOneCol("title", "رمز شارژ", textSize));
                col2.addView(absPrint.createLinearOneCol("title", "شارژ مستقیم", textSize));
                LinearLayout lay = absPrint.createLinearThreeCol("مبلغ(ریال)", "      ساعت", "مرجع", 0xff_ff_ff_ff, textSize);
                lay.setBackgroundColor(0xff_00_00_00);
                col1.addView(lay);

                LinearLayout lay2 = absPrint.createLinearThreeCol("مبلغ(ریال)", "      ساعت", "مرجع", 0xff_ff_ff_ff, textSize);
                lay2.setBackgroundColor(0xff_00_00_00);
                col2.addView(lay2);
            }
            String main;
            // A transaction with a PIN goes in the first column; one without goes in the second.
            // When the aff amount is zero, the plain amount counts toward both totals. The gap
            // between the two totals is therefore the discount.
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

                // Characters 11 to 15 of the converted date string form the time column. The
                // converted string must be at least 16 characters long.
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

        // The last day's block is completed here, because no later day change flushes it. If no
        // transaction succeeded, both columns hold only the thin line and are skipped, but a daily
        // sum of 0 is still printed.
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

        int result2 = Print(absPrint.createBitmap(_context, report));
        if (result2 != 0)
            return result2;
        // The last day's subtotals were never rolled into the grand totals, so they are added
        // here.
        long finalPrice = gandAmount + subAmount;
        long finalPriceAff = gandAffAmount + subAffAmount;
        long finalDescPrice = gandDiscountAmount + subDiscountAmount;
        long finalPriceDescAff = gandDiscountAffAmount + subDiscountAffAmount;
        report.removeAllViews();
        report.addView(absPrint.createLinearOneCol("title", "گزارش کلی تراکنش\u200cها", textSize));

        // A section appears only if it had transactions. A discount line appears only when the
        // totals differ. For example, charges of 50,000 and 100,000 with the second paid as 90,000
        // give a discount of 10,000 and a paid total of 140,000.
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
        result = Print(absPrint.createBitmap(_context, report));
        // This runs after the last print, whatever its status.
        MyApplication.getInstance().setCurrent_lang_items(1);
        return result;

    }

    /**
     * Sets a readable description for a failed switch response code.
     */
    private void generateFialedResponseCode(Transactions transactions) {
        // Success leaves the description unchanged, and so do codes 200 and 109. Codes not listed
        // get the generic invalid-transaction text.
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
     * The suffix is appended only to a Sale with a non-empty third-party request id whose
     * third-party status is not complete. This is exactly the case in which isCompleteSuccess
     * returns false, so the two methods must change together.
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
     * Every non-Sale transaction counts as complete, and so does every Sale without a third-party
     * request id.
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
        // Both 0 and 18 map to "Success". Any unlisted code gets the generic print-error message.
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
}
