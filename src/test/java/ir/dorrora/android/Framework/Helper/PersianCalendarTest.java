/*
 * Converts Gregorian dates to Jalali with PersianCalendar and back again, on pairs known to match,
 * including a 31st day and the edges of a leap year. It also checks that DateConverter gives the
 * Gregorian year, month and day as strings that join into a zero-padded date.
 */
package ir.dorrora.android.Framework.Helper;

import static org.junit.Assert.assertEquals;

import ir.dorrora.android.smartpos.DateConverter;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Jalali and Gregorian dates convert both ways on known dates. */
public class PersianCalendarTest {

    /**
     * Takes months as 1 to 12, while Calendar counts from 0; hence gm - 1 when setting and + 1
     * when reading.
     */
    private static void assertJalali(int gy, int gm, int gd, int jy, int jm, int jd) {
        GregorianCalendar gregorian = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tehran"));
        // Clears the fields taken from the current time, such as milliseconds, before setting a
        // fixed 10:30.
        gregorian.clear();
        gregorian.set(gy, gm - 1, gd, 10, 30, 0);
        Calendar jalali = PersianCalendar.getPersianCalendar(gregorian);
        assertEquals(jy, jalali.get(Calendar.YEAR));
        assertEquals(jm, jalali.get(Calendar.MONTH) + 1);
        assertEquals(jd, jalali.get(Calendar.DAY_OF_MONTH));
        // The hour and minute must carry over unchanged, so the conversion keeps the time of day.
        assertEquals(10, jalali.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, jalali.get(Calendar.MINUTE));

        // The reverse conversion is given midnight, and only the date parts are compared.
        Calendar back = PersianCalendar.getGregorainCalendar(jy, jm, jd, 0, 0, 0);
        assertEquals(gy, back.get(Calendar.YEAR));
        assertEquals(gm, back.get(Calendar.MONTH) + 1);
        assertEquals(gd, back.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void knownDatesConvertBothWays() {
        assertJalali(2024, 3, 20, 1403, 1, 1);   // Nowruz 1403
        assertJalali(2024, 5, 20, 1403, 2, 31);  // a 31st day, past the end of February
        assertJalali(2025, 3, 20, 1403, 12, 30); // last day of a leap year
        assertJalali(2025, 3, 21, 1404, 1, 1);
        assertJalali(1979, 2, 11, 1357, 11, 22);
        assertJalali(2000, 1, 1, 1378, 10, 11);
    }

    @Test
    public void dateConverterGivesTheGregorianParts() {
        DateConverter converter = new DateConverter();
        // For example, 1402/01/01 must give "2023", "03" and "21": the month and day come back
        // zero-padded to two digits.
        converter.persianToGregorian("1402", "01", "01");
        assertEquals("2023" + "03" + "21", converter.getYear() + converter.getMonth() + converter.getDay());
        converter.persianToGregorian("1403", "10", "11");
        assertEquals("2024" + "12" + "31", converter.getYear() + converter.getMonth() + converter.getDay());
    }
}
