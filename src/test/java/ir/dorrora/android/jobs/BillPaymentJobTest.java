package ir.dorrora.android.jobs;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.BillPaymentActivity;
import ir.dorrora.android.smartpos.BillPaymentChoiceScannerActivity;
import ir.dorrora.android.smartpos.BillPaymentInquiryActivity;
import ir.dorrora.android.smartpos.BillPaymentPrivewActivity;
import ir.dorrora.android.smartpos.DashboardActivity;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.PaymentActivity;
import ir.dorrora.android.smartpos.PinActivity;
import ir.dorrora.android.smartpos.PrintActivity;
import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.ScannerActivity;
import stubs.switchserver.PaymentSwitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillPaymentJobTest {
    private static final String PAN = "6037991234567890";
    /** An electricity bill (type digit 2) with its pay id for 12,000 rials; the check digits hold. */
    private static final String BILL_ID = "1234567890125";
    private static final String PAY_ID = "1203164";

    @Before
    public void setUp() throws Exception {
        JobFixture.readyTerminalWithConfig();
    }

    @Test
    public void mobileBillFoundByPhoneNumberIsPaid() throws Exception {
        long balance = PaymentSwitch.balance(PAN);
        int printed = JobFixture.printerFileCount();
        BillPaymentActivity bills = billScreen();
        bills.findViewById(R.id.lineMci).performClick();
        BillPaymentInquiryActivity inquiry = JobFixture.startActivityFromIntent(BillPaymentInquiryActivity.class, shadowOf(bills).getNextStartedActivity());

        ((EditText) inquiry.findViewById(R.id.phoneNumber_ed)).setText("121234567");
        inquiry.findViewById(R.id.btnInquiry).performClick();
        TextView half = inquiry.findViewById(R.id.tv_amountHalf);
        TextView last = inquiry.findViewById(R.id.tv_amountFinish);
        assertTrue("mid-term and final amounts", JobFixture.waitFor(() -> "74,000".equals(last.getText().toString()), 10000));
        assertEquals("25,000", half.getText().toString());
        inquiry.findViewById(R.id.linfinish).performClick();
        inquiry.findViewById(R.id.btnPayment).performClick();
        PrintActivity print = JobFixture.payWithPinUntilReceipt(shadowOf(inquiry).getNextStartedActivity());
        Request request = (Request) print.getIntent().getSerializableExtra("request");

        assertTrue("receipt printed", JobFixture.waitFor(() -> JobFixture.printerFileCount() == printed + 1, 10000));
        assertEquals(IdleActivity.class.getName(), JobFixture.waitForNextStartedActivity(print, 5000).getComponent().getClassName());
        assertEquals(balance - 74000, PaymentSwitch.balance(PAN));
        Transactions row = new TransactionController(MyApplication.getInstance().context).GetTransactionsBySessionId(request.getSessionId());
        assertEquals(0, row.getSwitchResponseCode());
        assertTrue(row.getBillType(), row.getBillType().startsWith("9121234567050@7403142@09121234567@"));
    }

    @Test
    public void mobileBillInquiryEndsWhenTheSwitchDoesNotAnswer() throws Exception {
        BillPaymentActivity bills = billScreen();
        bills.findViewById(R.id.lineMci).performClick();
        BillPaymentInquiryActivity inquiry = JobFixture.startActivityFromIntent(BillPaymentInquiryActivity.class, shadowOf(bills).getNextStartedActivity());

        // a switch that takes the connection and never answers
        java.util.List<java.net.Socket> held = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.net.ServerSocket silent = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true)
                    held.add(silent.accept());
            } catch (java.io.IOException closed) {
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        String port = MyApplication.getInstance().posConfig.getPortSwitch();
        MyApplication.getInstance().posConfig.setPortSwitch(String.valueOf(silent.getLocalPort()));
        try {
            ((EditText) inquiry.findViewById(R.id.phoneNumber_ed)).setText("121234567");
            inquiry.findViewById(R.id.btnInquiry).performClick();
            // both inquiries (half and final) wait out the read timeout; the screen then says so
            assertTrue("inquiry ended", JobFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && JobFixture.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), inquiry.getString(R.string.RspCode_104)), 70000));
        } finally {
            MyApplication.getInstance().posConfig.setPortSwitch(port);
            silent.close();
            for (java.net.Socket socket : held)
                socket.close();
        }
    }

    @Test
    public void scannedBillIsPaid() throws Exception {
        long balance = PaymentSwitch.balance(PAN);
        int printed = JobFixture.printerFileCount();
        BillPaymentChoiceScannerActivity choice = choiceScreen();

        System.setProperty("stub.scan", BILL_ID + "000000" + PAY_ID);
        choice.findViewById(R.id.btn_scan).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(choice).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertSame(scan.intent, shadowOf(choice).getNextStartedActivity());
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan.intent).create().get();
        // the result is the one set when the scanner screen finishes
        for (int i = 0; i < 100 && !scanner.isFinishing(); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(scanner.isFinishing());
        shadowOf(choice).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        System.clearProperty("stub.scan");
        assertEquals(BILL_ID, ((EditText) choice.findViewById(R.id.ed_billId)).getText().toString());
        assertEquals(PAY_ID, ((EditText) choice.findViewById(R.id.ed_payId)).getText().toString());

        choice.findViewById(R.id.btn_continue).performClick();
        BillPaymentPrivewActivity preview = JobFixture.startActivityFromIntent(BillPaymentPrivewActivity.class, shadowOf(choice).getNextStartedActivity());
        assertTrue(JobFixture.showsText(preview.getWindow().getDecorView(), "12,000"));
        preview.findViewById(R.id.btn_accept).performClick();
        PrintActivity print = JobFixture.payWithPinUntilReceipt(shadowOf(preview).getNextStartedActivity());
        Request request = (Request) print.getIntent().getSerializableExtra("request");

        assertTrue("receipt printed", JobFixture.waitFor(() -> JobFixture.printerFileCount() == printed + 1, 10000));
        assertEquals(balance - 12000, PaymentSwitch.balance(PAN));
        Transactions row = new TransactionController(MyApplication.getInstance().context).GetTransactionsBySessionId(request.getSessionId());
        assertEquals(0, row.getSwitchResponseCode());
        assertTrue(row.getBillType(), row.getBillType().startsWith(BILL_ID + "@" + PAY_ID + "@"));
    }

    @Test
    public void typedPayIdWithAWrongCheckDigitIsRefused() throws Exception {
        BillPaymentChoiceScannerActivity choice = choiceScreen();
        EditText billId = choice.findViewById(R.id.ed_billId);
        EditText payId = choice.findViewById(R.id.ed_payId);
        billId.setText(BILL_ID);
        payId.setText("1203165");
        choice.findViewById(R.id.btn_continue).performClick();
        assertNull(shadowOf(choice).getNextStartedActivity());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(JobFixture.showsText(refused.getWindow().getDecorView(), choice.getString(R.string.alert_invalid_billid)));
        refused.dismiss();

        billId.setText(BILL_ID);
        payId.setText(PAY_ID);
        choice.findViewById(R.id.btn_continue).performClick();
        BillPaymentPrivewActivity preview = JobFixture.startActivityFromIntent(BillPaymentPrivewActivity.class, shadowOf(choice).getNextStartedActivity());
        assertTrue(JobFixture.showsText(preview.getWindow().getDecorView(), "12,000"));
    }

    @Test
    public void eachEnterOnTypedIdsOpensOnePreview() throws Exception {
        BillPaymentChoiceScannerActivity choice = choiceScreen();
        ((EditText) choice.findViewById(R.id.ed_billId)).setText(BILL_ID);
        EditText payId = choice.findViewById(R.id.ed_payId);
        payId.setText(PAY_ID);
        payId.requestFocus();   // typed on the terminal's keys, then Enter, twice (back from the first preview)
        for (int press = 1; press <= 2; press++) {
            choice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            choice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            assertEquals(BillPaymentPrivewActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
            assertNull("one screen for Enter " + press, shadowOf(choice).getNextStartedActivity());
        }
    }

    @Test
    public void billPaidWithThePrinterOutOfPaperSaysSoOnIdle() throws Exception {
        BillPaymentChoiceScannerActivity choice = choiceScreen();
        ((EditText) choice.findViewById(R.id.ed_billId)).setText(BILL_ID);
        ((EditText) choice.findViewById(R.id.ed_payId)).setText(PAY_ID);
        choice.findViewById(R.id.btn_continue).performClick();
        BillPaymentPrivewActivity preview = JobFixture.startActivityFromIntent(BillPaymentPrivewActivity.class, shadowOf(choice).getNextStartedActivity());
        preview.findViewById(R.id.btn_accept).performClick();
        PinActivity pin = JobFixture.startActivityFromIntent(PinActivity.class, shadowOf(preview).getNextStartedActivity());
        PaymentActivity payment = JobFixture.startActivityFromIntent(PaymentActivity.class, JobFixture.waitForNextStartedActivity(pin, 5000));
        // the paper runs out after the payment screen checked the printer, before the receipt
        System.setProperty("stub.printer.paper", "out");
        try {
            PrintActivity print = JobFixture.startActivityFromIntent(PrintActivity.class, JobFixture.waitForNextStartedActivity(payment, 20000));
            android.content.Intent toIdle = JobFixture.waitForNextStartedActivity(print, 10000);
            assertEquals(IdleActivity.class.getName(), toIdle.getComponent().getClassName());
            assertEquals(PrintController.statusCode2Str(2), toIdle.getStringExtra("msg"));
        } finally {
            System.clearProperty("stub.printer.paper");
        }
    }

    /** Idle → swipe → Dashboard "Bill payment". */
    private BillPaymentActivity billScreen() throws Exception {
        IdleActivity idle = Robolectric.buildActivity(IdleActivity.class).setup().get();
        JobFixture.typePin(JobFixture.PIN);
        JobFixture.swipe(JobFixture.CARD);
        DashboardActivity dashboard = JobFixture.startActivityFromIntent(DashboardActivity.class, JobFixture.waitForNextStartedActivity(idle, 5000));
        JobFixture.dashboardMenuItem(dashboard, 2).performClick();
        return JobFixture.startActivityFromIntent(BillPaymentActivity.class, shadowOf(dashboard).getNextStartedActivity());
    }

    private BillPaymentChoiceScannerActivity choiceScreen() throws Exception {
        BillPaymentActivity bills = billScreen();
        bills.findViewById(R.id.lineOther).performClick();
        return JobFixture.startActivityFromIntent(BillPaymentChoiceScannerActivity.class, shadowOf(bills).getNextStartedActivity());
    }
}
