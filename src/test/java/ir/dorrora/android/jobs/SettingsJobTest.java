/*
 * Checks that each settings screen stores its choice in SharedPreferences, and that purchases,
 * printing, settlement and services then follow it. The Enclosed runner runs three nested
 * Robolectric classes, each for a terminal model picked by system properties. Properties are set
 * in @BeforeClass and cleared in @AfterClass, and the two classes with their own
 * instrumentedPackages get their own sandbox. Every test builds an idle activity and opens a
 * setting through the drawer and the supervisor password. It works the dialog fragment, then
 * drives the affected flow. The package-private static helpers at the end are also used by other
 * test classes.
 */
package ir.dorrora.android.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import ir.dorrora.android.Controller.ConfigController;
import ir.dorrora.android.Controller.KeySecurityController;
import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Framework.AndroidHelper.SharedPreferenceHelper;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.smartpos.AmountActivity;
import ir.dorrora.android.smartpos.ChargeOperatorActivity;
import ir.dorrora.android.smartpos.ChargeTopupActivity;
import ir.dorrora.android.smartpos.DashboardActivity;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.PaymentActivity;
import ir.dorrora.android.smartpos.PinActivity;
import ir.dorrora.android.smartpos.PinActivityExPinPad;
import ir.dorrora.android.smartpos.Pin_newLand_Activity;
import ir.dorrora.android.smartpos.PrintActivity;
import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.SayadCheckActivity;
import ir.dorrora.android.smartpos.SwipeCardActivity;
import ir.dorrora.android.smartpos.ThirdPartyActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each settings screen saves its choice, and the app then behaves by it. */
@RunWith(Enclosed.class)
public class SettingsJobTest {
    /**
     * Drawer group labels that JobFixture.drawer looks up.
     */
    static final String SETTINGS = "تنظیمات";
    static final String REPORTS = "گزارشات";

    @RunWith(RobolectricTestRunner.class)
    public static class OnA920 {
        /**
         * A fresh idle activity for each test, built in setUp after runningTask.
         */
        private IdleActivity idle;

        @Before
        public void setUp() {
            JobFixture.runningTask();
            idle = idle();
        }

        @Test
        public void printVolumeAndPrePrintChangeWhatIsPrinted() throws Exception {
            openSetting(idle, "شدت چاپ");
            android.app.Fragment volume = dialogFragment(idle);
            EditText value = volume.getView().findViewById(R.id.terminal_ed);
            value.setText("99");
            volume.getView().findViewById(R.id.btn_accept).performClick();
            assertTrue("out of range refused", JobFixture.shownText(idle).contains("مقدار نامعتبر"));
            // The refused value leaves the stored volume at its earlier "150".
            assertEquals("150", prefs("config").getString("PrintVolume", null));
            value.setText("200");
            volume.getView().findViewById(R.id.btn_accept).performClick();
            assertEquals("200", prefs("config").getString("PrintVolume", null));

            int printed = printouts();
            openSetting(idle, "کاغذ پیش چاپی");
            android.app.Fragment prePrint = dialogFragment(idle);
            ((RadioButton) prePrint.getView().findViewById(R.id.rdActivatePrePrint)).setChecked(true);
            prePrint.getView().findViewById(R.id.btn_accept).performClick();
            assertEquals("PrePrint", prefs("PrePrintStatus").getString("PrePrintStatus", null));
            assertEquals("the footer printed", printed + 1, printouts());

            // the terminal info slip comes out at the new gray level
            ShadowLog.clear();
            JobFixture.drawer(idle, REPORTS, "چاپ اطلاعات پایانه");
            JobFixture.typePassword("0000");
            assertTrue("slip printed at gray 200", JobFixture.waitFor(() -> printerLog().contains("(gray 200)"), 10000));
            // Two files since the baseline: the footer and the slip.
            assertEquals(printed + 2, printouts());
        }

