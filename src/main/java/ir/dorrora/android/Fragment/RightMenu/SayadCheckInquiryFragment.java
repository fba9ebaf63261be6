/*
 * Offers two inquiry pages from a full-screen dialog. Each of two buttons starts
 * SayadCheckActivity with its own fixed address, passed as the "url" extra. The cancel button or
 * the Back key closes the dialog. The Enter key is recognised but does nothing, and starting the
 * activity does not dismiss this dialog.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.SayadCheckActivity;

public class SayadCheckInquiryFragment extends DialogFragment {


    //------------ Variables---------------
    ConfigurationFragment dialogFragment;
    //Button
    BootstrapButton btn_cancel;
    View _view;
    //Button
    Button btn1,btn2;
    /**
     * Fixed addresses for the first and second buttons; each is passed unchanged to
     * SayadCheckActivity.
     */
    String url1 = "https://www.cbi.ir/EstelamPichak/22036.aspx";
    String url2 = "https://www.cbi.ir/EstelamSayad/24090.aspx";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        _view = inflater.inflate(R.layout.fragment_sayadi_check, container, false);
        getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().setCancelable(true);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key release is handled. Enter falls through with no action, and every path
                // returns false, so the dialog still processes the key itself.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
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
        // No settings are preselected here; initControls only looks up the three buttons and
        // attaches their listeners.
        initControls();
        return _view;
    }

    private void initControls() {
        btn_cancel = (BootstrapButton) _view.findViewById(R.id.btn_cancle);
        btn1 = (Button) _view.findViewById(R.id.btnCheckOne);
        btn2 = (Button) _view.findViewById(R.id.btnCheckTwo);
        btn_cancel.setOnClickListener(OnclickCancel);
        btn1.setOnClickListener(onClickOne);
        btn2.setOnClickListener(onClickTwo);
    }

    //------------- Main Methods------------
    private OnClickListener onClickOne = new OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            sendIntent(url1);

        }
    };
    private OnClickListener onClickTwo = new OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            sendIntent(url2);

        }
    };

    /**
     * Starts SayadCheckActivity from the hosting activity, carrying the chosen address under the
     * extra key "url". This dialog is not dismissed here.
     */
    private void sendIntent(String url){
        Intent intent = new Intent(getActivity(), SayadCheckActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    private OnClickListener OnclickCancel = new OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            cancel();
        }
    };


    /**
     * The only exit from the dialog; it runs for both the cancel button and the Back key.
     */
    private void cancel() {
        getDialog().dismiss();
    }



}
