/*
 * Reads a magnetic card through the Newland reader on a background thread and hands the card data
 * to the next payment screen. OpenMag starts a thread that arms the reader for swiper and IC
 * cards. A good magnetic swipe leads to doPinInput, which runs device and network checks, builds a
 * Request and routes it according to the mode flags callers set beforehand: charge-pin printing,
 * daily activity, third-party app, swipe-card screen or dashboard. On most failures the user gets
 * an error message and the reader is closed and reopened, so it stays armed for the next card.
 */
package ir.dorrora.android.SDK.NewLand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CommonCardType;
import com.newland.mtype.module.common.cardreader.K21CardReader;
import com.newland.mtype.module.common.cardreader.K21CardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.cardreader.SearchCardRule;
import com.newland.mtype.module.common.swiper.K21Swiper;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;

import ir.dorrora.android.Adapter.ListViewAdapter;
import ir.dorrora.android.Controller.DeviceManagerController;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.ReversalSettelmentController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Exception.NetworkException;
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
import ir.dorrora.android.SDK.NewLand.Helper.MyBroadCast;
import ir.dorrora.android.smartpos.DashboardActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.Pin_newLand_Activity;
import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.ThirdPartyReprintActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Single shared payment controller. Its mode flags and third-party fields are set by callers
 * before a swipe and read by doPinInput when the card arrives.
 */
public class Payment extends AbstarctPayment implements MyCallbackClass {
    /**
     * Created lazily by getInstance; the private constructor leaves that as the only way to get a
     * Payment.
     */
    private static Payment instance = null;
    /**
     * Reader and swiper handles are fetched again from NewlandDevices on every openThread call, so
     * they always reflect the current device objects.
     */
    private K21CardReader cardReader;
    private K21Swiper k21swiper;
    private K21Swiper k21swiper_thirdPArty;
    private K21CardReader cardReader_thirdPArty;
    /**
     * Set to true once a Request has been built from a successful swipe; it is never reset to
     * false here.
     */
    private boolean _magStatus;
    public String _additionalData;
    private String _thirdPArty_payId;
    private String _thirdPArty_billId;
    /**
     * When true, doPinInput skips the printer, battery, network and reversal checks and sends the
     * request back to the calling app with startActivityForResult.
     */
    private boolean _isThridParty;
    private Long ThirdParty_Amount;
    private IBussines.ThirdPartyTransactionType _thirdParty_TransactionType;
    /**
     * Must be an Activity, because doPinInput casts it to start the third-party screen for a
     * result.
     */
    public Context ThirdParty_Context;
    public int TimeOut = 20000;
    /**
     * Cleared by doPinInput right after it is used, so each swipe-card screen has to set it again
     * before the next swipe.
     */
    private boolean _isSwipeCardActivity;
    public String thirdPartyRequestId = "";
    private boolean _isChargePin;
    private boolean _isDailyActivity=false;
    private List<ChargeGroupModel> chargeGroupModels;
    private String phoneNumber;
    private ChargeTopupType chargeTopupType;
    private long thirdPartyRemainingTime=0;
    private boolean thirdPartyFinishEnableStatus=false;

    private Payment() {
    }

    //region Thrired Party
    public Boolean getIsThridParty() {
        return this._isThridParty;
    }

    public void setIsThridParty(Boolean _isThridParty) {
        this._isThridParty = _isThridParty;
    }

    public Boolean getIsSwipeCardActivity() {
        return this._isSwipeCardActivity;
    }

    public void setIsSwipeCardActivity(Boolean _isSwipeCardActivity) {
        this._isSwipeCardActivity = _isSwipeCardActivity;
    }

    public long getThirdParty_RemaningTime() {
        return thirdPartyRemainingTime;
    }

    public void setThirdParty_RemainingTime(long remaningTime) {
        this.thirdPartyRemainingTime = remaningTime;
    }

    public boolean getThirdParty_FininshEnableStatus() {
        return thirdPartyFinishEnableStatus;
    }

    public void setThirdParty_FininshEnableStatus(boolean finishEnableStatus) {
        this.thirdPartyFinishEnableStatus = finishEnableStatus;
    }

    public List<ChargeGroupModel> getChargeGroupModels() {
        return chargeGroupModels;
    }

