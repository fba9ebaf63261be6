/*
 * Holds the process-wide state of the point-of-sale app and brings the card terminal up when the
 * process starts. onCreate stores this object as the shared instance, picks a device SDK through
 * makeInstance, and loads each persisted choice into public fields: switch, network, settlement
 * sender, keypad, print and web-socket modes. Each choice lives in its own SharedPreferences file,
 * and a missing key has its default written back. The order matters: SDK must exist before
 * pinpadInit and initDeviceConfig, and switchType and networkType must be set before
 * setDeviceSettings passes them to GetPosConfig. Screens and jobs then read and change these
 * fields through getInstance().
 */
package ir.dorrora.android.smartpos;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import ir.dorrora.android.Controller.DeviceManagerController;
import ir.dorrora.android.Controller.MerchantSettingController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Fragment.RightMenu.ConfigurationFragment;
import ir.dorrora.android.Framework.AndroidHelper.SharedPreferenceHelper;
import ir.dorrora.android.Framework.AndroidHelper.TypefaceUtil;
import ir.dorrora.android.Framework.Exception.CustomExceptionHandler;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Jobscheduler.JobCreator;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.DeviceManager;
import ir.dorrora.android.Model.MerchantSetting;
import ir.dorrora.android.Model.PosConfig;
import ir.dorrora.android.Model.SharedPrefrenceModel;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Model.TerminalInfo;
import ir.dorrora.android.SDK.A920.Helper.getObject;
import ir.dorrora.android.SDK.A920.PinPad;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.SDK.Factory;
import ir.dorrora.android.SDK.NewLand.Intialize;
import ir.dorrora.android.SDK.SDKClass;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Other code reaches this state through getInstance(), which returns the object that onCreate
 * stores in Instance.
 */
public class MyApplication extends MultiDexApplication {
    /**
     * Starts at 150 and is replaced in setPrintVolume by the integer stored under prefKey in the
     * "config" preferences.
     */
    public int printVolume = 150;
    /**
     * Boxed Boolean loaded by setMerchantReceipt from the "merchantRecipt" key, which is created
     * as false when absent.
     */
    public Boolean isEnableMerchantRecipt = false;
    public boolean isActiveNetwork = false;
    /**
     * Set to true only in pinpadInit when pinpad_checkSupportVer returns 1, and set to false there
     * when pinpad_Init or pinpad_Introduction fails.
     */
    public boolean isPinPadEnable = false;
    public boolean isAuthnticateReport = false;
    public boolean isAuthnticateConfiguriton = false;
    /**
     * Filled by setTotalInquiryEnableFlag. It is true for any stored value other than "0".
     */
    public boolean isTotalInquiryEnable = false;
    public boolean isConfigChanged = false;

    /**
     * Returns the object assigned in onCreate, so callers running after application start share
     * one set of fields.
     */
    public static MyApplication getInstance() {
        if (Instance == null)
            Instance = new MyApplication();
        return Instance;
    }

    public WBServer server;
    public boolean isThirdPartyReceiptPrintedBefore = false;
    /**
     * Assigned in onCreate before any step that calls getInstance().
     */
    private static MyApplication Instance;

    public Context context;
    public enum TrxStatus {
        Wait,
        Complete,
        Failed
    }

    public DeviceManager deviceManager;
    public SDKClass SDK;
    public PinPad pinPad;

    /**
     * Marked volatile so that a status written on one thread is seen by a thread polling it,
     * without locking.
     */
    public volatile TrxStatus trxStatus;
    public Intent webSocketResponse;
    public IBussines.FreePurchaseStatus freePurchaseStatus;
    public IBussines.PrePrintStatus prePrintStatus;
    public IBussines.PrintErrorType printErrorType;
    public IBussines.WebSocketStatus webSocketStatus;
    public IBussines.SwitchType switchType;
    public IBussines.NetworkType networkType;
    public IBussines.SendSettType sendSettType;
    /**
     * Loaded only inside pinpadInit, and only on devices named "A80"; on other devices it keeps
     * its null default.
     */
    public IBussines.PinpadStatus pinpadStatusMerchant;

    public IBussines.PinKeypadType pinKeypadType;
    public TerminalInfo terminalInfo;
    public JobCreator jobCreator;
    public PosConfig posConfig;
    /**
     * Cleared by ExitApp when the user leaves the app.
     */
    public boolean posIsBusy=false;

