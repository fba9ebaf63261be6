/*
 * Collects a card PIN on the terminal's internal PIN pad for the request passed in the launching
 * intent, then hands that request on to PaymentActivity. onCreate checks the request, the sale
 * amount and network reachability. It then calls setIntialize, which builds the 16-byte PAN input
 * and starts RunThreadPinPad to open the pad and wait for the PIN block on a worker thread. The
 * block returns through handler on the main thread and is stored in the request's card info.
 * Failures either return a result to a third-party caller or call CloseMag and move to
 * IdleActivity.
 */
package ir.dorrora.android.smartpos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pax.dal.IPed;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedType;
import com.pax.dal.entity.EPinBlockMode;

import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.CardInfo;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.A920.Helper.getObject;
import ir.dorrora.android.SDK.A920.Payment;

import java.text.NumberFormat;
import java.util.Locale;

public class PinActivity extends BaseActivity {
    Intent intent;
    String _controllerName;
    Request request;
    Response response;
    private IPed ped;
    private EPedType type;
    /**
     * Raw PIN block from the last getPinBlock call; it is also the object sent to handler.
     */
    byte[] result = null;
    /**
     * Input for getPinBlock: four zero bytes followed by twelve PAN digit characters, filled by
     * setIntialize.
     */
    byte[] dataIn = new byte[16];

    LinearLayout mainLayout;
    TextView txtAmount;
    LinearLayout lin_warningMsg;
    Thread threadPinPad;
    TextView pwdTv;

    TextView txtAmount_title;

