/*
 * End-to-end purchase tests under Robolectric. Before each test the terminal is readied with its
 * config, and tearDown clears the dropped-message switch flag. pay drives Idle, the swipe, the
 * Dashboard's first menu item, the amount keypad and the PIN screen up to the payment screen; buy
 * carries that on to the receipt screen. Each test then checks the stub switch's balance, the
 * count of printer files, the stored transaction row and the reversal and settlement tables. The
 * idle field is written by every pay call and read afterwards by the declined-card test.
 */
package ir.dorrora.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.AmountActivity;
import ir.dorrora.android.smartpos.DashboardActivity;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.PaymentActivity;
import ir.dorrora.android.smartpos.PinActivity;
import ir.dorrora.android.smartpos.PrintActivity;
import ir.dorrora.android.smartpos.R;
import stubs.switchserver.PaymentSwitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {
    private static final String PAN = "6037991234567890";
    private static final String POOR_PAN = "6104337712345678";
    /**
     * Track 2 built on POOR_PAN, so the declined test's balance reads and its swipe refer to the
     * same account.
     */
    private static final String POOR_CARD = POOR_PAN + "=29121010000000000000";
    private static final String POOR_CARD_PIN = "4321";

    /**
     * The Idle controller from the latest pay call; the declined test hands Idle's new intent to
     * it after the second purchase.
     */
    private ActivityController<IdleActivity> idle;

    @Before
    public void setUp() throws Exception {
        JobFixture.readyTerminalWithConfig();
    }

    @After
    public void tearDown() {
        // System properties outlive a single test in the same JVM, so a switch told to drop 0200
        // must not carry over to later tests.
        System.clearProperty("stub.switch.drop");
    }

    @Test
    public void purchaseIsPrintedStoredAndSettled() throws Exception {
        // The merchant receipt is switched on both in the stored config and on the running
        // application instance.
        MyApplication.getInstance().getSharedPreferences("config", 0).edit().putBoolean("merchantRecipt", true).commit();
        MyApplication.getInstance().isEnableMerchantRecipt = true;
        long balance = PaymentSwitch.balance(PAN);
        // Baseline file count: the customer copy is expected at printed + 1 and the merchant copy
        // at printed + 2, e.g. 4 files before means 5, then 6.
        int printed = JobFixture.printerFileCount();

        PrintActivity print = buy(JobFixture.CARD, JobFixture.PIN, "15000");
        Request request = (Request) print.getIntent().getSerializableExtra("request");
        // Runs the services the app started during the purchase, which lets the settlement's 0220
        // go out later in this test.
        JobFixture.runStartedServices();

        assertTrue("customer copy", JobFixture.waitFor(() -> JobFixture.printerFileCount() == printed + 1, 10000));
        // the print rules (no rule from the switch, merchant receipt on): the merchant copy is printed on Print,
        // once the screen is done with the customer copy
        assertTrue(JobFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        print.findViewById(R.id.btnPrint).performClick();
        assertTrue("merchant copy", JobFixture.waitFor(() -> JobFixture.printerFileCount() == printed + 2, 10000));
        // After the merchant copy, the print screen must hand control back to Idle.
        Intent toIdle = JobFixture.waitForNextStartedActivity(print, 5000);
        assertEquals(IdleActivity.class.getName(), toIdle.getComponent().getClassName());

        Transactions row = new TransactionController(MyApplication.getInstance().context).GetTransactionsBySessionId(request.getSessionId());
        assertEquals(0, row.getSwitchResponseCode());
        assertEquals(15000.0, row.getAmount(), 0);
        // The stub switch debited exactly the amount, e.g. 100000 before gives 85000 after.
        assertEquals(balance - 15000, PaymentSwitch.balance(PAN));

        // the reversal became a settlement, whose 0220 the settlement service sends
        assertEquals(0, new ReversalController(MyApplication.getInstance().context).GetCount());
        // Polled for up to 10 s, because the settlement table only empties once its message has
        // been sent in the background.
        assertTrue("0220 sent", JobFixture.waitFor(() -> new SettellmentController(MyApplication.getInstance().context).GetCount() == 0, 10000));
    }

    @Test
    public void declinedCardAndWrongPinEndInTheAppsMessage() throws Exception {
        long poorBalance = PaymentSwitch.balance(POOR_PAN);
        // print failed receipts off: the receipt screen tells why
        PrintActivity print = buy(POOR_CARD, POOR_CARD_PIN, String.valueOf(poorBalance + 1000));
        assertTrue(JobFixture.waitFor(() -> JobFixture.showsText(print.getWindow().getDecorView(), "عدم موجودی کافی"), 5000));
        assertEquals(poorBalance, PaymentSwitch.balance(POOR_PAN));

        // print failed receipts on: a failed slip, and Idle with the app's message
        MyApplication.getInstance().getSharedPreferences("printErrorType", 0).edit().putString("printErrorType", IBussines.PrintErrorType.DoPrint.toString()).commit();
        MyApplication.getInstance().printErrorType = IBussines.PrintErrorType.DoPrint;
        int printed = JobFixture.printerFileCount();
        // The good card with a PIN other than JobFixture.PIN, so this purchase fails on the PIN
        // and not on the funds.
        PaymentActivity payment = pay(JobFixture.CARD, "9999", "15000");
        Intent toIdle = JobFixture.waitForNextStartedActivity(payment, 20000);
        assertEquals(IdleActivity.class.getName(), toIdle.getComponent().getClassName());
        assertTrue("failed slip", JobFixture.waitFor(() -> JobFixture.printerFileCount() == printed + 1, 10000));
        idle.newIntent(toIdle); // Idle is singleTop and still under the payment screens
        assertTrue(JobFixture.waitFor(() -> JobFixture.showsText(idle.get().getWindow().getDecorView(), "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0646\u0627\u0645\u0648\u0641\u0642"), 5000));
        // A refused purchase leaves nothing to reverse or settle.
        assertEquals(0, new ReversalController(MyApplication.getInstance().context).GetCount());
        assertEquals(0, new SettellmentController(MyApplication.getInstance().context).GetCount());
    }

    @Test
    public void noReplyLeavesAReversalThatUndoesThePurchase() throws Exception {
        long balance = PaymentSwitch.balance(PAN);
        // Only the purchase request is dropped, so the terminal times out waiting for its reply.
        System.setProperty("stub.switch.drop", "0200");
        PrintActivity print = buy(JobFixture.CARD, JobFixture.PIN, "15000");
        assertTrue(JobFixture.waitFor(() -> JobFixture.showsText(print.getWindow().getDecorView(), print.getString(R.string.lbl_timeOut_1)), 5000));
        // the 0420 goes out by itself and the switch gives the money back
        assertTrue("0420 sent", JobFixture.waitFor(() -> new ReversalController(MyApplication.getInstance().context).GetCount() == 0, 10000));
        // After the 0420 the balance is back to its starting value, not 15000 lower.
        assertEquals(balance, PaymentSwitch.balance(PAN));
    }

    @Test
    public void theCardOfAPurchaseIsNotWrittenToTheLog() throws Exception {
        buy(JobFixture.CARD, JobFixture.PIN, "15000");
        // Each character's code in hex, e.g. '6' becomes "36", so "6037…" becomes "36303337…";
        // this catches a PAN written out as the bytes of its text as well as plainly.
        StringBuilder panInHex = new StringBuilder();
        for (char c : PAN.toCharArray()) {
            panInHex.append(Integer.toHexString(c));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // String.valueOf turns a null message into "null" instead of failing, and lowercasing
            // matches the lower-case hex that toHexString gives.
            String msg = String.valueOf(item.msg).toLowerCase();
            assertFalse(item.tag, msg.contains(PAN) || msg.contains(panInHex));
        }
    }

    /** A purchase up to the receipt screen. */
    private PrintActivity buy(String track2, String pin, String amount) throws Exception {
        // Waits up to 20 s for the payment screen to start the next screen, which is then built as
        // the receipt screen.
        return JobFixture.startActivityFromIntent(PrintActivity.class, JobFixture.waitForNextStartedActivity(pay(track2, pin, amount), 20000));
    }

    /** Idle → swipe → Dashboard "Sale" → amount → PIN → the payment screen. */
    private PaymentActivity pay(String track2, String pin, String amount) throws Exception {
        idle = startIdle();
        // the card comes a moment later: Idle's resume check of pending reversals holds the lock that the
        // reader's own check needs, and a swipe at the same instant is refused as "terminal busy"
        Thread.sleep(300);
        JobFixture.typePin(pin);
        JobFixture.swipe(track2);
        DashboardActivity dashboard = JobFixture.startActivityFromIntent(DashboardActivity.class, JobFixture.waitForNextStartedActivity(idle.get(), 5000));

        RecyclerView menu = dashboard.findViewById(R.id.recycler);
        // A measure spec of 0 is UNSPECIFIED with size 0; the fixed 480x800 layout then makes the
        // recycler create its item views so they can be searched.
        menu.measure(0, 0);
        menu.layout(0, 0, 480, 800);
        View sale = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.recyclerItemText);
            // The sale item is the one labelled with the first name of dashboard_menu_item_name;
            // if no item matches, sale stays null and the click below throws.
            if (text.getText().toString().equals(dashboard.getResources().getStringArray(R.array.dashboard_menu_item_name)[0]))
                sale = menu.getChildAt(i);
        }
        sale.performClick();
        AmountActivity amountActivity = JobFixture.startActivityFromIntent(AmountActivity.class, shadowOf(dashboard).getNextStartedActivity());

        // An empty amount and then an amount of 0 must each be refused before the real amount is
        // accepted.
        View accept = amountActivity.findViewById(R.id.btnaccept);
        accept.performClick();
        assertRefused(amountActivity);
        type(amountActivity, "0");
        accept.performClick();
        assertRefused(amountActivity);
        // Clears the refused 0 so the keypad holds only the amount typed next.
        amountActivity.findViewById(R.id.t9_key_clear).performClick();
        type(amountActivity, amount);
        accept.performClick();

        // An accepted amount starts the PIN screen directly, so its intent is taken without
        // waiting.
        PinActivity pinActivity = JobFixture.startActivityFromIntent(PinActivity.class, shadowOf(amountActivity).getNextStartedActivity());
        return JobFixture.startActivityFromIntent(PaymentActivity.class, JobFixture.waitForNextStartedActivity(pinActivity, 5000));
    }

    /**
     * Refusal means no screen was started and the latest dialog shows the invalid-amount text; the
     * dialog is dismissed so it is not left open over the amount screen.
     */
    private static void assertRefused(AmountActivity amountActivity) {
        assertNull(shadowOf(amountActivity).getNextStartedActivity());
        assertTrue(JobFixture.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), amountActivity.getString(R.string.alert_enter_amount_invalid)));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Idle, resumed; not made visible, because Robolectric's getIdentifier does not take the "@drawable/…"
     * names of the drawer icons as a device does (the drawer is not part of this job).
     */
    private static ActivityController<IdleActivity> startIdle() {
        return Robolectric.buildActivity(IdleActivity.class).create().start().postCreate(null).resume();
    }

    private static void type(Activity activity, String digits) {
        // Each digit is entered by tapping the matching key of the on-screen number keyboard.
        for (char c : digits.toCharArray())
            JobFixture.numberKeyboardKey((ViewGroup) activity.findViewById(R.id.keyboard), String.valueOf(c)).performClick();
    }
}
