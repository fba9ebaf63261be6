/*
 * Drives the daily report, total inquiry, terminal info slip and pending reversal screens end to
 * end under Robolectric. Each test fills the transaction, reversal or settlement tables, either
 * through the controllers or by running a real purchase. It then reaches the screen through the
 * idle activity's drawer with the merchant password and checks rows, dialogs, tables and the
 * number of printout files. The rows helper lays out a tab's RecyclerView so its children exist,
 * and the page and select helpers pick the tab. The only state kept between steps is reportScreen:
 * openDailyReport sets it and the @After step destroys it.
 */
package ir.dorrora.android.jobs;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Framework.Helper.GuidHelper;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.AmountActivity;
import ir.dorrora.android.smartpos.ChargeActivity;
import ir.dorrora.android.smartpos.ChargeOperatorActivity;
import ir.dorrora.android.smartpos.DailyReportActivity;
import ir.dorrora.android.smartpos.DashboardActivity;
import ir.dorrora.android.smartpos.FilterActivity;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.PaymentActivity;
import ir.dorrora.android.smartpos.PinActivity;
import ir.dorrora.android.smartpos.PrintActivity;
import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.ThirdPartyActivity;
import ir.dorrora.android.smartpos.ReversalAndSettelmentActivity;
import ir.dorrora.android.smartpos.TotalInquiryActivity;

