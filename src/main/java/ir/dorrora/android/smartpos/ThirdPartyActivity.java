/*
 * Runs a payment on behalf of another app: it reads the request from the launching intent's
 * extras, checks the network and device state, then waits for a card and reports the outcome.
 * Control goes onCreate → generateTransaction → initParam → validateParams → updateSDKParams, and
 * then one of three paths. The pinpad path is pinpadOperation → pinpadReadCard, which starts a
 * payment or reprint screen with request code 1. The charge and top-up types first open an input
 * screen with request code 5. The reprint type prints at once through PrintByRefNum. Child results
 * arrive in onActivityResult, which writes the final result intent both to setResult and to
 * MyApplication.webSocketResponse, with MyApplication.trxStatus. A countdown started in initParam
 * can end the activity with a timeout at any point.
 */
package ir.dorrora.android.smartpos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.romainpiel.shimmer.ShimmerTextView;

import ir.dorrora.android.Adapter.ListViewAdapter;
import ir.dorrora.android.Controller.BillPaymentController;
import ir.dorrora.android.Controller.DeviceManagerController;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.ReversalSettelmentController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Framework.AndroidHelper.GifImageView;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Helper.GuidHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Framework.cryption.Sha1;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Interface.MagCallbackError;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.BillPaymentInquiry;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.Reversal;
import ir.dorrora.android.Model.Settellment;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.A920.PinPad;
import ir.dorrora.android.SDK.A920.UartConnect;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.Service.DialUpHelper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

public class ThirdPartyActivity extends BaseActivity implements MagCallbackError {

    BootstrapButton btn_Back;
    /**
     * Comes from the "TransType" extra, with 1 as the default. Values 1 to 8 choose the branches:
     * 1 sale, optionally with _shenase; 2 bill payment; 3 sale with _tashim; 4 sale with
     * additional data; 5 charge pin; 6 top-up; 7 balance; 8 reprint. updateSDKParams also uses the
     * value minus one as an index into IBussines.ThirdPartyTransactionType.
     */
    int _transactionType;
    /**
     * Parsed with Integer.parseInt from the trimmed "AppId" extra. A missing extra becomes "" and
     * throws NumberFormatException, which generateTransaction catches and turns into a
     * RESULT_CANCELED reply.
     */
    int _appId;
    /**
     * _resNum, _billId and _payId pass through trimString, so they are "" rather than null when
     * the extra is absent. _additionalData is read raw and stays null when absent, which the
     * type-4 check in validateParams relies on.
     */
    String _resNum = null, _billId = null, _payId = null, _additionalData = null;
    /**
     * _shenase is read only for type 1, and _refNum only for type 8. Every other type leaves both
     * null.
     */
    String _shenase = null, _refNum = null;
    /**
     * The amount has several sources. For types 1, 3 and 4 it comes from the "Amount" extra. For
     * type 2 it comes from the bill and pay ids. For types 5 and 6 it is replaced by the amount
     * the charge input screen returns. For balance, pinpadReadCard sends 1440 instead.
     */
    long _amount;
    /**
     * Holds the "Index" extra split on commas, or null when the extra is empty. It goes to the SDK
     * and into the pinpad Request as its TLV list.
     */
    String[] _arrIndex;
    TextView tv_hint;
    TextView tv_amount;
    TextView tv_currency;
    TextView tv_transactionTitle;
    TextView tv_amountTitle;
    LinearLayout linAmount;
    TextView tv_msgInsertCard;
    /**
     * The "Tashim" string array, read for type 3 only. Each entry must have three colon-separated
     * parts, and the second parts must add up to _amount (see isValidTashim).
     */
    private String[] _tashim = null;
    /**
     * Copied from the shared zero or non-zero flag of the _tashim entries once isValidTashim
     * passes, then handed to the SDK.
     */
    private boolean _isTashimWithShenase = false;
    /**
     * The single running timeout. initCounter cancels any earlier timer before it starts a new
     * one.
     */
    private CountDownTimer countDownTimer;
    LinearLayout linearLayout;
    SweetAlertDialog dialogDragMag;
    Animation slideTextAnimation;
    Intent intent;
    /**
     * First carries the charge group models to the charge input screens. onActivityResult then
     * replaces it with the request those screens return, and pinpadReadCard reads the top-up
     * fields from this field.
     */
    Request request;
    /**
     * The "Timer" extra in milliseconds, 60000 by default. It is kept so the countdown can restart
     * at full length after charge input completes.
     */
    private long timerValue;
    /**
     * False until the first result of a charge, top-up or reprint input screen has been handled.
     * After that, onActivityResult treats results as the final payment response.
     */
    private boolean completeGetInput = false;
    /**
     * Cleared for types 5 and 6 so the pinpad does not ask for a card before the amount and phone
     * input exist. onActivityResult sets it again before it starts the swipe.
     */
    private boolean allowToSwipeCardPinPad = true;
    private int currentApiVersion;

