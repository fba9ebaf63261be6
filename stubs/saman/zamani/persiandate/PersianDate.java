// Stand-in for the saman.zamani.persiandate library (PersianDate), which no registry serves.
// Only the members the app calls; the Jalali <-> Gregorian arithmetic is the usual 33-year
// arithmetic rule, the same one the app's Framework.Helper.PersianCalendar uses.
package saman.zamani.persiandate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One instant (milliseconds since the epoch, in the default time zone) read as a Shamsi date.
 */
public class PersianDate {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private long timeInMillis;
    private int shYear;
    private int shMonth;
    private int shDay;
    private int hour;
    private int minute;
    private int second;

    /**
     * Now.
     */
    public PersianDate() {
        this(System.currentTimeMillis());
    }

    public PersianDate(Date date) {
        this(date.getTime());
    }

    public PersianDate(long timeInMillis) {
        setTime(timeInMillis);
    }

    /**
     * Moves this date to a Gregorian date and time (month 1-12) and returns it.
     */
    public PersianDate initGrgDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        setTime(calendar.getTimeInMillis());
        return this;
    }

    public int getShYear() {
        return shYear;
    }

    /**
     * 1 (Farvardin) to 12 (Esfand).
     */
    public int getShMonth() {
        return shMonth;
    }

    public int getShDay() {
        return shDay;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getTime() {
        return timeInMillis;
    }

    private void setTime(long timeInMillis) {
        this.timeInMillis = timeInMillis;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int[] jalali = gregorianToJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        shYear = jalali[0];
        shMonth = jalali[1];
        shDay = jalali[2];
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    /**
     * {year, month, day} of a Gregorian date, months 1-12 on both sides.
     */
    private static int[] gregorianToJalali(int gy, int gm, int gd) {
        // days counted from a fixed origin so that 33-year cycles (12053 days) line up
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
        int jm;
        int jd;
        if (days < 186) {
            // the first six months have 31 days
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{jy, jm, jd};
    }
}
