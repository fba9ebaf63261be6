/*
 * Amount entry screen driven by the device's hardware keys: the soft keyboard is suppressed and a
 * thousands-separator watcher formats the field as it is typed. Enter validates the amount, stores
 * it on the Request passed in the intent and forwards to a PIN screen. Back returns to the idle
 * screen, first hanging up the modem when the app is on dial-up without a network.
 */
package ir.dorrora.android.smartpos;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Framework.NumberTextWatcherForThousand;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.Service.DialUpHelper;

import java.util.Timer;

public class Amount_WithoutKeybordActivity extends BaseActivityWithTimeOut {


    EditText txtAmount;
    ShimmerTextView shimmerTextView;
    Request request;
    LinearLayout linearLayoutAmount;
    int counter = 0;
    TextView text;
    boolean visible;
    ViewGroup transitionsContainer;
    Timer timer;
    Animation slideTextAnimation;
    Animation slideTextAnimationBody;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_amount__without_keybord);
        transitionsContainer = (ViewGroup) findViewById(R.id.linAmount);
        text = (TextView) transitionsContainer.findViewById(
                R.id.text);
        request = (Request) getIntent().getSerializableExtra("request");
        if (request == null) {
            stopTimer();
            CustomLogger.get_Instance().Debug("Controller", this.getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");
            NextState(IdleActivity.class.getName(), null);
            return;
        }
        txtAmount = ((EditText) findViewById(R.id.txtAmount));
        // API 21 and later can stop the soft keyboard from showing on focus; older versions fall
        // back to making the text selectable.
        if (Build.VERSION.SDK_INT >= 21)
            txtAmount.setShowSoftInputOnFocus(false);
        else
            txtAmount.setTextIsSelectable(true);

        txtAmount.addTextChangedListener(new NumberTextWatcherForThousand(txtAmount));
        shimmerTextView = (ShimmerTextView) findViewById(R.id.txtTitle);
        linearLayoutAmount = (LinearLayout) findViewById(R.id.linAmount);
        Shimmer shimmer = new Shimmer();
        shimmer.setDuration(3000).setDirection(Shimmer.ANIMATION_DIRECTION_RTL).start(shimmerTextView);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onClickBack();
                return false;
            case KeyEvent.KEYCODE_DEL:
                return false;
            case KeyEvent.KEYCODE_ENTER:
                onClickEnetr();

                return false;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }


    @Override
    protected void onDestroy() {
        CustomLogger.get_Instance().Debug("Controller", this.getClass().getSimpleName(), "Action", "onDestroy");
        super.onDestroy();
    }


    void onClickBack() {
        stopTimer();
        // Hangs up only when there is no network and dial-up is on, which is the case where
        // SocketHelper sends over dial-up.
        if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {

            if (MyApplication.getInstance().isDialUp) {
                DialUpHelper.getInstance().modemHangOff();

            }

        }
        NextState(IdleActivity.class.getName(), null);
    }


    /**
     * Applies the same checks as the keypad screen: the text must be non-null and non-empty, and
     * it must parse, commas removed, to at least 1. Each failure shows an error and restarts the
     * timer.
     */
    void onClickEnetr() {
        stopTimer();
        if (txtAmount.getText() == null) {
            Message.getInstance().showMessage(this, Message.MessageType.error, getResources().getString(R.string.alert_enter_amount_invalid));
            startTimer();
            return;
        }
        if (txtAmount.getText().toString().isEmpty()) {
            Message.getInstance().showMessage(this, Message.MessageType.error, getResources().getString(R.string.alert_enter_amount_invalid));
            startTimer();
            return;
        }
        if (Long.parseLong(txtAmount.getText().toString().replace(",", "")) < 1) {
            Message.getInstance().showMessage(this, Message.MessageType.error, getResources().getString(R.string.alert_enter_amount_invalid));
            startTimer();
            return;
        }
        request.setAmount(Long.parseLong(txtAmount.getText().toString().replace(",", "")));
        // The external pin pad screen is used only when the pin pad is enabled, its merchant
        // status is Active and its module test does not return -2. Because of short-circuit
        // evaluation, the module test runs only after the first two checks pass.
        if (MyApplication.getInstance().isPinPadEnable && (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) && (MyApplication.getInstance().pinPad.PP_Test_PinPad_Module()) != -2)
            NextState(PinActivityExPinPad.class.getName(), request);
        else
            NextState(PinActivity.class.getName(), request);

    }

}
