/*
 * Runs one payment transaction for either the main app or a calling third-party app, then sends
 * the outcome to the next screen or back to the caller. onCreate marks the POS busy, locks the
 * magnetic reader thread, reads the Request from the intent, checks the printer, shows a progress
 * dialog and starts a worker thread. That thread picks a controller by transaction type to get the
 * Response, beeps, updates the pinpad, and then goes one of two ways. For the main app it moves to
 * PrintActivity or IdleActivity; for a third party it prints, reverses or settles and sets the
 * activity result. The request and response fields are shared by the worker, UI-thread dialogs and
 * helper threads, getSomeSleep ends most paths by finishing the activity, and onDestroy clears the
 * busy flag.
 */
package ir.dorrora.android.smartpos;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ir.dorrora.android.Controller.BalanceController;
import ir.dorrora.android.Controller.BillPaymentController;
import ir.dorrora.android.Controller.ChargeController;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.ReversalSettelmentController;
import ir.dorrora.android.Controller.SaleController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.ThirdPartyStatus;
import ir.dorrora.android.Model.TransactionStatus;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.A920.PinPad;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.Service.DialUpHelper;

public class PaymentActivity extends BaseActivity {

    /**
     * Deserialized from the "request" intent extra in onCreate; every later step reads the
     * transaction type, application type and session id from it.
     */
    Request request;
    /**
     * Written by the worker thread from the chosen controller's DoWork, or by IsOkCheckPrinter
     * when the printer check fails for a third party. Helper threads, UI-thread dialogs and the
     * print helpers read it after it is set.
     */
    Response response;
    SettellmentController settellmentController;
    ReversalController reversalController;
    /**
     * Progress dialog shown while the transaction runs. Several result branches and onDestroy
     * dismiss it only if it exists and is showing, so a second dismiss is harmless.
     */
    SweetAlertDialog pDialog=null;
    String _controllerName;
    String _actionName;

    //*************************************************************** Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        settellmentController = new SettellmentController(PaymentActivity.this);
        reversalController = new ReversalController(PaymentActivity.this);
        _controllerName = getClass().getSimpleName();

        // Set here and cleared in onDestroy, so the busy flag covers the whole life of this
        // screen.
        MyApplication.getInstance().posIsBusy = true ;
        // endTime is stamped on entry so the log below can report the gap from the application's
        // startTime; the raw difference is in nanoseconds even though the log label says seconds.
        MyApplication.getInstance().endTime = System.nanoTime();
        final long startTime = System.nanoTime();

        Log.e("time startActPayment", (MyApplication.getInstance().endTime - MyApplication.getInstance().startTime) + " sec");

        //Lock MagneticReadThread
        MyApplication.getInstance().SDK.getPayment().LockMagThread();

