/*
 * Keeps the state of the current payment session in a process-wide singleton and runs a background
 * thread that polls the magnetic card reader and routes each swipe. Callers fill the third-party
 * fields first: amount, context, transaction type, bill ids, shenase, tashim or additional data,
 * and charge data. OpenMag then opens and resets the reader and starts MagReadThread. On a usable
 * swipe the thread builds a Request from track 2. For main-application swipes it also runs device,
 * printer, network and reversal checks. It then prints a charge pin, closes the reader, launches a
 * third-party activity, or opens the dashboard. Failures are shown on the UI thread and usually
 * restart the reader.
 */
package ir.dorrora.android.SDK.A920;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pax.dal.entity.TrackData;

import ir.dorrora.android.Adapter.ListViewAdapter;
import ir.dorrora.android.Controller.DeviceManagerController;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.ReversalSettelmentController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Helper.GuidHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Interface.MyCallbackClass;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.BillPaymentInquiry;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeTopupType;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.A920.Helper.MagTester;
import ir.dorrora.android.Service.DialUpHelper;
import ir.dorrora.android.smartpos.DashboardActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.PinActivity;
import ir.dorrora.android.smartpos.PinActivityExPinPad;
import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.ThirdPartyReprintActivity;

import java.util.List;

public class Payment implements IBussines.IPayment {

    private static Payment _instance = null;

    public int TimeOut = 20000;
    private List<ChargeGroupModel> chargeGroupModels;
    private String phoneNumber;
    private ChargeTopupType chargeTopupType;

    private Payment() {

    }

    public static Payment getInstance() {


        if (_instance == null) {
            _instance = new Payment();

        }
        return _instance;
    }

    //region payment parameter

    private String[] _arrIndex;

    // Send addData or tashim
    public String _additionalData;

    public String getAdditionalData() {
        return _additionalData;
    }

    public void setAdditionalData(String _additionalData) {
        this._additionalData = _additionalData;
    }
    //////////////////////////////////////////////////////////////////////////////////////

    // Send Tashim with ShenaseKharid
    private boolean _isTahsimWithShenase;

    public boolean getIsTashimWithShenase() {
        return _isTahsimWithShenase;
    }

    public void setIsTashimWithShenase(boolean _tahsimWithShenase) {
        this._isTahsimWithShenase = _tahsimWithShenase;

    }

    // Send tashim parameter
    private String[] _tashim;

    public void setTashim(String[] tashim) {
        this._tashim = tashim;
    }

    public String[] getTashim() {
        return _tashim;
    }
    //endregion

    //region ThirdParty Information
    public String thirdPartyRequestId="";
    /**
     * The thread copies this into the request only when it is longer than 3 characters. Otherwise,
     * including null, the thread resets it to an empty string.
     */
    public String _shenase;

    public void setShenase(String shenase) {
        this._shenase = shenase;
    }

    public String getShenase() {
        return _shenase;
    }

    /**
     * Read by the thread only for third-party BillPayment swipes, where both ids go into a
     * BillPaymentInquiry.
     */
    public String _thirdPArty_billId,_thirdPArty_payId;

    @Override
    public String getThirdParty_BillId() {
        return _thirdPArty_billId;
    }

    @Override
    public void setThirdParty_BillId(String billId) {
        _thirdPArty_billId = billId;
    }



    @Override
    public String getThirdParty_PayId() {
        return _thirdPArty_payId;
    }

    @Override
    public void setThirdParty_PayId(String tranId) {
        _thirdPArty_payId = tranId;
    }

    private IBussines.ThirdPartyTransactionType _thirdParty_TransactionType;

    @Override
    public IBussines.ThirdPartyTransactionType getThirdParty_TransactionType() {
        return _thirdParty_TransactionType;
    }

    @Override
    public void setThirdParty_TransactionType(IBussines.ThirdPartyTransactionType transactionType) {
        _thirdParty_TransactionType = transactionType;
    }


