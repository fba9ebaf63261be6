/*
 * Shows a title-less dialog whose radio group turns free purchase on or off. initControls
 * preselects the option from MyApplication.freePurchaseStatus. enter() is triggered by the accept
 * button or an Enter key release; it passes Active or Inactive to setFreePurchaseStatus, shows a
 * success message and dismisses. setFreePurchaseStatus writes the preference and updates the
 * application field, so the stored and in-memory values change together.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

public class FreePurchaseFragment extends DialogFragment {
    View _view;
    BootstrapButton btn_accept, btn_cancel;
    RadioGroup radioGroup;
    SweetAlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCancelable(false);
        _view = inflater.inflate(R.layout.fragment_free_purchase, container, false);
        // Sizes the host activity's window, not the dialog's, to fill the screen; the dialog
        // itself ends up cancelable after the call below.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getDialog().setCancelable(true);
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Actions run on key release only. Enter is consumed by returning true, while Back
                // returns false so the dialog's own back handling still follows cancel().
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        break;
                    case KeyEvent.ACTION_UP:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                enter();
                                return true;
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
        initControls();
        return _view;
    }

    private void initControls() {
        btn_accept = (BootstrapButton) _view.findViewById(R.id.btn_accept);
        btn_cancel = (BootstrapButton) _view.findViewById(R.id.btn_cancle);
        radioGroup = _view.findViewById(R.id.rgFreePurchaseStatus);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        if (MyApplication.getInstance().freePurchaseStatus == IBussines.FreePurchaseStatus.Active)
            radioGroup.check(R.id.rdFreePurchaseActive);
        else
            radioGroup.check(R.id.rdFreePurchaseInactive);
        btn_cancel.setOnClickListener(OnclickCancel);
        btn_accept.setOnClickListener(OnclickAccept);
    }

    /**
     * The selection is read only in enter(), so changes are ignored here.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                }
            };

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

    void enter() {
        // Only the Active button is checked; any other state saves Inactive.
        RadioButton button = (RadioButton) _view.findViewById(R.id.rdFreePurchaseActive);
        if (button.isChecked())
            setFreePurchaseStatus(IBussines.FreePurchaseStatus.Active);
        else
            setFreePurchaseStatus(IBussines.FreePurchaseStatus.Inactive);
        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, getResources().getString(R.string.alert_prosess_isSuccess));
        getDialog().dismiss();
    }

    private void setFreePurchaseStatus(IBussines.FreePurchaseStatus status) {
        // commit() writes synchronously, so the value is on disk before the application field
        // changes and before the message appears.
        SharedPreferences preferences = getActivity().getSharedPreferences("freePurchaseStatus", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("freePurchaseStatus", status.toString());
        editor.commit();
        MyApplication.getInstance().freePurchaseStatus = status;
    }

    void cancel() {
        // Closes without saving, so the radio selection is discarded.
        getDialog().dismiss();
    }
}
