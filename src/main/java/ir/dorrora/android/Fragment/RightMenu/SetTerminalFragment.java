/*
 * A dialog changes the terminal ID, prefilled from `MyApplication.posConfig`. `enter` hides the
 * keyboard and checks that the input has 4 to 8 characters. It left-pads the input with zeros to 8
 * characters and compares the result with the current ID. A different ID is inserted through
 * `TerminalConfigController`. After that, the menu's terminal number is refreshed, `posConfig` is
 * reloaded for the current switch and network types, and the `ChangeTerminal` out-of-service
 * status is set. An unchanged ID only shows a success message.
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

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Controller.DeviceManagerController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.OutOfServiceType;
import ir.dorrora.android.Model.PosConfig;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

public class SetTerminalFragment extends DialogFragment {

    View _view;
    BootstrapButton btn_accept, btn_cancel;
    EditText terminal_ed;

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

        _view = inflater.inflate(R.layout.fragment_setterminal, container, false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up events are handled, and the false return lets the dialog's own
                // handling also see Back and Enter.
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

                return false;
            }
        });
        initControls();
        ((IdleActivity) getActivity()).checkKeyboardA80(terminal_ed);

        return _view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    private void initControls() {

        btn_accept = (BootstrapButton) _view.findViewById(R.id.btn_accept);
        btn_cancel = (BootstrapButton) _view.findViewById(R.id.btn_cancle);
        terminal_ed = (EditText) _view.findViewById(R.id.terminal_ed);
        terminal_ed.setText(MyApplication.getInstance().posConfig.getTerminalId());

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
     * Valid input always closes the dialog, even when the insert fails and the error message is
     * shown. Invalid input keeps the dialog open for correction.
     */
    private void enter() {
        ((IdleActivity) getActivity()).hideSoftKeyboard(_view);
        ((IdleActivity) getActivity()).FullScreencall(true);
        if (IsValidEnterance()) {
            if (isChnageTerminalNumber()) {
                if (InsertToDB()) {
                    MyApplication.getInstance().UpdateTerminalNumberOnMenu(getActivity());
                    // The configuration is read back from storage rather than reused from
                    // `InsertToDB`, whose object carries only the terminal ID.
                    MyApplication.getInstance().posConfig = new TerminalConfigController(getActivity()).GetPosConfig(MyApplication.getInstance().switchType, MyApplication.getInstance().networkType);
                    updateOutOfService();
                    showSuccessMessage();
                }else
                    showErrorMessage();
            } else {
                showSuccessMessage();
            }
            getDialog().dismiss();
        } else {
            showErrorMessage();
        }
    }

    private boolean isChnageTerminalNumber() {

        // Compares the zero-padded input with the stored id, so typing "1234" when "00001234" is
        // stored does not count as a change.
        if (MyApplication.getInstance().posConfig.getTerminalId().trim().equals(generateTerminal(terminal_ed.getText().toString().trim())))
            return false;
        return true;
    }

    /**
     * Sets the `ChangeTerminal` status to true and refreshes the cached `deviceManager`.
     * Exceptions are logged and swallowed, so `enter` still shows success.
     */
    private void updateOutOfService() {

        DeviceManagerController dmc = new DeviceManagerController(getActivity());
        try {
            dmc.UpdateDeviceStatus(OutOfServiceType.ChangeTerminal.getValue(), true);
            MyApplication.getInstance().deviceManager = dmc.GetDeviceStatus();
        }catch (Exception ex){
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(ex);
        }
    }

    private void cancel() {

        ((IdleActivity) getActivity()).hideSoftKeyboard(_view);
        ((IdleActivity) getActivity()).FullScreencall(true);
        getDialog().dismiss();
    }

    private boolean InsertToDB() {

        boolean flag = false;
        PosConfig posConfig = new PosConfig();
        posConfig.setTerminalId(generateTerminal(terminal_ed.getText().toString()));
        // Returns whatever `Insert` reports; `enter` treats false as failure.
        flag = new TerminalConfigController(MyApplication.getInstance().context).Insert(posConfig);
        return flag;
    }

    /**
     * Pads on the left to 8 characters, for example "1234" → "00001234", where the loop runs 4
     * times. Input that is already 8 or more characters long is returned unchanged.
     */
    private String generateTerminal(String terminalId) {

        String terminalIdStr = terminalId;
        String zeros = "";
        if (terminalIdStr.length() < 8) {

            for (int i = terminalIdStr.length(); i < 8; i++) {
                zeros += "0";
            }
        }

        if (!TextUtils.isEmpty(zeros))
            terminalIdStr = zeros + terminalIdStr;
        return terminalIdStr;
    }

    private void showSuccessMessage() {

        String massage = getResources().getString(R.string.alert_prosess_isSuccess);

        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, massage);
    }

    private void showErrorMessage() {

        String massage = "مقدار ترمینال نامعتبر می باشد.";

        Message.getInstance().showMessage(getActivity(), Message.MessageType.error, massage);

    }

    /**
     * Accepts 4 to 8 characters, for example "123" is rejected and "12345678" is accepted. Only
     * length is checked here; the keyboard settings made by `checkKeyboardA80` are not verified.
     */
    private boolean IsValidEnterance() {

        if (terminal_ed.getText() == null)
            return false;

        if (terminal_ed.getText().toString().isEmpty())
            return false;

        if (terminal_ed.getText().length() > 8)
            return false;
        if (terminal_ed.getText().length() < 4)
            return false;

        return true;
    }
}