    public void setChargeGroupModels(List<ChargeGroupModel> chargeGroupModels) {
        this.chargeGroupModels = chargeGroupModels;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public ChargeTopupType getChargeTopupType() {
        return chargeTopupType;
    }

    public void setChargeTopupType(ChargeTopupType chargeTopupType) {
        this.chargeTopupType = chargeTopupType;
    }
    //endregion

    public static Payment getInstance() {
        // Not guarded by a lock; the first caller creates the instance and every later call
        // returns that same object.
        if (instance == null)
            instance = new Payment();
        return instance;
    }

    /**
     * Returns at once; the actual read happens on the thread started by openThread.
     */
    public void OpenMag() {
        Log.d("card", "OpenMag: ");
        openThread();
        CustomLogger.get_Instance().Info("Controller", "Payment", "Action", "OpenMag");
    }

    /**
     * Cancels any pending search before closing the reader. Errors are only logged, so calling
     * this when the reader was never opened does not throw.
     */
    public void CloseMag() {
        try {
            cardReader.cancelCardRead();
            cardReader.closeCardReader();
            CustomLogger.get_Instance().Info("Controller", "Payment", "Action", "closeMag");
        } catch (Exception e) {
            Log.d("mag", "Error in closing mag: " + e.getMessage());
        }

    }

    /**
     * Closing and reopening re-arms the reader, so the next card can be read after a charge-pin
     * print.
     */
    public void CloseMagForChargePin() {
        CloseMag();
        OpenMag();
    }

    private void openThread() {
        try {

            // Handles are fetched here rather than once, so every re-arm after CloseMag uses the
            // device objects current at that moment.
            cardReader = NewlandDevices.getInstance().cardReader;
            k21swiper = NewlandDevices.getInstance().k21swiper;

            CustomLogger.get_Instance().Info("Controller", "Payment", "Action", "openThread");
            Log.d("card", "openThread: ");
            Thread magReadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits up to one minute for either a swiped or an inserted card, and the
                        // listener below receives the outcome. Any exception from opening the
                        // reader is only printed, and no retry follows.
                        cardReader.openCardReader(new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARDREADER}, true, 1, TimeUnit.MINUTES, new DeviceEventListener<K21CardReaderEvent>() {

                            @Override
                            public Handler getUIHandler() {
                                // No UI handler is supplied, so onEvent must not touch views
                                // directly; the methods it calls post messages with runOnUiThread.
                                return null;
                            }


                            @Override
                            public void onEvent(K21CardReaderEvent event, Handler handler) {
                                Log.d("card", "onEvent: card read!");
                                // A result with at least one card type is handled inside this
                                // branch, which always returns. A missing result or an empty type
                                // list falls through to the cancel/close handling below.
                                if (event.getOpenCardReaderResult() != null) {
                                    CommonCardType[] arrCardType = event.getOpenCardReaderResult().getResponseCardTypes();
                                    if (arrCardType != null && arrCardType.length > 0) {
                                        if (event.isSuccess()) {
                                            SwipResult result = null;
                                            // Only the first reported card type is acted on, and
                                            // only a magnetic card. Any other card, such as an IC
                                            // card, is refused like a bad swipe and the reader
                                            // re-armed.
                                            switch (event.getOpenCardReaderResult().getResponseCardTypes()[0]) {

                                                case MSCARD: {
                                                    try {
                                                        SwiperReadModel[] swiperReadModels = {SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK};
                                                        // Reads tracks 2 and 3 as plain data. If this
                                                        // throws, result stays null, so the check below is
                                                        // skipped after the reader has been re-armed.
                                                        result = k21swiper.readPlainResult(swiperReadModels);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        showInvalidSwipe();
                                                        CloseMag();
                                                        OpenMag();
                                                    }
                                                    if (result != null) {
                                                        if (result.getRsltType() == SwipResultType.SUCCESS) {
                                                            try {
                                                                // Stops the card search before the PIN flow begins;
                                                                // a failure here is ignored so that the flow still
                                                                // continues.
                                                                cardReader.cancelCardRead();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            doPinInput(result);
                                                        } else {
                                                            showInvalidSwipe();
                                                            CloseMag();
                                                            OpenMag();
                                                        }
                                                    }
                                                    break;
                                                }


                                                default:
                                                    showInvalidSwipe();
                                                    CloseMag();
                                                    OpenMag();
                                                    break;
                                            }
                                        } else if (event.isUserCanceled()) {
                                            Log.e("reader", "isUserCanceled");

                                        } else if (event.isFailed()) {
                                            Log.e("reader", "isFailed");

                                            if (event.getException() instanceof ProcessTimeoutException) {
                                                Log.e("reader", "isFailed-getException");
                                            }

                                            if (event.getException().getCause() instanceof ProcessTimeoutException) {
                                                Log.e("reader", "isFailed-getCause");

                                            }
                                        }

                                        return;
                                    }
                                }
                                // With no card types reported, a user cancel only returns. Any
                                // other outcome, such as a timeout, closes the reader and
                                // broadcasts "myAction" to MyBroadCast.
                                if (event.isUserCanceled()) {
                                    Log.e("mag", "Error in reading card: user canceled");
                                    CustomLogger.get_Instance().Info("Controller", "Payment", "Action", "isUserCanceled");
                                    return;
                                } else {
                                    try {
                                        CloseMag();
                                    } catch (Exception e) {
                                    }
                                    MyApplication.getInstance().context.sendBroadcast(new Intent(MyApplication.getInstance().context, MyBroadCast.class).setAction("myAction"));

                                }

                            }
                        }, SearchCardRule.NORMAL);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            magReadThread.start();

        } catch (Exception e) {
        }
    }

    //******************************************************Flow***********************************************************************************************************************************


    private void doPinInput(final SwipResult result) {
        // The application context is cast to Activity for runOnUiThread, so it must hold the
        // current Activity when a card is swiped.
        final Activity context = (Activity) MyApplication.getInstance().context;
        // Without track 2 data no request can be built, so the user is told the swipe was invalid
        // and the reader is re-armed.
        if (result.getSecondTrackData() == null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, MyApplication.getInstance().context.getResources().getString(R.string.alert_invalid_draw_card));
                }
            });
            MyApplication.getInstance().context.sendBroadcast(new Intent(MyApplication.getInstance().context, MyBroadCast.class).setAction("myAction"));
            CloseMag();
            OpenMag();
            return;
        }

        // The checks below apply only to the main app's own swipe flow. Third-party and
        // swipe-card-screen swipes go straight to building the request.
        if (!getIsThridParty() && !getIsSwipeCardActivity()) {
            final String status = PrintController.CheckPrint();
            new DeviceManagerController(MyApplication.getInstance().context).CheckBattery();
            // The swipe is refused if the device is out of service or the printer check does not
            // return exactly "Success". In the out-of-service case the device manager's message
            // replaces the printer status text.
            if (MyApplication.getInstance().deviceManager.getIsOutOfService() || !status.equals("Success") || status.isEmpty()) {
                String errorMessage = status;
                if (MyApplication.getInstance().deviceManager.getIsOutOfService()) {
                    errorMessage = MyApplication.getInstance().deviceManager.getErrorMessage();
                }
                CustomLogger.get_Instance().Error("Controller", "doInBackground_OutofService", new Exception(errorMessage));
                final String errorMsg = errorMessage;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, errorMsg);
                    }
                });
                MyApplication.getInstance().context.sendBroadcast(new Intent(MyApplication.getInstance().context, MyBroadCast.class).setAction("myAction"));
                CloseMag();
                OpenMag();
                return;
            } else {
                // With no network, the swipe is refused unless the terminal is on dial-up.
                if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && !MyApplication.getInstance().isDialUp) {
                    CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "Action", new NetworkException());
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, MyApplication.getInstance().context.getResources().getString(R.string.alert_network_connection_disconnect));
                        }
                    });
                    MyApplication.getInstance().context.sendBroadcast(new Intent(MyApplication.getInstance().context, MyBroadCast.class).setAction("myAction"));
                    CloseMag();
                    OpenMag();
                    return;
                } else {
                    // The host is probed first with a short timeout of 500. If that fails, a
                    // "connecting" notice is shown and a second probe with TimeOutSocket decides.
                    // Only a second failure refuses the swipe. Dial-up terminals skip both probes.
                    if (!CheckNetworkConnection.hostAvailable(MyApplication.getInstance().context, 500) && !MyApplication.getInstance().isDialUp) {
                        final String errorMsg = context.getString(R.string.alert_network_connecting);
                        final String errorMsg2 = context.getString(R.string.alert_network_connection_disconnect);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message.getInstance().showMessage2((Activity) MyApplication.getInstance().context, Message.MessageType.error, errorMsg);
                            }
                        });
                        if (!CheckNetworkConnection.hostAvailable(MyApplication.getInstance().context, MyApplication.getInstance().TimeOutSocket)) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, errorMsg2);
                                }
                            });
                            CloseMag();
                            OpenMag();
                            return;
                        }
                    }
                }
                ReversalSettelmentController reversalSettelmentController = new ReversalSettelmentController(MyApplication.getInstance().context);
                // A pending reversal or settlement blocks a new transaction, except a charge-pin
                // one.
                if (reversalSettelmentController.isBusy() && !getIsChargePin()) {
                    final String errorMsg = context.getString(R.string.alert_terminal_have_reversal_and_settelment);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message.getInstance().showMessage((Activity) MyApplication.getInstance().context, Message.MessageType.error, errorMsg);
                        }
                    });
                    MyApplication.getInstance().context.sendBroadcast(new Intent(MyApplication.getInstance().context, MyBroadCast.class).setAction("myAction"));
                    CloseMag();
                    OpenMag();
                    return;
                }
            }
        }
        String CardNumber = result.getAccount().getAcctNo();


        // Track 2 is kept both as a dumped string and as the raw bytes, because the request
        // carries both forms.
        String track2 = ISOUtils.dumpString(result.getSecondTrackData());
        Request request = new Request();
        request.setTlv(getArrIndex());
        try {
            request.getCardInfo().setCardNumber(CardNumber);
        } catch (Exception ex) {
            throw ex;
        }
        request.getCardInfo().setTrack2(track2);
        request.getCardInfo().setSecondTrack(result.getSecondTrackData());
        // Every swipe gets a fresh session id, so a retried swipe never reuses an earlier session.
        request.setSessionId(GuidHelper.getInstance().GenerateSession());


        this._magStatus = true;


        // region [isChargePin & getIsDailyActivity & getIsThridParty]

        if (getIsChargePin()) {
            // For charge-pin, the card data goes to ListViewAdapter for printing with this object
            // as the callback. The reader is left as it is here; CloseMagForChargePin re-arms it.
            ListViewAdapter listViewAdapter = new ListViewAdapter();
            listViewAdapter.registerCallback(this);
            listViewAdapter.doChargePinPrint(request.getCardInfo());
            Log.d("drawer", "NewLand Payment.java      doPinInput Method:    ***-> Mag Closed!");
        } else {
            // In daily-activity mode the swipe only closes the reader, and the built request is
            // discarded.
            if (getIsDailyActivity()) {
                CloseMag();
                return;
            }
            if (getIsThridParty()) {
                CustomLogger.get_Instance().Debug("Controller", "Payment", "Action", "MagReadThread", "Message", "ThridParty Application Read Card");
                Intent intent;
                // Only Reprint opens the reprint screen. Every other third-party type goes to the
                // PIN screen.
                if (getThirdParty_TransactionType() != IBussines.ThirdPartyTransactionType.Reprint) {
                    intent = new Intent(MyApplication.getInstance().context, Pin_newLand_Activity.class);

                } else {
                    intent = new Intent(MyApplication.getInstance().context, ThirdPartyReprintActivity.class);

                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                request.setAmount(getThirdParty_Amount());
                // Sale is the default; the type checks below overwrite it for bill payment,
                // charge, balance and reprint.
                request.setTransactionType(TransactionType.Sale);
                request.setApplicationType(ApplicationType.ThirdParty);


                // A shenase of three characters or fewer is not sent and is cleared to "", the
                // same as a null one. For example, "123" is cleared while "1234" is copied into
                // the request.
                if (getShenase() != null) {
                    if (getShenase().length() > 3) {
                        request.setShenase(getShenase());
                    } else {
                        setShenase("");
                    }
                } else {
                    setShenase("");
                }
                // Additional data takes precedence: split data (tashim) is attached only when
                // there is no additional data, and an empty split array is sent as null.
                if (getAdditionalData() != null && getAdditionalData().length() > 0) {
                    request.setAdditionalData(getAdditionalData());
                } else {
                    if (getTashim() != null && getTashim().length > 0) {
                        request.setTashim(getTashim());
                    } else {
                        request.setTashim(null);
                    }
                }

                // A bill payment carries its amount, bill id and pay id in a BillPaymentInquiry,
                // alongside the request amount set above.
                if (getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.BillPayment) {
                    request.setTransactionType(TransactionType.BillPayment);
                    BillPaymentInquiry billPaymentInquiry = new BillPaymentInquiry();
                    billPaymentInquiry.setAmount(getThirdParty_Amount().longValue());
                    billPaymentInquiry.setBillId(getThirdParty_BillId());
                    billPaymentInquiry.setPayId(getThirdParty_PayId());
                    request.setBillPaymentInquiry(billPaymentInquiry);
                }


                // Both charge-pin and charge-topup map to the Charge transaction type. Only top-up
                // also carries the phone number and top-up type.
                if (getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.ChargePin) {
                    request.setTransactionType(TransactionType.Charge);
                    request.setChargeGroupModels(getChargeGroupModels());
                }
                if (getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.ChargeTopup) {
                    request.setTransactionType(TransactionType.Charge);
                    request.setChargeGroupModels(getChargeGroupModels());
                    request.setPhoneNumber(getPhoneNumber());
                    request.setChargeTopupType(getChargeTopupType());
                }

                if (getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.Balance) {
                    request.setTransactionType(TransactionType.Balance);
                    // A balance request is sent with a fixed amount of 1440 in place of the
                    // third-party amount set earlier.
                    request.setAmount(1440L);
                }
                if (getThirdParty_TransactionType() == IBussines.ThirdPartyTransactionType.Reprint) {
                    request.setTransactionType(TransactionType.Reprint);

                }


                // The calling app's Activity receives the outcome through its result with request
                // code 1.
                intent.putExtra("request", request);

                ((Activity) getThirdParty_Context()).startActivityForResult(intent, 1);
            } else {
                if (getIsSwipeCardActivity()) {
                    CustomLogger.get_Instance().Debug("Controller", "Payment", "Action", "MagReadThread", "Message", "SwipeCardActivity Read Card");
                    Intent intent = new Intent(MyApplication.getInstance().context, Pin_newLand_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The swipe-card screen always sends a Sale for the payment amount, unless the
                    // transaction type is ChargeTopup, which is sent as a Charge with the phone
                    // number and top-up type.
                    request.setAmount(getPayment_Amount());
                    request.setTransactionType(TransactionType.Sale);
                    request.setApplicationType(ApplicationType.Main);

                    if (getTransactionType() == IBussines.TransactionType.ChargeTopup) {
                        request.setTransactionType(TransactionType.Charge);
                        request.setChargeGroupModels(getChargeGroupModels());
                        request.setPhoneNumber(getPhoneNumber());
                        request.setChargeTopupType(getChargeTopupType());
                    }

                    intent.putExtra("request", request);
                    setIsSwipeCardActivity(false);
                    ((Activity) MyApplication.getInstance().context).startActivity(intent);
                } else {
                    CustomLogger.get_Instance().Debug("Controller", "Payment", "Action", "MagReadThread", "Message", "Main Application Read Card");
                    // The dashboard receives only the card data and the Main application type; no
                    // amount or transaction type is set here.
                    Intent intent = new Intent(MyApplication.getInstance().context, DashboardActivity.class);
                    request.setApplicationType(ApplicationType.Main);
                    // NEW_TASK is needed here because the start is called on the application
                    // context rather than through an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("request", request);
                    MyApplication.getInstance().context.startActivity(intent);
                }
            }
            //endregion
        }

    }

    /**
     * Posts the invalid-swipe alert to the UI thread, whatever thread reports the bad swipe.
     */
    private void showInvalidSwipe() {
        final Activity context = (Activity) MyApplication.getInstance().context;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message.getInstance().showMessage(context, Message.MessageType.error, context.getResources().getString(R.string.alert_invalid_draw_card_2));
            }
        });
    }

    /**
     * Required by MyCallbackClass for the ListViewAdapter callback; it does nothing.
     */
    @Override
    public void callbackReturn() {
    }
}
