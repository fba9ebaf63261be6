package ir.dorrora.android.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.SDK.A920.PinPad;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.smartpos.AmountActivity;
import ir.dorrora.android.smartpos.Amount_WithoutKeybordActivity;
import ir.dorrora.android.smartpos.BillPaymentActivity;
import ir.dorrora.android.smartpos.BillPaymentChoiceScannerActivity;
import ir.dorrora.android.smartpos.DashboardActivity;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.PaymentActivity;
import ir.dorrora.android.smartpos.PinActivityExPinPad;
import ir.dorrora.android.smartpos.Pin_newLand_Activity;
import ir.dorrora.android.smartpos.PrintActivity;
import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.ScannerActivity;
import stubs.switchserver.PaymentSwitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs on the other terminals. Each terminal gets its own class, run in its own
 * Robolectric sandbox (a distinct instrumentedPackages value): the app's terminal singletons are
 * built once per class loader, so they must be built for that terminal.
 */
@RunWith(Enclosed.class)
public class OtherTerminalsJobTest {

    /** The Newland terminal: no PAX terminal answers, so MyApplication falls back to Newland. */
    @RunWith(RobolectricTestRunner.class)
    @Config(instrumentedPackages = "ir.dorrora.android.jobs.newland")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Newland {
        @BeforeClass
        public static void newlandTerminal() {
            System.setProperty("stub.device", "Newland");
        }

        @AfterClass
        public static void paxAgain() {
            System.clearProperty("stub.device");
        }

        @Before
        public void newlandSystem() {
            JobFixture.newlandSystem();
        }

        @After
        public void closeCardReader() {
            MyApplication.getInstance().SDK.getPayment().CloseMag();
        }

        @Test
        public void purchaseOnNewland() throws Exception {
            assertEquals(DeviceType.Newland, MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand());
            JobFixture.readyTerminalWithConfig();
            long balance = PaymentSwitch.balance(PAN);
            List<File> before = printouts();

            idle();
            JobFixture.swipe(JobFixture.CARD);
            DashboardActivity dashboard = start(DashboardActivity.class, nextStarted(DashboardActivity.class));
            clickMenuItem(dashboard, 0);
            AmountActivity amount = start(AmountActivity.class, nextStarted(AmountActivity.class));
            for (char c : "12000".toCharArray())
                JobFixture.numberKeyboardKey(amount.findViewById(R.id.keyboard), String.valueOf(c)).performClick();
            amount.findViewById(R.id.btnaccept).performClick();

            // the PIN is typed on the K21 PIN pad once the PIN screen's keyboard is laid out
            Intent toPin = nextStarted(Pin_newLand_Activity.class);
            JobFixture.typePin(JobFixture.PIN);
            start(Pin_newLand_Activity.class, toPin);
            start(PaymentActivity.class, nextStarted(PaymentActivity.class));
            PrintActivity print = start(PrintActivity.class, nextStarted(PrintActivity.class));

            // printByScript: the script names the receipt's image, which lands beside it
            assertTrue("receipt printed", JobFixture.waitFor(() -> newPrintouts(before).stream()
                    .anyMatch(f -> f.getName().endsWith("-test.png") && f.length() > 1000), WAIT));
            File image = newPrintouts(before).stream().filter(f -> f.getName().endsWith("-test.png")).findFirst().get();
            File script = new File(image.getPath().replace("-test.png", ".txt"));
            assertTrue(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8).startsWith("*image c "));
            assertEquals(2, newPrintouts(before).size());
            assertEquals(balance - 12000, PaymentSwitch.balance(PAN));
            Request request = (Request) print.getIntent().getSerializableExtra("request");
            Transactions row = new TransactionController(MyApplication.getInstance().context).GetTransactionsBySessionId(request.getSessionId());
            assertEquals(0, row.getSwitchResponseCode());
            assertEquals(12000.0, row.getAmount(), 0);
        }

        @Test
        public void chipCardPutInIsRefusedAndTheCardSwipedNextIsRead() throws Exception {
            JobFixture.readyTerminalWithConfig();
            idle();
            System.setProperty("stub.chip", "true");
            assertTrue(JobFixture.waitFor(() -> System.getProperty("stub.chip") == null, WAIT));
            JobFixture.swipe(JobFixture.CARD);
            start(DashboardActivity.class, nextStarted(DashboardActivity.class));
        }

