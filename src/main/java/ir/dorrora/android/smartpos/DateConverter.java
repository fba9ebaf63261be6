package ir.dorrora.android.smartpos;

import ir.dorrora.android.Framework.Helper.PersianCalendar;

import java.util.Calendar;
import java.util.Locale;

/**
 * Converts a Jalali date typed as text into its Gregorian parts. The getters give the parts of
 * the last conversion: a four-digit year, and month and day as two digits.
 */
public class DateConverter {

    private int year;
    private int month;
    private int day;

    public void persianToGregorian(String year, String month, String day) {
        Calendar calendar = PersianCalendar.getGregorainCalendar(Integer.parseInt(year.trim()),
                Integer.parseInt(month.trim()), Integer.parseInt(day.trim()), 0, 0, 0);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getYear() {
        return String.format(Locale.US, "%04d", year);
    }

    public String getMonth() {
        return String.format(Locale.US, "%02d", month);
    }

    public String getDay() {
        return String.format(Locale.US, "%02d", day);
    }
}
