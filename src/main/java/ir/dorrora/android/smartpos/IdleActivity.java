/*
 * Runs the terminal's idle home screen, with a SliderFragment in the content frame, a toolbar
 * showing battery level, terminal id and switch type, and a drawer holding a multi-level menu
 * built from CustomDataProvider. While the screen is idle and the drawer is closed, the SDK's Mag
 * reading is kept open. On one device model with an active merchant pinpad that has an MSR module,
 * a background thread also polls the pinpad and, on a card event, builds a Request and hands it to
 * DashboardActivity. Menu taps go through goNavigtion, which can require a merchant or supervisor
 * password; it stores the pending target in a CurrentItems object and replays it once the password
 * is accepted. The isOnIDLE field, PinPad.isCanceledLoop and flags on MyApplication are the state
 * shared by the lifecycle callbacks, the drawer listener and the polling thread.
 */
package ir.dorrora.android.smartpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.dorrora.android.Adapter.CustomAdapter;
import ir.dorrora.android.Adapter.data.BaseItem;
import ir.dorrora.android.Adapter.data.CustomDataProvider;
import ir.dorrora.android.Adapter.data.Item;
import ir.dorrora.android.Adapter.data.view.LevelBeamView;
import ir.dorrora.android.Controller.AuthenticationController;
import ir.dorrora.android.Controller.DeviceManagerController;
import ir.dorrora.android.Controller.MerchantSettingController;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.ReversalSettelmentController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Fragment.RightMenu.ConfigurationFragment;
import ir.dorrora.android.Fragment.RightMenu.PinpadActivationFragment;
import ir.dorrora.android.Fragment.RightMenu.SayadCheckInquiryFragment;
import ir.dorrora.android.Fragment.RightMenu.SimNumberInquiryFragment;
import ir.dorrora.android.Fragment.SliderFragment;
import ir.dorrora.android.Framework.AndroidHelper.EndDrawerToggle;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Helper.GuidHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Interface.MagCallbackError;
import ir.dorrora.android.Interface.OnDilaupListener;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.Enums.MerchantSettingType;
import ir.dorrora.android.Model.Enums.PersonalType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.A920.PinPad;
import ir.dorrora.android.SDK.A920.UartConnect;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.Service.DialUpHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.melraro.multilevellistview.ItemInfo;
import pl.melraro.multilevellistview.MultiLevelListAdapter;
import pl.melraro.multilevellistview.MultiLevelListView;
import pl.melraro.multilevellistview.OnItemClickListener;

/**
 * Besides being the screen, the activity is the listener for navigation-view items, spinner
 * selections and the MagCallbackError and OnDilaupListener callbacks: onDoCallBack and
 * onFinishCallBack show and hide a bottom sheet, and showMagMessage reports a reader message.
 */
public class IdleActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener, MagCallbackError, OnDilaupListener {
    private static final String TAG = "IdleActivity";
    /**
     * confMenu builds exactly one of these two toggles: drawerToggle when the default locale
     * prints as "fa", actionBarDrawerToggle otherwise.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private EndDrawerToggle drawerToggle;
    private Toolbar toolbar;
    /**
     * Holds the fragment currently placed in content_frame. switchContent sets it, and
     * onSaveInstanceState and onBackPressed test whether it is the home SliderFragment.
     */
    private Fragment contentFragment;
    private DrawerLayout drawer;
    Intent intent;
    TextView name, switchType, merchantName;
    BattryBroadCast battryBroadCast;
    TextView tvBattry, versionCode;
    ImageView imgBattery;
    BottomSheetDialog bottomSheetDialog;
    /**
     * The merchant login and retrieve-password dialogs share dialog, and the supervisor login and
     * change-password dialogs share dialogConfiguriton. Each show method overwrites its field, so
     * the confirm and cancel handlers act on the most recently shown dialog of that pair.
     */
    SweetAlertDialog dialog, dialogConfiguriton, dialogDragMag;
    /**
     * Rebound to the fields of whichever dialog was inflated last. The delayed confirm handlers
     * read their text from here, and only showDialogChangePassword sets et_re_password.
     */
    EditText et_password, et_re_password;
    ExpandableListView drawerList;
    ProgressDialog progressDialog;
    boolean flagAuthenticateDrawer = false, flagAuthenticateConfiguritonDrawer = false;
    String currentLang;
    boolean flagCloseDialodWithbutton = false;
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;
    ListAdapter listAdapter;
    /**
     * Holds the menu target waiting for the merchant password (Report) or the supervisor password
     * (Configuriton). goNavigtion sets it before the dialog opens and the confirm handler replays
     * it. It is cleared on cancel or when the matching top-level group collapses.
     */
    CurrentItems mCurrentItemsReport = null;
    CurrentItems mCurrentItemsConfiguriton = null;
    private MultiLevelListView multiLevelListView;
    /**
     * Uptime of the last menu-item click, used by the one-second debounce in mOnItemClickListener.
     */
    private long mLastClickTime;
    /**
     * True while this screen is resumed and the drawer is closed; pinpadReadEvent acts on a card
     * event only while it is true. onPause and onDrawerOpened clear it, and onCreate, onResume and
     * onDrawerClosed set it.
     */
    boolean isOnIDLE = true;
    /**
     * Only onDestroy sets this, to end the pinpadReadEvent loop. It is volatile so the polling
     * thread sees the write made on the UI thread.
     */
    private volatile boolean isReadLoopStopped = false;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Account that a retrieve-password or change-password flow works on. onClickRetivePassword
     * reads it after its delay, while onClickConfirmPAssword copies it before its delay.
     */
    private PersonalType _personalType;

