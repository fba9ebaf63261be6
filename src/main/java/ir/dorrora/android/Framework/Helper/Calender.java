/*
 * Date and time text helpers behind a lazily created singleton. They produce current Gregorian
 * dates and times in fixed patterns, Shamsi dates built through the PersianDate library and the
 * PersianCalendar and PersianDateUtils helpers, and report strings in yyMMdd and yyMMddHHmmss
 * form; they can also set the device clock through AlarmManager. Several methods call
 * MyApplication's setCurrent_lang_items(0) before formatting and setCurrent_lang_items(1)
 * afterwards. The conversion methods make the reset in a finally block, so it runs even when
 * parsing fails. A conversion failure is logged and the input string is returned unchanged.
 */
package ir.dorrora.android.Framework.Helper;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.smartpos.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import saman.zamani.persiandate.PersianDate;

public class Calender {
    private Calender() {
    }
    /**
     * Created on the first get_Instance call and shared afterwards.
     */
    private static Calender _Instance;

    public static Calender get_Instance() {
        if (_Instance == null)
            _Instance = new Calender();
        return _Instance;
    }

    public String GetCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date resultdate = new Date(System.currentTimeMillis());
        return sdf.format(resultdate);
    }

    public String GetCurrentDateWithOutDasht() {
        MyApplication.getInstance().setCurrent_lang_items(0);
        // yyMMdd gives six digits with no separators, each field zero-padded.
        String str = new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis()));
        MyApplication.getInstance().setCurrent_lang_items(1);
        return str;
    }

    public String GetCurrentDateWithOutDashtAndYear() {
        MyApplication.getInstance().setCurrent_lang_items(0);
        String str = new SimpleDateFormat("MMdd").format(new Date(System.currentTimeMillis()));
        MyApplication.getInstance().setCurrent_lang_items(1);
        return str;
    }

    public String GetCurrentTime() {

        String str = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
        return str;
    }

    public String GetCurrentDateShamsi() {
        Calendar calendar = Calendar.getInstance();
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so +1 gives the 1-12 month passed to initGrgDate; the time
        // is fixed at midnight because only the date is read back.
        int m = calendar.get(Calendar.MONTH) + 1;
        int y = calendar.get(Calendar.YEAR);

        PersianDate pdate = new PersianDate().initGrgDate(y, m, d, 0, 0, 0);

        int day = pdate.getShDay();
        int month = pdate.getShMonth();
        int year = pdate.getShYear();
        MyApplication.getInstance().setCurrent_lang_items(0);
        // The year stays unpadded while month and day go through checkDateDigit, so Shamsi month 5
        // and day 9 end in /05/09.
        String str = String.format(  "%1$d/%2$s/%3$s",year,checkDateDigit(month),checkDateDigit(day));
        MyApplication.getInstance().setCurrent_lang_items(1);
        return str;
    }

    public String GetCurrentDateTimeShamsi() {
        Calendar calendar = Calendar.getInstance();

        // Day, month and year come from PersianDateUtils, and only HOUR_OF_DAY and MINUTE are read
        // from the calendar returned here, giving year/MM/dd-HH:mm with no setCurrent_lang_items
        // bracketing.
        calendar = PersianCalendar.getPersianCalendar(calendar);
        int day = PersianDateUtils.getCurrentDate().getShDay();
        int month = PersianDateUtils.getCurrentShamsiMonth();
        int year = PersianDateUtils.getCurrentShamsiYear();


        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);

        String str = String.format("%1$s/%2$s/%3$s-%4$s:%5$s", year, checkDateDigit(month), checkDateDigit(day) , checkDateDigit(hh) , checkDateDigit(mm));

        return str;
    }


    public String GetCurrentTimeWithOutDot() {
        MyApplication.getInstance().setCurrent_lang_items(0);
        // HHmmss is six digits on the 24-hour clock.
        String str = new SimpleDateFormat("HHmmss").format(Calendar.getInstance().getTime());

        MyApplication.getInstance().setCurrent_lang_items(1);
        return str;
    }

    public void ChangeSystemTime(Integer y, Integer m, Integer d, Integer h, Integer mi, Integer s) {
        try {

            Calendar c = Calendar.getInstance();
            // Calendar.set takes a zero-based month, so m must be 0-11 (3 means April) while y is
            // the full year; milliseconds keep their value from getInstance.
            c.set(y, m, d, h, mi,s);
            AlarmManager am = (AlarmManager)MyApplication.getInstance().context.getSystemService(Context.ALARM_SERVICE);
            // AlarmManager.setTime needs the system SET_TIME permission; a SecurityException or
            // any other failure is only printed, so the caller gets no signal.
            am.setTime(c.getTimeInMillis());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String ConvertDateMiladiToShamsi(String str) {

        try {

            // A null or empty input returns a fixed 12-digit fallback string instead of throwing.
            if(str==null || str.isEmpty())
                return "170809091834";

            // Any other length is replaced by the current time: yyyy/MM/dd HH:mm:ss with its
            // separators removed is 14 digits, substring(2) drops the century to leave
            // yyMMddHHmmss, and the recursive call then passes this check.
            if (str.length()!=12)
            {
                String str2 =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                str2 = str2.replace("/","");
                str2 = str2.replace(" ","");
                str2 = str2.replace(":","");
                return get_Instance().ConvertDateMiladiToShamsi(str2.substring(2));
            }

            // This is set only after the early returns, but the finally block restores 1 on every
            // path through the try, those returns included.
            MyApplication.getInstance().setCurrent_lang_items(0);

            // The two-digit year is placed in the 2000s, so yy 23 becomes 2023.
            String newDateTime = "20"+str.substring(0,2);

            String newDate = str.substring(2,6);
            // The input layout is yyMMddHHmmss: characters 2-5 hold month and day, the last six
            // hold hour, minute and second, and any non-digit makes parseInt throw.
            String newTime = str.substring(6);

            String miladiMonth = newDate.substring(0,2);
            String miladiDay = newDate.substring(2);


            String miladiHour = newTime.substring(0,2);
            String miladiMinute = newTime.substring(2,4);
            String miladiSecond = newTime.substring(4);


            // The month goes in as 1-12, with no -1, matching what GetCurrentDateShamsi passes to
            // initGrgDate.
            String result = adpaterMEthod(
                    Integer.parseInt(newDateTime),
                    Integer.parseInt(miladiMonth)
                    ,Integer.parseInt(miladiDay)
                    ,Integer.parseInt(miladiHour)
                    ,Integer.parseInt(miladiMinute)
                    ,Integer.parseInt(miladiSecond));



            return result;
        } catch (Exception ex) {
            Log.e("convertDateTime",str);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(),"convertDateTime" , ex );
        }finally {
            MyApplication.getInstance().setCurrent_lang_items(1);
        }
        // Reached only after an exception, and returns the unconverted input.
        return str;
    }

    public String ConvertDateMiladiToShamsiWithoutMinSec(String str) {

        try {

            // Null, empty and wrong-length inputs are each logged and answered with the same fixed
            // 6-digit fallback.
            if (str == null)
            {
                CustomLogger.get_Instance().Error(this.getClass().getSimpleName(),"convertDateTime" , new Exception("date time is Null") );
                return "170809";
            }
            if(str.isEmpty())
            {
                CustomLogger.get_Instance().Error(this.getClass().getSimpleName(),"convertDateTime" , new Exception("date time is Empty") );
                return "170809";
            }

            if (str.length() != 6) {

                CustomLogger.get_Instance().Error(this.getClass().getSimpleName(),"convertDateTime" , new Exception("date time lengh is in correct dateTimeValue : "+ str) );
                return "170809";
            }

            MyApplication.getInstance().setCurrent_lang_items(0);

            // The input is yyMMdd; because it is exactly six characters, newTime is always the
            // empty string.
            String newDateTime = str.substring(0,2);

            String newDate = str.substring(2,6);
            String newTime = str.substring(6);

            String miladiMonth = newDate.substring(0,2);
            String miladiDay = newDate.substring(2);



            Calendar calendar = Calendar.getInstance();
            // The month is made zero-based for Calendar.set and the year moved into the 2000s;
            // hour, minute and second keep the current time from getInstance.
            calendar.set(
                    (Integer.parseInt(newDateTime) +2000),
                    (Integer.parseInt(miladiMonth)-1),
                    (Integer.parseInt(miladiDay)));


            calendar = PersianCalendar.getPersianCalendar(calendar);
            // One is added to both the day and the month read back from the returned calendar, and
            // %d leaves them unpadded, so the result looks like year/5/9 rather than the
            // zero-padded form of the other Shamsi methods.
            int day = calendar.get(Calendar.DAY_OF_MONTH)+1;
            int month = calendar.get(Calendar.MONTH) +1;
            int year = calendar.get(Calendar.YEAR);

            return String.format ("%1$d/%2$d/%3$d",year,month,day);

        } catch (Exception ex) {
            Log.e("convertDateTime",str);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(),"convertDateTime" , ex );
        }finally {
            MyApplication.getInstance().setCurrent_lang_items(1);
        }
        return str;
    }

    /**
     * Values below 10 get a leading zero, so 7 gives "07" and 12 stays "12"; a negative value also
     * gets the prefix, so -3 gives "0-3".
     */
    public String checkDateDigit(int dateValue) {
        if (dateValue < 10)
            return "0" + dateValue;
        else
            return String.valueOf(dateValue);
    }

    /**
     * Parses the same yyMMddHHmmss layout as ConvertDateMiladiToShamsi, but every path ends by
     * returning true, including one where substring or parseInt throws.
     */
    public boolean CompareMiladidateWithMin(String str , int min) {

        try {

            MyApplication.getInstance().setCurrent_lang_items(0);

            String newDateTime = str.substring(0,2);

            String newDate = str.substring(2,6);
            String newTime = str.substring(6);

             String miladiMonth = newDate.substring(0,2);
             String miladiDay = newDate.substring(2);


             String miladiHour = newTime.substring(0,2);
             String miladiMinute = newTime.substring(2,4);
             String miladiSecond = newTime.substring(4);


            Calendar calendar = Calendar.getInstance();

            Calendar mycal = PersianCalendar.getGregorainCalendar(
                    (Integer.parseInt(newDateTime) +2000),
                    (Integer.parseInt(miladiMonth)),
                    (Integer.parseInt(miladiDay))
                    ,(Integer.parseInt(miladiHour))
                    ,(Integer.parseInt(miladiMinute))
                    ,(Integer.parseInt(miladiSecond)));

            String strCustomerDate= new SimpleDateFormat("hh:mm:ss - yyyy/MM/dd").format(mycal.getTime());

        } catch (Exception ex) {
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(),"convertDateTime" , ex );
        }finally {
            MyApplication.getInstance().setCurrent_lang_items(1);
        }
        return true;
    }

    public String GenerateReportDateFormat(int year, int MilatyMonth, int day) {
        // The year is padded like month and day, so 2005 gives "05".
        String Y = String.valueOf(year - 2000); //yy

        String M = String.valueOf(MilatyMonth); //MONTH
        String D = String.valueOf(day);

        // Each field shorter than two characters gets one leading zero, so month 4 and day 9 give
        // 0409 after the year digits.
        String dd = (Y.length() < 2 ? "0" + Y : Y) + (M.length() < 2 ? "0" + M : M) + (D.length() < 2 ? "0" + D : D);
        return dd;
    }

    public String GenerateReportTimeFormat(int year, int MilatyMonth, int day, int hour, int min, int second) {
        String Y = String.valueOf(year);
        // Only a four-digit year is cut to its last two digits; any other year passes unpadded, so
        // year 5 gives a single character and an 11-character result.
        if (Y.length() == 4)
            Y = Y.substring(2, 4); //yy
        String M = String.valueOf(MilatyMonth); //MONTH
        String D = String.valueOf(day);

        String H = String.valueOf(hour);
        String Mi = String.valueOf(min);
        String S = String.valueOf(second);

        // The result is yyMMddHHmmss with every field after the year padded to two digits, so hour
        // 7, minute 5 and second 3 end in 070503.
        String dd = Y +
                (M.length() < 2 ? "0" + M : M) +
                (D.length() < 2 ? "0" + D : D) +
                (H.length() < 2 ? "0" + H : H) +
                (Mi.length() < 2 ? "0" + Mi : Mi) +
                (S.length() < 2 ? "0" + S : S);
        return dd;
    }


    //change miladi to shamsi
    public String adpaterMEthod( int miladiYear,int miladiMonth ,int miladiDay ,int miladiHour ,int miladiMinute ,int miladiSecond  )
    {
        // Time fields pass through as well, and the result is shaped year/MM/dd-HH:mm:ss with the
        // year unpadded and every other field two digits.
        PersianDate pdate = new PersianDate().initGrgDate(miladiYear, miladiMonth, miladiDay, miladiHour, miladiMinute, miladiSecond);

        int day = pdate.getShDay();
        int month = pdate.getShMonth();
        int year = pdate.getShYear();
        int hour = pdate.getHour();
        int minute = pdate.getMinute();
        int second = pdate.getSecond();
        String str = String .format("%1$s/%2$s/%3$s-%4$s:%5$s:%6$s",year,checkDateDigit(month),checkDateDigit(day) , checkDateDigit(hour) , checkDateDigit(minute) ,checkDateDigit(second)) ;
        return str;
    }


    /**
     * Returns an empty string whatever the arguments.
     */
    public String ConvertMiladyToShamsi(int y , int m         , int d) {

        return "";
    }

}