    public String showSnackbarMsgTime = "000000";
    public String VersionNumber;
    public String PartNumber;
    public int SerialNumber = 1;
    public int TimeOut = 60000;
    public int TimeOutSocket = 2000;
    public int SettelAndReversTimer = 30000;
    public int SettelAndReversOverTime = 2;
    public int SettelAndReversOverTimeDays = 2;
    public int SettelAndReversTryCount = 50;
    public boolean isAmountActivity = false;
    public boolean isChargeTopupActivity = false;
    public boolean isBillPaymentActivity = false;
    public boolean isBillPaymentInquiry = false;
    public boolean isBillPaymentPrivewActivity = false;
    public boolean isDashBoardActivity = false;
    public boolean isDoReversal = false;
    public boolean storeAndForwardSettelment = true;
    public boolean isDisableAutoSettelAndReveresForThirdParty = true;
    public boolean isTestVersion = false;
    public boolean isJustSaleEnable = false;
    public boolean hasHint=false;
    public boolean isDialUp=true;
    public String messageHint="Tipax";
    public boolean IsPrintBarcode = false;
    public String HostName = "http://172.31.51.70:8282/";
    public int PrintFailureCode = 101;
    /**
     * Starts as "closed" until other code records a web-socket state change.
     */
    public String webSocketConnectivityStatus = "closed";
    /**
     * Names the same "config" preferences file that onCreate reads HostName from.
     */
    private String prefName = "config";
    /**
     * The key is the enum constant name of ConfigurationType.PrintVolume, so it must match
     * whatever ConfigurationFragment writes for print volume.
     */
    private String prefKey = ConfigurationFragment.ConfigurationType.PrintVolume.toString();
    /**
     * Stays null until setMerchantSetting runs near the end of onCreate, so readers before that
     * point must expect null.
     */
    public HashMap<Integer, Boolean> merchantSettings = null;


    public long startTime;
    public long endTime;
    public boolean IsDailyActivity;