    /**
     * Before any layout is shown, probes connectivity on a worker thread and blocks until the
     * probe ends. On failure it replies with 4444 and finishes. Otherwise it sets up the view and
     * busy flags, runs generateTransaction, sets the title, and starts the charge input screen or
     * the reprint for types 5, 6 and 8.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // One-element arrays let the anonymous Runnable write results that this method reads. Both
        // flags start true, so an interrupted wait proceeds as if the network were fine.
        final boolean[] ncResult = new boolean[]{true, true};
        final boolean[] isWaitingNc = new boolean[]{false};
        // Keeps the network probe off the UI thread. This thread only polls a flag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) == false && MyApplication.getInstance().isDialUp == false){
                    ncResult[0] = false;
                }
                else if (CheckNetworkConnection.hostAvailable(MyApplication.getInstance().context, 500) == false
                        &&  MyApplication.getInstance().isDialUp == false
                        && CheckNetworkConnection.hostAvailable(MyApplication.getInstance().context, MyApplication.getInstance().TimeOutSocket) == false){
                    ncResult[1] = false;
                }

                // Set last, after both result flags, so the polling loop never sees completion
                // before the results are written.
                isWaitingNc[0] = true;

            }
        }).start();

        // Polls every 10 ms until the worker finishes. An interrupt breaks out early with whatever
        // flags are set at that moment.
        while (isWaitingNc[0] == false){
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        // Any failed probe ends the activity here, before setContentView. onDestroy still runs and
        // resets the shared SDK state.
        if(ncResult[0] == false || ncResult[1] == false){
            Response response = new Response("");
            response.setReferenceNumber(null);
            response.setResponseCode(4444);
            // The host-probe failure message is chosen first, because that flag is only cleared
            // when a link exists but the host cannot be reached.
            if(ncResult[1] == false){
                response.setResponseDescription("خطا در برقراری ارتباط");
            }
            else if(ncResult[0] == false){
                response.setResponseDescription("بستر ارتباطی متصل نمی باشد");
            }
            else{
                response.setResponseDescription("خطای ناشناخته ارتباطی");
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra("State", response.getResponseCode());
            resultIntent.putExtra("result", response.getResponseDescription());
            setResult(RESULT_OK, resultIntent);
            // The same result intent is stored on MyApplication, so code reading webSocketResponse
            // sees exactly what setResult returned.
            MyApplication.getInstance().webSocketResponse = resultIntent;
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            ncResult[0] = true;
            ncResult[1] = true;
            isWaitingNc[0] = false;
            finish();
        }
        else {

            ncResult[0] = true;
            ncResult[1] = true;
            isWaitingNc[0] = false;

            // The layout must be inflated before generateTransaction runs, because initParam
            // writes into tv_amount.
            setContentView(R.layout.activity_third_party);
            //region Initialize

            //finish all the Status to all finish means thirdParty is in progress
            MyApplication.getInstance().SDK.getPayment().setThirdParty_FininshEnableStatus(true);
            //Disable Navigation bar
            MyApplication.getInstance().SDK.getInitialize().disableNavigationKeyForGood(false);

            //set app in busy mode
            MyApplication.getInstance().posIsBusy = true;

            // initParam reads "Amount" through this field (this.intent), so it must be assigned
            // before generateTransaction.
            intent = getIntent();

            // load cart Image
            GifImageView gifImageView = (GifImageView) findViewById(R.id.GifImageView);
            gifImageView.setGifImageResource(R.drawable.ic_draw_card_2);

            //Insert Card text
            showAnimateText();

            //amount animate linear
            setAmountAnimate();
            //endregion

            linearLayout = (LinearLayout) findViewById(R.id.linAmountAnimate);
            // These lookups must precede generateTransaction, which formats _amount into
            // tv_amount.
            tv_amount = (TextView) findViewById(R.id.tv_amount);
            tv_amountTitle = (TextView) findViewById(R.id.tv_amountTitle);
            tv_currency = (TextView) findViewById(R.id.tv_currency);
            tv_transactionTitle = (TextView) findViewById(R.id.tv_transactionatype);
            //Hint for TID Merchant
            tv_hint = (TextView) findViewById(R.id.tvHint);
            if (MyApplication.getInstance().hasHint) {
                tv_hint.setText(MyApplication.getInstance().messageHint);
                tv_hint.setVisibility(View.VISIBLE);
            } else {
                tv_hint.setVisibility(View.GONE);
            }

            //Back button
            btn_Back = (BootstrapButton) findViewById(R.id.btn_back);
            // The on-screen back button and the hardware back key both go to enterBack and reply
            // with code 118.
            btn_Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterBack();
                }
            });
            linAmount = (LinearLayout) findViewById(R.id.linAmount);

            // Created before validation so the charge branches below can attach charge group
            // models to it.
            request = new Request();
            // A false return means generateTransaction has already set the result and called
            // finish, so nothing more runs.
            boolean reslult = generateTransaction();
            if (reslult == false)
                return;

            // Picks the title from the transaction type. Type 1 uses the with-id title only when
            // _shenase is non-empty.
            if (_transactionType == 1) {
                if (_shenase != null && !TextUtils.isEmpty(_shenase))
                    tv_transactionTitle.setText(getResources().getString(R.string.SaleWithId));
                else
                    tv_transactionTitle.setText(getResources().getString(R.string.sale));
            } else if (_transactionType == 2) {
                tv_transactionTitle.setText(getResources().getString(R.string.billPayment));
            } else if (_transactionType == 3) {
                tv_transactionTitle.setText(getResources().getString(R.string.sale));
            } else if (_transactionType == 4) {
                tv_transactionTitle.setText(getResources().getString(R.string.sale));
            } else if (_transactionType == 5) {
                tv_transactionTitle.setText(getResources().getString(R.string.charge));
            } else if (_transactionType == 6) {
                tv_transactionTitle.setText(getResources().getString(R.string.directcharge));
            } else if (_transactionType == 7) {
                tv_transactionTitle.setText(getResources().getString(R.string.balance));
                //Change style for balance
                tv_amountTitle.setText("کسر");
                // The balance screen shows the fixed amount 1,440, which matches the fixed 1440
                // that pinpadReadCard sends for balance.
                tv_amount.setText("1,440");
            } else if (_transactionType == 8) {
                // Change style reprint
                tv_transactionTitle.setText("چاپ مجدد");
                tv_amountTitle.setVisibility(View.GONE);
                tv_amount.setText("خرید شارژ");
                tv_currency.setVisibility(View.GONE);
            }

            CustomLogger.get_Instance().Debug("Controller", "Payment", "Action", "MagReadThread", "Message", "ThirdParty Application Read Card");
            // Charge pin needs at least one charge group of type Pin. filterChargeGroupModel
            // returns an empty list when none match and null only when iterating throws, so code
            // 114 is sent only in the null case.
            if (this._transactionType == 5) {
                intent = new Intent(this, ChargeOperatorActivity.class);
                if (filterChargeGroupModel(ChargeType.Pin) == null) {
                    Response response = new Response("");
                    response.setReferenceNumber(null);
                    Intent resultIntent = new Intent();
                    CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(),
                            "Action", new Exception().getStackTrace()[0].getMethodName(),
                            "Transaction Type", "Purchase charge Pin",
                            "Message", "Transaction not supported", "switch", MyApplication.getInstance().switchType);
                    response.setResponseCode(114);
                    response.setResponseDescription(getString(R.string.RspCode_114));
                    resultIntent.putExtra("State", response.getResponseCode());
                    resultIntent.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                    resultIntent.putExtra("result", response.getResponseDescription());
                    MyApplication.getInstance().webSocketResponse = resultIntent;
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    return;
                } else {
                    // Passes the filtered groups to ChargeOperatorActivity through the "request"
                    // extra. The filter runs a second time here rather than reusing the earlier
                    // result.
                    request.setChargeGroupModels(filterChargeGroupModel(ChargeType.Pin));
                    intent.putExtra("request", request);
                    // The card reader is closed while the input screen is shown. onActivityResult
                    // closes and reopens it when that screen returns. Request code 5 is what
                    // finishActivity(5) targets on timeout.
                    MyApplication.getInstance().SDK.getPayment().CloseMag();
                    startActivityForResult(intent, 5);
                }
            } else if (this._transactionType == 6) {
                intent = new Intent(this, ChargeTopupActivity.class);
                if (filterChargeGroupModel(ChargeType.Topup) == null) {
                    Response response = new Response("");
                    response.setReferenceNumber(null);
                    Intent resultIntent = new Intent();
                    CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(),
                            "Action", new Exception().getStackTrace()[0].getMethodName(),
                            "Transaction Type", "Purchase charge Pin",
                            "Message", "Transaction not supported", "switch", MyApplication.getInstance().switchType);
                    response.setResponseCode(114);
                    response.setResponseDescription(getString(R.string.RspCode_114));
                    resultIntent.putExtra("State", response.getResponseCode());
                    resultIntent.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                    resultIntent.putExtra("result", response.getResponseDescription());
                    MyApplication.getInstance().webSocketResponse = resultIntent;
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    return;
                } else {
                    // The top-up path works like the charge-pin path with Topup groups and
                    // ChargeTopupActivity, and it also raises MyApplication.isChargeTopupActivity
                    // before launching.
                    request.setChargeGroupModels(filterChargeGroupModel(ChargeType.Topup));
                    intent.putExtra("request", request);
                    //navigate to charge topup activity
                    MyApplication.getInstance().isChargeTopupActivity = true;

                    MyApplication.getInstance().SDK.getPayment().CloseMag();
                    startActivityForResult(intent, 5);
                }
            } else if (this._transactionType == 8) {
                // PrintByRefNum either finishes the activity or returns 1. A return of 1 means a
                // charge receipt needs card data, so the activity stays open until the card result
                // reaches onActivityResult.
                PrintByRefNum(_refNum, null);
            }
        }
    }

    /**
     * Runs on a worker thread and drives the external pinpad. It shows the swipe prompt, resets
     * the pinpad reader and waits for a swipe. PinPad.isPosCanceled is checked between steps so
     * enterBack can stop the sequence. A timeout replies "time out" and a pinpad cancel replies
     * 118. A successful swipe continues in pinpadReadCard.
     */
    private void pinpadOperation(boolean allowToSwipeCardPinPad) {
        if (MyApplication.getInstance().isPinPadEnable
                && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active
                && PinPad.hasMSRModule
                && allowToSwipeCardPinPad) {
            // Resets the UART link before any pinpad command is sent in this round.
            UartConnect.getInstance().reset();

            if(PinPad.isPosCanceled)
                return;

            // show swipe card on pinpad
            MyApplication.getInstance().pinPad.PP_FrmTxtShowSwipe();

            if(PinPad.isPosCanceled)
                return;

            // reset card reader on pinpad
            MyApplication.getInstance().pinPad.PedMagReset();

            if(PinPad.isPosCanceled)
                return;

            // start card reader on pinpad
            int result = MyApplication.getInstance().pinPad.PedMagSwipe(20);
            // A swipe result of -3 ends the method with no reply and no finish.
            if(result == -3){
                return;
            }

            // A pinpad timeout also zeroes the SDK remaining time, so the countdown's value
            // matches the ended session.
            if (PinPad.isPinPadTimedout) {
                MyApplication.getInstance().pinPad.pinpad_Idle();
                MyApplication.getInstance().SDK.getPayment().setThirdParty_RemainingTime(0);

                //Send Respond back
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", "time out");
                MyApplication.getInstance().webSocketResponse = resultIntent;
                MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                setResult(RESULT_CANCELED, resultIntent);
                // Closes any child started with request code 5 (a charge or top-up input screen)
                // before this activity finishes.
                finishActivity(5);
                finish();
            } else if (PinPad.isPinPadCanceled) {

                // Returns the pinpad to idle, then replies with the same code 118 that enterBack
                // sends.
                MyApplication.getInstance().pinPad.pinpad_Idle();

                CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", "onCreate", "Message", "click back button");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("State", 118);
                resultIntent.putExtra("result", getString(R.string.RspCode_118));
                MyApplication.getInstance().webSocketResponse = resultIntent;
                MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            } else if(PinPad.isPosCanceled){
                return;
            }
            else {
                // Reached only when the swipe neither timed out nor was cancelled. pinpadReadCard
                // still returns quietly if no track 2 data was captured.
                pinpadReadCard();
            }
        }
    }

    /**
     * Returns -1 after it has already replied and finished, 1 when a charge transaction needs the
     * card's PAN first, or the printer's result otherwise. A result of 0 means success. The
     * transaction is looked up by the trimmed reference number.
     */
    private int PrintByRefNum(String refNum, String pan) {
        // read transaction from DB
        TransactionController tc = new TransactionController(MyApplication.getInstance().context);
        Transactions trn = null;
        try {
            // A null refNum throws inside this try and also ends with code 120. validateParams
            // normally rejects such a value for type 8 before this point.
            trn = tc.GetTransactionsByRefNumForThirdParty(generateRNN(refNum.trim()));
        } catch (Exception e) {
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(),
                    "Transaction Type", _transactionType,
                    "Message", "Reprint - Transaction not found");
            Response response = new Response("");
            response.setReferenceNumber(null);
            response.setResponseCode(120);
            response.setResponseDescription(getString(R.string.RspCode_120));
            Intent resultIntent = new Intent();
            resultIntent.putExtra("State", response.getResponseCode());
            resultIntent.putExtra("result", response.getResponseDescription());
            MyApplication.getInstance().webSocketResponse = resultIntent;  MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            setResult(RESULT_OK, resultIntent);
            finish();
            return -1;
        }

