/*
 * Shows, prints and closes the receipt for a finished transaction. onCreate reads a Request and
 * Response from the intent and builds a Transactions record on a worker thread. It then either
 * prints straight away, shows a preview and waits for a key, or, for balance inquiries on a
 * terminal with an active pinpad, asks for confirmation on the pinpad and prints a rendered
 * bitmap. For a successful sale, a pair of numbers read from the response's TLV 121 sets a rule
 * for the customer copy and then one for the merchant copy. These rules form a small state machine
 * held in printStatus and the c_/m_ flags, moved along by Timer threads, worker threads and the
 * Enter and Back handlers. Almost every path ends the same way: finish() when the request's
 * application type is ThirdParty, otherwise NextState to IdleActivity.
 */
package ir.dorrora.android.smartpos;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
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
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.HexUtil;

import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.ReversalSettelmentController;
import ir.dorrora.android.Controller.SaleController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.SDK.A920.PinPad;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PrintActivity extends BaseActivity {
    /**
     * Bitmap of the balance receipt preview. createBitmap draws it on the UI thread, and the
     * pinpad balance path prints it when the pinpad returns 13.
     */
    Bitmap bitmapForPrint=null;
    /**
     * Passed as the last argument of PrintController.Print by the Enter handler. Receipt steps set
     * it to true after printing. The balance preview and failed transactions reset it to false
     * before the Enter print.
     */
    boolean isPrinted;
    /**
     * Receipt record built once from request and response, by createInstanceTransaction or
     * pinpadOperationForBalance. Every later preview and print reads it.
     */
    Transactions transactions;
    /**
     * Created in onCreate and used by the Enter handlers and for printerMessage. Several rule
     * steps build their own short-lived PrintController instead.
     */
    PrintController printController;
    /**
     * Non-cancellable progress dialog shown while work runs. The finally blocks of the worker
     * threads dismiss it.
     */
    SweetAlertDialog pDialog;
    ProgressDialog progressDialog, progressDialogDialup;

    BootstrapButton btnCancel;
    BootstrapButton btnPrint;
    ScrollView scrollview;
    RelativeLayout main;
    TextView tvTitleRecept;

    /**
     * Binds the views and routes both buttons to the same handlers as the hardware Enter and Back
     * keys. It must run before btnPrint is used, since m_0_0 and m_0_1 enable and disable that
     * button.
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
        //Start for controlling on reversal
        ReversalSettelmentController rsc = new ReversalSettelmentController(MyApplication.getInstance().context);
        rsc.isBusy();
        //End

        response = (Response) getIntent().getSerializableExtra("response");
        request = (Request) getIntent().getSerializableExtra("request");

        if(response==null)
            response = GetResponseObjectNull();
        if(request==null)
            request = GetRequestObjectNull();

        // Used as the source name in CustomLogger error entries.
        _controllerName=getClass().getSimpleName();
        // A response code equal to defaultError (111111) only shows the error dialog. No
        // transaction record, preview or print is set up, and no worker thread starts.
        if (response.getResponseCode()==defaultError) {
            // this is internal error need to handling
            handleInternalError();
            return;
        }

        // Called from the UI thread, runOnUiThread runs the action at once, so the views and
        // buttons are bound before the worker thread below starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initControls();
                checkKeyboardA80(btnPrint, btnCancel);
            }
        });

        // Stays up until the finally block of createInstanceTransaction, or the start of
        // pinpadOperationForBalance, dismisses it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));
        pDialog.setCancelable(false);
        pDialog.show();

        printController = new PrintController(PrintActivity.this, request.getTransactionType(),false);

        // Printing, waiting for the pinpad and the sleeps all block, so the work runs off the UI
        // thread. The pinpad balance path needs all three conditions: merchant pinpad status
        // Active, pinpad enabled, and a Balance transaction.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active && MyApplication.getInstance().isPinPadEnable &&  request.getTransactionType() == TransactionType.Balance)
                    pinpadOperationForBalance();
                else
                    createInstanceTransaction();
            }
        }).start();
    }

    /**
     * Enter and Back run the same handlers as the on-screen buttons. Other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                onClickEnter();
                return false;
            case KeyEvent.KEYCODE_BACK:
                onClickBack();
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Non-cancellable dialog. Its confirm button is the only way out, leaving by the usual
     * ThirdParty-or-Idle rule.
     */
    private void handleInternalError() {
        SweetAlertDialog alertDialog = new SweetAlertDialog(PrintActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if(request.getApplicationType() == ApplicationType.ThirdParty)
                    finish();
                else
                    NextState(IdleActivity.class.getName(),null);
            }
        })
                .setTitleText(getString(R.string.alert_internal_error)).show();
    }

    /**
     * Runs on the worker thread started in onCreate. It copies request and response fields into
     * transactions, then picks the print path by type and response code. Bill payments print with
     * no preview. Other types queue a preview, then print now, start the sale rules, or arm the
     * 10-second leave timer. Any exception is logged, and the finally block dismisses the progress
     * dialog on every exit.
     */
    private void createInstanceTransaction() {
        try {

            transactions = new Transactions();
            transactions.setTerminalId(MyApplication.getInstance().posConfig.getTerminalId());
            transactions.setSerialNumber(response.getSerialNumber());
            transactions.setPan(response.getPan());
            transactions.setTraceNumber(response.getTraceNumber());
            transactions.setDateTime(generateDate(response.getDate()));
            transactions.setReferenceNumber(response.getReferenceNumber());
            transactions.setSwitchResponseCode(response.getResponseCode());
            transactions.setSwitchResponseDescription(response.getResponseDescription());
            transactions.setAmount(request.getAmount());
            transactions.setBank(response.getBankName());
            transactions.setTransactionType(request.getTransactionType().getValue());
            transactions.setSettelmentNo(response.getSettelmentNo());
            transactions.setAddReciptData(response.getAddReciptData());
            transactions.setShenase(request.getShenase());

            // Type-specific overrides of the common fields. For Balance, the amount becomes the
            // balance and the withdrawable amount is added. For BillPayment, billType joins four
            // fields with '@', for example B@P@N@T: bill id, pay id, phone number and bill type
            // value.
            if (transactions.getTransactionType() == TransactionType.Balance.getValue()) {
                transactions.setAmount(response.getBalanceAmount());
                transactions.setWithdrawable(response.getWithdrawableAmount());
            }
            else if (transactions.getTransactionType() == TransactionType.BillPayment.getValue())
                transactions.setBillType(request.getBillPaymentInquiry().getBillId() + "@" + request.getBillPaymentInquiry().getPayId() + "@" + request.getBillPaymentInquiry().getPhoneNumber() + "@" + request.getBillPaymentInquiry().getBillType().getValue());
            else if (transactions.getTransactionType() == TransactionType.Charge.getValue()) {
                transactions.setAmount(response.getAmount());
                transactions.setPin(response.getPinCharge());
                transactions.setPinChargeLen(response.getPinChargeLen());
                transactions.setSerialCharge(response.getSerialCharge());
                // Reads the first charge of the first charge group. Both lists need at least one
                // element; otherwise the exception ends in the outer catch and nothing is printed.
                transactions.setChargeModelId(request.getChargeGroupModels().get(0).getCharges().get(0).getChargeID());
                transactions.setPhoneNumber(request.getPhoneNumber());
                transactions.setChargeTopupTypeId(request.getChargeTopupType().getValue());
                // The cast narrows the response's effective amount to int before it is stored.
                transactions.setAffAmount((int) response.getAmountAffective());
            } else if (transactions.getTransactionType() == TransactionType.Sale.getValue())
                transactions.setAffAmount((int) response.getAmountAffective());

            // Bill payments print the customer copy with no preview and leave; the status text
            // passed on comes from what Print returned, or -1 when it throws.
            if (transactions.getTransactionType() == TransactionType.BillPayment.getValue()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                PrintController printController = new PrintController(PrintActivity.this, request.getTransactionType(), false);
                // Starts at -1, so if Print throws, statusCode2Str still gets a status to turn
                // into the message passed to IdleActivity.
                int status = -1;
                try {
                    status = printController.Print(transactions, PrintType.Customer, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (request.getApplicationType() == ApplicationType.ThirdParty)
                    finish();
                else
                    NextState(IdleActivity.class.getName(), null, PrintController.statusCode2Str(status));
                return;
            } else {
                // All other types get a preview. It is built on the UI thread and appended to the
                // rel layout in left-to-right direction. If PrintView throws or returns null, no
                // preview is added, but the flow below still goes on.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        View layout = null;
                        try {
                            PrintController pc = new PrintController(PrintActivity.this, request.getTransactionType(), true);
                            layout = pc.PrintView(request.getTransactionType(), transactions, PrintType.Customer, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (layout == null)
                            return;
                        main = (RelativeLayout) findViewById(R.id.rel);
                        main.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        main.addView(layout);
                    }
                });

                // Code 201 leaves at once with its own message, even though the preview has
                // already been queued.
                if (response.getResponseCode() == 201) {
                    if (request.getApplicationType() == ApplicationType.ThirdParty)
                        finish();
                    else
                        NextState(IdleActivity.class.getName(), null, getString(R.string.RspCode_201));
                    return;
                }
                if (request.getTransactionType() == TransactionType.Sale) {
                    //tarakonesh movafagh
                    if(response.getResponseCode() == 0) {
                        // A successful sale starts the rule machine with the customer pair from
                        // TLV 121. For example, with no TLV the pair is (1,0), so m_1_0 prints the
                        // customer copy at once and then moves on to the merchant rule.
                        Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Customer).entrySet().iterator().next();
                        newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Customer);
                        return;
                    }
                } else {
                    isPrinted = true;


                    // A balance with a code above 99 leaves at once with a fixed message. For
                    // example, 100 leaves, while 99 goes on to the balance preview below.
                    if (request.getTransactionType() == TransactionType.Balance && response.getResponseCode() > 99) {
                        if (request.getApplicationType() == ApplicationType.ThirdParty)
                            finish();
                        else
                            NextState(IdleActivity.class.getName(), null, "\u062e\u0637\u0627 \u062f\u0631 \u062a\u0631\u0627\u06a9\u0646\u0634");
                        return;
                    }
                    // Balances are not printed here. The preview stays for 10 seconds, and
                    // isPrinted is reset so that Enter's Print receives false.
                    if (transactions.getTransactionType() == TransactionType.Balance.getValue()) {
                        // sete shodane time out ghabl az printe mojudi
                        setTimeOutActivity();
                        isPrinted = false;
                        return;
                    }
                    //vaghti charge movafagh nabud
                    if (transactions.getTransactionType() == TransactionType.Charge.getValue() && transactions.getSwitchResponseCode()!=0) {
                        setTimeOutActivity();
                        return;
                    }
                    //default print
                    int status = new PrintController(PrintActivity.this, request.getTransactionType(),false).Print(transactions, PrintType.Customer, false);
                    if (transactions.getTransactionType() == TransactionType.Charge.getValue() && transactions.getSwitchResponseCode()==0){
                        if (request.getApplicationType() == ApplicationType.ThirdParty)
                            finish();
                        else
                            NextState(IdleActivity.class.getName(), null, PrintController.statusCode2Str(status));
                        return;
                    }

                }
                // Reached by failed sales and by printed non-charge types. The preview stays for
                // 10 seconds unless Enter or Back acts first.
                setTimeOutActivity();
            }

        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(_controllerName, "onCreate_thread", e);
        } finally {
            // Runs on every exit of the try, including the early returns and an exception.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        }
    }

    /////////////////////////////////////part A80/////////////////////////////////////////////////////////
    private void pinpadOperationForBalance() {
        pDialog.dismiss();
        transactions = new Transactions();
        transactions.setTerminalId(MyApplication.getInstance().posConfig.getTerminalId());
        transactions.setSerialNumber(response.getSerialNumber());
        transactions.setPan(response.getPan());
        transactions.setTraceNumber(response.getTraceNumber());
        transactions.setDateTime(generateDate(response.getDate()));
        transactions.setReferenceNumber(response.getReferenceNumber());
        transactions.setSwitchResponseCode(response.getResponseCode());
        transactions.setSwitchResponseDescription(response.getResponseDescription());
        transactions.setAmount(request.getAmount());
        transactions.setBank(response.getBankName());
        transactions.setTransactionType(request.getTransactionType().getValue());
        transactions.setSettelmentNo(response.getSettelmentNo());
        transactions.setAddReciptData(response.getAddReciptData());
        transactions.setShenase(request.getShenase());

        //balance
        transactions.setAmount(response.getBalanceAmount());
        transactions.setWithdrawable(response.getWithdrawableAmount());

        // Built on the UI thread. createBitmap renders the view into bitmapForPrint before it is
        // added to the layout, because createBitmap sets its own layout params and lays the view
        // out at screen size.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View layout = null;
                try {
                    PrintController pc = new PrintController(PrintActivity.this, request.getTransactionType(), true);
                    layout = pc.PrintView(request.getTransactionType(), transactions, PrintType.Customer, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (layout == null)
                    return;
                createBitmap(layout);
                main = (RelativeLayout) findViewById(R.id.rel);
                main.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                main.addView(layout);
            }
            // Measures the view using the screen's pixel width and height and lays it out at full
            // screen size. It then draws it onto a white ARGB_8888 bitmap of the measured size and
            // stores the result in bitmapForPrint.
            private void createBitmap(View windowView) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                windowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                windowView.measure(dm.widthPixels, dm.heightPixels);
                windowView.layout(0, 0, dm.widthPixels, dm.heightPixels);
                windowView.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(windowView.getMeasuredWidth(), windowView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                windowView.draw(canvas);
                bitmapForPrint = bitmap;
            }
        });
        // The 10-second timeout is armed only when no pinpad wait follows, so it cannot leave the
        // screen while the pinpad prompt is open.
        if (response.getResponseCode() == 0) {
            // Formats with US digit grouping for the pinpad display. For example, 2500000 becomes
            // "2,500,000".
            String amount = NumberFormat.getNumberInstance(Locale.US).format(response.getWithdrawableAmount());
            MyApplication.getInstance().pinPad.PP_FrmTxtShow_RemainAmount(amount);
            // Blocks this worker thread until the pinpad returns a result for the argument 10. The
            // branches below handle 27, 13 and any other value.
            int result = MyApplication.getInstance().pinPad.GetOK_CancelFromPinPad(10);
            // On 27 the pinpad goes back to idle and the screen leaves without printing.
            if (result == 27) {
                MyApplication.getInstance().pinPad.pinpad_Idle();
                if (request.getApplicationType() == ApplicationType.ThirdParty)
                    finish();
                else
                    NextState(IdleActivity.class.getName(), null);
            } else if (result == 13) {
                // On 13 the rendered bitmap is printed. A print exception is only logged, and the
                // pinpad then goes idle and the screen leaves.
                PrintController printController = new PrintController(PrintActivity.this, request.getTransactionType(), true);
                try {
                    printController.Print(bitmapForPrint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyApplication.getInstance().pinPad.pinpad_Idle();
                if (request.getApplicationType() == ApplicationType.ThirdParty)
                    finish();
                else
                    NextState(IdleActivity.class.getName(), null);
            }else{
                // Any other result leaves without printing.
                if (request.getApplicationType() == ApplicationType.ThirdParty)
                    finish();
                else
                    NextState(IdleActivity.class.getName(), null);
            }
        }
        else {
            // For a non-zero code, the 10-second timer is armed and the pinpad screen cleared. The
            // pinpad then shows a message chosen by code 55, code 61, or TxFail for any other
            // code. The message is held for 3 seconds by sleeping this worker thread before the
            // pinpad goes idle and the screen leaves.
            setTimeOutActivity();
            MyApplication.getInstance().pinPad.PPScrCls();
            if(response.getResponseCode() == 55)
                MyApplication.getInstance().pinPad.pinpad_ShowMessage("            \u067e\u064a\u063a\u0627\u0645",  "        \u0631\u0645\u0632 \u0646\u0627\u0645\u0639\u062a\u0628\u0631");
            else if(response.getResponseCode() == 61)
                MyApplication.getInstance().pinPad.pinpad_ShowMessage("            \u067e\u064a\u063a\u0627\u0645", "      \u062a\u0631\u0627\u06a9\u0646\u0634 \u0646\u0627\u0645\u0639\u062a\u0628\u0631");
            else
                MyApplication.getInstance().pinPad.NotifyPinPad("TxFail");

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MyApplication.getInstance().pinPad.pinpad_Idle();
            if (request.getApplicationType() == ApplicationType.ThirdParty)
                finish();
            else
                NextState(IdleActivity.class.getName(), null);

        }

    }

    /**
     * Posted to the UI thread so the CountDownTimer is created and fires there, even when this is
     * called from a worker thread. Any earlier timer is cancelled first, so at most one leave
     * timer is pending. It runs for 10 × 1000 = 10000 ms, ticks every second with no action, and
     * leaves on finish.
     */
    private void setTimeOutActivity() {
        // sete shodane time out

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownTimerBillPayment != null) {
                    countDownTimerBillPayment.cancel();
                    countDownTimerBillPayment = null;
                }

                countDownTimerBillPayment = new CountDownTimer(10 * 1000, 1000) {
                    public void onTick(long millisUntilFinished) { }
                    public void onFinish() {
                        if (request.getApplicationType() == ApplicationType.ThirdParty) {
                            finish();
                        } else
                            NextState(IdleActivity.class.getName(), null);
                    }
                }.start();
            }
        });
    }
    /**
     * Parses the response's date string as a Double. If parsing fails, including on a null date,
     * it returns 0.0. For example, "11" gives 11.0.
     */
    private Double generateDate(String date) {
        Double lngDate;
        try {
            lngDate = Double.parseDouble(response.getDate());
        } catch (Exception e) {
            lngDate = 0.0;
        }
        return lngDate;
    }

    long startTime;
    /**
     * The single 10-second leave timer for every type. Back, the pinpad Enter path, onDestroy and
     * re-arming all cancel it.
     */
    CountDownTimer countDownTimerBillPayment = null;
    Request request;
    /**
     * Sentinel: onCreate treats this response code as an internal error, and the placeholder
     * request uses it as its amount.
     */
    int defaultError = 111111;
    Response response;
    /**
     * Public Pictures subdirectory "smartpos", resolved when the activity object is created.
     */
    File sdCardDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/smartpos");
    String _actionName;
    String _controllerName;
    /**
     * Placeholder for a missing response extra: every text field set to "11", trace number 11 and
     * response code -1.
     */
    private Response GetResponseObjectNull() {
        Response rsp = new Response("11");

        rsp.setSerialNumber("11");
        rsp.setPan("11");
        rsp.setTraceNumber(Integer.parseInt("11"));
        rsp.setDate("11");
        rsp.setReferenceNumber("11");
        rsp.setResponseCode(-1);
        rsp.setBankName("11");
        return rsp;
    }
    /**
     * Placeholder for a missing request extra: amount defaultError and transaction type All.
     */
    private Request GetRequestObjectNull() {
        Request request = new Request();
        request.setAmount(defaultError);
        request.setTransactionType(TransactionType.All);
        return request;
    }
    /**
     * Stops both timers so none fires after the activity is gone. timerNewRule stays null until a
     * rule step creates it; the empty catch absorbs the resulting exception in that case.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (countDownTimerBillPayment != null) {
            countDownTimerBillPayment.cancel();
            countDownTimerBillPayment = null;
        }
        try {
            timerNewRule.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Enter has three cases. A balance on an A80 with an active, enabled pinpad releases the
     * pinpad and leaves. A successful sale acts on printStatus on a worker thread. Everything else
     * prints the customer copy on a worker thread and finishes.
     */
    private void onClickEnter() {
        if(request.getTransactionType() == TransactionType.Balance
                && MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")
                && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active && MyApplication.getInstance().isPinPadEnable){
            enterOnPOSForPinPad();
            return;
        }else if (request.getTransactionType() == TransactionType.Sale && response.getResponseCode() == 0) {
            pDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // controlling current Status
                        PrintType printType;
                        // The copy follows the state's prefix. For example, c_10 prints the
                        // customer copy, while m_02 and nothing (which starts with "n") print the
                        // merchant copy.
                        if (printStatus.toString().startsWith("c"))
                            printType = PrintType.Customer;
                        else
                            printType = PrintType.Merchant;
                        //======================================
                        if (printStatus == PrintStatus.c_00) {
                            // c_00: the customer copy is set to skip, so Enter skips it now. It
                            // cancels the 8-second timer, records 0/0 and starts the merchant
                            // step.
                            timerNewRule.cancel();
                            c_enable = 0;
                            c_confirm = 0;
                            //  print merchant
                            Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
                            newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
                            return;
                        } else if (printStatus == PrintStatus.m_00) {
                            // m_00: the merchant copy is skipped too, so the screen leaves without
                            // printing.
                            timerNewRule.cancel();
                            m_enable = 0;
                            m_confirm = 0;
                            if (request.getApplicationType() == ApplicationType.ThirdParty)
                                finish();
                            else
                                NextState(IdleActivity.class.getName(), null);
                            return;
                        } else if (printStatus == PrintStatus.c_01) {
                            // c_01: the customer copy waits for Enter. It prints it, records 1/1
                            // and starts the merchant step.
                            c_enable = 1;
                            c_confirm = 1;
                            printForRepeatButton(printType);
                            //  print merchant
                            Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
                            newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
                            return;
                        } else if (printStatus == PrintStatus.m_01) {
                            // m_01: prints the waiting merchant copy and leaves.
                            m_enable = 1;
                            m_confirm = 1;
                            printForRepeatButton(printType);
                            if (request.getApplicationType() == ApplicationType.ThirdParty)
                                finish();
                            else
                                NextState(IdleActivity.class.getName(), null);
                            return;
                        } else if (printStatus == PrintStatus.c_11) {

                            // c_11: prints another customer copy ahead of the automatic one, then
                            // starts the merchant step.
                            printForRepeatButton(printType);
                            //  print merchant
                            Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
                            newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
                            return;
                        } else if (printStatus == PrintStatus.m_11) {
                            // m_11: prints the merchant copy and leaves.
                            m_enable = 1;
                            m_confirm = 1;
                            printForRepeatButton(printType);
                            if (request.getApplicationType() == ApplicationType.ThirdParty)
                                finish();
                            else
                                NextState(IdleActivity.class.getName(), null);
                            return;
                        } else {
                            // The other states (nothing, c_10, c_02, m_10, m_02) only print
                            // another copy and stay on the screen.
                            printForRepeatButton(printType);
                            return;
                        }

                    } catch (Exception e) {
                        CustomLogger.get_Instance().Error(e);
                    }finally {
                        if (pDialog!=null&&pDialog.isShowing())
                            pDialog.dismiss();
                    }
                }
            }).start();
            return;
        }else {
            // General path for every transaction that is not a successful sale and not the pinpad
            // balance case.
            pDialog.show();
            // A one-element array, so the anonymous thread can set the print status in the try
            // block and read it in finally.
            final int[] flag = {-1};
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Failed transactions and balances pass false to Print. For example, a
                        // successful charge keeps the true set by createInstanceTransaction.
                        if (transactions.getSwitchResponseCode()!=0 || transactions.getTransactionType() == TransactionType.Balance.getValue())
                            isPrinted=false;

                        flag[0] = printController.Print(transactions,PrintType.Customer,isPrinted);


                        isPrinted=true;

                        if (transactions.getSwitchResponseCode() == 0 && transactions.getTransactionType() != TransactionType.Balance.getValue()) {//moafaghate tarakonesh
                            if (transactions.getSwitchResponseCode() != 0 && transactions.getTransactionType() != TransactionType.BillPayment.getValue())
                                return;
                            if (request.getApplicationType() == ApplicationType.ThirdParty)
                                finish();
                            else
                                NextState(IdleActivity.class.getName(), null);
                            return;
                        } else {
                            if (request.getApplicationType() == ApplicationType.ThirdParty)
                                finish();
                            else
                                NextState(IdleActivity.class.getName(), null);
                            return;
                        }
                    } catch (Exception e) {
                        // todo: handle error calling by send msg to user and log to file
                        e.printStackTrace();
                        CustomLogger.get_Instance().Error(_controllerName,  "onClickPrint_thread", e);
                    } finally {
                        if (pDialog!=null&&pDialog.isShowing())
                            pDialog.dismiss();
                        // A non-zero status shows a toast. If Print throws, the value stays -1 and
                        // the toast still appears. finish() then runs on every exit, also after
                        // NextState.
                        if (flag[0] != 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    printerMessage(MessageShowType.toast, printController,flag[0]);
                                }
                            });
                        }
                        finish();
                    }
                }
            }.start();
            return;
        }
    }

    /**
     * Cancels the leave timer. On a separate thread it marks the POS as cancelled for PinPad,
     * returns the pinpad to idle and calls pedSetEventCheck(0). It leaves at once, without waiting
     * for that thread.
     */
    private void enterOnPOSForPinPad() {
        if (countDownTimerBillPayment != null) {
            countDownTimerBillPayment.cancel();
            countDownTimerBillPayment = null;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                //set PinPad Status
                PinPad.isPosCanceled = true;
                MyApplication.getInstance().pinPad.pinpad_Idle();
                MyApplication.getInstance().pinPad.pedSetEventCheck(0);
            }
        }).start();

        if (request.getApplicationType() == ApplicationType.ThirdParty)
            finish();
        else
            NextState(IdleActivity.class.getName(), null);
    }

    /**
     * Cancels the pending rule timer so its automatic step does not also run, then prints the
     * given copy and toasts the status. Exceptions reach the catch in the Enter thread.
     */
    private void printForRepeatButton(PrintType printType) throws Exception { //for repeat
        timerNewRule.cancel();
        isPrinted = true;
        int status = printController.Print(transactions, printType,false);
        printerMessage(MessageShowType.toast, printController, status);
    }

    /**
     * Back cancels the leave timer first. It then releases the pinpad for A80 balances, finishes
     * failed third-party sales, or moves the sale rule machine on without printing. Any other case
     * leaves.
     */
    private void onClickBack() {
        if (countDownTimerBillPayment != null) {
            countDownTimerBillPayment.cancel();
            countDownTimerBillPayment = null;
        }

        // Does not return. A balance never matches the sale block below, so it reaches the final
        // leave after starting the pinpad release.
        if(request.getTransactionType() == TransactionType.Balance
                && MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")){
            if ( MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active && MyApplication.getInstance().isPinPadEnable)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //set PinPad Status
                        PinPad.isPosCanceled = true;
                        MyApplication.getInstance().pinPad.pinpad_Idle();
                        MyApplication.getInstance().pinPad.pedSetEventCheck(0);
                    }
                }).start();
        }
        else if (response.getResponseCode() != 0 && request.getTransactionType() == TransactionType.Sale && request.getApplicationType() == ApplicationType.ThirdParty) {
            finish();
            return;
        }
        // These form one if chain, so a merchant step started in one branch, which may move
        // printStatus to an m_ state, is not handled again by a later branch.
        if (response.getResponseCode() == 0 && request.getTransactionType() == TransactionType.Sale) {
            // In a customer state, Back skips the customer print. c_01 and c_11 record confirm 1,
            // c_00 records confirm 0, and all three set c_enable to 0 and start the merchant step.
            // Merchant states record the same way and leave.
            if (printStatus == PrintStatus.c_01) {
                c_enable = 0;
                c_confirm = 1;
                timerNewRule.cancel();
                Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
                newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
            } else if (printStatus == PrintStatus.m_01) {
                m_enable = 0;
                m_confirm = 1;
                timerNewRule.cancel();
                if (request.getApplicationType() == ApplicationType.ThirdParty)
                    finish();
                else
                    NextState(IdleActivity.class.getName(), null);
            } else if (printStatus == PrintStatus.c_11) {
                timerNewRule.cancel();
                c_enable = 0;
                c_confirm = 1;
                Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
                newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
            } else if (printStatus == PrintStatus.m_11) {
                timerNewRule.cancel();
                m_enable = 0;
                m_confirm = 1;
                if (request.getApplicationType() == ApplicationType.ThirdParty)
                    finish();
                else
                    NextState(IdleActivity.class.getName(), null);
                return;
            } else if (printStatus == PrintStatus.c_00) {
                timerNewRule.cancel();
                c_enable = 0;
                c_confirm = 0;
                Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
                newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
            } else if (printStatus == PrintStatus.m_00) {
                timerNewRule.cancel();
                m_enable = 0;
                m_confirm = 0;
                if (request.getApplicationType() == ApplicationType.ThirdParty)
                    finish();
                else
                    NextState(IdleActivity.class.getName(), null);
                return;
            }

            // States with no branch here (nothing, c_10, c_02, m_10, m_02) return, and the screen
            // stays until the timer or another key.
            return;
        }
        if (request.getApplicationType() == ApplicationType.ThirdParty)
            finish();
        else
            NextState(IdleActivity.class.getName(), null);
    }

    /**
     * Builds a BER-TLV tree. Template 73 holds 68 for the customer copy and 69 for the merchant
     * copy; each contains B1 with 81 = id, 82 = value and 83 = enable flag. Each value is the
     * decimal string of the number, passed through SaleController.getHex. The ids and values come
     * from parseMainProject.
     */
    private String generateTLV() {
        Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Customer).entrySet().iterator().next();
        String c_id = s_i_e.getKey().toString();
        String c_value = s_i_e.getValue().toString();

        Map.Entry<Integer, Integer> m_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
        String m_id = m_i_e.getKey().toString();
        String m_value = m_i_e.getValue().toString();

        byte[] tlv1_2 = BerTlvBuilder.template(new BerTag(0x73)) //73
                .add(BerTlvBuilder.template(new BerTag(0x68)) //68
                                .add(BerTlvBuilder.template(new BerTag(0xb1)) //B1
                                                .addHex(new BerTag(0x81), SaleController.getHex(c_id.getBytes()))//81
                                                .addHex(new BerTag(0x82), SaleController.getHex(c_value.getBytes()))//82
                                                .addHex(new BerTag(0x83), SaleController.getHex(String.valueOf(c_enable).getBytes()))//83
                )
                ).add(BerTlvBuilder.template(new BerTag(0x69)) //69
                            .add(BerTlvBuilder.template(new BerTag(0xb1)) //b1
                                    .addHex(new BerTag(0x81), SaleController.getHex(m_id.getBytes()))//81
                                    .addHex(new BerTag(0x82), SaleController.getHex(m_value.getBytes()))//82
                                    .addHex(new BerTag(0x83), SaleController.getHex(String.valueOf(m_enable).getBytes()))//83
                        )
                ).buildArray();

        // The hex string is prefixed with "00". parseMainProject removes leading zeros before
        // parsing.
        String c_119 = "00" + HexUtil.toHexString(tlv1_2);

        return c_119;
    }
    /**
     * Returns a map with the (id, value) rule for one copy; callers take the first entry. With no
     * TLV, the customer gets (1,0), and the merchant gets (0,1) when merchant receipts are
     * enabled, else (0,2). Otherwise it finds tag 68 (customer) or 69 (merchant) and reads the
     * integer values of 81 as the key and 82 as the value.
     */
    public Map<Integer,Integer> parseMainProject(String TLV, PrintType printType) {
        Map<Integer,Integer> map = new HashMap<Integer,Integer>();

        if (TLV == null && printType == PrintType.Customer) {
            map.put(1,0);
            return map;
        }
        else if (TLV == null && printType == PrintType.Merchant){
            if(MyApplication.getInstance().isEnableMerchantRecipt)
                map.put(0,1);
            else
                map.put(0,2);
            return map;
        }
        else if(TLV == null){
            map.put(0,2);
            return map;
        }
        int firstTag = (printType == PrintType.Customer) ? 0x68 : 0x69;
        // Removes leading zeros but keeps a lone final zero. For example, "00734F" becomes "734F"
        // and "000" becomes "0".
        String strTLV = TLV.replaceFirst("^0+(?!$)", "");


        // Parsing BER-TLV data
        BerTlvParser parser = new BerTlvParser();
        BerTlv mainTlv = parser.parse(HexUtil.parseHex(strTLV)).find(new BerTag(firstTag));
        BerTlv idTlv = mainTlv.find(new BerTag(0x81));
        BerTlv valueTlv = mainTlv.find(new BerTag(0x82));
        map.put(idTlv.getIntValue(), valueTlv.getIntValue());

        // With merchant receipts disabled, the merchant map also gets the pair 0 → 2, the pair
        // newRulePrint routes to m_0_2. When the parsed id is 0, this replaces its value.
        if (printType == PrintType.Merchant && !MyApplication.getInstance().isEnableMerchantRecipt){
            map.put(0,2);
        }
        return map;
    }

    /**
     * Routes a rule pair to its step. (1,1) auto-prints after 8 s, (0,1) waits for Enter for 8 s,
     * and (0,0) skips after 8 s. (1,0) prints at once, and (0,2) skips at once. Any other pair
     * starts no step, so the state machine stops there.
     */
    private void newRulePrint(int c_id, int value, PrintType printType) {
        if (c_id == 1 && value == 1) {
            m_1_1(c_id, value, printType);
        } else if (c_id == 0 && value == 1) {
            m_0_1(c_id, value, printType);
        } else if (c_id == 0 && value == 0) {
            m_0_0(c_id, value, printType);
        } else if (c_id == 1 && value == 0) {
            m_1_0(c_id, value, printType);
        }else if (c_id == 0 && value == 2) {
            m_0_2(c_id, value, printType);
        }
        Log.e("dsd", "dsds");
    }
    /**
     * Skip rule with no delay and no print. A customer step moves straight to the merchant rule
     * with 0/2; a merchant step records 0/2 and leaves.
     */
    private void m_0_2(int c_id, int value, PrintType printType) {
        if(printType == PrintType.Customer)
            printStatus = PrintStatus.c_02;
        else
            printStatus =PrintStatus.m_02;


        if (printType == PrintType.Customer) {

            c_enable = 0;
            c_confirm = 2;
            Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
            newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
        } else {

            m_enable = 0;
            m_confirm = 2;
            if (request.getApplicationType() == ApplicationType.ThirdParty) {
                finish();
            } else {
                NextState(IdleActivity.class.getName(), null);
            }
        }
    }


    /**
     * Print-now rule. For the customer, it prints at once, records 1/0 and toasts the status, then
     * looks at the merchant rule. Unless that rule is also (1,0) with merchant receipts enabled,
     * it hands over to newRulePrint and returns. For the merchant, or after that case, it prints
     * the merchant copy and leaves.
     */
    private void m_1_0(int c_id, int value, PrintType printType) {
        if(printType==PrintType.Customer)
            printStatus = PrintStatus.c_10;
        else
            printStatus =PrintStatus.m_10;

        if (printType == PrintType.Customer) {
            try {
                changeTitleRecpt(printType);

                isPrinted = true;
                int status = new PrintController(PrintActivity.this, request.getTransactionType(),false).Print(transactions, PrintType.Customer,false);
                c_enable = 1;
                c_confirm = 0;
                printerMessage(MessageShowType.toast, printController, status);

                Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
                if (s_i_e.getKey() == 1 && s_i_e.getValue() == 0 && MyApplication.getInstance().isEnableMerchantRecipt) {

                    // When both copies print at once: it hides the progress dialog and posts a
                    // non-cancellable alert whose confirm button shows progress again. It waits 3
                    // seconds, shows progress, and then falls through to the merchant print below.
                    pDialog.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SweetAlertDialog alertDialog = new SweetAlertDialog(PrintActivity.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    alertDialog.dismiss();
                                    pDialog.show();
                                }
                            })
                                    .setTitleText("\u0644\u0637\u0641\u0627 \u0631\u0633\u06cc\u062f \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u062f\u0627\u0631\u06cc\u062f").show();

                        }
                    });
                    Thread.sleep(3000);
                    pDialog.show();
                } else {
                    newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
                    return;
                }
            } catch (Exception e) {
                // todo: handle error calling by send msg to user and log to file
                e.printStackTrace();
                CustomLogger.get_Instance().Error(e);
            }
        }
        // The finally block records m_enable 1 and m_confirm 0 even after the return or a failed
        // print.
        try {
            isPrinted = true;
            PrintController printController = new PrintController(PrintActivity.this, request.getTransactionType(),false);
            int status = printController.Print(transactions, PrintType.Merchant,false);
            if (request.getApplicationType() == ApplicationType.ThirdParty)
                finish();
            else
                NextState(IdleActivity.class.getName(), null, PrintController.statusCode2Str(status));
            return;
        } catch (Exception e) {
            // todo: handle error calling by send msg to user and log to file
            e.printStackTrace();
            CustomLogger.get_Instance().Error(e);
        } finally {
            m_enable = 1;
            m_confirm = 0;
        }
    }

    /**
     * Skip-after-delay rule. It disables the print button, sets c_00 or m_00, and for a merchant
     * step renames the preview title. After timeOut the timer records 0/0, then starts the
     * merchant rule (for the customer) or leaves (for the merchant). Enter and Back cancel the
     * timer and act on their own.
     */
    private void m_0_0(int c_id, int value, PrintType printType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    btnPrint.setEnabled(false);
                } catch (Exception ex) {
                    Log.e(this.getClass().getSimpleName(), ex.getMessage());
                }
            }
        });

        if(printType==PrintType.Customer)
            printStatus = PrintStatus.c_00;
        else
            printStatus =PrintStatus.m_00;

        changeTitleRecpt(printType);
        // A new Timer replaces the field, so Enter, Back and onDestroy cancel the latest step's
        // timer.
        timerNewRule = new Timer();
        timerNewRule.schedule(new TimerTask() {
            @Override
            public void run() {
                if (printType == PrintType.Customer) {
                    c_enable = 0;
                    c_confirm = 0;
                    Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
                    newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
                } else {
                    m_enable = 0;
                    m_confirm = 0;
                    if (request.getApplicationType() == ApplicationType.ThirdParty)
                        finish();
                    else
                        NextState(IdleActivity.class.getName(), null);
                }

            }
        }, timeOut);
    }


    /**
     * Delay in ms before a rule step's automatic action: 8 × 1000 = 8000.
     */
    int timeOut = 8 * 1000;

    /**
     * Wait-for-Enter rule. It enables the print button and sets c_01 or m_01. If no key comes
     * within timeOut, the copy is not printed: the timer records 0/1 and starts the merchant rule
     * or leaves.
     */
    private void m_0_1(int c_id, int value, PrintType printType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    btnPrint.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(printType==PrintType.Customer)
            printStatus = PrintStatus.c_01;
        else
            printStatus =PrintStatus.m_01;

        changeTitleRecpt(printType);
        timerNewRule = new Timer();
        timerNewRule.schedule(new TimerTask() {
            @Override
            public void run() {
                if (printType == PrintType.Customer) {
                    c_enable = 0;
                    c_confirm = 1;
                    Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
                    newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
                } else {
                    m_enable = 0;
                    m_confirm = 1;
                    if (request.getApplicationType() == ApplicationType.ThirdParty)
                        finish();
                    else
                        NextState(IdleActivity.class.getName(), null);
                }
            }
        }, timeOut);
    }

    /**
     * Auto-print rule. It sets c_11 or m_11, and after timeOut the timer thread prints the copy,
     * with a failure becoming status -1. A customer step then records 1/1, toasts and starts the
     * merchant rule; a merchant step records 1/1 and leaves.
     */
    private void m_1_1(int c_id, int value, PrintType printType) {

        if(printType==PrintType.Customer)
            printStatus = PrintStatus.c_11;
        else
            printStatus =PrintStatus.m_11;

        changeTitleRecpt(printType);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        timerNewRule = new Timer();
        timerNewRule.schedule(new TimerTask() {
            @Override
            public void run() {
                int status;
                try {
                    isPrinted = true;
                    PrintController printController = new PrintController(PrintActivity.this, request.getTransactionType(),false);
                    status = printController.Print(transactions, printType,false);
                } catch (Exception e) {
                    e.printStackTrace();
                    status = -1;
                }
                if (printType == PrintType.Customer) {
                    c_enable = 1;
                    c_confirm = 1;
                    printerMessage(MessageShowType.toast, printController, status);
                    Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
                    newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
                } else {
                    m_enable = 1;
                    m_confirm = 1;
                    if (request.getApplicationType() == ApplicationType.ThirdParty)
                        finish();
                    else
                        NextState(IdleActivity.class.getName(), null);
                }
            }
        }, timeOut);
    }

    /**
     * Current step of the sale print rules. The prefix tells the copy, c for customer and m for
     * merchant, and the digits match the rule pair: c_01 is the customer copy under (0,1), m_02
     * the merchant copy under (0,2). nothing is the start state.
     */
    public enum PrintStatus {
        nothing,
        c_11,
        c_01,
        c_00,
        c_10,
        c_02,
        m_11,
        m_01,
        m_00,
        m_10,
        m_02,
    }

    /**
     * Shows a non-cancellable progress dialog, renames the preview title for the merchant copy and
     * waits 5000 ms in the background. When that finishes, it dismisses the dialog and starts the
     * merchant rule.
     */
    private class DelayAsynk extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PrintActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.alert_cut_print));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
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
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            Map.Entry<Integer, Integer> s_i_e = parseMainProject(response.getTlv121(), PrintType.Merchant).entrySet().iterator().next();
            newRulePrint(s_i_e.getKey(), s_i_e.getValue(), PrintType.Merchant);
        }
    }

    /**
     * Title text written into the preview's TextView tagged "title" when a merchant step begins.
     */
    String printMerchatnTitle = "\u062e\u0631\u06cc\u062f - \u0631\u0633\u06cc\u062f \u067e\u0630\u06cc\u0631\u0646\u062f\u0647";

    /**
     * Only merchant steps change the title. The task starts from the UI thread on the serial
     * executor, so renames run one after another.
     */
    private void changeTitleRecpt(PrintType printType) {
        if (printType == PrintType.Merchant) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new ChangeViewAsync().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, printMerchatnTitle);
                }
            });
        }
    }

    /**
     * Renames the preview title from a background thread, then holds that thread for 800 ms.
     * recersiveView posts the actual setText to the UI thread.
     */
    private class ChangeViewAsync extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {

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

        }
    }

    /**
     * Creates the ProgressDialog once and reuses it on later calls.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(false);
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Walks the view tree depth-first from v. In each ViewGroup, the first direct TextView child
     * tagged "title" gets the new text posted to the UI thread, and the scan of that group stops
     * there, though sibling groups higher up are still scanned. A non-group view ends the walk at
     * once.
     */
    private void recersiveView(View v, final String titleMerchant) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child;
                final TextView textView;
                child = ((ViewGroup) v).getChildAt(i);
                if (child instanceof TextView) {
                    textView = (TextView) child;
                    if (textView.getTag() != null && textView.getTag().equals("title")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView.setText(titleMerchant);
                            }
                        });
                        return;
                    }
                }

                recersiveView(child, titleMerchant);
            }
        } else {
            return;
        }
    }


    /**
     * Same handler as the hardware Enter key.
     */
    private View.OnClickListener onClickPrint = new View.OnClickListener() {
        @Override
        public void onClick(View v) { onClickEnter(); }
    };

    /**
     * Same handler as the hardware Back key.
     */
    private View.OnClickListener onClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) { onClickBack(); }
    };

    /**
     * Timer of the current rule step, replaced by each m_0_0, m_0_1 and m_1_1 call and cancelled
     * by Enter, Back and onDestroy.
     */
    Timer timerNewRule;
    /**
     * Per-copy results of the sale rules: enable is 1 when the copy was printed and 0 when
     * skipped, and confirm holds the rule's value digit. Only m_confirm starts at -1; the other
     * three start at 0.
     */
    int c_enable, c_confirm, m_enable, m_confirm = -1;
    /**
     * Read by the Enter and Back handlers and written by rule steps on Timer and worker threads.
     */
    private PrintStatus printStatus = PrintStatus.nothing;
}
