package ir.dorrora.android.Framework.Helper;

import ir.dorrora.android.smartpos.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimeOverHelper {
  private static TimeOverHelper instance ;

  public static TimeOverHelper getInstance()
  {
    if(instance == null)
      instance = new TimeOverHelper() ;
    return instance ;
  }

  private TimeOverHelper()
  {

  }

  public boolean isTimeOverByMinuts(String datePart,String timePart)
  {
    boolean result = false ;

    if(MyApplication.getInstance().isDisableAutoSettelAndReveresForThirdParty)
      return false ;

    try {
      MyApplication.getInstance().setCurrent_lang_items(0) ;
      Map<Date, Date> dateDateMap = generateDate(datePart, timePart);

      Date currentDate = dateDateMap.entrySet().iterator().next().getKey();
      Date requestedDate = dateDateMap.entrySet().iterator().next().getValue();

      long differenceInMilliSeconds = currentDate.getTime() - requestedDate.getTime();

      if (TimeUnit.MILLISECONDS.toMinutes(differenceInMilliSeconds)
          > MyApplication.getInstance().SettelAndReversOverTime) {
        result = true;
      }
    }catch (ParseException ex)
    {
      ex.printStackTrace();
    }finally {
      MyApplication.getInstance().setCurrent_lang_items(1) ;
    }
    return result ;
  }

  public boolean isTimeOverByDay(String datePart,String timePart){
      boolean result = false ;
      try {
        MyApplication.getInstance().setCurrent_lang_items(0) ;
        MyApplication.getInstance().setCurrent_lang_items(0) ;

        Map<Date, Date> dateDateMap = generateDate(datePart, timePart);

        Date currentDate = dateDateMap.entrySet().iterator().next().getKey();
        Date requestedDate = dateDateMap.entrySet().iterator().next().getValue();

        if (Math.abs(TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - requestedDate.getTime())) >
                MyApplication.getInstance().SettelAndReversOverTimeDays) {
          result = true;
        }
      }catch (ParseException ex){
        ex.printStackTrace();
      }finally {
        MyApplication.getInstance().setCurrent_lang_items(1) ;
      }
      return result ;
  }

  // Returns a single entry mapping the current time to the requested date/time (in the current year,
  // or the previous year when the requested month is later than the current month)
  private Map<Date,Date> generateDate(String datePart,String timePart) throws ParseException
  {
      String month = datePart.substring(0,2);
      String day = datePart.substring(2,4);

      String hour = timePart.substring(0,2) ;
      String min = timePart.substring(2,4) ;
      String sec = timePart.substring(4) ;

      Calendar loggedCalendar = Calendar.getInstance() ;
      int year = loggedCalendar.get(Calendar.YEAR) ;
      if (Integer.parseInt(month) > loggedCalendar.get(Calendar.MONTH) + 1)
        year-- ;

      Date requestedDate = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
              .parse(String.format("%1$s/%2$s/%3$d %4$s:%5$s", day,
                      month, year, hour, String.valueOf(
                          Integer.parseInt(min))));
      Date currentDate = Calendar.getInstance().getTime() ;

      Map<Date, Date> datesMap = new HashMap<>() ;
      datesMap.put(currentDate,requestedDate) ;

      return datesMap ;
  }
}
