/*
 * Screen where the user types an amount on an on-screen number pad, displayed with thousands
 * separators, before moving on to PIN entry. onCreate reads the Request passed in the intent and
 * goes back to the idle screen if it is missing. Keypad clicks append digits, clear or backspace,
 * and reformat the text after each change. Accept validates the amount, stores it on the Request
 * and forwards it to a brand-specific PIN screen, while Cancel returns to idle. The base class's
 * timeout timer is stopped before each decision and restarted whenever validation fails.
 */
package ir.dorrora.android.smartpos;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import ir.dorrora.android.Framework.AndroidHelper.MyNumbericKeyboard;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.SDK.DeviceType;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;

public class AmountActivity extends BaseActivityWithTimeOut implements View.OnClickListener {


    MyNumbericKeyboard myNumbericKeyboard;
    EditText txtAmount;
    ShimmerTextView shimmerTextView;
    BootstrapButton btnAccept;
    BootstrapButton btnCancel;
    Request request;
    LinearLayout linearLayoutAmount;
    Shimmer shimmer;
    /**
     * counter, visible and text are only reset here: cleared to 0, false and hidden whenever the
     * field becomes empty.
     */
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
        setContentView(R.layout.activity_amount);
        transitionsContainer = (ViewGroup) findViewById(R.id.linAmount);
        text = (TextView) transitionsContainer.findViewById(
                R.id.text);
        // When the Request is missing, the timer is stopped and the screen leaves at once, before
        // any view listener is set.
        request = (Request) getIntent().getSerializableExtra("request");
        if (request == null) {
            stopTimer();
            CustomLogger.get_Instance().Debug("Controller", this.getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");
            NextState(IdleActivity.class.getName(), null);
            return;
        }
        btnAccept = ((BootstrapButton) findViewById(R.id.btnaccept));
        btnCancel = ((BootstrapButton) findViewById(R.id.btnCancel));
        txtAmount = ((EditText) findViewById(R.id.txtAmount));
        // Every change to the field is reported to the base class's timeout watcher.
        txtAmount.addTextChangedListener(onTextWatcherForTimeOut);
        shimmerTextView = (ShimmerTextView) findViewById(R.id.txtTitle);
        linearLayoutAmount = (LinearLayout) findViewById(R.id.linAmount);
        myNumbericKeyboard = (MyNumbericKeyboard) findViewById(R.id.keyboard);
        // The keyboard view routes its key clicks to this activity's onClick.
        myNumbericKeyboard.setOnClickListener(this);
        btnAccept.setOnClickListener(onClickAccept);
        btnCancel.setOnClickListener(getOnClickCancel);

        shimmer = new Shimmer();
        shimmer.setDuration(3000).setDirection(Shimmer.ANIMATION_DIRECTION_RTL).start(shimmerTextView);
    }


    @Override
    protected void onDestroy() {
        if (shimmer != null) {
            shimmer.cancel();
        }
        CustomLogger.get_Instance().Debug("Controller", this.getClass().getSimpleName(), "Action", "onDestroy");
        // The flag is cleared on destroy, on pause and on cancel; nothing in this class sets it.
        MyApplication.getInstance().isAmountActivity = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().isAmountActivity = false;
    }


    private View.OnClickListener onClickAccept = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The timer is paused during validation and restarted on each failure, so the timeout
            // keeps running only while the screen waits for input.
            stopTimer();
            if (txtAmount.getText() == null) {
                new cn.pedant.SweetAlert.SweetAlertDialog(AmountActivity.this).setTitleText(getResources().getString(R.string.alert_enter_amount_invalid)).show();
                startTimer();
                return;
            }
            if (txtAmount.getText().toString().isEmpty()) {
                new cn.pedant.SweetAlert.SweetAlertDialog(AmountActivity.this).setTitleText(getResources().getString(R.string.alert_enter_amount_invalid)).show();

                startTimer();
                return;
            }
            // Commas added by seperateDigit are stripped before parsing, so "1,250" parses to
            // 1250; an amount of 0 is rejected here.
            if (Long.parseLong(txtAmount.getText().toString().replace(",", "")) < 1) {
                new cn.pedant.SweetAlert.SweetAlertDialog(AmountActivity.this).setTitleText(getResources().getString(R.string.alert_enter_amount_invalid)).show();


                startTimer();
                return;
            }
            request.setAmount(Long.parseLong(txtAmount.getText().toString().replace(",", "")));
            // Newland devices get their own PIN screen, and every other brand uses PinActivity.
            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand()== ir.dorrora.android.SDK.DeviceType.Newland){
                NextState(Pin_newLand_Activity.class.getName(), request);
            }
            else {
                NextState(PinActivity.class.getName(), request);
            }

        }
    };


    private View.OnClickListener getOnClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopTimer();
            MyApplication.getInstance().isAmountActivity = false;
            NextState(IdleActivity.class.getName(), null);
        }
    };


    @Override
    public void onClick(View v) {

        // Digit keys are recognized by their tag rather than their id.
        if (v.getTag() != null && "number_button".equals(v.getTag())) {
            txtAmount.append(((TextView) v).getText());
            // For example, "125" plus a typed "0" becomes "1250" and is reformatted to "1,250".
            txtAmount.setText(seperateDigit(txtAmount.getText().toString()));

        } else {
            switch (v.getId()) {
                case R.id.t9_key_clear:
                    txtAmount.setText(null);
                    visible = false;
                    text.setVisibility(View.GONE);
                    counter = 0;
                    break;

                case R.id.t9_key_backspace:
                    // The last character may be a comma: "1,250" becomes "1,25", which
                    // seperateDigit turns into "125".
                    Editable editable = txtAmount.getText();
                    int charCount = editable.length();
                    if (charCount > 0) {
                        editable.delete(charCount - 1, charCount);
                        txtAmount.setText(seperateDigit(txtAmount.getText().toString()));
                    }
                    if (editable.length() == 0){
                        visible = false;
                        text.setVisibility(View.GONE);
                        counter = 0;
                    }
                    break;
            }

        }

    }

    /**
     * Strips commas and regroups with US formatting only when the text, commas included, is 3 to
     * 15 characters long. "12" stays as it is and "1234" becomes "1,234". Longer text, or text
     * that fails to parse, is returned unchanged; parse failures are logged.
     */
    private String seperateDigit(String str) {
        try {
            if (str.length() >= 3 && str.length() < 16) {
                String plain = str.replace(",", "");
                str = NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(plain));
                return str;
            } else return str;
        } catch (Exception error) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "seperateDigit", error);
            return str;
        }

    }
}
