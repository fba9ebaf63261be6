package ir.dorrora.android.Framework.Helper;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A calendar whose YEAR, MONTH (zero-based) and DAY_OF_MONTH read as the Jalali (Shamsi) date of
 * its instant; the time fields stay those of the Gregorian calendar. Dates are set in Gregorian
 * terms (or through setPersainCalendarWithJalali), never through the Jalali fields.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * The same instant and time zone as calendar, read in Jalali terms.
     */
    public static Calendar getPersianCalendar(Calendar calendar) {
        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setTimeZone(calendar.getTimeZone());
        persianCalendar.setTimeInMillis(calendar.getTimeInMillis());
        return persianCalendar;
    }

    /**
     * The Gregorian calendar of a Jalali date (month 1-12) at the given time of day.
     */
    public static Calendar getGregorainCalendar(int year, int month, int day, int hour, int minute, int second) {
        int[] g = jalaliToGregorian(year, month, day);
        return new GregorianCalendar(g[0], g[1] - 1, g[2], hour, minute, second);
    }

    /**
     * Moves this calendar to a Jalali date (month 1-12), keeping its time of day.
     */
    public void setPersainCalendarWithJalali(int year, int month, int day) {
        int[] g = jalaliToGregorian(year, month, day);
        GregorianCalendar gregorian = new GregorianCalendar(getTimeZone());
        gregorian.setTimeInMillis(getTimeInMillis());
        gregorian.set(g[0], g[1] - 1, g[2]);
        setTimeInMillis(gregorian.getTimeInMillis());
    }

    @Override
    protected void computeFields() {
        super.computeFields();
        int[] j = gregorianToJalali(fields[YEAR], fields[MONTH] + 1, fields[DAY_OF_MONTH]);
        fields[YEAR] = j[0];
        fields[MONTH] = j[1] - 1;
        fields[DAY_OF_MONTH] = j[2];
    }

    /**
     * {year, month 1-12, day} of a Gregorian date (month 1-12).
     */
    static int[] gregorianToJalali(int gy, int gm, int gd) {
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        if (days < 186) {
            jm = 1 + days / 31;
            jd = 1 + days % 31;
        } else {
            jm = 7 + (days - 186) / 30;
            jd = 1 + (days - 186) % 30;
        }
        return new int[]{jy, jm, jd};
    }

    /**
     * {year, month 1-12, day} of a Jalali date (month 1-12).
     */
    static int[] jalaliToGregorian(int jy, int jm, int jd) {
        jy += 1595;
        int days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        return new int[]{gy, gm + 1, gd};
    }
}