        @Test
        public void billScannedOnNewland() throws Exception {
            // the terminal's scan service answers the scan screen's broadcast
            billIsScanned();
        }
    }

    /** The A80: a PAX terminal with a hardware keypad, an external PIN pad on its UART, LAN and a COM scanner. */
    @RunWith(RobolectricTestRunner.class)
    @Config(instrumentedPackages = "ir.dorrora.android.jobs.a80")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class A80 {
        @BeforeClass
        public static void a80Terminal() {
            System.setProperty("stub.model", "A80");
        }

        @After
        public void closeCardReader() {
            MyApplication.getInstance().SDK.getPayment().CloseMag();
        }

        @AfterClass
        public static void a920Again() {
            System.clearProperty("stub.model");
        }

        @Test
        public void purchaseWithTheExternalPinPad() throws Exception {
            assertEquals("a80", MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName());
            JobFixture.readyTerminalWithConfig();
            IdleActivity idle = idle();

            activatePinPad(idle);
            JobFixture.typePin(JobFixture.PIN);
            buy(() -> JobFixture.swipe(JobFixture.CARD));
        }

        @Test
        public void purchaseWithTheCardSwipedOnThePinPad() throws Exception {
            System.setProperty("stub.pinpad.reader", "true");
            JobFixture.readyTerminalWithConfig();
            activatePinPad(idle());
            assertTrue(PinPad.hasMSRModule);
            // the home screen of the next start reads the pad's card reader while it is idle
            ActivityController<IdleActivity> home = Robolectric.buildActivity(IdleActivity.class);
            idle(home);
            JobFixture.typePin(JobFixture.PIN);
            try {
                buy(() -> System.setProperty("stub.pinpad.track2", JobFixture.CARD));
            } finally {
                home.pause();
                System.clearProperty("stub.pinpad.reader");
            }
        }

        /** A purchase of 12,000 on the card that swipe gives: amount on the keys, the PIN on the pad, the receipt. */
        private static void buy(Runnable swipe) throws Exception {
            long balance = PaymentSwitch.balance(PAN);
            int printed = printouts().size();
            swipe.run();
            DashboardActivity dashboard = start(DashboardActivity.class, nextStarted(DashboardActivity.class));
            clickMenuItem(dashboard, 0);
            // the A80 has keys: the amount is typed on them and confirmed with Enter
            Amount_WithoutKeybordActivity amount = start(Amount_WithoutKeybordActivity.class, nextStarted(Amount_WithoutKeybordActivity.class));
            EditText field = amount.findViewById(R.id.txtAmount);
            field.requestFocus();
            for (char c : "12000".toCharArray())
                press(amount, KeyEvent.KEYCODE_0 + (c - '0'));
            assertEquals("12,000", field.getText().toString());
            press(amount, KeyEvent.KEYCODE_ENTER);

            // the cardholder types the PIN on the external pad
            start(PinActivityExPinPad.class, nextStarted(PinActivityExPinPad.class));
            start(PaymentActivity.class, nextStarted(PaymentActivity.class));
            PrintActivity print = start(PrintActivity.class, nextStarted(PrintActivity.class));

            assertTrue("receipt printed", JobFixture.waitFor(() -> printouts().size() > printed, WAIT));
            assertEquals(balance - 12000, PaymentSwitch.balance(PAN));
            Request request = (Request) print.getIntent().getSerializableExtra("request");
            Transactions row = new TransactionController(MyApplication.getInstance().context).GetTransactionsBySessionId(request.getSessionId());
            assertEquals(0, row.getSwitchResponseCode());
            assertEquals(12000.0, row.getAmount(), 0);
            // the result stays on the pad for 2.5 s before it goes back to idle
            assertTrue("PIN pad idle", JobFixture.waitFor(() -> !PinPad.isCanceledLoop, WAIT));
        }

        @Test
        public void balanceIsShownOnThePinPadAndPrintedOnItsOk() throws Exception {
            JobFixture.readyTerminalWithConfig();
            activatePinPad(idle());
            long balance = PaymentSwitch.balance(PAN);
            int printed = printouts().size();
            ShadowLog.clear();

            JobFixture.typePin(JobFixture.PIN);
            JobFixture.swipe(JobFixture.CARD);
            DashboardActivity dashboard = start(DashboardActivity.class, nextStarted(DashboardActivity.class));
            clickMenuItem(dashboard, 1);
            start(PinActivityExPinPad.class, nextStarted(PinActivityExPinPad.class));
            start(PaymentActivity.class, nextStarted(PaymentActivity.class));
            start(PrintActivity.class, nextStarted(PrintActivity.class));

            // the card's balance is shown on the pad; the pad's OK prints the slip
            assertTrue("balance slip printed", JobFixture.waitFor(() -> printouts().size() > printed, WAIT));
            String shown = NumberFormat.getNumberInstance(Locale.US).format(balance);
            assertTrue(pinPadScreen(), pinPadScreen().contains(": " + shown));
            nextStarted(IdleActivity.class);
        }

        @Test
        public void lanIsSwitchedOnAndOff() throws Exception {
            JobFixture.readyTerminalWithConfig();
            IdleActivity idle = idle();
            JobFixture.drawer(idle, REPORTS, "شبکه (LAN)");
            JobFixture.typePassword("0000");
            AlertDialog lan = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("شبکه غیر فعال است", shadowOf(lan).getMessage().toString());
            lan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the next look shows the LAN on; then it is switched off
            assertTrue(JobFixture.waitFor(() -> lanDialog(idle).equals("شبکه فعال است"), WAIT));
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(JobFixture.waitFor(() -> lanDialog(idle).equals("شبکه غیر فعال است"), WAIT));
        }

        @Test
        public void billScannedWithTheComScanner() throws Exception {
            billIsScanned();
        }

        /** Drawer, reports, merchant password, "activate": the app sets the PIN pad up (keys, logos, version, name, time). */
        private static void activatePinPad(IdleActivity idle) throws Exception {
            JobFixture.drawer(idle, REPORTS, "فعال سازی پین پد");
            JobFixture.typePassword("0000");
            DialogFragment activation = (DialogFragment) idle.getFragmentManager().findFragmentByTag("fragment_edit_name");
            ((RadioButton) activation.getView().findViewById(R.id.rdActivatePinpad)).setChecked(true);
            activation.getView().findViewById(R.id.btn_accept).performClick();
            assertTrue("PIN pad activated", JobFixture.waitFor(() -> "Active".equals(MyApplication.getInstance()
                    .getSharedPreferences("pinpadStatusMerchant", 0).getString("pinpadStatusMerchant", null)), WAIT));
            assertTrue(MyApplication.getInstance().isPinPadEnable);
        }

        /** What the LAN item of the drawer says now (its dialog is left open). */
        private static String lanDialog(IdleActivity idle) {
            ShadowAlertDialog.reset();
            JobFixture.drawer(idle, REPORTS, "شبکه (LAN)");
            AlertDialog lan = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return shadowOf(lan).getMessage().toString();
        }

        private static String pinPadScreen() {
            StringBuilder out = new StringBuilder();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PaxStandIn"))
                if (item.msg.startsWith("PIN pad line"))
                    out.append(item.msg).append('\n');
            return out.toString();
        }
    }

    static final String REPORTS = "گزارشات";
    static final String PAN = "6037991234567890";
    /** An electricity bill (type digit 2) with its pay id for 12,000 rials; the check digits hold. */
    static final String BILL_ID = "1234567890125";
    static final String PAY_ID = "1203164";
    /** Longest wait for a step of a job (screens, card reader and PIN pad threads, the switch). */
    static final long WAIT = 20000;

    /**
     * The home screen, resumed (not laid out, as Robolectric's getIdentifier does not take the drawer icons' names),
     * once the check of pending reversals it starts in the background is done: while that check runs, the terminal
     * refuses a card as busy with pending transactions.
     */
    static IdleActivity idle() throws Exception {
        return idle(Robolectric.buildActivity(IdleActivity.class));
    }

    /** The same, built by that controller; the PIN pad's reading loop, which runs on, is not waited for. */
    static IdleActivity idle(ActivityController<IdleActivity> home) throws Exception {
        IdleActivity idle = home.create().start().postCreate(null).resume().get();
        assertTrue("home screen settled", JobFixture.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(
                stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(IdleActivity.class.getName() + "$"))
                        && Arrays.stream(stack).noneMatch(f -> f.getMethodName().equals("pinpadReadEvent"))), WAIT));
        return idle;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A configured terminal, a swiped card, "other bills", the bill scanned: its bill and pay ids fill in. */
    static void billIsScanned() throws Exception {
        JobFixture.readyTerminalWithConfig();
        idle();
        JobFixture.swipe(JobFixture.CARD);
        BillPaymentChoiceScannerActivity choice = billChoiceScreen();
        scanBill(choice);
        assertEquals(BILL_ID, ((EditText) choice.findViewById(R.id.ed_billId)).getText().toString());
        assertEquals(PAY_ID, ((EditText) choice.findViewById(R.id.ed_payId)).getText().toString());
    }

    /** Swiped card → Dashboard "bill payment" → "other bills": the screen to type or scan a bill on. */
    static BillPaymentChoiceScannerActivity billChoiceScreen() throws Exception {
        DashboardActivity dashboard = start(DashboardActivity.class, nextStarted(DashboardActivity.class));
        clickMenuItem(dashboard, 2);
        BillPaymentActivity bills = start(BillPaymentActivity.class, nextStarted(BillPaymentActivity.class));
        bills.findViewById(R.id.lineOther).performClick();
        return start(BillPaymentChoiceScannerActivity.class, nextStarted(BillPaymentChoiceScannerActivity.class));
    }

    /** The scan button, with the bill's barcode before the scanner; the scan screen's result goes back to the bill screen. */
    static void scanBill(BillPaymentChoiceScannerActivity choice) throws Exception {
        System.setProperty("stub.scan", BILL_ID + "000000" + PAY_ID);
        try {
            choice.findViewById(R.id.btn_scan).performClick();
            ShadowActivity.IntentForResult scan = shadowOf(choice).getNextStartedActivityForResult();
            ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, scan.intent).create();
            ScannerActivity scanner = controller.get();
            // the result is the one set when the scan screen finishes (a PAX scanner answers at once, Newland's scan
            // service once the scan screen has started)
            runUntilFinishing(scanner, 0);
            if (!scanner.isFinishing()) {
                controller.start();
                runUntilFinishing(scanner, WAIT);
            }
            assertTrue("scan answered", scanner.isFinishing());
            shadowOf(choice).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } finally {
            System.clearProperty("stub.scan");
        }
    }

    /** Runs the main looper's tasks one at a time until the screen finishes, its queue is empty and the time is up. */
    static void runUntilFinishing(Activity activity, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!activity.isFinishing()) {
            if (!shadowOf(Looper.getMainLooper()).isIdle())
                shadowOf(Looper.getMainLooper()).runOneTask();
            else if (System.currentTimeMillis() < end)
                Thread.sleep(20);
            else
                return;
        }
    }

    /** Waits for the app to start the given screen, and gives the Intent it used. */
    static Intent nextStarted(Class<? extends Activity> screen) throws Exception {
        final Intent[] found = new Intent[1];
        boolean ok = JobFixture.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, WAIT);
        assertTrue(screen.getSimpleName() + " started", ok);
        return found[0];
    }

    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Taps the dashboard's menu item named at that index of dashboard_menu_item_name. */
    static void clickMenuItem(Activity dashboard, int nameIndex) {
        String name = dashboard.getResources().getStringArray(R.array.dashboard_menu_item_name)[nameIndex];
        RecyclerView recycler = dashboard.findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View item = recycler.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.recyclerItemText)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        fail("no menu item " + name);
    }

    static List<File> printouts() {
        File[] files = JobFixture.PRINTER.listFiles();
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    static List<File> newPrintouts(List<File> before) {
        List<File> now = new ArrayList<>(printouts());
        now.removeAll(before);
        return now;
    }
}
