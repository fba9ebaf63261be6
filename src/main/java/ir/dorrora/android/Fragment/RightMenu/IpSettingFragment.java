/*
 * Fills five fields from the in-memory PosConfig and the current host. Accept, by button or by the
 * Enter key, validates every field and then writes the addresses through TerminalConfigController.
 * The host is saved only after that write succeeds. Cancel, by button or by the Back key, just
 * closes the dialog. Both paths hide the soft keyboard and restore full screen through the hosting
 * activity, so the dialog must be shown from an IdleActivity.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Model.PosConfig;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

/**
 * Dialog for the server addresses: the switch and config service address and port, stored in
 * the PosConfig row of the current switch type, and the content host (MyApplication.HostName),
 * stored under "HostName" in the "config" preferences.
 */
public class IpSettingFragment extends DialogFragment {

    View _view;
    BootstrapButton btn_accept, btn_cancel;
    EditText ipSwitch_ed, portSwitch_ed, ipConfig_ed, portConfig_ed, hostName_ed;
    /**
     * Preference file and key under which saveHostName stores the host.
     */
    private String prefName = "config";
    private String prefKey = "HostName";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.fragment_ip_setting, container, false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key release is acted on, so one press runs enter or cancel once rather
                // than on both down and up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            cancel();
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            enter();
                            break;
                    }
                }

                // Returning false leaves the key unconsumed, so the dialog's own key handling
                // still runs after this.
                return false;
            }
        });
        // initControls must run first, because it assigns the fields passed to checkKeyboardA80 on
        // the next line.
        initControls();
        ((IdleActivity) getActivity()).checkKeyboardA80(ipSwitch_ed, portSwitch_ed, ipConfig_ed, portConfig_ed, hostName_ed);

        return _view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set in onStart, once the dialog's window exists: the dialog takes the full screen
            // width and only the height of its content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    private void initControls() {

        btn_accept = (BootstrapButton) _view.findViewById(R.id.btn_accept);
        btn_cancel = (BootstrapButton) _view.findViewById(R.id.btn_cancle);
        ipSwitch_ed = (EditText) _view.findViewById(R.id.ipSwitch_ed);
        portSwitch_ed = (EditText) _view.findViewById(R.id.portSwitch_ed);
        ipConfig_ed = (EditText) _view.findViewById(R.id.ipConfig_ed);
        portConfig_ed = (EditText) _view.findViewById(R.id.portConfig_ed);
        hostName_ed = (EditText) _view.findViewById(R.id.hostName_ed);

        // The fields show the in-memory values, not a fresh read from the database.
        PosConfig posConfig = MyApplication.getInstance().posConfig;
        ipSwitch_ed.setText(posConfig.getIpSwitch());
        portSwitch_ed.setText(posConfig.getPortSwitch());
        ipConfig_ed.setText(posConfig.getIpConfig());
        portConfig_ed.setText(posConfig.getPortConfig());
        hostName_ed.setText(MyApplication.getInstance().HostName);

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

    /**
     * Invalid input keeps the dialog open for correction.
     */
    private void enter() {
        ((IdleActivity) getActivity()).hideSoftKeyboard(_view);
        ((IdleActivity) getActivity()).FullScreencall(true);
        // A failed validation leaves the dialog open. Once the input is valid, the dialog closes
        // whether or not the database write worked.
        if (IsValidEnterance()) {
            // The host is saved only after the database write succeeds, so a failed insert leaves
            // the host unchanged.
            if (InsertToDB()) {
                saveHostName(hostName_ed.getText().toString().trim());
                showSuccessMessage();
            } else
                showErrorMessage();
            getDialog().dismiss();
        } else {
            showErrorMessage();
        }
    }

    private void cancel() {

        ((IdleActivity) getActivity()).hideSoftKeyboard(_view);
        ((IdleActivity) getActivity()).FullScreencall(true);
        getDialog().dismiss();
    }

    /**
     * Insert overwrites the terminal id even with an empty one, so the current id is sent along.
     * It reloads MyApplication.posConfig afterwards.
     */
    private boolean InsertToDB() {

        // Only the terminal id and the four address fields are set on this new object before it is
        // inserted.
        PosConfig posConfig = new PosConfig();
        posConfig.setTerminalId(MyApplication.getInstance().posConfig.getTerminalId());
        posConfig.setIpSwitch(ipSwitch_ed.getText().toString().trim());
        posConfig.setPortSwitch(portSwitch_ed.getText().toString().trim());
        posConfig.setIpConfig(ipConfig_ed.getText().toString().trim());
        posConfig.setPortConfig(portConfig_ed.getText().toString().trim());
        return new TerminalConfigController(MyApplication.getInstance().context).Insert(posConfig);
    }

    /**
     * Callers append paths such as "api/Slider" straight to the host, so it always ends in "/".
     */
    private void saveHostName(String hostName) {
        if (!hostName.endsWith("/"))
            hostName = hostName + "/";
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putString(prefKey, hostName);
        // apply writes to disk asynchronously, so the in-memory HostName is updated right after it
        // for immediate use.
        editor.apply();
        MyApplication.getInstance().HostName = hostName;
    }

    private void showSuccessMessage() {

        String massage = getResources().getString(R.string.alert_prosess_isSuccess);

        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, massage);
    }

    private void showErrorMessage() {

        // The same error text covers both invalid input and a failed database write.
        String massage = "مقدار نامعتبر می باشد.";

        Message.getInstance().showMessage(getActivity(), Message.MessageType.error, massage);
    }

    /**
     * Addresses must be IPv4 (zero-padded octets such as 172.031.019.009 pass), ports 1 to 65535,
     * and the host an http or https address.
     */
    private boolean IsValidEnterance() {

        // Checks run in a fixed order: switch IP, config IP, switch port, config port, then host.
        // The first failure returns at once, and every value is trimmed before it is checked.
        if (!Patterns.IP_ADDRESS.matcher(ipSwitch_ed.getText().toString().trim()).matches())
            return false;
        if (!Patterns.IP_ADDRESS.matcher(ipConfig_ed.getText().toString().trim()).matches())
            return false;
        if (!isValidPort(portSwitch_ed.getText().toString().trim()))
            return false;
        if (!isValidPort(portConfig_ed.getText().toString().trim()))
            return false;
        String hostName = hostName_ed.getText().toString().trim();
        return hostName.startsWith("http://") || hostName.startsWith("https://");
    }

    private boolean isValidPort(String port) {
        // The length limit keeps Integer.parseInt from overflowing on long digit strings. "08080"
        // passes as 8080, while "0" and "70000" fail the range check.
        if (TextUtils.isEmpty(port) || !TextUtils.isDigitsOnly(port) || port.length() > 5)
            return false;
        int value = Integer.parseInt(port);
        return value >= 1 && value <= 65535;
    }
}