import static ir.dorrora.android.jobs.SettingsJobTest.idleMain;
import static ir.dorrora.android.jobs.SettingsJobTest.nextStarted;
import static ir.dorrora.android.jobs.SettingsJobTest.printouts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The reports group of the drawer (merchant password). */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest {
    private static final String REPORTS = "گزارشات";
    /**
     * A track-2 whose card number differs from JobFixture.CARD, used to show that a charge voucher
     * is reprinted only for the card that bought it.
     */
    private static final String OTHER_CARD = "6104337712345678=29121010000000000000";
    private IdleActivity idle;
    /**
     * Set only by openDailyReport, so it stays null in tests that never open the daily report, and
     * leaveReport then does nothing.
     */
    private ActivityController<DailyReportActivity> reportScreen;

    @Before
    public void setUp() throws Exception {
        // The terminal is readied and configured before the idle screen is built, so each test
        // starts on idle with a configuration in place.
        JobFixture.readyTerminalWithConfig();
        idle = SettingsJobTest.idle();
    }

    @Test
    public void dailyReportListsTheTabsReprintsARowAndPrintsTheReport() throws Exception {
        // Rows are stamped with today's yyMMdd so they fall inside the daily report; Locale.US
        // keeps the digits ASCII, and each row's time is this prefix plus HHmmss, a 12-digit
        // string.
        String today = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        store(TransactionType.Sale, 11000, 0, "", today + "093000");
        // Response code 51 makes this row a declined sale, yet the sales tab still lists it: the
        // tab is expected to show 2 rows, the approved and the declined sale.
        store(TransactionType.Sale, 12000, 51, "", today + "093100");
        // The bill type is set on the row before it is inserted, so the bills tab has a row to
        // show.
        Transactions bill = row(TransactionType.BillPayment, 14000, 0, "", today + "093300");
        bill.setBillType("1234567001@14000158@@1");
        new TransactionController(MyApplication.getInstance().context).InsertToDb(bill);
        // A real charge voucher purchase with JobFixture.CARD fills the charges tab; which card
        // paid matters for the reprint check below.
        buyChargeVoucher();
        // a sale with a purchase id that another app asks for: the switch's configuration allows it
        Intent call = ThirdPartyJobTest.call(1);
        call.putExtra("Amount", "13000");
        // The 30-digit Shenase is the purchase id that puts this sale in the sales-with-id tab (1)
        // and not in the plain sales tab (0).
        call.putExtra("Shenase", "123456789012345678901234567890");
        ThirdPartyActivity caller = Robolectric.buildActivity(ThirdPartyActivity.class, call).setup().get();
        List<Intent> started = new ArrayList<>();
        JobFixture.payByCard(started, caller, JobFixture.CARD, JobFixture.PIN);
        JobFixture.printReceipt(started);
        // -1 is only the default for a missing extra, so this fails both when State is absent and
        // when it is not 0.
        assertEquals(0, shadowOf(caller).getResultIntent().getIntExtra("State", -1));

        DailyReportActivity report = openDailyReport();
        // Tabs are read by index: 0 sales, 1 sales with an id, 2 bills, 3 charges.
        assertEquals("sales", 2, rows(report, 0).size());
        assertEquals("sales with an id", 1, rows(report, 1).size());
        assertEquals("bills", 1, rows(report, 2).size());
        assertEquals("charges", 1, rows(report, 3).size());

        // a charge voucher is reprinted only for the card that bought it
        int printed = printouts();
        rows(report, 3).get(0).findViewById(R.id.btnPrint).performClick();
        // The print button asks for a card; swiping a different card must show the invalid-card
        // alert and produce no new file.
        JobFixture.swipe(OTHER_CARD);
        assertTrue("another card refused", JobFixture.waitFor(() -> JobFixture.shownText(report).contains(report.getString(R.string.alert_incalid_card)), 10000));
        assertEquals(printed, printouts());
        rows(report, 3).get(0).findViewById(R.id.btnPrint).performClick();
        JobFixture.swipe(JobFixture.CARD);
        // Swiping the buying card reprints the voucher, which is one file more than the baseline.
        assertTrue("voucher reprinted", JobFixture.waitFor(() -> printouts() == printed + 1, 10000));

        // an approved sale is reprinted as the merchant copy, and the customer copy is offered
        select(report, 0);
        // The second row of the sales tab is reprinted; the test counts on it being the approved
        // sale, which is then followed by the customer-copy dialog.
        rows(report, 0).get(1).findViewById(R.id.btnPrint).performClick();
        assertTrue("sale reprinted", JobFixture.waitFor(() -> printouts() == printed + 2, 10000));
        assertTrue("customer copy offered", JobFixture.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(report.getString(R.string.alert_print_customer_recipt)), 5000));
        // Dismissed so that this dialog does not stay on top of the print-choice dialogs opened
        // below.
        ShadowDialog.getLatestDialog().dismiss();

        // the report itself: total, detail and summary, once the list has done loading
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each pass opens the print dialog anew, taps one of the three choices, and expects at
        // least one new file.
        for (int button : new int[]{R.id.btn_total, R.id.btn_detail, R.id.btn_summary}) {
            int before = printouts();
            DialogFragment choice = choosePrint(report, button);
            // 600 ms covers the 500 ms delay between the tap and the start of the print.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertTrue("report printed", JobFixture.waitFor(() -> printouts() > before, 10000));
            // Closing the choice lets the next pass find a fresh dialog under the same fragment
            // tag.
            choice.dismiss();
        }
    }

    @Test
    public void filterNarrowsByStatusAndTimeAndFindsNothingInAnEmptyRange() throws Exception {
        String today = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        // The three sales are at 01:30 approved, 13:30 declined (51) and 14:30 approved.
        store(TransactionType.Sale, 11000, 0, "", today + "013000");
        store(TransactionType.Sale, 12000, 51, "", today + "133000");
        store(TransactionType.Sale, 15000, 0, "", today + "143000");
        DailyReportActivity report = openDailyReport();
        assertEquals(3, rows(report, 0).size());

        FilterActivity filter = openFilter(report);
        ((RadioGroup) filter.findViewById(R.id.radio_group)).check(2);   // successful only
        ((EditText) filter.findViewById(R.id.etTimeFrom)).setText("12 : 00");
        applyFilter(report, filter);
        assertEquals("the successful sale after noon", 1, rows(report, 0).size());

        filter = openFilter(report);
        ((RadioGroup) filter.findViewById(R.id.radio_group)).check(1);
        ((EditText) filter.findViewById(R.id.etDateFrom)).setText("1400/1/1");
        ((EditText) filter.findViewById(R.id.etDateTo)).setText("1400/1/5");
        // A date range that none of the rows falls in: rows() returns an empty list because the
        // RecyclerView is not visible, and the tab's empty view is shown instead.
        applyFilter(report, filter);
        assertEquals(0, rows(report, 0).size());
        assertEquals(View.VISIBLE, page(report, 0).getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void printWhileTheSalesListIsStillLoadingIsRefusedWithoutACrash() throws Exception {
        String today = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        store(TransactionType.Sale, 11000, 0, "", today + "093000");
        DailyReportActivity report = openDailyReport();
        // laying the short list out starts a load-more: its placeholder row stays for 1 s
        assertEquals(1, rows(report, 0).size());
        int printed = printouts();
        choosePrint(report, R.id.btn_total);
        // the print starts 500 ms later, while the placeholder is still in the list: it is refused with the retrieve error
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The file count is unchanged: the refused print writes nothing.
        assertEquals(printed, printouts());
    }

    @Test
    public void reportIsPrintedWhenItsDialogIsClosedRightAfterTheTap() throws Exception {
        String today = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        store(TransactionType.Sale, 11000, 0, "", today + "093000");
        DailyReportActivity report = openDailyReport();
        // Waiting one second first lets the load finish, so this test measures only the effect of
        // closing the dialog early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int printed = printouts();
        DialogFragment choice = choosePrint(report, R.id.btn_total);
        // The dialog closes right after the tap and before the 500 ms delay runs out; the print
        // must still happen.
        choice.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("report printed", JobFixture.waitFor(() -> printouts() > printed, 10000));
    }

    @Test
    public void totalInquiryPrintsTheSwitchSumsAsSummaryAndDetail() throws Exception {
        // Precondition: with the total inquiry disabled in the application, this drawer flow is
        // not the one under test.
        assertTrue(MyApplication.getInstance().isTotalInquiryEnable);
        // One approved 21,000 sale, so the switch has a sum to report.
        buy(JobFixture.CARD, JobFixture.PIN, "21,000");

        JobFixture.drawer(idle, REPORTS, "استعلام جمع تراکنش ها");
        JobFixture.typePassword("0000");
        TotalInquiryActivity inquiry = Robolectric.buildActivity(TotalInquiryActivity.class, nextStarted(idle, 2000)).setup().get();
        int printed = printouts();
        // The first accept uses the default choice and prints the summary; checking
        // rbShaparakDetail before the second accept prints the detail, one file each.
        inquiry.findViewById(R.id.btnAccept2).performClick();
        assertTrue("summary printed", JobFixture.waitFor(() -> printouts() == printed + 1, 10000));
        ((RadioButton) inquiry.findViewById(R.id.rbShaparakDetail)).setChecked(true);
        inquiry.findViewById(R.id.btnAccept2).performClick();
        assertTrue("detail printed", JobFixture.waitFor(() -> printouts() == printed + 2, 10000));
    }

    @Test
    public void terminalInfoSlipIsPrinted() throws Exception {
        int printed = printouts();
        JobFixture.drawer(idle, REPORTS, "چاپ اطلاعات پایانه");
        JobFixture.typePassword("0000");
        assertTrue(JobFixture.waitFor(() -> printouts() == printed + 1, 10000));
    }

    @Test
    public void terminalInfoSlipIsPrintedOnceWhenTheScreenIsRebuiltMeanwhile() throws Exception {
        // A separate controller is built, instead of the shared idle field, so that the screen can
        // be recreated in the middle of the print.
        org.robolectric.android.controller.ActivityController<IdleActivity> home =
                Robolectric.buildActivity(IdleActivity.class).create().start().postCreate(null).resume();
        int printed = printouts();
        JobFixture.drawer(home.get(), REPORTS, "چاپ اطلاعات پایانه");
        JobFixture.typePassword("0000");
        // Recreated after the password is typed, while the slip is being printed.
        home.recreate();
        assertTrue(JobFixture.waitFor(() -> printouts() > printed, 10000));
        // Exactly one slip is printed: a file within 10 s, then no second one within a further 5
        // s.
        assertFalse("printed again", JobFixture.waitFor(() -> printouts() > printed + 1, 5000));
    }

    @Test
    public void pendingReversalsAndSettlementsAreCountedSummedAndDeletedOnEnter() throws Exception {
        ReversalController reversals = new ReversalController(MyApplication.getInstance().context);
        SettellmentController settlements = new SettellmentController(MyApplication.getInstance().context);
        // Field 4 carries 12 digits, so "000000015000" is 15000 and "000000025000" is 25000;
        // together they give count 2 and sum 40000.
        reversals.Create("s1", isoFields("000000015000", "000101"), "");
        reversals.Create("s2", isoFields("000000025000", "000102"), "");
        // an approved sale whose reversal became a settlement not yet sent
        Transactions sale = row(TransactionType.Sale, 7000, 0, "", "261217093000");
        sale.setSessionId("s3");
        new TransactionController(MyApplication.getInstance().context).InsertToDb(sale);
        reversals.Create("s3", isoFields("000000007000", "000103"), "");
        // Remove takes the s3 reversal out of the reversal table and its result is stored as a
        // settlement, which leaves 2 reversals and 1 settlement of 7000.
        settlements.Create(reversals.Remove("s3"));

        // The pending screen sits in the settings group, and no password is typed to reach it.
        JobFixture.drawer(idle, "تنظیمات", "تراکنش های ارسال نشده");
        ReversalAndSettelmentActivity pending = Robolectric.buildActivity(ReversalAndSettelmentActivity.class, nextStarted(idle, 2000)).setup().get();
        assertEquals("2", ((TextView) pending.findViewById(R.id.tv_count_reversal)).getText().toString());
        // The sum is shown as a double, so 15000 + 25000 appears as "40000.0".
        assertEquals("40000.0", ((TextView) pending.findViewById(R.id.tv_amount_reversal)).getText().toString());
        assertEquals("1", ((TextView) pending.findViewById(R.id.tv_count_settelment)).getText().toString());
        assertEquals("7000.0", ((TextView) pending.findViewById(R.id.tv_amount_settellment)).getText().toString());

        // Enter sends everything pending; afterwards the screen returns to idle with the success
        // message and both tables are empty.
        pending.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent toIdle = nextStarted(pending, 10000);
        assertEquals(IdleActivity.class.getName(), toIdle.getComponent().getClassName());
        assertEquals("با موفقیت انجام شد", toIdle.getStringExtra("msg"));
        assertEquals(0, reversals.GetCount());
        assertEquals(0, settlements.GetCount());
    }

    // ---- steps ----

    private DailyReportActivity openDailyReport() throws Exception {
        JobFixture.drawer(idle, REPORTS, "گزارش روزانه");
        JobFixture.typePassword("0000");
        // setup() runs create through resume, and the controller is kept so that leaveReport can
        // take the activity down through its lifecycle.
        reportScreen = Robolectric.buildActivity(DailyReportActivity.class, nextStarted(idle, 2000)).setup();
        return reportScreen.get();
    }

    /** The user leaves the report (its onDestroy hands the card reader back). */
    @After
    public void leaveReport() {
        // Lifecycle calls run in order pause, stop, destroy, which is how a user leaving the
        // screen would end it.
        if (reportScreen != null)
            reportScreen.pause().stop().destroy();
    }

    private static FilterActivity openFilter(DailyReportActivity report) {
        report.findViewById(R.id.filter_button_add).performClick();
        // The filter is started for a result; building FilterActivity from that same intent gives
        // it the extras the report passed.
        ShadowActivity.IntentForResult toFilter = shadowOf(report).getNextStartedActivityForResult();
        return Robolectric.buildActivity(FilterActivity.class, toFilter.intent).setup().get();
    }

    private static void applyFilter(DailyReportActivity report, FilterActivity filter) {
        filter.findViewById(R.id.btnaccept).performClick();
        assertTrue(filter.isFinishing());
        // The two activities are built separately, so the result is handed over with
        // receiveResult, which matches the request intent to the earlier call to find its request
        // code.
        shadowOf(report).receiveResult(new Intent(report, FilterActivity.class), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /** The report's print button, then the given choice in its dialog, which is returned still open. */
    private static DialogFragment choosePrint(DailyReportActivity report, int button) {
        report.findViewById(R.id.filter_button_print).performClick();
        // Draining the main looper commits the dialog fragment; without it findFragmentByTag
        // returns null and the cast is followed by a NullPointerException.
        idleMain();
        DialogFragment choice = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        choice.getView().findViewById(button).performClick();
        return choice;
    }

    private static void select(DailyReportActivity report, int tab) {
        ((ViewPager) report.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        idleMain();
    }

    private static Fragment page(DailyReportActivity report, int tab) {
        select(report, tab);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds the page for the tab.
        return report.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
    }

    /** The transaction rows the tab shows. */
    private static List<View> rows(DailyReportActivity report, int tab) {
        RecyclerView list = page(report, tab).getView().findViewById(R.id.recycleView);
        List<View> rows = new ArrayList<>();
        // A hidden list (the empty view is shown instead) counts as no rows.
        if (list.getVisibility() != View.VISIBLE)
            return rows;
        // A fixed 480 by 8000 size is tall enough for the RecyclerView to lay out every row as a
        // child, not just the first screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.btnPrint) != null)   // not the "loading more" row
                rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * Builds an unsaved row. Serial and trace come from the HHmmss part, so "093000" gives trace
     * 93000. The reference is "77" plus the 12-digit stamp, and the stamp is also stored as a
     * double.
     */
    private static Transactions row(TransactionType type, long amount, int code, String shenase, String dateTime) {
        Transactions t = new Transactions();
        t.setMTI(210);
        // A new session id for each row keeps separately stored rows apart.
        t.setSessionId(GuidHelper.getInstance().GenerateSession());
        t.setTerminalId(JobFixture.TERMINAL_ID);
        t.setSerialNumber(dateTime.substring(6));
        t.setTraceNumber(Integer.parseInt(dateTime.substring(6)));
        t.setReferenceNumber("77" + dateTime);
        t.setProcessCode("000000");
        t.setAmount(amount);
        t.setPan("6037991234567890");
        t.setBank("بانک ملي ايران");
        t.setSwitchResponseCode(code);
        t.setTransactionType(type.getValue());
        t.setDateTime(Double.parseDouble(dateTime));
        t.setShenase(shenase);
        return t;
    }

    /** A row as a purchase stores it. */
    private static void store(TransactionType type, long amount, int code, String shenase, String dateTime) throws Exception {
        new TransactionController(MyApplication.getInstance().context).InsertToDb(row(type, amount, code, shenase, dateTime));
    }

    static List<IsoMessageField> isoFields(String amount, String stan) {
        List<IsoMessageField> fields = new ArrayList<>();
        // ISO 8583 field numbers: 2 PAN, 3 processing code, 4 amount, 11 STAN, 12 time, 13 date,
        // 35 track-2, 41 terminal id. SettingsJobTest uses this list too.
        String[][] values = {{"2", "6037991234567890"}, {"3", "000000"}, {"4", amount}, {"11", stan}, {"12", "093000"}, {"13", "1217"}, {"35", JobFixture.CARD}, {"41", JobFixture.TERMINAL_ID}};
        for (String[] v : values) {
            IsoMessageField field = new IsoMessageField();
            field.setField(v[0]);
            field.setValue(v[1]);
            fields.add(field);
        }
        return fields;
    }

    /** Idle → swipe → Dashboard → Sale → amount → PIN → payment → receipt → Idle. */
    private void buy(String track2, String pin, String amount) throws Exception {
        // The PIN and the card are given to JobFixture before the screens that read them are
        // built.
        JobFixture.typePin(pin);
        JobFixture.swipe(track2);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, nextStarted(idle, 10000)).setup().get();
        // Item 0 is the sale; menuItem looks it up by its label.
        menuItem(dashboard, 0).performClick();
        AmountActivity amountActivity = Robolectric.buildActivity(AmountActivity.class, nextStarted(dashboard, 5000)).setup().get();
        ((EditText) amountActivity.findViewById(R.id.txtAmount)).setText(amount);
        amountActivity.findViewById(R.id.btnaccept).performClick();
        payAndPrint(nextStarted(amountActivity, 5000));
    }

    /** Idle → swipe → Dashboard → Charge → PIN voucher of 10,000 → PIN → payment → voucher → Idle. */
    private void buyChargeVoucher() throws Exception {
        JobFixture.typePin(JobFixture.PIN);
        JobFixture.swipe(JobFixture.CARD);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, nextStarted(idle, 10000)).setup().get();
        // Item 3 is the charge; lin_pin then picks the PIN voucher.
        menuItem(dashboard, 3).performClick();
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, nextStarted(dashboard, 5000)).setup().get();
        charge.findViewById(R.id.lin_pin).performClick();
        ChargeOperatorActivity operator = Robolectric.buildActivity(ChargeOperatorActivity.class, nextStarted(charge, 5000)).setup().get();
        RecyclerView list = operator.findViewById(R.id.Id_charge_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i)).contains("10,000")) {
                list.getChildAt(i).performClick();
                break;
            }
        payAndPrint(nextStarted(operator, 5000));
    }

    private static void payAndPrint(Intent toPin) throws Exception {
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, toPin).setup().get();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, nextStarted(pin, 10000)).setup().get();
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, nextStarted(payment, 20000)).setup().get();
        // The purchase is complete only when the print screen leads back to idle; the waits are 10
        // s for PIN to payment, 20 s for payment to print, and 15 s for print to idle.
        assertEquals(IdleActivity.class.getName(), nextStarted(print, 15000).getComponent().getClassName());
    }

    private static View menuItem(DashboardActivity dashboard, int index) {
        // The label at the given index of dashboard_menu_item_name is what is searched for, so
        // index names a label and not an adapter position.
        String name = dashboard.getResources().getStringArray(R.array.dashboard_menu_item_name)[index];
        RecyclerView menu = dashboard.findViewById(R.id.recycler);
        menu.measure(0, 0);
        menu.layout(0, 0, 480, 800);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (text(menu.getChildAt(i)).contains(name))
                return menu.getChildAt(i);
        // Reached when no laid-out child shows the label, for instance when it lies below the
        // 800-pixel layout.
        throw new AssertionError("no menu item " + name);
    }

    private static String text(View view) {
        // A TextView gives its own text; a ViewGroup gives its children's texts, each followed by
        // a newline; any other view gives nothing.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        return out.toString();
    }
}
