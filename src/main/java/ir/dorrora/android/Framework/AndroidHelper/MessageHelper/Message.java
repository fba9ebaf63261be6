/*
 * Shows a styled Snackbar over an Activity's window through one shared instance, first dismissing
 * any bar still on screen. The two show methods build the bar the same way and differ only in
 * duration. On the idle activity they record the current time on the application object and
 * compare it with a wait timestamp set through waitShow. When the two are less than a second
 * apart, the bar appears after half a second.
 */
package ir.dorrora.android.Framework.AndroidHelper.MessageHelper;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Message {

    private static Message instance;
    /**
     * Six digits in HHmmss form, because the show methods slice it into hours, minutes and
     * seconds. The starting value parses as 00:00:00.
     */
    private String waitTimeStamp = "000000";

    public static Message getInstance() {
        if (instance == null)
            instance = new Message();
        return instance;
    }

    /**
     * Sets the timestamp that later idle-screen messages are measured against. It needs at least
     * six characters, since the show methods read positions 0 to 6.
     */
    public void waitShow(String _TimeStamp){
        waitTimeStamp = _TimeStamp;
    }

    private Message() {
    }

    public enum MessageType {
        simple,
        error,
        success,
        warning
    }

    /**
     * Holds the bar built most recently, so the next call can dismiss it while it is shown. The
     * delayed runnables read this field when they run, not when they are posted.
     */
    Snackbar snackbar;

    public void showMessage(final Activity activity, MessageType messageType, final String msg) {
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();

        snackbar = Snackbar.make(activity.getWindow().getDecorView().getRootView(), msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        switch (messageType) {
            case simple:
                break;
            case error:
                break;
            case success:
                break;
            case warning:
                break;
        }

        sbView.setBackgroundColor(ContextCompat.getColor(activity, R.color.snakBar));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(26);
        textView.setMaxLines(5);

        // The layout parameters are read as FrameLayout ones and set to span the full width along
        // the bottom edge with no margin, growing to fit up to five lines of text.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = 0;
        sbView.setLayoutParams(params);

        String lower_activity_name = activity.getComponentName().getClassName().toLowerCase();
        String idleActivity_name = "ir.dorrora.android.smartpos.IdleActivity".toLowerCase();
        // Both names are lowered before comparing. Only the idle activity takes the timed path,
        // and other activities show the bar at once.
        if ( lower_activity_name.equals(idleActivity_name) ) {
            String cur_time_ = Calender.get_Instance().GetCurrentTimeWithOutDot();
            MyApplication.getInstance().showSnackbarMsgTime = cur_time_;
            // Equal-length HHmmss strings compare like times, so a wait timestamp later than now
            // is pulled back to now. The difference then comes out as 0 and the bar is delayed.
            if( cur_time_.compareTo(waitTimeStamp) < 0 ) {
                waitTimeStamp = cur_time_;
            }
            String cur_time = cur_time_.substring(0, 2) + ":" + cur_time_.substring(2, 4) + ":" +  cur_time_.substring(4, 6);
            String etl_time = waitTimeStamp.substring(0, 2) + ":" + waitTimeStamp.substring(2, 4) + ":" +  waitTimeStamp.substring(4, 6);
            // Both times parse with one pattern onto the same day, so subtracting them gives the
            // gap in milliseconds. For example, 142005 against 142004 gives 1000 and shows at
            // once, while equal times give 0 and are delayed.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date date_cur = null;
            Date date_etl = null;
            try {
                date_etl = sdf.parse(etl_time);
                date_cur = sdf.parse(cur_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Within a second of the wait timestamp, show after a short delay
            long diff = date_cur.getTime() - date_etl.getTime();
            if(diff < 1000){
                // The Handler is created inside runOnUiThread, so it binds to the main looper and
                // the bar appears 500 ms later.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snackbar.show();
                            }
                        }, 500);
                    }
                });
            } else{
                snackbar.show();
            }

        } else {
            snackbar.show();
        }
    }

    public void showMessage2(final Activity activity, MessageType messageType, final String msg) {
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();

        // LENGTH_SHORT is the only difference from showMessage, so any change to the styling or
        // timing has to be made in both methods.
        snackbar = Snackbar.make(activity.getWindow().getDecorView().getRootView(), msg, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        switch (messageType) {
            case simple:
                break;
            case error:
                break;
            case success:
                break;
            case warning:
                break;
        }

        sbView.setBackgroundColor(ContextCompat.getColor(activity, R.color.snakBar));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(26);
        textView.setMaxLines(5);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = 0;
        sbView.setLayoutParams(params);

        String lower_activity_name = activity.getComponentName().getClassName().toLowerCase();
        String idleActivity_name = "ir.dorrora.android.smartpos.IdleActivity".toLowerCase();
        if ( lower_activity_name.equals(idleActivity_name) ) {
            String cur_time_ = Calender.get_Instance().GetCurrentTimeWithOutDot();
            MyApplication.getInstance().showSnackbarMsgTime = cur_time_;
            if( cur_time_.compareTo(waitTimeStamp) < 0 ) {
                waitTimeStamp = cur_time_;
            }
            String cur_time = cur_time_.substring(0, 2) + ":" + cur_time_.substring(2, 4) + ":" +  cur_time_.substring(4, 6);
            String etl_time = waitTimeStamp.substring(0, 2) + ":" + waitTimeStamp.substring(2, 4) + ":" +  waitTimeStamp.substring(4, 6);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date date_cur = null;
            Date date_etl = null;
            try {
                date_etl = sdf.parse(etl_time);
                date_cur = sdf.parse(cur_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long diff = date_cur.getTime() - date_etl.getTime();
            if(diff < 1000){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snackbar.show();
                            }
                        }, 500);
                    }
                });
            } else{
                snackbar.show();
            }

        } else {
            snackbar.show();
        }
    }
}
