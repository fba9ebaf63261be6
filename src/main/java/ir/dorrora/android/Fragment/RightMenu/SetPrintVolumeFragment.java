/*
 * A dialog edits the print volume, an integer from 100 to 250 kept as a string in the "config"
 * preferences. `initControls` fills the field with the saved value, writing a default of 150 first
 * if none exists, and limits input to at most three digits. `enter` checks the value with
 * `isValid`. A valid value is saved to preferences and to `MyApplication.printVolume`, a success
 * message is shown and the dialog closes. An invalid value shows an error and leaves the dialog
 * open.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

public class SetPrintVolumeFragment extends DialogFragment {

    View _view;
    BootstrapButton btn_accept, btn_cancel;
    TextView tvHint;
    EditText terminal_ed;
    private String prefName = "config";
    /**
     * The key is the `toString()` of the `PrintVolume` configuration type, so the saved value
     * lives under that name in the "config" file.
     */
    private String prefKey = ConfigurationFragment.ConfigurationType.PrintVolume.toString();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature is removed here, in `onCreateDialog`, because window features must be
        // requested before the dialog's content view is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.fragment_setprintervolume, container, false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both keys return false, so the dialog's default handling also receives the Back
                // and Enter key-up events after `cancel` or `enter` has run.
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
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    private void initControls() {

        tvHint = (TextView) _view.findViewById(R.id.tvHint);
        btn_accept = (BootstrapButton) _view.findViewById(R.id.btn_accept);
        btn_cancel = (BootstrapButton) _view.findViewById(R.id.btn_cancle);
        terminal_ed = (EditText) _view.findViewById(R.id.terminal_ed);
        tvHint.setVisibility(View.VISIBLE);
        terminal_ed.setText(loadPrintVolum());
        terminal_ed.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = new InputFilter[1];
        // A three-character limit means values above 999 cannot be typed, but the 100–250 range is
        // still enforced only in `isValid`.
        filters[0] = new InputFilter.LengthFilter(3);
        terminal_ed.setFilters(filters);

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

        if (isValid()) {
            setVolume(terminal_ed.getText().toString());
            showSuccessMessage();
            getDialog().dismiss();
        } else {
            showErrorMessage();
        }
    }

    /**
     * Returns true only for a number from 100 to 250 inclusive. For example, "99" → false, "100" →
     * true, "250" → true, "251" → false. Empty text returns false, and text that does not parse is
     * caught and returns false.
     */
    private boolean isValid() {
        boolean flag = false;
        try {
            if (TextUtils.isEmpty(terminal_ed.getText()))
                return false;
            int volume = Integer.parseInt(terminal_ed.getText().toString());

            if (volume > 250) return flag;

            if (volume < 100) return flag;

            flag = true;
        } catch (Exception ex) {

        }
        return flag;
    }

    private void cancel() {

        ((IdleActivity) getActivity()).hideSoftKeyboard(_view);
        ((IdleActivity) getActivity()).FullScreencall(true);

        getDialog().dismiss();
    }

    private void showSuccessMessage() {

        String massage = getResources().getString(R.string.alert_prosess_isSuccess);

        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, massage);

    }

    private void showErrorMessage() {

        String massage = "مقدار نامعتبر می باشد.";

        Message.getInstance().showMessage(getActivity(), Message.MessageType.error, massage);

    }

    /**
     * If the key is absent, "150" is saved and returned, so the next load finds a stored value. A
     * stored null also falls back to "150".
     */
    private String loadPrintVolum() {

        SharedPreferences prefs = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (!prefs.contains(prefKey)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(prefKey, "150");
            edit.apply();
            return "150";
        }
        String myVolume = prefs.getString(prefKey, null);
        if (myVolume != null) return myVolume;
        return "150";

    }

    /**
     * `apply` writes asynchronously, while the in-memory volume changes immediately. `parseInt`
     * relies on `enter` having validated the text; an unparsable string would throw here after the
     * preference had already been queued.
     */
    private void setVolume(String volume) {

        SharedPreferences settings = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefKey, volume);
        editor.apply();
        MyApplication.getInstance().printVolume = Integer.parseInt(volume);
    }
}
