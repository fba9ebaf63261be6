/*
 * Adds an inactivity timeout to the base screen. onCreate builds and starts a CountDownTimer whose
 * length depends on screen flags held in MyApplication. When the timer expires, it hangs up the
 * dial-up modem if needed, then either returns to IdleActivity or, in third-party mode, ends the
 * activity with a timeout result. onStop cancels the timer, subclasses stop it before leaving, and
 * typing in fields that use onTextWatcherForTimeOut restarts it.
 */
package ir.dorrora.android.smartpos;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;

import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.Service.DialUpHelper;

public class BaseActivityWithTimeOut extends BaseActivity {
    CountDownTimer countDownTimer;

    // Restarts the timeout whenever the watched text changes.
    TextWatcher onTextWatcherForTimeOut = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!getClass().getName().equalsIgnoreCase("ir.dorrora.android.smartpos.BaseActivityWithTimeOut$2")) {
                countDownTimer.cancel();
                countDownTimer.start();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default duration comes from MyApplication.TimeOut. The amount flag gives 40000 ms;
        // otherwise any charge, bill or dashboard flag gives 20000 ms. If several flags are set,
        // the amount flag wins, since it is tested first.
        int TimieOut = MyApplication.getInstance().TimeOut;
        if (MyApplication.getInstance().isAmountActivity) {
            TimieOut = 40000;

        }else if (MyApplication.getInstance().isChargeTopupActivity || MyApplication.getInstance().isBillPaymentActivity || MyApplication.getInstance().isBillPaymentInquiry|| MyApplication.getInstance().isBillPaymentPrivewActivity ||MyApplication.getInstance().isDashBoardActivity){
            TimieOut = 20000;

        }
        // Ticks each second, but onTick does nothing; only expiry matters.
        countDownTimer = new CountDownTimer(TimieOut, 1000) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                Log.e("name", getClass().getSimpleName());
                // The modem is hung up only when there is no network and dial-up mode is on.
                if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp) {
                    DialUpHelper.getInstance().modemHangOff();
                }
                // Outside third-party mode, the user returns to IdleActivity. In third-party mode,
                // the activity finishes with result code 0 and "State"/"result" extras, so the
                // calling activity receives a timeout.
                if(!MyApplication.getInstance().SDK.getPayment().getIsThridParty())
                NextState(IdleActivity.class.getName(), null);
                else{
                    Intent intent = new Intent();
                    intent.putExtra("State", IBussines.CustomErrorCode.Timeout.getId());
                    intent.putExtra("result", BaseActivityWithTimeOut.this.getString(R.string.RspCode_119));
                    setResult(0, intent);
                    finish();
                }
            }
        }.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();

        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        event.getAction();

        return super.dispatchTouchEvent( event );
    }

    public void stopTimer() {
        countDownTimer.cancel();
    }

    /**
     * CountDownTimer.start() counts from the full duration again, so stopTimer followed by
     * startTimer gives a fresh timeout.
     */
    public void startTimer() {
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        Log.e("name", getClass().getSimpleName());
        System.out.println(getClass().getSimpleName());
        super.onDestroy();
    }
}