        @Test
        public void purchaseFollowsKeypadMerchantReceiptAndFailedReceiptSettings() throws Exception {
            JobFixture.readyTerminal();
            // Precondition: the configuration download answers 0.
            assertEquals(0, new ConfigController(MyApplication.getInstance().context).DoWork(new Request()).getResponseCode());
            openSetting(idle, "صفحه کلید رمز");
            android.app.Fragment keypad = dialogFragment(idle);
            ((RadioButton) keypad.getView().findViewById(R.id.rdPinKeypadTypeRandom)).setChecked(true);
            keypad.getView().findViewById(R.id.btn_accept).performClick();
            assertEquals("Random", prefs("pinKeypadType").getString("pinKeypadType", null));

            openSetting(idle, "چاپ رسید ناموفق");
            android.app.Fragment errors = dialogFragment(idle);
            ((RadioButton) errors.getView().findViewById(R.id.rdActivatePinpad)).setChecked(true);
            errors.getView().findViewById(R.id.btn_accept).performClick();
            assertEquals("DoPrint", prefs("printErrorType").getString("printErrorType", null));

            // merchant receipt: on, then off again
            JobFixture.drawer(idle, REPORTS, "رسید پذیرنده");
            JobFixture.typePassword("0000");
            // The first tap turns the merchant receipt on; the second tap turns it off again
            // without a password being typed.
            assertTrue(prefs("config").getBoolean("merchantRecipt", false));
            JobFixture.drawer(idle, REPORTS, "رسید پذیرنده");
            assertFalse(prefs("config").getBoolean("merchantRecipt", true));

            // declined for funds (51): the failed receipt is printed, then back to Idle
            ShadowLog.clear();
            int printed = printouts();
            // A card other than JobFixture.CARD with PIN 4321 is declined; buy then returns the
            // payment screen, since it was not followed by the print screen.
            Activity declined = buy(idle, "6104337712345678=29121010000000000000", "4321", "30,000");
            assertTrue(declined instanceof PaymentActivity);
            assertTrue("failed receipt", JobFixture.waitFor(() -> printouts() == printed + 1, 10000));
            assertTrue(printerLog().contains("PIN keyboard random"));

            // approved: the customer copy alone
            Activity last = buy(idle(), JobFixture.CARD, JobFixture.PIN, "15,000");
            assertTrue(last instanceof PrintActivity);
            assertEquals(IdleActivity.class.getName(), nextStarted(last, 15000).getComponent().getClassName());
            // With the merchant receipt off, an approved sale adds one file, the customer copy.
            assertEquals("customer copy only", printed + 2, printouts());
        }

        @Test
        public void freePurchaseOffRefusesTheSale() throws Exception {
            JobFixture.pointAppAtServers();
            openSetting(idle, "خرید آزاد");
            android.app.Fragment free = dialogFragment(idle);
            ((RadioButton) free.getView().findViewById(R.id.rdFreePurchaseInactive)).setChecked(true);
            free.getView().findViewById(R.id.btn_accept).performClick();
            assertEquals("Inactive", prefs("freePurchaseStatus").getString("freePurchaseStatus", null));

            JobFixture.swipe(JobFixture.CARD);
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, nextStarted(idle, 10000)).setup().get();
            clickMenuItem(dashboard, 0);
            // With free purchase inactive, the sale item starts no screen and shows the inactive
            // message instead.
            assertNull(shadowOf(dashboard).getNextStartedActivity());
            assertTrue(JobFixture.shownText(dashboard).contains(dashboard.getString(R.string.free_purchase_is_inactive)));
        }

        @Test
        public void settlementSenderSmartPosSettlesWhatThirdPartyLeftPending() throws Exception {
            JobFixture.readyTerminal();
            assertEquals(0, new ConfigController(MyApplication.getInstance().context).DoWork(new Request()).getResponseCode());
            chooseSettlementSender(R.id.rdSendByThirdParty);
            // ByThirdParty leaves an undecided sale for the calling app to settle.
            assertEquals("ByThirdParty", prefs("sendSettType").getString("sendSettType", null));

            // another app's sale, left undecided for that app to settle
            Intent call = new Intent(MyApplication.getInstance(), ThirdPartyActivity.class);
            call.putExtra("TransType", 1);
            call.putExtra("ResNum", "res-17");
            call.putExtra("AppId", "1");
            call.putExtra("Amount", "20000");
            Robolectric.buildActivity(ThirdPartyActivity.class, call).setup();
            JobFixture.typePin(JobFixture.PIN);
            JobFixture.swipe(JobFixture.CARD);
            // PinActivity is started through the application rather than by a visible activity, so
            // it is looked up with startedByApp.
            PinActivity pin = Robolectric.buildActivity(PinActivity.class, startedByApp(PinActivity.class)).setup().get();
            PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, nextStarted(pin, 10000)).setup().get();
            assertTrue(JobFixture.waitFor(payment::isFinishing, 20000));
            ReversalController reversals = new ReversalController(MyApplication.getInstance().context);
            SettellmentController settlements = new SettellmentController(MyApplication.getInstance().context);
            // The third-party sale leaves one reversal pending.
            assertEquals(1, reversals.GetCount());

