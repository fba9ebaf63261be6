/*
 * Collects a bill id and a pay id for a bill payment, either typed into two fields or filled from
 * the result of ScannerActivity, and forwards them on the incoming request to
 * BillPaymentPrivewActivity. The request arrives as the "request" extra, and without it the screen
 * hands off to IdleActivity. The Continue button, an Enter key-down when both ids are at full
 * length, and an Enter key-up otherwise all lead to dopayment. dopayment checks that both fields
 * are filled and the pay id length, then goNextState asks BillPaymentController to check the pair
 * and derive the amount. The base-class timer is stopped before validation, scanning and
 * navigation, and restarted wherever input is expected again.
 */
package ir.dorrora.android.smartpos;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.dorrora.android.Controller.BillPaymentController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.BillPaymentInquiry;
import ir.dorrora.android.Model.Request;

public class BillPaymentChoiceScannerActivity extends BaseActivityWithTimeOut {

    FloatingActionButton btnBack;
    BootstrapButton btn_continue;
    BootstrapButton btn_scan;
    BillPaymentController _billPaymentController;
    BootstrapEditText ed_billId;
    BootstrapEditText ed_payId;
    /**
     * Received from the previous screen; goNextState writes the ids and amount into it and passes
     * the same object on.
     */
    Request request;
    LinearLayout linBillInfo;
    /**
     * Holds the alert currently shown, so its confirm listener can dismiss it through this field.
     */
    SweetAlertDialog dialog;
    /**
     * Digits from key-down events are appended here by dispatchKeyEvent, starting empty.
     */
    String barcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_choice_scanner);

        // This is null when the caller did not attach a "request" extra, which sends the screen
        // down the else branch.
        request = (Request) getIntent().getSerializableExtra("request");
        if (request != null) {

            initControls();
            initKeyBoardListener(btnBack);
            checkKeyboardA80(btnBack);
            checkKeyboardA80(ed_billId, ed_payId);
            checkKeyboardA80AndChangeTextSize(40, ed_billId, ed_payId);
        } else {
            // On this path initControls never runs, so every view field stays null and later
            // lifecycle code such as onStop has to allow for that.
            stopTimer();
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName()
                    , "Action", "Oncreate"
                    , "Message", "Request object is empty");

            NextState(IdleActivity.class.getName(), null);
        }


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // getUnicodeChar gives 0 for non-printing keys, so only the characters '0' to '9'
            // reach the buffer.
            char pressedKey = (char) event.getUnicodeChar();
            if (pressedKey >= '0' && pressedKey <= '9') {
                barcode += pressedKey;
            }
        }
        // Enter starts payment only when the bill id is exactly 13 characters and the pay id
        // exactly 7, and that key-down is consumed so no focused button also acts on it. Otherwise
        // the event goes to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (idsTyped()) {
                dopayment();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            ed_billId.setText("");
            ed_payId.setText("");
            if (barcode.length() >= 26) {
                ed_billId.setText(barcode.substring(0, 13));
                ed_billId.requestFocus();
            } else {
                clearEditView();
                Toast.makeText(getApplicationContext(), "بارکد نامعتبر", Toast.LENGTH_LONG).show();
            }
            barcode = "";
        }
        return super.dispatchKeyEvent(event);
    }

    /** The bill id has its 13 characters and the pay id its 7. */
    private boolean idsTyped() {
        return ed_billId.getText().toString().length() == 13 && ed_payId.getText().toString().length() == 7;
    }

    private String eliminateZeroFromLeftSideAndReturnFromRight(String barcode) {

        int index = 0;
        while (barcode.charAt(index) == '0') {
            index++;
        }
        return barcode.charAt(barcode.length() - 1) == '\n' ? barcode.substring(index, barcode.length() - 1)
                : barcode.substring(index);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the back button to wrap-content width, match-parent height, anchored bottom-left.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // The null check covers the case where onCreate had no request and never looked up the
        // views.
        if (btnBack != null)
            btnBack.setLayoutParams(params);
    }

    /**
     * Back closes the screen with the custom animation. Enter runs dopayment unless the key-down
     * already ran it, and returns false, and Delete returns false without reaching the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            case KeyEvent.KEYCODE_ENTER:
                if (!idsTyped())
                    dopayment();
                return false;
            case KeyEvent.KEYCODE_DEL:
                return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void back() {
        finish();
        // Called right after finish so the enter and exit animations apply to this screen's
        // closing.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void initControls() {
        btnBack = (FloatingActionButton) findViewById(R.id.btn_back);
        btn_continue = (BootstrapButton) findViewById(R.id.btn_continue);
        btn_scan = (BootstrapButton) findViewById(R.id.btn_scan);
        linBillInfo = (LinearLayout) findViewById(R.id.linBillInfo);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        ed_billId = (BootstrapEditText) findViewById(R.id.ed_billId);
        ed_payId = (BootstrapEditText) findViewById(R.id.ed_payId);
        // Both fields share the base class watcher, so typing in either one goes through it.
        ed_billId.addTextChangedListener(onTextWatcherForTimeOut);
        ed_payId.addTextChangedListener(onTextWatcherForTimeOut);

        btn_scan.setOnClickListener(OnclickScan);
        btn_continue.setOnClickListener(OnclickContinue);
        _billPaymentController = new BillPaymentController(this);

        // The scan button is hidden on A80 devices
        String deviceId = MyApplication.getInstance().terminalInfo.getDeviceName();
        // Lower-casing the device name lets "A80" in any case match, and INVISIBLE still keeps the
        // button's space in the layout.
        if (deviceId.toLowerCase().contains("a80")) {
            btn_scan.setVisibility(View.INVISIBLE);
        }

    }


    private View.OnClickListener OnclickContinue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dopayment();
        }
    };

    private View.OnClickListener OnclickScan = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing first means a failed or cancelled scan leaves both fields empty instead of
            // holding earlier input.
            clearEditView();
            scanBar();
        }
    };

    private void dopayment() {
        // The timer stops first, each failing branch restarts it before returning, and the passing
        // branch hands control to goNextState.
        stopTimer();
        BillPaymentInquiry cls = new BillPaymentInquiry();
        if (!(ed_billId.getText().toString().isEmpty() || ed_payId.getText().toString().isEmpty())) {
            // For example, a pay id of "12345" has 5 characters and gets the minimum-length alert,
            // while "123456" passes on to goNextState.
            if (ed_payId.getText().toString().length() < 6) {
                showErrorMessage2();
                startTimer();
                return;
            }
            cls.setBillId(ed_billId.getText().toString());
            cls.setPayId(ed_payId.getText().toString());

            goNextState(cls);
        } else {
            showErrorMessage();
            startTimer();
        }
    }

    private void showErrorMessage() {

        // The dialog is built and stored before show. Confirming logs the failure, clears both
        // fields and dismisses this same dialog.
        dialog = new SweetAlertDialog(this).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName()
                        , "Action", "showErrorMessage"
                        , "Message", "invalid billId or payId");

                clearEditView();
                dialog.dismissWithAnimation();
            }

        });
        dialog.setTitleText(getString(R.string.alert_invalid_billid));
        dialog.show();
    }

    private void showErrorMessage2() {

        // Same flow as showErrorMessage, differing only in the title, which reports the pay id
        // minimum length.
        dialog = new SweetAlertDialog(this).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName()
                        , "Action", "showErrorMessage"
                        , "Message", "invalid billId or payId");

                clearEditView();
                dialog.dismissWithAnimation();
            }

        });
        dialog.setTitleText(getString(R.string.alert_minlength_payId));
        dialog.show();
    }

    void clearEditView() {
        ed_billId.setText("");
        ed_payId.setText("");
        // Focus goes back to the bill id field so the next input starts there.
        ed_billId.requestFocus();
    }

    public void scanBar() {
        stopTimer();
        Intent intent = new Intent();
        // Targets ScannerActivity by explicit component, and request code 1 is what
        // onActivityResult matches.
        intent.setComponent(new ComponentName("ir.dorrora.android.smartpos", "ir.dorrora.android.smartpos.ScannerActivity"));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The timer restarts for every result of request 1, whether the scan succeeded or was
            // cancelled.
            startTimer();
            // Check result code
            if (resultCode == RESULT_OK) {

                try {
                    // A null intent, a string shorter than 13 characters, or a non-numeric part
                    // all throw inside this try; the catch logs the error and shows a scanner
                    // error, leaving the fields as they were.
                    String scanedData = data.getStringExtra("ScannerResult");

                    BillPaymentInquiry cls = generateBillAndPayFromBarcode(scanedData);
                    initControlsAfterScan(cls);
                } catch (Exception e) {
                    CustomLogger.get_Instance().Error(e);
                    Message.getInstance().showMessage(this, Message.MessageType.error, "خطای بارکد خوان");
                }
            } else {
                Message.getInstance().showMessage(this, Message.MessageType.error, "لغو توسط کاربر");
            }
        }
    }

    private BillPaymentInquiry generateBillAndPayFromBarcode(String barcode) {
        BillPaymentInquiry billPaymentInquiry = new BillPaymentInquiry();
        // The first 13 characters are the bill id and the rest is the pay id, and the round trip
        // through long drops leading zeros. For example, "0001234567890" followed by "0000012345"
        // gives bill "1234567890" and pay "12345". A bill id shortened this way no longer meets
        // the 13-character Enter shortcut in idsTyped.
        long billId = Long.parseLong(barcode.substring(0, 13));
        // An empty remainder or more than 19 digits makes parseLong throw, which the caller's
        // catch handles.
        long payId = Long.parseLong(barcode.substring(13));

        billPaymentInquiry.setBillId(String.valueOf(billId));
        billPaymentInquiry.setPayId(String.valueOf(payId));
        return billPaymentInquiry;
    }

    private void initControlsAfterScan(BillPaymentInquiry billPaymentInquiry) {
        // Setting the text fires the fields' text watchers just as typing would.
        ed_payId.setText(billPaymentInquiry.getPayId());
        ed_billId.setText(billPaymentInquiry.getBillId());

    }

    private void goNextState(final BillPaymentInquiry cls) {
        stopTimer();
        // When the controller rejects the pair, the generic invalid-id alert is shown and nothing
        // is written to the request.
        boolean result = _billPaymentController.checkPayId(cls.getBillId(), cls.getPayId());

        if (!result) {
            showErrorMessage();
            return;
        }

        // Copies the scan code of cls; dopayment never sets one on the object it builds.
        request.getBillPaymentInquiry().setScanCode(cls.getScanCode());
        request.getBillPaymentInquiry().setBillId(cls.getBillId());
        request.getBillPaymentInquiry().setPayId(cls.getPayId());
        // The controller derives the amount from the bill id and pay id, and it is truncated to
        // int here. The request's own amount is then that int converted to long through Double.
        request.getBillPaymentInquiry().setAmount(_billPaymentController.PaserAmountFromBillInfo(request.getBillPaymentInquiry().getBillId(), request.getBillPaymentInquiry().getPayId()).intValue());
        request.setAmount(Double.valueOf(request.getBillPaymentInquiry().getAmount()).longValue());
        // The application-wide flag is set before the preview activity starts.
        MyApplication.getInstance().isBillPaymentPrivewActivity = true;

        Intent intent = new Intent(this, BillPaymentPrivewActivity.class);
        intent.putExtra("request", request);
        // This activity is not finished here, so going back from the preview returns to these
        // filled fields.
        startActivity(intent);

    }

    private BillPaymentInquiry parserBarCode(String barcode) {

        String billId = barcode.substring(0, 13);
        String payId = barcode.substring(13, 13 + 13)
                .replaceFirst("^0+(?!$)", "");


        BillPaymentInquiry billPaymentInquiry = new BillPaymentInquiry();
        billPaymentInquiry.setBillId(billId);
        billPaymentInquiry.setPayId(payId);
        billPaymentInquiry.setScanCode(barcode);

        return billPaymentInquiry;
    }

    private boolean isValidateBarcode(String barcode) {

        if (barcode.isEmpty())
            return false;
        else if (barcode.length() != 26)
            return false;
        return true;
    }

    @Override
    protected void onDestroy() {
        // Logs before super.onDestroy runs, while the activity is still intact.
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action",
                "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
