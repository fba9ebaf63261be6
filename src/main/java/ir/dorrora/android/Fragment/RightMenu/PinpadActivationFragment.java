/*
 * Switches the PIN pad between active and inactive from a full-screen dialog with a two-option
 * radio group. initControls preselects the option from MyApplication.pinpadStatusMerchant.
 * Choosing Active saves nothing here: enter() closes this dialog and opens a ConfigurationFragment
 * of type EnablePinPad to ask for confirmation. Choosing Inactive clears
 * MyApplication.isPinPadEnable, stores the Inactive status in shared preferences and in
 * MyApplication, and shows a message. isFirstTime lets the Enter key and the accept button run
 * enter() at most once per instance.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

public class PinpadActivationFragment extends DialogFragment {

    //------------ Variables---------------
    ConfigurationFragment dialogFragment;

    View _view;
    // Radio Button Group
    RadioGroup radioGroup;
    //Button
    BootstrapButton btn_accept;
    BootstrapButton btn_cancel;
    /**
     * Cleared at the start of enter(). Both triggers check it, so repeated Enter presses or button
     * taps do nothing after the first.
     */
    boolean isFirstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        _view = inflater.inflate(R.layout.fragment_pinpad_activitation, container, false);
        getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().setCancelable(true);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (isFirstTime)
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
        initControls();
        return _view;
    }

    private void initControls() {
        btn_accept = (BootstrapButton) _view.findViewById(R.id.btn_accept);
        btn_cancel = (BootstrapButton) _view.findViewById(R.id.btn_cancle);
        radioGroup = (RadioGroup) _view.findViewById(R.id.rgPrintErrorType);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // Only Active preselects the activate option; any other status, null included, preselects
        // deactivate.
        if (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
            radioGroup.check(R.id.rdActivatePinpad);
        } else {
            radioGroup.check(R.id.rdDeactivatePinpad);
        }
        btn_cancel.setOnClickListener(OnclickCancel);
        btn_accept.setOnClickListener(OnclickAccept);
    }

    //------------ RadioButton On Selected Item Change Listener Method --------------------
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }

    };

    //------------ Main Methods------------
    private OnClickListener OnclickAccept = new OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            if (isFirstTime)
                enter();
        }
    };

    private OnClickListener OnclickCancel = new OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            cancel();
        }
    };


    void enter() {
        // Set before any dismiss, so a second key or click event that arrives while the dialog
        // closes is ignored.
        isFirstTime = false;
        if (((RadioButton) _view.findViewById(R.id.rdActivatePinpad)).isChecked()) {
            getDialog().dismiss();

            // The confirmation dialog is shown through this fragment's FragmentManager right after
            // this dialog is dismissed. Storing the Active status is left to that fragment.
            dialogFragment = ConfigurationFragment.newInstance("Are you sure you want to do this?", ConfigurationFragment.ConfigurationType.EnablePinPad);
            dialogFragment.show(getFragmentManager(), "dialog");


        } else {
            // Deactivation takes effect at once and without confirmation: the runtime flag is
            // cleared and the status is stored.
            MyApplication.getInstance().isPinPadEnable = false;
            setPinpadActivationStatus(IBussines.PinpadStatus.Inactive);
            Message.getInstance().showMessage(getActivity(), Message.MessageType.error, getResources().getString(R.string.alert_prosess_isSuccess));
        }

        getDialog().dismiss();
    }

    /**
     * Stores the enum name under the key pinpadStatusMerchant in a private preferences file of the
     * same name. apply() writes asynchronously, so other screens see the change at once through
     * the MyApplication field.
     */
    private void setPinpadActivationStatus(IBussines.PinpadStatus pinpadActivationStatus) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("pinpadStatusMerchant", Context.MODE_PRIVATE).edit();
        editor.putString("pinpadStatusMerchant", pinpadActivationStatus.toString());
        editor.apply();
        MyApplication.getInstance().pinpadStatusMerchant = pinpadActivationStatus;
    }


    void cancel() {

        getDialog().dismiss();
    }


}