        // Getting data from Main...
        request = (Request) getIntent().getSerializableExtra("request");
        // A missing request extra means there is nothing to process, so the screen logs the fact
        // and moves straight to IdleActivity. The return keeps the printer check and worker thread
        // from ever running.
        if (request == null) {
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "OnCreate", "Message", "Request object is empty");
            NextState(IdleActivity.class.getName(), null);
            return;
        }

        // The printer is checked before any dialog or network work. On failure IsOkCheckPrinter
        // has already shown an alert or returned a 101 result to the caller, so onCreate simply
        // stops.
        if (!IsOkCheckPrinter())
            return;

        // Progress Dialog
        pDialog = new SweetAlertDialog(PaymentActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        // The dialog is made non-cancelable so the user cannot dismiss it while the worker thread
        // is still talking to the host.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.alert_processing));
        pDialog.setCancelable(false);
        // show() is wrapped so that an exception while showing the dialog does not stop the
        // transaction from starting.
        try {
            pDialog.show();
        }catch (Exception e){
            e.getStackTrace();
        }

        // Working on request ...
        Thread t = new Thread() {
            // All network and device work runs off the UI thread. Anything that touches views is
            // pushed back through runOnUiThread.
            public void run() {
                // Each case builds its controller with this activity as context and stores the
                // result in response. BillPayment reuses SaleController after filling in the bill
                // type. Balance, BillPayment and Topup charges hang up the modem afterwards when
                // the terminal is in dial-up mode and no other network connection is available;
                // Sale does not.
                switch (request.getTransactionType()) {
                    case Balance:
                        BalanceController balanceController = new BalanceController(PaymentActivity.this);
                        response = balanceController.DoWork(request);
                        if(!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp)
                            DialUpHelper.getInstance().modemHangOff();
                        break;
                    case Sale:
                        SaleController saleController = new SaleController(PaymentActivity.this);
                        response = saleController.DoWork(request);
                        break;
                    case Charge:
                        ChargeController chargeController = new ChargeController(PaymentActivity.this);
                        response = chargeController.DoWork(request);
                        // Only the first charge group is inspected, so the request must carry at
                        // least one group. The hang-up applies only when that group is a Topup,
                        // the network is down and dial-up is on.
                        if(request.getChargeGroupModels().get(0).getChargeType() == ChargeType.Topup.getValue() && !CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp)
                            DialUpHelper.getInstance().modemHangOff();
                        break;
                    case BillPayment:
                        SaleController billPaymentController = new SaleController(PaymentActivity.this);
                        // The bill type is derived from the bill id and written into the inquiry
                        // before DoWork, so SaleController sees a complete bill request.
                        request.getBillPaymentInquiry().setBillType(new BillPaymentController(PaymentActivity.this).getBillTypeFromBillId(request.getBillPaymentInquiry().getBillId()));
                        response = billPaymentController.DoWork(request);
                        if(!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp)
                            DialUpHelper.getInstance().modemHangOff();
                        break;
                }
                // Two integer divisions turn nanoseconds into whole seconds and truncate. For
                // example, 2,750,000,000 ns becomes 2750 ms and then 2 sec.
                Log.e("time Payment", ((System.nanoTime() - startTime) / 1000000) / 1000 + " sec");

                /** Beep for transaction status
                 * 1-Success 2-Failed
                 */
                Boolean isBeep = false;
                // A success beep needs code 0 and one of three things: the main app, a third party
                // while settlement is sent by the SmartPos, or a Balance request. Code 0 in any
                // other case gives no beep, so isBeep stays false and getSomeSleep finishes at
                // once. Any nonzero code gives the failure beep.
                if (response.getResponseCode() == 0 && (request.getApplicationType()== ApplicationType.Main || (request.getApplicationType()==  ApplicationType.ThirdParty && MyApplication.getInstance().sendSettType == IBussines.SendSettType.BySmartPos) || request.getTransactionType() == TransactionType.Balance)) {
                    MyApplication.getInstance().SDK.getTerminal().Beep(TransactionStatus.Success);
                    isBeep=true;
                }
                else if (response.getResponseCode() == 0) {
                }
                else {
                    MyApplication.getInstance().SDK.getTerminal().Beep(TransactionStatus.Failed);
                    isBeep = true;
                }
                // Marks the moment after the beep. Each exit path passes this and a second
                // timestamp to getSomeSleep, so the Newland wait can subtract the time already
                // spent.
                long sleepTime = System.nanoTime();
                //Pins Operation
                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80") && MyApplication.getInstance().pinpadStatusMerchant== IBussines.PinpadStatus.Active && MyApplication.getInstance().isPinPadEnable && request.getTransactionType() != TransactionType.Balance) {
                    // Applies on an A80 device only, with the merchant pinpad active and enabled,
                    // and never for Balance. Balance pinpad messages are handled in the failure
                    // branches further down.
                    pinpadOperaion();
                }

                // if person made a request through the main application ....
                if (request.getApplicationType() == ApplicationType.Main) {
                    // For this code the response description is shown as a plain alert and its
                    // confirm button leads to IdleActivity. The method then returns so none of the
                    // print or idle routing below runs.
                    if (response.getResponseCode() == 111111) {
                        if(pDialog != null && pDialog.isShowing()){
                            pDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new SweetAlertDialog(PaymentActivity.this).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        NextState(IdleActivity.class.getName(), null);
                                    }
                                }).setTitleText(response.getResponseDescription()).show();
                            }
                        });
                        long sleepTime2 = System.nanoTime();
                        getSomeSleep(sleepTime, sleepTime2,isBeep);
                        return;
                    } else if (response.getResponseCode() == 4444) {
                        // The progress dialog is dismissed before the error alert is posted, so
                        // the two dialogs are never on screen together.
                        if(pDialog != null && pDialog.isShowing()){
                            pDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The alert cannot be cancelled by back or by an outside tap, so
                                // confirming it is the only way to reach IdleActivity from here.
                                SweetAlertDialog timeOutAlert = new SweetAlertDialog(PaymentActivity.this, SweetAlertDialog.ERROR_TYPE);
                                timeOutAlert.setCancelable(false);
                                timeOutAlert.setTitleText("تراکنش مربوطه به علت مشکل ارتباطی با خطا مواجه گردید");
                                timeOutAlert.setCanceledOnTouchOutside(false);
                                timeOutAlert.show();
                                timeOutAlert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        NextState(IdleActivity.class.getName(), null);
                                    }
                                });
                            }
                        });
                        long sleepTime2 = System.nanoTime();
                        getSomeSleep(sleepTime, sleepTime2,isBeep);
                        return;
                    } else if ((response.getResponseCode() == 51 || response.getResponseCode() == 55 || response.getResponseCode() == 61) && MyApplication.getInstance().printErrorType == IBussines.PrintErrorType.DoPrint) {
                        Thread forcePrintThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ForcePrintFailedTransactions();
                            }
                        });
                        forcePrintThread.start();
                        //Pins Operation
                        if (MyApplication.getInstance().pinpadStatusMerchant== IBussines.PinpadStatus.Active && MyApplication.getInstance().isPinPadEnable) {
                            // Only Balance gets a pinpad message here, because every other type
                            // was already handled by the A80 pinpad call above.
                            if (request.getTransactionType() == TransactionType.Balance){
                                Thread pinPadOp = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pinpadOperaion();                                    }
                                });
                                pinPadOp.start();
                            }
                            // The 2.5 s wait runs whenever the pinpad is active, not only for
                            // Balance. It matches the message time in pinpadOperaion before the
                            // screen moves on.
                            try {
                                Thread.sleep(2500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Code 201 in dial-up mode ends the main-app flow with a specific idle message
                    // instead of a receipt.
                    if (response.getResponseCode() == 201 && MyApplication.getInstance().isDialUp) {
                        long sleepTime2 = System.nanoTime();
                        getSomeSleep(sleepTime, sleepTime2,isBeep);
                        NextState(IdleActivity.class.getName(), null, "خطا در تراکنش (عدم ارتباط تلفن)");
                        return;
                    }
                    // A Balance with code above 99 skips printing. It shows the fail notice on the
                    // pinpad on its own thread and returns to IdleActivity with an error message.
                    if (request.getTransactionType() == TransactionType.Balance && response.getResponseCode() > 99) {
                        //PinPad Showing Fail Message
                        if (MyApplication.getInstance().pinPad != null && MyApplication.getInstance().isPinPadEnable && MyApplication.getInstance().pinpadStatusMerchant== IBussines.PinpadStatus.Active) {
                            Thread PpFinishMessage = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The null check is repeated inside the thread because pinPad
                                    // is a shared application field that can change before the
                                    // thread runs.
                                    if (MyApplication.getInstance().pinPad != null) {
                                        MyApplication.getInstance().pinPad.PPScrCls();
                                        MyApplication.getInstance().pinPad.NotifyPinPad("TxFail");
                                    }
                                }
                            });
                            PpFinishMessage.start();
                        }
                        long sleepTime2 = System.nanoTime();
                        getSomeSleep(sleepTime, sleepTime2,isBeep);
                        NextState(IdleActivity.class.getName(), null, "خطا در تراکنش");
                    } else if (response.getResponseCode() != 0 && MyApplication.getInstance().printErrorType == IBussines.PrintErrorType.DoPrint) {
                        long sleepTime2 = System.nanoTime();
                        getSomeSleep(sleepTime, sleepTime2,isBeep);
                        NextState(IdleActivity.class.getName(), null, "تراکنش ناموفق");
                    } else {
                        long sleepTime2 = System.nanoTime();
                        getSomeSleep(sleepTime, sleepTime2,isBeep);
                        // Success, or failure without DoPrint, hands both request and response to
                        // PrintActivity, which handles the receipt.
                        NextState(PrintActivity.class.getName(), request, response);
                    }
                }

                // if person made a request through third party Application ....
                else {
                    // settle and print for the third party
                    if (MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() != IBussines.ThirdPartyTransactionType.BillPayment &&
                            MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() != IBussines.ThirdPartyTransactionType.ChargePin &&
                            MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() != IBussines.ThirdPartyTransactionType.ChargeTopup &&
                            MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() != IBussines.ThirdPartyTransactionType.Balance &&
                            (MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() != IBussines.ThirdPartyTransactionType.Sale || response.getResponseCode() == 0) &&
                            (MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() != IBussines.ThirdPartyTransactionType.Tashim || response.getResponseCode() == 0)) {
                        // This branch is entered only when the third-party type is not
                        // BillPayment, ChargePin, ChargeTopup or Balance, and for Sale or Tashim
                        // only with code 0; any other type enters regardless of code. Inside, work
                        // is done only when settlement is sent by the SmartPos. Otherwise nothing
                        // is printed or marked on this path.
                        if (MyApplication.getInstance().sendSettType == IBussines.SendSettType.BySmartPos) {

                            // The printController built here is not used later on this path.
                            PrintController printController = new PrintController(MyApplication.getInstance().context, TransactionType.Sale, false);

                            TransactionController transactionController = new TransactionController(MyApplication.getInstance().context);
                            try {
                                // ReversalSettelmentController.isBusy() runs on its own thread and
                                // its return value is dropped. The session's transaction is marked
                                // complete for the third party on this thread, before the receipt
                                // is printed.
                                Thread senSettThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReversalSettelmentController reversalSettelmentController = new ReversalSettelmentController(MyApplication.getInstance().context);
                                        reversalSettelmentController.isBusy();
                                    }
                                });
                                senSettThread.start();
                                // GetTransactionsBySessionId must find the row for this session. A
                                // null result throws inside the try, which skips PrintThirdParty
                                // for this request.
                                Transactions transactions = transactionController.GetTransactionsBySessionId(request.getSessionId());
                                transactions.setIsCompleteThirdParty(ThirdPartyStatus.complete.getId());
                                PrintThirdParty(PrintActivity.class.getName(), request, response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else if ((response.getResponseCode() == 51 || response.getResponseCode() == 55|| response.getResponseCode() == 61) && MyApplication.getInstance().printErrorType == IBussines.PrintErrorType.DoPrint) {
                        // This mirrors the main-app 51, 55 and 61 handling: a forced customer
                        // receipt on a separate thread, plus a pinpad message for Balance. There
                        // is no 2.5 s wait on this path.
                        Thread forcePrintThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ForcePrintFailedTransactions();                            }
                        });
                        forcePrintThread.start();
                        //Pins Operation
                        if (MyApplication.getInstance().pinpadStatusMerchant== IBussines.PinpadStatus.Active && MyApplication.getInstance().isPinPadEnable) {
                            if (request.getTransactionType() == TransactionType.Balance){
                                Thread PpThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pinpadOperaion();                                    }
                                });
                                PpThread.start();
                            }
                        }
                    }
                    else if(response.getResponseCode() == 4444){
                        // The third-party timeout alert shows the same fixed message but hides its
                        // confirm button. The activity is closed only by getSomeSleep at the end
                        // of this branch.
                        if(pDialog != null && pDialog.isShowing()){
                            pDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SweetAlertDialog timeOutAlert = new SweetAlertDialog(PaymentActivity.this, SweetAlertDialog.ERROR_TYPE);
                                timeOutAlert.setCancelable(false);
                                timeOutAlert.setTitleText("تراکنش مربوطه به علت مشکل ارتباطی با خطا مواجه گردید");
                                timeOutAlert.setCanceledOnTouchOutside(false);
                                timeOutAlert.show();
                                timeOutAlert.findViewById(R.id.confirm_button).setVisibility(View.GONE);

                            }
                        });
                        try {
                            // The extra 1.6 s wait on PAX devices keeps the alert on screen before
                            // the shared sleep-and-finish at the end runs.
                            if(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand()== DeviceType.PAX)
                                 Thread.sleep(1600);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (response.getResponseCode() == 104) {
                        try {
                            // Code 104 prints a locally built customer receipt from request data
                            // instead of going through PrintThirdParty.
                            print72hoursReceipt();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Every remaining outcome prints through PrintThirdParty on a separate
                        // thread, so the worker can continue to the reversal, settlement and
                        // result steps below.
                        Thread printThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PrintThirdParty(PrintActivity.class.getName(), request, response);
                            }
                        });
                        printThread.start();
                    }
                    // A failed Sale or ChargePin from a third party is always force-reversed by
                    // session id, whatever branch above ran.
                    if((MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.Sale ||
                            MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.ChargePin)
                    && response.getResponseCode() != 0) {
                        CustomLogger.get_Instance().Info("Controller", "paymentActivity.java", "Action", "onCreate Method", "Message", " ** Going to doForceRevers        serial number: " + response.getSerialNumber());
                        doForceRevers(request.getSessionId());
                    }

                    // These four types bypass the settlement branch above. They are marked
                    // complete here on every outcome, after the same background isBusy() call.
                    if (MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.BillPayment ||
                            MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.ChargePin ||
                            MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.ChargeTopup ||
                            MyApplication.getInstance().SDK.getPayment().getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.Balance) {
                        TransactionController transactionController = new TransactionController(MyApplication.getInstance().context);
                        try {
                            Thread senSettThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ReversalSettelmentController reversalSettelmentController = new ReversalSettelmentController(MyApplication.getInstance().context);
                                    reversalSettelmentController.isBusy();
                                }
                            });
                            senSettThread.start();
                            Transactions transactions = transactionController.GetTransactionsBySessionId(request.getSessionId());
                            transactions.setIsCompleteThirdParty(ThirdPartyStatus.complete.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // return the result to the caller
                    response.setAdditionalData(request.getAdditionalData());

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("response", response);
                    // The result must be set before getSomeSleep calls finish(); the caller
                    // receives it only when the activity closes.
                    setResult(RESULT_OK, resultIntent);
                    long sleepTime2 = System.nanoTime();
                    getSomeSleep(sleepTime, sleepTime2,isBeep);
                }
            }
        };
        t.start();
    }

    /**
     * Runs on its own thread so the 2.5 s display time does not block the caller.
     * PinPad.isCanceledLoop is held true while the message is shown and cleared after
     * pinpad_Idle(). Code 0 sends the success notice; 51, 55 and 61 each get a fixed title and
     * their own message text; any other code sends the fail notice.
     */
    private void pinpadOperaion(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                PinPad.isCanceledLoop = true;
                if (response.getResponseCode() == 0) {
                    MyApplication.getInstance().pinPad.NotifyPinPad("TxSuccess");
                } else if ((response.getResponseCode() == 51)){
                    MyApplication.getInstance().pinPad.pinpad_ShowMessage("            \u067e\u064a\u063a\u0627\u0645", "       \u0639\u062f\u0645 \u0645\u0648\u062c\u0648\u062f\u06cc");
                }else if ((response.getResponseCode() == 55)){
                    MyApplication.getInstance().pinPad.pinpad_ShowMessage("            \u067e\u064a\u063a\u0627\u0645", "        \u0631\u0645\u0632 \u0646\u0627\u0645\u0639\u062a\u0628\u0631");
                }else if ((response.getResponseCode() == 61)){
                    MyApplication.getInstance().pinPad.pinpad_ShowMessage("            \u067e\u064a\u063a\u0627\u0645", "      \u062a\u0631\u0627\u06a9\u0646\u0634 \u0646\u0627\u0645\u0639\u062a\u0628\u0631");
                } else {
                    MyApplication.getInstance().pinPad.NotifyPinPad("TxFail");
                }
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MyApplication.getInstance().pinPad.pinpad_Idle();
                PinPad.isCanceledLoop=false;
            }
        }).start();
    }

    /**
     * Builds a receipt record from request fields, with switch code 104, a fixed description and a
     * fixed dateTime value, then prints one customer copy. TransactionType.values() is indexed by
     * getValue(), so this depends on each type's value matching its position in the enum. A
     * mismatch picks the wrong type, or throws ArrayIndexOutOfBoundsException, which the caller
     * catches.
     */
    private void print72hoursReceipt() throws Exception {

        Transactions transactions = new Transactions();
        transactions.setTransactionType(request.getTransactionType().getValue());
        transactions.setTerminalId(MyApplication.getInstance().posConfig.getTerminalId());
        transactions.setDateTime(1010101010.0);
        transactions.setReferenceNumber(request.getReferenceNumber());
        transactions.setSerialNumber(request.getSerialNumber());
        transactions.setAmount(request.getAmount());
        transactions.setSwitchResponseCode(104);
        transactions.setSwitchResponseDescription("تراکنش برگشت خورده");
        transactions.setShenase(request.getShenase());
        PrintController controller = new PrintController(MyApplication.getInstance().context, request.getTransactionType(), false);
        controller.Print(controller.PrintView(TransactionType.values()[request.getTransactionType().getValue()], transactions, PrintType.Customer,false));
    }

    /**
     * Clears the busy flag set in onCreate. It also dismisses the progress dialog so it does not
     * remain attached to a window that is being destroyed.
     */
    @Override
    protected void onDestroy() {
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "onDestroy");
        MyApplication.getInstance().posIsBusy = false;
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
        super.onDestroy();
    }


    //*************************************************************** Private Methods
    private void doForceRevers(String sessionId) {
        // The reversal runs on a background thread with the application context, so it can go on
        // after this activity finishes. The second argument to doReversal is always true from this
        // method.
        CustomLogger.get_Instance().Debug("Controller", _controllerName, "action",  "doForceRevers", "message", "** doForce invoked!    session Id is: "+  sessionId);
        Thread reversalThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ReversalController reversalController = new ReversalController(MyApplication.getInstance().context);
                reversalController.doReversal(sessionId, true);
            }
        });
        reversalThread.start();
    }

    /**
     * The printer is ready only when CheckPrint returns exactly "Success". For the main app any
     * other message is shown in an alert whose confirm button goes to IdleActivity. For a third
     * party a Response with code 101, a null reference number and the RspCode_101 text is returned
     * through setResult and the activity finishes. Both failure paths return false.
     */
    private Boolean IsOkCheckPrinter() {
        String printerMsg = PrintController.CheckPrint();
        if (printerMsg.equals("Success") && !printerMsg.isEmpty()) {
            return true;
        } else {
            if(pDialog != null && pDialog.isShowing()){
                pDialog.dismiss();
            }
            if (request.getApplicationType() == ApplicationType.Main) {
                final String finalPrinterMsg = printerMsg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new SweetAlertDialog(PaymentActivity.this).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                NextState(IdleActivity.class.getName(), null);
                            }
                        }).setTitleText(finalPrinterMsg).show();
                    }
                });
            }
            else {
                response = new Response(request.getSessionId());
                response.setReferenceNumber(null);
                response.setResponseCode(101);
                response.setResponseDescription(getString(R.string.RspCode_101));
                final Intent intent = new Intent();
                // These flags are set on the result intent that goes back through setResult.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("response", response);
                setResult(RESULT_OK, intent);
                finish();
            }
            return false;
        }
    }

    /**
     * Copies the response into a Transactions record and prints one customer copy. Balance
     * replaces the amount with the balance and withdrawable figures. BillPayment packs the fields
     * as billId@payId@phone@typeValue, so ids 11 and 22, phone 33 and type value 1 give
     * "11@22@33@1". Charge takes the amount from the response and the charge id from the first
     * charge of the first group. The finally block finishes the activity even when printing
     * throws.
     */
    private void ForcePrintFailedTransactions() {

        Transactions transactions = new Transactions();
        transactions.setTerminalId(MyApplication.getInstance().posConfig.getTerminalId());
        transactions.setSerialNumber(response.getSerialNumber());
        transactions.setPan(response.getPan());
        transactions.setTraceNumber(response.getTraceNumber());
        transactions.setDateTime(generateDate(response.getDate()));
        transactions.setReferenceNumber(response.getReferenceNumber());
        transactions.setSwitchResponseCode(response.getResponseCode());
        transactions.setSwitchResponseDescription(response.getResponseDescription());
        transactions.setAmount(request.getAmount());
        // The effective amount is narrowed to int with a cast, so any fraction is dropped.
        transactions.setAffAmount((int) response.getAmountAffective());
        transactions.setBank(response.getBankName());
        transactions.setTransactionType(request.getTransactionType().getValue());
        transactions.setSettelmentNo(response.getSettelmentNo());
        transactions.setAddReciptData(response.getAddReciptData());

        if (transactions.getTransactionType() == TransactionType.Balance.getValue()) {
            transactions.setAmount(response.getBalanceAmount());
            transactions.setWithdrawable(response.getWithdrawableAmount());
        } else if (transactions.getTransactionType() == TransactionType.BillPayment.getValue()) {
            transactions.setBillType(request.getBillPaymentInquiry().getBillId() + "@" + request.getBillPaymentInquiry().getPayId() + "@" + request.getBillPaymentInquiry().getPhoneNumber() + "@" + request.getBillPaymentInquiry().getBillType().getValue());
        } else if (transactions.getTransactionType() == TransactionType.Charge.getValue()) {

            transactions.setAmount(response.getAmount());
            transactions.setSerialCharge(response.getSerialCharge());
            transactions.setPin(response.getPinCharge());
            transactions.setChargeModelId(request.getChargeGroupModels().get(0).getCharges().get(0).getChargeID());
            transactions.setPhoneNumber(request.getPhoneNumber());
            transactions.setChargeTopupTypeId(request.getChargeTopupType().getValue());
        }
        try {
            PrintController printController = new PrintController(PaymentActivity.this, request.getTransactionType(), false);
            printController.Print(transactions, PrintType.Customer, false);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            finish();
        }
    }

    /**
     * Builds the same record as ForcePrintFailedTransactions and also sets the charge PIN length.
     * Unlike that method it does not finish the activity, and it only logs whether Print returned
     * 0.
     */
    private void printBillPaymentForThirdParty(){
        Transactions transactions = new Transactions();
        transactions.setTerminalId(MyApplication.getInstance().posConfig.getTerminalId());
        transactions.setSerialNumber(response.getSerialNumber());
        transactions.setPan(response.getPan());
        transactions.setTraceNumber(response.getTraceNumber());
        transactions.setDateTime(generateDate(response.getDate()));
        transactions.setReferenceNumber(response.getReferenceNumber());
        transactions.setSwitchResponseCode(response.getResponseCode());
        transactions.setSwitchResponseDescription(response.getResponseDescription());
        transactions.setAmount(request.getAmount());
        transactions.setAffAmount((int) response.getAmountAffective());
        transactions.setBank(response.getBankName());
        transactions.setTransactionType(request.getTransactionType().getValue());
        transactions.setSettelmentNo(response.getSettelmentNo());
        transactions.setAddReciptData(response.getAddReciptData());

        if (transactions.getTransactionType() == TransactionType.Balance.getValue()) {
            transactions.setAmount(response.getBalanceAmount());
            transactions.setWithdrawable(response.getWithdrawableAmount());
        } else if (transactions.getTransactionType() == TransactionType.BillPayment.getValue()) {
            transactions.setBillType(request.getBillPaymentInquiry().getBillId() + "@" + request.getBillPaymentInquiry().getPayId() + "@" + request.getBillPaymentInquiry().getPhoneNumber() + "@" + request.getBillPaymentInquiry().getBillType().getValue());
        } else if (transactions.getTransactionType() == TransactionType.Charge.getValue()) {

            transactions.setAmount(response.getAmount());
            transactions.setSerialCharge(response.getSerialCharge());
            transactions.setPin(response.getPinCharge());
            transactions.setPinChargeLen(response.getPinChargeLen());
            transactions.setChargeModelId(request.getChargeGroupModels().get(0).getCharges().get(0).getChargeID());
            transactions.setPhoneNumber(request.getPhoneNumber());
            transactions.setChargeTopupTypeId(request.getChargeTopupType().getValue());
        }
        try {
            PrintController printController = new PrintController(PaymentActivity.this, request.getTransactionType(), false);
            Boolean isPrinted = printController.Print(transactions, PrintType.Customer, false) == 0;
            Log.e("print billPayment", String.valueOf(isPrinted));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value parsed is response.getDate(). Any parse failure, including a null date, which
     * makes Double.parseDouble throw NullPointerException, gives 0.0.
     */
    private Double generateDate(String slocalDate) {
        Double localdate = 0.0;
        try {
            localdate = Double.parseDouble(response.getDate());
        } catch (Exception ex) {
            localdate = 0.0;
        }
        return localdate;
    }

    /**
     * With no beep the activity finishes at once. Otherwise it waits before finishing: a flat 1000
     * ms on most devices, and on Newland the remainder of 1,400,000,000 ns after exeTime plus 1000
     * ms. For example, exeTime of 400,000,000 ns leaves 1,000,000,000 ns, so the wait is 1000 +
     * 1000 = 2000 ms. If exeTime passes 2.4 s the argument goes negative, Thread.sleep throws
     * IllegalArgumentException, which is caught, and finish still runs.
     */
    private void getSomeSleep(long startTime ,long endTime , boolean isBeep) {
        long exeTime = endTime - startTime;
        long sleepTime = 0;
        if (!isBeep)
            finish();
        else {
            if(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.Newland) {
                sleepTime = 1400000000 - exeTime;
                Log.d("exeTime", String.valueOf(exeTime));
                Log.d("sleepTime", String.valueOf(sleepTime / 1000000));
            }
            try {
                Thread.sleep((sleepTime / 1000000) + 1000);
            } catch (InterruptedException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

}
