/*
 * Receives callbacks from the Basewin card-reading service and acts only when a card is found. The
 * magnetic-card data is turned into a Request, and the request is then routed by device and
 * application state. If the device is out of service, an alert is shown and the reader is closed.
 * Otherwise, the third-party path opens the PIN activity with the request. The public
 * IsThridParty, ThirdParty_Context and ThirdParty_Amount fields must be set before a card is read.
 * A Handler drives a PIN dialog through message codes: building the dialog queues GETLAYOUT, which
 * registers pinpadListener and starts pinpad input.
 */
package ir.dorrora.android.SDK.NewLand.ReaderHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.basewin.aidl.OnPBOCListener;
import com.basewin.aidl.OnPinInputListener;
import com.basewin.define.OutputMagCardInfo;
import com.basewin.services.ServiceManager;

import ir.dorrora.android.Framework.Helper.GuidHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.SDK.NewLand.Payment;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.Pin_newLand_Activity;
import ir.dorrora.android.smartpos.R;

import java.util.List;

public class PBOCListener implements OnPBOCListener {
    /**
     * When true, DoWork stops after a successful read and takes neither the daily-activity branch
     * nor the third-party branch.
     */
    public boolean IsChargePin;
    public int cardtype = 0;
    //region Field
    private final Context context;
    /**
     * Text shown by the PIN dialog; the third-party request takes its amount from
     * ThirdParty_Amount instead.
     */
    private final String amount;
    /**
     * Card number passed to the PIN dialog and to DUKPT PIN input in the GETLAYOUT case.
     */
    private String cardno;

    //endregion

    //region Constructors
    public PBOCListener(Context context, String amount) {
        this.context = context;
        this.amount = amount;
    }

    //endregion

    //region Implemented Functions
    @Override
    public void onError(Intent arg0) throws RemoteException {
        Log.e("saa", "sasa");
    }

    @Override
    public void onFindingCard(int arg0, Intent info) throws RemoteException {
        Log.e("saa", "get card info");
        // Parses the service's intent so the PAN and track 2 can be read from it.
        OutputMagCardInfo card = new OutputMagCardInfo(info);

        DoWork(card.getPAN(), card.getTrack(2));
    }

    /**
     * The remaining flow callbacks below only log, so the whole transaction is driven by
     * onFindingCard.
     */
    @Override
    public void onStartPBOC() throws RemoteException {
        Log.e("saa", "sasa");
    }

    @Override
    public void onSelectApplication(List<String> arg0) throws RemoteException {
        Log.e("saa", "sasa");
    }

    @Override
    public void onConfirmCertInfo(String arg0, String arg1) throws RemoteException {
        Log.e("saa", "sasa");
    }

    @Override
    public void onConfirmCardInfo(Intent arg0) throws RemoteException {
        Log.e("saa", "sasa");
    }

    @Override
    public void onRequestInputPIN(boolean arg0, int arg1) throws RemoteException {
        Log.e("saa", "sasa");
    }

    @Override
    public void onAARequestOnlineProcess(Intent arg0) throws RemoteException {
        Log.e("saa", "sasa");
    }

    @Override
    public void onTransactionResult(int arg0, Intent arg1) throws RemoteException {
        Log.e("saa", "sasa");
    }

    @Override
    public void onRequestAmount() throws RemoteException {
        Log.e("saa", "sasa");
    }

    @Override
    public void onReadECBalance(Intent arg0) throws RemoteException {
        Log.e("saa", "sasa");
    }

    @Override
    public void onReadCardOfflineRecord(Intent arg0) throws RemoteException {
        Log.e("saa", "sasa");
    }

    //endregion

    // region Fields
    private boolean _magStatus = false;

