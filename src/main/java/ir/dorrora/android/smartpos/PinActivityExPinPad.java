/*
 * Collects a card PIN on an attached PIN pad for a payment request, then passes the request with
 * an encrypted PIN block on to the payment screen. onCreate reads the serialized Request from the
 * launching intent and stops early for a missing request, a zero-amount sale, no network without
 * dial-up, or a card number shorter than 13 digits. Otherwise it runs PinPadOperation on a
 * background thread. That thread talks to the PIN pad through MyApplication's pinPad object and
 * the static PinPad flags, re-encrypts the returned block on the internal PED and moves on or ends
 * the screen. Third-party callers get their answer through setResult on the launching intent,
 * while the main app moves on with NextState.
 */
package ir.dorrora.android.smartpos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pax.dal.IPed;
import com.pax.dal.entity.EPedDesMode;
import com.pax.dal.entity.EPedType;
import com.pax.dal.exceptions.PedDevException;

import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.CardInfo;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.A920.Helper.getObject;
import ir.dorrora.android.SDK.A920.Payment;
import ir.dorrora.android.SDK.A920.PinPad;

import java.text.NumberFormat;
import java.util.Locale;

public class PinActivityExPinPad extends BaseActivity {
    //region Fields
    TextView txtAmount, txtAmount_title;
    LinearLayout mainLayout, lin_warningMsg;
    String _controllerName;
    byte[] result = null;
    Thread threadPinPad;
    long amount;
    /**
     * setIntialize fills this with four zero bytes followed by the ASCII bytes of twelve card
     * digits, so all 16 bytes are set.
     */
    byte[] dataIn = new byte[16];
    /**
     * Set only by getInstance, never by the instance Android creates for this screen.
     */
    private static PinActivityExPinPad _instance;
    Intent intent;
    Request request;
    Response response;
    protected Handler handler = new Handler();
    //endregion

    //region View Events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().SDK.getPayment().setThirdParty_FininshEnableStatus(false);

        setContentView(R.layout.activity_pin_pinpad);

        _controllerName = getClass().getSimpleName();

        intent = getIntent();

        // When the "request" extra is absent, third-party callers get a fail result and others go
        // idle. onCreate then returns before any view is looked up, so later code can assume
        // request is not null.
        Request requestTmp = (Request) getIntent().getSerializableExtra("request");
        request = requestTmp;
        if (requestTmp == null) {
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");
            if (Payment.getInstance().getIsThridParty()) {
                doForThirdPartyFail();
            } else
                NextState(IdleActivity.class.getName(), null);

            return;
        } else
            amount = requestTmp.getAmount();

        // Only Sale rejects a zero amount. Balance and other types go on with whatever amount the
        // request carries.
        if (request.getTransactionType() == TransactionType.Sale && amount == 0) {
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "Amount is zero");

            if (!Payment.getInstance().getIsThridParty())
                NextState(IdleActivity.class.getName(), null);
            else
                doForThirdPartyFail();

