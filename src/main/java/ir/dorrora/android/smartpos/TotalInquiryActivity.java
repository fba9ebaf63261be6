/*
 * Lets the user pick a Solar Hijri date range, plus a time range when the detail mode is off, then
 * runs a total inquiry and prints or reports the result. One date picker and one time picker are
 * shared by the "from" and "to" fields, and the isFrom and isFromTime flags decide which field
 * gets each picked value. Accepting, by button or Enter, goes through isValidate and then enterOK.
 * enterOK converts the dates to Gregorian, packs the range into the request's additional data, and
 * calls the controller on a background thread. printProcess then handles the response on the UI
 * thread: it shows an error dialog, moves to IdleActivity, or prints. The rbShaparakDetail radio
 * decides whether times are shown, checked and sent.
 */
package ir.dorrora.android.smartpos;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.TotalInquiryController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Helper.GuidHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.InquiryType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;

import java.util.Calendar;

import saman.zamani.persiandate.PersianDate;

public class TotalInquiryActivity extends AppCompatActivity {

    RadioButton rbSumTotal, rbShaparakDetail;
    /**
     * isFrom and isFromTime pick the target field for the shared pickers.
     * isFirstTimeActivityLoaded is shared by both focus listeners, so only the first focus change
     * reaching either one is swallowed.
     */
    boolean isFrom = true, isFromTime = true, isFirstTimeActivityLoaded = true;
    PersianDatePickerDialog picker;
    TextView tv1, tv2;
    TimePickerDialog Tp;
    /**
     * These hold today's date, first in Gregorian and then, after initCurrentDate, in the Persian
     * calendar. initView and initDataPicker read them.
     */
    int day, month, year;
    BootstrapButton btnAccept, btnCancel;
    EditText editTextDateFrom, editTextDateTo, editTextTimeFrom, editTextTimeTo;
    SweetAlertDialog pDialog;
    /**
     * Opens the shared date picker when a date field gains focus, after first marking which field
     * should receive the picked date.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The first focus event after creation, on whichever field gets it, is ignored and
            // clears the flag, so no picker pops up without user action.
            if (isFirstTimeActivityLoaded) {
                isFirstTimeActivityLoaded = false;
                return;
            }
            switch (v.getId()) {
                case R.id.etDateFrom2:
                    if (hasFocus) {
                        isFrom = true;
                        picker.show();
                    }
                    break;
                case R.id.etDateTo2:
                    if (hasFocus) {
                        isFrom = false;
                        picker.show();
                    }
                    break;
            }
        }
    };
    private final View.OnFocusChangeListener onFocusChangeListenerTimer = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (isFirstTimeActivityLoaded) {
                isFirstTimeActivityLoaded = false;
                return;
            }
            switch (v.getId()) {
                case R.id.etTimeFrom2:
                    if (hasFocus) {
                        isFromTime = true;
                        Tp.show();
                    }
                    break;
                case R.id.etTimeTo2:
                    if (hasFocus) {
                        isFromTime = false;
                        Tp.show();
                    }
                    break;
            }
        }
    };
    /**
     * A tap on a field that already has focus causes no focus change, so this click handler opens
     * the picker in that case too.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.etDateFrom2:
                    if (editTextDateFrom.isFocusable()) {
                        isFrom = true;
                        picker.show();
                    }
                    break;
                case R.id.etDateTo2:
                    if (editTextDateTo.isFocusable()) {
                        isFrom = false;
                        picker.show();
                    }
                    break;
            }
        }
    };
    /**
     * Receives the picked date and writes it into the "from" or "to" date field, chosen by isFrom.
     */
    private final Listener onclickPersianCalendar = new Listener() {
        @Override
        public void onDateSelected(PersianCalendar persianCalendar) {
            // String.format uses the default locale and may render non-ASCII digits. The
            // conversion maps them back before padding, e.g. 1402/7/5 becomes 1402/07/05.
            String date = String.format("%d/%d/%d", persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
            date = convertPersianTextToEnglish(date);
            date = addZeroToDate(date);
            if (isFrom) {
                editTextDateFrom.setText(date);
            } else {
                editTextDateTo.setText(date);
            }
            // Moving focus off the field lets a later tap on it produce a fresh focus change,
            // which opens the picker again.
            btnAccept.requestFocus();
        }

        @Override
        public void onDisimised() {
        }
    };
    private final View.OnClickListener onClickListenerTimer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.etTimeFrom2:
                    if (editTextTimeFrom.isFocusable()) {
                        isFromTime = true;
                        Tp.show();
                    }
                    break;
                case R.id.etTimeTo2:
                    if (editTextTimeTo.isFocusable()) {
                        isFromTime = false;
                        Tp.show();
                    }
                    break;
            }
        }
    };
    /**
     * Writes the picked time into the field chosen by isFromTime, zero-padded: hour 9 and minute 5
     * give "9:5", which becomes "09:05".
     */
    private final TimePickerDialog.OnTimeSetListener onClickTime = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String time = hourOfDay + ":" + minute;
            time = convertPersianTextToEnglish(time);
            time = addZeroToTime(time);
            // Forces left-to-right display, so the hour stays on the left even under a
            // right-to-left layout.
            editTextTimeFrom.setTextDirection(View.TEXT_DIRECTION_LTR);
            editTextTimeTo.setTextDirection(View.TEXT_DIRECTION_LTR);
            if (isFromTime) {
                editTextTimeFrom.setText(time);
            } else {
                editTextTimeTo.setText(time);
            }
            btnAccept.requestFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_total_inquiry);
        getWindow().addFlags(3);
        getWindow().addFlags(5);
        // initCurrentDate has to run before initView and initDataPicker, because both read day,
        // month and year.
        initCurrentDate();
        initView();
        initDataPicker();
        initTimerPicker();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back and Enter act on key-up and return false. Enter runs the same path as
                // clickOK.
                enterBack();
                return false;
            case KeyEvent.KEYCODE_ENTER:
                enterOK();
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }

    }

    /**
     * Takes today's Gregorian date and replaces day, month and year with the matching Solar Hijri
     * values.
     */
    private void initCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so one is added to get the 1–12 month that initGrgDate
        // takes.
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        PersianDate pDate = new PersianDate();
        pDate = pDate.initGrgDate(year, month, day, 0, 0, 0);
        day = pDate.getShDay();
        month = pDate.getShMonth();
        year = pDate.getShYear();
    }

    /**
     * Binds the views, hides the cursor and soft keyboard on the picker-driven fields, and fills
     * in the defaults: today for both dates, and 00:00 to 23:59 for the times. It also wires the
     * listeners.
     */
    private void initView() {
        editTextDateFrom = (EditText) findViewById(R.id.etDateFrom2);
        editTextDateTo = (EditText) findViewById(R.id.etDateTo2);
        editTextTimeFrom = (EditText) findViewById(R.id.etTimeFrom2);
        editTextTimeTo = (EditText) findViewById(R.id.etTimeTo2);
        editTextDateFrom.setCursorVisible(false);
        editTextDateTo.setCursorVisible(false);
        editTextTimeFrom.setCursorVisible(false);
        editTextTimeTo.setCursorVisible(false);
        tv1 = (TextView) findViewById(R.id.tvForTime2);
        tv2 = (TextView) findViewById(R.id.tvForTime3);
        rbSumTotal = (RadioButton) findViewById(R.id.rbSumTotal);
        rbShaparakDetail = (RadioButton) findViewById(R.id.rbShaparakDetail);
        // Detail mode hides the time fields and their labels. enterOK then sends 000000 for both
        // times, and isValidate skips the time-order check.
        rbShaparakDetail.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked == true) {
                editTextTimeFrom.setVisibility(View.GONE);
                editTextTimeTo.setVisibility(View.GONE);
                tv1.setVisibility(View.GONE);
                tv2.setVisibility(View.GONE);
            } else {
                editTextTimeFrom.setVisibility(View.VISIBLE);
                editTextTimeTo.setVisibility(View.VISIBLE);
                tv1.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.VISIBLE);
            }
        });
        // setShowSoftInputOnFocus needs API 21 or later. Below that, the keyboard may still appear
        // on focus.
        if (Build.VERSION.SDK_INT >= 21) {
            editTextDateFrom.setShowSoftInputOnFocus(false);
            editTextDateTo.setShowSoftInputOnFocus(false);
            editTextTimeTo.setShowSoftInputOnFocus(false);
            editTextTimeFrom.setShowSoftInputOnFocus(false);
        }
        String date = String.format("%d/%d/%d", year, month, day);
        date = convertPersianTextToEnglish(date);
        date = addZeroToDate(date);
        editTextDateFrom.setText(date);
        editTextDateTo.setText(date);
        editTextTimeFrom.setText("00:00");
        editTextTimeTo.setText("23:59");
        editTextDateFrom.setOnFocusChangeListener(onFocusChangeListener);
        editTextDateTo.setOnFocusChangeListener(onFocusChangeListener);
        editTextTimeFrom.setOnFocusChangeListener(onFocusChangeListenerTimer);
        editTextTimeTo.setOnFocusChangeListener(onFocusChangeListenerTimer);
        editTextDateTo.setOnClickListener(onClickListener);
        editTextDateFrom.setOnClickListener(onClickListener);
        editTextTimeFrom.setOnClickListener(onClickListenerTimer);
        editTextTimeTo.setOnClickListener(onClickListenerTimer);
        btnAccept = (BootstrapButton) findViewById(R.id.btnAccept2);
        btnCancel = (BootstrapButton) findViewById(R.id.btnCancel2);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterBack();
            }
        });
        btnAccept.requestFocus();
    }

    /**
     * Pads every one-character part between slashes with a leading zero and rejoins them.
     * "1402/7/5" gives "1402/07/05", and an empty string stays empty.
     */
    private String addZeroToDate(String date) {
        String[] temp = date.split("/");
        String newDate = "";
        for (int i = 0; i < temp.length; i++) {
            if (temp[i].length() == 1)
                temp[i] = "0" + temp[i];
            newDate += temp[i];
            if (i != temp.length - 1)
                newDate += "/";
        }
        return newDate;
    }

    /**
     * Works like addZeroToDate but splits on colons. The length test uses the trimmed part, while
     * the zero is added to the untrimmed part.
     */
    private String addZeroToTime(String time) {
        String[] temp = time.split(":");
        StringBuilder newTime = new StringBuilder();
        for (int i = 0; i < temp.length; i++) {
            if (temp[i].trim().length() == 1)
                temp[i] = "0" + temp[i];
            newTime.append(temp[i]);
            if (i != temp.length - 1)
                newTime.append(":");
        }
        return newTime.toString();
    }

    /**
     * Builds the single date dialog once, opening on today's Persian date and limited to Persian
     * years 1300 to 1800. Results go to onclickPersianCalendar.
     */
    private void initDataPicker() {
        PersianCalendar now = new PersianCalendar();
        now.setPersianDate(year, month, day); // initialise according to your current date
        picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("تایید")
                .setNegativeButton("انصراف")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setInitDate(now)
                .setMaxYear(1800)
                .setMinYear(1300)
                .setActionTextColor(Color.GRAY)
                .setListener(onclickPersianCalendar);
    }

    /**
     * Builds the single 24-hour time dialog, starting at the current time, with a transparent
     * window background.
     */
    private void initTimerPicker() {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        Tp = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, onClickTime, hour, minute, true);
        Tp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Tp.setTitle("ساعت");
        Tp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Only key-up events are handled. Returning false lets the dialog's own key
                // handling still run.
                if (event.getAction() != KeyEvent.ACTION_UP)
                    return false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        Tp.dismiss();
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Tries Integer.parseInt on each character. It accepts Unicode decimal digits, so a Persian
     * digit parses to its value and is rewritten as an ASCII digit. Characters that fail to parse,
     * such as '/' or ':', are copied unchanged.
     */
    private String convertPersianTextToEnglish(String persianDigit) {
        char[] persianDigits = persianDigit.toCharArray();
        String englishDigit = "";

        for (char c : persianDigits) {
            try {
                int value = Integer.parseInt(String.valueOf(c));
                englishDigit += convertPersianTextToEnglish(value);

            } catch (Exception e) {
                englishDigit += c;
            }
        }
        return englishDigit;
    }

    /**
     * Maps a value from 0 to 9 to its ASCII digit. The caller only ever passes single-digit
     * values, so the default case covers only 9.
     */
    private String convertPersianTextToEnglish(int digit) {
        switch (digit) {
            case 0:
                return "0";
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "4";
            case 5:
                return "5";
            case 6:
                return "6";
            case 7:
                return "7";
            case 8:
                return "8";
            default:
                return "9";
        }

    }

    /**
     * The public signature with a View parameter lets this be bound as a click handler. It does
     * nothing beyond enterOK.
     */
    public void clickOK(View v) {
        enterOK();
    }

    /**
     * Stops early on failed validation. Otherwise it shows a progress dialog that cannot be
     * cancelled, builds the request, and runs the inquiry off the UI thread.
     */
    private void enterOK() {
        if (!isValidate())
            return;
        pDialog = new SweetAlertDialog(TotalInquiryActivity.this,
                SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper()
                .setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.alert_print_processing_For_TotalInquiry_just_success));
        pDialog.setCancelable(false);
        pDialog.show();
        DateConverter date = new DateConverter();
        Request request = new Request();
        request.setSessionId(GuidHelper.getInstance().GenerateSession());
        String[] dateTo = editTextDateTo.getText().toString().split("/");
        String[] dateFrom = editTextDateFrom.getText().toString().split("/");
        // Month and day are padded in place before conversion, so each array holds text like
        // "1402","07","05".
        generateDateForZero(dateFrom);
        generateDateForZero(dateTo);
        String[] timeTo = editTextTimeTo.getText().toString().split(":");
        String[] timeFrom = editTextTimeFrom.getText().toString().split(":");
        date.persianToGregorian(dateFrom[0], dateFrom[1], dateFrom[2]);
        dateFrom[0] = date.getYear();
        dateFrom[1] = date.getMonth();
        dateFrom[2] = date.getDay();
        // The "from" Gregorian date is put together by joining the year, month and day strings
        // from DateConverter.
        String newMilliDate = dateFrom[0] + dateFrom[1] + dateFrom[2];
        // Times are sent as HHmmss. For example, "9:30" gives "093000", while detail mode leaves
        // the time at "000000".
        String Timefrom = "000000";
        if (!rbShaparakDetail.isChecked()) {
            Timefrom = addZero(timeFrom[0].trim()) + addZero(timeFrom[1].trim()) + "00";
        }
        // The same DateConverter is reused, so the "from" parts must be read out before this
        // second conversion overwrites them.
        date.persianToGregorian(dateTo[0], dateTo[1], dateTo[2]);
        dateTo[0] = date.getYear();
        dateTo[1] = date.getMonth();
        dateTo[2] = date.getDay();
        String newMilliDateTo = dateTo[0] + dateTo[1] + dateTo[2];
        String timeTo1 = "000000";
        if (!rbShaparakDetail.isChecked()) {
            timeTo1 = addZero(timeTo[0].trim()) + addZero(timeTo[1].trim()) + "00";
        }
        // The layout is fromDate+fromTime, a colon, toDate+toTime, then "/1" for the summary mode
        // or "/0" for the detail mode. The summary mode over a full day ends
        // "...000000:...235900/1".
        request.setAdditionalData((newMilliDate + Timefrom + ":" + newMilliDateTo + timeTo1) + (!rbShaparakDetail.isChecked() ? "/1" : "/0"));
        TotalInquiryController controller = new TotalInquiryController(this);
        controller.inquiryType = InquiryType.NormalBuy;
        // The dialog is captured in a local, so the finally block dismisses this call's dialog
        // even if pDialog is later replaced.
        SweetAlertDialog progressDialog = pDialog;
        new Thread(() -> {
            try {
                Response totalResponse = controller.DoWork(request);
                // A success whose second colon-separated field of the additional data is "0" leads
                // to a second inquiry. It uses the same request and the ShenaseDar type, and its
                // response replaces the first one.
                if (totalResponse.getResponseCode() == 0 && totalResponse.getAdditionalData().split(":")[1].equalsIgnoreCase("0")) {
                    controller.inquiryType = InquiryType.ShenaseDar;
                    totalResponse = controller.DoWork(request);
                }
                Response finalResponse = totalResponse;
                runOnUiThread(() -> printProcess(finalResponse));
            } catch (Exception e) {
                // After an exception printProcess is not called. Only the progress dialog is
                // closed, in finally, and the activity stays open.
                CustomLogger.get_Instance().Error(e);
            } finally {
                runOnUiThread(progressDialog::dismiss);
            }
        }).start();
    }

    /**
     * Runs on the UI thread. The runOnUiThread calls inside therefore run their blocks at once.
     * Codes 111111, 4444 and 30 each show a dialog whose confirm closes the activity.
     */
    private void printProcess(final Response totalResponse) {
        Log.d("totalResponse", String.valueOf(totalResponse.getResponseCode()));
        if (totalResponse.getResponseCode() == 111111) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SweetAlertDialog(TotalInquiryActivity.this).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            finish();
                        }
                    }).setTitleText(totalResponse.getResponseDescription()).show();
                }
            });
            return;
        }
        if (totalResponse.getResponseCode() == 4444) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SweetAlertDialog dialog = new SweetAlertDialog(TotalInquiryActivity.this, SweetAlertDialog.ERROR_TYPE);
                    dialog.setCancelable(false);
                    dialog.setTitleText("تراکنش مربوطه به علت مشکل ارتباطی با خطا مواجه گردید");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                        }
                    });
                }
            });
            return;
        }
        if (totalResponse.getResponseCode() == 30) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SweetAlertDialog dialog = new SweetAlertDialog(TotalInquiryActivity.this, SweetAlertDialog.ERROR_TYPE);
                    dialog.setCancelable(false);
                    dialog.setTitleText("تراکنش مربوطه با خطا مواجه گردید.(پاسخ ۳۰)");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            finish();
                        }
                    });
                }
            });
            return;
        }
        // Codes above 99 other than 111111 and 4444 go to IdleActivity with a generic error
        // message. Code 0 either prints or warns that nothing was found. Any other code, such as 5
        // or a negative value, shows an error dialog that includes the code.
        if (totalResponse.getResponseCode() > 99) {
            NextState(IdleActivity.class.getName(), null, "خطا در تراکنش");
        } else if (totalResponse.getResponseCode() == 0) {
            // This uses the same "0" test as the retry in enterOK, now applied to the final
            // response. Its warning dialog has no confirm listener, so the activity stays open.
            if (totalResponse.getAdditionalData().split(":")[1].equalsIgnoreCase("0")) {
                SweetAlertDialog dialog = new SweetAlertDialog(TotalInquiryActivity.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setCancelable(false);
                dialog.setTitleText("تراکنشی یافت نشد");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                // The Persian date and time text from the fields goes to the printout, not the
                // Gregorian values that were sent.
                goForPrint(totalResponse, editTextDateFrom.getText().toString(), editTextDateTo.getText().toString(), editTextTimeFrom.getText().toString(), editTextTimeTo.getText().toString());
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SweetAlertDialog dialog = new SweetAlertDialog(TotalInquiryActivity.this, SweetAlertDialog.ERROR_TYPE);
                    dialog.setCancelable(false);
                    dialog.setTitleText("تراکنش مربوطه با خطا مواجه گردید." + "(" + totalResponse.getResponseCode() + ")");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Print returns a status code. printerMessage stays silent on 0 and shows any other code as an
     * error, using the text from statusCode2Str.
     */
    private void goForPrint(Response totalResponse, String dateFrom, String dateTo, String timeFrom, String timeTo) {
        int result = new PrintController(this).Print(totalResponse, rbShaparakDetail.isChecked(), dateFrom, dateTo, timeFrom, timeTo);
        printerMessage(BaseActivity.MessageShowType.dialog, new PrintController(this), result);
    }

    public void printerMessage(final BaseActivity.MessageShowType messageShowType, PrintController printerController, int result) {
        if (result == 0)
            return;
        String message = PrintController.statusCode2Str(result);
        Message.getInstance().showMessage(this, Message.MessageType.error, message);
    }

    /**
     * Starts the activity named by its class name with NEW_TASK and CLEAR_TOP. It attaches msg
     * unless msg is empty or "Success", and attaches request only when it is non-null.
     */
    public void NextState(String activityName, Request request, String msg) {
        try {
            Intent intent;
            Class<?> c = Class.forName(activityName);
            intent = new Intent(this, c);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!TextUtils.isEmpty(msg)) {
                if (!msg.equals("Success"))
                    intent.putExtra("msg", msg);
            }
            if (request != null) {
                intent.putExtra("request", request);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } catch (Exception e) {
            CustomLogger.get_Instance().Error("BaseController", "activity", e);
        } finally {
            // finish runs in finally, so this activity closes even when the class lookup or the
            // start fails and the error is only logged.
            finish();
        }
    }

    /**
     * Left-pads to two characters: "7" gives "07", "12" stays "12", and "" gives "0".
     */
    private String addZero(String s) {
        if (s.length() < 2)
            return "0" + s;
        else
            return s;
    }

    private void enterBack() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the references to both dialogs when the activity is destroyed.
        picker = null;
        Tp = null;
        super.onDestroy();
    }

    /**
     * Returns false after showing a message for the first failed rule, or after logging any
     * exception, such as text that doesn't parse. Otherwise it returns true.
     */
    private boolean isValidate() {
        try {
            String[] dateTo = editTextDateTo.getText().toString().split("/");
            String[] dateFrom = editTextDateFrom.getText().toString().split("/");
            generateDateForZero(dateFrom);
            generateDateForZero(dateTo);
            // After padding, each date compares as a yyyyMMdd integer, e.g. 1402/7/5 becomes
            // 14020705. So a plain integer comparison orders the dates.
            int dateToValue = Integer.parseInt(dateTo[0] + dateTo[1] + dateTo[2]);
            int dateFromValue = Integer.parseInt(dateFrom[0] + dateFrom[1] + dateFrom[2]);
            if (dateFromValue > dateToValue) {
                String errorMessage = getString(R.string.alert_datefrom_can_not_less_than_dateto);
                Message.getInstance().showMessage(this, Message.MessageType.error, errorMessage);
                return false;
            }
            // In detail mode the 30-day check runs first with its own message. It shows that
            // message instead of the general one.
            if (rbShaparakDetail.isChecked()) {
                if (!max30DaysIsValid(dateTo[0], dateFrom[0], dateTo[1], dateFrom[1], dateTo[2], dateFrom[2])) {
                    String errorMessage = getString(R.string.alert_datefrom_must_be_equal_with_dateto);
                    Message.getInstance().showMessage(this, Message.MessageType.error, errorMessage);
                    return false;
                }
            }
            if (!max30DaysIsValid(dateTo[0], dateFrom[0], dateTo[1], dateFrom[1], dateTo[2], dateFrom[2])) {
                String errorMessage = getString(R.string.alert_max_defference_day);
                Message.getInstance().showMessage(this, Message.MessageType.error, errorMessage);
                return false;
            }
            if (!max6MonthIsValid(dateFromValue)) {
                String errorMessage = getString(R.string.alert_max_defference_month);
                Message.getInstance().showMessage(this, Message.MessageType.error, errorMessage);
                return false;
            }
            String timeTo = editTextTimeTo.getText().toString();
            String timeFrom = editTextTimeFrom.getText().toString();
            String[] timeToValue = timeTo.split(":");
            String[] timeFromValue = timeFrom.split(":");
            // Times compare as HHmm integers: "09:30" gives 930 and "23:59" gives 2359. Time order
            // only matters when both dates are the same.
            int dateToTime = Integer.parseInt((timeToValue[0].trim() + timeToValue[1].trim()));
            int dateFromTime = Integer.parseInt((timeFromValue[0].trim() + timeFromValue[1].trim()));
            if (dateFromValue == dateToValue && dateFromTime > dateToTime) {
                if (!rbShaparakDetail.isChecked()) {
                    String errorMessage = getString(R.string.alert_timefrom_can_not_less_than_timeto);
                    Message.getInstance().showMessage(this, Message.MessageType.error, errorMessage);
                    return false;
                }
            }
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
            return false;
        }
        return true;
    }

    /**
     * Builds the threshold from today's Persian date minus six months and accepts the start date
     * only if it is on or after that threshold. Today 1402/03/15 gives 14010915, and today
     * 1402/08/05 gives 14020205.
     */
    private boolean max6MonthIsValid(int dateFromValue) {
        boolean result = false;
        PersianCalendar now = new PersianCalendar();
        String date = String.format("%d/%d/%d", now.getPersianYear(), now.getPersianMonth(), now.getPersianDay());
        date = convertPersianTextToEnglish(date);
        String[] temp = date.split("/");
        generateDateForZero(temp);
        int year = Integer.parseInt(temp[0]);
        int month = Integer.parseInt(temp[1]);
        // The day is kept as text, already padded, so it adds two digits to the yyyyMMdd
        // threshold.
        String day = temp[2];
        // Month 6 or lower wraps into the year before: month 3 becomes month 9 of year minus one.
        if (month - 6 <= 0) {
            year--;
            month = month + 6;
        } else {
            month = month - 6;
        }
        String newDate;
        String newMonth = "";
        if (month < 10)
            newMonth = "0" + month;
        else
            newMonth = String.valueOf(month);
        newDate = String.valueOf(year) + newMonth + day;
        if (Integer.parseInt(newDate) <= dateFromValue)
            result = true;
        return result;
    }

    /**
     * Estimates the span in days from the part-by-part differences. Whole months count 31 days
     * when the "to" month is from 2 to 7, and 30 otherwise. From 1402/06/25 to 1402/07/10 gives
     * 1*31 + (10-25) = 16, which is accepted.
     */
    private boolean max30DaysIsValid(String dateToYear, String dateFromYear, String dateToMonth, String dateFromMonth, String dateToDay, String dateFromDay) {
        int day = Integer.parseInt(dateToDay) - Integer.parseInt(dateFromDay);
        int month = (Integer.parseInt(dateToMonth) - Integer.parseInt(dateFromMonth));
        int year = Integer.parseInt(dateToYear) - Integer.parseInt(dateFromYear);
        int totalDay;
        // Years are folded into months first, so a span that crosses a year boundary still gives a
        // small month difference. From 1401/12/20 to 1402/01/05 gives 1*30 - 15 = 15.
        month += (year) * 12;
        totalDay = (Integer.parseInt(dateToMonth) <= 7 && Integer.parseInt(dateToMonth) > 1) ? month * (31) : month * (30);
        totalDay += day;
        if (totalDay <= 30)
            return true;
        else
            return false;
    }

    /**
     * Pads the month and day entries of the array in place and leaves the year untouched. If the
     * array is too short, the error is logged and swallowed. It may then be only partly padded,
     * and the caller's later indexing fails.
     */
    private void generateDateForZero(String[] date) {
        try {
            if (date[1].length() == 1)
                date[1] = "0" + date[1];
            if (date[2].length() == 1)
                date[2] = "0" + date[2];
        } catch (Exception e) {
            CustomLogger.get_Instance().Error("FilterActivity", "generateDateForZero", e);
        }
    }
}
