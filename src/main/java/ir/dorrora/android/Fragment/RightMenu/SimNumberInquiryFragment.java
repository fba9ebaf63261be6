/*
 * Asks the network, through a USSD request, for a phone number, then hands that number to the
 * charge top-up screen. Opening the dialog starts a 60-second timer and loads the terminal info
 * once. It also leaves the charge button disabled. The inquiry button checks that a SIM is present
 * and sends the request; the callback parses the reply, shows the number and enables charging. The
 * charge button runs doCharge, which checks switch type, terminal id, terminal-change state and
 * top-up flags, returning a negative code for each failure that the listener maps to an error
 * dialog. On success it sets flags on the shared application object, starts ChargeTopupActivity
 * with a Request holding the number and closes the dialog.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.OutOfServiceType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.smartpos.ChargeTopupActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimNumberInquiryFragment extends DialogFragment {

    /**
     * Root of the inflated layout; initControls looks up every control from it, so it must be
     * assigned before that call.
     */
    View _view;

    TelephonyManager telephonyManager;

    BootstrapButton btnSimNumberInquiry;
    BootstrapButton btnChargeSim;
    BootstrapButton btnCancel;

    TextView tvSimNumber;

    ProgressDialog progressDialog;

    /**
     * Loaded once in onCreateView and may be null, which both the charge listener and doCharge
     * test before reading its flags.
     */
    TerminalInfoModel terminalInfoModel;

    /**
     * Holds only the most recent error dialog; each showErrorDialog call replaces the reference.
     */
    SweetAlertDialog pDialog;

    CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);

        _view = inflater.inflate(R.layout.fragment_simnumber_inquiry, container, false);

        // Sizes the host activity's window, not the dialog's, to fill the screen.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        getDialog().setCancelable(true);
        getDialog().setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // A released back key is sent to cancel(), which clears the swipe-card
                        // flag before dismissing; every branch returns false, so the event is
                        // never reported as consumed.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    SimNumberInquiryFragment.this.cancel();
                                    break;

                                default:
                                    return false;
                            }
                        }
                        return false;
                    }
                });

        // Gives the whole dialog 60 seconds (checked every 1000 ms, with onTick doing nothing).
        // When it runs out, it shows a timeout error, clears the swipe-card flag and closes the
        // dialog. onDestroy cancels it so it cannot fire after the fragment is gone, and closes an
        // inquiry's progress dialog that is still waiting for the operator.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Log.e("name", this.getClass().getSimpleName());
                Message.getInstance().showMessage(getActivity(), Message.MessageType.error,
                        getString(R.string.RspCode_119));
                MyApplication.getInstance().SDK.getPayment().setIsSwipeCardActivity(false);
                getDialog().dismiss();
            }
        }.start();


        // Terminal info is read only here, so doCharge and the charge listener work from this
        // snapshot for the dialog's whole life.
        TerminalConfigController terminalConfigController = new TerminalConfigController(_view.getContext());
        terminalInfoModel = terminalConfigController.GetTerminalInfo();

        initControls();

        // Must follow initControls, which assigns the button; charging stays disabled until a USSD
        // reply yields a valid number.
        btnChargeSim.setEnabled(false);

        return _view;
    }

    private void initControls() {
        btnSimNumberInquiry = (BootstrapButton) _view.findViewById(R.id.btnSimNumInquiry);
        btnSimNumberInquiry.setOnClickListener(onClickSimNumberInquiry);

        btnChargeSim = (BootstrapButton) _view.findViewById(R.id.btnChargeSim);
        btnChargeSim.setOnClickListener(onClickChargeSim);

        btnCancel = (BootstrapButton) _view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickCancel);

        tvSimNumber = (TextView) _view.findViewById(R.id.tvSimNumber);

        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private void ussdCall() {
        // Created on the thread running the click listener, so both USSD callbacks are delivered
        // back on that thread.
        Handler handler = new Handler();

        // The USSD callback API is available from Android O, and Newland devices also take this
        // path; on any other device no request is sent and no progress dialog appears.
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.Newland
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Shown before sending; each callback outcome (valid number, invalid reply, exception
            // or failure) dismisses it.
            showProgressDialog();

            TelephonyManager.UssdResponseCallback callback = new TelephonyManager.UssdResponseCallback() {
                @Override
                public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
                    super.onReceiveUssdResponse(telephonyManager, request, response);
                    // A reply after the 60-second timer closed this dialog finds it detached.
                    if (!isAdded())
                        return;
                    try {
                        // Takes the text after the first colon, e.g. a reply "Number: 9123456789"
                        // gives "9123456789"; a reply with no colon throws
                        // ArrayIndexOutOfBoundsException, which the catch below turns into the
                        // error dialog.
                        String simNumber = response.toString().split(":")[1].trim();

                        if (isValidSimNumber(simNumber)) {
                            // The accepted value is ten digits without a leading zero, so one is
                            // prepended: "9123456789" is shown as "09123456789", the text doCharge
                            // later sends as the phone number.
                            tvSimNumber.setText("0" + simNumber);
                            tvSimNumber.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

                            btnChargeSim.setEnabled(true);

                            dismissProgressDialog();
                            // Locks the inquiry button once a number is shown, so a second request
                            // cannot overwrite it.
                            btnSimNumberInquiry.setClickable(false);
                        } else {
                            Toast.makeText(getActivity(), response.toString(), Toast.LENGTH_LONG).show();

                            dismissProgressDialog();
                            showErrorDialog(getString(R.string.Error_In_Sim_Inquiry));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), response.toString(), Toast.LENGTH_LONG).show();

                        dismissProgressDialog();
                        showErrorDialog(getString(R.string.Error_In_Sim_Inquiry));
                    }

                }

                @Override
                public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
                    super.onReceiveUssdResponseFailed(telephonyManager, request, failureCode);
                    if (!isAdded())
                        return;

                    Toast.makeText(getActivity(), String.valueOf(failureCode), Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                    showErrorDialog(getString(R.string.Error_In_Sim_Inquiry));
                }
            };

            telephonyManager.sendUssdRequest("*724*60073#", callback, handler);
        }
    }


    /**
     * Show error dialog
     *
     * @param msg errorMessage
     */
    private void showErrorDialog(final String msg) {

        // Posted to the UI thread so the dialog is built there whichever thread calls this; it is
        // not cancelable, so only its confirm button closes it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText(msg);
                pDialog.setConfirmText("تایید");
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
    }


    private boolean isValidSimNumber(String simNumber) {
        // Accepts exactly ten digits starting with 9: "9123456789" matches, while "09123456789"
        // (eleven digits) and "8123456789" do not.
        Pattern pattern = Pattern.compile("^9\\d{9}$");
        Matcher matcher = pattern.matcher(simNumber);

        return matcher.matches();
    }

    private View.OnClickListener onClickSimNumberInquiry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimNumberInquiryFragment.avoidDoubleClicks(v);

            // Any state other than absent, including unknown or locked, still attempts the USSD
            // request.
            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                ussdCall();
            } else {
                showErrorDialog(getString(R.string.Error_No_Sim_Inserted));
            }
        }
    };

    private View.OnClickListener onClickChargeSim = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimNumberInquiryFragment.avoidDoubleClicks(v);

            // A known terminal with top-up off is refused here with a toast and doCharge is not
            // called; a null model falls through to doCharge.
            if (terminalInfoModel != null && !terminalInfoModel.isTopupEnabled()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.lbl_charge_topup_disabled), Toast.LENGTH_LONG).show();
            } else {
                // Each negative code maps to one error dialog below; 0 means the top-up screen was
                // started and the dialog already closed.
                int result = doCharge();
                switch (result) {
                    case -1:
                        showErrorDialog(getResources().getString(R.string.alert_terminal_id_not_set));
                        break;
                    case -2:
                        showErrorDialog("ابتدا باید تعویض ترمینال انجام شود");
                        break;
                    case -3:
                        showErrorDialog(getResources().getString(R.string.msg_config_not_got));
                        break;
                    case 0:
                        break;
                    case -4:
                        showErrorDialog(getResources().getString(R.string.RspCode_114));
                        break;
                    case -5:
                        showErrorDialog(getResources().getString(R.string.lbl_charge_topup_disabled));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private View.OnClickListener onClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    private void cancel() {
        // Clears the swipe-card flag before dismissing, matching what the timer's onFinish does
        // when time runs out.
        MyApplication.getInstance().SDK.getPayment().setIsSwipeCardActivity(false);
        getDialog().dismiss();
    }

    /**
     * Checks run in a fixed order and the first failure decides the code: unsupported switch or
     * unreadable charge groups (-4), empty terminal id (-1), pending terminal change (-2), Sep1
     * without terminal info (-3), top-up or charge disabled (-5).
     */
    private int doCharge() {
        Intent intent = new Intent(getActivity(), ChargeTopupActivity.class);

        // filterChargeGroupModel reads the charge groups from config here and again when building
        // the request; an empty match list passes this check, only null fails it.
        if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2 ||
                filterChargeGroupModel(ChargeType.Topup) == null) {
            CustomLogger.get_Instance().Info("Controller", this.getClass().getSimpleName(), "Action", new Exception().getStackTrace()[0].getMethodName(), "Transaction Type", "Purchase charge Pin", "Message", "Transaction not supported", "switch", MyApplication.getInstance().switchType);
            return -4;
        }
        if (MyApplication.getInstance().posConfig.getTerminalId().isEmpty()) {
            return -1;
        } else if (isCompleteChangeTerminal() == false)
            return -2;

        if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep1 && this.terminalInfoModel == null)
            return -3;

        if (!terminalInfoModel.isTopupEnabled() || !terminalInfoModel.isChargeEnbaled()) {
            return -5;
        }
        // Shared state is changed only after every check passes, so a refused charge leaves the
        // swipe-card flag and transaction type as they were.
        MyApplication.getInstance().SDK.getPayment().setIsSwipeCardActivity(true);
        MyApplication.getInstance().SDK.getPayment().setTransactionType(IBussines.TransactionType.ChargeTopup);

        Request request = new Request();
        // Uses the text written by the USSD callback, including its added leading zero.
        request.setPhoneNumber(tvSimNumber.getText().toString());
        request.setChargeGroupModels(filterChargeGroupModel(ChargeType.Topup));

        intent.putExtra("request", request);
        MyApplication.getInstance().isChargeTopupActivity = true;
        MyApplication.getInstance().SDK.getPayment().CloseMag();

        getActivity().startActivity(intent);
        this.getDialog().dismiss();
        return 0;

    }

    /**
     * Keeps rows whose stored charge type equals chargeType.getValue(); an empty list means no
     * match, while null comes only from an exception, such as a null list from GetChargeGroupModel
     * making the loop throw NullPointerException.
     */
    private List<ChargeGroupModel> filterChargeGroupModel(ChargeType chargeType) {
        List<ChargeGroupModel> chargeGroupModelsResult = new ArrayList<>();
        TerminalConfigController tcc = new TerminalConfigController(getActivity());
        List<ChargeGroupModel> chargeGroupModels = tcc.GetChargeGroupModel();
        try {
            for (ChargeGroupModel row : chargeGroupModels) {
                if (row.getChargeType() == chargeType.getValue()) {
                    chargeGroupModelsResult.add(row);
                }
            }
            return chargeGroupModelsResult;
        } catch (Exception ex) {
            return null;
        }

    }

    private void showProgressDialog() {
        // Created on the first inquiry and reused by later ones; it cannot be cancelled by the
        // user, so only the USSD callbacks and onDestroy close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.Sim_Number_Inquiry_Progress));
        }

        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared by both buttons; an already unclickable view returns at once, so a second tap inside
     * the 900 ms window schedules no second re-enable.
     */
    public static void avoidDoubleClicks(final View view) {
        if (!view.isClickable()) {
            return;
        }
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 900);
    }

    private boolean isCompleteChangeTerminal() {
        // Returns false only when the device is out of service with the change-terminal code;
        // being in service, or out of service for any other code, counts as complete.
        if (!MyApplication.getInstance().deviceManager.getIsOutOfService() ||
                MyApplication.getInstance().deviceManager.getRspCodeId() != OutOfServiceType.ChangeTerminal.getValue())
            return true;
        else
            return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        dismissProgressDialog();
    }
}