    private long thirdPartyRemainingTime = 0;
    @Override
    public long getThirdParty_RemaningTime() { return thirdPartyRemainingTime; }

    @Override
    public void setThirdParty_RemainingTime(long remainingTime) { this.thirdPartyRemainingTime = remainingTime; }

    private boolean thirdPartyFinishEnableStatus = false;
    @Override
    public boolean getThirdParty_FininshEnableStatus() { return thirdPartyFinishEnableStatus; }

    @Override
    public void setThirdParty_FininshEnableStatus(boolean finishEnableStatus) { this.thirdPartyFinishEnableStatus = finishEnableStatus; }

    /**
     * When set, a swipe that passes the checks only closes the reader and dispatches nothing.
     */
    private boolean _isDailyActivity = false;

    @Override
    public Boolean getIsDailyActivity() {
        return this._isDailyActivity;
    }

    @Override
    public void setIsDailyActivity(Boolean _dailyActivity) {
        this._isDailyActivity = _dailyActivity;
    }

    /**
     * When set, a swipe goes to the charge-pin print path, and a busy reversal/settlement
     * controller does not block it.
     */
    private boolean _isChargePin;

    @Override
    public void setIsChargePin(Boolean _isChargePin) {
        this._isChargePin = _isChargePin;
    }

    @Override
    public Boolean getIsChargePin() {
        return this._isChargePin;
    }

    /**
     * When set, the device, printer, network and reversal checks are skipped and the swipe is sent
     * to a third-party activity.
     */
    private boolean _isThridParty;
    @Override
    public Boolean getIsThridParty() {
        return this._isThridParty;
    }

    @Override
    public void setIsThridParty(Boolean _isThridParty) {
        this._isThridParty = _isThridParty;
    }

    private Long ThirdParty_Amount;

    @Override
    public Long getThirdParty_Amount() {
        return ThirdParty_Amount;
    }

    @Override
    public void setThirdParty_Amount(Long thirdParty_Amount) {
        ThirdParty_Amount = thirdParty_Amount;
    }


    /**
     * The thread casts this to Activity to call startActivityForResult, so it must be an Activity
     * when a third-party swipe arrives.
     */
    public Context ThirdParty_Context;

    @Override
    public Context getThirdParty_Context() {
        return ThirdParty_Context;
    }

    @Override
    public void setThirdParty_Context(Context thirdParty_Context) {
        ThirdParty_Context = thirdParty_Context;
    }

    @Override
    public List<ChargeGroupModel> getChargeGroupModels() {
        return chargeGroupModels;
    }

