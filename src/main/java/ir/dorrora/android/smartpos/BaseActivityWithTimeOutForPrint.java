/*
 * Gives print-flow screens a fixed 10-second timer that returns to IdleActivity. The timer is
 * created and started in a field initializer, so it runs from construction, before onCreate.
 * onStop cancels it, and setTimer restarts it only for Balance and BillPayment transactions.
 */
package ir.dorrora.android.smartpos;

import android.os.CountDownTimer;
import android.util.Log;

import ir.dorrora.android.Model.TransactionType;

public class BaseActivityWithTimeOutForPrint extends BaseActivity {

    /**
     * Starting at field initialization means the 10 s countdown begins when the activity object is
     * constructed, not when the screen is shown.
     */
    CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {

            NextState(IdleActivity.class.getName(),null);

        }
    }.start();

    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
    }

    private void stopTimer() {
        countDownTimer.cancel();
    }

    private void startTimer() {
        // Cancelling first resets the countdown, so restarting always gives a full 10 s.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        Log.e("name", getClass().getSimpleName());
        System.out.println(getClass().getSimpleName());
        super.onDestroy();
    }

    public void setTimer(TransactionType transactionType) {
        // For other transaction types this call changes nothing.
        if (transactionType == TransactionType.Balance || transactionType == TransactionType.BillPayment)
            startTimer();
    }
}
