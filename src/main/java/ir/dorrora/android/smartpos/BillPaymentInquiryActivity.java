/*
 * Runs the bill-inquiry screen for a phone or mobile bill. The user enters a number, and a
 * background thread sends it to BillPaymentController. The returned half and final amounts then
 * slide in as two options, and the chosen option is copied into the shared Request before handing
 * off to a PIN-entry activity. The field hasInquiry switches the Enter key from inquiry to
 * payment, isOptionHalf records which option was tapped, and listInquiryResult carries the
 * controller's answer from the worker thread to the UI thread.
 */
package ir.dorrora.android.smartpos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import ir.dorrora.android.Controller.BillPaymentController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.BillPaymentInquiry;
import ir.dorrora.android.Model.Enums.BillpaymentType;
import ir.dorrora.android.Model.Enums.InquiryType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.SDK.DeviceType;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class BillPaymentInquiryActivity extends BaseActivityWithTimeOut {


    /**
     * Picks the alert text in showInvalidMessage: PhoneNumber and Selected map to string
     * resources, while empty matches no case and keeps the hard-coded default message.
     */
    private enum MessageType {
        PhoneNumber,
        Selected, empty
    }

    FloatingActionButton btnBack;
    BootstrapButton btnInquiry;
    BootstrapButton btnPayment;
    Request request;

    ImageView imgHalf, imgFinish;

    EditText ed_phoneNumber;
    Shimmer shimmer;
    ShimmerTextView shimmerTextView;
    /**
     * Tri-state selection: null means no option tapped yet, true means the half option and false
     * means the final option. It is reset to null after every inquiry response.
     */
    Boolean isOptionHalf = null;
    TextView tv_amountHalf;
    TextView tv_amountFinish;
    /**
     * Written by the inquiry worker thread and then read on the UI thread. paymentClick expects
     * index 0 to exist and, for the final option, index 1 too.
     */
    List<BillPaymentInquiry> listInquiryResult = null;
    /**
     * Becomes true once any inquiry response arrives, including an error, and never goes back to
     * false. From then on Enter calls paymentClick instead of inquiryClick.
     */
    boolean hasInquiry = false;
    LinearLayout linInquiry;
    RelativeLayout linHalf;
    RelativeLayout linFinish;
    SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_inquiry);
        request = (Request) getIntent().getSerializableExtra("request");
        // Without a request, initContols never runs and every view field stays null, so the
        // activity only stops its timer, logs the problem and moves to IdleActivity.
        if (request == null) {
            stopTimer();
            CustomLogger.get_Instance().Debug("Controller", this.getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");
            NextState(IdleActivity.class.getName(), null);
        } else {
            initContols();

            checkKeyboardA80(btnBack);
            checkKeyboardA80(ed_phoneNumber);

            initKeyBoardListener(btnBack);

        }


    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                back();
                break;

            // Enter drives whichever step is current: the inquiry until a response has arrived,
            // then the payment.
            case KeyEvent.KEYCODE_ENTER:
                if (!hasInquiry)
                    inquiryClick();
                else
                    paymentClick();


                // Enter is reported as not handled and never reaches the superclass, whereas Back
                // does fall through to super.onKeyUp after back().
                return false;


        }

        return super.onKeyUp(keyCode, event);
    }


    /**
     * Stops the inherited timeout timer before finishing so that it cannot fire after the screen
     * closes, then plays the enter/exit transition.
     */
    void back() {
        stopTimer();
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void initContols() {


        this.imgHalf = findViewById(R.id.imgHalf);
        this.imgFinish = findViewById(R.id.imgFinish);

        btnBack = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        btnInquiry = findViewById(R.id.btnInquiry);
        btnPayment = findViewById(R.id.btnPayment);

        ed_phoneNumber = findViewById(R.id.phoneNumber_ed);
        ed_phoneNumber.addTextChangedListener(onTextWatcherForTimeOut);

        linInquiry = findViewById(R.id.linInquiry);
        linHalf = findViewById(R.id.linhalf);
        linFinish = findViewById(R.id.linfinish);

        // Tapping an option row records the choice, highlights that row and shows only its check
        // image. The other row's listener below does the mirror image.
        linHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOptionHalf = true;
                linHalf.setBackgroundColor(Color.parseColor("#e39b35"));
                linFinish.setBackgroundColor(Color.WHITE);
                imgHalf.setVisibility(View.VISIBLE);
                imgFinish.setVisibility(View.INVISIBLE);
            }
        });
        linFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOptionHalf = false;
                linHalf.setBackgroundColor(Color.WHITE);
                linFinish.setBackgroundColor(Color.parseColor("#e39b35"));
                imgHalf.setVisibility(View.INVISIBLE);
                imgFinish.setVisibility(View.VISIBLE);
            }
        });
        shimmerTextView = (ShimmerTextView) findViewById(R.id.txtTitle);

        tv_amountHalf = (TextView) findViewById(R.id.tv_amountHalf);
        tv_amountFinish = (TextView) findViewById(R.id.tv_amountFinish);


        // The results area stays hidden until an inquiry response arrives.
        linInquiry.setVisibility(View.GONE);

        btnInquiry.setOnClickListener(InquiryonClick);

        btnPayment.setOnClickListener(PaymentOnClick);

        // The input length limit and isValidePhoneNumber must agree: 9 digits for Mci and 10
        // otherwise. The prefix added in inquiryClick makes both 11 characters long.
        if (request.getBillpaymentType() == BillpaymentType.Mci) {

            Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_billpayment_mci_suffix);
            ed_phoneNumber.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            ed_phoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

            shimmerTextView.setText(getString(R.string.lbl_mobileNumber));
        } else {

            Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_billpayment_public_suffix);
            ed_phoneNumber.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            ed_phoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            shimmerTextView.setText(getString(R.string.lbl_telNumber));
        }


        shimmer = new Shimmer();
        // Runs the title shimmer for 3000 ms from right to left. onDestroy cancels it.
        shimmer.setDuration(3000).setDirection(Shimmer.ANIMATION_DIRECTION_RTL).start(shimmerTextView);
    }


    /**
     * First link of the reveal chain: when the half row finishes sliding in, the final row is made
     * visible and slides in too. Its listener then shows the payment button.
     */
    Animation.AnimationListener animationListenerHalf = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            linFinish.setVisibility(View.VISIBLE);
            // Moves the row from 800 pixels to the right back to its place over 500 ms.
            // setFillAfter keeps it at the end position.
            TranslateAnimation slide = new TranslateAnimation(800, 0, 0, 0);
            slide.setAnimationListener(animationListenerFinish);
            slide.setDuration(500);
            slide.setFillAfter(true);

            linFinish.startAnimation(slide);

        }

    };
    /**
     * Last link of the chain: it shows the payment button once the final row has arrived.
     */
    Animation.AnimationListener animationListenerFinish = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            btnPayment.setVisibility(View.VISIBLE);

        }

    };


    /**
     * Accepts only a non-empty string of exactly the length the bill type expects. For example, a
     * 10-digit entry passes for Mci only if it is 9 digits long, so it fails there.
     */
    private boolean isValidePhoneNumber(String phoneNumber) {
        if (phoneNumber != "" && !phoneNumber.equals("") && !phoneNumber.isEmpty()) {
            if (request.getBillpaymentType() == BillpaymentType.Mci) {
                return phoneNumber.length() == 9;
            } else {
                return phoneNumber.length() == 10;
            }
        }
        return false;
    }

    private boolean isSelectedOption() {

        return this.isOptionHalf != null;
    }

    /**
     * Shows a simple title-only alert. Any MessageType without a case falls back to the default
     * text set on the first line.
     */
    private void showInvalidMessage(MessageType messageType) {
        String message = "مبلغ نامعتبر میباشد";

        switch (messageType) {
            case PhoneNumber:
                message = getResources().getString(R.string.alert_phonenumber_invalid);
                break;

            case Selected:
                message = getResources().getString(R.string.alert_select_one_item);
                break;
        }

        new SweetAlertDialog(this)
                .setTitleText(message)
                .show();
    }

    private View.OnClickListener PaymentOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            paymentClick();
        }
    };

    /**
     * Copies the chosen inquiry entry into request.getBillPaymentInquiry(), rejects amounts below
     * 1000, and hands the request to a PIN activity. The timer is stopped first and restarted only
     * when no option is selected.
     */
    private void paymentClick() {
        stopTimer();

        if (!isSelectedOption()) {
            startTimer();
            showInvalidMessage(MessageType.Selected);
            return;
        }
        // The phone number always comes from the first result entry, whichever option is chosen.
        this.request.getBillPaymentInquiry().setPhoneNumber(this.listInquiryResult.get(0).getPhoneNumber());


        // The loop breaks on its first pass, so i is always 0: the half option copies entry 0 and
        // the final option copies entry 1.
        for (int i = 0; i < this.listInquiryResult.size(); i++) {

            if (this.isOptionHalf) {
                this.request.getBillPaymentInquiry().setPayId(this.listInquiryResult.get(i).getPayId());
                this.request.getBillPaymentInquiry().setBillId(this.listInquiryResult.get(i).getBillId());
                this.request.getBillPaymentInquiry().setAmount(this.listInquiryResult.get(i).getAmount());
                break;
            } else {
                this.request.getBillPaymentInquiry().setPayId(this.listInquiryResult.get(i + 1).getPayId());
                this.request.getBillPaymentInquiry().setBillId(this.listInquiryResult.get(i + 1).getBillId());
                this.request.getBillPaymentInquiry().setAmount(this.listInquiryResult.get(i + 1).getAmount());
                break;
            }
        }


        // For example, an amount of 950 shows the default invalid-amount alert and goes no
        // further. 1000 and above continue to the PIN step.
        if (this.request.getBillPaymentInquiry().getAmount() < 1000) {
            showInvalidMessage(MessageType.empty);
            return;
        } else {
            // Converting through Double and then longValue drops any fractional part before the
            // amount is stored on the request.
            request.setAmount(Double.valueOf(request.getBillPaymentInquiry().getAmount()).longValue());


            // The PIN screen is chosen by hardware. On PAX, an A80 whose external pinpad is
            // active, enabled and whose module test does not return -2 uses PinActivityExPinPad,
            // and any other PAX uses PinActivity. Non-PAX devices use Pin_newLand_Activity.
            if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.PAX) {

                // An A80 with an active, working external pinpad uses its own PIN activity
                if(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80") &&
                        MyApplication.getInstance().pinpadStatusMerchant== IBussines.PinpadStatus.Active &&
                        MyApplication.getInstance().isPinPadEnable &&
                        MyApplication.getInstance().pinPad.PP_Test_PinPad_Module() != -2){

                    NextState(PinActivityExPinPad.class.getName(),request);

                } else {
                    NextState(PinActivity.class.getName(), request);
                }

            } else {

                NextState(Pin_newLand_Activity.class.getName(), request);
            }
        }

    }

    private View.OnClickListener InquiryonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            inquiryClick();

        }
    };

    /**
     * Validates the entered number on the UI thread, then runs the network inquiry on a new
     * thread. A progress dialog stays up until the result is posted back.
     */
    private void inquiryClick() {
        // Stopping and then starting restarts the inactivity timeout on every inquiry attempt.
        stopTimer();
        startTimer();


        if (!isValidePhoneNumber(ed_phoneNumber.getText().toString())) {
            showInvalidMessage(MessageType.PhoneNumber);

        } else {
            // Clears the previous answer before the worker thread fills it again.
            listInquiryResult = null;


            // The progress dialog is not cancelable, so the user cannot interact until the
            // response handler dismisses it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    pDialog = new SweetAlertDialog(BillPaymentInquiryActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText(getString(R.string.alert_processing));
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            });

            // The controller call runs off the UI thread. Every view update afterwards is posted
            // back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    BillPaymentController controller = new BillPaymentController(BillPaymentInquiryActivity.this);

                    // Builds the full number: "09" plus 9 digits for Mci, or "0" plus 10 digits
                    // otherwise, giving 11 characters either way.
                    String phoneNumber = "";
                    if (request.getBillpaymentType() == BillpaymentType.Mci) {
                        phoneNumber = "09";
                        phoneNumber += ed_phoneNumber.getText().toString();
                    } else {
                        phoneNumber = "0";
                        phoneNumber += ed_phoneNumber.getText().toString();
                    }

                    listInquiryResult = controller.Inquiry(request, BillpaymentType.Mci, phoneNumber);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // An empty error message on the first entry means success. Each
                            // entry's amount then goes to the half or the final label, formatted
                            // with US grouping, for example 125000 becomes 125,000.
                            if (listInquiryResult.get(0).getErrorMessage().isEmpty()) {


                                for (BillPaymentInquiry item : listInquiryResult) {
                                    if (item.getInquiryType() == InquiryType.Half) {
                                        tv_amountHalf.setText(NumberFormat.getNumberInstance(Locale.US).format(item.getAmount()));
                                    } else {
                                        tv_amountFinish.setText(NumberFormat.getNumberInstance(Locale.US).format(item.getAmount()));
                                    }
                                }

                            }

                            // Set before the error check, so even a failed inquiry makes the next
                            // Enter press try payment.
                            hasInquiry = true;

                            pDialog.dismissWithAnimation();
                            linInquiry.setVisibility(View.VISIBLE);
                            // Both rows and the button are hidden first, then the half row and the
                            // button are shown again so that only the final row waits for its
                            // animation.
                            linHalf.setVisibility(View.GONE);
                            linFinish.setVisibility(View.GONE);
                            btnPayment.setVisibility(View.GONE);

                            linHalf.setVisibility(View.VISIBLE);
                            btnPayment.setVisibility(View.VISIBLE);

                            // A new response drops any earlier selection and highlighting, so the
                            // user must tap an option again before paying.
                            isOptionHalf = null;


                            linHalf.setBackgroundColor(Color.WHITE);
                            linFinish.setBackgroundColor(Color.WHITE);


                            imgHalf.setVisibility(View.INVISIBLE);
                            imgFinish.setVisibility(View.INVISIBLE);

                            // Starts the reveal chain: the half row slides in, and its listener
                            // brings in the final row and then the payment button.
                            TranslateAnimation slide = new TranslateAnimation(800, 0, 0, 0);
                            slide.setAnimationListener(animationListenerHalf);
                            slide.setDuration(500);
                            slide.setFillAfter(true);

                            linHalf.startAnimation(slide);


                            // Hides the soft keyboard that was opened for the number field.
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(ed_phoneNumber.getWindowToken(), 0);
                            // On error the results area is hidden again after the animation has
                            // started.
                            if (!listInquiryResult.get(0).getErrorMessage().isEmpty()) {

                                linInquiry.setVisibility(View.GONE);

                                // An error matching the generic failure string only shows an alert
                                // and stays on this screen. Any other error offers a confirm
                                // button that leaves the screen.
                                if (listInquiryResult.get(0).getErrorMessage().equals(getString(R.string.alert_prosess_isfailed))) {
                                    new SweetAlertDialog(BillPaymentInquiryActivity.this)
                                            .setTitleText(listInquiryResult.get(0).getErrorMessage())
                                            .show();
                                } else {

                                    try {

                                        new SweetAlertDialog(BillPaymentInquiryActivity.this)

                                                .setTitleText(listInquiryResult.get(0).getErrorMessage())
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {

                                                        // On PAX devices the magnetic reader is closed
                                                        // through the SDK before returning to the idle
                                                        // screen.
                                                        if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.PAX) {

                                                            MyApplication.getInstance().SDK.getPayment().CloseMag();

                                                        }
                                                        Intent intent;
                                                        intent = new Intent(BillPaymentInquiryActivity.this, IdleActivity.class);
                                                        // NEW_TASK together with CLEAR_TOP returns to
                                                        // IdleActivity and clears the activities above it if
                                                        // it is already on the stack.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);

                                                    }
                                                })
                                                .show();


                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Cancels the shimmer animation started in initContols and drops the reference.
        if (this.shimmer != null) {
            this.shimmer.cancel();
        }
        this.shimmer = null;

        // Clears the application-wide inquiry flag when this screen is destroyed. onPause clears
        // it too.
        MyApplication.getInstance().isBillPaymentInquiry = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        MyApplication.getInstance().isBillPaymentInquiry = false;
    }
}