    @Override
    public void setChargeGroupModels(List<ChargeGroupModel> chargeGroupModels) {
        this.chargeGroupModels = chargeGroupModels;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public ChargeTopupType getChargeTopupType() {
        return chargeTopupType;
    }

    @Override
    public void setChargeTopupType(ChargeTopupType chargeTopupType) {
        this.chargeTopupType = chargeTopupType;
    }

    public String getThirdPartyRequestId() {
        return thirdPartyRequestId;
    }

    public void setThirdPartyRequestId(String thirdPartyRequestId) {
        this.thirdPartyRequestId = thirdPartyRequestId;
    }
    //endregion

    @Override
    public Boolean getIsSwipeCardActivity() {
        // Always reports false, and the matching setter ignores its argument.
        return false;
    }

    @Override
    public void setIsSwipeCardActivity(Boolean isSwipeCardActivity) {
    }

    @Override
    public String[] getArrIndex() {
        // Always returns a new empty array, so each request built by the thread gets an empty TLV
        // index list; the setter below discards its input.
        return new String[0];
    }

    @Override
    public void setArrIndex(String[] arrIndex) {
    }

    @Override
    public Long getPayment_Amount() {
        // Returns null, and setPayment_Amount ignores its argument; third-party amounts use
        // ThirdParty_Amount instead.
        return null;
    }

    @Override
    public void setPayment_Amount(Long amount) {
    }

    @Override
    public IBussines.TransactionType getTransactionType() {
        // Returns null, and the setter stores nothing; the thread sets transaction types on the
        // Request directly.
        return null;
    }

    @Override
    public void setTransactionType(IBussines.TransactionType transactionType) {
    }




    ///////////// Mag Implement //////////////////////////////////////
    public MagReadThread magReadThread;

    /**
     * Set to true by the thread once a swipe passes its checks, and cleared by CloseMag and
     * CloseMagExit; IsRunMag reports it.
     */
    private boolean _magStatus; // Enable and disable MAG thread

    @Override
    public boolean IsRunMag() {
        return this._magStatus;
    }

    @Override
    public void OpenMag() {
        try {
            // Starts a thread only when none is held, so repeat calls while one exists do nothing.
            // If open or reset throws, the reference is cleared so a later call can retry.
            if (magReadThread == null) {
                magReadThread = new MagReadThread();
                MagTester.getInstance().open();
                MagTester.getInstance().reset();
                magReadThread.start();
                Log.e("drawn", "open Mag");
            }
        }
        catch (Exception ex) {
            CustomLogger.get_Instance().Error(ex);
            magReadThread = null;

        }


    }

    public void CloseMag() {
        // Does nothing when no thread is held. Otherwise it closes the reader, sets the interrupt
        // flag that ends the polling loop, and drops the reference so OpenMag can start a fresh
        // thread.
        if (magReadThread != null) {

            MagTester.getInstance().close();
            magReadThread.interrupt();
            magReadThread = null;

            _magStatus = false;

            Log.e("drawn", "close Mag");

        }
    }

    /**
     * Fully restarts the reader: CloseMag followed by OpenMag through initCardReader.
     */
    public void CloseMagForChargePin()
    {
        CloseMag();
        initCardReader();
    }
    /**
     * Same steps as CloseMag.
     */
    public void CloseMagExit() {
        if (magReadThread != null) {

            MagTester.getInstance().close();
            magReadThread.interrupt();
            magReadThread = null;

            _magStatus = false;

            Log.e("drawn", "close Mag");

        }
    }

    public void initCardReader() {

            OpenMag();
    }

    /**
     * Stores a new thread without starting it or opening the reader. OpenMag's null check then
     * skips opening until CloseMag or CloseMagExit clears the reference.
     */
    public void LockMagThread() {
        magReadThread = new MagReadThread();
    }


    @Override
    public void CloseMagForThirdParty() {
    }

    @Override
    public void PinPadCardRead() {

    }


    /////////////////// MagReadThread //////////////////////////////////////

    class MagReadThread extends Thread implements MyCallbackClass {

        /**
         * Registered with ListViewAdapter on the charge-pin path; it does nothing here.
         */
        @Override
        public void callbackReturn() {
        }

        // Logs the failed swipe, asks the user to swipe slowly and restarts the reader
        private void MagError(Activity activity){
            // The message, close and reopen run on the UI thread of the activity held by
            // MyApplication. Once that runs, CloseMag interrupts this thread so its loop stops at
            // the next check, and OpenMag starts a replacement.
            CustomLogger.get_Instance().Error("Controller", "MagError", new Exception("error in drawn Mag!"));
            ((Activity) MyApplication.getInstance().context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.warning, "لطفا کارت را آهسته بکشید!");
                    CloseMag();
                    OpenMag();
                }
            });
        }

        public void run() {
            super.run();
            // Polls isSwiped in a tight loop with no sleep. Thread.interrupted also clears the
            // flag when it reads it. Each pass handles at most one swipe.
            while (!Thread.interrupted()) {
                if (!MagTester.getInstance().isSwiped()) {
                    continue;
                }
                Log.e("drawn", "Read track");
                Activity activity = (Activity) MyApplication.getInstance().context;
                TrackData trackData = MagTester.getInstance().read();
                // A null read reports an error and keeps polling. When an external pin pad is
                // active, PinPad.isCanceledLoop is reset to false.
                if (trackData == null) {
                    Log.e("drawn", "trackData is null");
                    MagError(activity);
                    if (MyApplication.getInstance().pinPad != null && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
                        PinPad.isCanceledLoop = false;
                    }
                    continue;
                } else if (trackData.getResultCode() == 0) {
                    if (MyApplication.getInstance().pinPad != null && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
                        PinPad.isCanceledLoop = false;
                    }
                    continue;
                }
                String _track2 = "";

                // Bit 0x02 of the result code controls whether track 2 is copied. For example,
                // 0x06 copies it, but 0x04 alone leaves _track2 as an empty string.
                if ((trackData.getResultCode() & 0x02) == 0x02) {
                    _track2 = trackData.getTrack2();
                }

                // The thread goes on only if bit 0x04 or 0x02 is set and the reader's track 2 is
                // non-empty. An empty track 2 ends the thread through return after MagError. Any
                // other result code ends it through break.
                if (((trackData.getResultCode() & 0x04) == 0x04) || ((trackData.getResultCode() & 0x02) == 0x02)) {
                    if (TextUtils.isEmpty(trackData.getTrack2())) {
                        Log.e("drawn", "if statment");
                        MagError(activity);
                        if (MyApplication.getInstance().pinPad != null && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
                            PinPad.isCanceledLoop = false;
                        }
                        return;
                    }
                } else {
                    Log.e("drawn", "else");

                    MagError(activity);
                    break;
                }

                // The TLV comes from getArrIndex, which is always empty here.
                Request request = new Request();
                request.setTlv(Payment.this.getArrIndex());

                try {
                    // The card number is the text before the first '=' of track 2, so "A=B" gives
                    // "A". A rethrown exception would end the thread.
                    request.getCardInfo().setCardNumber(_track2.split("=")[0]);
                } catch (Exception ex) {
                    throw ex;
                }
                request.getCardInfo().setTrack2(_track2);
                // Each swipe gets its own new session id.
                request.setSessionId(GuidHelper.getInstance().GenerateSession());

                // Applies only to main-application swipes. The checks run in order: printer and
                // out-of-service, network connection, host reachability, then pending
                // reversal/settlement. Each failure shows a message, restarts the reader and
                // returns, which ends this thread.
                if (!Payment.this.getIsThridParty()) {
                    String checkPrintError = PrintController.CheckPrint();

                    DeviceManagerController deviceManagerController = new DeviceManagerController(MyApplication.getInstance().context);
                    deviceManagerController.CheckBattery();

                    // The printer check must return exactly "Success". If the device is out of
                    // service, its error message replaces the printer text.
                    if (MyApplication.getInstance().deviceManager.getIsOutOfService() || !checkPrintError.equals("Success")) {
                        if (MyApplication.getInstance().deviceManager.getIsOutOfService())
                            checkPrintError = MyApplication.getInstance().deviceManager.getErrorMessage();
                        CustomLogger.get_Instance().Error("Controller", "doInBackground_OutofService", new Exception(checkPrintError));
                        final String errorMsg = checkPrintError;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.warning, errorMsg);
                            }
                        });
                        CloseMag();
                        OpenMag();
                        if (MyApplication.getInstance().pinPad != null && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
                            PinPad.isCanceledLoop = false;
                        }
                        return;
                    }

                    // A missing connection blocks the swipe only when dial-up is off. In dial-up
                    // mode the thread goes on and dials the modem later.
                    if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp == false) {
                        final String errorMsg = activity.getString(R.string.alert_network_connection_disconnect);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, errorMsg);
                            }
                        });
                        CloseMag();
                        OpenMag();
                        if (MyApplication.getInstance().pinPad != null && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
                            PinPad.isCanceledLoop = false;
                        }
                        return;
                    }

                    // Host reachability is checked in two steps. A first probe with 500 shows a
                    // "connecting" notice through showMessage2. Only when a second probe with
                    // TimeOutSocket also fails is the swipe aborted.
                    if (!CheckNetworkConnection.hostAvailable(MyApplication.getInstance().context, 500) && MyApplication.getInstance().isDialUp == false) {
                        final String errorMsg1 = activity.getString(R.string.alert_network_connecting);
                        final String errorMsg2 = activity.getString(R.string.alert_network_connection_disconnect);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message.getInstance().showMessage2((Activity) MyApplication.getInstance().context, Message.MessageType.error, errorMsg1);
                            }
                        });

                        if (!CheckNetworkConnection.hostAvailable(MyApplication.getInstance().context, MyApplication.getInstance().TimeOutSocket)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, errorMsg2);
                                }
                            });

                            CloseMag();
                            OpenMag();
                            if (MyApplication.getInstance().pinPad != null && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
                                PinPad.isCanceledLoop = false;
                            }
                            return;
                        }
                    }

                    ReversalSettelmentController reversalSettelmentController = new ReversalSettelmentController(MyApplication.getInstance().context);
                    // A pending reversal or settlement blocks the swipe unless charge-pin mode is
                    // on.
                    if (reversalSettelmentController.isBusy() && !Payment.this.getIsChargePin()) {
                        final String errorMsg = activity.getString(R.string.alert_terminal_have_reversal_and_settelment);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, errorMsg);
                            }
                        });
                        CloseMag();
                        OpenMag();
                        if (MyApplication.getInstance().pinPad != null && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
                            PinPad.isCanceledLoop = false;
                        }
                        return;
                    }
                }

                // Reached only when every check for this swipe has passed, or when the checks were
                // skipped for a third-party session.
                _magStatus = true;



                // Mode precedence is charge pin, then daily activity, then third party, then the
                // main application.
                if (Payment.this.getIsChargePin()) {

                    // Passes this thread as the adapter's callback and prints a charge pin for the
                    // read card.
                    ListViewAdapter listViewAdapter = new ListViewAdapter();
                    listViewAdapter.registerCallback(this);
                    listViewAdapter.doChargePinPrint(request.getCardInfo());
                } else if (Payment.this.getIsDailyActivity()) {
                    // CloseMag interrupts this thread and closes the reader, so no request is
                    // dispatched; the break below then ends the loop.
                    CloseMag();
                } else if (Payment.this.getIsThridParty()) {
                    // Only with an active, enabled pin pad that has an MSR module is
                    // PinPad.isPosCanceled set to true.
                    if ((MyApplication.getInstance().pinPad != null && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) && MyApplication.getInstance().isPinPadEnable && PinPad.hasMSRModule) {
                        PinPad.isPosCanceled = true;
                        Log.e("payment", "************************* isPosCanceled(payment2) is: " + PinPad.isPosCanceled);
                    }
                    CustomLogger.get_Instance().Debug("Controller", "Payment", "Action", "MagReadThread", "Message", "ThridParty Application Read Card");
                        Intent intent;
                        // Reprint opens ThirdPartyReprintActivity. Every other type opens a PIN
                        // entry screen, chosen by whether the merchant pin pad is active and
                        // enabled.
                        if (Payment.this.getThirdParty_TransactionType()
                                != IBussines.ThirdPartyTransactionType.Reprint) {
                            if (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active && MyApplication.getInstance().isPinPadEnable) {
                                intent = new Intent(Payment.this.ThirdParty_Context, PinActivityExPinPad.class);
                            } else {
                                intent = new Intent(Payment.this.ThirdParty_Context, PinActivity.class);
                            }
                        } else {
                            intent = new Intent(Payment.this.ThirdParty_Context, ThirdPartyReprintActivity.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Starts as a Sale for the third-party amount. The type-specific blocks
                        // below may change the type or amount.
                        request.setAmount(Payment.this.ThirdParty_Amount);
                        request.setTransactionType(TransactionType.Sale);
                        request.setApplicationType(ApplicationType.ThirdParty);

                        if (Payment.this._shenase != null) {
                            if (Payment.this._shenase.length() > 3) {
                                request.setShenase(_shenase);
                            } else {
                                Payment.this._shenase = "";
                            }
                        } else {
                            Payment.this._shenase = "";
                        }

                        //////////set tashim&AdditionlData///////
                        if (Payment.this._additionalData != null && Payment.this._additionalData.length() > 0) {
                            // Additional data takes precedence over tashim. If both are empty or
                            // null, tashim is explicitly set to null.
                            request.setAdditionalData(Payment.this._additionalData);
                        } else if (Payment.this._tashim != null && Payment.this._tashim.length > 0) {
                            request.setTashim(Payment.this._tashim);
                        } else {
                            request.setTashim(null);
                        }

                        // Bill payment replaces Sale and carries the amount, bill id and pay id in
                        // a BillPaymentInquiry.
                        if (Payment.this.getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.BillPayment) {
                            request.setTransactionType(TransactionType.BillPayment);
                            BillPaymentInquiry billPaymentInfo = new BillPaymentInquiry();
                            billPaymentInfo.setAmount(Payment.this.getThirdParty_Amount());
                            billPaymentInfo.setBillId(Payment.this.getThirdParty_BillId());
                            billPaymentInfo.setPayId(Payment.this.getThirdParty_PayId());
                            request.setBillPaymentInquiry(billPaymentInfo);
                        }

                        if (Payment.this.getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.ChargePin) {
                            request.setTransactionType(TransactionType.Charge);
                            request.setChargeGroupModels(Payment.this.getChargeGroupModels());
                        }

                        // Top-up uses the same Charge type as ChargePin and adds the phone number
                        // and top-up type to the charge groups.
                        if (Payment.this.getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.ChargeTopup) {
                            request.setTransactionType(TransactionType.Charge);
                            request.setChargeGroupModels(Payment.this.getChargeGroupModels());
                            request.setPhoneNumber(Payment.this.getPhoneNumber());
                            request.setChargeTopupType(Payment.this.getChargeTopupType());
                        }

                        if (Payment.this.getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.Balance) {
                            request.setTransactionType(TransactionType.Balance);
                            // Balance requests replace the third-party amount with the fixed value
                            // 1440.
                            request.setAmount(1440L);
                        }

                        if (Payment.this.getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.Reprint) {
                            request.setTransactionType(TransactionType.Reprint);
                        }

                    // The request goes to the chosen activity, which is started from
                    // ThirdParty_Context with request code 1. When dial-up is on and there is no
                    // connection, the modem is dialed first.
                    intent.putExtra("request", request);
                    //checking network for ThridParty
                    if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp == true) {
                        // Dials only when no connection is available and dial-up mode is on.
                        DialUpHelper.getInstance().modemDial();
                    }
                    ((Activity) ThirdParty_Context).startActivityForResult(intent, 1);

                } else {
                    // For one specific reported device name with an active, enabled pin pad,
                    // PinPad.isCanceledLoop is set to true.
                    if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80") && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active && MyApplication.getInstance().isPinPadEnable) {
                        PinPad.isCanceledLoop = true;
                    }
                    CustomLogger.get_Instance().Debug("Controller", "Payment", "Action", "MagReadThread", "Message", "Main Application Read Card");
                    //checking network
                    if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp == true) {
                        DialUpHelper.getInstance().modemDial();
                    }
                    // The dashboard is started from the application's stored context as a new task
                    // that clears any activities above it.
                    Intent intent = new Intent(MyApplication.getInstance().context, DashboardActivity.class);
                    request.setApplicationType(ApplicationType.Main);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("request", request);
                    MyApplication.getInstance().context.startActivity(intent);
                }

                // The thread exits after dispatching one swipe. magReadThread still references it,
                // so OpenMag does nothing until CloseMag or CloseMagExit clears the reference.
                break;
            }
        }
    }
}
