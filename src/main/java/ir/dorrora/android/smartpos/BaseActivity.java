/*
 * Serves as the base activity for the point-of-sale screens. On creation it forces full-screen
 * mode, registers itself as the application's current context, logs the start, hides the SDK
 * navigation bar and calls the screen manager's Power(). It checks the network for every screen
 * except one named PrintActivity. Screen changes go through the NextState overloads, which resolve
 * a class by name, attach Request and Response objects as intent extras, and finish the current
 * activity. onStart calls onActivityStarted directly, and that method uses the static IsBackground
 * flag, shared by all screens, to reopen the payment SDK's reader and route back to IdleActivity.
 * The checkKeyboardA80 helpers change widgets only when the terminal reports HasKeyword.
 */
package ir.dorrora.android.smartpos;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.beardedhen.androidbootstrap.api.attributes.BootstrapHeading;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import ir.dorrora.android.Controller.AuthenticationController;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Framework.AndroidHelper.Device.ScreenManagerHelper;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Exception.NetworkException;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.ActivityLifecycleCallbacks;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Network.CheckNetworkConnection;

public class BaseActivity extends AppCompatActivity implements ActivityLifecycleCallbacks {
    /**
     * Static, so every screen subclass shares one value. onActivityStarted acts only while it is
     * true and resets it to false at once, so the return-to-idle routing runs once each time the
     * flag is set.
     */
    public static boolean IsBackground;
    private int currentApiVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        updateUI();
        this.getWindow().addFlags(3);
        this.getWindow().addFlags(5);

        // checkAuthentication finishes whichever activity this field holds, so it is updated on
        // each create (and again in onActivityStarted) to point at the newest screen.
        MyApplication.getInstance().context = this;

        Log.e("heap size", String.valueOf(Runtime.getRuntime().maxMemory()));

        CustomLogger.get_Instance().Info("Contoller", getClass().getSimpleName(), "Action", "onCreate"
                , "TerminalId", MyApplication.getInstance().posConfig.getTerminalId());
        MyApplication.getInstance().SDK.getInitialize().showNavigationBar(false);
        ScreenManagerHelper.get_Instance(this)._status = false;

        ScreenManagerHelper.get_Instance(this).Power();