    @Override
    public void onCreate() {
        // The framework requires super.onCreate() before the application does its own setup.
        super.onCreate();
        context = getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.setTimeZone changes the device-wide time zone. It needs the SET_TIME_ZONE
        // permission and throws a SecurityException without it.
        alarmManager.setTimeZone("Asia/Tehran");
        // Created here but started on a background thread further down, after the settings it may
        // read are loaded.
        jobCreator = new JobCreator(context);
        // Must run before pinpadInit and the end of onCreate, because both dereference
        // getInstance().SDK.
        Instance = this;
        // The content host kept by IpSettingFragment.
        HostName = getSharedPreferences("config", Context.MODE_PRIVATE).getString("HostName", HostName);
        // A missing storage permission is only logged here. Start-up continues, and later writes
        // such as hexDump2 can then fail with an IOException.
        if (ContextCompat.checkSelfPermission(MyApplication.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String a="sa";
            Log.e(a,a);
        }

        try {

            // If both branches inside makeInstance throw, SDK stays null, and the first SDK call
            // below (in pinpadInit) raises a NullPointerException.
            makeInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkForDialUpFeature();
        // These setters run before initDeviceConfig because setDeviceSettings passes switchType
        // and networkType into GetPosConfig.
        setSwitchType();
        setNetworkType();
        setSendSettType();
        setFreePurchaseStatus();
        setPinKeypadType();
        setPrintErrorType();
        setWebSocketStatus();
        setPrePrintStatus();
        setTotalInquiryEnableFlag();
        // Needs SDK to read the device name, and reads the pin pad status from its own preferences
        // file.
        pinpadInit();
        SetFont();
        setLogging();
        // Always selects index 1, which makes setCurrent_lang_items apply the "fa" locale.
        setLanguage();
        // jobCreator.Run executes on its own thread so it does not block the main thread. It
        // overlaps with the remaining initialization below.
        Thread r = new Thread(new Runnable() {
            @Override
            public void run() {
                jobCreator.Run();
            }
        });
        r.start();
        // ImageLoader has to be configured once before any screen asks it to display an image.
        initImageLoader(getApplicationContext());
        initDeviceConfig();
        setMerchantSetting();
        setPrintVolume();
        setMerchantReceipt();
        preventDozeMode();
        // The Newland printer handle comes from Intialize's n900Device, which makeInstance
        // initializes only in its fallback branch. That is why it is attached only when the
        // reported brand is "newland".
        if (getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand().toString().equalsIgnoreCase("newland")) {
            getInstance().SDK.getPrinter().setPrinter(Intialize.getInstance().n900Device.getPrinter());

        }
        // Closing before opening makes OpenMag start from a closed magnetic-stripe reader,
        // whatever state earlier initialization left it in.
        getInstance().SDK.getPayment().CloseMag();
        getInstance().SDK.getPayment().OpenMag();
    }


    /**
     * Sets up the external pin pad only when the terminal reports the device name "A80", and only
     * when the persisted merchant status is Active. A failed init or introduction is saved as
     * Inactive, so later starts skip the pad until the status is set to Active again. The pad
     * setup commands run, and isPinPadEnable becomes true, only when pinpad_checkSupportVer
     * returns 1.
     */
    private void pinpadInit() {
        if (getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")) {
            pinPad = new PinPad();
            setPinpadStatusMerchant();
            if (getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
                if (!getInstance().pinPad.pinpad_Init() || !getInstance().pinPad.pinpad_Introduction()) {
                    getInstance().pinpadStatusMerchant = IBussines.PinpadStatus.Inactive;
                    // Persists Inactive so that setPinpadStatusMerchant reads it back on the next
                    // start.
                    setPinpadActivationStatus(IBussines.PinpadStatus.Inactive);
                    isPinPadEnable = false;
                }
                int ver = getInstance().pinPad.pinpad_checkSupportVer();
                if (ver == 1) {
                    getInstance().pinPad.PP_Test_PinPad_Module();
                    getInstance().pinPad.pinpad_SetLanguageAndBeep();
                    getInstance().pinPad.NotifyPinPad("SetMerchantName");
                    getInstance().pinPad.NotifyPinPad("TerminalTime");
                    getInstance().pinPad.pedSetEventCheck(0);
                    getInstance().pinPad.PP_HasMsrModule();
                    // PP_HasMsrModule fills PinPad.hasMSRModule, so this assignment must follow
                    // it. The loop flag is set exactly when the pad has no stripe reader.
                    PinPad.isCanceledLoop = !PinPad.hasMSRModule;
                    isPinPadEnable = true;
                }
            }
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. A null, empty or other
     * stored string therefore leaves isDialUp false, and the field's initial true value never
     * survives this call.
     */
    private void checkForDialUpFeature(){
        SharedPrefrenceModel sharedPref = SharedPreferenceHelper.getInstance(context).get();
        if(TextUtils.isEmpty(sharedPref.getIsActiveDialup()))
            isDialUp=false;
        isDialUp = Boolean.parseBoolean(sharedPref.getIsActiveDialup());
        Log.e("MyApplication",String.valueOf(isDialUp));
    }

    /**
     * Writes the status to the "pinpadStatusMerchant" preferences file and updates the live field,
     * so the current run and the next start agree. apply() saves asynchronously.
     */
    private void setPinpadActivationStatus(IBussines.PinpadStatus value) {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("pinpadStatusMerchant", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pinpadStatusMerchant", value.toString());
        editor.apply();
        MyApplication.getInstance().pinpadStatusMerchant = value;
    }


    /**
     * On first run it stores "150" and leaves printVolume at its 150 default. Otherwise it parses
     * the stored string. A stored value that is not an integer makes Integer.parseInt throw, and
     * nothing here catches that exception.
     */
    private void setPrintVolume() {
        SharedPreferences sp =
                getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (sp.contains(prefKey) == false) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(prefKey, "150");
            editor.apply();
        } else {
            String ret = sp.getString(prefKey, null);
            if (ret != null)
                printVolume = Integer.parseInt(ret);
        }
    }

    /**
     * Public so it can be called again to reload the flag after start-up. When the key is absent
     * it stores false and leaves the field at its false default.
     */
    public void setMerchantReceipt() {
        SharedPreferences sp =
                getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (sp.contains("merchantRecipt") == false) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("merchantRecipt", false);
            editor.apply();
        } else {
            Boolean ret = sp.getBoolean("merchantRecipt", false);
            if (ret != null)
                isEnableMerchantRecipt = ret;
        }
    }

    private void setLanguage() {
        setCurrent_lang_items(1);

    }

    /**
     * Turns the custom logger on before the start-up message is written. The default
     * uncaught-exception handler installed here applies to every thread that has no handler of its
     * own.
     */
    private void setLogging() {
        CustomLogger.get_Instance().IsActive = true;
        CustomLogger.get_Instance().Info("-----------------  App start 10.019.00 -------------");
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler("loc", "url"));

    }

    /**
     * Rebuilds the map on each call from MerchantSettingController, keyed by setting type id. If
     * two rows share an id, the later row in the list wins.
     */
    public void setMerchantSetting() {
        List<MerchantSetting> list = new MerchantSettingController(context).getSetting();
        merchantSettings = new HashMap<>();
        for (MerchantSetting item : list) {
            merchantSettings.put(item.getMerchantSettingTypeId(), item.getIsActice());
        }
    }

    /**
     * A failure in the SDK's own initialization is only logged. The master key and device settings
     * are still applied afterwards.
     */
    private void initDeviceConfig() {
        try {
            SDK.getInitialize().Intial(this);
        } catch (Exception x) {
            x.printStackTrace();
            CustomLogger.get_Instance().Error(x);
        }
        setMasterkey();
        setDeviceSettings();
    }

    /**
     * The version and part strings are built from the terminal's device name. For a device named
     * "A920", VersionNumber becomes "10.019.00A920" and PartNumber becomes "A920-OPW-R64-01CC".
     */
    private void setDeviceSettings() {
        IsPrintBarcode = false;
        terminalInfo = SDK.getTerminal().getTermInfo();
        VersionNumber = "10.019.00" + terminalInfo.getDeviceName();
        PartNumber = terminalInfo.getDeviceName() + "-OPW-R64-01CC";
        try {
            DeviceManagerController dmController = new DeviceManagerController(context);
            // CheckDbIsFill runs before GetDeviceStatus so that the status read finds the database
            // already filled. A failure leaves deviceManager unset and is only logged.
            dmController.CheckDbIsFill();
            deviceManager = dmController.GetDeviceStatus();
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "initDeviceConfig_GetDeviceStatus", ex);
        }
        try {
            TerminalConfigController terminalConfigController = new TerminalConfigController(context);
            // Depends on switchType and networkType having been loaded earlier in onCreate. On
            // failure posConfig stays null, and UpdateTerminalNumberOnMenu later swallows the
            // resulting exception.
            this.posConfig = terminalConfigController.GetPosConfig(switchType, networkType);
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "initDeviceConfig_GetPosConfig", ex);
        }

    }

