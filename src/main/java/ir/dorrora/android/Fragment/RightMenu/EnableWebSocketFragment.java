/*
 * Shows a title-less dialog that turns a WBServer, held in MyApplication.server, on or off.
 * initControls preselects the option from MyApplication.webSocketStatus. enter() is run from the
 * accept button or an Enter key release; it saves the choice through setWebSocketStatus and then
 * starts or stops the server. Turning it on stops any existing server, starts a new one on port
 * 1372 and resets the application's transaction status and pending response. Turning it off stops
 * the existing server and clears the reference.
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
import ir.dorrora.android.smartpos.WBServer;

import java.net.UnknownHostException;

public class EnableWebSocketFragment extends DialogFragment {
    View _view;
    BootstrapButton btn_accept, btn_cancel;
    RadioGroup radioGroup;
    SweetAlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCancelable(false);
        _view = inflater.inflate(R.layout.fragment_enable_websocket, container, false);
        // Sizes the host activity's window, not the dialog's, to fill the screen.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getDialog().setCancelable(true);
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Actions run on key release only. Enter is consumed by returning true, while Back
                // returns false so default dialog handling follows cancel().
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
        radioGroup = _view.findViewById(R.id.rgEnablingWebSocket);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        if (MyApplication.getInstance().webSocketStatus == IBussines.WebSocketStatus.Active)
            radioGroup.check(R.id.rdActivateWebSocket);
        else
            radioGroup.check(R.id.rdDeactivateWebSocket);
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
        RadioButton button = (RadioButton) _view.findViewById(R.id.rdActivateWebSocket);
        if (button.isChecked()) {
            setWebSocketStatus(IBussines.WebSocketStatus.Active);
            // A running server is stopped before a new one is created on the same port. An
            // InterruptedException from stop() is only logged, and the replacement still goes
            // ahead.
            if (MyApplication.getInstance().server != null) {
                try {
                    MyApplication.getInstance().server.stop();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                MyApplication.getInstance().server = new WBServer(1372, getActivity().getApplicationContext(), getActivity());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // Address reuse is enabled before start(), so the port just released by the stopped
            // server can be bound again.
            MyApplication.getInstance().server.setReuseAddr(true);
            MyApplication.getInstance().server.start();
            // The new server starts in the Wait transaction state with no stored response.
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
            MyApplication.getInstance().webSocketResponse = null;
        } else {
            setWebSocketStatus(IBussines.WebSocketStatus.Inactive);
            if (MyApplication.getInstance().server != null) {
                try {
                    MyApplication.getInstance().server.stop();
                    // The reference is cleared only when stop() returns normally; if stop() is
                    // interrupted, the old instance stays in MyApplication.server.
                    MyApplication.getInstance().server = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The success message is shown for both choices.
        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, getResources().getString(R.string.alert_prosess_isSuccess));
        getDialog().dismiss();
    }

    private void setWebSocketStatus(IBussines.WebSocketStatus status) {
        // Stores the enum's name under a key named like the file, writes it asynchronously with
        // apply(), and copies it into MyApplication.webSocketStatus.
        SharedPreferences preferences = getActivity().getSharedPreferences("WebSocketStatus", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("WebSocketStatus", status.toString());
        editor.apply();
        MyApplication.getInstance().webSocketStatus = status;
    }

    void cancel() {
        getDialog().dismiss();
    }
}
