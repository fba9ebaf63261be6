/*
 * Shows a finished transaction's receipt to a third-party caller and prints its customer and
 * merchant copies. For a successful sale it follows per-copy rules read from the transaction's TLV
 * string. onCreate takes the transaction from the intent, maps its numeric type to a
 * TransactionType and hands off to createInstanceTransaction on a worker thread; that method adds
 * the receipt view on the UI thread and then either prints directly (non-sale types) or starts the
 * sale rule chain. For a sale, parseMainProject yields a (print, confirm) pair for the customer
 * copy, newRulePrint sends it to one m_x_y handler, and each customer-stage handler ends by
 * evaluating the merchant rule. Handlers, Timer callbacks and the Enter/Back handlers coordinate
 * through printStatus and timerNewRule, so a button press must cancel the pending timer before it
 * acts in the timer's place.
 */
package ir.dorrora.android.smartpos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.HexUtil;

import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.ReversalSettelmentController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields of this activity are read and written from the UI thread, plain worker threads, Timer
 * threads and AsyncTask threads, with no synchronization between them.
 */
public class PrintActivityForThirdParty extends BaseActivity {
    /*
     * c_ = customer receipt, m_ = merchant receipt;
     * the digits are the two values read from the receipt rule TLV.
     */
    public enum PrintStatus {
        /**
         * nothing is the state before any rule runs, and it stays so for non-sale and failed-sale
         * flows; c_02 and m_02 come from the (0, 2) rule, under which that copy is skipped.
         */
        nothing,
        c_11,
        c_01 ,
        c_00 ,
        c_10,
        c_02,
        m_11,
        m_01 ,
        m_00,
        m_10,
        m_02
    }

    File sdCardDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/smartpos");
    BootstrapButton btnPrint, btnCancel;
    ScrollView scrollview;
    RelativeLayout main;
    TextView tvTitleRecept;
    SweetAlertDialog pDialog;
    /**
     * Sentinel switch response code: a transaction carrying it goes straight to
     * handleInternalError. The same number also serves as the amount of the placeholder request
     * built when none is passed in.
     */
    int defaultError = 111111;
    /**
     * Delay in milliseconds (8 s) before a rule timer acts on its own in m_0_0, m_0_1 and m_1_1.
     */
    int timeOut = 8*1000;
/**
 * The enable and confirm fields record each copy's outcome: enable is 1 once that copy has been
 * printed and 0 when it was skipped, and confirm holds the second rule value that was in force
 * (for example, Back under c_01 leaves c_enable 0 and c_confirm 1).
 */
int c_enable;
int c_confirm;
int m_enable;
    Request request;
    PrintController printController;
    TransactionType transactionType;
    String _actionName;
    String _controllerName;
    Transactions transactions;
    Timer timerNewRule;
    long startTime ;

