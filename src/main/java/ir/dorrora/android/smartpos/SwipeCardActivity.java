/*
 * Shows the card-swipe screen for a payment request passed in the launching intent, copies its
 * amount and charge details into the shared payment SDK state and restarts the magnetic-stripe
 * reader. onCreate runs initParam, setSDKParam and validateParam in that order. validateParam
 * sends the user back to the idle screen with a message when a check fails: the network is down
 * and dial-up is off, a pending reversal settlement is busy, the device is out of service, or the
 * printer check fails. A 60-second countdown, the on-screen back button and the hardware back key
 * also return to idle. onDestroy cancels the timer and clears the swipe-screen flag that
 * setSDKParam sets on the shared payment object.
 */
package ir.dorrora.android.smartpos;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Controller.DeviceManagerController;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.ReversalSettelmentController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Framework.AndroidHelper.GifImageView;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Interface.MagCallbackError;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.Reversal;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.A920.PinPad;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public class SwipeCardActivity extends BaseActivity implements MagCallbackError {


    Intent intent;
    Request request;
    LinearLayout linearLayout;
    LinearLayout linAmount;
    TextView tv_amount;
    TextView tv_amountTitle;
    TextView tv_currency;
    TextView tv_transactionTitle;
    TextView tv_hint;
    private CountDownTimer countDownTimer;
    private long timerValue;
    TextView tv_msgInsertCard;
    BootstrapButton btn_Back;
    long _amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_card);

        MyApplication.getInstance().SDK.getInitialize().disableNavigationKeyForGood(false);
        // This flag is set before the early return for a missing request, so it holds even when
        // the screen leaves at once.
        MyApplication.getInstance().posIsBusy = true;

        intent = getIntent();

        GifImageView gifImageInsertCard = findViewById(R.id.GifImageView);
        gifImageInsertCard.setGifImageResource(R.drawable.ic_draw_card_2);
        linearLayout = findViewById(R.id.linAmountAnimate);

        tv_amount = findViewById(R.id.tv_amount);
        tv_amountTitle = findViewById(R.id.tv_amountTitle);
        tv_currency = findViewById(R.id.tv_currency);
        tv_transactionTitle = findViewById(R.id.tv_transactionatype);
        tv_hint = findViewById(R.id.tvHint);

        // The optional hint comes from application-wide state, not from the request.
        if (MyApplication.getInstance().hasHint) {
            tv_hint.setText(MyApplication.getInstance().messageHint);
            tv_hint.setVisibility(View.VISIBLE);
        } else {
            tv_hint.setVisibility(View.GONE);
        }

        btn_Back = findViewById(R.id.btn_back);
        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterBack();
            }
        });
        linAmount = findViewById(R.id.linAmount);

        // Without the "request" extra there is nothing to charge, so the screen logs and goes to
        // idle before the timer starts or the reader opens.
        request = (Request) getIntent().getSerializableExtra("request");
        if (request == null) {
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "OnCreate", "Message", "Request object is empty");
            NextState(IdleActivity.class.getName(), null);
            return;
        }
        // Order matters: initParam fills _amount, setSDKParam then pushes it to the payment SDK,
        // and validateParam runs last, after the reader is already open.
        initParam();

        setSDKParam();

        validateParam();
    }

    /**
     * Starts the 60,000 ms timeout and formats the amount with US grouping, so 1500000 shows as
     * "1,500,000". The title changes only for ChargeTopup; any other type keeps the layout's
     * default title.
     */
    private void initParam() {

        timerValue = 60000;
        initCounter(timerValue);

        _amount = request.getAmount();

        tv_amount.setText(NumberFormat.getNumberInstance(Locale.US).format(_amount));

        if (MyApplication.getInstance().SDK.getPayment().getTransactionType() == IBussines.TransactionType.ChargeTopup) {
            tv_transactionTitle.setText(getResources().getString(R.string.directcharge));
        }
    }

    /**
     * Copies the request's amount, charge groups, phone number and top-up type into the shared
     * payment object, and marks the swipe screen as active.
     */
    private void setSDKParam() {
        MyApplication.getInstance().SDK.getPayment().setPayment_Amount(_amount);
        MyApplication.getInstance().SDK.getPayment().setChargeGroupModels(request.getChargeGroupModels());
        MyApplication.getInstance().SDK.getPayment().setPhoneNumber(request.getPhoneNumber());
        MyApplication.getInstance().SDK.getPayment().setChargeTopupType(request.getChargeTopupType());
        MyApplication.getInstance().SDK.getPayment().setIsSwipeCardActivity(true);

        // Closing before opening restarts the magnetic reader even if an earlier screen left it
        // open.
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        MyApplication.getInstance().SDK.getPayment().OpenMag();


    }

    /**
     * Runs the pre-transaction checks in sequence. In each case except the printer check, the
     * first failing check navigates to idle with its message and returns. The local response
     * object is only changed by the printer failure, which sets code 101.
     */
    private void validateParam() {
        String referenceNumer = "";
        Response response = new Response("");
        response.setReferenceNumber(null);

        response.setResponseCode(-1);
        response.setResponseDescription("Failed");

        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Message", "Validate param");

        // Being offline is only fatal when dial-up mode is also off.
        if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && !MyApplication.getInstance().isDialUp) {

            final Intent i = new Intent();
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Message", "Connection Failed");
            NextState(IdleActivity.class.getName(), null, getString(R.string.RspCode_104));


            return;
        }

        final Intent i = new Intent();

        ReversalController controller = new ReversalController(this);

        ReversalSettelmentController controllerREV = new ReversalSettelmentController(MyApplication
                .getInstance().context);
        // Only the first stored reversal is examined. Its session id is used to look up the
        // matching transaction's reference number. Any exception in this lookup is logged and
        // leaves referenceNumer empty, which skips the settlement check below.
        if (controller.GetCount() > 0) {
            List<Reversal> reversals = controller.SelectAll();
            if (reversals != null) {
                try {
                    Queue<Reversal> reservalQueue = new LinkedList<>(reversals);

                    Reversal reversal = reservalQueue.poll();
                    TransactionController transactionController = new TransactionController(MyApplication.getInstance()
                            .context);

                    referenceNumer = transactionController.GetTransactionsBySessionId(reversal
                            .getSessionId()).getReferenceNumber();

                } catch (Exception ex) {
                    CustomLogger.get_Instance().Error(ex);
                }
            }
        }
        // When an unsettled transaction is found, the screen is abandoned with RspCode_111 while
        // the settlement controller reports busy.
        if (!referenceNumer.isEmpty()) {
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Message", "Not Settled Transaction Found" +
                    "RRN" + referenceNumer);

            if (MyApplication.getInstance().sendSettType == IBussines.SendSettType.BySmartPos) {

                controllerREV.isBusy();
            }

            if (controllerREV.isBusy()) {
                NextState(IdleActivity.class.getName(), null, getString(R.string.RspCode_111));

                return;
            }
        }

        DeviceManagerController deviceManagerController = new DeviceManagerController(MyApplication
                .getInstance().context);

        // The battery check runs before the out-of-service flag is read.
        deviceManagerController.CheckBattery();

        if (MyApplication
                .getInstance().deviceManager.getIsOutOfService()) {

            final Intent j = new Intent();
            String message = MyApplication.getInstance().deviceManager.getErrorMessage();
            int rspCodeID = MyApplication.getInstance().deviceManager.getRspCodeId();
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Message", "Out Of Service", "Error", message);

            // Codes 1, 10 and 11 show the device manager's own error message. Any other code shows
            // the generic RspCode_105 text.
            if (rspCodeID == 1) {
                NextState(IdleActivity.class.getName(), null, message);


                return;
            } else if (rspCodeID == 10) {


                NextState(IdleActivity.class.getName(), null, message);

                return;
            } else if (rspCodeID == 11) {

                NextState(IdleActivity.class.getName(), null, message);

                return;
            } else {
                NextState(IdleActivity.class.getName(), null, getString(R.string.RspCode_105));

                return;
            }
        }


        //Check Printing

        String msg = PrintController.CheckPrint();

        // Any result other than "Success" is treated as a printer problem, and its text is shown
        // to the user unchanged.
        if (!msg.equals("Success")) {

            Intent newIntent = new Intent();
            CustomLogger.get_Instance().Info("Contoller", getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Message", "Check Printer Failed", "Error", msg);
            response.setResponseCode(101);
            response.setResponseDescription(msg);
            NextState(IdleActivity.class.getName(), null, msg);


        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }


    // Returns to the idle screen when the time runs out
    private void initCounter(long time) {
        // Cancelling a previous timer first leaves only one countdown able to fire.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The timer ticks every second, but onTick does nothing. Only onFinish acts, returning to
        // idle with RspCode_98.
        countDownTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", "initCounter", "Message", "Timed out");
                NextState(IdleActivity.class.getName(), null, getString(R.string.RspCode_98));


            }
        }.start();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key takes the same exit path as the on-screen back button.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                enterBack();
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }


    @Override
    public void showMagMessage(String s) {

    }


    /**
     * When an external pin pad with a card reader is in use, this sets its cancel flag and waits
     * 150 ms. It then runs pinpad_Idle on a separate thread, off the UI thread. In every case it
     * logs and goes to idle with RspCode_118.
     */
    private void enterBack() {
        if (MyApplication.getInstance().isPinPadEnable && PinPad.hasMSRModule) {
            PinPad.isPosCanceled = true;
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

        CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", "enterBack", "Message", "click back button");
        NextState(IdleActivity.class.getName(), null, getString(R.string.RspCode_118));
    }


    /**
     * Cancelling the timer here stops its onFinish from calling NextState after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Clears the swipe-screen flag that setSDKParam set on the shared payment object.
        MyApplication.getInstance().SDK.getPayment().setIsSwipeCardActivity(false);

        super.onDestroy();
    }
}
