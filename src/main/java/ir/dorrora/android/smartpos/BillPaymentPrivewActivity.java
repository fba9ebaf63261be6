/*
 * Shows a confirmation screen for a bill whose bill ID, payment ID and amount are already in the
 * Request passed by Intent. Accepting sets the request amount and hands off to a PIN-entry
 * activity chosen by device type. onCreate falls back to IdleActivity when the request or either
 * ID is missing, and onStop and onDestroy clear an application-wide flag for this screen.
 */
package ir.dorrora.android.smartpos;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapHeading;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.dorrora.android.Controller.BillPaymentController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.SDK.DeviceType;

import java.text.NumberFormat;
import java.util.Locale;

public class BillPaymentPrivewActivity extends BaseActivityWithTimeOut {

    FloatingActionButton btnBack;
    BootstrapButton btn_accept;
    BootstrapLabel tv_tv_billTypeTitle, tv_amount, tv_billId, tv_payId;
    BootstrapLabel tv_amount_label, tv_billId_label, tv_payId_label;
    Request request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_privew);

        request = (Request) getIntent().getSerializableExtra("request");
        if (request == null) {
            stopTimer();
            CustomLogger.get_Instance().Debug("Controller", this.getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");
            NextState(IdleActivity.class.getName(), null);
        } else if (request.getBillPaymentInquiry().getBillId().isEmpty() || request.getBillPaymentInquiry().getPayId().isEmpty()) {
            stopTimer();
            CustomLogger.get_Instance().Debug("Controller", this.getClass().getSimpleName(), "Action", "Oncreate", "Message", "getBillPaymentInquiry object is empty");
            NextState(IdleActivity.class.getName(), null);
        } else {
            // The controller and the controls are created only on this valid path, so the view
            // fields stay null after either fallback.
            _billPaymentController = new BillPaymentController(this);
            initControls();

            checkKeyboardA80(btnBack);
            checkKeyboardA80AndChangeTextSize(DefaultBootstrapHeading.H4,tv_tv_billTypeTitle,tv_amount,tv_billId,tv_payId,tv_amount_label,tv_billId_label,tv_payId_label);

        }


    }


    BillPaymentController _billPaymentController;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        // Back and Enter are consumed here and return false. Every other key goes to the
        // superclass.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                back();
                break;

            case KeyEvent.KEYCODE_ENTER:
                doPayment();
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }

        return false;
    }

    /**
     * Stops the timeout timer before finishing, then plays the enter/exit transition.
     */
    private void back() {
        stopTimer();
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }


    // initialize Controls
    private void initControls() {


        btn_accept = findViewById(R.id.btn_accept);
        tv_amount = findViewById(R.id.tv_amount);
        this.tv_tv_billTypeTitle = findViewById(R.id.tv_billTypeTitle);


        tv_billId = findViewById(R.id.tv_billId);
        tv_payId = findViewById(R.id.tv_payId);
        btnBack = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.btn_back);

        tv_amount_label = findViewById(R.id.tv_amount_label);
        tv_billId_label = findViewById(R.id.tv_billId_label);
        tv_payId_label = findViewById(R.id.tv_payId_label);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                back();
            }
        });
        btn_accept.setOnClickListener(OnClickAccept);
        // The accept button's label is the localized accept text followed by two spaces.
        BootstrapText text = new BootstrapText.Builder(this)
                .addText(getString(R.string.lbl_accept))
                .addText("  ")
                .build();
        btn_accept.setBootstrapText(text);

        // The title is derived from the bill ID, and the amount is shown with US digit grouping
        // plus the currency label, for example 125000 becomes "125,000" followed by the currency.
        tv_tv_billTypeTitle.setText(this.generateBillTypeTitle(request.getBillPaymentInquiry().getBillId()));
        tv_amount.setText(NumberFormat.getNumberInstance(Locale.US).format(request.getBillPaymentInquiry().getAmount()) + " " + getString(R.string.lbl_Currency));


        tv_payId.setText(request.getBillPaymentInquiry().getPayId());

        tv_billId.setText(request.getBillPaymentInquiry().getBillId());
        tv_billId.setRounded(true);
        tv_payId.setRounded(true);
        tv_amount.setRounded(true);


        tv_billId_label.setRounded(true);
        tv_payId_label.setRounded(true);
        tv_amount_label.setRounded(true);
        tv_tv_billTypeTitle.setRounded(true);

    }

    /**
     * Asks a fresh controller for the bill type encoded in the bill ID and maps its value to a
     * display title. Any exception is logged and a fixed generic title is returned instead.
     */
    private String generateBillTypeTitle(String billId) {
        try {
            BillPaymentController billPaymentController = new BillPaymentController(this);
            return BillPaymentController.getTitleBill(billPaymentController.getBillTypeFromBillId(billId).getValue());
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error(ex);
            return "پرداخت قبض";
        }
    }

    private View.OnClickListener OnClickAccept = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPayment();
        }
    };

    /**
     * Stops the timer, stores the inquiry amount on the request as a long with any fraction
     * dropped, and routes to the PIN screen. An A80 PAX with a working active pinpad goes to
     * PinActivityExPinPad, other PAX devices to PinActivity, and everything else to
     * Pin_newLand_Activity.
     */
    void doPayment() {
        stopTimer();
        request.setAmount(Double.valueOf(request.getBillPaymentInquiry().getAmount()).longValue());
        if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.PAX) {

            // An A80 with an active, working external pinpad uses its own PIN activity
            if(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80") &&
                    MyApplication.getInstance().pinpadStatusMerchant== IBussines.PinpadStatus.Active &&
                    MyApplication.getInstance().isPinPadEnable &&
                    MyApplication.getInstance().pinPad.PP_Test_PinPad_Module() != -2) {

                NextState(PinActivityExPinPad.class.getName(),this.request);
            }else {
                NextState(PinActivity.class.getName(), this.request);
            }
        }else
            NextState(Pin_newLand_Activity.class.getName(),this.request);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();

        // Clears the application-wide preview flag when the screen stops. onDestroy clears it
        // again.
        MyApplication.getInstance().isBillPaymentPrivewActivity = false;

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().isBillPaymentPrivewActivity = false;


    }
}