    //endregion
    private void DoWork(final String pan, final String track2) {
        // The PAN is cut at the first "=" and only the part before it is kept; for example,
        // "1234=5678" becomes "1234", and a PAN with no "=" is kept whole.
        Request request = new Request();
        try {
            request.getCardInfo().setCardNumber(
                    pan.split("=")
                            [0]);
        } catch (Exception ex) {
            // Any failure, such as a null pan, is rethrown unchanged, so DoWork stops before a
            // session id is created.
            throw ex;
        }
        request.getCardInfo().setTrack2(track2);
        // Each card read gets its own new session id.
        request.setSessionId(GuidHelper.getInstance().GenerateSession());
        if (MyApplication.getInstance().deviceManager.getIsOutOfService()) {
            CustomLogger.get_Instance().Error("Controller", "doInBackground_OutofService", new Exception(MyApplication.getInstance().deviceManager.getErrorMessage()));
            ((Activity) MyApplication.getInstance().context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SweetAlertDialog svAlert =
                            new SweetAlertDialog(MyApplication.getInstance().context);

                    svAlert.setTitleText(MyApplication.getInstance().context.getResources().getString(R.string.alert_notavailable))
                            .setContentText(
                                    MyApplication.getInstance().deviceManager.getErrorMessage())
                            .show();
                }

            });
            // The reader is closed before the third-party wait, so no further card is processed
            // while the alert shows.
            Payment.getInstance().CloseMag();
            if (IsThridParty) {
                try {
                    // Blocks the calling thread for 4000 ms so the alert stays visible before the
                    // activity is finished; if interrupted, the stack trace is printed and the
                    // activity is not finished.
                    Thread.sleep(4000);
                    ((Activity) MyApplication.getInstance().context).finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }

            return;

        } else {
            _magStatus = true;
            if (!IsChargePin) {
                // On the daily-activity path the reader is only closed, and the request built
                // above is not used further.
                if (MyApplication.getInstance().IsDailyActivity) {
                    MyApplication.getInstance().SDK.getPayment().CloseMag();
                } else if (IsThridParty) {
                    CustomLogger.get_Instance().Debug("Controller", "Payment", "Action", "MagReadThread", "Message", "ThridParty Application Read Card");
                    // ThirdParty_Context is cast to Activity when the activity is started, so it
                    // must be an Activity; the result comes back with request code 1.
                    Intent intent = new Intent(ThirdParty_Context, Pin_newLand_Activity.class);
                    // CLEAR_TOP reuses an existing Pin_newLand_Activity in the task and removes
                    // the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    request.setAmount(ThirdParty_Amount);
                    request.setTransactionType(TransactionType.Sale);
                    request.setApplicationType(ApplicationType.ThirdParty);
                    // Passing the request as an extra requires Request to be Serializable or
                    // Parcelable.
                    intent.putExtra("request", request);
                    ((Activity) ThirdParty_Context).startActivityForResult(intent, 1);
                }
            }
        }
    }

    /**
     * Set by the caller to choose the third-party path in DoWork and the 4-second finish on the
     * out-of-service path.
     */
    public boolean IsThridParty;
    public Context ThirdParty_Context;
    public long ThirdParty_Amount;

    /**
     * Registered with the pinpad in the GETLAYOUT case to receive key presses and layout events.
     */
    private OnPinInputListener pinpadListener = new OnPinInputListener() {

        @Override
        public void onInput(int len, int key) throws RemoteException {
            Log.e("sasa", "ssa");
            // The message carries len and key in a Bundle under the names the PIN_SHOW case reads.
            Message msg = new Message();
            msg.what = PIN_SHOW;
            Bundle data = new Bundle();
            data.putInt("len", len);
            data.putInt("key", key);
            msg.setData(data);
        }


        @Override
        public void onError(int arg0) throws RemoteException {
            Log.e("sasa", "ssa");
        }

        @Override
        public void onConfirm(byte[] arg0, boolean arg1) {
            Log.e("sasa", "ssa");
        }

        @Override
        public void onCancel() throws RemoteException {
            Log.e("sasa", "ssa");
        }

        @Override
        public void onPinpadShow(byte[] arg0) throws RemoteException {
            // The pinpad's layout bytes go in obj, which the SETLAYOUT case casts back to byte[].
            Message msg = new Message();
            msg.what = SETLAYOUT;

            msg.obj = arg0;
            Log.e("sasa", "ssa");
        }
    };

    /**
     * Message codes switched on by pinpad_model.
     */
    private final int PIN_DIALOG_SHOW = 1;
    private final int PIN_DIALOG_DISMISS = 2;
    private final int PIN_SHOW = 3;
    private final int SETLAYOUT = 4;
    private final int GETLAYOUT = 5;
    private PinInputDialog pindialog = null;
    /**
     * Starts as 96 zero bytes and is replaced by the dialog's layout once SETLAYOUT succeeds.
     */
    private byte[] keylayout = new byte[96];
    /**
     * A Handler built with no Looper argument runs its messages on the Looper of the thread that
     * creates this listener.
     */
    private Handler pinpad_model = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PIN_DIALOG_SHOW:
                    try {
                        // The pinpad mode is set before the dialog is built; a failure is only
                        // printed, and the dialog is still created.
                        ServiceManager.getInstence().getPinpad().setPinpadMode(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pindialog = new PinInputDialog(MyApplication.getInstance().context, cardno, "Please enter the Bank card password", amount, new OnPinDialogListener() {
                        @Override
                        public void OnPinInput(int len) {
                            Log.e("sasa", "saa");
                        }

                        @Override
                        public void OnCreateOver() {
                            Log.e("sasa", "saa");
                            // GETLAYOUT is queued only after the dialog has finished creating, so
                            // pinpad input starts once the dialog exists.
                            pinpad_model.sendEmptyMessage(GETLAYOUT);
                        }
                    });

                    break;
                case PIN_DIALOG_DISMISS:
                    // The null check and the reset make repeated dismiss messages harmless.
                    if (pindialog != null) {
                        pindialog.dismiss();
                        pindialog = null;
                    }
                    break;
                case PIN_SHOW:
                    // Key events that arrive while no dialog exists are dropped.
                    if (pindialog != null) {
                        Bundle pinbdl = msg.getData();
                        int pinlen = pinbdl.getInt("len");
                        int key = pinbdl.getInt("key");
                        pindialog.setPins(pinlen, key);
                    }
                    break;
                case SETLAYOUT:
                    // The key layout is pushed to the pinpad only after the dialog reports success
                    // through onSuc.
                    pindialog.setKeyShow((byte[]) msg.obj, new OnGetLayoutSucListener() {
                        @Override
                        public void onSuc() {
                            keylayout = pindialog.getKeyLayout();
                            try {
                                ServiceManager.getInstence().getPinpad().setPinpadLayout(keylayout);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    });
                    break;
                case GETLAYOUT:
                    try {
                        ServiceManager.getInstence().getPinpad().setOnPinInputListener(pinpadListener);
                        // Starts online PIN entry under DUKPT for cardno, with events reported to
                        // pinpadListener; exceptions are only printed.
                        ServiceManager.getInstence().getPinpad().inputOnlinePinDukpt(1, 0, 60, cardno,
                                new byte[]{0x00, 0x06,
                                        0x0C});

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                default:
                    break;
            }
        }
    };
}
