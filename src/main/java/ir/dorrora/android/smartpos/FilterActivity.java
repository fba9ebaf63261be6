/*
 * Lets the user pick a Persian-calendar date range, a time-of-day range and a transaction status,
 * then hands them back to the calling activity as a DailyDateFilterItems extra named "result". At
 * startup, today's Persian date and the range 00:00 to 23:59 are written into four EditText fields
 * that act as triggers, not text inputs. A click or focus on one of them opens a single shared
 * date dialog or a single shared time dialog, and isFrom and isFromTime decide which field
 * receives the pick. Accepting (clickOK or Enter key up) runs isValidate, parses the fields, adds
 * Gregorian equivalents and finishes with RESULT_OK. Cancelling (clickCancel or Back) finishes
 * with RESULT_CANCELED.
 */
package ir.dorrora.android.smartpos;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.TransactionStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import saman.zamani.persiandate.PersianDate;

public class FilterActivity extends AppCompatActivity {
    /**
     * Static, so the last chosen status outlives this activity instance and preselects the
     * matching radio button the next time initRadioButtonDialog runs in the same process.
     */
    private static TransactionStatus transactionStatus = TransactionStatus.All;
    EditText editTextTimeTo;
    EditText editTextDateTo;
    EditText editTextTimeFrom;
    EditText editTextDateFrom;
    PersianDatePickerDialog picker;
    TimePickerDialog Tp;
    /**
     * After initCurrentDate these hold today's date as Persian year, month and day; initView and
     * initDataPicker read them to seed the fields and the date dialog.
     */
    int day, mounth, year;
    /**
     * Targets for the shared dialogs: true sends the next pick to the From field, false to the To
     * field; the click and focus listeners set them just before showing a dialog.
     */
    boolean isFrom = true;
    boolean isFromTime = true;
    /**
     * Shared by both focus listeners: the first focus change from any of the four fields is
     * swallowed and clears this flag, so only later focus changes open a picker.
     */
    boolean isFirstTimeActivityLoaded = true;
    BootstrapButton btnaccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FEATURE_NO_TITLE has to be requested before setContentView, since Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_filter);
        // initCurrentDate must come first because initView and initDataPicker read year, mounth
        // and day.
        initCurrentDate();
        initView();
        initDataPicker();
        initTimerPicker();
        initRadioButtonDialog();
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // Back key up cancels and Enter key up accepts, each returning false after the activity is
        // finished; other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                enterBack();
                return false;
            case KeyEvent.KEYCODE_ENTER:
                enterOK();
                return false;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);

    }

    private void initView() {

        editTextDateFrom = (EditText) findViewById(R.id.etDateFrom);
        editTextDateTo = (EditText) findViewById(R.id.etDateTo);
        editTextTimeFrom = (EditText) findViewById(R.id.etTimeFrom);
        editTextTimeTo = (EditText) findViewById(R.id.etTimeTo);
        editTextDateFrom.setCursorVisible(false);
        editTextDateTo.setCursorVisible(false);
        editTextTimeFrom.setCursorVisible(false);
        editTextTimeTo.setCursorVisible(false);
        // setShowSoftInputOnFocus exists only from API 21; together with the hidden cursor it
        // keeps the on-screen keyboard from appearing, so values arrive through the dialogs.
        if (Build.VERSION.SDK_INT >= 21) {
            editTextDateFrom.setShowSoftInputOnFocus(false);
            editTextDateTo.setShowSoftInputOnFocus(false);
            editTextTimeTo.setShowSoftInputOnFocus(false);
            editTextTimeFrom.setShowSoftInputOnFocus(false);
        }

        // String.format uses the default locale, which may produce non-ASCII digits, so the result
        // is normalized; e.g. 1402, 3, 5 gives "1402/3/5" with no zero padding, which isValidate
        // pads later.
        String finalDate = String.format("%d/%d/%d", year, mounth, day);
        finalDate = convertPersianTextToEnglish(finalDate);
        editTextDateFrom.setText(finalDate);
        editTextDateTo.setText(finalDate);
        // The default range covers the whole day; these strings have no spaces around ':', while
        // onTimeSet writes "H : m", and both forms parse after split and trim.
        editTextTimeFrom.setText("00:00");
        editTextTimeTo.setText("23:59");

        // Both focus and click listeners are attached: focus opens a picker when focus moves into
        // a field, and a click reopens it when the field already has focus.
        editTextDateFrom.setOnFocusChangeListener(onFocusChangeListener);
        editTextDateTo.setOnFocusChangeListener(onFocusChangeListener);
        editTextTimeFrom.setOnFocusChangeListener(onFocusChangeListenerTimer);
        editTextTimeTo.setOnFocusChangeListener(onFocusChangeListenerTimer);
        editTextDateTo.setOnClickListener(onClickListener);
        editTextDateFrom.setOnClickListener(onClickListener);
        editTextTimeFrom.setOnClickListener(onClickListenerTimer);
        editTextTimeTo.setOnClickListener(onClickListenerTimer);
        btnaccept = (BootstrapButton) findViewById(R.id.btnaccept);
        // Puts initial focus on the accept button rather than on one of the date or time fields.
        btnaccept.requestFocus();

    }

    private void initCurrentDate() {

        // Reads today's Gregorian date (Calendar.MONTH is zero-based, hence +1), converts it to
        // Persian, and overwrites the same three fields with the Persian values.
        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        mounth = c.get(Calendar.MONTH) + 1;
        year = c.get(Calendar.YEAR);
        PersianDate persianDate = new PersianDate().initGrgDate(year, mounth, day, 0, 0, 0);
        day = persianDate.getShDay();
        mounth = persianDate.getShMonth();
        year = persianDate.getShYear();

    }

    /**
     * Pads month and day (indexes 1 and 2) to two digits in place, e.g. {"1402","3","5"} becomes
     * {"1402","03","05"}; an array with fewer than three parts throws, which is logged and leaves
     * the array as it was.
     */
    private void genaretDateForZero(String[] dt) {
        try {
            if (dt[1].length() == 1)
                dt[1] = "0" + dt[1];
            if (dt[2].length() == 1)
                dt[2] = "0" + dt[2];
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error("FilterActivity", "genaretDateForZero", ex);
        }
    }

    /**
     * Dates are compared as yyyyMMdd integers and times as minutes since midnight; times matter
     * only when both dates are equal. Any failure returns false.
     */
    private boolean isValidate() {
        try {

            String[] dtTO = editTextDateTo.getText().toString().split("/");
            String[] dtFrom = editTextDateFrom.getText().toString().split("/");
            genaretDateForZero(dtFrom);
            genaretDateForZero(dtTO);
            // Concatenating the padded parts gives a number that sorts like the date, e.g.
            // 1402/3/5 gives 14020305 and 1402/12/1 gives 14021201.
            int Sto = Integer.parseInt(dtTO[0] + dtTO[1] + dtTO[2]);
            int Sfrom = Integer.parseInt(dtFrom[0] + dtFrom[1] + dtFrom[2]);
            if (Sfrom > Sto) {
                String message = getString(R.string.alert_datefrom_can_not_less_than_dateto);
                Message.getInstance().showMessage(this, Message.MessageType.error, message);
                return false;
            }
            // Splitting "9 : 5" on ':' leaves spaces around the parts, which trim removes, giving
            // 9*60+5 = 545.
            String[] dtTimeTo = editTextTimeTo.getText().toString().split(":");
            String[] dtTimeFrom = editTextTimeFrom.getText().toString().split(":");
            // minutes since midnight
            int TimeTo = Integer.parseInt(dtTimeTo[0].trim()) * 60 + Integer.parseInt(dtTimeTo[1].trim());
            int TimeFrom = Integer.parseInt(dtTimeFrom[0].trim()) * 60 + Integer.parseInt(dtTimeFrom[1].trim());
            // When the dates differ, date order alone decides; e.g. 1402/3/5 23:00 to 1402/3/6
            // 01:00 passes even though 23:00 is later than 01:00.
            if (Sfrom == Sto) {
                if (TimeFrom > TimeTo) {
                    String message = getString(R.string.alert_timefrom_can_not_less_than_timeto);
                    Message.getInstance().showMessage(this, Message.MessageType.error, message);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
            return false;
        }
    }

    /**
     * One dialog instance serves both date fields; it opens on today's Persian date, allows years
     * 1300 to 1800, and onclickPersiancalendr writes the pick into the field chosen by isFrom.
     */
    private void initDataPicker() {
        PersianCalendar initDate = new PersianCalendar();
        initDate.setPersianDate(year, mounth, day);

        picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("تایید")
                .setNegativeButton("انصراف")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setInitDate(initDate)
                .setMaxYear(1800)
                .setMinYear(1300)
                .setActionTextColor(Color.GRAY)
                .setListener(onclickPersiancalendr);

    }

    private void initTimerPicker() {
        Calendar cc = Calendar.getInstance();
        // One 24-hour TimePickerDialog serves both time fields; it starts at the wall-clock time
        // when it is created, not at a field's current value, and onClickTime writes the pick into
        // the field chosen by isFromTime.
        Tp = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, onClickTime, cc.get(Calendar.HOUR_OF_DAY), cc.get(Calendar.MINUTE), true);
        Tp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Tp.setTitle("ساعت");
        Tp.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // On key up, Back dismisses the time dialog; every path returns false, so the
                // dialog's own key handling still runs.
                if ((event.getAction() == KeyEvent.ACTION_UP)) {

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            Tp.dismiss();
                            return false;
                        case KeyEvent.KEYCODE_ENTER:
                            return false;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds three radio buttons for All, Success and Failed, checks the one matching the static
     * transactionStatus, and attaches the change listener only after all buttons are added, so the
     * initial check does not fire it.
     */
    private void initRadioButtonDialog() {
        List<String> listType = new ArrayList<>();
        listType.add(getResources().getString(R.string.lbl_all));
        listType.add(getResources().getString(R.string.lbl_success));
        listType.add(getResources().getString(R.string.lbl_failed));

        RadioGroup layout = (RadioGroup) findViewById(R.id.radio_group);
        layout.removeAllViews();
        for (int i = 0; i < listType.size(); i++) {
            RadioButton rbn = new RadioButton(this);
            rbn.setText(listType.get(i));
            rbn.setTextSize(20);
            // Ids start at 1, and the listener below maps them back: 1 is All, 2 is Success, 3 is
            // Failed, and any other id falls back to All.
            rbn.setId(i + 1);
            if (transactionStatus == TransactionStatus.All && i == 0) {
                rbn.setChecked(true);
                layout.setOnCheckedChangeListener(null);
            } else if (transactionStatus == TransactionStatus.Success && i == 1) {
                rbn.setChecked(true);
                layout.setOnCheckedChangeListener(null);
            } else if (transactionStatus == TransactionStatus.Failed && i == 2) {
                rbn.setChecked(true);
                layout.setOnCheckedChangeListener(null);
            }
            rbn.setLayoutParams(new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            RadioGroup.LayoutParams layP = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            layP.gravity = Gravity.CENTER;
            layout.setLayoutParams(layP);
            layout.addView(rbn);
        }
        layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case 1:
                        transactionStatus = TransactionStatus.All;
                        break;
                    case 2:
                        transactionStatus = TransactionStatus.Success;
                        break;
                    case 3:
                        transactionStatus = TransactionStatus.Failed;
                        break;
                    default:
                        transactionStatus = TransactionStatus.All;
                        break;
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // isFrom is set before show so that onDateSelected writes to the field that was
            // clicked.
            if (v.getId() == R.id.etDateFrom && editTextDateFrom.isFocusable()) {
                isFrom = true;
                picker.show();
            } else if (v.getId() == R.id.etDateTo && editTextDateTo.isFocusable()) {
                isFrom = false;
                picker.show();
            }

        }
    };
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (isFirstTimeActivityLoaded) {
                isFirstTimeActivityLoaded = false;
                return;
            }

            if (v.getId() == R.id.etDateFrom && hasFocus == true) {
                isFrom = true;
                picker.show();
            } else if (v.getId() == R.id.etDateTo && hasFocus == true) {
                isFrom = false;
                picker.show();
            }
        }
    };
    /**
     * Formats the picked Persian date as y/m/d without padding, normalizes its digits and writes
     * it to the From or To date field according to isFrom; dismissing the dialog changes nothing.
     */
    private ir.hamsaa.persiandatepicker.Listener onclickPersiancalendr = new Listener() {
        @Override
        public void onDateSelected(PersianCalendar persianCalendar) {

            int d = persianCalendar.getPersianDay();
            int m = persianCalendar.getPersianMonth();
            int y = persianCalendar.getPersianYear();
            String finalDate = String.format("%d/%d/%d", y, m, d);
            finalDate = convertPersianTextToEnglish(finalDate);
            if (isFrom) {
                editTextDateFrom.setText(finalDate);
            } else {
                editTextDateTo.setText(finalDate);
            }
        }

        @Override
        public void onDisimised() {

        }
    };
    private View.OnClickListener onClickListenerTimer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // isFromTime is set before show so that onTimeSet writes to the field that was
            // clicked.
            if (v.getId() == R.id.etTimeFrom && editTextTimeFrom.isFocusable()) {
                isFromTime = true;
                Tp.show();
            } else if (v.getId() == R.id.etTimeTo && editTextTimeTo.isFocusable()) {
                isFromTime = false;
                Tp.show();
            }

        }
    };
    private View.OnFocusChangeListener onFocusChangeListenerTimer = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (isFirstTimeActivityLoaded) {
                isFirstTimeActivityLoaded = false;
                return;
            }
            if (v.getId() == R.id.etTimeFrom && hasFocus == true) {
                isFromTime = true;
                Tp.show();
            } else if (v.getId() == R.id.etTimeTo && hasFocus == true) {
                isFromTime = false;
                Tp.show();
            }
        }
    };
    private TimePickerDialog.OnTimeSetListener onClickTime = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hour, int min) {
            // Builds "H : m" without zero padding, e.g. 9:05 becomes "9 : 5"; isValidate and
            // enterOK split on ':' and trim the parts.
            String fdate = hour + " : " + min;
            fdate = convertPersianTextToEnglish(fdate);
            // A left-to-right direction keeps the hour shown before the minute whatever the layout
            // direction is.
            editTextTimeFrom.setTextDirection(View.TEXT_DIRECTION_LTR);
            editTextTimeTo.setTextDirection(View.TEXT_DIRECTION_LTR);
            if (isFromTime) {
                editTextTimeFrom.setText(fdate);
            } else {
                editTextTimeTo.setText(fdate);
            }

        }
    };

    /**
     * clickOK and clickCancel take a View, the signature used by onClick handlers declared in
     * layout XML; they lead to the same paths as the Enter and Back keys.
     */
    public void clickOK(View v) {
        enterOK();
    }

    public void clickCancel(View v) {
        enterBack();
    }

    /**
     * Closes without a filter, with RESULT_CANCELED and an empty Intent, and uses the same exit
     * animation as enterOK.
     */
    private void enterBack() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    /**
     * Returns early when isValidate fails and leaves the screen open; otherwise it parses every
     * field again, now trimming the date parts.
     */
    private void enterOK() {
        if (!isValidate())
            return;
        try {

            String[] dtFrom = editTextDateFrom.getText().toString().split("/");
            String[] dt = editTextDateTo.getText().toString().split("/");
            DailyDateFilterItems filterItem = new DailyDateFilterItems();
            filterItem.setYear_Persian(Integer.parseInt(dtFrom[0].trim()));
            filterItem.setMonth_Persian(Integer.parseInt(dtFrom[1].trim()));
            filterItem.setDay_Persian(Integer.parseInt(dtFrom[2].trim()));
            filterItem.setYearTo_Persian(Integer.parseInt(dt[0].trim()));
            filterItem.setMonthTo_Persian(Integer.parseInt(dt[1].trim()));
            filterItem.setDayTo_Persian(Integer.parseInt(dt[2].trim()));
            String[] dtTime = editTextTimeFrom.getText().toString().split(":");
            String[] dtTimeTo = editTextTimeTo.getText().toString().split(":");
            filterItem.setHour(Integer.parseInt(dtTime[0].trim()));
            filterItem.setMinuts(Integer.parseInt(dtTime[1].trim()));
            filterItem.setHour_To(Integer.parseInt(dtTimeTo[0].trim()));
            filterItem.setMinuts_To(Integer.parseInt(dtTimeTo[1].trim()));

            // Converts the From and To Persian dates to Gregorian with the framework
            // PersianCalendar helper and stores the day, month and year of each (Calendar.MONTH is
            // zero-based, hence +1).
            Calendar cst = ir.dorrora.android.Framework.Helper.PersianCalendar.getGregorainCalendar(filterItem.getYear_Persian(), filterItem.getMonth_Persian(), filterItem.getDay_Persian(), 0, 0, 0);
            int day = cst.get(Calendar.DAY_OF_MONTH);
            int mounth = cst.get(Calendar.MONTH) + 1;
            int year = cst.get(Calendar.YEAR);
            filterItem.setDay(day);
            filterItem.setMonth(mounth);
            filterItem.setYear(year);
            Calendar cstTo = ir.dorrora.android.Framework.Helper.PersianCalendar.getGregorainCalendar(filterItem.getYearTo_Persian(), filterItem.getMonthTo_Persian(), filterItem.getDayTo_Persian(), 0, 0, 0);
            int day_To = cstTo.get(Calendar.DAY_OF_MONTH);
            int mounth_To = cstTo.get(Calendar.MONTH) + 1;
            int year_To = cstTo.get(Calendar.YEAR);
            filterItem.setDay_To(day_To);
            filterItem.setMonth_To(mounth_To);
            filterItem.setYear_To(year_To);
            // Taken from the static field, so it is the last status chosen, possibly in an earlier
            // instance of this activity.
            filterItem.setTransactionStatus(transactionStatus);
            filterItem.setIsFiltering(true);

            Intent intent = new Intent();
            // Android requires the filter object to be Serializable or Parcelable to go in the
            // Intent; the caller reads it under the key "result".
            intent.putExtra("result", filterItem);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
        } catch (Exception ex) {
            Message.getInstance().showMessage(this, Message.MessageType.error, "خطا در فیلترینگ");
            CustomLogger.get_Instance().Error(ex);
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
        }
    }

    /**
     * Rebuilds the string one char at a time. Integer.parseInt accepts any Unicode decimal digit
     * through Character.digit, so every digit, Persian or ASCII, is replaced by its ASCII form
     * through the int overload, while '/', ':' and spaces throw and are copied unchanged. For
     * example, "۱۴۰۲/۳/۵" becomes "1402/3/5".
     */
    private String convertPersianTextToEnglish(String persianNumberText) {
        char[] list = persianNumberText.toCharArray();
        String englishNumber = "";
        for (char ch : list) {
            int prDigit = 0;
            try {
                prDigit = Integer.parseInt(String.valueOf(ch));
                englishNumber += convertPersianTextToEnglish(prDigit);
            } catch (Exception ex) {
                englishNumber += ch;
            }
        }
        return englishNumber;
    }

    @Override
    protected void onDestroy() {
        // Drops the references to both dialogs before the activity is torn down.
        picker = null;
        Tp = null;
        super.onDestroy();
    }

    /**
     * The caller only passes the value of one parsed digit, 0 to 9, so the default branch serves
     * 9.
     */
    private String convertPersianTextToEnglish(int prDigit) {
        switch (prDigit) {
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
}