    /**
     * The activity is constructed on the main thread, so handleMessage runs there; the worker
     * thread posts what 0 with the PIN block as obj.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                String pin = "";
                try {
                    // Converts the block bytes to a string with bcdToStr; that string, not the raw
                    // bytes, is stored as the pin block.
                    pin = ConvertImpl.getInstance().bcdToStr((byte[]) msg.obj);
                } catch (Exception e) {
                    CustomLogger.get_Instance().Error(getClass().getSimpleName(), "Handler_Message", e);
                    final String message = getResources().getString(R.string.alert_pin_error);
                    // The error dialog is posted to the main looper; confirming it either returns
                    // a failure to a third-party caller or calls CloseMag and goes idle.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SweetAlertDialog dialog = new SweetAlertDialog(PinActivity.this);
                            dialog.setCancelable(false);
                            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (Payment.getInstance().getIsThridParty()) {
                                                doForThirdPartyFail();
                                            } else {
                                                Payment.getInstance().CloseMag();
                                                NextState(IdleActivity.class.getName(), null);
                                            }
                                        }
                                    })
                                    .setTitleText(message)
                                    .show();
                        }
                    });
                    return;
                }
                // The card info is fetched, updated and set back so the request carries the PIN
                // block into PaymentActivity.
                CardInfo cardInfo = request.getCardInfo();
                cardInfo.setPinBlock(pin);
                request.setCardInfo(cardInfo);

                //region ForMain
                if (request.getApplicationType() == ApplicationType.Main) {
                    // The Main application type replaces this screen through NextState, so no
                    // result comes back here.
                    NextState(PaymentActivity.class.getName(), request);
                    return;
                }
                //endregion

                //region ForAnother
                Intent intent = new Intent(PinActivity.this, PaymentActivity.class);
                // Other application types start PaymentActivity as a child with request code 10,
                // which onActivityResult matches to pass its response back.
                intent.putExtra("request", request);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                // Hides the PIN layout while the child activity runs.
                mainLayout.setVisibility(View.GONE);
                //endregion
            } else {
                // Any message other than what 0 with a non-null block, such as a null result from
                // getPinBlock, starts a new pad thread and a new entry prompt.
                RunThreadPinPad();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the third-party finish-enable status to false on every entry to this screen.
        MyApplication.getInstance().SDK.getPayment().setThirdParty_FininshEnableStatus(false);




        setContentView(R.layout.activity_pin);



        _controllerName = getClass().getSimpleName();

        intent = getIntent();
        request = (Request) getIntent().getSerializableExtra("request");

        // Without a request there is nothing to pay, so the screen leaves at once: a failure
        // result for third-party callers, otherwise IdleActivity.
        if (request == null) {
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");

            if (Payment.getInstance().getIsThridParty())
                doForThirdPartyFail();
            else
                NextState(IdleActivity.class.getName(), null);

            return;

        }
        long amount = request.getAmount();
        // Only a sale rejects a zero amount; a balance inquiry with amount 0 continues.
        if (request.getTransactionType() == TransactionType.Sale && amount == 0) {
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "Amount is zero");
            if (!Payment.getInstance().getIsThridParty())
                NextState(IdleActivity.class.getName(), null);
            else
                doForThirdPartyFail();

            return;
        }

        txtAmount = (TextView) findViewById(R.id.txtAmount);
        // US grouping, e.g. 1500000 is shown as 1,500,000.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        String formattedNumber = nf.format(amount);
        txtAmount.setText(formattedNumber);


        mainLayout = (LinearLayout) findViewById(R.id.linPin);
        txtAmount_title = (TextView) findViewById(R.id.tv_amount_title);
        // Balance keeps the layout's own title; every other type shows the amount label.
        if (request.getTransactionType() != TransactionType.Balance) {
            txtAmount_title.setText(getString(R.string.lbl_amount));
        }

        type = EPedType.INTERNAL;
        pwdTv = (TextView) findViewById(R.id.pwdTv);

        // The PIN is only requested when a connection exists or dial-up is enabled; setIntialize
        // has already started the pad thread before CloseMagExit runs for third-party payments.
        if (CheckNetworkConnection.isConnectionAvailable(this) || MyApplication.getInstance().isDialUp) {
            setIntialize();
            showBlankText();
            setAmountAnimate();
            if (MyApplication.getInstance().SDK.getPayment().getIsThridParty())
                MyApplication.getInstance().SDK.getPayment().CloseMagExit();
            return;
        }

        // With no link, third-party callers get response code 104 with RESULT_OK; others see a
        // message and go idle.
        if (Payment.getInstance().getIsThridParty())
            doForThirdPartyNetworkError();
        else {
            showMessage(getResources().getString(R.string.alert_network_connection_disconnect));
            NextState(IdleActivity.class.getName(), null);
        }

    }

    @Override public View onCreateView(String name, Context context, AttributeSet attrs) {


        return super.onCreateView(name, context, attrs);
    }
    private void setAmountAnimate() {
        LinearLayout linAmount = (LinearLayout) findViewById(R.id.linAmount);
        LinearLayout linBody = (LinearLayout) findViewById(R.id.linBody);






    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the child's response is added to the original launching intent, so the caller
        // gets its own extras back plus the response.
        if (resultCode == RESULT_OK && requestCode == 10) {
            response = (Response) data.getSerializableExtra("response");
            intent.putExtra("response", response);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 10) {
            // Any other result code from the child is passed straight back as RESULT_CANCELED with
            // the child's data.
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    void setIntialize() {
        String sourcePan = request.getCardInfo().getCardNumber();

        // A PAN shorter than 13 digits cannot supply 12 digits before the check digit, so entry is
        // refused.
        if (sourcePan.length() < 13) {
            if (Payment.getInstance().getIsThridParty())
                doForThirdPartyFail();
            else {
                SweetAlertDialog dialog = new SweetAlertDialog(this);
                dialog.setCancelable(false);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        NextState(IdleActivity.class.getName(), null);
                    }
                }).setTitleText("Invalid pan...").show();
            }
            return;
        }
        // rightmost 12 PAN digits, excluding the check digit
        String oldPan = sourcePan.substring(sourcePan.length() - 13, sourcePan.length() - 1);
        // Example: PAN 1234567890123456 has 16 digits, so substring(3, 15) gives 456789012345; its
        // 12 character bytes fill dataIn[4..15] after the four zero bytes, which fills all 16
        // bytes.
        byte[] pan = oldPan.getBytes();
        byte[] dataIn_ = new byte[16];
        // The field now points at this buffer, and later pad restarts from handler keep using it.
        dataIn = dataIn_;
        dataIn_[0] = 0;
        dataIn_[1] = 0;
        dataIn_[2] = 0;
        dataIn_[3] = 0;
        System.arraycopy(pan, 0, dataIn, 4, pan.length);

        RunThreadPinPad();
    }

    private void initPinPad() {
        try {


            // A failure anywhere in this block sets ped to null, so RunThreadPinPad skips
            // LunchPinPad, and doAfterCatch reports the error.
            ped = getObject.getIDals().getPed(type);
            try {
                // Digit positions are shuffled only for PinKeypadType.Random; errors in these
                // settings are logged but do not stop entry.
                if (MyApplication.getInstance().pinKeypadType == IBussines.PinKeypadType.Random)
                    ped.setKeyboardRandom(true);
                else
                    ped.setKeyboardRandom(false);

                ped.setIntervalTime(1, 0);
            } catch (Exception e) {
                e.printStackTrace();
                CustomLogger.get_Instance().Error(_controllerName, "setIntialize_thread", e);
            }

            // Key presses from the pad go to InputPinListener, which shows them masked in pwdTv.
            ped.setInputPinListener(new InputPinListener());

        } catch (Exception e) {
            ped = null;
            doAfterCatch(e);
        }
    }

    private void LunchPinPad() {
        try {
            // Blocks this worker thread until entry ends or 20000 ms pass, using key index 1, the
            // length list "4,4", dataIn as the PAN input and ISO 9564 format 0.
            result = ped.getPinBlock((byte) 0x01, "4,4", dataIn, EPinBlockMode.ISO9564_0, 20000);
            // The block, even if null, is handed to the main-thread handler.
            Message.obtain(handler, 0, result).sendToTarget();


        } catch (Exception e) {
            doAfterCatch(e);
        }
    }

    /**
     * Returns RESULT_CANCELED with result set to fail, after calling CloseMag.
     */
    private void doForThirdPartyFail() {
        Intent output = new Intent();
        output.putExtra("result", "fail");
        setResult(RESULT_CANCELED, output);
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        finish();
    }

