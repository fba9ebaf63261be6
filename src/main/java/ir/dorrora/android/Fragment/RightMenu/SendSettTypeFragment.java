/*
 * A dialog lets the user choose whether settlements are sent by a third party or by the smart POS
 * itself. The choice is stored both in a shared-preferences file and in the `MyApplication`
 * singleton. `onCreateView` sets up the window and routes the Back and Enter keys and both buttons
 * to `cancel` and `enter`. `initControls` preselects a radio button from the current
 * `sendSettType`. When switching to smart POS, `enter` first settles every reversal record
 * returned by `ReversalController` through `SettellmentController`, and it stores the new mode
 * only if none of those calls throws.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.Reversal;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SendSettTypeFragment  extends DialogFragment {

    View _view;
    RadioGroup radioGroup;
    BootstrapButton btn_accept, btn_cancel;
    SweetAlertDialog dialog;

    /**
     * Changing the selection does nothing by itself; `enter` reads which button is checked only
     * when the user confirms.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        _view = inflater.inflate(R.layout.fragment_send_sett_type, container, false);

        getActivity().getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        getDialog().setCancelable(true);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up events are handled, so one press does not trigger `cancel` or
                // `enter` twice (once on down, once on up).
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            cancel();
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            enter();
                            // Enter is consumed here, while Back falls through to return false, so
                            // the dialog's own back handling still sees that event.
                            return true;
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
        radioGroup = (RadioGroup) _view.findViewById(R.id.rgSendType);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // Any stored value other than `ByThirdParty` preselects the smart POS button.
        if (MyApplication.getInstance().sendSettType == IBussines.SendSettType.ByThirdParty)
            radioGroup.check(R.id.rdSendByThirdParty);
        else
            radioGroup.check(R.id.rdSendBySmartPos);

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

    void enter() {

        // Only the third-party button is tested, so any other state, including no button checked,
        // follows the smart POS branch.
        if (((RadioButton) _view.findViewById(R.id.rdSendByThirdParty)).isChecked())  // thirdParty
        {
            // When the mode already matches, nothing is written, and the success message still
            // appears at the end.
            if (MyApplication.getInstance().sendSettType != IBussines.SendSettType.ByThirdParty)
            {
                setSendSettTypeType(IBussines.SendSettType.ByThirdParty);
                CustomLogger.get_Instance().Debug("Settle Control Changed to ThirdParty!");
            }
        }
        else // SmartPos
        {
            if (MyApplication.getInstance().sendSettType != IBussines.SendSettType.BySmartPos)
            {
                SettellmentController settellmentController = new SettellmentController(getActivity().getApplicationContext());
                ReversalController reversalController = new ReversalController(getActivity().getApplicationContext());
                // Get Undecided transaction
                List<Reversal> collection = reversalController.SelectAll();
                CustomLogger.get_Instance().Debug("Giving Settle Control to SmartPOS is starting ...");

                // A null list takes the else branch. An empty list enters this branch, runs the
                // loop zero times, and then sets the mode.
                if (collection != null)
                {
                    CustomLogger.get_Instance().Debug("There is: (" + collection.size() + ") Undecided thirdparty transaction that must to Settle!");

                    try {
                        // Copies the list into a queue, and `poll` removes the head each pass.
                        // With 3 records, for example, there are three `doSettlement` calls, each
                        // preceded by a 60 ms pause (about 180 ms in total). These run on the
                        // thread that called `enter`, which for clicks and keys is the UI thread.
                        Queue<Reversal> lstSettStatuses = new LinkedList<Reversal>(collection);
                        while (lstSettStatuses.size() > 0) {

                            Reversal rev = lstSettStatuses.poll();
                            Thread.sleep(60);
                            CustomLogger.get_Instance().Debug("Controller", "SendSettTypeFragment", "Action","enter", "Message", "** Going to Settle undecided thirdparty transaction!");
                            settellmentController.doSettlement(reversalController, rev.getSessionId());
                        }
                        setSendSettTypeType(IBussines.SendSettType.BySmartPos);
                        CustomLogger.get_Instance().Debug("Settle Control Changed to SmartPOS!");
                    } catch (Exception ée) {
                        CustomLogger.get_Instance().Error(ée);
                        return;
                    }
                }
                else
                {
                    // This branch shows its own success message and dismisses the dialog, then
                    // returns so that the shared ending below does not run a second time.
                    setSendSettTypeType(IBussines.SendSettType.BySmartPos);
                    CustomLogger.get_Instance().Debug("There is (NO) undecided thirdparty transaction to settle!");
                    CustomLogger.get_Instance().Debug("Settle Control Changed to SmartPOS!");

                    Message.getInstance().showMessage(getActivity(), Message.MessageType.success, getResources().getString(R.string.alert_prosess_isSuccess));
                    getDialog().dismiss();

                    return;
                }
            }
            // else do noting  : We also be on SmartPOS mode
        }

        // Reached when third party is chosen (changed or not), when smart POS was already active,
        // or after every queued reversal was settled without an exception.
        Message.getInstance().showMessage(getActivity(), Message.MessageType.success, getResources().getString(R.string.alert_prosess_isSuccess));
        getDialog().dismiss();
    }

    /**
     * Writes the enum's `toString()` into the "sendSettType" preferences file under the same key.
     * `commit` writes synchronously before the singleton is updated, so the stored and in-memory
     * modes agree once this returns.
     */
    private void setSendSettTypeType(IBussines.SendSettType sendSettType) {

        SharedPreferences preferences = getActivity().getSharedPreferences("sendSettType", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sendSettType", sendSettType.toString());
        editor.commit();
        MyApplication.getInstance().sendSettType = sendSettType;

    }

    /**
     * Closes the dialog without touching the stored mode.
     */
    void cancel() {

        getDialog().dismiss();
    }

}