        // The comparison is case-insensitive on the simple name, so only a class named exactly
        // PrintActivity skips the check; subclasses with other names still run it.
        if (!this.getClass().getSimpleName().toLowerCase().equals("PrintActivity".toLowerCase())) {
            checkedNetwork();
        }
    }

    /**
     * On API 19 and above, full screen is forced once. The listener then reapplies it with
     * forced=false whenever the fullscreen bit clears, so it takes effect only if this activity is
     * the top of the task.
     */
    public void updateUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FullScreencall(true);

            getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener
                            (new View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    // The system bars became visible again: hide them.
                                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                        FullScreencall(false);
                                    }
                                }
                            });
        }
    }

    /**
     * Reads the task's top activity. Unless forced, it returns early when the top class name is
     * non-empty and does not contain this simple name, so a screen in the background does not
     * reset the UI flags of the screen in front. An empty top name always proceeds.
     */
    public void FullScreencall(boolean forced) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        // This uses contains rather than equals because the top name is fully qualified and the
        // simple name is not. For example, "ir.dorrora.android.smartpos.IdleActivity" contains
        // "IdleActivity".
        if (!componentInfo.getClassName().isEmpty() && !componentInfo.getClassName().contains(this.getClass().getSimpleName()) && !forced)
            return;
        View decorView = getWindow().getDecorView();
        boolean flag = MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().toLowerCase().equals("A80".toLowerCase());
        decorView.setSystemUiVisibility(3590);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key codes are logged before the default handling. Subclasses such as BillPaymentActivity
        // call super.onKeyUp, so the logging still happens for them.
        Log.e("Dsd", String.valueOf(keyCode));
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public boolean onKeyDown(final int KeyCode, final KeyEvent event) {
        Log.e("Dsd", String.valueOf(KeyCode));
        return super.onKeyDown(KeyCode, event);
    }

    /**
     * When the user is not authenticated, it opens SplashActivity, finishes the activity held in
     * the application context (the latest created or started screen), and returns false. Otherwise
     * it returns true without side effects.
     */
    boolean checkAuthentication() {
        boolean flag = false;
        if (!AuthenticationController.IsAuthenticate) {
            Intent intent = new Intent(getBaseContext(), SplashActivity.class);
            startActivity(intent);
            ((Activity) MyApplication.getInstance().context).finish();
            flag = false;
        } else
            flag = true;
        return flag;
    }

    void checkedNetwork() {
        // Dial-up mode counts as connected, so a NetworkException is logged only when there is no
        // network connection and isDialUp is false.
        if (!(CheckNetworkConnection.isConnectionAvailable(this) || MyApplication.getInstance().isDialUp)) {
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "Action", new NetworkException());
            if (!(this.getClass().getSimpleName().toLowerCase().contains("idleactivity") ||
                    this.getClass().getSimpleName().toLowerCase().contains("splashactivity") ||
                    this.getClass().getSimpleName().toLowerCase().contains("transactionactivity") ||
                    this.getClass().getSimpleName().toLowerCase().contains("dailyreportactivity") ||
                    this.getClass().getSimpleName().toLowerCase().contains("thirdpartyactivity") ||
                    this.getClass().getSimpleName().toLowerCase().contains("reversalandsettelmentactivity")
            )
            ) {
                // the result of this check is not used
            }
        }
    }

    public void showMessage(String message) {
        Message.getInstance().showMessage(this, Message.MessageType.simple, message);
    }

    /**
     * The name must be fully qualified, as IdleActivity.class.getName() gives. The target starts
     * in a cleared task without animation. finish() sits in finally, so even a bad class name
     * (logged by the catch) closes this screen without opening another.
     */
    public void NextState(String nextStateClss, Request request) {
        try {

            Class<?> clss = Class.forName(nextStateClss);

            Intent intent = new Intent(this, clss);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if (request != null)
                intent.putExtra("request", request);
            this.startActivity(intent);
            // Must follow startActivity, because it sets the transition for the activity just
            // started.
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error("BaseController", "activity", ex);
        } finally {
            this.finish();
        }
    }

    /**
     * Unlike the two-argument form, this does not add NO_ANIMATION. "msg" is passed only when it
     * is non-empty and not exactly "Success": for example "Timeout" is passed, while "Success" and
     * "" are dropped.
     */
    public void NextState(String nextStateClss, Request request, String msg) {
        try {
            Class<?> clss = Class.forName(nextStateClss);

            Intent intent = new Intent(this, clss);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!TextUtils.isEmpty(msg))
                if (!msg.equals("Success"))
                    intent.putExtra("msg", msg);
            if (request != null)
                intent.putExtra("request", request);
            this.startActivity(intent);
            overridePendingTransition(
                    R.anim.enter,
                    R.anim.exit
            );
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error("BaseController", "activity", ex);
        } finally {
            this.finish();
        }
    }

    /**
     * Both request and response are attached, each only when non-null, under the keys "request"
     * and "response".
     */
    public void NextState(String nextStateClss, Request request, Response response) {
        try {
            Class<?> clss = Class.forName(nextStateClss);

            Intent intent = new Intent(this, clss);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (request != null)
                intent.putExtra("request", request);
            if (response != null)
                intent.putExtra("response", response);

            this.startActivity(intent);
            overridePendingTransition(
                    R.anim.enter,
                    R.anim.exit
            );
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error("BaseController", "activity", ex);
        } finally {
            this.finish();
        }
    }

    /**
     * No task flags are set and the activity does not finish, so this screen stays on the back
     * stack under the started one. A failed lookup is only logged, and the user stays on the
     * current screen.
     */
    public void PrintThirdParty(String nextStateClss, Request request, Response response) {
        try {
            Class<?> clss = Class.forName(nextStateClss);

            Intent intent = new Intent(this, clss);
            if (request != null)
                intent.putExtra("request", request);
            if (response != null)
                intent.putExtra("response", response);

            this.startActivity(intent);
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error("BaseController", "activity", ex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Calling the callback here runs the background-return check each time any subclass
        // becomes visible.
        onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

        MyApplication.getInstance().context = this;
        // ScannerActivity returns before IsBackground is read or reset, so a pending return stays
        // pending for the next screen that starts. The context was already updated above.
        if (activity.getClass().getSimpleName().toLowerCase().trim().equals("ScannerActivity".toLowerCase().trim()))
            return;

        if (!IsBackground) {
            return;
        }
        // Cleared before the SDK call and navigation, so the NextState below cannot trigger this
        // routing a second time when IdleActivity starts.
        IsBackground = false;

        MyApplication.getInstance().SDK.getPayment().OpenMag();
        // Only IdleActivity and ThirdPartyActivity may stay in front after a return. IdleActivity
        // also turns third-party mode off, while ThirdPartyActivity keeps it. Any other screen,
        // for example BillPaymentActivity, is replaced by IdleActivity, and NextState finishes it.
        String[] stringArray = new String[]{"IdleActivity", "ThirdPartyActivity"};
        boolean bResult = true;
        for (int i = 0; i < stringArray.length; i++) {
            if (stringArray[i].toLowerCase().trim().equals(activity.getClass().getSimpleName().toLowerCase().trim())) {
                if (!activity.getClass().getSimpleName().toLowerCase().trim().equals("ThirdPartyActivity".toLowerCase().trim()))
                    MyApplication.getInstance().SDK.getPayment().setIsThridParty(false);
                bResult = false;
                break;
            }
        }
        if (bResult) {
            NextState(IdleActivity.class.getName(), null);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Moves the button out of the keyboard's way by comparing the visible window height between
     * layouts. The first layout only records the height. If the height later drops by more than
     * 150 px, for example from 1280 to 800 (1280 > 950), the keyboard counts as shown and the
     * button goes top-left; a rise of more than 150 px moves it back to bottom-left.
     */
    public void initKeyBoardListener(final FloatingActionButton floatingActionButton) {
        final View activityRootView = getWindow().getDecorView();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    private int lastVisibleDecorViewHeight;
                    private final Rect windowVisibleDisplayFrame = new Rect();

                    @Override
                    public void onGlobalLayout() {

                        // Retrieve visible rectangle inside window.
                        activityRootView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                        final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                        // Decide whether keyboard is visible or not.

                        if (lastVisibleDecorViewHeight != 0) {
                            // Fresh parameters replace any the button had, with wrap-content width
                            // and match-parent height. They are applied only when one of the 150
                            // px thresholds is crossed.
                            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                            if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                                floatingActionButton.setLayoutParams(layoutParams);
                            } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                                floatingActionButton.setLayoutParams(layoutParams);
                            }
                        }

                        // Save current decor view height for the next call.
                        lastVisibleDecorViewHeight = visibleDecorViewHeight;
                    }
                });
    }

    public void checkKeyboardA80(final FloatingActionButton... view) {
        // On terminals reporting HasKeyword, the given buttons are hidden (GONE, taking no space);
        // elsewhere they are left untouched.
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().HasKeyword()) {
            for (FloatingActionButton itm : view) {
                itm.setVisibility(View.GONE);
            }
        }
    }

    public void checkKeyboardA80(final BootstrapButton... view) {
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().HasKeyword()) {
            for (BootstrapButton itm : view) {
                itm.setVisibility(View.GONE);
            }
        }
    }


    public void checkKeyboardA80(final EditText... view) {
        // setShowSoftInputOnFocus needs API 21, hence the LOLLIPOP guard. The fields stay editable
        // but no longer open the on-screen keyboard on focus.
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().HasKeyword()
                && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (EditText itm : view) {
                itm.setShowSoftInputOnFocus(false);
            }
        }
    }

    /**
     * setTextSize(float) reads the value in scaled pixels. Views that are not text views are
     * skipped.
     */
    public void checkKeyboardA80AndChangeTextSize(final float size, final View... view) {
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().HasKeyword()
                && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (View itm : view) {
                if (itm instanceof EditText)
                    ((EditText) itm).setTextSize(size);
                else if (itm instanceof TextView)
                    ((TextView) itm).setTextSize(size);
                else if (itm instanceof Button)
                    ((Button) itm).setTextSize(size);
            }
        }
    }

    /**
     * The same HasKeyword and API 21 checks apply, but labels take a Bootstrap heading style
     * instead of a numeric size.
     */
    public void checkKeyboardA80AndChangeTextSize(final BootstrapHeading size, final BootstrapLabel... view) {
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().HasKeyword()
                && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (BootstrapLabel itm : view) {
                itm.setBootstrapHeading(size);
            }
        }
    }


    /**
     * The view must be attached to a window so that its token identifies the window whose keyboard
     * is hidden.
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public void printerMessage(final MessageShowType showType, final PrintController printerController, int errorCode) {
        // Code 0 counts as success and shows nothing. Any other code is turned into text by
        // PrintController.statusCode2Str and shown as an error message.
        if (errorCode == 0) // success
            return;

        String msg = PrintController.statusCode2Str(errorCode);

        Message.getInstance().showMessage(this, Message.MessageType.error, msg);
    }

    public enum MessageShowType {
        dialog,
        toast
    }

}
