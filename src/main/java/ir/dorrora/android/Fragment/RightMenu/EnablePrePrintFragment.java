/*
 * Shows a title-less dialog whose radio group switches pre-printing on or off. initControls
 * preselects the option from MyApplication.prePrintStatus. enter() is run by the accept button or
 * an Enter key release; through setPrePrintStatus it stores the choice in a private preferences
 * file and in the application field. Switching from any other status to PrePrint also prints a
 * footer through PrintController. An exception or a non-zero print result rolls the status back to
 * NoPrePrint, shows an error and leaves the dialog open.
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

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

public class EnablePrePrintFragment extends DialogFragment {

    View _view;
    BootstrapButton btn_accept, btn_cancel;
    RadioGroup radioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCancelable(false);
        _view = inflater.inflate(R.layout.fragment_enable_preprint, container, false);
        // Sizes the host activity's window, not the dialog's, to fill the screen.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This overrides the setCancelable(false) above, so the dialog ends up cancelable.
        this.getDialog().setCancelable(true);
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Actions run on key release only. Enter returns true, which consumes the event;
                // Back falls through to return false, so the dialog's default back handling still
                // runs after cancel().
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
        radioGroup = _view.findViewById(R.id.rgEnablingPrePrint);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.PrePrint)
            radioGroup.check(R.id.rdActivatePrePrint);
        else radioGroup.check(R.id.rdDeactivatePrePrint);
        btn_cancel.setOnClickListener(OnclickCancel);
        btn_accept.setOnClickListener(OnclickAccept);
    }

    /**
     * The selection is read only when enter() runs, so this listener does nothing when the choice
     * changes.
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
        // Captured before the status changes, so the comparison below can tell whether pre-print
        // is being newly turned on.
        IBussines.PrePrintStatus currentStatus = MyApplication.getInstance().prePrintStatus;
        RadioButton button = (RadioButton) _view.findViewById(R.id.rdActivatePrePrint);
        if (button.isChecked()) {
            setPrePrintStatus(IBussines.PrePrintStatus.PrePrint);
            MyApplication.getInstance().prePrintStatus = IBussines.PrePrintStatus.PrePrint;

            // Stays 0 when no footer is printed, and the check below treats 0 as success.
            int printResult = 0;
            PrintController printController = new PrintController(getActivity(), TransactionType.Balance, false);
            try {
                // the footer is printed only when pre-print is being switched on
                if (currentStatus != MyApplication.getInstance().prePrintStatus) {
                    printResult = printController.PrintFooterWhenPrePrintSelected();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message.getInstance().showMessage(getActivity(), Message.MessageType.error, getResources().getString(R.string.alert_prosess_isfailed));
                setPrePrintStatus(IBussines.PrePrintStatus.NoPrePrint);
                MyApplication.getInstance().prePrintStatus = IBussines.PrePrintStatus.NoPrePrint;
                return;
            }
            // A non-zero footer result counts as failure: the status is reverted and the method
            // returns without dismissing, so the dialog stays open.
            if (printResult != 0) {
                Message.getInstance().showMessage(getActivity(), Message.MessageType.error, getResources().getString(R.string.alert_prosess_isfailed));
                setPrePrintStatus(IBussines.PrePrintStatus.NoPrePrint);
                MyApplication.getInstance().prePrintStatus = IBussines.PrePrintStatus.NoPrePrint;
                return;
            }
        } else {
            setPrePrintStatus(IBussines.PrePrintStatus.NoPrePrint);
            MyApplication.getInstance().prePrintStatus = IBussines.PrePrintStatus.NoPrePrint;
        }
        // Reached when pre-print was turned off, was already on, or the footer printed with result
        // 0.
        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, getResources().getString(R.string.alert_prosess_isSuccess));
        getDialog().dismiss();
    }

    private void setPrePrintStatus(IBussines.PrePrintStatus status) {
        // The enum's toString() value is stored under a key that has the same name as the file,
        // and apply() writes it in the background. The application field is also set here, so
        // readers in memory see the change at once.
        SharedPreferences preferences = getActivity().getSharedPreferences("PrePrintStatus", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PrePrintStatus", status.toString());
        editor.apply();
        MyApplication.getInstance().prePrintStatus = status;
    }

    void cancel() {
        // Closes without saving, so the radio selection is discarded.
        getDialog().dismiss();
    }
}
