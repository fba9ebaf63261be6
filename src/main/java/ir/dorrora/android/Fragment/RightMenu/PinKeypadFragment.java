/*
 * Lets the user choose a random or a normal layout for the PIN keypad, using a two-option radio
 * group in a full-screen dialog. initControls preselects the option that matches
 * MyApplication.pinKeypadType. enter() reads the checked radio button and stores the choice both
 * in shared preferences and in MyApplication. It then shows a success message and closes. cancel()
 * closes without changing anything.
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

public class PinKeypadFragment extends DialogFragment {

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
        _view = inflater.inflate(R.layout.fragment_pin_keypad, container, false);
        getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().setCancelable(true);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On key release, Enter applies the choice and returns true, so the event is
                // consumed. Back closes the dialog but returns false, leaving the event to the
                // dialog as well.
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
        radioGroup = (RadioGroup) _view.findViewById(R.id.rgPinKeypadType);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // Any value other than Random, including null, preselects Normal.
        if(MyApplication.getInstance().pinKeypadType == IBussines.PinKeypadType.Random )
        {
            radioGroup.check(R.id.rdPinKeypadTypeRandom);
        }
        else {
            radioGroup.check(R.id.rdPinKeypadTypeNormal);
        }
        btn_cancel.setOnClickListener(OnclickCancel);
        btn_accept.setOnClickListener(OnclickAccept);
    }

    //------------ RadioButton On Selected Item Change Listener Method --------------------
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        // Left empty: the selection is read only when enter() runs.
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
     * Unless the Random button is checked, Normal is saved, so the stored result is always one of
     * the two types.
     */
    void enter() {


        if (((RadioButton) _view.findViewById(R.id.rdPinKeypadTypeRandom)).isChecked()) {
            setPinKeypadType(IBussines.PinKeypadType.Random);
        }else{
            setPinKeypadType(IBussines.PinKeypadType.Normal);
        }

        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, getResources().getString(R.string.alert_prosess_isSuccess));
        getDialog().dismiss();
    }

    /**
     * Writes the enum name under the key pinKeypadType in a private preferences file of the same
     * name. commit() writes synchronously, so the value is on disk before the field in
     * MyApplication changes and the dialog closes.
     */
    private void setPinKeypadType(IBussines.PinKeypadType pinKeypadType) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("pinKeypadType", Context.MODE_PRIVATE).edit();
        editor.putString("pinKeypadType", pinKeypadType.toString());
        editor.commit();
        MyApplication.getInstance().pinKeypadType = pinKeypadType;
    }


    void cancel() {

        getDialog().dismiss();
    }



}