    /**
     * Starts at -1 so that it differs from every value the merchant handlers assign (0, 1 or 2)
     * until a merchant stage has run.
     */
    int m_confirm = -1;
    /**
     * Passed as the last argument of the customer Print call in the non-sale Enter path. It is set
     * true before most print calls, and it is reset to false for balance and failed transactions
     * before that call.
     */
    boolean isPrinted = false;
    /**
     * Selects which branch onClickEnter and onClickBack take. Only the m_x_y handlers change it:
     * the customer stage sets a c_ value and the merchant stage overwrites it with an m_ value.
     */
    private PrintStatus printStatus = PrintStatus.nothing;
    /**
     * Ten-second auto-finish timer used by every flow that waits for the user. It is cancelled in
     * onClickBack, in onDestroy and before a new one is started.
     */
    CountDownTimer countDownTimerBillPayment = null;
    /**
     * Text written into the view tagged "title" when the screen switches from the customer copy to
     * the merchant copy.
     */
    String printMerchatnTitle = "خرید - رسید پذیرنده";
    private View.OnClickListener onClickPrint = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onClickEnter();
        }
    };
    private View.OnClickListener onClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onClickBack();
        }
    };
    /**
     * Needs setContentView to have run first, because the lookups go through the activity_print
     * layout. Until this runs, btnPrint and btnCancel stay null.
     */
    private void initControls() {
        tvTitleRecept = (TextView) findViewById(R.id.titleRecept);
        scrollview = (ScrollView) findViewById(R.id.screen);
        main = (RelativeLayout) findViewById(R.id.rel);
        btnCancel = (BootstrapButton) findViewById(R.id.btnCancel);
        btnPrint = (BootstrapButton) findViewById(R.id.btnPrint);

        btnPrint.setOnClickListener(onClickPrint);
        btnCancel.setOnClickListener(onClickCancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        ReversalSettelmentController r = new ReversalSettelmentController(MyApplication.getInstance().context);
        r.isBusy();


        // The transaction is required: without the "transaction" extra the activity finishes at
        // once. A missing request is only replaced by a placeholder.
        transactions = (Transactions) getIntent().getSerializableExtra("transaction");
        request = (Request) getIntent().getSerializableExtra("request");
        if (request == null)
            request = GetRequestObjectNull();
        _controllerName = this.getClass().getSimpleName();
        if (transactions == null) {
            finish();
            return;
        }


        // This return happens before the progress dialog and the buttons are set up, so pDialog,
        // btnPrint and btnCancel remain null for the rest of this activity's life.
        if (transactions.getSwitchResponseCode() == defaultError) {
            handleInternalError();
            return;
        }

        // onCreate already runs on the UI thread, so this runnable executes immediately, before
        // the progress dialog is built below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initControls();
                checkKeyboardA80(btnPrint, btnCancel);


            }
        });


        // Shown while the worker thread builds and prints the receipt; createInstanceTransaction
        // dismisses it in its finally block.
        pDialog = new SweetAlertDialog(PrintActivityForThirdParty.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));
        pDialog.setCancelable(false);
        try {
            pDialog.show();
        } catch (Exception e) {

        }

        // Maps the stored numeric type to the enum; for example, 4 becomes BillPayment and 20
        // becomes All. Any other value throws IllegalStateException out of onCreate, and the
        // activity fails to start.
        int transType = transactions.getTransactionType();
        switch (transType) {
            case 0: {
                transactionType = TransactionType.Sale;
                break;
            }
            case 1: {
                transactionType = TransactionType.Balance;
                break;
            }
            case 2: {
                transactionType = TransactionType.Settelment;
                break;
            }
            case 3: {
                transactionType = TransactionType.Reversal;
                break;
            }
            case 4: {
                transactionType = TransactionType.BillPayment;
                break;
            }
            case 5: {
                transactionType = TransactionType.Charge;
                break;
            }
            case 6: {
                transactionType = TransactionType.PrintSerial;
                break;
            }
            case 7: {
                transactionType = TransactionType.ShaparkSettelment;
                break;
            }

            case 8: {
                transactionType = TransactionType.Reprint;
                break;
            }
            case 20: {
                transactionType = TransactionType.All;
                break;
            }
            default:
                throw new IllegalStateException("Unexpected value: " + transactions.getTransactionType());
        }

        // Shared controller used by the Enter and Back paths and passed to printerMessage. The
        // rule handlers create their own controllers for the actual print calls.
        printController = new PrintController(PrintActivityForThirdParty.this, transactionType, false);

        // Keeps receipt building, TLV parsing, printing and the rule timers' setup off the UI
        // thread; an exception only prints its stack trace.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    createInstanceTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Enter and Back behave the same as the print and cancel buttons. super.onKeyUp is not called
     * for these two keys, so the base class's own handling of them does not run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER: {
                onClickEnter();
                return false;
            }
            case KeyEvent.KEYCODE_BACK: {
                onClickBack();
                return false;
            }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * This dialog is a new local instance that hides the pDialog field; confirming it closes the
     * activity.
     */
    private void handleInternalError() {
        SweetAlertDialog pDialog = new SweetAlertDialog(PrintActivityForThirdParty.this);
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                finish();
            }
        });
        pDialog.setTitleText(getString(R.string.alert_internal_error)).show();
    }

    /**
     * Runs on a worker thread. The receipt view is posted to the UI thread without waiting for it,
     * so the printing below may begin before the view has been added.
     */
    private void createInstanceTransaction() throws Exception {

        try {

            // Uses a separate controller built with true as its third argument to produce the
            // on-screen view. If building the view throws, nothing is added, but the flow below
            // still continues.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = null;
                    try {
                        v = new PrintController(PrintActivityForThirdParty.this, transactionType, true).PrintView(transactionType, transactions, PrintType.Customer, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    main = (RelativeLayout) findViewById(R.id.rel);
                    main.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                    v.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    main.addView(v);
                }
            });
            // A 201 response code closes the activity before anything is printed.
            if (transactions.getSwitchResponseCode() == 201) {
                finish();
                return;
            }

            // Only a successful sale goes through the TLV rule chain. A failed sale just waits ten
            // seconds and closes, unless the user presses Enter or Back first.
            if (transactionType == TransactionType.Sale) {
                if (transactions.getSwitchResponseCode() == 0) {
                    // The customer rule comes from tag 104. Only the first entry the map's
                    // iterator returns is used as the (print, confirm) pair.
                    Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Customer).entrySet().iterator().next();
                    newRulePrint(entry.getKey(),entry.getValue(),PrintType.Customer);

                } else {
                    setTimeOutActivity();
                }

            } else {
                // For non-sale types the customer copy is printed at once, except for balance
                // inquiries, which are printed only when Enter is pressed.
                isPrinted = true;
                // A balance response code above 99 closes the activity without printing or
                // waiting.
                if (transactionType == TransactionType.Balance && transactions.getSwitchResponseCode() > 99) {
                    finish();
                    return;
                } else {
                    if (transactions.getTransactionType() == TransactionType.Balance.getValue()) {
                        // A balance inquiry waits for Enter or the ten-second timeout, and
                        // isPrinted is reset to false for the later print.
                        setTimeOutActivity();
                        isPrinted = false;
                    } else {
                        new PrintController(PrintActivityForThirdParty.this, transactionType, false).Print(transactions, PrintType.Customer, false);
                        // Successful charge and bill-payment transactions close right after
                        // printing; everything else stays on screen for ten seconds.
                        if (transactionType == TransactionType.Charge && transactions.getSwitchResponseCode() == 0) {
                            finish();
                            return;
                        } else {
                            if (transactions.getTransactionType() == TransactionType.BillPayment.getValue() && transactions.getSwitchResponseCode() == 0) {
                                finish();
                                return;
                            }
                        }

                        setTimeOutActivity();
                    }
                }

            }
        } catch (
                Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(_controllerName, "onCreate_thread", e);
        } finally {
            // The dialog is dismissed here whatever branch ran. Rule handlers that pause later
            // (m_1_0) show it again themselves.
            if (pDialog != null && pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (Exception ex) {

                }
            }
        }


    }

    /**
     * Replaces any countdown already running, so at most one ten-second close is ever pending. The
     * timer is created on the UI thread because CountDownTimer posts to the thread that builds it.
     */
    private void setTimeOutActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownTimerBillPayment != null) {
                    countDownTimerBillPayment.cancel();
                    countDownTimerBillPayment = null;
                }
                countDownTimerBillPayment = new CountDownTimer(1000 * 10, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        finish();

                    }
                }.start();
            }
        });

    }

    /**
     * Builds a placeholder response whose text fields are "11", trace number 11 (parsed from "11")
     * and response code -1.
     */
    private Response GetResponseObjectNull() {
        Response response = new Response("11");
        response.setSerialNumber("11");
        response.setPan("11");
        response.setTraceNumber(Integer.parseInt("11"));
        response.setDate("11");
        response.setReferenceNumber("11");
        response.setResponseCode(-1);
        response.setBankName("11");
        return response;
    }

    /**
     * Placeholder request used when the intent carries none: the amount is the sentinel error
     * value and the type is All.
     */
    private Request GetRequestObjectNull() {
        Request request = new Request();
        request.setAmount(defaultError);
        request.setTransactionType(TransactionType.All);
        return request;
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (countDownTimerBillPayment != null) {
            countDownTimerBillPayment.cancel();
            countDownTimerBillPayment = null;
        }
        // timerNewRule exists only after a sale rule has scheduled a timer, and the dialogs may
        // never have been created. The shared catch absorbs the resulting exception, but any call
        // after the failing one in this block is skipped.
        try {
            timerNewRule.cancel();
            pDialog.dismiss();
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            pDialog.dismiss();
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Sale presses run on a worker thread because they may print and evaluate the merchant rule.
     * Other types print the customer copy once and close.
     */
    private void onClickEnter() {
        if (transactionType == TransactionType.Sale) {
            try {
                pDialog.show();
            } catch (Exception ex) {

            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        PrintType type;
                        // The copy type comes from the enum name's first letter. nothing, as left
                        // by a failed sale, starts with 'n', so it picks Merchant.
                        if(printStatus.toString().startsWith("c")){
                            type = PrintType.Customer;
                        }else {
                            type = PrintType.Merchant;
                        }

// Under c_00 the customer copy is never printed; Enter only skips the remaining wait and moves on
// to the merchant rule at once.
if(printStatus == PrintStatus.c_00){

    timerNewRule.cancel();
    c_enable = 0;
    c_confirm = 0;

    Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
    newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);

} else  if(printStatus == PrintStatus.m_00){
    timerNewRule.cancel();
    m_enable = 0;
    m_confirm = 0;
    finish();
}  else if(printStatus == PrintStatus.c_01){
    c_enable = 1;
    c_confirm = 1;

    printForRepeatButton(type);

    Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
    newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);
}else if(printStatus == PrintStatus.m_01){
    m_enable = 1;
    m_confirm = 1;
    printForRepeatButton(type);
    finish();
}else if(printStatus == PrintStatus.c_11){
    printForRepeatButton(type);

    Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
    newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);

}else if(printStatus == PrintStatus.m_11){
    m_enable = 1;
    m_confirm = 1;
    printForRepeatButton(type);
    finish();
}else{
    // The remaining states (nothing, c_10, c_02, m_10, m_02) have no pending timer, so Enter just
    // reprints the copy chosen above.
    printForRepeatButton(type);
}
                    } catch (Exception e) {

                        CustomLogger.get_Instance().Error(e);
                    }finally {


                        if (pDialog != null && pDialog.isShowing()) {
                            try {
                                pDialog.dismiss();
                            } catch (Exception ex) {

                            }
                        }
                    }
                }

            }).start();
        } else {
            try {
                pDialog.show();
            } catch (Exception ex) {

            }
            // One-element array so that the worker thread can hand the print result to the finally
            // block; it stays -1 if Print throws.
            final int[] flag = {-1};
            (new Thread() {
                @Override
                public void run() {

                    try {
                        // Failed and balance transactions print with isPrinted false, while others
                        // pass the value left by createInstanceTransaction (true after the first
                        // print).
                        if (transactions.getSwitchResponseCode() != 0 || transactions.getTransactionType() == TransactionType.Balance.getValue())
                            isPrinted = false;
                        flag[0] = printController.Print(transactions, PrintType.Customer, isPrinted);
                        isPrinted = true;
                        if (transactions.getSwitchResponseCode() == 0 && transactions.getTransactionType() != TransactionType.Balance.getValue()) {
                            finish();
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomLogger.get_Instance().Error(_controllerName, "onClickPrint_thread", e);
                    } finally {

                        if (pDialog != null && pDialog.isShowing()) {
                            try {
                                pDialog.dismiss();
                            } catch (Exception ex) {
                                // If dismissing fails, the activity is restarted with no extras;
                                // the new instance finds no "transaction" extra and finishes in
                                // onCreate.
                                finish();
                                Intent refresh = new Intent(PrintActivityForThirdParty.this, PrintActivityForThirdParty.class);
                                startActivity(refresh);

                            }
                        }

                        // Any result other than 0 is shown as a toast on the UI thread, after
                        // finish has already been requested.
                        if (!(flag[0] == 0)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    printerMessage(MessageShowType.toast, printController, flag[0]);
                                }
                            });
                        }

                    }
                }

            }).start();
        }
    }

    /**
     * Cancels any rule timer first, so that the scheduled action cannot also run. It then prints
     * the given copy and toasts the result from the calling thread.
     */
    private void printForRepeatButton(PrintType printType) throws Exception {
        if (timerNewRule != null)
            timerNewRule.cancel();
        isPrinted = true;
        int resultPrint = printController.Print(transactions, printType, false);
        printerMessage(MessageShowType.toast, printController, resultPrint);
    }

    /**
     * On a successful sale, Back under a customer state skips the customer copy and evaluates the
     * merchant rule, and under a merchant state it closes. States with no pending choice (c_10,
     * c_02, m_10, m_02, nothing) leave the activity open.
     */
    private void onClickBack() {
        if (countDownTimerBillPayment != null) {
            countDownTimerBillPayment.cancel();
            countDownTimerBillPayment = null;
        }
        if (transactions.getSwitchResponseCode() != 0 && transactionType == TransactionType.Sale) {
            finish();
            return;
        } else if (transactions.getSwitchResponseCode() == 0 && transactionType == TransactionType.Sale) {
            if(printStatus == PrintStatus.c_01){
                c_enable = 0;
                c_confirm = 1;
                timerNewRule.cancel();

                // This runs on the UI thread, so the merchant handler chosen here does its own
                // work, including any immediate print, on that thread.
                Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
                newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);


            } else if(printStatus == PrintStatus.m_01){
                m_enable = 0;
                m_confirm = 1;
                timerNewRule.cancel();
                finish();
                return;
            }




            else if(printStatus == PrintStatus.c_11){
                timerNewRule.cancel();
                c_enable = 0;
                c_confirm = 1;

                Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
                newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);


            } else if(printStatus == PrintStatus.m_11){
                timerNewRule.cancel();
                m_enable = 0;
                m_confirm = 1;
                finish();
                return;
            }



            else if(printStatus == PrintStatus.c_00){
                timerNewRule.cancel();
                c_enable = 0;
                c_confirm = 0;

                Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
                newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);


            } else if(printStatus == PrintStatus.m_00){
                timerNewRule.cancel();
                m_enable = 0;
                m_confirm = 0;
                finish();
            }
        } else {
            finish();
            return;
        }


    }

    /**
     * Returns a (print, confirm) map; every path puts at least one entry. With no TLV on an Sep2
     * switch the customer gets (1, 0), meaning print without asking, and the merchant gets (0, 1)
     * when merchant receipts are enabled; any other missing TLV yields (0, 2), meaning skip.
     */
    public Map<Integer, Integer> parseMainProject(String tlv, PrintType printType) {
        Map<Integer, Integer> resultItems = new HashMap<>();
        if (tlv == null && MyApplication.getInstance().posConfig.getSwitchType() == IBussines.SwitchType.Sep2.getId() && printType == PrintType.Customer) {
            resultItems.put(1, 0);
            return resultItems;
        }
        if (tlv == null && MyApplication.getInstance().posConfig.getSwitchType() == IBussines.SwitchType.Sep2.getId() && printType == PrintType.Merchant && MyApplication.getInstance().isEnableMerchantRecipt) {
            resultItems.put(0, 1);
            return resultItems;
        }

        if (tlv == null) {
            resultItems.put(0, 2);
            return resultItems;
        }

        // Customer rules sit under constructed tag 104 and merchant rules under 105. Inside
        // either, tag 129 gives the key and tag 130 the value.
        Integer first;
        if (printType == PrintType.Customer)
            first = 104;
        else
            first = 105;
        // Strips leading zeros before hex parsing, but always keeps the last character; for
        // example, "000" becomes "0", and "00AB" becomes "AB".
        String normalizedTLVString = tlv.replaceFirst("^0+(?!$)", "");
        byte[] dataForTlvParse = HexUtil.parseHex(normalizedTLVString);
        BerTlvParser parser = new BerTlvParser();
        BerTlvs tlvs = parser.parse(dataForTlvParse);
        BerTlv t = tlvs.find(new BerTag(first));
        BerTlv t1 = t.find(new BerTag(129));
        BerTlv t2 = t.find(new BerTag(130));

        resultItems.put(t1.getIntValue(), t2.getIntValue());
        // With merchant receipts disabled, (0, 2) is added. If the TLV key was also 0 this
        // replaces its value; otherwise the map holds both entries, and callers still take
        // whichever one the iterator returns first.
        if (printType == PrintType.Merchant && !MyApplication.getInstance().isEnableMerchantRecipt) {
            resultItems.put(0, 2);
            return resultItems;
        }
        return resultItems;
    }

    /**
     * (1,1) prints after the timeout unless cancelled; (0,1) waits for Enter and otherwise skips;
     * (0,0) disables Enter and skips after the timeout; (1,0) prints at once; (0,2) skips at once.
     * Any other pair runs no handler, so neither a timer nor a finish follows.
     */
    private void newRulePrint(int key, int value, PrintType printType) {
        if(key ==1 && value==1)
            m_1_1(key, value, printType);
        else if(key==0 && value==1)
            m_0_1(key, value, printType);
       else if(key==0 && value==0)
            m_0_0(key, value, printType);
        else if(key==1 && value==0)
            m_1_0(key, value, printType);
        else if(key==0 && value==2)
            m_0_2(key, value, printType);



        Log.e("dsd","dsds");
    }

    /**
     * A skipped customer copy goes straight to the merchant rule on the same thread, and a skipped
     * merchant copy closes the activity. With a null TLV on a non-Sep2 switch both rules are (0,
     * 2), so the activity closes without printing.
     */
    private void m_0_2( int key, int value, PrintType printType) {
        if (printType == PrintType.Customer)
            printStatus =PrintStatus.c_02;
        else
            printStatus =PrintStatus.m_02;


        if (printType == PrintType.Customer)
        {
           c_enable = 0;
           c_confirm = 2;
            Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
            newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);

        }else {
            m_enable = 0;
            m_confirm = 2;
            finish();
        }

    }

    /**
     * Prints with no prompt or delay. For the customer copy it then switches the title and, if the
     * merchant rule is also (1, 0) with merchant receipts enabled, pauses for the receipt to be
     * removed before the merchant print below.
     */
    private void m_1_0(int key, int value, PrintType printType) {
        if (printType == PrintType.Customer)
            printStatus =PrintStatus.c_10;
        else
            printStatus =PrintStatus.m_10;


        if (printType == PrintType.Customer) {
            try {
                // changeTitleRecpt acts only on Merchant, so for the customer copy this call
                // changes nothing; the title switch is started explicitly a few lines below.
                changeTitleRecpt(printType);
                isPrinted = true;
                int resultPrint = new PrintController(PrintActivityForThirdParty.this, transactionType, false).Print(transactions, PrintType.Customer, false);
                c_enable = 1;
                c_confirm = 0;
                printerMessage(MessageShowType.toast, printController, resultPrint);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ChangeViewAsync().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, printMerchatnTitle);
                    }
                });
               Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
                if( entry.getKey()==1 && entry.getValue()==0 && MyApplication.getInstance().isEnableMerchantRecipt){
                    try {
                        pDialog.dismiss();
                    } catch (Exception ex) {

                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                SweetAlertDialog pDialog2 = new SweetAlertDialog(PrintActivityForThirdParty.this);
                                pDialog2.setCancelable(false);
                                pDialog2.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        try {
                                            pDialog2.dismiss();
                                            pDialog.show();
                                        } catch (Exception e) {

                                        }

                                    }
                                });
                                pDialog2.setTitleText("لطفا رسید خود را بردارید")
                                        .show();
                            } catch (Exception e) {

                            }
                        }
                    });
                    // Blocks the calling thread for three seconds while the take-your-receipt
                    // alert is up, then shows the progress dialog again and falls through to the
                    // merchant print.
                    Thread.sleep(3000);


                    try {
                        pDialog.show();
                    } catch (Exception ex) {

                    }
                }else {
                    // Any other merchant rule is dispatched normally, and the return keeps the
                    // merchant print below from also running.
                    newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);
                    return;
                }


            } catch (Exception e) {
                e.printStackTrace();
                CustomLogger.get_Instance().Error(e);
            }

        }
        // Reached for a merchant-type call, or after the pause above; it prints the merchant copy
        // and closes. The finally block records the merchant flags even if printing throws.
        try {
            isPrinted = true;
            new PrintController(PrintActivityForThirdParty.this, transactionType, false).Print(transactions, PrintType.Merchant, false);
            finish();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(e);
        } finally {
            m_enable = 1;
            m_confirm = 0;
        }
    }

    /**
     * Under this rule the copy is never printed: Enter is disabled and only the timeout, the Enter
     * key or Back moves the flow on.
     */
    private void m_0_0(  int key,   int value,   PrintType printType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    btnPrint.setEnabled(false);
                }catch (Exception e){
                    Log.e(getClass().getSimpleName(),e.getMessage());
                }
            }
        });
        if (printType == PrintType.Customer)
            printStatus =PrintStatus.c_00;
        else
            printStatus =PrintStatus.m_00;


        changeTitleRecpt(printType);

        // A new Timer replaces the field each time, so cancel() in the button handlers affects
        // only the most recent stage's timer. Its task runs on the Timer's own thread.
        timerNewRule= new Timer();
        timerNewRule.schedule(new TimerTask() {
            @Override
            public void run() {
                if(printType == PrintType.Customer){
                    c_enable = 0;
                    c_confirm = 0;
                    // call m rule

                    Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
                    newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);


                }else {
                    m_enable = 0;
                    m_confirm = 0;
                    finish();
                }
            }
        },  timeOut);
    }
    /**
     * Enables Enter so that the user can ask for this copy within the timeout; without a press,
     * the timer records it as not printed and moves on.
     */
    private void m_0_1( int key, int value, PrintType printType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnPrint.setEnabled(true);
            }
        });
        if (printType == PrintType.Customer)
            printStatus =PrintStatus.c_01;
        else
            printStatus =PrintStatus.m_01;


        changeTitleRecpt(printType);

        timerNewRule= new Timer();
        timerNewRule.schedule(new TimerTask() {
            @Override
            public void run() {
                if(printType == PrintType.Customer){
                    c_enable = 0;
                    c_confirm = 1;
                    // call m rule

                    Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
                    newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);


                }else {
                    m_enable = 0;
                    m_confirm = 1;
                    finish();
                }
            }
        },  timeOut);
    }

    /**
     * Prints this copy automatically once the timeout passes. Enter prints it at once (cancelling
     * this timer), and Back skips it.
     */
    private void m_1_1( int key, int value, PrintType printType) {
        if (printType == PrintType.Customer)
            printStatus =PrintStatus.c_11;
        else
            printStatus =PrintStatus.m_11;

        changeTitleRecpt(printType);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
        timerNewRule= new Timer();
        timerNewRule.schedule(new TimerTask() {
            @Override
            public void run() {
                // Stays -1 if Print throws, and that value is what the customer branch passes to
                // printerMessage.
                int resultPrint = -1;
                try {
                    isPrinted = true;
                    resultPrint = new PrintController(PrintActivityForThirdParty.this, transactionType, false).Print(transactions, printType, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(printType == PrintType.Customer){
                    c_enable = 1;
                    c_confirm = 1;
                    printerMessage(MessageShowType.toast, printController, resultPrint);

                    // call m rule
                    Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
                    newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);


                }else {
                    m_enable = 1;
                    m_confirm = 1;
                    finish();
                }
            }
        }, timeOut);
    }

    /**
     * Only a merchant stage changes the title; the serial executor makes successive title changes
     * run one after another.
     */
    private void changeTitleRecpt(PrintType printType) {
        if (printType == PrintType.Merchant)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ChangeViewAsync().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, printMerchatnTitle);
                }
            });
    }


    /**
     * progressDialog is created lazily by showProgressDialog and shared by every ChangeViewAsync
     * run.
     */
    ProgressDialog progressDialog, progressDialogDialup;

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(PrintActivityForThirdParty.this);
            progressDialog.setIndeterminate(false);
        }
        try {
            progressDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * A failed dismiss restarts this activity without extras, and that new instance finishes at
     * once because it has no transaction.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                finish();
                Intent refresh = new Intent(PrintActivityForThirdParty.this, PrintActivityForThirdParty.class);
                startActivity(refresh);
            }
        }
    }

    /**
     * Shows a progress dialog, rewrites the tagged title from a background thread (each setText is
     * posted to the UI thread), and keeps the dialog up for at least 800 ms.
     */
    private class ChangeViewAsync extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(String... strings) {
            recersiveView(main, strings[0]);
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
        }
    }

    /**
     * Variant that shows its own non-cancelable cut-print dialog, sets the merchant title, waits
     * five seconds and then evaluates the merchant rule on the UI thread.
     */
    private class DelayAsynk extends AsyncTask<String, Integer, String> {
        /**
         * A separate dialog that hides the activity's progressDialog field, so it is shown and
         * dismissed independently of it.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PrintActivityForThirdParty.this);
            progressDialog.setMessage(getResources().getString(R.string.alert_cut_print));
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... integers) {
            try {
                recersiveView(main, printMerchatnTitle);
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null)
                if (progressDialog.isShowing())
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }


            Map.Entry<Integer, Integer> entry = parseMainProject(transactions.getTlv(),PrintType.Merchant).entrySet().iterator().next();
            newRulePrint(entry.getKey(),entry.getValue(),PrintType.Merchant);
        }


    }

    /**
     * Depth-first search of the view tree for TextViews tagged "title"; the text change is posted
     * to the UI thread because this can run on a background thread.
     */
    private void recersiveView(View v, String title) {
        if (v instanceof ViewGroup) {


            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child2 = ((ViewGroup) v).getChildAt(i);
                if (child2 instanceof TextView) {
                    final TextView textView = (TextView) child2;
                    if (textView.getTag() != null) {
                        if (textView.getTag().equals("title")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textView.setText(title);
                                }
                            });
                            // Stops scanning the rest of this group's children once a title is
                            // found, but other branches of the tree reached earlier in the
                            // recursion still get searched.
                            break;
                        }
                    }
                }
                recersiveView(child2, title);

            }
        }
    }


}