    /**
     * Copies merchant name, zip code and phone from the stored terminal info into InternalStorage
     * under fixed keys. GetTerminalInfo sits outside the try, so its exceptions reach the caller,
     * while write failures are only logged.
     */
    public void initMerchant() {
        TerminalConfigController terminalConfigController = new TerminalConfigController(getBaseContext());
        TerminalInfoModel terminalInfoModel = terminalConfigController.GetTerminalInfo();

        try {

            InternalStorage.writeObject(getBaseContext(), "MerchantName", terminalInfoModel.getMerchantName());
            InternalStorage.writeObject(getBaseContext(), "ZipCode", terminalInfoModel.getZipCode());
            InternalStorage.writeObject(getBaseContext(), "MerchantPhonNumber", terminalInfoModel.getMerchantPhonNumber());
            InternalStorage.writeObject(getBaseContext(), "accountNumber", terminalInfoModel.getMerchantPhonNumber());

        } catch (Exception ex) {
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "initDeviceConfig_terminalInfoModel", ex);
        }
    }


    private void setMasterkey() {
        SDK.getKeysManagment().setMasterkey();
    }

    /**
     * Configures the global image loader. Images scale exactly to their views and use RGB_565 (2
     * bytes per pixel instead of 4 for ARGB_8888). They are cached on disk under MD5-hashed file
     * names and fade in over 300 ms. Empty URIs and failures show fixed drawables.
     */
    public void initImageLoader(Context context) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();


        // Loader threads run at NORM_PRIORITY - 2, which is 3, below the UI thread. Only one
        // decoded size per image is kept in memory. LIFO order loads the most recently requested
        // image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).
                threadPriority(Thread.NORM_PRIORITY - 2).
                denyCacheImageMultipleSizesInMemory().
                discCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }


    /**
     * Language index: 0 selects English and any other value selects "fa". setLanguage sets it to 1
     * at start-up.
     */
    private int current_lang_items;

    public int getCurrent_lang_items() {
        return current_lang_items;
    }

    /**
     * Sets the JVM default locale and updates the base context's resource configuration, so
     * strings resolved afterwards use the chosen language. For example, 0 gives "en" and 1 or 2
     * gives "fa".
     */
    public void setCurrent_lang_items(int current_lang_items) {
        this.current_lang_items = current_lang_items;

        Locale locale;
        if (current_lang_items == 0) {
            locale = new Locale("en");
        } else {
            locale = new Locale("fa");
        }

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


    /**
     * Replaces the SERIF system typeface with the bundled asset font, so views using serif text
     * show that font.
     */
    public void SetFont() {
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/SepTahoma.ttf");
    }

    /**
     * The argument must be an Activity, otherwise the final cast throws a ClassCastException. It
     * restores the navigation bar and keys, closes the stripe reader, marks the app as in the
     * background, and then finishes the activity.
     */
    public void ExitApp(Context activity) {

        posIsBusy=false;
        SDK.getInitialize().showNavigationBar(true);
        SDK.getInitialize().enableNavigationKey(true);
        getInstance().SDK.getInitialize().disableNavigationKeyForGood(true);
        SDK.getPayment().CloseMag();
        SDK.getPayment().CloseMagExit();
        BaseActivity.IsBackground = true;
        CustomLogger.get_Instance().Info("Exit Application by button");
        ((Activity) activity).finish();
    }

    /**
     * Writes the terminal id from posConfig and the switch name into the navigation drawer. Any
     * failure, such as a missing view or a null posConfig, is printed and ignored.
     */
    public void UpdateTerminalNumberOnMenu(Activity activity) {
        try {
            NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
            navigationView.getHeaderView(0);
            TextView terminalIdTv = (TextView) navigationView.findViewById(R.id.tv_terminalNumber);
            TextView switchTypeTv = (TextView) navigationView.findViewById(R.id.tv_switchType);

            terminalIdTv.setText(MyApplication.getInstance().posConfig.getTerminalId());
            switchTypeTv.setText(MyApplication.getInstance().switchType.toString());
        } catch (Exception x) {
            x.printStackTrace();

        }
    }


    /**
     * Stores the given merchant name and phone together with fixed zip-code and account values,
     * under the same InternalStorage keys as initMerchant().
     */
    public void initMerchant(String merchantName, String Phone) {
        TerminalConfigController terminalConfigController = new TerminalConfigController(getBaseContext());
        terminalConfigController.GetTerminalInfo();

        try {

            InternalStorage.writeObject(getBaseContext(), "MerchantName", merchantName);
            InternalStorage.writeObject(getBaseContext(), "ZipCode", "123456789");
            InternalStorage.writeObject(getBaseContext(), "MerchantPhonNumber", Phone);
            InternalStorage.writeObject(getBaseContext(), "accountNumber", "987654321");

        } catch (Exception ex) {
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "initDeviceConfig_terminalInfoModel", ex);
        }
    }

    /**
     * Same pattern as the setters that follow. An absent key is written with a default via
     * commit(), which saves synchronously. A present value is trimmed and compared with an enum
     * name, and any value other than Sep1 maps to Sep2.
     */
    private void setSwitchType() {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("switchType", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("switchName")) {
            String ret = sharedPreferences.getString("switchName", IBussines.SwitchType.Sep1.toString());
            if (ret.trim().equals(IBussines.SwitchType.Sep1.toString().trim())) {
                switchType = IBussines.SwitchType.Sep1;
            } else {
                switchType = IBussines.SwitchType.Sep2;
            }
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("switchName", IBussines.SwitchType.Sep1.toString());
            editor.commit();
            switchType = IBussines.SwitchType.Sep1;

        }

    }

    /**
     * Matches the stored name against four network types. A string matching none of them leaves
     * networkType unchanged, which at start-up means null is passed to GetPosConfig.
     */
    private void setNetworkType() {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("networkType", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("networkName")) {
            String ret = sharedPreferences.getString("networkName", IBussines.NetworkType.INTERNET.toString());
            if (ret.trim().equals(IBussines.NetworkType.INTERNET.toString().trim())) {

                networkType = IBussines.NetworkType.INTERNET;
            } else if (ret.trim().equals(IBussines.NetworkType.MCI.toString().trim())) {
                networkType = IBussines.NetworkType.MCI;
            } else if (ret.trim().equals(IBussines.NetworkType.MTN.toString().trim())) {
                networkType = IBussines.NetworkType.MTN;
            } else if (ret.trim().equals(IBussines.NetworkType.SAMANTEL.toString().trim())) {
                networkType = IBussines.NetworkType.SAMANTEL;
            }

        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("networkName", IBussines.NetworkType.INTERNET.toString());
            editor.commit();
            networkType = IBussines.NetworkType.INTERNET;
        }

    }

    /**
     * The getString fallback ByThirdParty is never used, because contains() was checked first. A
     * missing key takes BySmartPos, as does any stored value other than ByThirdParty.
     */
    private void setSendSettType() {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("sendSettType", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("sendSettType")) {
            String ret = sharedPreferences.getString("sendSettType", IBussines.SendSettType.ByThirdParty.toString());
            if (ret.trim().equals(IBussines.SendSettType.ByThirdParty.toString().trim())) {
                sendSettType = IBussines.SendSettType.ByThirdParty;
            } else {
                sendSettType = IBussines.SendSettType.BySmartPos;
            }
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sendSettType", IBussines.SendSettType.BySmartPos.toString());
            editor.commit();
            sendSettType = IBussines.SendSettType.BySmartPos;
        }

    }

    /**
     * Only an exact Active (after trimming) enables free purchase. Any other stored string maps to
     * Inactive, and a missing key defaults to Active.
     */
    private void setFreePurchaseStatus() {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("freePurchaseStatus", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("freePurchaseStatus")) {
            String ret = sharedPreferences.getString("freePurchaseStatus", IBussines.FreePurchaseStatus.Active.toString());
            if (ret.trim().equals(IBussines.FreePurchaseStatus.Active.toString().trim())) {
                freePurchaseStatus = IBussines.FreePurchaseStatus.Active;
            } else {
                freePurchaseStatus = IBussines.FreePurchaseStatus.Inactive;
            }
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("freePurchaseStatus", IBussines.FreePurchaseStatus.Active.toString());
            editor.commit();
            freePurchaseStatus = IBussines.FreePurchaseStatus.Active;
        }
    }

    /**
     * Only Random keeps the random keypad layout. Any other value, and a missing key, gives
     * Normal.
     */
    private void setPinKeypadType() {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("pinKeypadType", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("pinKeypadType")) {
            String ret = sharedPreferences.getString("pinKeypadType", IBussines.PinKeypadType.Random.toString());
            if (ret.trim().equals(IBussines.PinKeypadType.Random.toString().trim())) {
                pinKeypadType = IBussines.PinKeypadType.Random;
            } else {
                pinKeypadType = IBussines.PinKeypadType.Normal;
            }

        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pinKeypadType", IBussines.PinKeypadType.Normal.toString());
            editor.commit();
            pinKeypadType = IBussines.PinKeypadType.Normal;
        }

    }

    /**
     * Prints on error only for a stored DoPrint. Anything else, including a missing key, gives
     * DontPrint.
     */
    private void setPrintErrorType() {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("printErrorType", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("printErrorType")) {
            String ret = sharedPreferences.getString("printErrorType", IBussines.PrintErrorType.DontPrint.toString());
            if (ret.trim().equals(IBussines.PrintErrorType.DoPrint.toString().trim())) {
                printErrorType = IBussines.PrintErrorType.DoPrint;
            } else {
                printErrorType = IBussines.PrintErrorType.DontPrint;
            }

        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("printErrorType", IBussines.PrintErrorType.DontPrint.toString());
            editor.commit();
            printErrorType = IBussines.PrintErrorType.DontPrint;
        }

    }


    /**
     * A stored "0" (surrounding spaces ignored) disables total inquiry, and any other string
     * enables it. For example, "1" gives true and " 0 " gives false. A missing key is saved as
     * "0".
     */
    private void setTotalInquiryEnableFlag() {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("totalInquiry", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("totalInquiry")) {
            String ret = sharedPreferences.getString("totalInquiry", null);
            if (ret != null && ret.trim().equals("0"))
                isTotalInquiryEnable = false;
            else
                isTotalInquiryEnable = true;
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("totalInquiry", "0");
            editor.apply();
            isTotalInquiryEnable = false;
        }
    }

    /**
     * Defaults to Inactive when no value is stored, so on a freshly installed device pinpadInit
     * does not set up the pad.
     */
    private void setPinpadStatusMerchant() {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("pinpadStatusMerchant", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("pinpadStatusMerchant")) {
            String ret = sharedPreferences.getString("pinpadStatusMerchant", IBussines.PinpadStatus.Active.toString());
            if (ret.trim().equals(IBussines.PinpadStatus.Active.toString().trim())) {
                pinpadStatusMerchant = IBussines.PinpadStatus.Active;
            } else {
                pinpadStatusMerchant = IBussines.PinpadStatus.Inactive;
            }

        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pinpadStatusMerchant", IBussines.PinpadStatus.Inactive.toString());
            editor.apply();
            pinpadStatusMerchant = IBussines.PinpadStatus.Inactive;
        }
    }

    /**
     * Only the exact Inactive name maps to Inactive. Any other stored text turns the web socket to
     * Active.
     */
    private void setWebSocketStatus() {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("WebSocketStatus", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("WebSocketStatus")) {
            String ret = sharedPreferences.getString("WebSocketStatus", IBussines.WebSocketStatus.Inactive.toString());
            if (ret.trim().equals(IBussines.WebSocketStatus.Inactive.toString().trim())) {
                webSocketStatus = IBussines.WebSocketStatus.Inactive;
            } else {
                webSocketStatus = IBussines.WebSocketStatus.Active;
            }

        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("WebSocketStatus", IBussines.WebSocketStatus.Inactive.toString());
            editor.apply();
            webSocketStatus = IBussines.WebSocketStatus.Inactive;
        }
    }

    /**
     * Only NoPrePrint maps to NoPrePrint. Every other stored value selects PrePrint.
     */
    private void setPrePrintStatus() {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("PrePrintStatus", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("PrePrintStatus")) {
            String ret = sharedPreferences.getString("PrePrintStatus", IBussines.PrePrintStatus.NoPrePrint.toString());
            if (ret.trim().equals(IBussines.PrePrintStatus.NoPrePrint.toString().trim())) {
                prePrintStatus = IBussines.PrePrintStatus.NoPrePrint;
            } else {
                prePrintStatus = IBussines.PrePrintStatus.PrePrint;
            }

        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("PrePrintStatus", IBussines.PrePrintStatus.NoPrePrint.toString());
            editor.apply();
            prePrintStatus = IBussines.PrePrintStatus.NoPrePrint;
        }
    }


    // Tries the PAX SDK first and falls back to Newland if its initialization fails
    void makeInstance() {
        try {
            // Any exception from these calls, including the printer init and status read, sends
            // control to the catch branch, which builds the DeviceType.Newland SDK instead.
            ir.dorrora.android.SDK.A920.Intialize.getInstance().Intial(this);
            getObject.getIDals().getPrinter().init();
            int state = getObject.getIDals().getPrinter().getStatus();
            Factory factory = new Factory();
            this.SDK = factory.Get(DeviceType.PAX);
        } catch (Exception x) {
            // If this branch also throws, the exception is dropped and SDK stays null.
            try {
                Intialize.getInstance().Intial(this);
                Factory factory = new Factory();
                this.SDK = factory.Get(DeviceType.Newland);
            } catch (Exception d) {

            }
        }
    }

    /**
     * Broadcasts to the "android" package asking it to add this app to the power-save whitelist.
     * The package name is hard-coded and must equal the app's installed package. Whether the
     * request takes effect depends on the receiving system side.
     */
    private void preventDozeMode() {
        Intent i = new Intent("android.intent.action.UPDATE_POWER_SAVE_WHITELIST");
        i.setPackage("android");
        i.putExtra("packageName", "ir.dorrora.android.smartpos");
        sendBroadcast(i);
    }

    /**
     * Appends the text to TestDump.txt in a folder on external storage, creating the folder on
     * first use. Because the file is opened in append mode, each call adds to earlier output. A
     * write failure is only logged.
     */
    public void hexDump2(String data) {
        try {
            File myDir = new File(Environment.getExternalStorageDirectory(), "TestDump_smartpos");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            String fname = "TestDump.txt";
            File file = new File(myDir, fname);

            FileWriter fw = new FileWriter(file, true);
            fw.append(data);
            fw.flush();
            fw.close();
        } catch (IOException ex) {
            Log.e("Exception", "File write failed: " + ex.toString());
        }
    }

    public void hexDumpLog (String data){
    }

}
