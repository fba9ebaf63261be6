/*
 * Shows the bill-payment type menu. It reads a Request from the intent; if there is none, it stops
 * the timer, logs the problem and returns to IdleActivity. Otherwise it shows the Mci and Other
 * sections. click() maps a view's tag to a BillpaymentType, stores it on the request and opens the
 * inquiry screen or the scanner-choice screen. The back key and back button stop the timer and go
 * to IdleActivity. The isBillPaymentActivity flag is cleared on pause, stop and destroy.
 */
package ir.dorrora.android.smartpos;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Enums.BillpaymentType;
import ir.dorrora.android.Model.Request;

public class BillPaymentActivity extends BaseActivityWithTimeOut {

    LinearLayout linMci, linPublic, linOther;

    FloatingActionButton btnBack;
    Request request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The 20-second timeout in the parent applies only if isBillPaymentActivity is already
        // true when super.onCreate runs; this class only clears that flag.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment);

        request = (Request) getIntent().getSerializableExtra("request");
        if (request == null) {
            // The timer is stopped before navigating so it cannot fire on the screen being
            // finished.
            stopTimer();
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");
            NextState(IdleActivity.class.getName(), null);
            return;
        }
        initControlls();

        // On HasKeyword terminals the on-screen back button is hidden, and the hardware back key,
        // handled in onKeyUp, takes its place.
        checkKeyboardA80(btnBack);
        // Public stays GONE from initControlls, so only the Mci and Other sections are offered.
        linMci.setVisibility(View.VISIBLE);
        linOther.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // back() finishes this screen through NextState, and the key event is still passed to
        // super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            back();


        return super.onKeyUp(keyCode, event);
    }

    private void initControlls() {
        linMci = findViewById(R.id.lineMci);
        linPublic = findViewById(R.id.linePublic);
        linOther = findViewById(R.id.lineOther);

        // All sections start hidden, and onCreate then reveals the ones to offer.
        linMci.setVisibility(View.GONE);
        linPublic.setVisibility(View.GONE);
        linOther.setVisibility(View.GONE);

        btnBack = (FloatingActionButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /**
     * When an animation using this listener ends, linOther becomes visible and slides up from 900
     * px below over 500 ms. fillAfter keeps it at its final position.
     */
    Animation.AnimationListener animationListenerMci = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            linOther.setVisibility(View.VISIBLE);
            TranslateAnimation animate = new TranslateAnimation(0, 0, 900, 0);
            animate.setDuration(500);
            animate.setFillAfter(true);
            linOther.startAnimation(animate);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };


    private void back() {
        stopTimer();
        NextState(IdleActivity.class.getName(), null);
    }

    public void click(View view) {
        stopTimer();
        // The tag must be a string holding an index into BillpaymentType.values(): tag "2" picks
        // the third constant in declaration order. A non-numeric tag or an out-of-range index
        // throws.
        BillpaymentType type = BillpaymentType.values()[Integer.parseInt((String) view.getTag())];
        request.setBillpaymentType(type);
        switch (type) {
            case Mci:
            case Public:
                // Set before the inquiry screen is created, so its parent onCreate picks the
                // 20-second timeout. Plain startActivity keeps this screen on the back stack, with
                // its timer already stopped.
                MyApplication.getInstance().isBillPaymentInquiry = true;
                Intent intent = new Intent(this, BillPaymentInquiryActivity.class);
                intent.putExtra("request", request);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case Other:
                intent = new Intent(this, BillPaymentChoiceScannerActivity.class);
                intent.putExtra("request", request);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy, stop and pause, so a later screen does not inherit the bill-payment
        // timeout length.
        MyApplication.getInstance().isBillPaymentActivity = false;
        stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getInstance().isBillPaymentActivity = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().isBillPaymentActivity = false;

    }


}
