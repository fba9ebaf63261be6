/*
 * Shows a small progress dialog and, when it is created, starts a worker thread that runs one
 * supervisor job picked by the static configuration type, then closes the dialog on the UI thread.
 * newInstance must run first: it stores the title and the type in static fields that the worker
 * reads, and the title doubles as the date-time of the settlement report request. Some jobs call
 * controllers to fetch keys, fetch configuration, prepare the pin pad or print, and report through
 * the shared message helper and the optional success listener. The other jobs dismiss this dialog
 * and open a separate settings dialog fragment. The key and configuration jobs also update the
 * device's out-of-service flags through DeviceManagerController and cache the result on the
 * application instance.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Controller.AuthenticationController;
import ir.dorrora.android.Controller.ConfigController;
import ir.dorrora.android.Controller.DeviceManagerController;
import ir.dorrora.android.Controller.KeySecurityController;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.ShaparkSettelmentController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Exception.NetworkException;
import ir.dorrora.android.Framework.Helper.GuidHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.OutOfServiceType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.A920.PinPad;
import ir.dorrora.android.smartpos.BaseActivity;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.util.Map;

public class ConfigurationFragment extends DialogFragment {
    TextView textView;
    ProgressBar progressBar;
    BootstrapButton btnCancel;
    ImageView imageView;
    Dialog dialog;
    /**
     * Static, so it is shared by every instance and holds whatever the last newInstance call
     * passed; doShaparkSettelment sends it as the request date-time.
     */
    static String _title = "";
    /**
     * Bound to the thread that constructs the fragment; onCreateDialog uses it only to post the
     * dismissal of a dialog rebuilt from saved state.
     */
    Handler handler = new Handler();
    /**
     * Static job selector read by the worker thread; a later newInstance call changes it for every
     * instance whose dialog has not yet started its thread.
     */
    static ConfigurationType mConfigurationType;
    /**
     * Starts true and is cleared by EnablePinPad on each of its return paths; volatile so the
     * spinning wait in doEnablePinPad, on another thread, sees the write.
     */
    volatile boolean isInProgress = true;

    AlertDialog alertDialogMerchant;
    private boolean configStatus;

    public static ConfigurationFragment newInstance(String title, ConfigurationType configurationType) {
        ConfigurationFragment frag = new ConfigurationFragment();
        Bundle args = new Bundle();
        _title = title;
        args.putString("title", title);
        frag.setArguments(args);
        mConfigurationType = configurationType;
        return frag;
    }

    /**
     * Optional callback; it is notified only from showSuccesMessage, so a failed job never calls
     * it.
     */
    private OnSuccessListener listener;

    public interface OnSuccessListener {
        /**
         * Receives true only, and is called before the success message is shown.
         */
        void success(boolean isSuccess );
    }
    public void setListener(OnSuccessListener listener) {
        this.listener=listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated without a parent because AlertDialog.Builder attaches it through
        // setView below.
        View view = inflater.inflate(R.layout.fragment_configuration, null);

        textView = (TextView) view.findViewById(R.id.tv_processText);
        btnCancel = (BootstrapButton) view.findViewById(R.id.btnCancel);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        imageView = (ImageView) view.findViewById(R.id.img_response);

        btnCancel.setOnClickListener(CancelClickListener);
        // The cancel button stays hidden during the job; only MyTask.onPostExecute makes it
        // visible.
        btnCancel.setVisibility(View.GONE);

        // With cancelable off the framework no longer closes the dialog on back or an outside
        // touch, so the key listener below is the only key path that closes it.
        setCancelable(false);
        builder.setView(view);

        dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting on key release only means one press dismisses once, not once for the down
                // event and again for the up event.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
                        dialog.dismiss();
                    }
                }
                return false; // pass on to be processed as normal
            }
        });

        // Jobs run off the UI thread so that network, pin pad and printer calls do not block it;
        // endDialog runs after whichever job returns, even when that job already dismissed this
        // dialog to open another one.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                switch (mConfigurationType) {
                    case Configuration:
                        doConfiguration_new();
                        break;
                    case keys:
                        doKeys();
                        break;
                    case PrintSerial:
                        doPrintSerial();
                        break;
                    case ShaparkSettelment:
                        doShaparkSettelment();
                        break;
                    case IpSettring:
                        doIpSetting();
                        break;
                    case SetTerminal:
                        doSetTerminal();
                        break;
                    case PrintVolume:
                        doSetPrintVolume();
                        break;
                    case Dialup:
                        doDialup();
                        break;
                    case SendSettType:
                        doSendSettType();
                        break;
                    case FreePurchase:
                        doFreePurchaseStatus();
                        break;
                    case PinKeypadType:
                        doPinKeypadType();
                        break;
                    case PrintErrorType:
                        doPrintErrorType();
                        break;
                    case EnablePinPad:
                        doEnablePinPad();
                        break;
                    case EnableWebSocket:
                        doEnableWebSocket();
                        break;
                    case EnablePrePrint:
                        doEnablePrePrint();
                }
                endDialog();
            }
        });

        // A dialog that Android builds again, after a rotation or a restart of the process, runs
        // no job a second time (and has no type after a restart): it closes itself.
        if (savedInstanceState == null)
            thread.start();
        else
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        return dialog;
    }
    /**
     * Runs the pin pad setup on a second thread, waits for it to finish, then stores the outcome
     * in the application flag and in shared preferences and shows the matching message.
     */
    private void doEnablePinPad() {
        if (MyApplication.getInstance().pinPad == null) {
            MyApplication.getInstance().pinPad = new PinPad();
        }
        // A one-element array lets the anonymous runnable hand its boolean result back to this
        // method.
        final boolean[] isSuccess = new boolean[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                isSuccess[0] = EnablePinPad();
            }
        });
        // The wait below spins until EnablePinPad clears isInProgress.
        thread.start();
        // Waite for inquiry
        while (isInProgress) {

        }

        // EnablePinPad clears isInProgress just before it returns, so isSuccess[0] is written a
        // moment later; the short pause gives the worker time to store it.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Show message if needed
        if (isSuccess[0]) {
            MyApplication.getInstance().isPinPadEnable = true;
            setPinpadActivationStatus(IBussines.PinpadStatus.Active);
            showSuccesMessage();
        } else {
            MyApplication.getInstance().isPinPadEnable = false;
            setPinpadActivationStatus(IBussines.PinpadStatus.Inactive);
            showFialedMessage();
        }
    }

    /**
     * Prepares a looper because a Toast is shown from this worker thread. It marks the merchant
     * pin pad Active up front, then runs init and introduction. If either fails, it sets Inactive
     * and returns false. If the version check returns 1, it configures the module. Otherwise it
     * repeats init, introduction and the version check once.
     */
    private boolean EnablePinPad() {
        Looper.prepare();
        Toast.makeText(getActivity() , "در حال آماده سازی پین پد" ,Toast.LENGTH_LONG).show();
        MyApplication.getInstance().pinpadStatusMerchant = IBussines.PinpadStatus.Active;
        if (MyApplication.getInstance().pinPad.pinpad_Init()) {
            if (!MyApplication.getInstance().pinPad.pinpad_Introduction()) {
                MyApplication.getInstance().pinpadStatusMerchant = IBussines.PinpadStatus.Inactive;
                isInProgress = false;
                return false;
            }
        } else {
            MyApplication.getInstance().pinpadStatusMerchant = IBussines.PinpadStatus.Inactive;
            isInProgress = false;
            return false;
        }
        // A version result of 1 unlocks module setup: self test, language and beep, merchant name
        // and time notifications, event check, and detection of a magnetic stripe reader.
        if (MyApplication.getInstance().pinPad.pinpad_checkSupportVer() == 1) {
            MyApplication.getInstance().pinPad.PP_Test_PinPad_Module();
            MyApplication.getInstance().pinPad.pinpad_SetLanguageAndBeep();
            MyApplication.getInstance().pinPad.NotifyPinPad("SetMerchantName");
            MyApplication.getInstance().pinPad.NotifyPinPad("TerminalTime");
            MyApplication.getInstance().pinPad.pedSetEventCheck(0);
            MyApplication.getInstance().pinPad.PP_HasMsrModule();
            // The card-reading loop counts as cancelled when the pin pad has no magnetic stripe
            // reader.
            MyApplication.getInstance().pinPad.isCanceledLoop = !MyApplication.getInstance().pinPad.hasMSRModule;
            isInProgress = false;
        } else if (MyApplication.getInstance().pinPad.pinpad_Init()
                && MyApplication.getInstance().pinPad.pinpad_Introduction()) {
            // Version check failed on the first attempt: initialise once more and retry
            if (MyApplication.getInstance().pinPad.pinpad_checkSupportVer() == 1) {
                MyApplication.getInstance().pinPad.PP_Test_PinPad_Module();
                MyApplication.getInstance().pinPad.pinpad_SetLanguageAndBeep();
                MyApplication.getInstance().pinPad.NotifyPinPad("SetMerchantName");
                MyApplication.getInstance().pinPad.NotifyPinPad("TerminalTime");
                MyApplication.getInstance().pinPad.pedSetEventCheck(0);
                MyApplication.getInstance().pinPad.PP_HasMsrModule();
                MyApplication.getInstance().pinPad.isCanceledLoop = !MyApplication.getInstance().pinPad.hasMSRModule;
                isInProgress = false;
            } else {
                isInProgress = false;
                return false;
            }
        } else {
            MyApplication.getInstance().pinpadStatusMerchant = IBussines.PinpadStatus.Inactive;
            isInProgress = false;
            return false;
        }
        return true;
    }

    /**
     * Persists the status name under the same key in a private preferences file, written
     * asynchronously by apply, then mirrors it in the application field. An exception, such as one
     * caused by a detached fragment, is printed and swallowed, and in that case the in-memory
     * field is not updated.
     */
    private void setPinpadActivationStatus(IBussines.PinpadStatus pinpadStatus) {
        try
        {
            SharedPreferences logo = getActivity().getSharedPreferences("pinpadStatusMerchant", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = logo.edit();
            editor.putString("pinpadStatusMerchant",pinpadStatus.toString());
            editor.apply();
            MyApplication.getInstance().pinpadStatusMerchant=pinpadStatus;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Closes the card reader through the SDK, then prints a customer copy of a transaction that
     * carries only the PrintSerial type; a printer code of 0 means success.
     */
    private void doPrintSerial() {
        Log.d("ConfigurationFragment","Do print Serial");
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        boolean isSuccess = false;
        PrintController printController = new PrintController(getActivity(), false, false);
        Transactions transaction = new Transactions();
        transaction.setTransactionType(TransactionType.PrintSerial.getValue());
        try {
            int rspCode = printController.Print(transaction, PrintType.Customer, false);
            isSuccess = rspCode == 0;
            ((IdleActivity) getActivity()).printerMessage(BaseActivity.MessageShowType.toast, printController, rspCode);
        } catch (NetworkException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doPrintSerial", e);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doPrintSerial", e);
        }

        if (isSuccess)
            showSuccesMessage();
        else
            showFialedMessage();
    }

    /**
     * Downloads keys for the set terminal. First it clears every stored transaction, then it
     * treats response code 0 as success. It updates the out-of-service flags and, on success, also
     * removes pending settlements and reversals and resets the password.
     */
    private void doKeys() {
        KeySecurityController controller = new KeySecurityController(getActivity());
        boolean isSuccess = false;

        Request request = new Request();
        Response response;

        try {
            // Without a terminal id nothing is cleared or requested and the device flags are left
            // unchanged; only an error message is shown.
            if (!MyApplication.getInstance().posConfig.getTerminalId().isEmpty()) {
                TransactionController tc = new TransactionController(getActivity());
                tc.RemoveAll();

                Log.d("salam","dokeys ");
                response = controller.DoWork(request);
                if (response.getResponseCode() == 0) {
                    isSuccess = true;
                } else {
                    // Thrown only to reach the catch below for logging; isSuccess stays false.
                    throw new Exception("get keys is failed");
                }
            } else {
                Message.getInstance().showMessage(getActivity(), Message.MessageType.error,
                        getResources().getString(R.string.alert_terminal_id_not_set));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doKeys", e);
        }


        try {
            DeviceManagerController dmController = new DeviceManagerController(getActivity());
            // New keys lift the terminal-change block but put the device out of service until a
            // configuration runs; a failure keeps or sets the terminal-change block, which
            // isCompleteChangeTerminal checks.
            if (isSuccess) {
                dmController.UpdateDeviceStatus(OutOfServiceType.ChangeTerminal.getValue(), false);
                dmController.UpdateDeviceStatus(OutOfServiceType.Configuriton.getValue(), true);
            } else {
                dmController.UpdateDeviceStatus(OutOfServiceType.ChangeTerminal.getValue(), true);
            }
            // The cached device status is reloaded so later checks see the flags just written.
            MyApplication.getInstance().deviceManager = dmController.GetDeviceStatus();
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doKeys", e);
            // A failure to record the device status makes the whole job count as failed, even when
            // the keys arrived.
            isSuccess = false;
        }

        if (isSuccess) {
            removeSettelAndRevers();
            try {
                AuthenticationController controller1 = new AuthenticationController(MyApplication.getInstance().context);
                // A failed password reset is ignored and does not change the reported outcome.
                controller1.ChangePassword("0000", true);
            } catch (Exception e) {

            }
            showSuccesMessage();
        } else
            showFialedMessage();
    }

    /**
     * Fetches terminal configuration through TerminalConfigController, unless a terminal change is
     * still pending, and records the Configuration out-of-service flag from the result.
     */
    private void doConfiguration() {
        boolean isSuccess = false;
        if (!isCompleteChangeTerminal()) {
            showFialedMessage(new Exception("\u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u062a\u0639\u0648\u06cc\u0636 \u062a\u0631\u0645\u06cc\u0646\u0627\u0644 \u0627\u0646\u062c\u0627\u0645 \u0634\u0648\u062f"));
            return;
        }

        // For the Sep2 switch type, the merchant info dialog replaces the fetch; if opening it
        // throws, the error is only logged and no message is shown.
        if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2) {
            try {
                openMerchantInfoDialog();
                return;
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doConfiguration", e);
            }
        } else {
            // On a dial-up device with no network connection, the fetch is skipped and a dial-up
            // timeout message is shown.
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {
                if (MyApplication.getInstance().isDialUp) {
                    String message = getString(R.string.time_out_dialup);

                    showFialedMessage(new Exception(message));

                    return;
                }
            }

            TerminalConfigController transactionController = new TerminalConfigController(getActivity());
            Map<Boolean, Exception> msg = transactionController.getConfig();

            // Only the first map entry is read: its key is the success flag and its value the
            // exception whose message is shown on failure.
            isSuccess = msg.entrySet().iterator().next().getKey();
            Exception e1 = msg.entrySet().iterator().next().getValue();

            try {
                DeviceManagerController dmController = new DeviceManagerController(getActivity());
                if (isSuccess)
                    dmController.UpdateDeviceStatus(OutOfServiceType.Configuriton.getValue(), false);
                else
                    dmController.UpdateDeviceStatus(OutOfServiceType.Configuriton.getValue(), true);

                MyApplication.getInstance().deviceManager = dmController.GetDeviceStatus();
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doConfiguration", e);
                isSuccess = false;
            }

            if (isSuccess)
                showSuccesMessage();
            else {
                showFialedMessage(e1);
            }
        }
    }

    /**
     * The configuration job the switch runs: it is blocked while a terminal change is pending.
     * Sep2 devices open the merchant dialog. Otherwise ConfigController fetches configuration,
     * response code 0 counts as success, and the Configuration out-of-service flag is cleared or
     * set to match.
     */
    private void doConfiguration_new() {
        boolean isSuccess = false;
        Response response = null;

        if (!isCompleteChangeTerminal()) {
            showFialedMessage(new Exception("\u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u062a\u0639\u0648\u06cc\u0636 \u062a\u0631\u0645\u06cc\u0646\u0627\u0644 \u0627\u0646\u062c\u0627\u0645 \u0634\u0648\u062f"));
            return;
        }


        // On Sep2 the job ends once the merchant dialog is shown. If opening it throws, the error
        // is only logged and no message is shown.
        if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2) {
            try {
                configStatus = false;
                openMerchantInfoDialog();
                return;
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doConfiguration", e);
            }
        } else {
            ConfigController configController = new ConfigController(getActivity());
            try {
                response = configController.DoWork(new Request());
                if (response.getResponseCode() == 0) {
                    isSuccess = true;
                } else {
                    // Thrown only to reach the catch below for logging; the response stays
                    // assigned so the failure branch can read its code.
                    throw new Exception("get configuration is faild");
                }

            } catch (Exception e) {
                e.printStackTrace();
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doConfiguration", e);
            }

            try {
                DeviceManagerController dmController = new DeviceManagerController(getActivity());
                if (isSuccess)
                    dmController.UpdateDeviceStatus(OutOfServiceType.Configuriton.getValue(), false);
                else
                    dmController.UpdateDeviceStatus(OutOfServiceType.Configuriton.getValue(), true);

                MyApplication.getInstance().deviceManager = dmController.GetDeviceStatus();
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doConfiguration", e);
                isSuccess = false;
            }

            if (isSuccess) {
                // Lets other code learn that configuration was reloaded.
                MyApplication.getInstance().isConfigChanged = true;
                showSuccesMessage();
            } else {
                // Response code 201 shows the network-disconnected text. A null response, for
                // example from an exception inside DoWork, or any other code such as 5, shows the
                // generic failure text.
                if (response == null || response.getResponseCode() != 201) {
                    showFialedMessage();
                } else {
                    showFialedMessage(new Exception(getResources().getString(R.string.alert_network_connection_disconnect)));
                }
            }
        }

    }

    // False while the device is still out of service waiting for a terminal change
    private boolean isCompleteChangeTerminal() {
        if (MyApplication.getInstance().deviceManager.getIsOutOfService()) {
            if (MyApplication.getInstance().deviceManager.getRspCodeId() == OutOfServiceType.ChangeTerminal.getValue())
                return false;
        }

        return true;
    }

    public void doShaparkSettelment() {

        Request request = new Request();
        // The title given to newInstance is sent as the report's date-time, and each request gets
        // a fresh session id.
        request.setDateTime(_title);
        request.setTransactionType(TransactionType.ShaparkSettelment);
        request.setApplicationType(ApplicationType.Main);
        request.setSessionId(GuidHelper.getInstance().GenerateSession());
        Response response = new ShaparkSettelmentController(getActivity()).DoWork(request);

        // A non-zero code shows the failure, and code 0 with an empty settlement string shows "not
        // found". Neither prints.
        if (response.getResponseCode() != 0) {
            showFialedMessage();
            return;
        }
        if (response.getResponseCode() == 0
                && "".equals(response.getShaparakSettelment())) {
            showMessage(getResources().getString(R.string.alert_not_found_item));
            return;
        }
        boolean isSuccess = false;
        PrintController printController = new PrintController(getActivity(), false, false);
        Transactions transaction = new Transactions();

        transaction.setTransactionType(TransactionType.ShaparkSettelment.getValue());
        // The receipt text joins account number and settlement with "@": account 123 and
        // settlement X give "123@X".
        transaction.setSwitchResponseDescription(response.getAccountNumber() + "@"
                + response.getShaparakSettelment());

        try {
            int rspCode = printController.Print(transaction, PrintType.Customer, false);
            isSuccess = rspCode == 0;
            ((IdleActivity) getActivity()).printerMessage(BaseActivity.MessageShowType.toast, printController, rspCode);
            // Thrown only to reach the catch for logging; isSuccess is already false.
            if (!isSuccess)
                throw new Exception("ShaparkSettelment print is failed");
        } catch (NetworkException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doShaparkSettelment", e);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doShaparkSettelment", e);
        }

        if (isSuccess) {
            showSuccesMessage();
        } else {
            showFialedMessage();
        }
    }

    /**
     * Closes this progress dialog before showing the merchant info dialog through the same
     * fragment manager.
     */
    public void openMerchantInfoDialog() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        MerchantFragment merchantFragment = new MerchantFragment();
        merchantFragment.show(fm, "fragment_edit_name");
    }

    /**
     * Each of the following methods closes this dialog and opens its own settings dialog fragment.
     * All of them use the same tag, so a tag lookup cannot tell these dialogs apart.
     */
    public void doIpSetting() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        IpSettingFragment serFragment = new IpSettingFragment();
        serFragment.show(fm, "fragment_edit_name");
    }

    public void doSendSettType() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        SendSettTypeFragment serFragment = new SendSettTypeFragment();
        serFragment.show(fm, "fragment_edit_name");
    }

    public void doFreePurchaseStatus() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        FreePurchaseFragment serFragment = new FreePurchaseFragment();
        serFragment.show(fm, "fragment_edit_name");

    }

    public void doPinKeypadType() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        PinKeypadFragment serFragment = new PinKeypadFragment();
        serFragment.show(fm, "fragment_edit_name");
    }

    public void doPrintErrorType() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        PrintErrorsFragment serFragment = new PrintErrorsFragment();
        serFragment.show(fm, "fragment_edit_name");
    }

    public void doSetTerminal() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        SetTerminalFragment serFragment = new SetTerminalFragment();
        serFragment.show(fm, "fragment_edit_name");
    }

    public void doDialup() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        DialupFragment serFragment = new DialupFragment();
        serFragment.show(fm, "fragment_edit_name");
    }

    public void doSetPrintVolume() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        SetPrintVolumeFragment serFragment = new SetPrintVolumeFragment();
        serFragment.show(fm, "fragment_edit_name");
    }


    public void doEnableWebSocket() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        EnableWebSocketFragment serFragment = new EnableWebSocketFragment();
        serFragment.show(fm, "fragment_edit_name");
    }

    public void doEnablePrePrint() {
        dialog.dismiss();
        FragmentManager fm = getFragmentManager();
        EnablePrePrintFragment serFragment = new EnablePrePrintFragment();
        serFragment.show(fm, "fragment_edit_name");
    }

    /**
     * Closes the dialog; it can only be clicked after MyTask has shown the button.
     */
    private View.OnClickListener CancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    /**
     * Fetches terminal configuration in the background and shows the outcome in this dialog's own
     * view instead of through the message helper. The last map entry decides the text, and
     * afterwards the spinner is hidden and the result image and cancel button are shown.
     */
    class MyTask extends AsyncTask<Void, Integer, Map<Boolean, Exception>> {
        @Override
        protected Map<Boolean, Exception> doInBackground(Void... params) {
            TerminalConfigController transactionController = new TerminalConfigController(getActivity());
            Map<Boolean, Exception> msg = transactionController.getConfig();
            return msg;
        }

        @Override
        protected void onPostExecute(Map<Boolean, Exception> msg) {
            for (Map.Entry<Boolean, Exception> entry : msg.entrySet()) {
                Boolean isSuccess = entry.getKey();
                Exception e = entry.getValue();
                if (isSuccess) {
                    textView.setText(getResources().getString(R.string.alert_prosess_isSuccess));
                } else {
                    textView.setText(e.getMessage());
                }

            }
            progressBar.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the generic failure text.
     */
    private void showFialedMessage() {
        Message.getInstance().showMessage(getActivity(), Message.MessageType.error, getResources().getString(R.string.alert_prosess_isfailed));
    }

    /**
     * Shows the exception's own message as the failure text, such as the network-disconnected or
     * dial-up timeout text built by the callers.
     */
    private void showFialedMessage(Exception e) {
        Message.getInstance().showMessage(getActivity(), Message.MessageType.error, e.getMessage());
    }

    private void showMessage(String message) {
        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, message);
    }

    /**
     * Notifies the listener before showing the message, so a failure while showing it, which is
     * printed and swallowed, still leaves the listener told of success.
     */
    private void showSuccesMessage() {
        if (listener !=null){
            listener.success(true);
        }
        try {
            Message.getInstance().showMessage(getActivity(), Message.MessageType.success, getResources().getString(R.string.alert_prosess_isSuccess));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * View changes must run on the UI thread, so this posts through the application's stored
     * context, which must therefore be an Activity.
     */
    private void endDialog() {
        ((Activity) MyApplication.getInstance().context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Logs how many settlement and reversal records exist before deleting them all. A failure
     * while removing settlements also skips the reversal removal, because both run in one try
     * block.
     */
    private void removeSettelAndRevers() {
        try {
            SettellmentController settellmentController = new SettellmentController(getActivity());
            // The count is logged at Error level so that the deletion always shows up in the log.
            CustomLogger.get_Instance().Error("remove Settelment file by supervisor - Count : " + settellmentController.GetCount());
            settellmentController.RemoveAll();
            ReversalController reversalController = new ReversalController(getActivity());
            CustomLogger.get_Instance().Error("remove Reversal file by supervisor - Count : " + reversalController.GetCount());
            reversalController.RemoveAll();
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error(ex);
        }

    }

    /**
     * Job selector passed to newInstance; the switch in onCreateDialog matches on these constants,
     * not on their numbers.
     */
    public enum ConfigurationType {
        keys(0),
        Configuration(1),
        PrintSerial(2),
        ShaparkSettelment(3),
        IpSettring(4),
        SetTerminal(5),
        PrintVolume(6),
        Dialup(7),
        SendSettType(8),
        FreePurchase(9),
        PinKeypadType(10),
        PrintErrorType(11),
        EnablePinPad(12),
        EnableWebSocket(13),
        EnablePrePrint(14);

        /**
         * Runs from 0 to 14 in declaration order, so it equals each constant's ordinal.
         */
        private final int value;

        ConfigurationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
