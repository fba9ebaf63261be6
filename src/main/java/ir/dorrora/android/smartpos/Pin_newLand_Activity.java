/*
 * Collects an encrypted PIN from the device's PIN input module for a pending card request, then
 * hands the request on to PaymentActivity. onCreate rejects a missing request or a zero-amount
 * sale and shows the amount. init waits for the on-screen keyboard to be laid out, loads its key
 * layout into the PIN module and starts PIN input. pinInputListener counts keystrokes, which
 * mHandler draws as asterisks. Success stores the PIN block and starts payment with request code
 * 10, while cancel and timeout go to idle or back to a third-party caller.
 */
package ir.dorrora.android.smartpos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeyboardRandom;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;

import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.CardInfo;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.SDK.NewLand.Helper.N900Device;
import ir.dorrora.android.SDK.NewLand.Payment;
import ir.dorrora.android.SDK.NewLand.PinHelper.N900PinKeyBoard;
import ir.dorrora.android.SDK.NewLand.PinHelper.SoundPoolImpl;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Pin_newLand_Activity extends BaseActivity {
    LinearLayout lin_warningMsg;
    TextView txtAmount_title;
    TextView txtAmount;
    TextView pwdTv;
    Request request;
    Response response;
    String _controllerName;
    Intent intent;
    LinearLayout mainLayout;
    /**
     * Holds the encrypted PIN bytes from the last successful PIN event; it is only assigned here.
     */
    byte[] _pin;
    private N900PinKeyBoard pkb;
    private K21Pininput pinInput;
    private N900Device n900Device;
    private SoundPoolImpl spi;
    private static final String TAG = "KeyBoardNumber";
    // 密码框
    private TextView txtPassword;
    private StringBuffer buffer;
    /**
     * Digit count reported by the PIN module; it never drops below zero and drives the asterisk
     * display.
     */
    private int inputLen = 0;

    /**
     * The handler is created with the activity, so it runs on the main thread. A message with what
     * 2 carries the digit count as an Integer, and the text is rebuilt each time: a count of 3
     * gives " *  *  * ".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                int len = (Integer) msg.obj;
                buffer = new StringBuffer();
                for (int i = 0; i < len; i++) {
                    buffer.append(" * ");
                }
                txtPassword.setText(buffer.toString());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().SDK.getPayment().setThirdParty_FininshEnableStatus(false);
        setContentView(R.layout.input_pin_fragment);
        n900Device = N900Device.getInstance(this);
        // The device is connected before the PIN module is fetched from it.
        n900Device.connectDevice();
        pinInput = n900Device.getK21Pininput();
        spi = SoundPoolImpl.getInstance();
        spi.initLoad(this);
        _controllerName = this.getClass().getSimpleName();
        intent = getIntent();
        request = (Request) getIntent().getSerializableExtra("request");
        // With no request, a third-party caller gets a cancelled result with the support error
        // code; otherwise the app moves to idle.
        if (request == null) {
            CustomLogger.get_Instance().Debug("Controller", this.getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");
            if (MyApplication.getInstance().SDK.getPayment().getIsThridParty())
                doForThirdPartyFail(IBussines.CustomErrorCode.InternalCallToSupport.getId(), getString(R.string.RspCode_105));
            else NextState(IdleActivity.class.getName(), null);
            return;
        }
        long amount = request.getAmount();
        // A sale with zero amount stops here. A third-party caller gets a cancelled result and the
        // app otherwise moves to idle.
        if (request.getTransactionType() == TransactionType.Sale && amount == 0) {
            CustomLogger.get_Instance().Debug("Controller", this.getClass().getSimpleName(), "Action", "Oncreate", "Message", "Amount is zero");
            if (!MyApplication.getInstance().SDK.getPayment().getIsThridParty())
                NextState(IdleActivity.class.getName(), null);
            else
                doForThirdPartyFail(IBussines.CustomErrorCode.InternalCallToSupport.getId(), getString(R.string.RspCode_105));
            return;
        }
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        // Locale.US adds comma grouping, so 1500000 is shown as "1,500,000".
        txtAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(amount));

        txtAmount_title = (TextView) findViewById(R.id.tv_amount_title);
        // A Balance request keeps the layout's default title; every other type shows the amount
        // label.
        if (!(request.getTransactionType() == TransactionType.Balance)) {
            txtAmount_title.setText(getString(R.string.lbl_amount));
        }
        mainLayout = (LinearLayout) findViewById(R.id.pin_newland);

        init();
        showBlankText();
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        Payment.getInstance().CloseMag();

    }

    /**
     * Returns RESULT_CANCELED with the error id under "State" and the message under "result", then
     * closes this screen.
     */
    private void doForThirdPartyFail(int i, String s) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("State", i);
        returnIntent.putExtra("result", s);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    void showBlankText() {
        lin_warningMsg = (LinearLayout) findViewById(R.id.lin_warningMsg);

        // Fades from fully visible to invisible over 1500 ms and reverses without end, so one full
        // blink takes 3 seconds.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1500); //You can manage the time of the blink with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);

        lin_warningMsg.setAnimation(anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches GoNext. An OK response is copied into the intent that started
        // this screen and returned to its caller, while any other result passes data back
        // unchanged. Outside third-party mode, GoNext has already finished this activity.
        if (resultCode == RESULT_OK && requestCode == 10) {
            response = (Response) data.getSerializableExtra("response");
            intent.putExtra("response", response);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 10) {
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }


    private void init() {
        txtPassword = (TextView) findViewById(R.id.txt_password);
        pkb = (N900PinKeyBoard) findViewById(R.id.n900pinkeyboard);
        // The card number is passed to the PIN module as the account, with USE_ACCOUNT.
        final String accNo = request.getCardInfo().getCardNumber();

        // Start the PIN input only once, when the keyboard is first laid out
        pkb.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Starts false, so PIN input is started on the first pre-draw only.
            private boolean first;

            @Override
            public boolean onPreDraw() {

                if (!first) {
                    first = true;
                    getRandomKeyBoardNumber();
                    // Uses working key 2 under MKSK and the card number as the account.
                    // getPinLengthRange(4, 4) allows exactly four digits, and ten 'F' bytes are
                    // given as padding. The enter key confirms input, the timeout is 20 seconds,
                    // and results go to pinInputListener.
                    pinInput.startStandardPinInput(null, new WorkingKey(2), KeyManageType.MKSK,
                            AccountInputType.USE_ACCOUNT, accNo, 6, getPinLengthRange(4, 4), new byte[]{'F', 'F', 'F', 'F',
                                    'F', 'F', 'F', 'F', 'F', 'F'}, PinConfirmType.ENABLE_ENTER_COMMANG, 20, TimeUnit.SECONDS, null,
                            null, pinInputListener);
                }

                // This is always true at this point, so drawing is never cancelled; the listener
                // stays attached and later calls skip the start.
                return first;
            }
        });
    }


    private void getRandomKeyBoardNumber() {
        // 加密键盘的初始坐标数据
        try {
            // In random mode, key sequence 1 is requested and the keyboard returned by the PIN
            // module is loaded into the view. Otherwise sequence 0 is requested and the view gets
            // its own keys back. Any exception is only printed, so PIN input still starts
            // afterwards.
            if (MyApplication.getInstance().pinKeypadType == IBussines.PinKeypadType.Random) {
                byte[] coordinateData = pkb.getCoordinate();
                Log.i(TAG, getString(R.string.init_coordinate) + ISOUtils.hexString(coordinateData));
                // 加密键盘的随机因子
                byte[] keys = pkb.getPinKeySeq(1);
                KeyboardRandom random = null;
                // When the view gives no key sequence, the KeyboardRandom is built from the
                // coordinates alone.
                if (keys != null) {
                    random = new KeyboardRandom(coordinateData, keys);
                } else {
                    random = new KeyboardRandom(coordinateData);
                }
                byte[] keyboard = pinInput.loadRandomKeyboard(random);
                pkb.loadRandomKeyboardfinished(keyboard);
            } else {
                //非随机
                byte[] coordinateData = pkb.getCoordinate();
                Log.i(TAG, getString(R.string.init_coordinate) + ISOUtils.hexString(coordinateData));
                byte[] keys = pkb.getPinKeySeq(0);
                KeyboardRandom random = null;
                if (keys != null) {
                    random = new KeyboardRandom(coordinateData, keys);
                } else {
                    random = new KeyboardRandom(coordinateData);
                }
                pinInput.loadRandomKeyboard(random);
                pkb.loadRandomKeyboardfinished(keys);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 传入最小PIN长度和最大PIN长度
    private byte[] getPinLengthRange(int min, int max) {
        // The index equals the length value, and indices 0 to 3 are zero. For min 4 and max 4, len
        // is 1 and ret[4] is copied, giving {4}; for 4 and 6 the result is {4, 5, 6}. A max above
        // 12 or below min throws.
        byte[] ret = {0, 0, 0, 0, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        int len = max - min + 1;
        byte[] result = new byte[len];
        System.arraycopy(ret, min, result, 0, len);
        return result;
    }

    private DeviceEventListener<K21PininutEvent> pinInputListener = new DeviceEventListener<K21PininutEvent>() {

        @Override
        public void onEvent(K21PininutEvent event, Handler arg1) {

            //sound
            spi.play();

            if (event.isProcessing()) {
                Log.i(TAG, getString(R.string.is_processing));
                PinInputEvent.NotifyStep step = event.getNotifyStep();
                if (step == PinInputEvent.NotifyStep.ENTER) {
                    // Each ENTER notification adds one digit.
                    inputLen++;
                    Log.i(TAG, getString(R.string.log_press_keypad) + inputLen);
                } else if (step == PinInputEvent.NotifyStep.BACKSPACE) {
                    // A backspace with nothing entered keeps the count at zero.
                    if (inputLen > 0) {
                        inputLen--;
                    } else {
                        inputLen = 0;
                    }
                    Log.i(TAG, getString(R.string.log_press_back) + inputLen);
                }
                // The count goes through mHandler so that the TextView is updated on the main
                // thread.
                Message msg = mHandler.obtainMessage(2);
                msg.obj = inputLen;
                msg.sendToTarget();

            } else if (event.isUserCanceled()) {
                Log.i(TAG, getString(R.string.log_is_user_canceled));
                GoIdlePage(IBussines.CustomErrorCode.CancelByUser.getId(), getString(R.string.RspCode_118));
                finish();
            } else if (event.isSuccess()) {
                // 处理输密结果数据
                Log.i(TAG, getString(R.string.log_is_success));
                // A successful event with no digits restarts the flow through init instead of
                // forwarding an empty PIN block.
                if (event.getInputLen() == 0) {
                    init();
                } else {
                    // The hex string of the encrypted PIN becomes the card's PIN block in GoNext.
                    byte[] encrypttext = event.getEncrypPin();
                    _pin = event.getEncrypPin();
                    GoNext(ISOUtils.hexString(encrypttext));
                }

            } else {
                // Only an event named EVENT_PININPUT_FINISH is reported as a timeout; any other
                // failure is logged and the screen simply closes.
                if (event.getEventName().equals("EVENT_PININPUT_FINISH")) {
                    GoIdlePage(IBussines.CustomErrorCode.Timeout.getId(), getString(R.string.RspCode_119));
                }
                Log.i(TAG, getString(R.string.log_entery_pwd_exception), event.getException());
                finish();
            }

        }

        @Override
        public Handler getUIHandler() {
            return null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sound pool loaded in onCreate.
        spi.release();
    }

    private void GoNext(String pin) {

        // Records the time in the shared application object before moving on to payment.
        MyApplication.getInstance().startTime = System.nanoTime();
        Intent myIntent = new Intent(this, PaymentActivity.class);
        CardInfo _cardInfo = request.getCardInfo();
        _cardInfo.setPinBlock(pin);
        request.setCardInfo(_cardInfo);
        // For the Main application type, payment starts in a new task with the activities above it
        // cleared; other types use default flags.
        if (request.getApplicationType() == ApplicationType.Main)
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.putExtra("request", request);
        startActivityForResult(myIntent, 10);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        // A third-party caller keeps this activity alive so that onActivityResult can relay the
        // payment response.
        if (!MyApplication.getInstance().SDK.getPayment().getIsThridParty())
            finish();
    }

    private void GoIdlePage(int errorcode, String message) {
        if (MyApplication.getInstance().SDK.getPayment().getIsThridParty()) {
            doForThirdPartyFail(errorcode, message);
        } else {
            // The idle path also records the start time and clears the activities above idle.
            MyApplication.getInstance().startTime = System.nanoTime();
            Intent myIntent = new Intent(Pin_newLand_Activity.this, IdleActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

    }
}
