package ir.dorrora.android.Framework.Helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

public class PersianDateUtils {
  public static final String[] persianMonthNames =
      {
          "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646",//farvardin
          "\u0627\u0631\u062f\u06cc\u200c\u0628\u0647\u0634\u062a",
          "\u062e\u0631\u062f\u0627\u062f",
          "\u062a\u06cc\u0631",
          "\u0645\u0631\u062f\u0627\u062f",
          "\u0634\u0647\u0631\u06cc\u0648\u0631",
          "\u0645\u0647\u0631",
          "\u0622\u0628\u0627\u0646",
          "\u0622\u0630\u0631",
          "\u062f\u06cc",
          "\u0628\u0647\u0645\u0646",
          "\u0627\u0633\u0641\u0646\u062f"
      };

  public static final String[] persianWeekDays =
      {
          "\u06cc\u06a9\u200c\u0634\u0646\u0628\u0647",//sunday
          "\u062f\u0648\u0634\u0646\u0628\u0647",
          "\u0633\u0647\u200c\u0634\u0646\u0628\u0647",
          "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647",
          "\u067e\u0646\u062c\u200c\u0634\u0646\u0628\u0647",
          "\u062c\u0645\u0639\u0647",
          "\u0634\u0646\u0628\u0647"
      };

  public static PersianDate getCurrentDate()
  {
    return new PersianDate(new Date(System.currentTimeMillis())) ;
  }
  public static String getDateWithNames(PersianDate date) {

    // get day of month
    int shDay = date.getShDay();

    // get day of week name
    String dayOfWeek = getDayName(date) ;

    // get month name of Persian calendar
    String month = getMonthName(date) ;

    // get year of Persian calendar
    int shYear = date.getShYear();

    return dayOfWeek + " " +
        "" + (addZeroPadding(String.valueOf(shDay))) + " " +
        month + " " +
        shYear;
  }

  public static String getDateTimeWithNames(PersianDate date) {

    // get year of Persian calendar
    int shYear = date.getShYear();

    // get month of Persian calendar
    int shMonth = date.getShMonth() ;

    // get day of month
    int shDay = date.getShDay();

    // get hour
    int hour = date.getHour() ;

    // get min
    int minute = date.getMinute() ;

    return  addZeroPadding(String.valueOf(shYear)) + "/" +
        addZeroPadding(String.valueOf(shMonth)) + "/" +
        addZeroPadding(String.valueOf(shDay)) + " - " +
        addZeroPadding(String.valueOf(hour)) + ":" +
        addZeroPadding(String.valueOf(minute));
  }

  private static String addZeroPadding(String input)
  {
    String output = input ;
    if(Integer.parseInt(input)<10) {
      output = "0" + output;
    }
    return output ;
  }

    public static String getDateWithNames(String dateIso8601)
  {
    return getDateWithNames(getCorrectPersianDate(dateIso8601)) ;
  }

    public static PersianDate getCorrectPersianDate(String dateIso8601)
    {
      try {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateIso8601);
        return new PersianDate(date.getTime());
      }catch (Exception ex){
        return new PersianDate(System.currentTimeMillis());
      }
    }

    public static String getDayName(PersianDate date)
    {
      Calendar c = Calendar.getInstance() ;
      c.setTimeInMillis(date.getTime());
      return persianWeekDays[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getMonthName(PersianDate date)
    {
      return persianMonthNames[date.getShMonth() - 1];
    }

    public static String formatDate(Date date)
    {
      return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.US).format(date).replace("GMT","").replace("EST","").replace("EDT","") ;
    }

  public static Date ISO8601ToDate(String dateIso8601)
  {
    try {
      SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      return iso8601.parse(dateIso8601);
    }catch (Exception ex)
    {
      return new Date(System.currentTimeMillis());
    }
  }

    public static String ISO8601ToPersianShortDateAndTime(String dateIso8601) {
        return persianDateToShortString(getCorrectPersianDate(dateIso8601)) ;
  }

  public static String ISO8601ToPersianLongDateAndTime(String dateIso8601) {
    return persianDateToShortString(getCorrectPersianDate(dateIso8601)) ;
  }

  private static String persianDateToShortStringNoTime(PersianDate date)
  {
    // get year of Persian calendar
    int shYear = date.getShYear();

    // get month of Persian calendar
    int shMonth = date.getShMonth() ;

    // get day of month
    int shDay = date.getShDay();

    return  shYear + "/" +
        addZeroPadding(String.valueOf(shMonth)) + "/" +
        addZeroPadding(String.valueOf(shDay));
  }

  private static String persianDateToShortString(PersianDate date)
  {
    // get year of Persian calendar
    int shYear = date.getShYear();

    // get month of Persian calendar
    int shMonth = date.getShMonth() ;

    // get day of month
    int shDay = date.getShDay();

    // get hour
    int hour = date.getHour() ;

    // get min
    int minute = date.getMinute() ;

    // get sec
    int second = date.getSecond() ;

    return  shYear + "/" +
          addZeroPadding(String.valueOf(shMonth)) + "/" +
          addZeroPadding(String.valueOf(shDay)) + " " +
          addZeroPadding(String.valueOf(hour)) + ":" +
          addZeroPadding(String.valueOf(minute)) + ":" +
          addZeroPadding(String.valueOf(second));
  }

    public static String ISO8601ToPersianLongDate(String dateIso8601) {
        return persianDateToShortStringNoTime(getCorrectPersianDate(dateIso8601)) ;
  }


  public static int getGameHour(String time)
  {
      DateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
      Date d = null;
      try {
          d = f.parse(time);
          Calendar c = Calendar.getInstance();
          c.setTime(d);
          int hour = c.get(Calendar.HOUR_OF_DAY);
          int minute = c.get(Calendar.MINUTE);
          int second = c.get(Calendar.SECOND);
          return hour ;

      } catch (ParseException e) {
          e.printStackTrace();
      }
      return -1 ;
  }

    public static int getGameMins(String time)
    {
        DateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
        Date d = null;
        try {
            d = f.parse(time);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int hour = c.get(Calendar.HOUR);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);
            return minute ;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1 ;
    }

  public static boolean isPersianLeapYear(int jy)
  {
    // 2820-year cycle leap rule
    double epochYear = ceil(jy - 474L, 2820.0) + 474L;
    return ceil((epochYear + 38.0) * 682.0, 2816.0) < 682L;
  }
  public static long ceil(double input, double divisor)
  {
    return (long)(input - divisor * Math.floor(input / divisor));
  }

  public static int getCurrentShamsiYear()
  {
    return PersianDateUtils.getCurrentDate().getShYear() ;
  }

  public static int getCurrentShamsiMonth()
  {
    return PersianDateUtils.getCurrentDate().getShMonth() ;
  }
}