        // The same 120 reply as the exception path, used when the lookup succeeds but finds
        // nothing.
        if (trn == null) {
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(),
                    "Transaction Type", _transactionType,
                    "Message", "Reprint - Transaction not found");
            Response response = new Response("");
            response.setReferenceNumber(null);
            response.setResponseCode(120);
            response.setResponseDescription(getString(R.string.RspCode_120));
            Intent resultIntent = new Intent();
            resultIntent.putExtra("State", response.getResponseCode());
            resultIntent.putExtra("result", response.getResponseDescription());
            MyApplication.getInstance().webSocketResponse = resultIntent;  MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            setResult(RESULT_OK, resultIntent);
            finish();
            return -1;
        }

        // Only a Charge transaction with no phone number needs a card check. For example, with pan
        // "X" and a stored PAN "X", printing goes ahead. With a different stored PAN the reply is
        // 121. With pan null or empty the method returns 1 without finishing.
        if (trn.getTransactionType() == TransactionType.Charge.getValue() &&
                (trn.getPhoneNumber() == null || trn.getPhoneNumber().isEmpty())) {

            if (pan != null && !pan.isEmpty()) {
                // compare pan
                if (trn.getPan().equals(pan)) {
                    // continue to print
                } else {
                    Response response = new Response("");
                    response.setReferenceNumber(null);
                    response.setResponseCode(121);
                    response.setResponseDescription(getString(R.string.RspCode_121));
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("State", response.getResponseCode());
                    resultIntent.putExtra("result", response.getResponseDescription());
                    MyApplication.getInstance().webSocketResponse = resultIntent;  MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    return -1;
                }
            } else {
                // get pan
                return 1;
            }
        }

        // Print : Charge and Bill Payment and Others
        CustomLogger.get_Instance().Info("Controller", "Proxy", "Action", "Print", "Message", "Initialize for Print");
        // The controller is always built with TransactionType.Sale. What is printed comes from
        // trn, passed to Print as a customer copy.
        PrintController printController = new PrintController(MyApplication.getInstance().context, TransactionType.Sale,false);
        int result;
        try {
            result = printController.Print(trn, PrintType.Customer, true);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Transaction Type", _transactionType, "Print", e);
            Response response = new Response("");
            response.setReferenceNumber(null);
            response.setResponseCode(101);
            response.setResponseDescription(getString(R.string.RspCode_101));
            Intent resultIntent = new Intent();
            resultIntent.putExtra("State", response.getResponseCode());
            resultIntent.putExtra("result", response.getResponseDescription());
            MyApplication.getInstance().webSocketResponse = resultIntent;  MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Complete;
            setResult(RESULT_OK, resultIntent);
            finish();
            return -1;
        } catch (Throwable e) {
            Response response = new Response("");
            response.setReferenceNumber(null);
            response.setResponseCode(101);
            response.setResponseDescription(getString(R.string.RspCode_101));
            Intent resultIntent = new Intent();
            resultIntent.putExtra("State", response.getResponseCode());
            resultIntent.putExtra("result", response.getResponseDescription());
            MyApplication.getInstance().webSocketResponse = resultIntent;  MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Complete;
            setResult(RESULT_OK, resultIntent);
            finish();
            return -1;
        }

        Response response = new Response("");
        response.setReferenceNumber(null);
        // Any nonzero printer result becomes 101. Unlike the lookup failures, trxStatus is marked
        // Complete here even when printing fails.
        if (result != 0) {
            response.setResponseCode(101);
            response.setResponseDescription(getString(R.string.RspCode_101));
        } else {
            response.setResponseCode(0);
            response.setResponseDescription("عملیات موفق");
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("State", response.getResponseCode());
        resultIntent.putExtra("result", response.getResponseDescription());
        MyApplication.getInstance().webSocketResponse = resultIntent;  MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Complete;
        setResult(RESULT_OK, resultIntent);
        finish();

        return result;
    }

    /**
     * Keeps the configured charge groups whose getChargeType equals chargeType.getValue(). If none
     * match, the result is an empty list. If iterating throws, for example on a null list from
     * GetChargeGroupModel, the result is null.
     */
    private List<ChargeGroupModel> filterChargeGroupModel(ChargeType chargeType) {
        List<ChargeGroupModel> chargeGroupModels = new ArrayList<>();
        TerminalConfigController tc = new TerminalConfigController(this);
        List<ChargeGroupModel> _chargeGroupModels = tc.GetChargeGroupModel();
        try {
            for (ChargeGroupModel item : _chargeGroupModels) {
                if (item.getChargeType() == chargeType.getValue()) {
                    chargeGroupModels.add(item);
                }
            }
            return chargeGroupModels;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only one timer runs at a time. It ticks every 1000 ms and passes the remaining milliseconds
     * to the SDK. With the default 60000, that is about 60 ticks before onFinish.
     */
    private void initCounter(long timerValue) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        //120000 =  2 m
        //60000 = 1 m
        countDownTimer = new CountDownTimer(timerValue, 1000) {
            // Each tick hands the remaining time to the SDK payment object, so the SDK side can
            // read how long the session has left.
            @Override
            public void onTick(final long millisUntilFinished) {

                MyApplication.getInstance().SDK.getPayment().setThirdParty_RemainingTime(millisUntilFinished);
            }

            // Replies "time out" only while the SDK's third-party finish-enable status is still
            // true, which onCreate set. It closes any request-code-5 child before finishing.
            @Override
            public void onFinish() {
                MyApplication.getInstance().SDK.getPayment().setThirdParty_RemainingTime(0);
                //if we dont finish Activity we should finish it
                if (MyApplication.getInstance().SDK.getPayment().getThirdParty_FininshEnableStatus()) {
                    //Send Respond back
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", "time out");
                    MyApplication.getInstance().webSocketResponse = resultIntent;
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                    setResult(RESULT_CANCELED, resultIntent);
                    finishActivity(5);
                    finish();
                }
            }
        }.start();
    }

    /**
     * Back key releases go to enterBack. Returning false reports the key as not handled, and super
     * is not called for it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                enterBack();
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * When an external pinpad is enabled, it raises PinPad.isPosCanceled so pinpadOperation's
     * worker stops at its next check. It waits 150 ms on the calling thread, then idles the pinpad
     * on a separate thread. It always replies 118 with RESULT_CANCELED and finishes.
     */
    private void enterBack() {
        // exit service
        if (MyApplication.getInstance().isPinPadEnable
                && PinPad.hasMSRModule) {

            PinPad.isPosCanceled = true;
            // The 150 ms pause gives the pinpad worker time to see the cancel flag before
            // pinpad_Idle is sent.
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getInstance().pinPad.pinpad_Idle();
                }
            }).start();
        }
        //Send Respond back
        CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", "onCreate", "Message", "click back button");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("State", 118);
        resultIntent.putExtra("result", getString(R.string.RspCode_118));
        setResult(RESULT_CANCELED, resultIntent);
        MyApplication.getInstance().webSocketResponse = resultIntent;
        MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
        finish();
    }

    /**
     * Handles child results in two stages. While a charge, top-up or reprint input screen is
     * pending (completeGetInput false), the first result updates the amount and charge data or
     * triggers the reprint. Every other result is the final payment response and is turned into
     * the reply for the calling app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Points the shared context back at this activity and reopens the card reader that was
        // closed before the child was started.
        MyApplication.getInstance().context = this;
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        MyApplication.getInstance().SDK.getPayment().OpenMag();

        Intent resultIntent = new Intent();
        // A child that returns no data ends the activity with State -1 and "failed".
        if (data == null) {
            resultIntent.putExtra("State", -1);
            resultIntent.putExtra("result", "failed");
            setResult(RESULT_CANCELED, resultIntent);
            MyApplication.getInstance().webSocketResponse = resultIntent;
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return;
        }
        // The first stage applies only to types 5, 6 and 8. The requestCode is not checked, so
        // stage selection depends only on the type and completeGetInput.
        if ((_transactionType == 5
                || _transactionType == 6
                || _transactionType == 8)
                && !completeGetInput){
            if (_transactionType == 8) {
                // reprint
                Request request = null;
                // Reprint stage: a resultCode of -1 (RESULT_OK) means the reprint screen read a
                // card. PrintByRefNum then compares that card number with the stored PAN.
                try {
                    request = (Request) data.getSerializableExtra("request");
                } catch (Exception e) {
                    e.getStackTrace();
                }
                //ok = card read
                if (resultCode == -1)
                    PrintByRefNum(_refNum, request.getCardInfo().getCardNumber());
                else {
                    // A failed reprint passes on the child's message, or "failed" if it is empty.
                    String result = data.getStringExtra("result");
                    if (!result.isEmpty())
                        resultIntent.putExtra("result", result);
                    else
                        resultIntent.putExtra("result", "failed");

                    setResult(RESULT_CANCELED, resultIntent);
                    MyApplication.getInstance().webSocketResponse = resultIntent;
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                    finish();
                }
            } else {
                // For charge pin and top-up, the pinpad swipe starts for any state other than 118
                // (cancel), before resultCode is looked at.
                final int state = data.getIntExtra("State", -1);
                if(state != 118) {
                    allowToSwipeCardPinPad = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            pinpadOperation(allowToSwipeCardPinPad);
                        }
                    }).start();
                }

                // Uses the child's message, or "Failed" when it is missing or empty.
                String result = "";
                if (data.getStringExtra("result") != null && !TextUtils.isEmpty(data.getStringExtra("result")))
                    result = data.getStringExtra("result");
                if(result.isEmpty())
                    result = "Failed";
                //operation fails
                if (resultCode != -1) {
                    // A failed input screen replies with the child's own state and message.
                    resultIntent.putExtra("result", result);
                    resultIntent.putExtra("State", state);
                    setResult(RESULT_CANCELED, resultIntent);
                    MyApplication.getInstance().webSocketResponse = resultIntent;
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                    finish();
                } else { //operation ok
                    // Takes the amount, charge groups, phone number and top-up type that the input
                    // screen returned. These feed the display, the SDK and pinpadReadCard.
                    if (data.hasExtra("request")) {
                        try {
                            request = (Request) data.getSerializableExtra("request");
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    //update Prameter coming from input
                    _amount = request.getAmount();
                    // Formats with US grouping, so 20000 is shown as "20,000".
                    tv_amount.setText(NumberFormat.getNumberInstance(Locale.US).format(_amount));
                    // Restarts the countdown at the full timerValue, so input time does not reduce
                    // the time left for the card.
                    initCounter(timerValue);
                    MyApplication.getInstance().SDK.getPayment().setThirdParty_Amount(_amount);
                    MyApplication.getInstance().SDK.getPayment().setChargeGroupModels(request.getChargeGroupModels());
                    MyApplication.getInstance().SDK.getPayment().setPhoneNumber(request.getPhoneNumber());
                    MyApplication.getInstance().SDK.getPayment().setChargeTopupType(request.getChargeTopupType());
                }
                // Set even when input failed. From here on, the next result is treated as a
                // payment response.
                completeGetInput = true;
            }
        } else {
            // Final stage: reads the "response" extra. When resultCode is RESULT_OK, the reply is
            // built from its fields.
            Response response = null;
            try {
                response = (Response) data.getSerializableExtra("response");
            } catch (Exception e) {
                if (e != null)
                    e.getStackTrace();
            }
            if (resultCode == RESULT_OK) {
                resultIntent.putExtra("State", response.getResponseCode());
                resultIntent.putExtra("ResNum", _resNum);
                resultIntent.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                resultIntent.putExtra("TerminalId", MyApplication.getInstance().posConfig.getTerminalId());
                resultIntent.putExtra("TraceNumber", String.valueOf(response.getTraceNumber()));
                resultIntent.putExtra("DateTime", response.getDate());
                // BigDecimal.toPlainString writes the amount as plain digits with no exponent
                // notation.
                resultIntent.putExtra("Amount", BigDecimal.valueOf(response.getAmount()).toPlainString());

                TransactionController tc = new TransactionController(getApplicationContext());
                Transactions transaction = new Transactions();

                try {
                    // The stored transaction is only a fallback source for the PAN below. A lookup
                    // failure leaves the fresh empty Transactions object in place.
                    transaction = tc.GetTransactionsByRefNum(response.getReferenceNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // PAN sources in order: the response's PAN, then the stored 16-character PAN, then
                // the card number in the returned request. Each one is masked by generatePan. If
                // all three fail, no "Pan" extra is added.
                if (!response.getPan().isEmpty()) {
                    resultIntent.putExtra("Pan", generatePan(response.getPan()));
                } else if (transaction != null && transaction.getPan() != null
                        && !TextUtils.isEmpty(transaction.getPan())
                        && transaction.getPan().length() == 16) {
                    resultIntent.putExtra("Pan", generatePan(transaction.getPan()));
                } else {
                    try {
                        Request request = (Request) data.getSerializableExtra("request");
                        resultIntent.putExtra("Pan", generatePan(request.getCardInfo().getCardNumber()));
                    } catch (Exception e) {
                        if (e != null)
                            e.getStackTrace();
                    }
                }


                // When no effective amount came back (0), it reports the full amount instead.
                if (response.getAmountAffective() == 0) {
                    response.setAmountAffective(response.getAmount());
                }
                resultIntent.putExtra("AmountAffective", BigDecimal.valueOf(response.getAmountAffective()).toPlainString());
                resultIntent.putExtra("AdditionalData", String.valueOf(response.getAdditionalData()));
                resultIntent.putExtra("result", response.getResponseDescription());
                setResult(RESULT_OK, resultIntent);
                MyApplication.getInstance().webSocketResponse = resultIntent;

                // The reply is RESULT_OK even when the host declined. Only response code 0 marks
                // the transaction Complete.
                if (response.getResponseCode() == 0) {
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Complete;
                } else {
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                }

            } else {
                // When the payment screen did not return RESULT_OK, its "result" text is passed
                // on, with a fixed fallback when it is empty.
                String state2 = data.getStringExtra("result");
                if (!state2.isEmpty())
                    resultIntent.putExtra("result", state2);
                else
                    resultIntent.putExtra("result", "fiald");
                setResult(RESULT_CANCELED, resultIntent);
                MyApplication.getInstance().webSocketResponse = resultIntent;
                MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            }
            finish();
        }
    }

    /**
     * Undoes everything onCreate and updateSDKParams put into shared state: the busy flag, the
     * navigation bar and keys, the SDK amount and request id, and the card reader. The reader is
     * closed with CloseMagExit or CloseMag depending on the device brand. The countdown is
     * cancelled last, so its onFinish cannot act after destruction.
     */
    @Override
    protected void onDestroy() {

        //Finish MyApplication in Busy State in case of stop activity and release amount
        MyApplication.getInstance().posIsBusy = false;
        //Show Navigation Bar
        MyApplication.getInstance().SDK.getInitialize().showNavigationBar(true);
        //Title Clear
        MyApplication.getInstance().SDK.getPayment().setThirdParty_Amount(0L);
        MyApplication.getInstance().SDK.getPayment().setThirdPartyRequestId("");
        MyApplication.getInstance().SDK.getPayment().CloseMagForThirdParty();
        //Enable Navigation key action
        MyApplication.getInstance().SDK.getInitialize().disableNavigationKeyForGood(true);

        if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.PAX) {
            MyApplication.getInstance().SDK.getPayment().CloseMagExit();
        } else {

            MyApplication.getInstance().SDK.getPayment().CloseMag();
        }
        // Sets BaseActivity.IsBackground on the way out, so code reading that flag sees it as true
        // after this activity closes.
        BaseActivity.IsBackground = true;

        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    void showAnimateText() {
        ShimmerTextView shimmerTextView = (ShimmerTextView) findViewById(R.id.tv_msgInsertCard);
    }

    /**
     * Makes the insert-card text blink. Because REVERSE plays the 700 ms fade back in, one full
     * blink takes 1400 ms.
     */
    void showBlankText() {
        tv_msgInsertCard = (TextView) findViewById(R.id.tv_msgInsertCard);

        Animation animation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
        animation.setDuration(700); //700 ms duration for each animation cycle
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
        animation.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.
        tv_msgInsertCard.setAnimation(animation); //to start animation
    }

    private void setAmountAnimate() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linAmountAnimate);

        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linBody);
    }

    /**
     * Runs the steps in a fixed order: read extras, validate, start the pinpad if one applies, and
     * push values to the SDK. Each step before the pinpad replies and finishes on its own failure
     * and returns false. Any exception, such as a non-numeric AppId, is logged and replied as
     * RESULT_CANCELED carrying the exception message.
     */
    private boolean generateTransaction() {
        try {
            if (!initParam())
                return false;

            if (!validateParams())
                return false;

            // Charge and top-up must collect input before a card is read, so the first pinpad
            // swipe is withheld for them.
            if (_transactionType == 5 ||
                    _transactionType == 6) {
                allowToSwipeCardPinPad = false;
            }

            // open card reader
            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")
                    && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active
                    && MyApplication.getInstance().isPinPadEnable
                    && MyApplication.getInstance().pinPad.PP_Test_PinPad_Module() != -2) {
                MyApplication.getInstance().isPinPadEnable = true;

                // The pinpad is used only when the device-name check, the active merchant pinpad
                // status, the enabled flag and the module test (anything but -2) all pass. The
                // swipe runs on its own thread because pinpadOperation blocks while waiting.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pinpadOperation(allowToSwipeCardPinPad);
                    }
                }).start();
            }
           // Runs while the pinpad thread may already be waiting for a swipe. The SDK values are
           // set immediately after that thread starts.
           updateSDKParams();
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", e.getMessage());
            setResult(RESULT_CANCELED, resultIntent);
            MyApplication.getInstance().webSocketResponse = resultIntent;
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return false;
        }
        return true;
    }

    /**
     * Reads the request extras into fields and starts the countdown right away, so validation time
     * counts against the timeout. It checks the amount format for sale-type requests and derives
     * the bill amount from the bill and pay ids. A false return means the reply and finish have
     * already happened.
     */
    private boolean initParam() throws Exception {
        //region RequestParms

        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Message", "Initialize param");
        Intent intent = getIntent();
        _transactionType = intent.getIntExtra("TransType", 1);
        _resNum = trimString(intent.getStringExtra("ResNum"));
        _appId = Integer.parseInt(trimString(intent.getStringExtra("AppId")));
        _billId = trimString(intent.getStringExtra("BillId"));
        _payId = trimString(intent.getStringExtra("PayId"));
        // The "Timer" extra is in milliseconds. A missing value gives 60000.
        int timer = getIntent().getIntExtra("Timer", 60000);
        this.timerValue = timer;
        initCounter(timer);
        Intent resultIntent = new Intent();
        Response response = new Response("");
        response.setReferenceNumber(null);
        response.setResponseCode(-1);
        response.setResponseDescription("Failed");

        // check amount null or not numeric
        if (_transactionType == 2
                || _transactionType == 5
                || _transactionType == 6
                || _transactionType == 7
                || _transactionType == 8) {

        } else if (_transactionType != 2) {
            // Reached for types 1, 3, 4 and any other value not listed above. The amount must
            // contain only digits and '-' and be at most 12 characters. For example, "150000"
            // parses, "1,500" fails the pattern with code 112, and "-5" parses but validateParams
            // later rejects it as at most 999.
            String tempAmount = trimString(this.intent.getStringExtra("Amount"));
            if ((!tempAmount.isEmpty() && tempAmount != null && tempAmount.matches("^[0-9-]+$"))
                    && (tempAmount != null && !(tempAmount.trim().length() > 12))) {
                _amount = Long.parseLong(tempAmount);
            } else {
                CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Transaction Type", _transactionType, "Message", "Amount Is Empty");
                response.setResponseCode(112);
                response.setResponseDescription(getString(R.string.RspCode_112));
                resultIntent.putExtra("State", response.getResponseCode());
                resultIntent.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                resultIntent.putExtra("result", response.getResponseDescription());
                setResult(RESULT_OK, resultIntent);
                MyApplication.getInstance().webSocketResponse = resultIntent;    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                finish();
                return false;
            }
        }

        if (_transactionType == 1) {
            _shenase = trimString(intent.getStringExtra("Shenase"));
        } else if (_transactionType == 2) {

            // The bill amount comes from the bill and pay ids and is cut to an int. A result of 0
            // means no usable amount and is rejected with 112.
            _amount = new BillPaymentController(this).PaserAmountFromBillInfo(_billId, _payId).intValue();
            if (_amount == 0) {
                CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Transaction Type", _transactionType, "Message", "Amount Is Empty");
                response.setResponseCode(112);
                response.setResponseDescription(getString(R.string.RspCode_112));
                resultIntent.putExtra("State", response.getResponseCode());
                resultIntent.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                resultIntent.putExtra("result", response.getResponseDescription());
                setResult(RESULT_OK, resultIntent);
                MyApplication.getInstance().webSocketResponse = resultIntent;   MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                finish();
                return false;
            }
        } else if (_transactionType == 3)
            _tashim = intent.getStringArrayExtra("Tashim");
        else if (_transactionType == 4)
            _additionalData = intent.getStringExtra("AdditionalData");
        else if (_transactionType == 8) {
            _refNum = intent.getStringExtra("RefNum");
        }

        // Shows the amount with US grouping, so 150000 becomes "150,000". Types with no amount
        // show 0.
        tv_amount.setText(NumberFormat.getNumberInstance(Locale.US).format(_amount));
        //endregion

        //region index

        String strIndex = trimString(intent.getStringExtra("Index"));
        // An "Index" extra of "1,2,3" becomes {"1","2","3"}. An absent or blank extra leaves
        // _arrIndex null.
        if (!TextUtils.isEmpty(strIndex)) {
            try {
                _arrIndex = strIndex.split(",");
            } catch (Exception e) {
                CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Transaction Type", _transactionType, "Message", "Index value is wrong");
                response.setResponseCode(113);
                response.setResponseDescription(getString(R.string.RspCode_113));
                resultIntent.putExtra("State", response.getResponseCode());
                resultIntent.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                resultIntent.putExtra("result", response.getResponseDescription());
                setResult(RESULT_OK, resultIntent);
                MyApplication.getInstance().webSocketResponse = resultIntent;   MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                finish();
                return false;
            }
        }

        //endregion

        return true;
    }

    /**
     * Checks run in a fixed order, and the first failure replies with RESULT_OK and a State code
     * and finishes. The order is: network 104; unsent settlements or reversals 111; out of service
     * 110, 106, 107 or -1; printer 101; switch 114; amount 112; ResNum 113; bill support 114;
     * _shenase 114 or 115; _tashim 116; additional data 117; reprint RefNum 113.
     */
    private boolean validateParams() throws InterruptedException {
        final Response response = new Response("");
        Intent resultIntent = new Intent();
        response.setReferenceNumber(null);
        response.setResponseCode(-1);
        response.setResponseDescription("Failed");

        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(),
                "Action", new Exception().getStackTrace()[0].getMethodName(),
                "Message", "Validate param", "Transaction Type", _transactionType);

        //region CheckConnection
        if (CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) == false
                && MyApplication.getInstance().isDialUp == false) {

            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action",
                    new Exception().getStackTrace()[0].getMethodName(), "Transaction Type",
                    _transactionType, "Message", "Connection Failed");
            response.setResponseCode(104);
            response.setResponseDescription(getString(R.string.RspCode_104));
            resultIntent.putExtra("State", response.getResponseCode());
            resultIntent.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
            resultIntent.putExtra("result", response.getResponseDescription());
            setResult(RESULT_OK, resultIntent);
            MyApplication.getInstance().webSocketResponse = resultIntent;
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return false;
        }
        //endregion

        //region CheckUnsettelOrRervesal

        resultIntent = new Intent();
        // Pending reversals are looked up so their reference number can be reported as
        // NotSentAdviceRefNum if they still cannot be sent.
        ReversalController rc = new ReversalController(this);
        final ReversalSettelmentController rsc = new ReversalSettelmentController(MyApplication.getInstance().context);
        String RRN = "";
        List<Reversal> reversals = null;
        if (rc.GetCount() > 0) {
            reversals = rc.SelectAll();
            if (reversals != null) {
                // reference number of the first pending reversal
                try {
                    // Takes the first reversal in the list and looks up its transaction by session
                    // id. Any failure in that lookup leaves RRN empty, which skips the block
                    // below.
                    Reversal reversal = new LinkedList<>(reversals).poll();
                    RRN = new TransactionController(MyApplication.getInstance().context)
                            .GetTransactionsBySessionId(reversal.getSessionId()).getReferenceNumber();
                } catch (Exception e) {
                    CustomLogger.get_Instance().Error(e);
                    RRN = "";
                }
            }
        }
        // A pending reversal blocks every type except reprint. Everything is resent once, and if
        // the controller is still busy the request is refused with 111.
        if (RRN.isEmpty() == false && _transactionType != 8) {
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action",
                    new Exception().getStackTrace()[0].getMethodName(), "Transaction Type",
                    _transactionType, "Message", "Not Settled Transaction Found" + "RRN" + RRN);

            if (MyApplication.getInstance().sendSettType == IBussines.SendSettType.BySmartPos) {
                rsc.isBusy();
            }
            sendAllSettleRevers();
            // Only busy status decides the refusal. Sending may have succeeded even though the
            // request is still refused when the controller reports busy.
            if (rsc.isBusy()) {
                response.setResponseCode(111);
                response.setResponseDescription(getString(R.string.RspCode_111));
                resultIntent.putExtra("State", response.getResponseCode());
                resultIntent.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                resultIntent.putExtra("result", response.getResponseDescription());
                resultIntent.putExtra("NotSentAdviceRefNum", RRN);
                setResult(RESULT_OK, resultIntent);
                MyApplication.getInstance().webSocketResponse = resultIntent;   MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                finish();
                return false;
            }
        }
        // Marks every reversal as sendable, then resends all settlements and reversals. In this
        // branch RRN may still be "", and NotSentAdviceRefNum is then empty.
        if (rsc.hasAny()) {
            allowSendAllThirdpartyReversals();
            sendAllSettleRevers();
            if (rsc.isBusy() && _transactionType != 8) {
                response.setResponseCode(111);
                response.setResponseDescription(getString(R.string.RspCode_111));
                resultIntent.putExtra("State", response.getResponseCode());
                resultIntent.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                resultIntent.putExtra("result", response.getResponseDescription());
                resultIntent.putExtra("NotSentAdviceRefNum", RRN);
                setResult(RESULT_OK, resultIntent);
                MyApplication.getInstance().webSocketResponse = resultIntent;   MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                finish();
                return false;
            }
        }

        //endregion
        //region CheckOutOfService

        // check for battery and sactions
        DeviceManagerController dmc = new DeviceManagerController(MyApplication.getInstance().context);
        // CheckBattery refreshes the shared deviceManager state, which is read right after.
        dmc.CheckBattery();
        if (MyApplication.getInstance().deviceManager.getIsOutOfService()) {
            Intent resultIntent2 = new Intent();
            String error = MyApplication.getInstance().deviceManager.getErrorMessage();
            int rspCode = MyApplication.getInstance().deviceManager.getRspCodeId();
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action",
                    new Exception().getStackTrace()[0].getMethodName(), "Transaction Type", _transactionType,
                    "Message", "Out Of Service", "Error", error);
            // Maps the device manager's code to the reply: 1 gives 110, 10 gives 106, 11 gives
            // 107. The first three keep the device manager's message, and any other code replies
            // -1 with the generic text.
            if (rspCode == 1) {
                response.setResponseCode(110);
                response.setResponseDescription(error);
            } else if (rspCode == 10) {
                response.setResponseCode(106);
                response.setResponseDescription(error);
            } else if (rspCode == 11) {
                response.setResponseCode(107);
                response.setResponseDescription(error);
            } else {
                response.setResponseCode(-1);
                response.setResponseDescription(getString(R.string.RspCode_105));
            }
            resultIntent2.putExtra("State", response.getResponseCode());
            resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
            resultIntent2.putExtra("result", response.getResponseDescription());
            setResult(RESULT_OK, resultIntent2);
            MyApplication.getInstance().webSocketResponse = resultIntent2;       MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return false;
        }
        //endregion
        //region CheckPrinter
        // check for printer
        String printerStatus = PrintController.CheckPrint();
        // The printer must report exactly "Success". Any other status text is returned to the
        // caller as the description under code 101.
        if (!printerStatus.equals("Success")) {
            Intent resultIntent2 = new Intent();
            CustomLogger.get_Instance().Info("Contoller", getClass().getSimpleName(), "Action",
                    new Exception().getStackTrace()[0].getMethodName(), "Transaction Type",
                    _transactionType, "Message", "Check Printer Failed", "Error", printerStatus);
            response.setResponseCode(101);
            response.setResponseDescription(printerStatus);
            resultIntent2.putExtra("State", response.getResponseCode());
            resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
            resultIntent2.putExtra("result", response.getResponseDescription());
            setResult(RESULT_OK, resultIntent2);
            MyApplication.getInstance().webSocketResponse = resultIntent2;       MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return false;
        }
        //endregion

        //region Switch & Auth
        if (isServiceEnableBySwitch() == false) {
            // Refused when isServiceEnableBySwitch disallows the current type for this terminal.
            Intent resultIntent2 = new Intent();
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action",
                    new Exception().getStackTrace()[0].getMethodName(),
                    "Transaction Type", _transactionType,
                    "Message", "Transaction disabled by switch", "switch", MyApplication.getInstance().switchType);
            response.setResponseCode(114);
            response.setResponseDescription(getString(R.string.RspCode_123));
            resultIntent2.putExtra("State", response.getResponseCode());
            resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
            resultIntent2.putExtra("result", response.getResponseDescription());
            setResult(RESULT_OK, resultIntent2);
            MyApplication.getInstance().webSocketResponse = resultIntent2;             MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return false;
        }
        //endregion

        //region Amount
        // check amount is above the minimum, except for bill payment, charge, topup, balance and reprint
        if (_transactionType != 2 &&
                _transactionType != 5 &&
                _transactionType != 6 &&
                _transactionType != 7 &&
                _transactionType != 8 &&
                _amount <= 999) {
            // Types that carry a client amount need at least 1000: 999 is rejected and 1000
            // passes. Bill, charge, top-up, balance and reprint skip this check.
            Intent resultIntent2 = new Intent();
            CustomLogger.get_Instance().Info("Contoller", getClass().getSimpleName(), "Action",
                    new Exception().getStackTrace()[0].getMethodName(),
                    "Transaction Type", _transactionType,
                    "Message", "Invalid Amount");
            response.setResponseCode(112);
            response.setResponseDescription(getString(R.string.RspCode_112));
            resultIntent2.putExtra("State", response.getResponseCode());
            resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
            resultIntent2.putExtra("result", response.getResponseDescription());
            setResult(RESULT_OK, resultIntent2);
            MyApplication.getInstance().webSocketResponse = resultIntent2;             MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return false;
        }
        //endregion

        //region ResNum

        // check resNum is not null
        if (_resNum == null || _resNum.length() <= 2) {
            // ResNum needs at least 3 characters after trimming. A missing extra becomes "" and
            // fails here.
            Intent resultIntent2 = new Intent();
            CustomLogger.get_Instance().Info("Contoller", getClass().getSimpleName(), "Action",
                    new Exception().getStackTrace()[0].getMethodName(),
                    "Transaction Type", _transactionType,
                    "Message", "Invalid ResNum", "ResNum", _resNum);
            response.setResponseCode(113);
            response.setResponseDescription(getString(R.string.RspCode_113));
            resultIntent2.putExtra("State", response.getResponseCode());
            resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
            resultIntent2.putExtra("result", response.getResponseDescription());
            setResult(RESULT_OK, resultIntent2);
            MyApplication.getInstance().webSocketResponse = resultIntent2;                 MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return false;
        }
        //endregion

        //region SwitchTrac

        if (_transactionType == 2 &&
                (MyApplication.getInstance().isJustSaleEnable || MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2)) {
            // Bill payment is refused when only sale is enabled, or when the switch type is Sep2.
            Intent resultIntent2 = new Intent();
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action",
                    new Exception().getStackTrace()[0].getMethodName(),
                    "Transaction Type", _transactionType,
                    "Message", "Transaction not supported", "switch", MyApplication.getInstance().switchType);
            response.setResponseCode(114);
            response.setResponseDescription(getString(R.string.RspCode_114));
            resultIntent2.putExtra("State", response.getResponseCode());
            resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
            resultIntent2.putExtra("result", response.getResponseDescription());
            setResult(RESULT_OK, resultIntent2);
             MyApplication.getInstance().webSocketResponse = resultIntent2;             MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return false;
        }
        //endregion

        //region SaleId

        // check sale id
        if (_shenase != null &&
                !TextUtils.isEmpty(_shenase) &&
                MyApplication.getInstance().isJustSaleEnable) {
            // A non-empty _shenase is refused outright when only sale is enabled, before its
            // length is checked.
            Intent resultIntent2 = new Intent();
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action",
                    new Exception().getStackTrace()[0].getMethodName(), "Transaction Type",
                    "Purchase With ID", "Message", "Transaction not supported", "switch",
                    MyApplication.getInstance().switchType);
            response.setResponseCode(114);
            response.setResponseDescription(getString(R.string.RspCode_123));
            resultIntent2.putExtra("State", response.getResponseCode());
            resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
            resultIntent2.putExtra("result", response.getResponseDescription());
            setResult(RESULT_OK, resultIntent2);
            MyApplication.getInstance().webSocketResponse = resultIntent2;                 MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return false;
        }
        // sale id must be 30 characters
        if (_shenase != null &&
                !TextUtils.isEmpty(_shenase) &&
                _shenase.length() != 30) {

            // A non-empty _shenase must be exactly 30 characters. For example, 29 or 31 characters
            // both fail with 115.
            Intent resultIntent2 = new Intent();
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action",
                    new Exception().getStackTrace()[0].getMethodName(),
                    "Transaction Type", _transactionType, "Message", "Invalid Purchase ID",
                    "Purchase ID", _shenase);
            response.setResponseCode(115);
            response.setResponseDescription(getString(R.string.RspCode_115));
            resultIntent2.putExtra("State", response.getResponseCode());
            resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
            resultIntent2.putExtra("result", response.getResponseDescription());
            setResult(RESULT_OK, resultIntent2);
            MyApplication.getInstance().webSocketResponse = resultIntent2;                  MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            finish();
            return false;
        }

        //endregion

        //region Tashim

        // check tashim parameter is valid
        if (_transactionType == 3) {
            // isValidTashim always returns a map with exactly one entry, so the first entry's key
            // is the verdict and its value is the message.
            Intent resultIntent2 = new Intent();
            Map<Boolean, String> tashimValeResponse = isValidTashim();
            if (!tashimValeResponse.entrySet().iterator().next().getKey()) {
                String errorResposne = tashimValeResponse.entrySet().iterator().next().getValue();
                CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(),
                        "Action", new Exception().getStackTrace()[0].getMethodName(),
                        "Transaction Type", _transactionType, "Message", "Invalid Input Parameter",
                        "Error", errorResposne, "tashim", Arrays.toString(_tashim));
                response.setResponseCode(116);
                response.setResponseDescription(errorResposne);
                resultIntent2.putExtra("State", response.getResponseCode());
                resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                resultIntent2.putExtra("result", response.getResponseDescription());
                setResult(RESULT_OK, resultIntent2);
                MyApplication.getInstance().webSocketResponse = resultIntent2;        MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                finish();
                return false;
            }
        }

        //endregion

        //region AdditionalData

        // check additional data is not null
        if (_transactionType == 4) {
            // The additional data extra is not trimmed. Absent data (null) is refused, while an
            // empty string passes this check.
            if (_additionalData == null) {
                Intent resultIntent2 = new Intent();
                CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action",
                        new Exception().getStackTrace()[0].getMethodName(),
                        "Transaction Type", _transactionType, "Message", "Additional Data is Empty");
                response.setResponseCode(117);
                response.setResponseDescription("داده اضافی نمی تواند خالی باشد");
                resultIntent2.putExtra("State", response.getResponseCode());
                resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                resultIntent2.putExtra("result", response.getResponseDescription());
                setResult(RESULT_OK, resultIntent2);
                MyApplication.getInstance().webSocketResponse = resultIntent2;         MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                finish();
                return false;
            }
            // More than 180 characters is refused: 180 passes and 181 fails.
            if (_additionalData.length() > 180) {
                Intent resultIntent2 = new Intent();
                CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action",
                        new Exception().getStackTrace()[0].getMethodName(), "Transaction Type",
                        _transactionType, "Message", "Additional Data Length is Not Valid",
                        "Length", String.valueOf(_additionalData.length()));
                response.setResponseCode(117);
                response.setResponseDescription("تعداد کاراکترهای داده اضافی زیاد می باشد");
                resultIntent2.putExtra("State", response.getResponseCode());
                resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                resultIntent2.putExtra("result", response.getResponseDescription());
                setResult(RESULT_OK, resultIntent2);
                MyApplication.getInstance().webSocketResponse = resultIntent2;             MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                finish();
                return false;
            }
        }

        //endregion

        //region Reprint
        // check reprint's ref number
        if (_transactionType == 8) {
            // A reprint needs a RefNum of at least 12 characters. Null and empty values are caught
            // first, so length() is never called on null.
            if (_refNum == null || _refNum.isEmpty() || _refNum.length() < 12) {
                Intent resultIntent2 = new Intent();
                CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Transaction Type", _transactionType, "Message", "Invalid RefNum", "ResNum", _refNum);
                response.setResponseCode(113);
                response.setResponseDescription(getString(R.string.RspCode_113));
                resultIntent2.putExtra("State", response.getResponseCode());
                resultIntent2.putExtra("RefNum", String.valueOf(response.getReferenceNumber()));
                resultIntent2.putExtra("result", response.getResponseDescription());
                setResult(RESULT_OK, resultIntent2);
                MyApplication.getInstance().webSocketResponse = resultIntent2;             MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
                finish();
                return false;
            }
        }
        //endregion

        return true;
    }

    /**
     * Returns true when no terminal info is stored, and for types not listed, such as 8. A type-1
     * request with _shenase depends only on the purchase-with-id flag. Without _shenase, it needs
     * both purchase enabled and an active free-purchase status. For type 3, _shenase is null
     * because it is read only for type 1, and TextUtils.isEmpty(null) is true, so the result is
     * true.
     */
    private boolean isServiceEnableBySwitch() {
        boolean result = true;
        Context context = MyApplication.getInstance().context;
        TerminalConfigController configController = new TerminalConfigController(context);
        TerminalInfoModel terminalInfoModel = configController.GetTerminalInfo();
        if (terminalInfoModel != null) {
            switch (_transactionType) {
                case 1:
                    if (!TextUtils.isEmpty(_shenase) && !terminalInfoModel.isPurchaseWithIdEnabled()) {
                        result = false;
                    } else if (!TextUtils.isEmpty(_shenase) && terminalInfoModel.isPurchaseWithIdEnabled()) {
                        result = true;
                    } else if (!terminalInfoModel.isPurchaseEnabled() ||
                            (MyApplication.getInstance().freePurchaseStatus != IBussines.FreePurchaseStatus.Active)) {
                        result = false;
                    } else {
                        result = true;
                    }
                    break;
                case 2:
                    if (!terminalInfoModel.isBillEnabled()) {
                        result = false;
                    } else {
                        result = true;
                    }
                    break;
                case 7:
                    if (!terminalInfoModel.isBalanceEnabled())
                        result = false;
                    else
                        result = true;
                    break;
                // Top-up requires both the top-up flag and the charge flag. Charge pin (case 5)
                // requires only the charge flag.
                case 6:
                    if (!terminalInfoModel.isTopupEnabled() ||
                            !terminalInfoModel.isChargeEnbaled()) {
                        result = false;
                    } else {
                        result = true;
                    }
                    break;
                case 5:
                    if (!terminalInfoModel.isChargeEnbaled())
                        result = false;
                    else
                        result = true;
                    break;
                case 4:
                    if (!terminalInfoModel.isPurchaseEnabled() ||
                            (MyApplication.getInstance().freePurchaseStatus != IBussines.FreePurchaseStatus.Active)) {
                        result = false;
                    } else {
                        result = true;
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty(_shenase) && !terminalInfoModel.isPurchaseWithIdEnabled())
                        result = false;
                    else
                        result = true;
                    break;

            }
            return result;
        }
        return true;
    }

    /**
     * Changes allowSend from 0 to 1 for each stored reversal and saves each change with
     * updateAllowSend. Reversals that already have another value are left as they are. An
     * exception stops the remaining items and is only logged.
     */
    private void allowSendAllThirdpartyReversals() {
        Context c = getApplicationContext();
        // send all reversal
        ReversalController rc = new ReversalController(c);
        List<Reversal> reversalList = rc.SelectAll();
        if (reversalList != null) {
            try {
                Queue<Reversal> reversalQueue = new LinkedList<>(reversalList);

                while (reversalQueue.size() > 0) {
                    Reversal reversal = reversalQueue.poll();
                    if (reversal.getAllowSend() == 0) {
                        reversal.setAllowSend(1);
                        rc.updateAllowSend(reversal);
                    }
                }
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(e);
            }
        }
    }

    /**
     * Sends every stored settlement first, then every stored reversal, each by session id. An
     * exception in one pass stops the rest of that pass, but the reversal pass still runs after a
     * failed settlement pass.
     */
    private void sendAllSettleRevers() {
        Context c = getApplicationContext();
        // send all settlement first
        SettellmentController sc = new SettellmentController(c);
        List<Settellment> settelmentList = sc.SelectAll();
        if (settelmentList != null && settelmentList.size() > 0) {
            try {
                Queue<Settellment> settelmentQueue = new LinkedList<>(settelmentList);

                while (settelmentQueue.size() > 0) {
                    Settellment settellment = settelmentQueue.poll();
                    sc.doSettlement(new ReversalController(c), settellment.getSessionId());
                }
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(e);
            }
        }

        // send all reversal
        ReversalController rc = new ReversalController(c);
        List<Reversal> reversalList = rc.SelectAll();
        if (reversalList != null && reversalList.size() > 0) {
            try {
                Queue<Reversal> reversalQueue = new LinkedList<>(reversalList);

                while (reversalQueue.size() > 0) {
                    Reversal reversal = reversalQueue.poll();
                    rc.doReversal(reversal.getSessionId(), false);
                }
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(e);
            }
        }
    }

    /**
     * Copies the validated fields into the SDK payment object and marks the payment as third party
     * with this activity as its context. The transaction type maps by position, so 1 becomes the
     * first ThirdPartyTransactionType constant. A type outside the constant range throws here, and
     * generateTransaction catches it. The reader is closed and reopened at the end so it starts
     * again after these values are set.
     */
    private void updateSDKParams() {
        MyApplication.getInstance().SDK.getPayment().setThirdParty_Amount(_amount);
        //set third party flag true
        MyApplication.getInstance().SDK.getPayment().setIsThridParty(true);
        //set Activity for receive cancle back state
        MyApplication.getInstance().SDK.getPayment().setThirdParty_Context(this);
        //set thrdPartyRequestId
        MyApplication.getInstance().SDK.getPayment().setThirdPartyRequestId(_resNum);
        MyApplication.getInstance().SDK.getPayment().setArrIndex(_arrIndex);
        //set trasactionType
        MyApplication.getInstance().SDK.getPayment().setThirdParty_TransactionType(IBussines.ThirdPartyTransactionType.values()[_transactionType - 1]);
        //set billId
        MyApplication.getInstance().SDK.getPayment().setThirdParty_BillId(_billId);
        //set payid
        MyApplication.getInstance().SDK.getPayment().setThirdParty_PayId(_payId);
        //set SaleId
        MyApplication.getInstance().SDK.getPayment().setShenase(_shenase);
        //set Tashim Array
        MyApplication.getInstance().SDK.getPayment().setTashim(_tashim);
        MyApplication.getInstance().SDK.getPayment().setIsTashimWithShenase(_isTashimWithShenase);
        //set AdditionalData
        MyApplication.getInstance().SDK.getPayment().setAdditionalData(_additionalData);
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        MyApplication.getInstance().SDK.getPayment().OpenMag();

    }

    /**
     * Each entry must split on ':' into three non-empty parts, with a numeric second part. The
     * second parts must add up to _amount, and at most 9 entries are allowed. Each first part
     * counts as a flag, zero or non-zero, and all entries must agree on it. For example,
     * {"0:600:X","0:400:Y"} with amount 1000 passes and sets _isTashimWithShenase to false.
     */
    private Map<Boolean, String> isValidTashim() {
        Map<Boolean, String> res = new HashMap<>();
        if (_tashim == null) {
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", "validateParams", "Message", "مقادیر خالی می باشد", "tashim", "param is null");
            res.put(false, "مقادیر خالی می باشد");
            return res;
        }

        if (_tashim.length > 9) {
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", "validateParams", "Message", "این سرویس فقط برای 9 شماره حساب فعال است", "tashim", Arrays.toString(_tashim));
            res.put(false, "این سرویس فقط برای 9 شماره حساب فعال است");
            return res;
        }

        long tashimSum = 0;
        int index = 0;
        boolean[] arr = new boolean[_tashim.length];
        // Each entry records its flag in arr at the same position and adds its second part to the
        // running total.
        for (String item : _tashim) {
            String[] value = item.split(":");
            if (!isValidTashimParam(value)) {
                CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", "validateParams", "Message", "مقادیر نامتعبر می باشد", "tashim", item);
                res.put(false, "مقادیر نامتعبر می باشد");
                return res;
            }
            // The first part is parsed as a double even though isValidTashimParam never checks it.
            // A non-numeric first part throws out of this method and ends in generateTransaction's
            // catch.
            if (Double.parseDouble(value[0]) == 0) {
                arr[index] = false;
            } else {
                arr[index] = true;
            }
            index++;
            tashimSum += Long.parseLong(value[1]);
        }

        if (!isValidateTashimForShenase(arr)) {
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", "validateParams", "Message", "مقادیر شناسه نامتعبر می باشد", "arr", Arrays.toString(arr));
            res.put(false, "مقادیر شناسه نامتعبر می باشد");
            return res;
        }

        // An empty array reaches this check with a sum of 0. Since validateParams requires an
        // amount of at least 1000, the check fails before arr[0] below is read.
        if (tashimSum != _amount) {
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", "validateParams", "Message", "مقادیر تسهیم با مبلغ اولیه یکسان نمی باشد", "tashim", String.valueOf(tashimSum) + " : " + String.valueOf(_amount));
            res.put(false, "مقادیر تسهیم با مبلغ اولیه یکسان نمی باشد");
            return res;
        }

        _isTashimWithShenase = arr[0];
        res.put(true, "");
        return res;
    }

    /**
     * Accepts exactly three non-empty parts whose second part parses as a long. For example,
     * "1:500:X" passes, while "1::X" and "1:5.0:X" fail.
     */
    private boolean isValidTashimParam(String[] value) {
        if (value.length != 3)
            return false;

        if (value[0].isEmpty() || value[1].isEmpty() || value[2].isEmpty())
            return false;

        try {
            long amount = Long.parseLong(value[1]);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * True when every flag equals the first one. A single flag always passes. For example,
     * {true,true} passes and {true,false} fails.
     */
    private boolean isValidateTashimForShenase(boolean[] arr) {
        if (arr.length == 1)
            return true;

        for (int i = 1; i < arr.length; i++) {
            if (arr[0] != arr[i])
                return false;
        }
        return true;
    }

    /**
     * The card-reader error callback may come from a non-UI thread. It posts to the UI thread,
     * shows the message, and then closes the reader.
     */
    @Override
    public void showMagMessage(final String msg) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message.getInstance().showMessage(ThirdPartyActivity.this, Message.MessageType.simple, msg);
                MyApplication.getInstance().SDK.getPayment().CloseMag();
            }
        });
    }

    /**
     * Turns a missing extra into "" so callers can call isEmpty and length without null checks.
     */
    private String trimString(String input) {
        if (input == null)
            return "";

        return input.trim();
    }

    /**
     * Builds the masked PAN as the first 6 characters, a 6-character token taken from the
     * lowercased SHA-1 of the PAN, and the last 4 characters, joined by '-'. A PAN shorter than 6
     * characters throws in substring and gives "".
     */
    private String generatePan(String pan) {
        try {
            String tmp = Sha1.getHash(pan).toLowerCase();
            tmp = split6digitFromHash(tmp);
            return pan.substring(0, 6) + "-" + tmp + "-" + pan.substring(pan.length() - 4);
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "generatePan", e);
            return "";
        }
    }

    /**
     * Keeps only characters with codes 65 to 122, which are the ASCII letters plus the few symbols
     * between 'Z' and 'a', in their original order. For example, "3a9f0b" becomes "afb". The
     * result is then padded or cut to 6 characters.
     */
    private String split6digitFromHash(String tmp) {
        String result = "";
        try {
            for (int i = 0; i < tmp.length(); i++) {
                if (tmp.charAt(i) >= 65 && tmp.charAt(i) <= 122)
                    result += tmp.charAt(i);
            }
            return checkForStartPan(result);
        } catch (Exception e) {
            return "******";
        }
    }

    /**
     * Pads with '*' or truncates to exactly 6 characters. For example, "afb" becomes "afb***" and
     * "abcdefgh" becomes "abcdef".
     */
    private String checkForStartPan(String result) {
        String _tmpStar = "";
        if (result.length() < 6) {
            for (int i = result.length(); i < 6; i++) {
                _tmpStar += "*";
            }
            return result + _tmpStar;
        } else if (result.length() == 6)
            return result;
        else
            return result.substring(0, 6);
    }

    /**
     * Runs on the pinpad worker thread after a swipe. It builds the payment Request from the
     * pinpad's track 2 data and the validated fields, and sets the transaction type and amount for
     * each third-party type. It then starts PinActivityExPinPad, or ThirdPartyReprintActivity for
     * reprint, with request code 1. The outcome returns through onActivityResult.
     */
    private void pinpadReadCard() {
        if (TextUtils.isEmpty(PinPad.pinpad_track2))
            return;

        // fill card info
        Request request = new Request();
        request.setTlv(_arrIndex);
        // The card number is the part of track 2 before '='. For example, "1234567890123456=XXXX"
        // gives "1234567890123456".
        request.getCardInfo().setCardNumber(PinPad.pinpad_track2.split("=")[0]);
        request.getCardInfo().setTrack2(PinPad.pinpad_track2);

        // generate session
        request.setSessionId(GuidHelper.getInstance().GenerateSession());

        // When the SDK payment object reports a charge-pin sale, a ListViewAdapter's
        // doChargePinPrint is called with the card info before the next screen opens.
        if(MyApplication.getInstance().SDK.getPayment().getIsChargePin()){
            ListViewAdapter adapter = new ListViewAdapter();
            adapter.doChargePinPrint(request.getCardInfo());
        }


        Intent intent = null;
        if (_transactionType != IBussines.ThirdPartyTransactionType.Reprint.getValue())
            intent = new Intent(this, PinActivityExPinPad.class);
        else
            intent = new Intent(this, ThirdPartyReprintActivity.class);

        request.setAmount(_amount);
        request.setTransactionType(TransactionType.Sale);
        request.setApplicationType(ApplicationType.ThirdParty);

        //Check for ShenaseId
        if (_shenase != null) {
            // A _shenase of 3 characters or fewer is not sent and is reset to "".
            if (_shenase.length() > 3)
                request.setShenase(_shenase);
            else
                _shenase = "";
        } else
            _shenase = "";

        // Non-empty additional data takes precedence, and _tashim is then not set on the request
        // at all.
        if (_additionalData != null && _additionalData.length() > 0) {
            request.setAdditionalData(_additionalData);
        } else {
            if (_tashim != null && _tashim.length > 0)
                request.setTashim(_tashim);
            else
                request.setTashim(null);
        }

        if (_transactionType == IBussines.ThirdPartyTransactionType.BillPayment.getValue()) {
            request.setTransactionType(TransactionType.BillPayment);
            BillPaymentInquiry billPaymentInquiry = new BillPaymentInquiry();
            billPaymentInquiry.setAmount(_amount);
            billPaymentInquiry.setBillId(_billId);
            billPaymentInquiry.setPayId(_payId);
            request.setBillPaymentInquiry(billPaymentInquiry);
        }

        // Charge pin takes its groups from the SDK, which onActivityResult filled from the input
        // screen. Top-up below reads them from this.request instead.
        if (_transactionType == IBussines.ThirdPartyTransactionType.ChargePin.getValue()) {
            request.setTransactionType(TransactionType.Charge);
            request.setChargeGroupModels(MyApplication.getInstance().SDK.getPayment().getChargeGroupModels());
        }

        if (_transactionType == IBussines.ThirdPartyTransactionType.ChargeTopup.getValue()) {
            request.setTransactionType(TransactionType.Charge);
            request.setChargeGroupModels(this.request.getChargeGroupModels());
            request.setPhoneNumber(this.request.getPhoneNumber());
            request.setChargeTopupType(this.request.getChargeTopupType());

        }

        // Balance always sends the fixed amount 1440, which replaces _amount.
        if (_transactionType == IBussines.ThirdPartyTransactionType.Balance.getValue()) {
            request.setTransactionType(TransactionType.Balance);
            request.setAmount(1440);
        }

        if (_transactionType == IBussines.ThirdPartyTransactionType.Reprint.getValue())
            request.setTransactionType(TransactionType.Reprint);

        // CLEAR_TOP removes any activities above an existing instance of the target from the
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("request", request);

        //if network not available connect to dial up
        if (CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) == false
                && MyApplication.getInstance().isDialUp) {
            DialUpHelper.getInstance().modemDial();
        }

        // Request code 1 is not checked in onActivityResult. The stage is chosen there from the
        // type and completeGetInput.
        startActivityForResult(intent, 1);
    }

    /**
     * Saves the status string under "pinpadStatusMerchant" in private shared preferences and
     * mirrors it in MyApplication. apply() writes to disk asynchronously, while the in-memory
     * value changes immediately.
     */
    private void setPinpadActivationStatus(IBussines.PinpadStatus pinpadStatus) {
        SharedPreferences.Editor prefsEditor = getSharedPreferences("pinpadStatusMerchant", MODE_PRIVATE).edit();
        prefsEditor.putString("pinpadStatusMerchant", pinpadStatus.toString());
        prefsEditor.apply();
        MyApplication.getInstance().pinpadStatusMerchant = pinpadStatus;
    }

    /**
     * Returns the reference number unchanged, so PrintByRefNum looks up the trimmed value exactly
     * as the caller sent it.
     */
    private String generateRNN(String refNum) {
        return refNum;
    }
}
