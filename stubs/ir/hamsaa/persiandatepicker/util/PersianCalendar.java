// Stand-in for the ir.hamsaa.persiandatepicker library (util.PersianCalendar), which no registry
// serves. Only the members the app calls; Jalali arithmetic by the usual 33-year arithmetic rule.
package ir.hamsaa.persiandatepicker.util;

import java.util.GregorianCalendar;

/**
 * A Gregorian calendar that also reads and sets its date as a Shamsi date (months 1-12). A new
 * one holds the current time.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public PersianCalendar() {
        super();
    }

    /**
     * Moves the calendar to the Shamsi date, keeping the time of day. A day past the month's end
     * rolls into the next month, e.g. 12/30 of a common year gives 1/1 of the next.
     */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        int[] gregorian = jalaliToGregorian(persianYear, persianMonth, persianDay);
        set(gregorian[0], gregorian[1] - 1, gregorian[2]);
    }

    public int getPersianYear() {
        return toJalali()[0];
    }

    public int getPersianMonth() {
        return toJalali()[1];
    }

    public int getPersianDay() {
        return toJalali()[2];
    }

    private int[] toJalali() {
        return gregorianToJalali(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
    }

    private static int[] gregorianToJalali(int gy, int gm, int gd) {
        int yearForLeap = gm > 2 ? gy + 1 : gy;
        long days = 355666L + 365L * gy + (yearForLeap + 3) / 4 - (yearForLeap + 99) / 100
                + (yearForLeap + 399) / 400 + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + 33 * (int) (days / 12053);
        days %= 12053;
        jy += 4 * (int) (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        if (days < 186) {
            return new int[]{jy, 1 + (int) (days / 31), 1 + (int) (days % 31)};
        }
        return new int[]{jy, 7 + (int) ((days - 186) / 30), 1 + (int) ((days - 186) % 30)};
    }

    private static int[] jalaliToGregorian(int jy, int jm, int jd) {
        int y = jy + 1595;
        long days = -355668L + 365L * y + (y / 33) * 8 + ((y % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (int) (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (int) (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (int) (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        int gd = (int) days + 1;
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