    /**
     * Network failures are returned as RESULT_OK carrying response code 104, so the caller must
     * read the response code rather than the result code.
     */
    private void doForThirdPartyNetworkError() {
        response = new Response(request.getSessionId());
        response.setResponseCode(104);
        response.setResponseDescription("Network Error");
        intent.putExtra("response", response);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Third-party callers get response code 103 with the PIN error text inside RESULT_OK; others
     * call CloseMag and go to IdleActivity with the message.
     */
    private void doAfterCatch(Exception e) {
        CustomLogger.get_Instance().Error(_controllerName, "setIntialize_Main_Try", e);
        String message = getResources().getString(R.string.alert_pin_error);

        if (Payment.getInstance().getIsThridParty()) {
            response = new Response(request.getSessionId());
            response.setResponseCode(103);
            response.setResponseDescription(message);
            intent.putExtra("response", response);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Payment.getInstance().CloseMag();
            NextState(IdleActivity.class.getName(), null, message);

        }
    }

    void showBlankText() {
        lin_warningMsg = (LinearLayout) this.findViewById(R.id.lin_warningMsg);

        Animation anim = new AlphaAnimation(1.00f, 0.00f); // Change alpha from fully visible - to invisible

        anim.setDuration(1500); // duration - one and a half seconds
        anim.setInterpolator(new LinearInterpolator()); // do not alter
        // animation
        // rate
        anim.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        // With REVERSE and INFINITE repeat, one fade out and back in takes 3000 ms.
        anim.setRepeatMode(Animation.REVERSE); // Reverse animation at the end
        // so the button will fade back in

        lin_warningMsg.setAnimation(anim);

    }

    void RunThreadPinPad() {
        // Each call starts a new thread without joining the old one; restarts from handler only
        // happen after the earlier getPinBlock has returned.
        threadPinPad = null;

        threadPinPad = new Thread(new Runnable() {
            @Override
            public void run() {
                initPinPad();
                if (ped != null)
                    LunchPinPad();

            }
        });
        threadPinPad.start();
    }

    /**
     * Posts the text change to the UI thread, so pad callbacks may call it from another thread;
     * nothing is shown until onCreate has found pwdTv.
     */
    public void setContentText(String content) {
        Log.e("sa","sa");
        if (pwdTv != null) {
            final String content_ = content;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pwdTv.setText(content_);
                    pwdTv.setTextSize(50);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "onDestroy");
        super.onDestroy();
    }


    private class InputPinListener implements IPed.IPedInputPinListener {
        @Override
        public void onKeyEvent(EKeyCode keyCode) {
            // CLEAR empties the mask, ENTER and CANCEL leave it unchanged, and every other key
            // adds one asterisk, so three digits show ***.
            if (keyCode == EKeyCode.KEY_CLEAR) {
                setContentText("");
            } else if (keyCode == EKeyCode.KEY_ENTER || keyCode == EKeyCode.KEY_CANCEL) {

            } else {
                String buf = pwdTv.getText().toString() + "*";
                setContentText(buf);
            }
        }
    }

    private static PinActivity _instance;

    /**
     * Returns the static instance, creating a plain PinActivity on the first call; nothing else in
     * this class sets _instance.
     */
    public static PinActivity getInstance() {
        if (_instance == null)
            _instance = new PinActivity();
        return _instance;
    }
}
