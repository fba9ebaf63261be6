package ir.dorrora.android.Controller;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import ir.dorrora.android.Framework.CommonHelper.ServiceManager;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.smartpos.MyApplication;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the header rows for the detail, summary and total reports as lists of views, in print
 * order. Merchant data comes from internal storage and the terminal id from the application
 * config. The storage reads can throw the declared IOException and ClassNotFoundException, and
 * this class does not catch them.
 */
public class PrintController {

    private ServiceManager _serviceManager;
    private Context _context;
    absPrint absPrint;
    /**
     * This is the text size for the one-column report title row in all three headers.
     */
    int textSize = 8;
    /**
     * When true, the logo row is included whatever the pre-print status.
     */
    boolean isForView = false;

    /**
     * Detail header. The title starts with the service name for transactionType, using the
     * "shenase" variant when aggrement is true. Unlike the summary and total headers, it ends with
     * a separator line.
     */
    private List<View> generateHeaderForDetailReport(TransactionType transactionType, DailyDateFilterItems dt, boolean aggrement) throws IOException, ClassNotFoundException {

        LinearLayout linearLogo = absPrint.createLinearLogo();

        //******Merchant Name and Phone
        String merchantTitle = (String) InternalStorage.readObject(_context, "MerchantPhonNumber");
        // Both stored values are cast to String, so a stored object of another type throws
        // ClassCastException here. The phone number goes into the first column and the name into
        // the second.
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
        if (aggrement)
            smallTitle = _serviceManager.GetServiceNameOnly(transactionType, "shenase");
        else
            smallTitle = _serviceManager.GetServiceNameOnly(transactionType);

        String dateTitle = "از تاریخ";
        LinearLayout linearOnecolSmall;
        LinearLayout linearTwoCol, linearTwoColFirsDate, linearTwoColSecondDate;

        // A null dt means a single-day report for today: no to-date row and no hour rows.
        if (dt == null) {
            smallTitle = smallTitle + " - " + persianTitle + " - " + "بازه روز ";
            linearOnecolSmall = absPrint.createLinearOneCol(smallTitle, textSize);
            dateTitle = "تاریخ";
            linearTwoCol = null;
            linearTwoColFirsDate = null;
            linearTwoColSecondDate = null;
        } else {
            // There are four cases, tested in this order: hour range plus to-date, hour range
            // only, to-date only, and single day. A to-date counts as set when any of its day,
            // month or year is above zero. An hour of zero at either end counts as unset, so a
            // range starting at hour 0 is reported as date-only or single-day.
            if (dt.getHour_To() > 0 && dt.getHour() > 0 &&
                    (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0)) {

                // The language item index is set to 0 before any date or time text below is
                // formatted. generateReportDate does the same before its own format.
                MyApplication.getInstance().setCurrent_lang_items(0);

                smallTitle = smallTitle + " - " + persianTitle + " - " + "بازه ساعتی - تاریخی";
                linearOnecolSmall = absPrint.createLinearOneCol(smallTitle, textSize);
                //***********DATE TIME
                String reportDate = (dt == null) ? generateReportDate() :
                        generateReportDate(dt.getYear(), dt.getYearTo_Persian(),
                                dt.getMonthTo_Persian(), dt.getDayTo_Persian());
                String fdate = "تا تاریخ";
                linearTwoCol = absPrint.createLinearTwoCol(reportDate, fdate);


                // Hour and minute pass through checkDateDigit and are joined with a colon. For
                // example, "09" and "05" give "09:05".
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
                // With only an hour range, the lead row is a plain date row, since no to-date row
                // follows it.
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
                // When no hour range and no to-date are set, the header shows only the start date
                // under the plain date label.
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
        // The lead date row always shows the start date. Its label stays the from-date label only
        // in the branches that also add a to-date row; otherwise it is the plain date label.
        LinearLayout finalLinearDate = absPrint.createLinearTwoCol(reportDate, dateTitle);


        // separator line
        View line = absPrint.createLine();


        //*** Assemble all sections together

        List<View> reportHeader = new ArrayList<View>();

        // The logo is added only when there is no pre-print, when the header is built for
        // on-screen view, or when a third-party receipt was printed before. Every other row is
        // always added.
        if (IBussines.PrePrintStatus.NoPrePrint == MyApplication.getInstance().prePrintStatus || isForView
                || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            reportHeader.add(linearLogo);
        }

        reportHeader.add(linearTwoColSmall);
        reportHeader.add(linearTwoColTerminal);
        reportHeader.add(linearTwoColprintTime);
        reportHeader.add(linearOnecolSmall);
        reportHeader.add(finalLinearDate);


        // These tests mirror the branch tests above, so a row is added only in the branches that
        // built it. Changing one test without the other would add a null view to the header.
        if (dt != null && (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0))
            reportHeader.add(linearTwoCol);
        if (dt != null && (dt.getHour_To() > 0 && dt.getHour() > 0)) {
            reportHeader.add(linearTwoColFirsDate);
            reportHeader.add(linearTwoColSecondDate);
        }
        // The separator is the last row, after any range rows.
        reportHeader.add(line);

        return reportHeader;


    }

    /**
     * Summary header. It has the same rows, branch order and logo rule as the detail header, but
     * the title is a fixed summary label and no separator line is added.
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

        // A null dt gives a single-day header for today.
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
        LinearLayout finalLinearDate = absPrint.createLinearTwoCol(reportDate, dateTitle);


        //*** Assemble all sections together


        List<View> reportHeader = new ArrayList<View>();
        // This is the same logo rule as in the detail header.
        if (IBussines.PrePrintStatus.NoPrePrint == MyApplication.getInstance().prePrintStatus || isForView
                || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            reportHeader.add(linearLogo);
        }

        reportHeader.add(linearTwoColSmall);
        reportHeader.add(linearTwoColTerminal);
        reportHeader.add(linearTwoColprintTime);
        reportHeader.add(linearOnecolSmall);
        reportHeader.add(finalLinearDate);

        // These are the same mirrored tests as in the detail header; keep them in step with the
        // branches above so no null row is added.
        if (dt != null && (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0))
            reportHeader.add(linearTwoCol);
        if (dt != null && (dt.getHour_To() > 0 && dt.getHour() > 0)) {
            reportHeader.add(linearTwoColFirsDate);
            reportHeader.add(linearTwoColSecondDate);
        }


        return reportHeader;

    }

    /**
     * Total header. It has the same layout and branch order as the summary header, using the total
     * label.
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

        // A null dt gives a single-day header for today, using the label with the zero-width
        // non-joiner.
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

        // This is the same logo rule as in the other two headers.
        if (IBussines.PrePrintStatus.NoPrePrint == MyApplication.getInstance().prePrintStatus || isForView
                || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            reportHeader.add(linearLogo);
        }
        reportHeader.add(linearTwoColSmall);
        reportHeader.add(linearTwoColTerminal);
        reportHeader.add(linearTwoColprintTime);
        reportHeader.add(linearOnecolSmall);
        reportHeader.add(finalLinearDate);

        // These tests mirror the branches above; a mismatch would add a null row.
        if (dt != null && (dt.getDay_To() > 0 || dt.getMonth_To() > 0 || dt.getYear_To() > 0))
            reportHeader.add(linearTwoCol);
        if (dt != null && (dt.getHour_To() > 0 && dt.getHour() > 0)) {
            reportHeader.add(linearTwoColFirsDate);
            reportHeader.add(linearTwoColSecondDate);
        }

        return reportHeader;

    }

    /**
     * This is today's date in the Shamsi calendar, used when no filter is given.
     */
    private String generateReportDate() {

        return Calender.get_Instance().GetCurrentDateShamsi();

    }

    /**
     * Only year == 0 selects the fallback, which gives today's Shamsi date and ignores the other
     * three arguments. The to-date rows pass the start year here, so they fall back to today only
     * when the start year is zero.
     */
    private String generateReportDate(int year, int persianYear, int persianMonth, int persianDay) {
        String date;
        if (year == 0)
            date = Calender.get_Instance().GetCurrentDateShamsi();
        else {
            MyApplication.getInstance().setCurrent_lang_items(0);
            // The year is printed with %d, so it is not padded. Month and day go through
            // checkDateDigit. For example, 1402 with "05" and "09" gives "1402/05/09".
            date = String.format("%1$d/%2$s/%3$s",
                    persianYear,
                    Calender.get_Instance().checkDateDigit(persianMonth),
                    Calender.get_Instance().checkDateDigit(persianDay));
        }

        return date;
    }
}
