/*
 * Chooses whether errors are printed, using a two-option radio group in a full-screen dialog.
 * initControls checks the option that matches MyApplication.printErrorType: rdActivatePinpad
 * stands for DoPrint and rdDeactivatePinpad for DontPrint. enter() maps the checked option back to
 * a PrintErrorType and saves it in shared preferences and in MyApplication. It then shows a
 * success message and closes; cancel() only closes.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

public class PrintErrorsFragment extends DialogFragment {

    //------------ Variables---------------
    SweetAlertDialog dialog;
    View _view;
    // Radio Button Group
    RadioGroup radioGroup;
    //Button
    BootstrapButton btn_accept;
    BootstrapButton btn_cancel;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        _view = inflater.inflate(R.layout.fragment_print_errors, container, false);
        getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().setCancelable(true);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On key release, Enter is consumed once it is handled; Back closes the dialog but
                // still returns false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            enter();
                            return true;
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
        // Only DoPrint preselects rdActivatePinpad. Any other value, null included, preselects
        // rdDeactivatePinpad, so accepting without a change then stores DontPrint.
        if(MyApplication.getInstance().printErrorType == IBussines.PrintErrorType.DoPrint )
        {
            radioGroup.check(R.id.rdActivatePinpad);
        }
        else {
            radioGroup.check(R.id.rdDeactivatePinpad);
        }
        btn_cancel.setOnClickListener(OnclickCancel);
        btn_accept.setOnClickListener(OnclickAccept);
    }

    //------------ RadioButton On Selected Item Change Listener Method --------------------
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        // Left empty: the choice is read only when enter() runs.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }

    };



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
     * DoPrint is saved only when rdActivatePinpad is checked; any other state saves DontPrint.
     */
    void enter() {


        if (((RadioButton) _view.findViewById(R.id.rdActivatePinpad)).isChecked()) {
            setPrintErrorType(IBussines.PrintErrorType.DoPrint);
        }else{
            setPrintErrorType(IBussines.PrintErrorType.DontPrint);
        }

        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, getResources().getString(R.string.alert_prosess_isSuccess));
        getDialog().dismiss();
    }

    /**
     * Writes the enum name under the key printErrorType in a private preferences file of the same
     * name, using a synchronous commit. Only then does it update the value in MyApplication that
     * the rest of the app reads.
     */
    private void setPrintErrorType(IBussines.PrintErrorType printErrorType) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("printErrorType", Context.MODE_PRIVATE).edit();
        editor.putString("printErrorType", printErrorType.toString());
        editor.commit();
        MyApplication.getInstance().printErrorType = printErrorType;
    }


    void cancel() {

        getDialog().dismiss();
    }



}
