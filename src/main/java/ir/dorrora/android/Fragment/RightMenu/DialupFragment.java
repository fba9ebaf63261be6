/*
 * Shows a title-less dialog for editing dial-up settings: an NII value, up to three phone numbers
 * and an on/off choice. initControls fills the fields from the model returned by
 * SharedPreferenceHelper. enter() is reached from the accept button or an Enter key release; it
 * validates with IsValidEnterance, writes the values back as a string map and copies the on/off
 * choice into MyApplication.isDialUp. Both enter() and cancel() hide the keyboard, restore
 * full-screen mode and dismiss the dialog, so the host activity must be an IdleActivity or the
 * casts fail.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.AndroidHelper.SharedPreferenceHelper;
import ir.dorrora.android.Model.SharedPrefrenceModel;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.util.HashMap;
import java.util.Map;

public class DialupFragment extends DialogFragment {

    /**
     * The inflated layout; initControls looks up every control inside it, so it must be assigned
     * before initControls runs.
     */
    View _view;
    RadioButton rbActive, rbDeActive;
    BootstrapButton btn_accept, btn_cancel;
    EditText nii_ed, phoneNumber_et, phoneNumber2_et, phoneNumber3_et;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, which happens
        // after onCreateDialog returns, so the title bar is removed here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_dialup, container, false);
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only key release triggers an action, so one press runs enter() or cancel() once
                // rather than twice. The listener always returns false, so the dialog's default
                // handling of the key also runs.
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        break;
                    case KeyEvent.ACTION_UP:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                enter();
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                cancel();
                                break;
                            default:
                                break;
                        }
                }
                return false;
            }
        });

        // initControls must run before checkKeyboardA80, which receives the four EditText fields
        // that initControls assigns.
        initControls();
        ((IdleActivity) getActivity()).checkKeyboardA80(nii_ed, phoneNumber_et, phoneNumber2_et, phoneNumber3_et);
        return _view;

    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = this.getDialog();
        // getDialog() can be null when the fragment is not shown as a dialog, so the size is set
        // only when a dialog exists; it then spans the full width and is as tall as its content.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    private void initControls() {
        rbActive = (RadioButton) _view.findViewById(R.id.rbActive);
        rbDeActive = (RadioButton) _view.findViewById(R.id.rbDeActive);
        btn_accept = (BootstrapButton) _view.findViewById(R.id.btn_accept);
        btn_cancel = (BootstrapButton) _view.findViewById(R.id.btn_cancle);
        nii_ed = (EditText) _view.findViewById(R.id.nii_ed);
        phoneNumber_et = (EditText) _view.findViewById(R.id.phoneNumber_ed);
        phoneNumber2_et = (EditText) _view.findViewById(R.id.phoneNumber2_ed);
        phoneNumber3_et = (EditText) _view.findViewById(R.id.phoneNumber3_ed);

        SharedPrefrenceModel dialupSettingModel = SharedPreferenceHelper.getInstance(getActivity()).get();
        nii_ed.setText(dialupSettingModel.getNii());
        phoneNumber_et.setText(dialupSettingModel.getFirstphoneNumber());
        phoneNumber2_et.setText(dialupSettingModel.getSecondphoneNumber());
        phoneNumber3_et.setText(dialupSettingModel.getThirdphoneNumber());
        // The flag is stored as a string, and Boolean.parseBoolean yields true only for "true" in
        // any case, so null or any other value checks the deactivate button. The two buttons are
        // set as opposites, so exactly one is checked.
        rbActive.setChecked(Boolean.parseBoolean(dialupSettingModel.getIsActiveDialup()));
        rbDeActive.setChecked(!Boolean.parseBoolean(dialupSettingModel.getIsActiveDialup()));

        btn_cancel.setOnClickListener(OnclickCancel);
        btn_accept.setOnClickListener(OnclickAccept);
    }

    private View.OnClickListener OnclickAccept = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enter();
        }
    };
    private View.OnClickListener OnclickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    private void enter() {
        ((IdleActivity) getActivity()).hideSoftKeyboard(_view);
        ((IdleActivity) getActivity()).FullScreencall(true);
        // The dialog closes before validation, so on invalid input only the error message remains
        // and the typed values are dropped.
        getDialog().dismiss();
        if (IsValidEnterance()) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("nii", nii_ed.getText().toString());
            data.put("firstphoneNumber", phoneNumber_et.getText().toString());
            // Stored as "true" or "false", the form that initControls parses back with
            // Boolean.parseBoolean.
            data.put("isActiveDialup", (rbActive.isChecked() ? Boolean.TRUE : Boolean.FALSE).toString());
            data.put("secondphoneNumber", phoneNumber2_et.getText().toString());
            data.put("thirdphoneNumber", phoneNumber3_et.getText().toString());
            SharedPreferenceHelper.getInstance(getActivity()).set(data);
            // The in-memory flag is read from the same radio button, so it matches the stored
            // value.
            MyApplication.getInstance().isDialUp = rbActive.isChecked();
            showSuccessMessage();
        } else {
            showErrorMessage();
        }

    }

    private void cancel() {
        ((IdleActivity) getActivity()).hideSoftKeyboard(_view);
        ((IdleActivity) getActivity()).FullScreencall(true);
        getDialog().dismiss();
    }

    private void showSuccessMessage() {
        String str_msg = getResources().getString(R.string.alert_prosess_isSuccess);
        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, str_msg);
    }

    private void showErrorMessage() {
        String str_msg = getString(R.string.alert_prosess_isfailed);
        Message.getInstance().showMessage(getActivity(), Message.MessageType.error, str_msg);
    }

    // NII is required, at least one phone number is required, and numbers must be filled in order
    private boolean IsValidEnterance() {
        // Worked case: NII "12" with phones "", "555", "" passes this check and the next two, then
        // fails the last one because the second number is set while the first is empty.
        if (!TextUtils.isEmpty(nii_ed.getText().toString())) {
            if (!TextUtils.isEmpty(phoneNumber_et.getText().toString()) || !TextUtils.isEmpty(phoneNumber2_et.getText().toString()) || !TextUtils.isEmpty(phoneNumber3_et.getText().toString())) {
                // If the third number is set, the first and second must both be set; first and
                // third filled with the second empty returns false here.
                if (TextUtils.isEmpty(phoneNumber3_et.getText().toString()) || (!TextUtils.isEmpty(phoneNumber_et.getText().toString()) && !TextUtils.isEmpty(phoneNumber2_et.getText().toString()))) {
                    // If the second number is set, the first must be set too.
                    if (TextUtils.isEmpty(phoneNumber2_et.getText().toString()) || (!TextUtils.isEmpty(phoneNumber_et.getText().toString()))) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

    }
}