            return;
        }

        txtAmount = (TextView) findViewById(R.id.txtAmount);
        // US grouping turns an amount of 1500000 into "1,500,000".
        String p = NumberFormat.getNumberInstance(Locale.US).format(amount);
        txtAmount.setText(p);

        mainLayout = (LinearLayout) findViewById(R.id.linPin_PinPad);
        txtAmount_title = (TextView) findViewById(R.id.tv_amount_title);
        // For Balance the title keeps the text set in the layout.
        if (request.getTransactionType() != TransactionType.Balance) {
            txtAmount_title.setText(getString(R.string.lbl_amount));
        }

        // The dial-up flag lets a device with no data connection go on. Third-party callers get
        // response code 104 instead of a message.
        if (!CheckNetworkConnection.isConnectionAvailable(this) && !MyApplication.getInstance().isDialUp) {
            if (Payment.getInstance().getIsThridParty())
                doForThirdPartyNetworkError();
            else {
                showMessage(getResources().getString(R.string.alert_network_connection_disconnect));
                NextState(IdleActivity.class.getName(), null);
            }
            return;
        }

        setIntialize();
        // setIntialize only returns after handling a short card number, so onCreate checks again
        // here. Without this check the PIN thread would start behind the dialog or the fail
        // result.
        if (request.getCardInfo().getCardNumber().length() < 13)
            return;
        showBlankText();
        setAmountAnimate();

        // PIN entry runs on its own thread so onCreate can return. Any exception thrown by
        // PinPadOperation ends in handleUnknownException.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PinPadOperation();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    handleUnknownException();
                }
            }
        });
        t.start();

        // For third-party callers CloseMagExit is called right after the thread starts, so it runs
        // while PIN entry is under way.
        if (MyApplication.getInstance().SDK.getPayment().getIsThridParty())
            MyApplication.getInstance().SDK.getPayment().CloseMagExit();

        return;
    }

    private void PinPadOperation() throws Exception {
        try {
            // The flag stays true through entry. Only the cancel path below clears it, and the
            // Back key sets it again.
            PinPad.isPosCanceled = true;
            Log.e("PinActivityExPinPad", "************************* isPosCanceled(PinPadOperation) is: " + PinPad.isPosCanceled);

            // Clear the pin pad screen
            MyApplication.getInstance().pinPad.PPScrCls();
            MyApplication.getInstance().pinPad.PPScrCls();
            Log.e("PinActivityExPinPad: ", "PinPadOperation:    clear screen DONE!");

            if (request.getTransactionType() == TransactionType.Balance) {
                MyApplication.getInstance().pinPad.PP_FrmTxtShowPass();
            }
            else {
                MyApplication.getInstance().pinPad.PPScrPrint2(1, 1, NumberFormat.getNumberInstance(Locale.US).format(amount));
            }

            // The call blocks until entry ends. Its outcome comes back through iRet and the static
            // PinPad fields read below, and the entered block through PinPad.pinpad_PinBlock. The
            // fifth argument works out to 30000.
            int iRet = MyApplication.getInstance().pinPad.ExPedGetPinBlockCustom(22, request.getCardInfo().getCardNumber(), "1,4,4", 0, 30 * 1000, "");
            boolean isCanceled = PinPad.isPinPadCanceled;
            // iRet -3 is handled like the cancel flag. Both flags are cleared first so the next
            // PIN attempt does not see a stale cancel.
            if (isCanceled || iRet == -3) {
                PinPad.isPinPadCanceled = false;
                PinPad.isPosCanceled = false;
                MyApplication.getInstance().pinPad.PPScrCls();
                MyApplication.getInstance().pinPad.pinpad_Idle();
                CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "customer press cancel in pinpad");
                String res = getResources().getString(R.string.alert_pin_error);
                if (Payment.getInstance().getIsThridParty()) {
                    response = new Response(request.getSessionId());
                    response.setResponseCode(103);
                    response.setResponseDescription(res);
                    intent.putExtra("response", response);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Payment.getInstance().CloseMag();
                    if (request.getTransactionType() == TransactionType.Sale) {
                        // A cancelled Sale goes back to amount entry with the same request. This
                        // screen finishes at once, so request code 1 never reaches
                        // onActivityResult here.
                        Intent intent = new Intent(PinActivityExPinPad.this, Amount_WithoutKeybordActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("request", request);
                        startActivityForResult(intent, 1);    //PinActivityExPinPad --> Amount_WithoutKeyboard , number 1
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        finish();
                    } else {
                        // Non-Sale transactions go idle and show alert_pin_error.
                        NextState(IdleActivity.class.getName(), null, res);
                    }
                }
                return;
            }
            // A timeout or pad error clears both flags and answers with alert_pin_error2.
            // Third-party callers get code 103, and others go idle. In both cases pinpad_Idle runs
            // on a separate thread.
            if (PinPad.isPinPadTimedout || PinPad.isPinPadError) {
                PinPad.isPinPadTimedout = false;
                PinPad.isPinPadError = false;
                CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "customer press cancel in pinpad");
                String res = getResources().getString(R.string.alert_pin_error2);
                if (Payment.getInstance().getIsThridParty()) {
                    PinPad.isPosCanceled = true;
                    Thread t1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.getInstance().pinPad.pinpad_Idle();
                        }
                    });
                    t1.start();

                    response = new Response(request.getSessionId());
                    response.setResponseCode(103);
                    response.setResponseDescription(res);
                    intent.putExtra("response", response);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Payment.getInstance().CloseMag();
                    NextState(IdleActivity.class.getName(), null, res);
                    Thread t1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.getInstance().pinPad.pinpad_Idle();
                        }
                    });
                    t1.start();
                    return;

                }
                return;
            }

        } catch (Exception ex) {
            throw ex;
        }


        String pin = null;

        try {
            // An empty block sends the main app idle with an on-screen message. Any other
            // application type gets the third-party fail result.
            if (PinPad.pinpad_PinBlock == null || PinPad.pinpad_PinBlock.length() == 0) {
                if (request.getApplicationType() == ApplicationType.Main) {
                    Payment.getInstance().CloseMag();
                    NextState(IdleActivity.class.getName(), null, "خطای دریافت رمز");
                    MyApplication.getInstance().pinPad.pinpad_Idle();
                    return;
                } else {
                    doForThirdPartyFail();
                    return;
                }
            }
            if (PinPad.pinpad_PinBlock != null && !TextUtils.isEmpty(PinPad.pinpad_PinBlock)
                    && !TextUtils.isEmpty(PinPad.pinpad_PinBlock)) {
                try {
                    // The PIN block is decrypted under internal PED key 9 and then re-encrypted
                    // under key 8 below before it goes into CardInfo. If decryption throws, the
                    // exception is passed on to the caller.
                    pin = decryptPinBlock(PinPad.pinpad_PinBlock);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            } else doForThirdPartyFail();

            // The pad screen is cleared and shows the in-progress notice on its own thread while
            // this thread goes on with encryption.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getInstance().pinPad.PPScrCls();
                    MyApplication.getInstance().pinPad.NotifyPinPad("TxnInProgress");
                }
            });
            t.start();

            // calcDes returns null when the PED throws, and the transaction then stops here.
            pin = calcDes(pin, 8);
            if (pin == null)
                throw new Exception("PIN block encryption failed");
            // The key 8 block replaces the card's PIN block. The main app moves on with NextState.
            // Other callers start PaymentActivity with request code 10, and onActivityResult
            // relays its answer.
            CardInfo cardInfo = request.getCardInfo();
            cardInfo.setPinBlock(pin);
            request.setCardInfo(cardInfo);
            if (request.getApplicationType() == ApplicationType.Main) {
                NextState(PaymentActivity.class.getName(), request);
            } else {
                Intent intent = new Intent(PinActivityExPinPad.this, PaymentActivity.class);
                intent.putExtra("request", request);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Works through decrypt under PED key index 9. It yields null when the PED throws
     * PedDevException.
     */
    private String decryptPinBlock(String pinBlock) throws Exception {
        String tmp = decrypt(pinBlock, 9);
        return tmp;
    }


    /**
     * Packs the hex string into BCD and pads an odd length on the left. It then DES-encrypts the
     * bytes under the given internal PED key index and unpacks the result back to a string. A
     * 16-character input gives 8 bytes, one DES block. A PedDevException is printed and turned
     * into a null return.
     */
    private String calcDes(String data, int keyId) {
        IPed ped = getObject.getIDals().getPed(EPedType.INTERNAL);
        try {
            byte[] encData = ped.calcDes((byte) keyId, ConvertImpl.getInstance().strToBcd(data, ConvertImpl.EPaddingPosition.PADDING_LEFT), EPedDesMode.ENCRYPT);
            return ConvertImpl.getInstance().bcdToStr(encData);
        } catch (PedDevException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors calcDes with EPedDesMode.DECRYPT. On PedDevException it likewise returns null.
     */
    private String decrypt(String data, int keyId) {
        IPed ped = getObject.getIDals().getPed(EPedType.INTERNAL);
        try {
            byte[] encData = ped.calcDes((byte) keyId, ConvertImpl.getInstance().strToBcd(data, ConvertImpl.EPaddingPosition.PADDING_LEFT), EPedDesMode.DECRYPT);
            return ConvertImpl.getInstance().bcdToStr(encData);
        } catch (PedDevException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    private void setAmountAnimate() {
        LinearLayout amountLayout = (LinearLayout) findViewById(R.id.linAmount);
        LinearLayout linBody = (LinearLayout) findViewById(R.id.linBody);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from request code 10 is passed back, any other result of it is passed on as
        // cancelled. Code 1 from the amount screen is ignored.
        if (resultCode == RESULT_OK && requestCode == 10) {
            // The response from PaymentActivity is copied onto the intent that started this
            // screen, so this screen's caller receives it with RESULT_OK.
            response = (Response) data.getSerializableExtra("response");
            intent.putExtra("response", response);
            PinActivityExPinPad.this.setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 10) {
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    /**
     * Checks the card number and builds dataIn from it. For a 16-digit number "1234567890123456",
     * substring(3, 15) gives "456789012345". That skips the first three digits and the last one,
     * and those 12 bytes go into dataIn[4..15].
     */
    void setIntialize() {
        String cardNumber = request.getCardInfo().getCardNumber();
        if (cardNumber.length() < 13) {
            if (Payment.getInstance().getIsThridParty()) {
                doForThirdPartyFail();
            } else {
                // The dialog cannot be dismissed by touch or Back. Only its confirm button leads
                // to the idle screen.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        NextState(IdleActivity.class.getName(), null);
                    }
                }).setTitleText("Invalid pan...").show();
            }

            return;
        }

        byte[] temp = cardNumber.substring(cardNumber.length() - 13, cardNumber.length() - 1).getBytes();
        dataIn = new byte[16];
        dataIn[0] = 0x00;
        dataIn[1] = 0x00;
        dataIn[2] = 0x00;
        dataIn[3] = 0x00;
        System.arraycopy(temp, 0, dataIn, 4, temp.length);
    }

    /**
     * Result code 0 is RESULT_CANCELED. It is sent on a fresh intent carrying "result"="fail", not
     * on the launching intent, and CloseMag is called before finishing.
     */
    private void doForThirdPartyFail() {
        Intent intent = new Intent();
        intent.putExtra("result", "fail");
        setResult(0, intent);
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        finish();
    }

    /**
     * Network failure is reported with RESULT_OK and response code 104 on the launching intent,
     * the same channel used for success and code 103.
     */
    private void doForThirdPartyNetworkError() {
        response = new Response(request.getSessionId());
        response.setResponseCode(104);
        response.setResponseDescription("Network Error");
        intent.putExtra("response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void doAfterCatch(Exception e) {
        CustomLogger.get_Instance().Error(_controllerName, "setIntialize_Main_Try", e);
        String res = getResources().getString(R.string.alert_pin_error);
        if (Payment.getInstance().getIsThridParty()) {
            response = new Response(request.getSessionId());
            response.setResponseCode(103);
            response.setResponseDescription(res);
            intent.putExtra("response", response);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Payment.getInstance().CloseMag();
            NextState(IdleActivity.class.getName(), null, res);
        }
    }

    /**
     * The warning fades from opaque to clear over 1500 ms and then back, repeating forever, so one
     * full blink takes 3000 ms.
     */
    void showBlankText() {
        lin_warningMsg = (LinearLayout) findViewById(R.id.lin_warningMsg);
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        lin_warningMsg.setAnimation(anim);
    }
    //endregion

    //region Others

    public void setContentText(String msg) {
        Log.e("sa", "sa");
    }

    @Override
    protected void onDestroy() {
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter and Del return false without reaching the base class. Back only sets
        // PinPad.isPosCanceled and also skips the base class, so this screen does not get the
        // default Back handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DEL:
                return false;

            case KeyEvent.KEYCODE_BACK:
                PinPad.isPosCanceled = true;

                return false;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles any exception from the PIN thread. Third-party callers get code 103 with
     * alert_exception. Otherwise a Sale returns to amount entry with the same request, and other
     * types go idle with the same message.
     */
    private void handleUnknownException() {
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "customer press cancel in pinpad");
        String resUE = getResources().getString(R.string.alert_exception);
        if (Payment.getInstance().getIsThridParty()) {
            response = new Response(request.getSessionId());
            response.setResponseCode(103);
            response.setResponseDescription(resUE);
            intent.putExtra("response", response);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Payment.getInstance().CloseMag();
            if (request.getTransactionType() == TransactionType.Sale) {
                Intent intentAmntWithoutKeybord = new Intent(PinActivityExPinPad.this, Amount_WithoutKeybordActivity.class);
                intentAmntWithoutKeybord.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentAmntWithoutKeybord.putExtra("request", request);
                startActivityForResult(intentAmntWithoutKeybord, 1);    //PinActivityExPinPad --> Amount_WithoutKeyboard , number 1
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            } else {
                NextState(IdleActivity.class.getName(), null, resUE);
            }
        }
    }

    /**
     * Builds an object with new on the first call and then keeps returning it. It is not the
     * activity Android created, so it has no intent, views or request.
     */
    public static PinActivityExPinPad getInstance() {
        if (_instance == null)
            _instance = new PinActivityExPinPad();

        return _instance;
    }

    private void initPinPad() {
    }

    //endregion
}