            chooseSettlementSender(R.id.rdSendBySmartPos);
            assertEquals("BySmartPos", prefs("sendSettType").getString("sendSettType", null));
            // Switching to BySmartPos settles what was pending, so both tables are empty
            // afterwards.
            assertEquals(0, reversals.GetCount());
            assertEquals(0, settlements.GetCount());

            // and back and forth with nothing pending
            chooseSettlementSender(R.id.rdSendByThirdParty);
            chooseSettlementSender(R.id.rdSendBySmartPos);
            assertEquals("BySmartPos", prefs("sendSettType").getString("sendSettType", null));
        }

        @Test
        public void settlementSenderKeepsAReversalThatCannotBecomeASettlement() throws Exception {
            JobFixture.readyTerminal();
            chooseSettlementSender(R.id.rdSendByThirdParty);
            // the terminal went off before the sale behind this reversal was stored
            ReversalController reversals = new ReversalController(MyApplication.getInstance().context);
            reversals.Create("s1", ReportsJobTest.isoFields("000000015000", "000101"), "");
            chooseSettlementSender(R.id.rdSendBySmartPos);
            // A reversal with no stored sale behind it cannot become a settlement and stays in the
            // table.
            assertEquals(1, reversals.GetCount());
        }

        @Test
        public void sayadChequePageIsShownSavedAndPrinted() throws Exception {
            JobFixture.drawer(idle, REPORTS, "استعلام چک صیادی");
            JobFixture.typePassword("0000");
            // The drawer item shows a fragment under this tag; its button opens the page.
            android.app.Fragment sayad = idle.getFragmentManager().findFragmentByTag("Sayad_Fragment");
            sayad.getView().findViewById(R.id.btnCheckTwo).performClick();
            // visible() attaches the window, which the screenshot below needs.
            SayadCheckActivity page = Robolectric.buildActivity(SayadCheckActivity.class, nextStarted(idle, 2000)).setup().visible().get();
            WebView web = page.findViewById(R.id.centralBankWebView);
            assertEquals("https://www.cbi.ir/EstelamSayad/24090.aspx", shadowOf(web).getLastLoadedUrl());

            File gallery = new File(Environment.getExternalStorageDirectory(), "Pictures/smartpos");
            page.findViewById(R.id.btnScreenShot).performClick();
            // The gallery folder is expected to hold exactly the one screenshot just taken.
            assertEquals(1, gallery.listFiles().length);
            int printed = printouts();
            // One second passes before printing the page.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            page.findViewById(R.id.btnPrint).performClick();
            assertEquals("the page and a line feed", printed + 2, printouts());
        }

        private void chooseSettlementSender(int choice) throws Exception {
            openSetting(idle, "ارسال کننده تسویه");
            android.app.Fragment sender = dialogFragment(idle);
            ((RadioButton) sender.getView().findViewById(choice)).setChecked(true);
            sender.getView().findViewById(R.id.btn_accept).performClick();
            // The dialog's work runs before the caller reads the stored choice.
            idleMain();
        }

        private static Activity buy(IdleActivity idle, String track2, String pin, String amount) throws Exception {
            JobFixture.typePin(pin);
            JobFixture.swipe(track2);
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, nextStarted(idle, 10000)).setup().get();
            clickMenuItem(dashboard, 0);
            AmountActivity amountActivity = Robolectric.buildActivity(AmountActivity.class, nextStarted(dashboard, 5000)).setup().get();
            ((EditText) amountActivity.findViewById(R.id.txtAmount)).setText(amount);
            amountActivity.findViewById(R.id.btnaccept).performClick();
            PinActivity pinActivity = Robolectric.buildActivity(PinActivity.class, nextStarted(amountActivity, 5000)).setup().get();
            PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, nextStarted(pinActivity, 10000)).setup().get();
            Intent next = nextStarted(payment, 20000);
            // Returns the print screen after an approval and the payment screen after a decline;
            // callers check which one they got.
            if (next.getComponent().getClassName().equals(PrintActivity.class.getName()))
                return Robolectric.buildActivity(PrintActivity.class, next).setup().get();
            return payment;
        }
    }

    /** The A80: LAN, external PIN pad and dial-up. Its own sandbox, as the app's terminal singletons are built once. */
    @RunWith(RobolectricTestRunner.class)
    @Config(instrumentedPackages = "ir.dorrora.android.jobs.settings.a80")
    public static class OnA80 {
        private IdleActivity idle;

        @BeforeClass
        public static void a80() {
            // The model property is set before any test of this class builds the app.
            System.setProperty("stub.model", "A80");
        }

        @AfterClass
        public static void a920Again() {
            System.clearProperty("stub.model");
            // Both properties are cleared, including the modem port set by the dial-up test, so
            // later classes see the defaults.
            System.clearProperty("stub.modem.port");
        }

        @Before
        public void setUp() {
            JobFixture.runningTask();
            idle = idle();
        }

        @Test
        public void lanIsSwitchedOnAndReadBack() throws Exception {
            JobFixture.readyTerminal();
            assertEquals(0, new ConfigController(MyApplication.getInstance().context).DoWork(new Request()).getResponseCode());
            JobFixture.drawer(idle, REPORTS, "شبکه (LAN)");
            JobFixture.typePassword("0000");
            AlertDialog lan = ShadowAlertDialog.getLatestAlertDialog();
            // Before the change the dialog reports the network as inactive, and the positive
            // button turns it on.
            assertEquals("شبکه غیر فعال است", shadowOf(lan).getMessage().toString());
            lan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(JobFixture.waitFor(() -> MyApplication.getInstance().SDK.getTerminal().isLanEnable(), 5000));

            // Reopening the item must read the state back as active.
            JobFixture.drawer(idle, REPORTS, "شبکه (LAN)");
            assertEquals("شبکه فعال است", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }

        @Test
        public void externalPinPadOnceActivatedTakesThePin() throws Exception {
            JobFixture.readyTerminal();
            assertEquals(0, new ConfigController(MyApplication.getInstance().context).DoWork(new Request()).getResponseCode());
            JobFixture.drawer(idle, REPORTS, "فعال سازی پین پد");
            JobFixture.typePassword("0000");
            android.app.Fragment activation = dialogFragment(idle);
            ((RadioButton) activation.getView().findViewById(R.id.rdActivatePinpad)).setChecked(true);
            activation.getView().findViewById(R.id.btn_accept).performClick();
            // Activation can take a while, so the stored status is polled for up to 15 s.
            assertTrue("activated", JobFixture.waitFor(() -> "Active".equals(prefs("pinpadStatusMerchant").getString("pinpadStatusMerchant", null)), 15000));

            JobFixture.swipe(JobFixture.CARD);
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, nextStarted(idle, 10000)).setup().get();
            // Once the pad is active, a balance inquiry asks for the PIN through
            // PinActivityExPinPad.
            clickMenuItem(dashboard, 1);   // balance
            assertEquals(PinActivityExPinPad.class.getName(), nextStarted(dashboard, 5000).getComponent().getClassName());
        }

        @Test
        public void dialUpNumbersCarryTheKeyDownloadWithoutNetwork() throws Exception {
            JobFixture.pointAppAtServers();
            // The modem port is pointed at the switch port, so a dial-up connection reaches the
            // switch.
            System.setProperty("stub.modem.port", String.valueOf(JobFixture.switchPort));
            // An empty NII is refused with the process-failed alert.
            dialUp("", "5551", "", "");
            assertTrue("no NII refused", JobFixture.shownText(idle).contains(idle.getString(R.string.alert_prosess_isfailed)));
            // A third number without a second one is refused too, and dial-up stays off.
            dialUp("30", "5551", "", "5553");
            assertTrue("third number without the second refused", JobFixture.shownText(idle).contains(idle.getString(R.string.alert_prosess_isfailed)));
            assertFalse(MyApplication.getInstance().isDialUp);

            dialUp("30", "5551", "5552", "");
            assertTrue(MyApplication.getInstance().isDialUp);
            assertEquals("5552", SharedPreferenceHelper.getInstance(idle).get().getSecondphoneNumber());
            // With no active network left, the key download below can only go over the telephone
            // line.
            shadowOf((ConnectivityManager) idle.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertEquals("keys over the telephone line", 0,
                    new KeySecurityController(MyApplication.getInstance().context).DoWork(new Request()).getResponseCode());
        }

        private void dialUp(String nii, String first, String second, String third) throws Exception {
            openSetting(idle, "تنظیمات خط تلفن");
            android.app.Fragment dialup = dialogFragment(idle);
            View view = dialup.getView();
            ((EditText) view.findViewById(R.id.nii_ed)).setText(nii);
            ((EditText) view.findViewById(R.id.phoneNumber_ed)).setText(first);
            ((EditText) view.findViewById(R.id.phoneNumber2_ed)).setText(second);
            ((EditText) view.findViewById(R.id.phoneNumber3_ed)).setText(third);
            ((RadioButton) view.findViewById(R.id.rbActive)).setChecked(true);
            view.findViewById(R.id.btn_accept).performClick();
        }
    }

    /** A Newland N910: the websocket server and the SIM number inquiry. Its own sandbox, as for the A80. */
    @RunWith(RobolectricTestRunner.class)
    @Config(instrumentedPackages = "ir.dorrora.android.jobs.settings.n910", shadows = ShadowOperatorUssd.class)
    public static class OnN910 {
        private IdleActivity idle;

        @BeforeClass
        public static void n910() {
            // Device and model properties select this terminal for the whole class.
            System.setProperty("stub.device", "Newland");
            System.setProperty("stub.model", "N910");
        }

        @AfterClass
        public static void paxAgain() {
            System.clearProperty("stub.device");
            System.clearProperty("stub.model");
        }

        @Before
        public void setUp() {
            JobFixture.newlandSystem();
            JobFixture.runningTask();
            idle = idle();
        }

        @Test
        public void webSocketServerIsStartedAndStopped() throws Exception {
            // Selector threads already running, possibly from earlier tests, are recorded so that
            // only new ones count as this server's.
            java.util.Set<Thread> others = selectors();
            webSocket(R.id.rdActivateWebSocket);
            assertEquals("Active", prefs("WebSocketStatus").getString("WebSocketStatus", null));
            java.util.Set<Thread> ours = serving(others);

            webSocket(R.id.rdDeactivateWebSocket);
            assertEquals("Inactive", prefs("WebSocketStatus").getString("WebSocketStatus", null));
            // Deactivating drops the application's server reference and ends its threads.
            assertNull(MyApplication.getInstance().server);
            assertTrue("stopped", JobFixture.waitFor(() -> java.util.Collections.disjoint(ours, selectors()), 5000));
        }

        @Test
        public void webSocketConfirmedActiveAgainIsStillStoppedByDeactivate() throws Exception {
            java.util.Set<Thread> others = selectors();
            webSocket(R.id.rdActivateWebSocket);
            // Confirming Active a second time must not leave a server that the deactivation below
            // fails to stop.
            webSocket(R.id.rdActivateWebSocket);   // the dialog offers Active again: the user confirms it
            java.util.Set<Thread> ours = serving(others);

            webSocket(R.id.rdDeactivateWebSocket);
            // The threads must end and port 1372 must stop accepting.
            assertTrue("stopped", JobFixture.waitFor(() -> java.util.Collections.disjoint(ours, selectors()) && !listening(1372), 5000));
        }

        /** The web socket server's threads that were not there before, once it listens on 1372. */
        private static java.util.Set<Thread> serving(java.util.Set<Thread> others) throws Exception {
            java.util.Set<Thread> ours = new java.util.HashSet<>();
            assertTrue("serving on 1372", JobFixture.waitFor(() -> {
                // Each poll recomputes the set: all current selectors minus those that existed
                // before.
                ours.addAll(selectors());
                ours.removeAll(others);
                return !ours.isEmpty() && listening(1372);
            }, 5000));
            return ours;
        }

        @Test
        public void simNumberIsAskedOfTheOperatorAndTheSimToppedUp() throws Exception {
            JobFixture.readyTerminal();
            assertEquals(0, new ConfigController(MyApplication.getInstance().context).DoWork(new Request()).getResponseCode());
            android.app.Fragment sim = simInquiry();
            View charge = sim.getView().findViewById(R.id.btnChargeSim);
            // Top-up stays disabled until the inquiry has returned a number.
            assertFalse("no top-up before the inquiry", charge.isEnabled());
            sim.getView().findViewById(R.id.btnSimNumInquiry).performClick();
            idleMain();
            // The number shown is "09" followed by the operator's reply.
            assertEquals("09351234567", ((android.widget.TextView) sim.getView().findViewById(R.id.tvSimNumber)).getText().toString());
            assertTrue(charge.isEnabled());

            long balance = stubs.switchserver.PaymentSwitch.balance("6037991234567890");
            charge.performClick();
            ChargeTopupActivity topup = Robolectric.buildActivity(ChargeTopupActivity.class, nextStarted(idle, 2000)).setup().get();
            // The top-up field holds the number without the leading "09".
            assertEquals("351234567", ((EditText) topup.findViewById(R.id.ed_mobileNumber)).getText().toString());
            topup.findViewById(R.id.rd_normal).performClick();   // an Irancell number: normal or amazing
            topup.findViewById(R.id.btn_continue).performClick();
            ChargeOperatorActivity operator = Robolectric.buildActivity(ChargeOperatorActivity.class, nextStarted(topup, 5000)).setup().get();
            RecyclerView amounts = operator.findViewById(R.id.Id_charge_recyclerview);
            amounts.measure(0, 0);
            amounts.layout(0, 0, 480, 800);
            amounts.getChildAt(0).performClick();
            Intent toSwipe = nextStarted(operator, 5000);
            assertEquals(SwipeCardActivity.class.getName(), toSwipe.getComponent().getClassName());
            SwipeCardActivity swipe = Robolectric.buildActivity(SwipeCardActivity.class, toSwipe).setup().get();
            JobFixture.typePin(JobFixture.PIN);
            JobFixture.swipe(JobFixture.CARD);
            Activity pin = Robolectric.buildActivity(Pin_newLand_Activity.class, nextStarted(swipe, 10000)).setup().visible().get();
            PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, nextStarted(pin, 15000)).setup().get();
            Request request = (Request) Robolectric.buildActivity(PrintActivity.class, nextStarted(payment, 20000)).setup().get()
                    .getIntent().getSerializableExtra("request");
            // The switch balance of the paying card must drop after the top-up.
            assertTrue(stubs.switchserver.PaymentSwitch.balance("6037991234567890") < balance);
            // The stored transaction keeps the full number with its leading "09".
            assertEquals("09351234567", new TransactionController(MyApplication.getInstance().context)
                    .GetTransactionsBySessionId(request.getSessionId()).getPhoneNumber());
        }

        @Test
        public void simTopUpBeforeTheConfigurationIsRefusedWithAnError() throws Exception {
            JobFixture.readyTerminal();
            android.app.Fragment sim = simInquiry();
            sim.getView().findViewById(R.id.btnSimNumInquiry).performClick();
            idleMain();
            sim.getView().findViewById(R.id.btnChargeSim).performClick();
            idleMain();
            // Without a configuration the top-up starts no screen and shows an error dialog.
            assertNull(shadowOf(idle).getNextStartedActivity());
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        }

        @Test
        public void operatorAnsweringAfterTheInquiryTimedOutLeavesNoDialogWaiting() throws Exception {
            JobFixture.readyTerminal();
            android.app.Fragment sim = simInquiry();
            // A reply after 61 s arrives when the 62-second idle is nearly over, after the inquiry
            // has timed out; the finally block restores the values the other tests expect.
            ShadowOperatorUssd.replyMillis = 61000;
            ShadowOperatorUssd.simNumber = "unknown";
            try {
                sim.getView().findViewById(R.id.btnSimNumInquiry).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(62));
            } finally {
                ShadowOperatorUssd.replyMillis = 0;
                ShadowOperatorUssd.simNumber = "9351234567";
            }
            // The inquiry fragment is gone, and no progress dialog is left showing.
            assertFalse(sim.isAdded());
            assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        }

        private android.app.Fragment simInquiry() {
            JobFixture.drawer(idle, REPORTS, "استعلام شماره سیم کارت");
            JobFixture.typePassword("0000");
            // The drawer item shows the inquiry under this fragment tag.
            return idle.getFragmentManager().findFragmentByTag("SimNumber Inquiry Fragment");
        }

        private void webSocket(int choice) throws Exception {
            openSetting(idle, "وب سوکت");
            android.app.Fragment socket = dialogFragment(idle);
            ((RadioButton) socket.getView().findViewById(choice)).setChecked(true);
            socket.getView().findViewById(R.id.btn_accept).performClick();
            idleMain();
        }

        /** The running selector threads of websocket servers in this process (port 1372 may be another process's). */
        private static java.util.Set<Thread> selectors() {
            java.util.Set<Thread> found = new java.util.HashSet<>();
            // Only live threads whose names start with "WebSocketSelector-" are counted.
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread.getName().startsWith("WebSocketSelector-") && thread.isAlive())
                    found.add(thread);
            return found;
        }

        private static boolean listening(int port) {
            try (java.net.Socket socket = new java.net.Socket()) {
                // Connecting with a 500 ms timeout shows whether anything accepts on the port; any
                // IOException counts as not listening, and the socket is closed either way.
                socket.connect(new java.net.InetSocketAddress("127.0.0.1", port), 500);
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        }
    }

    // ---- shared steps ----

    static IdleActivity idle() {
        // resumed, not made visible: Robolectric's getIdentifier does not take the drawer icons' "@drawable/…" names
        return Robolectric.buildActivity(IdleActivity.class).create().start().postCreate(null).resume().get();
    }

    static void openSetting(IdleActivity idle, String item) {
        JobFixture.drawer(idle, SETTINGS, item);
        // Settings use the supervisor password, while the report items use "0000".
        JobFixture.typePassword(JobFixture.supervisorPassword());
    }

    /** The settings dialog that ConfigurationFragment opened ("fragment_edit_name"). */
    static android.app.Fragment dialogFragment(Activity activity) throws Exception {
        assertTrue("settings dialog shown", JobFixture.waitFor(() -> {
            android.app.Fragment f = activity.getFragmentManager().findFragmentByTag("fragment_edit_name");
            // The fragment counts only once it is resumed and has a view, so callers can click its
            // buttons at once.
            return f != null && f.isResumed() && f.getView() != null;
        }, 5000));
        return activity.getFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    static android.content.SharedPreferences prefs(String name) {
        // Each setting is stored in its own preferences file, which the tests read by name.
        return MyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static Intent nextStarted(Activity activity, long millis) throws Exception {
        // The array slot lets the lambda hand its result out. getNextStartedActivity consumes the
        // intent it returns, so each call yields the next one. The assertion fails, naming the
        // activity, if nothing starts within millis.
        Intent[] next = new Intent[1];
        assertTrue("a screen started from " + activity.getClass().getSimpleName(),
                JobFixture.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis));
        return next[0];
    }

    /** The next screen of that class the app started from anywhere (background threads included). */
    static Intent startedByApp(Class<? extends Activity> type) throws Exception {
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName() + " started", JobFixture.waitFor(() -> {
            Intent next;
            // Every intent started through the application is drained and the last one of the
            // wanted class is kept; other intents are thrown away and are no longer available to
            // later calls.
            while ((next = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null)
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
                    found[0] = next;
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    static void clickMenuItem(Activity dashboard, int position) {
        RecyclerView recycler = dashboard.findViewById(R.id.recycler);
        // The exact 480 by 800 size makes the RecyclerView create holders. An item outside that
        // area has no holder, and the click then throws a NullPointerException.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String printerLog() {
        StringBuilder out = new StringBuilder();
        // Concatenates the messages logged under the printer's log tag, one per line, so tests can
        // look for what a print wrote.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PaxStandIn"))
            out.append(item.msg).append('\n');
        return out.toString();
    }

    static int printouts() {
        // Each printout is a file in JobFixture.PRINTER; a missing directory makes listFiles
        // return null, which counts as 0.
        File[] files = JobFixture.PRINTER.listFiles();
        return files == null ? 0 : files.length;
    }

    static void idleMain() {
        // Runs every task queued on the main looper up to now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
