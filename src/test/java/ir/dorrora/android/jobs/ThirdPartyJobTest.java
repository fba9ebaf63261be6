/*
 * Tests another app's payment requests to ThirdPartyActivity, each built by call() with a
 * transaction type and then given an amount or RefNum. Type 1 is a card sale, 5 a charge voucher
 * chosen through ChargeOperatorActivity, 8 a reprint by RefNum, and 9 an unknown type. JobFixture
 * helpers consume the activity intents collected in the shared list to swipe, enter the PIN and
 * print. Each test then checks the caller's result code and extras, the card's balance at the
 * switch, the printer file count and the pending settlement or reversal rows.
 */
package ir.dorrora.android.jobs;

import android.app.Activity;
import android.content.Intent;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.ChargeOperatorActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.ThirdPartyActivity;
import ir.dorrora.android.smartpos.ThirdPartyReprintActivity;
import stubs.switchserver.PaymentSwitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: another app asks smartpos to pay through ThirdPartyActivity's Intent API. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyJobTest {
    /**
     * The account whose switch balance is checked; its first six and last four digits are the ones
     * the masked Pan must keep.
     */
    private static final String PAN = "6037991234567890";
    /**
     * Started activity intents, collected and taken by the JobFixture helpers; JUnit creates a new
     * instance per test, so each test starts with an empty list.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        JobFixture.readyTerminalWithConfig();
    }

    @Test
    public void saleIsPaidPrintedAndAnswered() throws Exception {
        long balance = PaymentSwitch.balance(PAN);
        int printed = JobFixture.printerFileCount();

        Intent call = call(1);
        call.putExtra("Amount", "120000");
        ThirdPartyActivity caller = Robolectric.buildActivity(ThirdPartyActivity.class, call).setup().get();
        JobFixture.payByCard(started, caller, JobFixture.CARD, JobFixture.PIN);
        JobFixture.printReceipt(started);

        // Exactly one new printer file is written for the receipt.
        assertEquals(printed + 1, JobFixture.printerFileCount());
        assertEquals(balance - 120000, PaymentSwitch.balance(PAN));
        assertTrue(caller.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
        Intent result = shadowOf(caller).getResultIntent();
        assertEquals(0, result.getIntExtra("State", -1));
        assertEquals("res-000123", result.getStringExtra("ResNum"));
        assertEquals(JobFixture.TERMINAL_ID, result.getStringExtra("TerminalId"));
        // The amount is compared as a number, so a decimal rendering such as 120000.0 also passes.
        assertEquals(120000, Double.parseDouble(result.getStringExtra("Amount")), 0);
        // The mask keeps the first six and last four digits and replaces the middle six with
        // lowercase letters or asterisks, for example 603799-******-7890.
        assertTrue(result.getStringExtra("Pan"), result.getStringExtra("Pan").matches("603799-[a-z*]{6}-7890"));
        assertNotNull(result.getStringExtra("TraceNumber"));
        assertNotNull(result.getStringExtra("DateTime"));
        // The stored row, found by the returned RefNum, carries the caller's ResNum as its
        // third-party request id.
        Transactions row = new TransactionController(MyApplication.getInstance().context).GetTransactionsByRefNum(result.getStringExtra("RefNum"));
        assertEquals(0, row.getSwitchResponseCode());
        assertEquals("res-000123", row.getThirdPartyRequestId());
    }

    @Test
    public void failedSaleIsAnsweredWithTheSwitchCodeAndNothingStaysPending() throws Exception {
        long balance = PaymentSwitch.balance(PAN);

        Intent call = call(1);
        call.putExtra("Amount", "120000");
        ThirdPartyActivity caller = Robolectric.buildActivity(ThirdPartyActivity.class, call).setup().get();
        // A wrong PIN makes the switch decline, and State carries its code 55 while the balance is
        // unchanged.
        JobFixture.payByCard(started, caller, JobFixture.CARD, "9999");

        Intent result = shadowOf(caller).getResultIntent();
        assertEquals(55, result.getIntExtra("State", -1));
        assertEquals(balance, PaymentSwitch.balance(PAN));
        // the forced reversal finds nothing left to reverse: the declined sale holds no money
        assertTrue(JobFixture.waitFor(() -> new ReversalController(MyApplication.getInstance().context).GetCount() == 0, 5000));
        assertEquals(0, new SettellmentController(MyApplication.getInstance().context).GetCount());
    }

    @Test
    public void badInputIsAnsweredWithTheCodesOwnError() throws Exception {
        // With no Amount extra, the caller still gets RESULT_OK, but with State 112 and that
        // code's text from the string resources.
        ThirdPartyActivity noAmount = Robolectric.buildActivity(ThirdPartyActivity.class, call(1)).setup().get();
        assertTrue(noAmount.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(noAmount).getResultCode());
        assertEquals(112, shadowOf(noAmount).getResultIntent().getIntExtra("State", -1));
        assertEquals(noAmount.getString(R.string.RspCode_112), shadowOf(noAmount).getResultIntent().getStringExtra("result"));

        Intent unknown = call(9);
        unknown.putExtra("Amount", "120000");
        // An unknown TransType gives RESULT_CANCELED with only a result text and no State extra.
        ThirdPartyActivity unknownType = Robolectric.buildActivity(ThirdPartyActivity.class, unknown).setup().get();
        assertTrue(unknownType.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknownType).getResultCode());
        assertNotNull(shadowOf(unknownType).getResultIntent().getStringExtra("result"));
        assertFalse(shadowOf(unknownType).getResultIntent().hasExtra("State"));
    }

    @Test
    public void reprintByRefNumSendsThePendingSettlementFirst() throws Exception {
        Intent call = call(1);
        call.putExtra("Amount", "120000");
        ThirdPartyActivity sale = Robolectric.buildActivity(ThirdPartyActivity.class, call).setup().get();
        JobFixture.payByCard(started, sale, JobFixture.CARD, JobFixture.PIN);
        JobFixture.printReceipt(started);
        String refNum = shadowOf(sale).getResultIntent().getStringExtra("RefNum");
        // The completed sale leaves one settlement pending before the reprint is asked for.
        assertEquals(1, new SettellmentController(MyApplication.getInstance().context).GetCount());
        int printed = JobFixture.printerFileCount();

        Intent reprint = call(8);
        reprint.putExtra("RefNum", refNum);
        ThirdPartyActivity caller = Robolectric.buildActivity(ThirdPartyActivity.class, reprint).setup().get();

        // By the time the reprint activity is set up, the pending settlement has been sent, and
        // then one receipt is reprinted.
        assertEquals(0, new SettellmentController(MyApplication.getInstance().context).GetCount());
        assertTrue(caller.isFinishing());
        assertEquals(0, shadowOf(caller).getResultIntent().getIntExtra("State", -1));
        assertEquals(printed + 1, JobFixture.printerFileCount());

        Intent unknownRef = call(8);
        unknownRef.putExtra("RefNum", "000000000000");
        ThirdPartyActivity notFound = Robolectric.buildActivity(ThirdPartyActivity.class, unknownRef).setup().get();
        // A RefNum with no stored transaction is answered with State 120.
        assertEquals(120, shadowOf(notFound).getResultIntent().getIntExtra("State", -1));
    }

    @Test
    public void chargePinVoucherAndItsReprintWithTheSameCard() throws Exception {
        long balance = PaymentSwitch.balance(PAN);
        int printed = JobFixture.printerFileCount();

        ThirdPartyActivity caller = Robolectric.buildActivity(ThirdPartyActivity.class, call(5)).setup().get();
        // Type 5 first opens the operator list; choosing the 10,000 row finishes it, and its
        // result is fed back to the caller before the card payment.
        Intent toOperator = JobFixture.takeStartedActivity(started, ChargeOperatorActivity.class);
        ChargeOperatorActivity operator = Robolectric.buildActivity(ChargeOperatorActivity.class, toOperator).setup().get();
        JobFixture.chargeListRow(operator, "10,000").performClick();
        assertTrue(operator.isFinishing());
        shadowOf(caller).receiveResult(toOperator, shadowOf(operator).getResultCode(), shadowOf(operator).getResultIntent());
        JobFixture.payByCard(started, caller, JobFixture.CARD, JobFixture.PIN);
        JobFixture.printReceipt(started);

        assertEquals(printed + 1, JobFixture.printerFileCount());
        assertEquals(balance - 10000, PaymentSwitch.balance(PAN));
        Intent result = shadowOf(caller).getResultIntent();
        assertEquals(0, result.getIntExtra("State", -1));
        Transactions row = new TransactionController(MyApplication.getInstance().context).GetTransactionsByRefNum(result.getStringExtra("RefNum"));
        assertEquals(TransactionType.Charge.getValue(), row.getTransactionType());

        // a voucher is reprinted only for the card that bought it
        Intent reprint = call(8);
        reprint.putExtra("RefNum", result.getStringExtra("RefNum"));
        ThirdPartyActivity again = Robolectric.buildActivity(ThirdPartyActivity.class, reprint).setup().get();
        // The voucher reprint waits for a card instead of finishing, and the card read opens
        // ThirdPartyReprintActivity, whose result completes the caller with State 0 and a second
        // print.
        assertFalse(again.isFinishing());
        JobFixture.swipe(JobFixture.CARD);
        Intent toReprint = JobFixture.takeStartedActivity(started, ThirdPartyReprintActivity.class);
        ThirdPartyReprintActivity card = Robolectric.buildActivity(ThirdPartyReprintActivity.class, toReprint).setup().get();
        shadowOf(again).receiveResult(toReprint, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("State", -1));
        assertEquals(printed + 2, JobFixture.printerFileCount());
    }

    static Intent call(int transType) {
        // Every call carries the same ResNum, AppId and Timer; the amount or RefNum is added by
        // each test as its type needs.
        Intent intent = new Intent(MyApplication.getInstance(), ThirdPartyActivity.class);
        intent.putExtra("TransType", transType);
        intent.putExtra("ResNum", "res-000123");
        intent.putExtra("AppId", "1");
        intent.putExtra("Timer", 60000);
        return intent;
    }
}