    /**
     * Builds the toolbar, drawer listener and menu, then optionally waits for the dial-up link. It
     * restarts Mag reading and places the home fragment. When the pinpad condition holds, it
     * starts the polling thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idle);
        name = findViewById(R.id.tv_terminalNumber);
        switchType = findViewById(R.id.tv_switchType);
        merchantName = findViewById(R.id.tvTerminalName);
        versionCode = findViewById(R.id.tvVersionIdleDrawer);
        // The version label is a fixed string, not read from the package.
        versionCode.setText("10.019.00");

        // toolbar
        drawer = findViewById(R.id.drawer_layout);
        // Opening the drawer stops card input, so a card presented while the menu is in use does
        // not start a payment: isOnIDLE is cleared, Mag is closed and, when the pinpad condition
        // holds, the polling loop is cancelled. Closing the drawer reverses each step.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                Log.d("drawer","onDrawerOpened: ");

                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")
                        && (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) && PinPad.hasMSRModule) {
                    PinPad.isCanceledLoop = true;
                }
                isOnIDLE = false;
                MyApplication.getInstance().SDK.getPayment().CloseMag();
                Log.d("drawer", "IdleActivity.java      onDrawerOpened Method:    ***-> Mag Closed!");

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                Log.d("drawer","onDrawerClosed: ");

                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")
                        && (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) && PinPad.hasMSRModule) {

                    // The UART is reset before isCanceledLoop is cleared, so the loop does not
                    // resume polling until after the reset.
                    UartConnect.getInstance().reset();

                    PinPad.isCanceledLoop = false;
                }
                isOnIDLE = true;
                MyApplication.getInstance().SDK.getPayment().OpenMag();
                Log.d("drawer", "IdleActivity.java      onDrawerClosed Method:    ***-> Mag Opened!");

                // A menu change flagged on MyApplication is applied once here and the flag is
                // cleared, so onResume does not rebuild the menu a second time.
                if (MyApplication.getInstance().isConfigChanged){
                    updateMenu();
                    MyApplication.getInstance().isConfigChanged=false;
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Must run before onStart registers the battery receiver, because that receiver's
        // onReceive writes to the tvBattry and imgBattery views created here.
        setToolbarAndRightMenu();
        // Kept in a field because TaskDiluap.onPostExecute reads its component class name.
        intent = this.getIntent();

        // Runs TaskDiluap when there is no network and dial-up is on, or when the switch type is
        // Sep2. The task shows a non-cancellable progress dialog until DialUpHelper reports
        // DisConect.
        if ((!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp) ||
                MyApplication.getInstance().switchType==IBussines.SwitchType.Sep2)
        {
            new TaskDiluap().execute();
        }

        battryBroadCast = new BattryBroadCast();
        try {
            // Puts the SDK back into non-third-party mode and restarts Mag with a close followed
            // by an open. A failure is only logged, so the screen still comes up.
            MyApplication.getInstance().SDK.getPayment().setIsThridParty(false);
            MyApplication.getInstance().SDK.getPayment().CloseMag();
            MyApplication.getInstance().SDK.getPayment().OpenMag();
            MyApplication.getInstance().posIsBusy = false;
        }
        catch (Exception ex)
        {
            Log.e("MainActivity", ex.getMessage());
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "onCreate", ex);

        }
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the home fragment under the
        // "home_fragment" tag, so that fragment is reused instead of a second copy being added.
        // Only a freshly created fragment calls displayMerchantName here.
        if (savedInstanceState != null) {
            savedInstanceState.containsKey("content");

            if (fm.findFragmentByTag("home_fragment") != null) {
                sliderFragment = (SliderFragment) fm.findFragmentByTag("home_fragment");
                contentFragment = sliderFragment;
            } else {
                sliderFragment = new SliderFragment();
                switchContent(sliderFragment, "home_fragment");
                displayMerchantName();
            }

        } else {
            sliderFragment = new SliderFragment();
            switchContent(sliderFragment, "home_fragment");
            displayMerchantName();
        }
        // The polling thread is started only here, so each activity instance runs at most one. The
        // thread runs until onDestroy sets isReadLoopStopped.
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")
                && (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) && (MyApplication.getInstance().isPinPadEnable) && PinPad.hasMSRModule) {
            isOnIDLE = true;
            PinPad.isCanceledLoop = false;
            MyApplication.getInstance().hexDumpLog("onCreate IDLE:     isCanceledLoop = false     isOnIdle = true");
            // the pad's own card reader is read while this screen is idle
            new Thread(new Runnable() {
                public void run() {
                    pinpadReadEvent();
                }
            }).start();
        }
    }

    /**
     * Clears isOnIDLE so card events are ignored while another screen is in front. When the device
     * name, pinpad status and MSR module checks pass, the polling loop is cancelled as well.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isOnIDLE = false;
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")
                && (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active)
                && PinPad.hasMSRModule) {
            PinPad.isCanceledLoop = true;
        }
    }

    /**
     * Chooses the merchant-name source by switch type. Sep1 reads TerminalInfoModel through
     * TerminalConfigController, Sep2 reads the serialized "MerchantName" object from
     * InternalStorage, and any other type shows msg_config_not_got. That message also appears for
     * a missing model, an empty stored name, or an IOException or ClassNotFoundException while
     * reading.
     */
    private void displayMerchantName() {
        if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep1) {
            TerminalConfigController tcc = new TerminalConfigController(getBaseContext());
            TerminalInfoModel terminalInfoModel = tcc.GetTerminalInfo();
            if (terminalInfoModel != null) {
                merchantName.setText(terminalInfoModel.getMerchantName());
            } else {
                merchantName.setText(R.string.msg_config_not_got);
            }
        }
        else if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2) {
            try {
                String merchantNameString = (String) InternalStorage.readObject(this, "MerchantName");
                if (!merchantNameString.isEmpty()) {
                    merchantName.setText(merchantNameString);
                } else {
                    merchantName.setText(R.string.msg_config_not_got);
                }
            } catch (IOException e) {
                merchantName.setText(R.string.msg_config_not_got);
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                merchantName.setText(R.string.msg_config_not_got);
                e.printStackTrace();
            }
        } else {
            merchantName.setText(R.string.msg_config_not_got);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the activity is brought back with a new intent. A non-empty "msg" extra is
        // shown as a simple message, and Mag is restarted whenever the intent is non-null.
        super.onNewIntent(intent);
        if (intent != null) {
            String ErrorString = intent.getStringExtra("msg");
            if (!TextUtils.isEmpty(ErrorString))
                Message.getInstance().showMessage(this, Message.MessageType.simple, ErrorString);

            MyApplication.getInstance().SDK.getPayment().CloseMag();
            MyApplication.getInstance().SDK.getPayment().OpenMag();
        }
    }

    @Override
    protected void onResume() {
        // Works in this order: the web-socket server, a pending menu refresh, the idle flag and
        // Mag restart, a background reversal check, a delayed view refresh, and finally pinpad
        // idle when the merchant pinpad is active and enabled.
        super.onResume();
        Log.d("tester","onResume");
        MyApplication.getInstance().SDK.getInitialize().disableNavigationKeyForGood(false);
        EnableWebSocket();

        if (MyApplication.getInstance().isConfigChanged){
            updateMenu();
            MyApplication.getInstance().isConfigChanged = false;
        }

        isOnIDLE = true;
        MyApplication.getInstance().hexDumpLog("OnResume IDLE:     isOnIDLE = true");
        CustomLogger.get_Instance().Debug("Controller", "IdleActivity", "action", "onResume");
        MyApplication.getInstance().SDK.getPayment().setIsThridParty(false);
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        MyApplication.getInstance().SDK.getPayment().OpenMag();

        // Runs off the UI thread. It marks all stored reversals as sendable. Then, if
        // ReversalSettelmentController is not busy and the link is dial-up (no network, dial-up
        // on), it hangs up the modem.
        final Thread checkReversalFlag = new Thread(new Runnable() {
            public void run() {

                //check reversal flag
                ReversalController rc = new ReversalController(getApplicationContext());
                rc.allowSendForAll();

                if (!new ReversalSettelmentController(MyApplication.getInstance().context).isBusy()) {

                    //Hang off dialup
                    if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp) {
                        DialUpHelper.getInstance().modemHangOff();
                    }
                }


            }
        });
        checkReversalFlag.start();

        // The Handler is bound to the UI thread, so runOnUiThread runs the refresh as soon as the
        // 100 ms delay ends. The refresh reloads the merchant name and reapplies
        // FullScreencall(true).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayMerchantName();
                        FullScreencall(true);
                    }
                });

            }
        }, 100);

        //pinpad
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")
                && (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) && (MyApplication.getInstance().isPinPadEnable)) {
            MyApplication.getInstance().pinPad.pinpad_Idle();
            isOnIDLE = true;
            PinPad.isCanceledLoop = false;
            MyApplication.getInstance().hexDumpLog("OnResume IDLE:     isCanceledLoop1 = false");
            MyApplication.getInstance().hexDumpLog("OnResume IDLE:     isOnIDLE1 = true");
            if(PinPad.hasMSRModule){
                UartConnect.getInstance().reset();
            }
        }
    }

    /**
     * Reloads the drawer items from CustomDataProvider.getInitialItems after a configuration
     * change.
     */
    private void updateMenu(){

        listAdapter.notifyDataSetChanged();
        listAdapter.setDataItems(CustomDataProvider.getInstance(this).getInitialItems());
        multiLevelListView.refreshDrawableState();

    }

    /**
     * While the web-socket status is Active, starts a WBServer on port 1372 once and keeps it on
     * MyApplication, so later resumes skip this step. A new server resets trxStatus to Wait and
     * clears webSocketResponse. An UnknownHostException is shown as a long toast.
     */
    private void EnableWebSocket() {
        if (MyApplication.getInstance().webSocketStatus == IBussines.WebSocketStatus.Active) {
            if (MyApplication.getInstance().server == null) {
                try {
                    MyApplication.getInstance().server = new WBServer(1372, getApplicationContext(), this);
                    MyApplication.getInstance().server.setReuseAddr(true);
                    MyApplication.getInstance().server.start();
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
                    MyApplication.getInstance().webSocketResponse = null;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Polling loop that runs on its own thread from onCreate. It prepares the pad, then every 50
     * ms, while the loop is not cancelled and the screen is idle, calls PinPadClessCheckEvent. A
     * result of 2 counts as a card event and starts a transaction with PinPad.pinpad_track2.
     */
    private void pinpadReadEvent() {
        MyApplication.getInstance().pinPad.pedSetEventCheck(0);
        MyApplication.getInstance().pinPad.pinpad_Idle();
        PinPad.isCanceledLoop = false;
        while (!isReadLoopStopped) {
            if (!PinPad.isCanceledLoop && isOnIDLE && 2 == MyApplication.getInstance().pinPad.PinPadClessCheckEvent()) {

                // Track 2 is copied to a local variable first, so the transaction thread uses the
                // value read for this event even if the static field changes later.
                String track2 = PinPad.pinpad_track2;
                // Two threads start together: one shows a fixed text on the pad and waits, and the
                // other runs pinpadStartTransaction. That method sets isCanceledLoop, which stops
                // this loop from reacting again until a failure path or onResume clears the flag.
                new Thread(new Runnable() {

                    public void run() {
                        MyApplication.getInstance().pinPad.pinpad_ShowMessage("\u062f\u0631\u062d\u0627\u0644 \u062f\u0631\u064a\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a", null);
                        MyApplication.getInstance().pinPad.PedWaitTimer(50);
                    }
                }).start();

                new Thread(new Runnable() {

                    public void run() {
                        pinpadStartTransaction(track2);
                    }
                }).start();

            }

            // Pause between polls. An interrupt is only printed and the loop continues, so only
            // isReadLoopStopped ends the loop.
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Runs on a worker thread. It builds a Request from the track 2 data, then checks the printer,
     * service state, network and pending reversal work; if all pass, it opens DashboardActivity
     * with the request. Each failure path shows its message on the UI thread, restarts Mag and
     * clears isCanceledLoop, so polling resumes.
     */
    private void pinpadStartTransaction(String track2) {
        MyApplication.getInstance().hexDumpLog("*************** PinPad Start transaction");
        MyApplication.getInstance().SDK.getPayment().CloseMag();

        // Keeps the polling loop from starting a second transaction while this one is being
        // prepared.
        PinPad.isCanceledLoop = true;
        Request request = new Request();

        request.setTlv(MyApplication.getInstance().SDK.getPayment().getArrIndex());
        try {
            // The card number is the part of track 2 before '='. For "1111222233334444=2912101" it
            // is "1111222233334444"; data without '=' gives the whole string.
            request.getCardInfo().setCardNumber(track2.split("=")[0]);
        } catch (Exception ex) {
            throw ex;
        }
        request.getCardInfo().setTrack2(track2);

        // Each transaction gets a new session id from GuidHelper.
        request.setSessionId(GuidHelper.getInstance().GenerateSession());
        String resPrint = PrintController.CheckPrint();
        DeviceManagerController dmc = new DeviceManagerController(MyApplication.getInstance().context);
        dmc.CheckBattery();
        // Continues only when the device is not out of service and PrintController.CheckPrint
        // returns exactly "Success". Any other result takes the warning branch at the end.
        if (!MyApplication.getInstance().deviceManager.getIsOutOfService() && resPrint.equals("Success")) {

            // With no network and no dial-up, shows the disconnect error, puts the pad back to
            // idle and returns.
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && !MyApplication.getInstance().isDialUp) {

                String errorMsg = this.getString(R.string.alert_network_connection_disconnect);
                final String finalErrorMsg = errorMsg;

                runOnUiThread(new Runnable() {
                    public void run() {

                        Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, finalErrorMsg);
                    }
                });

                MyApplication.getInstance().SDK.getPayment().CloseMag();
                MyApplication.getInstance().SDK.getPayment().OpenMag();
                MyApplication.getInstance().pinPad.pinpad_Idle();
                PinPad.isCanceledLoop = false;
                return;

            } else if (!CheckNetworkConnection.hostAvailable(MyApplication.getInstance().context, 500)
                    && !MyApplication.getInstance().isDialUp) {
                // Reached when the hostAvailable probe with 500 fails and dial-up is off. A
                // connecting notice is shown through showMessage2, then the host is probed again
                // with TimeOutSocket. Only a second failure shows the disconnect error and
                // returns.
                String errorMsg = this.getString(R.string.alert_network_connecting);
                final String finalErrorMsg = errorMsg;

                errorMsg = this.getString(R.string.alert_network_connection_disconnect);
                final String finalErrorMs = errorMsg;

                runOnUiThread(new Runnable() {
                    public void run() {

                        Message.getInstance().showMessage2((Activity) MyApplication.getInstance().context, Message.MessageType.error, finalErrorMsg);
                    }
                });

                if (!CheckNetworkConnection.hostAvailable(MyApplication.getInstance().context, MyApplication.getInstance().TimeOutSocket)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, finalErrorMs);
                        }
                    });
                    MyApplication.getInstance().SDK.getPayment().CloseMag();
                    MyApplication.getInstance().SDK.getPayment().OpenMag();
                    MyApplication.getInstance().pinPad.pinpad_Idle();
                    PinPad.isCanceledLoop = false;
                    return;
                }

                // This busy check sits inside the host-probe branch, so it runs only when the
                // first probe failed and the second succeeded. If ReversalSettelmentController
                // reports busy, the transaction is refused.
                if ((new ReversalSettelmentController(MyApplication.getInstance().context).isBusy())) {

                    final String busyErrorMsg = this.getString(R.string.alert_terminal_have_reversal_and_settelment);

                    runOnUiThread(new Runnable() {
                        public void run() {

                            Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, busyErrorMsg);
                        }
                    });

                    MyApplication.getInstance().SDK.getPayment().CloseMag();
                    MyApplication.getInstance().SDK.getPayment().OpenMag();
                    MyApplication.getInstance().pinPad.pinpad_Idle();
                    PinPad.isCanceledLoop = false;
                    return;
                }
            }

            CustomLogger.get_Instance().Debug("Controller", "Payment", "Action", "MagReadThread", "Message", "Main Application Read Card");

            // With no network but dial-up on, the modem is dialled before the payment screen
            // opens.
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp) {
                DialUpHelper.getInstance().modemDial();
            }
            // The request travels as the "request" extra with ApplicationType.Main, under NEW_TASK
            // and CLEAR_TOP. isCanceledLoop stays set on this path; onResume clears it when this
            // screen comes back.
            Intent intent = new Intent(this, DashboardActivity.class);
            request.setApplicationType(ApplicationType.Main);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("request", request);
            startActivity(intent);
        }//end if check out of service
        else {
            // When the device is out of service, the device manager's error replaces the printer
            // result as the message. Otherwise the non-"Success" string from CheckPrint is itself
            // logged and shown. Unlike the network failure paths, this path does not call
            // pinpad_Idle.
            if (MyApplication.getInstance().deviceManager.getIsOutOfService())
                resPrint = MyApplication.getInstance().deviceManager.getErrorMessage();

            CustomLogger.get_Instance().Error("Controller", "doInBackground_OutofService", new Exception(resPrint));
            String errorMsg = resPrint;
            final String finalErrorMsg = errorMsg;

            runOnUiThread(new Runnable() {
                public void run() {
                    Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.warning, finalErrorMsg);
                }
            });

            MyApplication.getInstance().SDK.getPayment().CloseMag();
            MyApplication.getInstance().SDK.getPayment().OpenMag();
            PinPad.isCanceledLoop = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
    }


    // Called when the window has focus. Activity can't receive user
    // interation unless is has focus.

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reloads the merchant name on every focus change, whether focus is gained or lost, such
        // as when a dialog opens or closes.
        displayMerchantName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister call in onStop. ACTION_BATTERY_CHANGED is a sticky broadcast,
        // so the current level reaches the receiver right after registration.
        registerReceiver(battryBroadCast, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Reloads the terminal settings on each start, so the toolbar follows configuration
        // changes.
        configTerminal();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes any reversal or settlement bottom sheet, drops the battery receiver and closes
        // the start-side drawer as the screen leaves view.
        onFinishCallBack();

        unregisterReceiver(battryBroadCast);

        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the start drawer. False is returned for every key, so no key is marked as
        // consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                drawer.closeDrawer(Gravity.START);
                return false;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only the home fragment is recorded; onCreate finds it again by its fragment tag, not by
        // this key.
        if (contentFragment instanceof SliderFragment) {
            outState.putString("content", "home_fragment");
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = this.getSupportFragmentManager();
        // With back-stack entries the default handling pops one; with none, the activity finishes.
        if (fm.getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (contentFragment instanceof SliderFragment || (fm.getBackStackEntryCount() == 0)) {
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        CustomLogger.get_Instance().Debug("Controller", this.getClass().getSimpleName(), "Action", "onDestroy");
        Log.d("Idle", "IdleActivity.java   onDestroy method   ***-> Mag Closed!");
        // Ends the pinpad polling loop after its current 50 ms sleep.
        isReadLoopStopped = true;
        super.onDestroy();
    }

    /**
     * Returns true for every item, so the selection is shown. itemSelection only closes the end
     * drawer for the four nav_camera ids.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        itemSelection(id);


        return true;
    }


    private void itemSelection(int id) {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        switch (id) {
            case R.id.nav_camera1:
                drawer.closeDrawer(GravityCompat.END);
                break;
            case R.id.nav_camera2:
                drawer.closeDrawer(GravityCompat.END);
                break;
            case R.id.nav_camera3:
                drawer.closeDrawer(GravityCompat.END);
                break;
            case R.id.nav_camera4:
                drawer.closeDrawer(GravityCompat.END);
                break;
        }

    }

    //    --------------------------------------------------------------------------------------
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<String, List<String>>();
        Resources resources = getResources();

        //toolbar menu items
        listDataHeader = Arrays.asList(resources.getStringArray(R.array.nav_drawer_labels));

        // Adding child data(Expand)
        List<String> report = Arrays.asList(resources.getStringArray(R.array.elements_report));
        addSubMenu(getResources().getString(R.string.nav_item_report), report);

        List<String> app = Arrays.asList(resources.getStringArray(R.array.elements_setting));
        addSubMenu(getResources().getString(R.string.nav_item_setting), app);
    }

    private void addSubMenu(String _title, List<String> _item) {
        listDataChild.put(_title, _item);
    }

    //---------------------------------------------------------------------------------------
    private SliderFragment sliderFragment;

    /**
     * Pops the whole back stack synchronously first, so the new fragment replaces everything. The
     * home SliderFragment is not added to the back stack, so Back on it finishes the activity. Any
     * other fragment is added, so Back returns to home. A null fragment only clears the stack.
     */
    private void switchContent(Fragment fragment, String tag) {

        FragmentManager fm = getSupportFragmentManager();
        while (fm.popBackStackImmediate()) {

        }
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, fragment, tag);
            if (!(fragment instanceof SliderFragment))
                ft.addToBackStack(tag);
            ft.commit();
            contentFragment = fragment;
        }
    }


    /**
     * Sets the toolbar as the action bar without a title and places actionbar_layout as its custom
     * view, 300 px wide at the left. That view's tvBattry and imgBattery are what BattryBroadCast
     * updates. The method ends by building the drawer menu.
     */
    private void setToolbarAndRightMenu() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //-----------------
        LayoutInflater mInflater = LayoutInflater.from(this);
        ActionBar.LayoutParams params;
        View mCustomView = mInflater.inflate(R.layout.actionbar_layout, null);
        tvBattry = (TextView) mCustomView.findViewById(R.id.tvBattry);
        imgBattery = (ImageView) mCustomView.findViewById(R.id.imgBattery);
        params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        params.width = 300;
        params.gravity = Gravity.LEFT;
        getSupportActionBar().setCustomView(mCustomView, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        confMenu();

    }


    /**
     * Loads the POS config for the current switch type and network type into
     * MyApplication.posConfig, then shows its terminal id and the switch type name.
     */
    private void configTerminal() {
        MyApplication.getInstance().posConfig = new TerminalConfigController(this).GetPosConfig(MyApplication.getInstance().switchType, MyApplication.getInstance().networkType);
        name.setText(MyApplication.getInstance().posConfig.getTerminalId());
        switchType.setText(MyApplication.getInstance().switchType.toString());
    }

    /**
     * The toggle depends on Locale.getDefault() printed as a string. Only exactly "fa" takes the
     * EndDrawerToggle branch; "fa_IR", for example, takes the ActionBarDrawerToggle branch.
     */
    private void confMenu() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        currentLang = String.valueOf(Locale.getDefault());
        if (currentLang.equals("fa")) {
            drawerToggle = new EndDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                // Closing this drawer clears the daily-activity flag and DailyReportActivity's
                // date filters, and closes Mag when the terminal brand matches the DeviceType
                // tested here. The listener added in onCreate runs on the same close.
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    MyApplication.getInstance().SDK.getPayment().setIsDailyActivity(false);
                    DailyReportActivity.setDailyDateFilterItems(null);
                    if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.PAX) {
                        MyApplication.getInstance().SDK.getPayment().CloseMag();
                    }

                }
            };
            drawer.setDrawerListener(drawerToggle);
            drawerToggle.syncState();

        } else {
            actionBarDrawerToggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    Log.e("Dsd","dss");
                }
            };

            drawer.setDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
        }
        // The drawer reaches SliderFragment through a static field.
        SliderFragment.drawerLayout = drawer;
        // Top-level items come from CustomDataProvider.getInitialItems. ListAdapter asks the same
        // provider for children and expandability.
        multiLevelListView = (MultiLevelListView) findViewById(R.id.multiLevelMenu12);
        listAdapter = new ListAdapter();
        multiLevelListView.setAdapter(listAdapter);
        multiLevelListView.setOnItemClickListener(mOnItemClickListener);
        listAdapter.setDataItems(CustomDataProvider.getInstance(this).getInitialItems());
    }

    private String getItemInfoDsc(ItemInfo itemInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("level[%d], idx in level[%d/%d]", itemInfo.getLevel() + 1, itemInfo.getIdxInLevel() + 1, itemInfo.getLevelSize()));
        if (itemInfo.isExpandable()) {
            builder.append(String.format(", expanded[%b]", itemInfo.isExpanded()));
        }
        return builder.toString();
    }

    private void setSpinnerLanguage() {
        Spinner spinner = (Spinner) toolbar.findViewById(R.id.toolbar_title);
        String[] langNames = getResources().getStringArray(R.array.lang_list);
        getResources().getIntArray(R.array.lang_list_flag);
        int[] flags = {R.drawable.flag_en, R.drawable.flag_fa};
        spinner.setAdapter(new CustomAdapter(getApplicationContext(), flags, langNames, R.layout.custom_spinner_items));
        spinner.setOnItemSelectedListener(this);
        spinner.setSelection(MyApplication.getInstance().getCurrent_lang_items());
    }

    /**
     * Adapter for the multi-level drawer menu. Items are BaseItem objects, and every structure
     * question goes to the CustomDataProvider singleton.
     */
    private class ListAdapter extends MultiLevelListAdapter {

        @Override
        public List<?> getSubObjects(Object object) {
            return CustomDataProvider.getInstance(IdleActivity.this).getSubItems((BaseItem) object);
        }

        @Override
        public boolean isExpandable(Object object) {
            return CustomDataProvider.getInstance(IdleActivity.this).isExpandable((BaseItem) object);
        }

        @Override
        public View getViewForObject(Object object, View convertView, ItemInfo itemInfo) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder kept in the view tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(IdleActivity.this).inflate(R.layout.data_item_drawerlistview, null);

                holder.iconView = (ImageView) convertView.findViewById(R.id.dataItemImg);
                holder.nameView = (TextView) convertView.findViewById(R.id.dataItemName);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.dataItemArrow);

                holder.levelBeamView = (LevelBeamView) convertView.findViewById(R.id.dataItemLevelBeam);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Top-level rows use the font_list_drawer size plus 5 px, and deeper rows use the
            // plain size. The setter takes pixels because getDimension has already converted the
            // value.
            if (itemInfo.getLevel() == 0) {
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IdleActivity.this.getResources().getDimension(R.dimen.font_list_drawer) + 5);
            } else {
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IdleActivity.this.getResources().getDimension(R.dimen.font_list_drawer));
            }
            holder.nameView.setText(((BaseItem) object).getName());
            // The icon is looked up by name. With no default type, getIdentifier needs a
            // "type/name" string such as "drawable/x", resolved in this package. An unknown name
            // gives 0, and getDrawable then throws Resources.NotFoundException.
            String uri = ((BaseItem) object).getIcon();
            int imageResource = IdleActivity.this.getResources().getIdentifier(uri, null, IdleActivity.this.getPackageName());
            Drawable image = IdleActivity.this.getResources().getDrawable(imageResource);
            holder.iconView.setImageDrawable(image);

            // The arrow is shown only for expandable rows, and its image follows the expanded
            // state.
            if (itemInfo.isExpandable()) {
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowView.setImageResource(itemInfo.isExpanded() ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }

            holder.levelBeamView.setLevel(itemInfo.getLevel());

            return convertView;
        }

        private class ViewHolder {
            ImageView arrowView;
            ImageView iconView;
            TextView nameView;
            TextView infoView;
            LevelBeamView levelBeamView;
        }

    }

    private View.OnClickListener OnclickShortcutShutDown = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(getBaseContext(), "sasa", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A click 1000 ms or less after the previous one is dropped, and the time is stored either
     * way: with the previous tap at 10000 ms, a tap at 11500 passes and one at 12300 drops.
     * Passing clicks are routed with isAutheticate false and then the auth state is updated. Id -1
     * exits the app and starts the home launcher on a cleared task.
     */
    private pl.melraro.multilevellistview.OnItemClickListener mOnItemClickListener = new pl.melraro.multilevellistview.OnItemClickListener() {

        @Override
        public void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo) {
            long now = SystemClock.uptimeMillis();
            long l = now - mLastClickTime;
            mLastClickTime = now;
            if (l <= 1000) {
                return;
            }

            goNavigtion(((Item) item).getmParent(), ((Item) item).getId(), false);
            showItemDescription(item, itemInfo);

            if (((Item) item).getId() == -1) {
                MyApplication.getInstance().ExitApp(IdleActivity.this);
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
            }

        }

        // Group clicks only update the auth state; they do not navigate.
        @Override
        public void onGroupItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo) {
            showItemDescription(item, itemInfo);
        }

        // A tap that leaves top-level group 0 collapsed drops the merchant auth and its pending
        // item, and the same for group 1 drops the supervisor auth. So authentication holds only
        // while its group stays open.
        private void showItemDescription(Object object, ItemInfo itemInfo) {

            if (itemInfo.getLevel() == 0 && itemInfo.getIdxInLevel() == 0 && !itemInfo.isExpanded()) {
                mCurrentItemsReport = null;
                MyApplication.getInstance().isAuthnticateReport = false;
            } else if (itemInfo.getLevel() == 0 && itemInfo.getIdxInLevel() == 1 && !itemInfo.isExpanded()) {
                mCurrentItemsConfiguriton = null;
                MyApplication.getInstance().isAuthnticateConfiguriton = false;
            }
        }

    };

    /**
     * Routes a menu item by parent group and id. isAutheticate is true only when the supervisor
     * login calls back here, which keeps the supervisor auth from being cleared for that one call.
     */
    private void goNavigtion(int parent, int id, boolean isAutheticate) {
        Log.e(this.getClass().getSimpleName(), String.valueOf(parent) + " " + String.valueOf(id));
        // Merchant gate: every parent-1 item, item (2,1) and item (3,0) need isAuthnticateReport.
        // Without it, the target is stored, showDialog asks for the password, and onClickConfirm
        // calls back here after a valid password. For example, (1,0) without auth opens the
        // dialog, and after login the replay opens DailyReportActivity.
        if (((parent == 2) && (id == 1)) || (parent == 1) || ((parent == 3) && (id == 0))) {
            if (!MyApplication.getInstance().isAuthnticateReport) {
                mCurrentItemsReport = new CurrentItems();
                mCurrentItemsReport.setmPatent(parent);
                mCurrentItemsReport.setmItem(id);
                showDialog();
                return;
            }
        }
        Intent i;
        // Cases that open a dialog, fragment or message return at once; only cases that set i
        // reach startActivity. Ids outside 0 to 7 open DailyReportActivity.
        if (parent == 1) {
            switch (id) {
                case 0:
                    i = new Intent(this, DailyReportActivity.class);
                    break;
                case 1:
                    // Total inquiry needs a switch type other than Sep2 and isTotalInquiryEnable.
                    // Each refusal shows a fixed warning and returns.
                    if (MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2) {
                        if (MyApplication.getInstance().isTotalInquiryEnable) {
                            i = new Intent(this, TotalInquiryActivity.class);
                        } else {
                            Message.getInstance().showMessage(this, Message.MessageType.warning, "\u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646 \u0628\u0631\u0627\u06cc \u062a\u0631\u0645\u06cc\u0646\u0627\u0644 \u0641\u0639\u0644\u06cc \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a.");
                            return;
                        }

                    } else {
                        Message.getInstance().showMessage(this, Message.MessageType.warning, "\u0633\u0648\u0626\u06cc\u0686 \u0641\u0639\u0644\u06cc \u0642\u0627\u062f\u0631 \u0628\u0647 \u0627\u0646\u062c\u0627\u0645 \u0627\u06cc\u0646 \u0639\u0645\u0644\u06cc\u0627\u062a \u0646\u0645\u06cc\u200c\u0628\u0627\u0634\u062f.");
                        return;
                    }
                    break;
                case 2:
                    ConfigurationFragment f2 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.PrintSerial);
                    f2.show(getFragmentManager(), "dialog");
                    return;

                case 3:
                    configMerchantRecipt();
                    return;

                case 4:
                    configLan();
                    return;

                case 5:
                    // isFirstTime is cleared while pinpadActivation runs, so a repeated tap during
                    // it is ignored.
                    if (isFirstTime)
                        pinpadActivation();
                    return;

                case 6:
                    SayadiCheckInquiry();
                    return;

                case 7:
                    // SIM number inquiry is offered only for the device brand tested here; other
                    // brands get a fixed warning.
                    if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.Newland) {
                        SimNumberInquiry();
                    }
                    else {
                        Message.getInstance().showMessage(this, Message.MessageType.warning, "\u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f");
                    }
                    return;



                default:
                    i = new Intent(this, DailyReportActivity.class);
                    break;
            }
            startActivity(i);
        }
        // (2,1) opens the configuration fragment behind the merchant gate only, and reloads the
        // merchant name when the fragment reports success. (2,4) opens reversal and settlement
        // with no password.
        if ((parent == 2) && (id == 1)) {
            ConfigurationFragment f1 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.Configuration);
            f1.setListener(new ConfigurationFragment.OnSuccessListener() {
                @Override
                public void success(boolean flag) {
                    if (flag) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displayMerchantName();
                            }
                        });
                    }
                }
            });
            f1.show(getFragmentManager(), "dialog");
        } else if ((parent == 2) && (id == 4)) {
            startActivity(new Intent(this, ReversalAndSettelmentActivity.class));
        } else {

            // For other parent-2 items, a call that does not come from the supervisor login clears
            // the supervisor auth, so each such tap asks for the password again. For (2,5): auth
            // is cleared, the dialog is shown, the password is accepted, then
            // goNavigtion(2,5,true) skips this clearing and opens the PrintVolume fragment.
            if (((parent == 2) && id != 1) && !isAutheticate) {
                MyApplication.getInstance().isAuthnticateConfiguriton = false;
            }
            if ((parent == 2) && !MyApplication.getInstance().isAuthnticateConfiguriton) {
                mCurrentItemsConfiguriton = new CurrentItems();
                mCurrentItemsConfiguriton.setmPatent(parent);
                mCurrentItemsConfiguriton.setmItem(id);

                showDialogConfiguriton();
            } else {
                if (parent == 2) {
                    switch (id) {
                        case 0:
                            ConfigurationFragment f4 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.keys);
                            f4.setListener(new ConfigurationFragment.OnSuccessListener() {
                                @Override
                                public void success(boolean flag) {
                                    if (flag) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                displayMerchantName();
                                            }
                                        });
                                    }
                                }
                            });
                            f4.show(getFragmentManager(), "dialog");
                            break;
                        case 1:
                            ConfigurationFragment f3 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.Configuration);
                            f3.setListener(new ConfigurationFragment.OnSuccessListener() {
                                @Override
                                public void success(boolean flag) {
                                    if (flag) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                displayMerchantName();
                                            }
                                        });
                                    }
                                }
                            });
                            f3.show(getFragmentManager(), "dialog");
                            break;

                        case 2:
                            ConfigurationFragment f2 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.IpSettring);
                            f2.show(getFragmentManager(), "dialog");
                            break;

                        case 3:
                            ConfigurationFragment f3_3 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.SetTerminal);
                            f3_3.show(getFragmentManager(), "dialog");
                            break;
                        case 4:
                            i = new Intent(this, ReversalAndSettelmentActivity.class);
                            startActivity(i);
                            break;
                        case 5:
                            ConfigurationFragment f3_5 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.PrintVolume);
                            f3_5.show(getFragmentManager(), "dialog");
                            break;
                        case 6:
                            // The Dialup setting is refused on every device name but the one
                            // compared here, case-insensitively.
                            if (!MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().toLowerCase().equals(("A80").toLowerCase())) {
                                String m = getString(R.string.alert_this_process_is_not_active_for_this_device);
                                Message.getInstance().showMessage(this, Message.MessageType.warning, m);
                                return;
                            }
                            ConfigurationFragment f3_6 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.Dialup);
                            f3_6.show(getFragmentManager(), "dialog");
                            break;


                        case 7:
                            ConfigurationFragment f3_7 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.SendSettType);
                            f3_7.show(getFragmentManager(), "dialog");
                            break;

                        case 8:

                            ConfigurationFragment f3_8 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.FreePurchase);
                            f3_8.show(getFragmentManager(), "dialog");
                            break;

                        case 9:
                            ConfigurationFragment f3_94 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.PinKeypadType);
                            f3_94.show(getFragmentManager(), "dialog");
                            break;

                        case 10:

                            ConfigurationFragment f3_10 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.PrintErrorType);
                            f3_10.show(getFragmentManager(), "dialog");
                            break;

                        case 11:
                            // The web-socket setting is offered only on the two device names
                            // compared here.
                            if ((!MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("N910")) && (!MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("N950s"))) {
                                String m = this.getString(R.string.alert_this_process_is_not_active_for_this_device);
                                Message.getInstance().showMessage(this, Message.MessageType.warning, m);
                                return;
                            }
                            ConfigurationFragment f3_11 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.EnableWebSocket);
                            f3_11.show(getFragmentManager(), "dialog");
                            break;

                        case 12:

                            ConfigurationFragment f3_12 = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.EnablePrePrint);
                            f3_12.show(getFragmentManager(), "dialog");
                            break;
                    }
                } else if (parent == 3) {
                    // Parent 3: id 0, behind the merchant gate, changes the merchant password
                    // directly. Ids 1 and 2 start the retrieve-password check for the merchant or
                    // the supervisor.
                    switch (id) {
                        case 0:

                            _personalType = PersonalType.Merchant;
                            changeMerchantPassword();

                            break;
                        case 1:
                            showRetrivePasswordDialog(PersonalType.Merchant);
                            break;
                        case 2:
                            showRetrivePasswordDialog(PersonalType.Supervisor);
                            break;
                    }
                }
            }
        }

    }

    /**
     * LAN switch, limited to one device name. The dialog shows whether LAN is on and cannot be
     * cancelled: one button turns LAN on and one turns it off through TaskEthernet, while the
     * neutral button closes the dialog with no change.
     */
    private void configLan() {
        if (!MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80".toLowerCase())) {
            String m = this.getString(R.string.alert_this_process_is_not_active_for_this_device);
            Message.getInstance().showMessage(this, Message.MessageType.warning, m);
            return;
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("\u0648\u0636\u0639\u06cc\u062a \u0634\u0628\u06a9\u0647");
        String message = MyApplication.getInstance().SDK.getTerminal().isLanEnable() ? "\u0641\u0639\u0627\u0644" : "\u063a\u06cc\u0631 \u0641\u0639\u0627\u0644";
        builder1.setMessage(String.format("\u0634\u0628\u06a9\u0647 %s \u0627\u0633\u062a", message));
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "\u0641\u0639\u0627\u0644",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new TaskEthernet().execute(true);
                    }
                });

        builder1.setNegativeButton(
                "\u063a\u06cc\u0631 \u0641\u0639\u0627\u0644",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new TaskEthernet().execute(false);
                    }
                });

        builder1.setNeutralButton(
                "\u0627\u0646\u0635\u0631\u0627\u0641",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Runs the SDK's openLan with the chosen flag off the UI thread, behind a non-cancellable
     * spinner. The spinner lives in the activity's progressDialog field, which each new task
     * replaces.
     */
    private class TaskEthernet extends AsyncTask<Boolean, Void, Void> {
        public TaskEthernet() {
            progressDialog = new ProgressDialog(IdleActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.alert_processing));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Boolean... voids) {
            MyApplication.getInstance().SDK.getTerminal().openLan(voids[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
        }
    }

    /**
     * Clears isFirstTime so goNavigtion ignores repeat taps, and sets it back on every exit. Only
     * one device name qualifies. Sep2 shows PinpadActivationFragment at once, Sep1 needs terminal
     * info with the pinpad enabled, and any other switch type gets a warning.
     */
    private void pinpadActivation() {

        isFirstTime = false;
        android.app.FragmentManager fragmentManager = getFragmentManager();
        TerminalConfigController tcc = new TerminalConfigController(getBaseContext());
        TerminalInfoModel terminalInfoModel = tcc.GetTerminalInfo();

        if (!MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")) {

            String m = getString(R.string.msg_not_applicable_for_this_brand);
            Message.getInstance().showMessage(this, Message.MessageType.warning, m);
            isFirstTime = true;
            return;
        }

        // Missing terminal info counts as an error only outside Sep2, because the Sep2 branch does
        // not read it.
        if ((terminalInfoModel == null) && (!(MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2))) {
            String m = getString(R.string.msg_config_not_got);
            Message.getInstance().showMessage(this, Message.MessageType.warning, m);
            isFirstTime = true;
            return;
        } else if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2) {
            PinpadActivationFragment dialogActvationPinPad = new PinpadActivationFragment();
            dialogActvationPinPad.show(fragmentManager, "fragment_edit_name");
        } else if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep1) {
            if (!terminalInfoModel.isPinPadEnabled()) {
                String m = getString(R.string.alert_this_process_is_not_active_for_this_device2);
                Message.getInstance().showMessage(this, Message.MessageType.warning, m);
                isFirstTime = true;
                return;
            } else {
                // Display the fragment as a dialog
                PinpadActivationFragment dialogActvationPinPad = new PinpadActivationFragment();
                dialogActvationPinPad.show(fragmentManager, "fragment_edit_name");
            }
        } else {
            String m = getString(R.string.alert_this_process_is_not_active_for_this_device2);
            Message.getInstance().showMessage(this, Message.MessageType.warning, m);
            isFirstTime = true;
            return;
        }
        // Reached after the fragment's show call, which does not wait for the dialog to close, so
        // the guard is lifted as soon as the dialog appears.
        isFirstTime = true;
    }

    /**
     * Shows SayadCheckInquiryFragment through the platform fragment manager.
     */
    private void SayadiCheckInquiry() {

        android.app.FragmentManager fragmentManager = getFragmentManager();
        SayadCheckInquiryFragment sayadFragment = new SayadCheckInquiryFragment();
        sayadFragment.show(fragmentManager, "Sayad_Fragment");
    }

    /**
     * Shows SimNumberInquiryFragment through the platform fragment manager.
     */
    private void SimNumberInquiry(){
        android.app.FragmentManager fragmentManager = getFragmentManager();
        SimNumberInquiryFragment simnumberFragment = new SimNumberInquiryFragment();
        simnumberFragment.show(fragmentManager, "SimNumber Inquiry Fragment");
    }

    private void changeMerchantPassword() {
        showDialogChangePassword();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Merchant password dialog. On key up, Back cancels and Enter confirms; false is returned, so
     * the dialog's default key handling still runs. The merchant name and full-screen mode are
     * refreshed 100 ms after showing and again on dismiss.
     */
    private void showDialog() {
        flagCloseDialodWithbutton = false;
        View view = getLayoutInflater().inflate(R.layout.popup_login, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linMain);

        et_password = view.findViewById(R.id.input_password);

        checkKeyboardA80(et_password);

        dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.lbl_enter_passowrd_merchant))
                .setCancelText(getString(R.string.lbl_Cancel))
                .setConfirmText(getResources().getString(R.string.lbl_login));

        dialog.setCustomView(linearLayout);

        dialog.setConfirmClickListener(onclickConfirmClickListener);
        dialog.setCancelClickListener(onclickCancelClickListener);

        dialog.setOnDismissListener(onclickDismissClickListener);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            onClickCancel();
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            onClickConfirm();
                            break;
                    }
                }
                return false;
            }
        });
        dialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayMerchantName();
                        FullScreencall(true);
                    }
                });

            }
        }, 100);
    }

    /**
     * Shared dismiss handler of the merchant login and retrieve-password dialogs; it refreshes the
     * merchant name and full-screen mode.
     */
    private DialogInterface.OnDismissListener onclickDismissClickListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayMerchantName();
                    FullScreencall(true);
                }
            });

        }
    };

    /**
     * Uses the same layout as the merchant login. It records whose password is being recovered in
     * _personalType and confirms through onClickRetivePassword.
     */
    private void showRetrivePasswordDialog(PersonalType personalType) {
        _personalType = personalType;
        flagCloseDialodWithbutton = false;
        View view = getLayoutInflater().inflate(R.layout.popup_login, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linMain);

        et_password = view.findViewById(R.id.input_password);

        checkKeyboardA80(et_password);

        dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.alert_enter_repassword))
                .setCancelText(getString(R.string.lbl_Cancel))
                .setConfirmText(getResources().getString(R.string.lbl_login));

        dialog.setCustomView(linearLayout);

        dialog.setConfirmClickListener(onclickRetrivePasswordClickListener);
        dialog.setCancelClickListener(onclickCancelClickListener);

        dialog.setOnDismissListener(onclickDismissClickListener);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            onClickCancel();
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            onClickRetivePassword();
                            break;
                    }
                }
                return false;
            }
        });
        dialog.show();
    }

    private SweetAlertDialog.OnSweetClickListener onclickRetrivePasswordClickListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            onClickRetivePassword();

        }
    };


    /**
     * Supervisor password dialog, held in dialogConfiguriton. Cancel and confirm go to the
     * Configuraiton handlers, which act on the item saved in mCurrentItemsConfiguriton.
     */
    private void showDialogConfiguriton() {
        View view = getLayoutInflater().inflate(R.layout.popup_login, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linMain);

        et_password = view.findViewById(R.id.input_password);

        checkKeyboardA80(et_password);


        dialogConfiguriton = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.lbl_enter_passowrd_suppervisor))
                .setCancelText(getString(R.string.lbl_Cancel))
                .setConfirmText(getResources().getString(R.string.lbl_login));

        dialogConfiguriton.setCustomView(linearLayout);

        dialogConfiguriton.setConfirmClickListener(onclickConfirmConfiguritionClickListener);
        dialogConfiguriton.setCancelClickListener(onclickCancelConfiguritonClickListener);

        dialogConfiguriton.setOnDismissListener(onclickDismissConfiguritonClickListener);
        dialogConfiguriton.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            onClickCancelConfiguraiton();
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            onClickConfirmConfiguraiton();
                            break;
                    }
                }
                return false;
            }
        });
        dialogConfiguriton.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayMerchantName();
                        FullScreencall(true);
                    }
                });

            }
        }, 100);
    }

    /**
     * After the supervisor dialog closes, group 1 of drawerList is collapsed when that list exists
     * and flagCloseDialodWithbutton is false. The view refresh runs in every case.
     */
    private DialogInterface.OnDismissListener onclickDismissConfiguritonClickListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (!flagCloseDialodWithbutton) {
                if (drawerList != null) {
                    drawerList.collapseGroup(1);
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayMerchantName();
                    FullScreencall(true);
                }
            });

        }
    };

    /**
     * The change-password dialog does the same collapse but no view refresh.
     */
    private DialogInterface.OnDismissListener onclickDismissChangePasswordClickListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (!flagCloseDialodWithbutton) {
                if (drawerList != null)
                    drawerList.collapseGroup(1);
            }
        }
    };

    private SweetAlertDialog.OnSweetClickListener onclickCancelClickListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            onClickCancel();

        }
    };
    private SweetAlertDialog.OnSweetClickListener onclickCancelClickMerchantRecpListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            onclickCancelClickMerchantRecp();
        }
    };

    private SweetAlertDialog.OnSweetClickListener onclickCancelChangePasswordClickListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            onclickCancelPAssword();
        }
    };
    private SweetAlertDialog.OnSweetClickListener onclickCancelConfiguritonClickListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            onClickCancelConfiguraiton();
        }
    };
    private SweetAlertDialog.OnSweetClickListener onclickConfirmConfiguritionClickListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            onClickConfirmConfiguraiton();
        }
    };

    private SweetAlertDialog.OnSweetClickListener onClickDragMagAgain = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            if (dialogDragMag != null) {
                dialogDragMag.dismiss();
                dialogDragMag.cancel();
            }
            MyApplication.getInstance().SDK.getPayment().CloseMag();
        }
    };

    /**
     * Cancelling the merchant dialog drops the merchant auth and the pending item, so the next tap
     * asks for the password again.
     */
    private void onClickCancel() {
        MyApplication.getInstance().isAuthnticateReport = false;
        mCurrentItemsReport = null;
        dialog.dismissWithAnimation();
    }

    private void onClickCancelConfiguraiton() {
        mCurrentItemsConfiguriton = null;
        MyApplication.getInstance().isAuthnticateConfiguriton = false;
        dialogConfiguriton.dismissWithAnimation();
    }

    private SweetAlertDialog.OnSweetClickListener onclickConfirmChangePasssowrdClickListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            onClickConfirmPAssword();
        }
    };

    /**
     * Cancel of the change-password dialog. Because this dialog shares dialogConfiguriton with the
     * supervisor login, cancelling it also clears the supervisor auth and pending item, even in
     * the merchant flow.
     */
    private void onclickCancelPAssword() {
        mCurrentItemsConfiguriton = null;
        MyApplication.getInstance().isAuthnticateConfiguriton = false;
        dialogConfiguriton.dismissWithAnimation();
    }

    /**
     * Shows a spinner, then checks the supervisor password 300 ms later on the UI thread. An empty
     * entry is refused, and any exception from IsLoginForSupervisor is shown as its message. On
     * success the auth flag is set and the saved item is replayed with isAutheticate true. The
     * finally block closes both the spinner and the dialog.
     */
    private void onClickConfirmConfiguraiton() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.alert_processing));
        progressDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showMessage(getString(R.string.alert_empty_input));
                    progressDialog.dismiss();
                    dialogConfiguriton.dismissWithAnimation();
                    return;
                }

                AuthenticationController authenticationController = new AuthenticationController(IdleActivity.this);
                try {
                    authenticationController.IsLoginForSupervisor(password);
                    MyApplication.getInstance().isAuthnticateConfiguriton = true;
                    goNavigtion(mCurrentItemsConfiguriton.getmPatent(), mCurrentItemsConfiguriton.getmItem(), true);
                } catch (Exception ex) {
                    showMessage(ex.getMessage());
                } finally {
                    progressDialog.dismiss();
                    dialogConfiguriton.dismissWithAnimation();
                }
            }
        }, 300);
    }


    /**
     * Change-password confirm. The account type is copied before the 300 ms delay, so a later
     * change of _personalType does not affect this call. Both fields must be non-empty and equal.
     * ChangePassword runs only for Merchant; any other type goes straight to the success message.
     * Errors show their exception message.
     */
    void onClickConfirmPAssword() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.alert_processing));
        progressDialog.show();

        final PersonalType personalType = _personalType;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final String password = et_password.getText().toString();
                final String rePassword = et_re_password.getText().toString();
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
                    showMessage(getString(R.string.alert_empty_input));
                    progressDialog.dismiss();
                    dialogConfiguriton.dismissWithAnimation();
                    return;
                } else {
                    if (!password.equals(rePassword)) {
                        showMessage(getString(R.string.alert_no_match_password_and_re_password));
                        progressDialog.dismiss();
                        dialogConfiguriton.dismissWithAnimation();
                        return;
                    } else {
                        String message = getString(R.string.alert_prosess_isSuccess);
                    }
                }

                AuthenticationController authenticationController = new AuthenticationController(IdleActivity.this);
                try {
                    if (personalType == PersonalType.Merchant) {
                        authenticationController.ChangePassword(password, false);
                    }
                    showSuccessMessage();

                } catch (Exception ex) {
                    showMessage(ex.getMessage());
                } finally {
                    progressDialog.dismiss();
                    dialogConfiguriton.dismissWithAnimation();
                }
            }
        }, 300);
    }

    /**
     * Merchant login confirm, run 300 ms after the spinner shows. Unlike the other confirms, it
     * closes the spinner and dialog before replaying the saved report item, not in a finally
     * block. A failed IsLoginForMerchant leaves the auth unset and shows the exception message.
     */
    private void onClickConfirm() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.alert_processing));
        progressDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showMessage(getString(R.string.alert_empty_input));
                    progressDialog.dismiss();
                    dialog.dismissWithAnimation();
                    return;
                }

                AuthenticationController authenticationController = new AuthenticationController(IdleActivity.this);
                try {
                    authenticationController.IsLoginForMerchant(password);
                    MyApplication.getInstance().isAuthnticateReport = true;
                    progressDialog.dismiss();
                    dialog.dismissWithAnimation();
                    goNavigtion(mCurrentItemsReport.getmPatent(), mCurrentItemsReport.getmItem(), false);
                } catch (Exception ex) {
                    progressDialog.dismiss();
                    dialog.dismissWithAnimation();
                    showMessage(ex.getMessage());
                }
            }
        }, 300);
    }

    /**
     * Checks the trimmed retrieve code. For Merchant it opens the change-password dialog, held in
     * dialogConfiguriton, so the finally block that closes dialog leaves the new one open. For
     * Supervisor it updates that record with isActive and attempt both set to "1" and reports
     * success.
     */
    private void onClickRetivePassword() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.alert_processing));
        progressDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showMessage(getString(R.string.alert_empty_input));
                    progressDialog.dismiss();
                    dialog.dismissWithAnimation();
                    return;
                }

                AuthenticationController authenticationController = new AuthenticationController(IdleActivity.this);
                try {
                    authenticationController.IsValidRetrivePassword(password.trim());
                    if (_personalType == PersonalType.Merchant) {
                        showDialogChangePassword();
                    } else {
                        Map<String, String> map = new Hashtable<>();
                        map.put("isActive", "1");
                        map.put("attempt", "1");

                        authenticationController.Update(PersonalType.Supervisor, map);
                        showSuccessMessage();
                    }
                } catch (Exception ex) {
                    showMessage(ex.getMessage());
                } finally {
                    progressDialog.dismiss();
                    dialog.dismissWithAnimation();
                }
            }
        }, 300);
    }

    private SweetAlertDialog.OnSweetClickListener onclickConfirmClickListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            onClickConfirm();
        }
    };
    private SweetAlertDialog.OnSweetClickListener onclickConfirmClickMerchantRecpListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            onClickConfirmMErchantRecipt();
        }
    };


    private void onClickConfirmMErchantRecipt() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.alert_processing));
        progressDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isActiveMerchantRecp) {
                    MerchantSettingController msc = new MerchantSettingController(IdleActivity.this);
                    msc.Update(MerchantSettingType.PrintMerchantRecp, false);
                } else {
                    MerchantSettingController msc = new MerchantSettingController(IdleActivity.this);
                    msc.Update(MerchantSettingType.PrintMerchantRecp, true);
                }
                MyApplication.getInstance().setMerchantSetting();
                progressDialog.dismiss();
                dialog.dismiss();
                showSuccessMessage();


            }
        }, 300);
    }


    void onclickCancelClickMerchantRecp() {
        dialog.dismissWithAnimation();
    }

    private void addApn() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Telephony.Carriers.PROXY, "");
        resolver.insert(Telephony.Carriers.CONTENT_URI, values);
        Log.e("sa", "sa");


    }


    private void showSuccessMessage() {
        String message = getString(R.string.alert_prosess_isSuccess);
        showMessage(message);
    }


    /**
     * Change-password dialog with two fields, held in dialogConfiguriton. Its confirm reads both
     * et_password and et_re_password.
     */
    private void showDialogChangePassword() {
        View view = getLayoutInflater().inflate(R.layout.popup_changepassword, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linMain);

        et_password = view.findViewById(R.id.input_password);
        et_re_password = view.findViewById(R.id.input_re_password);

        checkKeyboardA80(et_password, et_re_password);

        dialogConfiguriton = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.lbl_enter_new_passowrd))
                .setCancelText(getString(R.string.lbl_Cancel))
                .setConfirmText(getResources().getString(R.string.lbl_login));

        dialogConfiguriton.setCustomView(linearLayout);

        dialogConfiguriton.setConfirmClickListener(onclickConfirmChangePasssowrdClickListener);
        dialogConfiguriton.setCancelClickListener(onclickCancelChangePasswordClickListener);

        dialogConfiguriton.setOnDismissListener(onclickDismissChangePasswordClickListener);
        dialogConfiguriton.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            onclickCancelPAssword();
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            onClickConfirmPAssword();
                            break;
                    }
                }
                return false;
            }
        });
        dialogConfiguriton.show();

    }

    private void showActiveDeActiveMerchantRecp() {

        isActiveMerchantRecp = MyApplication.getInstance().merchantSettings.get(MerchantSettingType.PrintMerchantRecp.getValue());
        View view = getLayoutInflater().inflate(R.layout.popup_merchantrecpstatus, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linMain);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_titleMerchantRecp);

        String title = isActiveMerchantRecp
                ? "\u0686\u0627\u067e \u0631\u0633\u06cc\u062f \u067e\u0630\u06cc\u0631\u0646\u062f\u0647 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a."
                : "\u0686\u0627\u067e \u0631\u0633\u06cc\u062f \u067e\u0630\u06cc\u0631\u0646\u062f\u0647 \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0627\u0633\u062a.";
        String description = "\u0628\u0631\u0627\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u0622\u0646 \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f";

        tv_title.setText(description);

        dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setCancelText(getString(R.string.lbl_Cancel))
                .setConfirmText(getResources().getString(R.string.lbl_accept));

        dialog.setCustomView(linearLayout);

        dialog.setConfirmClickListener(onclickConfirmClickMerchantRecpListener);
        dialog.setCancelClickListener(onclickCancelClickMerchantRecpListener);

        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            onclickCancelClickMerchantRecp();
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            onClickConfirmMErchantRecipt();
                            break;
                    }
                }
                return false;
            }
        });
        dialog.show();
    }

    private Listener onclickPersiancalendr = new Listener() {
        @Override
        public void onDateSelected(PersianCalendar persianCalendar) {

            String day = String.valueOf(persianCalendar.getPersianDay());
            String month = String.valueOf(persianCalendar.getPersianMonth());
            String year = String.valueOf(persianCalendar.getPersianYear());
            month = month.length() == 1 ? "0" + month : month;
            day = day.length() == 1 ? "0" + day : day;
            String fullDate = String.format("%1$s/%2$s/%3$s", year, month, day);
            ConfigurationFragment fragment = ConfigurationFragment.newInstance(fullDate, ConfigurationFragment.ConfigurationType.ShaparkSettelment);
            fragment.show(getFragmentManager(), "dialog");

        }

        @Override
        public void onDisimised() {

        }
    };

    private void showPersianCalender() {

        Calendar c = Calendar.getInstance();
        int cmDay = c.get(Calendar.DAY_OF_MONTH);
        int cmMonth = c.get(Calendar.MONTH) + 1;
        int cmYear = c.get(Calendar.YEAR);

        new ir.dorrora.android.Framework.Helper.PersianCalendar().setPersainCalendarWithJalali(cmYear, cmMonth, cmDay);
        Calendar pc = ir.dorrora.android.Framework.Helper.PersianCalendar.getPersianCalendar(Calendar.getInstance());
        int mPersianDay = pc.get(Calendar.DAY_OF_MONTH);
        int mPersianMonth = pc.get(Calendar.MONTH) + 1;
        int mPersianYear = pc.get(Calendar.YEAR);
        PersianCalendar initDate = new PersianCalendar();
        initDate.setPersianDate(mPersianYear, mPersianMonth, mPersianDay);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Shabnam-Light-FD.ttf");

        new PersianDatePickerDialog(this)
                .setPositiveButtonString(getResources().getString(R.string.lbl_accept))
                .setNegativeButton(getResources().getString(R.string.lbl_Cancel))
                .setTodayButton(getResources().getString(R.string.lbl_date_today))
                .setTodayButtonVisible(true)
                .setInitDate(initDate)
                .setTypeFace(typeface)
                .setMaxYear(1800)
                .setMinYear(1300)
                .setActionTextColor(Color.GRAY)
                .setListener(onclickPersiancalendr)
                .show();

    }

    //Merchant Recipt
    boolean isActiveMerchantRecp = false;

    /**
     * SharedPreferences file name and key for the merchant-receipt switch that
     * configMerchantRecipt toggles.
     */
    String shredPrefNAme = "config";
    String shredPrefKey = "merchantRecipt";
    SharedPreferences sharedPreferences;
    /**
     * Guard that stops pinpadActivation from running twice at once; see goNavigtion case 5.
     */
    boolean isFirstTime = true;

    /**
     * Toggles the merchant-receipt preference. The first use, with the key absent, only stores
     * false and shows no message. After that each call flips the value: false becomes true with
     * the enabled message, and true becomes false with the disabled one.
     */
    private void configMerchantRecipt() {
        sharedPreferences = getSharedPreferences(shredPrefNAme, MODE_PRIVATE);

        if (!sharedPreferences.contains(shredPrefKey)) {
            setSharedPreferences(false);
            MyApplication.getInstance().isEnableMerchantRecipt = false;

            return;
        }

        boolean flag = sharedPreferences.getBoolean(shredPrefKey, false);

        String message = "";
        if (flag) {
            setSharedPreferences(false);
            message = "\u0631\u0633\u06cc\u062f \u067e\u0630\u06cc\u0631\u0646\u062f\u0647 \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0634\u062f";
        } else {
            setSharedPreferences(true);
            message = "\u0631\u0633\u06cc\u062f \u067e\u0630\u06cc\u0631\u0646\u062f\u0647 \u0641\u0639\u0627\u0644 \u0634\u062f";
        }
        Message.getInstance().showMessage(this, Message.MessageType.success, message);
    }

    /**
     * Writes the flag asynchronously with apply and mirrors it at once to
     * MyApplication.isEnableMerchantRecipt, so readers do not wait for the file write.
     */
    private void setSharedPreferences(boolean flag) {

        SharedPreferences.Editor editor = getSharedPreferences(shredPrefNAme, MODE_PRIVATE).edit();
        editor.putBoolean(shredPrefKey, flag);
        editor.apply();
        MyApplication.getInstance().isEnableMerchantRecipt = flag;
    }

    /**
     * May be called off the UI thread, so the sheet is built inside runOnUiThread.
     * TransactionType.Reversal gets the reversal text and any other type gets the settlement text.
     * Each call replaces bottomSheetDialog, so onFinishCallBack dismisses only the latest sheet.
     * Errors are ignored.
     */
    @Override
    public void onDoCallBack(final TransactionType transactionType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bottomSheetDialog = new BottomSheetDialog(IdleActivity.this);
                    LayoutInflater inflater = LayoutInflater.from(IdleActivity.this);
                    View view = inflater.inflate(R.layout.bottom_sheet_layout, null);
                    TextView textView = view.findViewById(R.id.tv);
                    if (transactionType == TransactionType.Reversal)
                        textView.setText(getString(R.string.alert_doReversal));
                    else
                        textView.setText(getString(R.string.alert_doSettelmen));
                    bottomSheetDialog.setContentView(view);
                    bottomSheetDialog.show();
                } catch (Exception ignored) {

                }
            }
        });

    }

    /**
     * Also called from onStop, so a sheet that is showing is closed when the screen stops.
     */
    @Override
    public void onFinishCallBack() {
        try {
            if (bottomSheetDialog != null) {
                bottomSheetDialog.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the message and closes Mag; reading restarts on the next OpenMag, from onResume,
     * onNewIntent or a drawer close.
     */
    @Override
    public void showMagMessage(String message) {
        Message.getInstance().showMessage(this, Message.MessageType.simple, message);
        MyApplication.getInstance().SDK.getPayment().CloseMag();
    }

    /**
     * Waits for the dial-up modem to disconnect behind a non-cancellable progress dialog.
     * MyApplication.isDoReversal chooses between the reversal and settlement text. The task's own
     * progressDialog field hides the activity's field.
     */
    private class TaskDiluap extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        public TaskDiluap() {
            progressDialog = new ProgressDialog(IdleActivity.this);
            progressDialog.setCancelable(false);
            if (MyApplication.getInstance().isDoReversal)
                progressDialog.setMessage(getResources().getString(R.string.alert_doReversal));
            else
                progressDialog.setMessage(getResources().getString(R.string.alert_doSettelmen));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        /**
         * If the launching intent names PrintActivity, compared case-insensitively, the UI thread
         * sleeps 2500 ms before the progress dialog closes.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("IdleActivity", intent.getComponent().getClassName());

            if (intent.getComponent().getClassName().toLowerCase().equals("ir.dorrora.android.smartpos.PrintActivity".toLowerCase()))
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            progressDialog.dismiss();

        }

        /**
         * Polls isConnected in a loop with no pause, logging each pass, until it returns
         * DisConect; the task finishes only then.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            while (DialUpHelper.getInstance().isConnected() != DialUpHelper.ModemStatus.DisConect) {
                Log.e("PrintActivity", "while");
            }
            return null;
        }
    }

    /**
     * Updates the toolbar battery text and icon from EXTRA_LEVEL, which defaults to 0, used as a
     * percentage without EXTRA_SCALE. Levels 81 to 100 get the full icon, 51 to 80 the 80 icon and
     * 31 to 50 the 30 icon, all in white. Anything else, such as 30 or below, is red with the
     * danger icon. For 65 it shows "65%" in white with the 80 icon.
     */
    private class BattryBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            tvBattry.setText(level + "%");
            if (level <= 100 && level > 80) {
                tvBattry.setTextColor(Color.WHITE);
                imgBattery.setImageResource(R.drawable.ic_battery_full_black_24dp);

            } else if (level <= 80 && level > 50) {
                tvBattry.setTextColor(Color.WHITE);
                imgBattery.setImageResource(R.drawable.ic_battery_80_white_24dp);
            } else if (level <= 50 && level > 30) {
                tvBattry.setTextColor(Color.WHITE);
                imgBattery.setImageResource(R.drawable.ic_battery_30_white_24dp);

            } else {
                tvBattry.setTextColor(Color.RED);
                imgBattery.setImageResource(R.drawable.ic_battery_full_danger_24dp);
            }
            Log.e("IdleActivity", level + "%");
        }

    }

    /**
     * Pending menu target: mPatent is the parent group and mItem the id, passed back to
     * goNavigtion after a password is accepted.
     */
    private class CurrentItems {

        private int mPatent;
        private int mItem;

        public int getmPatent() {
            return mPatent;
        }

        public void setmPatent(int mPatent) {
            this.mPatent = mPatent;
        }

        public int getmItem() {
            return mItem;
        }

        public void setmItem(int mItem) {
            this.mItem = mItem;
        }

    }

}
