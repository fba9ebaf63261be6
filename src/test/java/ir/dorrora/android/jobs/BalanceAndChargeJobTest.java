package ir.dorrora.android.jobs;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.ChargeActivity;
import ir.dorrora.android.smartpos.ChargeOperatorActivity;
import ir.dorrora.android.smartpos.ChargeTopupActivity;
import ir.dorrora.android.smartpos.DashboardActivity;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.PrintActivity;
import ir.dorrora.android.smartpos.R;
import stubs.switchserver.PaymentSwitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BalanceAndChargeJobTest {
    private static final String PAN = "6037991234567890";

    @Before
    public void setUp() throws Exception {
        JobFixture.readyTerminalWithConfig();
    }

    @Test
    public void balanceIsShownAndPrintedOnEnter() throws Exception {
        long balance = PaymentSwitch.balance(PAN);
        String shown = java.text.NumberFormat.getNumberInstance(java.util.Locale.US).format(balance);
        int printed = JobFixture.printerFileCount();
        DashboardActivity dashboard = dashboard();
        JobFixture.dashboardMenuItem(dashboard, 1).performClick();
        PrintActivity print = JobFixture.payWithPinUntilReceipt(shadowOf(dashboard).getNextStartedActivity());

        assertTrue("balance shown", JobFixture.waitFor(() -> hasText(print.findViewById(R.id.rel), shown), 10000));
        assertTrue("withdrawable shown", hasText(print.findViewById(R.id.rel), "قابل برداشت"));
        assertEquals("not printed before Enter", printed, JobFixture.printerFileCount());
        print.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue("printed on Enter", JobFixture.waitFor(() -> JobFixture.printerFileCount() == printed + 1, 10000));
        assertEquals(IdleActivity.class.getName(), JobFixture.waitForNextStartedActivity(print, 5000).getComponent().getClassName());
        assertEquals("an inquiry costs nothing", balance, PaymentSwitch.balance(PAN));
    }

    @Test
    public void chargePinVoucherIsPrintedWithTheIssuedPin() throws Exception {
        long balance = PaymentSwitch.balance(PAN);
        int printed = JobFixture.printerFileCount();
        ChargeActivity charge = chargeScreen();
        charge.findViewById(R.id.lin_pin).performClick();
        ChargeOperatorActivity operator = JobFixture.startActivityFromIntent(ChargeOperatorActivity.class, shadowOf(charge).getNextStartedActivity());

        View item = JobFixture.chargeListRow(operator, "10,000");
        item.performClick();
        PrintActivity print = JobFixture.payWithPinUntilReceipt(shadowOf(operator).getNextStartedActivity());
        Request request = (Request) print.getIntent().getSerializableExtra("request");

        assertTrue("voucher printed", JobFixture.waitFor(() -> JobFixture.printerFileCount() == printed + 1, 10000));
        assertEquals(IdleActivity.class.getName(), JobFixture.waitForNextStartedActivity(print, 5000).getComponent().getClassName());
        assertEquals(balance - 10000, PaymentSwitch.balance(PAN));

        Transactions row = new TransactionController(MyApplication.getInstance().context).GetTransactionsBySessionId(request.getSessionId());
        assertEquals(0, row.getSwitchResponseCode());
        assertEquals(TransactionType.Charge.getValue(), row.getTransactionType());
        assertEquals("paid in full: no discount in the charge report", 10000, row.getAffAmount());
        String[] issued = PaymentSwitch.voucher(row.getReferenceNumber()).split("=");
        assertEquals(issued[0], row.getSerialCharge());
        assertNotEquals("stored encrypted", issued[1], row.getPin());
        // the slip printed from the stored row, and the one on screen, carry the PIN the switch issued
        View slip = new PrintController(print, TransactionType.Charge, false).PrintView(TransactionType.Charge, row, PrintType.Customer, false);
        assertTrue(hasText(slip, issued[1]));
        assertTrue(hasText(print.findViewById(R.id.rel), issued[1]));
    }

    @Test
    public void directTopupIsSentForThePhoneNumber() throws Exception {
        long balance = PaymentSwitch.balance(PAN);
        int printed = JobFixture.printerFileCount();
        ChargeActivity charge = chargeScreen();
        charge.findViewById(R.id.lin_topup).performClick();
        ChargeTopupActivity topup = JobFixture.startActivityFromIntent(ChargeTopupActivity.class, shadowOf(charge).getNextStartedActivity());

        EditText phone = topup.findViewById(R.id.ed_mobileNumber);
        phone.requestFocus();
        shadowOf(topup).setCurrentFocus(phone);   // the field the user types in has the focus
        phone.setText("35123");
        topup.findViewById(R.id.btn_continue).performClick();
        assertNull("short number refused", shadowOf(topup).getNextStartedActivity());
        assertTrue(JobFixture.waitFor(() -> hasText(topup.getWindow().getDecorView(), topup.getString(R.string.alert_enter_mobile_invalid)), 2000));

        topup.findViewById(R.id.rd_normal).performClick();
        phone.requestFocus();
        shadowOf(topup).setCurrentFocus(phone);
        phone.setText("351234567");
        topup.findViewById(R.id.btn_continue).performClick();
        ChargeOperatorActivity operator = JobFixture.startActivityFromIntent(ChargeOperatorActivity.class, shadowOf(topup).getNextStartedActivity());
        JobFixture.chargeListRow(operator, "50,000").performClick();
        PrintActivity print = JobFixture.payWithPinUntilReceipt(shadowOf(operator).getNextStartedActivity());
        Request request = (Request) print.getIntent().getSerializableExtra("request");

        assertTrue("receipt printed", JobFixture.waitFor(() -> JobFixture.printerFileCount() == printed + 1, 10000));
        assertEquals(balance - 50000, PaymentSwitch.balance(PAN));
        Transactions row = new TransactionController(MyApplication.getInstance().context).GetTransactionsBySessionId(request.getSessionId());
        assertEquals(0, row.getSwitchResponseCode());
        assertEquals("09351234567", row.getPhoneNumber());
    }

    /** Idle → swipe → Dashboard. */
    private DashboardActivity dashboard() throws Exception {
        IdleActivity idle = Robolectric.buildActivity(IdleActivity.class).setup().get();
        JobFixture.typePin(JobFixture.PIN);
        JobFixture.swipe(JobFixture.CARD);
        return JobFixture.startActivityFromIntent(DashboardActivity.class, JobFixture.waitForNextStartedActivity(idle, 5000));
    }

    private ChargeActivity chargeScreen() throws Exception {
        DashboardActivity dashboard = dashboard();
        JobFixture.dashboardMenuItem(dashboard, 3).performClick();
        return JobFixture.startActivityFromIntent(ChargeActivity.class, shadowOf(dashboard).getNextStartedActivity());
    }

    private static boolean hasText(View view, String text) {
        return findText(view, java.util.regex.Pattern.quote(text)) != null;
    }

    /** The first text in the view tree that contains a match of regex, or null. */
    private static String findText(View view, String regex) {
        if (view instanceof TextView) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(((TextView) view).getText());
            if (m.find())
                return m.group();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = findText(((ViewGroup) view).getChildAt(i), regex);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
