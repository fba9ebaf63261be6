/*
 * Collects a mobile number and a charge type for a top-up, then passes the shared Request on to
 * ChargeOperatorActivity. onCreate reads the Request from the launching intent and wires the
 * controls. When the request already carries a phone number, the field is prefilled and locked.
 * enter runs three checks in order (field filled, eleven digits once "09" is added, type chosen
 * where required) before goNextState writes the type and the full number back into the request.
 * When the payment SDK reports a third-party caller, outcomes go back up through setResult, and
 * the inactivity timer is stopped and restarted around user input.
 */
package ir.dorrora.android.smartpos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.util.TextUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeTopupType;

public class ChargeTopupActivity extends BaseActivityWithTimeOut {
    Request request;

    BootstrapButton btn_continue;
    SegmentedGroup radioBattonGroup;
    FloatingActionButton btnBack;
    EditText ed_mobileNumber;
    TextView tv_title;
    DrawerLayout drawer_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_topup);
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        // empty data
        request = (Request) getIntent().getSerializableExtra("request");
        // Without a request there is nothing to build on. A third-party caller gets a canceled
        // result carrying the internal-support code and the RspCode_105 text; any other caller
        // gets no result. In both cases the timer is stopped and the activity closes.
        if (request == null) {
            CustomLogger.get_Instance().Debug(
                    "Controller",
                    getClass().getSimpleName(),
                    "Action",
                    "Oncreate",
                    "Message",
                    "Request object is empty");
            stopTimer();
            if (MyApplication.getInstance().SDK.getPayment().getIsThridParty()) {
                Intent intent = new Intent();
                intent.putExtra("State", IBussines.CustomErrorCode.InternalCallToSupport.getId());
                intent.putExtra("result", getString(R.string.RspCode_105));
                setResult(Activity.RESULT_CANCELED, intent);
            }
            finish();
            return;
        }
        initControls();
        // Must run after initControls, because it uses tv_title, ed_mobileNumber and
        // radioBattonGroup, which are only assigned there.
        ifRequestFromSimNumberInquiry();
        initKeyBoardListener(btnBack);

        checkKeyboardA80(btnBack);
        checkKeyboardA80(ed_mobileNumber);
    }

    /**
     * The field holds only the part after "09", and goNextState and the validators add "09" back.
     * A prefilled "09351234567" is therefore shown as "351234567", and the field is disabled so
     * the number cannot be edited.
     */
    private void ifRequestFromSimNumberInquiry() {
        if (request.getPhoneNumber() != null && !TextUtils.isEmpty(request.getPhoneNumber())) {

            tv_title.setText(R.string.topup_from_simNumber_Inquiry_title);


            //insert remaning Mobile number after remove first 2 charachter
            ed_mobileNumber.setText(request.getPhoneNumber().substring(2));
            ed_mobileNumber.setTextColor(Color.parseColor("#000000"));
            ed_mobileNumber.setEnabled(false);

            // Only numbers starting 093, 090 or 094 offer a type choice. For any other prefix the
            // group and its buttons are disabled, and isSelectOneItem does not require a selection.
            if (!(request.getPhoneNumber().startsWith("093") ||
                    request.getPhoneNumber().startsWith("090") ||
                    request.getPhoneNumber().startsWith("094")
            )) {
                radioBattonGroup.setEnabled(false);
                for (int i = 0; i < radioBattonGroup.getChildCount(); i++)
                    radioBattonGroup.getChildAt(i).setEnabled(false);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause, onStop and onDestroy all clear this application-wide flag, so it is false
        // whenever the activity is no longer in the foreground.
        MyApplication.getInstance().isChargeTopupActivity = false;
        // Puts the back button at the bottom-left with wrap width and full height.
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        btnBack.setLayoutParams(lp);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().isChargeTopupActivity = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().isChargeTopupActivity = false;
        // Clears the SDK's swipe-card flag if it is still set when this activity is destroyed.
        if (MyApplication.getInstance().SDK.getPayment().getIsSwipeCardActivity()) {
            MyApplication.getInstance().SDK.getPayment().setIsSwipeCardActivity(false);
        }

    }

    /**
     * Enter behaves like the continue button and Back like the back button. Both are consumed and
     * return false; every other key goes to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                enter();
                break;
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * A third-party caller receives CancelByUser with the RspCode_118 text. Otherwise no result is
     * set, so the caller sees the framework default, RESULT_CANCELED.
     */
    private void back() {
        stopTimer();
        Intent intent = new Intent();
        if (MyApplication.getInstance().SDK.getPayment().getIsThridParty()) {
            intent.putExtra("State", IBussines.CustomErrorCode.CancelByUser.getId());
            intent.putExtra("result", getString(R.string.RspCode_118));
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private View.OnClickListener OnclickContinue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enter();
        }
    };

    private void initControls() {
        tv_title = (TextView) findViewById(R.id.tv_charge_topup_title);

        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);

        btnBack = (FloatingActionButton) findViewById(R.id.btn_back);
        btn_continue = (BootstrapButton) findViewById(R.id.btn_continue);

        ed_mobileNumber = (EditText) findViewById(R.id.ed_mobileNumber);
        // Each edit restarts the inactivity timer. At nine or more characters, which make eleven
        // digits with "09", the keyboard is hidden.
        ed_mobileNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                stopTimer();
                startTimer();
                if (s.length() >= 9)
                    hideSoftKeyboard(drawer_layout);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        radioBattonGroup = (SegmentedGroup) findViewById(R.id.segmented3);
        // Choosing a type only hides the keyboard; the choice itself is read later in goNextState.
        radioBattonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                hideSoftKeyboard(drawer_layout);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        BootstrapText text = new BootstrapText.Builder(this)
                .addText(getString(R.string.lbl_continue)).addText("  ")
                .build();
        btn_continue.setBootstrapText(text);
        btn_continue.setOnClickListener(OnclickContinue);
    }

    /**
     * The timer stays stopped only when every check passes and navigation goes ahead. Each failed
     * check shows its message, restarts the timer and returns, so later checks never run on bad
     * input.
     */
    private void enter() {
        stopTimer();
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(ed_mobileNumber.getWindowToken(), 0);
        // isEmptyMobileNumber returns true when the field holds text, so this branch runs for an
        // empty field.
        if (!isEmptyMobileNumber()) {
            showMessage(getResources().getString(R.string.alert_enter_mobile));
            startTimer();
            return;
        }

        if (!isValidMobileNumber()) {
            showMessage(getResources().getString(R.string.alert_enter_mobile_invalid));
            startTimer();
            return;
        }
        if (!isSelectOneItem()) {
            showMessage(getResources().getString(R.string.alert_select_one_item));
            startTimer();
            return;
        }
        goNextState();
    }

    /**
     * The type is Amazing only if rd_amazing is checked; otherwise it is Normal, which includes
     * numbers whose type group was never required. Request code 1 is what onActivityResult
     * receives back.
     */
    void goNextState() {
        Intent intent;
        intent = new Intent(this, ChargeOperatorActivity.class);
        ChargeTopupType type = ((RadioButton) findViewById(R.id.rd_amazing)).isChecked() ? ChargeTopupType.Amazing : ChargeTopupType.Normal;
        request.setChargeTopupType(type);
        request.setPhoneNumber("09" + ed_mobileNumber.getText().toString());
        intent.putExtra("request", request);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Only the third-party flow reacts. On RESULT_OK the returned request replaces the local one
     * if present and is handed up to the caller before finishing. A cancel leaves the screen open
     * for another try, and result code 1 closes it without setting a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!MyApplication.getInstance().SDK.getPayment().getIsThridParty())
            return;
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("request")) {
                try {
                    request = (Request) data.getSerializableExtra("request");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("request", request);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (resultCode == Activity.RESULT_CANCELED) {
        } else if (resultCode == 1) {
            finish();
        }
    }

    /**
     * Returns false for a null or empty editable and true as soon as any text is present.
     */
    boolean isEmptyMobileNumber() {
        Editable editable = ed_mobileNumber.getText();
        if (editable == null)
            return false;
        return !(ed_mobileNumber.getText().toString().isEmpty() || ed_mobileNumber.getText().toString() == "");
    }

    /**
     * The number is checked with "09" prepended, and parseLong rejects anything that is not
     * digits. For example, "351234567" becomes "09351234567", which has 11 characters and parses,
     * so it is valid. "35123" becomes 7 characters and fails.
     */
    boolean isValidMobileNumber() {
        String mobilenumber = "09" + ed_mobileNumber.getText().toString();
        if (mobilenumber.length() != 11)
            return false;
        try {
            Long longMobileNumber = Long.parseLong(mobilenumber);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A type is required only when the field starts with 3, 0 or 4. Field "351234567" gives
     * "0935…" and needs a checked button, while "121234567" gives "0912…" and passes without one.
     * This matches the prefixes that ifRequestFromSimNumberInquiry leaves enabled.
     */
    boolean isSelectOneItem() {
        if (("09" + ed_mobileNumber.getText().toString()).startsWith("093") ||
                ("09" + ed_mobileNumber.getText().toString()).startsWith("090") ||
                ("09" + ed_mobileNumber.getText().toString()).startsWith("094")
        ) {
            return radioBattonGroup.getCheckedRadioButtonId() != -1;
        } else {
            return true;
        }
    }
}
