/*
 * Shows a full-screen dialog where the merchant name and phone number are edited and saved.
 * onCreateView inflates the layout and wires the Enter key, the Back key and the two buttons to
 * enter() and cancel(). initControls pre-fills both fields from InternalStorage. enter() stores
 * both values through MyApplication, sets the device's configuration out-of-service flag from
 * whether both were filled, refreshes the cached device status, then either closes with a success
 * message or stays open with an error. The hosting activity must be an IdleActivity, because
 * onCreateView, enter() and cancel() all cast to it.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Controller.DeviceManagerController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.OutOfServiceType;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

public class MerchantFragment extends DialogFragment {

    //------------ Variables---------------
    SweetAlertDialog dialog;
    View _view;
    EditText merchantName_ed1;
    EditText merchantTel_ed2;
    //Button
    BootstrapButton btn_accept;
    BootstrapButton btn_cancel;


    /**
     * True only after the last enter() found both fields non-empty; its negation is passed as the
     * out-of-service flag for configuration.
     */
    private boolean configStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is added, so this runs
        // before the view is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        _view = inflater.inflate(R.layout.fragment_merchant, container, false);
        // This stretches the hosting activity's window to full width and height, not the dialog's
        // window.
        getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().setCancelable(true);
        // Both keys act only on key release. The listener returns false in every case, so the
        // dialog still processes the event itself, including its own Back handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            enter();
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            cancel();
                            break;
                    }
                    return false;
                }
                return false;
            }
        });
        // initControls must run before the keyboard check below, because it assigns the two
        // EditText fields passed to it.
        initControls();
       ((IdleActivity)getActivity()).checkKeyboardA80(merchantName_ed1,merchantTel_ed2);
        return _view;
    }


    /**
     * Fills the fields only when both stored values are non-empty; if either is empty, neither is
     * shown. Any exception while reading storage is swallowed and both fields keep their inflated
     * contents. That includes a null value reaching isEmpty.
     */
    private void loadInfo() {
        //Init Screen
        try {
            String merchantName = (String) InternalStorage.readObject(getActivity(), "MerchantName");
            String merchantPhone = (String) InternalStorage.readObject(getActivity(), "MerchantPhonNumber");
            if (!merchantName.isEmpty() && !merchantPhone.isEmpty()) {
                merchantName_ed1.setText(merchantName);
                merchantTel_ed2.setText(merchantPhone);
            }
        } catch (Exception ignored) {
        }
    }

    private void initControls() {
        btn_accept = (BootstrapButton) _view.findViewById(R.id.btn_accept);
        btn_cancel = (BootstrapButton) _view.findViewById(R.id.btn_cancle);
        merchantName_ed1 = (EditText) _view.findViewById(R.id.merchantName_ed);
        merchantTel_ed2 = (EditText) _view.findViewById(R.id.merchantPhone_ed);
        btn_cancel.setOnClickListener(OnclickCancel);
        btn_accept.setOnClickListener(OnclickAccept);
        // Loading runs after the fields are looked up, because it writes into them.
        loadInfo();

    }

    //------------ Main Methods------------
    private OnClickListener OnclickAccept = new OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            enter();
        }
    };

    private OnClickListener OnclickCancel = new OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            cancel();
        }
    };


    /**
     * Both fields are required. For example, the name "Shop" with an empty phone stores two empty
     * strings and sets configStatus to false. It then reports Configuration as out of service
     * (true) and shows the error while the dialog stays open.
     */
    void enter() {

        ((IdleActivity) getActivity()).hideSoftKeyboard(_view);
        ((IdleActivity) getActivity()).FullScreencall(true);

        try {
            String merchantName = merchantName_ed1.getText().toString();
            String merchantPhone = merchantTel_ed2.getText().toString();
            if (!merchantName.isEmpty() && !merchantPhone.isEmpty()) {
                MyApplication.getInstance().initMerchant(merchantName,merchantPhone);
                configStatus = true;
            } else {
                MyApplication.getInstance().initMerchant("", "");
                configStatus = false;
            }
            // The status is updated and then read back, so MyApplication.deviceManager holds the
            // new out-of-service flag for other screens.
            DeviceManagerController deviceManagerController = new DeviceManagerController(getActivity());
            deviceManagerController.UpdateDeviceStatus(OutOfServiceType.Configuriton.getValue(),!configStatus);
            MyApplication.getInstance().deviceManager = deviceManagerController.GetDeviceStatus();
            // Only a successful save closes the dialog; on failure it stays open so the fields can
            // be completed.
            if (configStatus == true)
            {
                showSuccessMessage();
                getDialog().dismiss();
            }
            else
                showErrorMessage();
        } catch (Exception ex) {
            // Any failure while saving or updating the device status is logged and shown with the
            // same "fill all fields" message as empty input.
            CustomLogger.get_Instance().Error(ex);
            showErrorMessage();
        }
    }

    /**
     * Closes without saving. As in enter(), the keyboard is hidden and full-screen mode restored
     * first.
     */
    void cancel() {
        ((IdleActivity) getActivity()).hideSoftKeyboard(_view);
        ((IdleActivity) getActivity()).FullScreencall(true);
        getDialog().dismiss();
    }

    private void showSuccessMessage() {
        String alert_prosess_isSuccess = getResources().getString(R.string.alert_prosess_isSuccess);
        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, alert_prosess_isSuccess);
    }

    private void showErrorMessage() {
        String alert_please_input_entire_field = getResources().getString(R.string.alert_please_input_entire_field);
        Message.getInstance().showMessage(getActivity(), Message.MessageType.error, alert_please_input_entire_field);
    }
}
