/*
 * Lazily created singleton of amount-text helpers: it turns doubles and numeric strings into whole
 * numbers, left-pads amounts with zeros to twelve characters and removes leading zeros. Failures
 * are logged through CustomLogger instead of thrown.
 */
package ir.dorrora.android.Framework.Helper;

import ir.dorrora.android.Framework.Logging.CustomLogger;

public class AmountHelper {


    private static AmountHelper _instance;
    public static AmountHelper get_Instance()
    {
        if(_instance==null)
        {
            _instance=new AmountHelper();
        }
        return _instance;
    }

    private AmountHelper(){

    }

    public String DoubleToCost(double val)
    {

        // Starts as Java's default double text ("1500.0") and is replaced by the integer text, so 1500 gives "1500".
        String str= String.valueOf(val);
        try
        {
            Double dVal= Double.valueOf(val);
            // intValue truncates toward zero, so 12.9 gives "12"; values outside the int range
            // clamp to Integer.MAX_VALUE or MIN_VALUE.
            str = String.valueOf(dVal.intValue());

        }
        catch(Exception ex)
        {
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(),"LongToCost" , ex );
        }
        return str;
    }

    public long DoubleToCost(String val)
    {

        // Stays 0 when val is null or not a number, while "12.7" gives 12.
        Long result=0l;
        try
        {
            Double dVal= Double.valueOf(val);
            result =  dVal.longValue();
        }
        catch(Exception ex)
        {
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "LongToCost", ex);
        }
        return result;
    }

    public String GenerateForPackager(String Amount)
    {

        try
        {
            if(Amount.length()==12)
                return Amount;

            // Amounts over 12 characters make this negative, so nothing is added and they come
            // back unpadded; "1500" gains eight zeros. A null input is logged and returned.
            int addlen = 12-Amount.length();
            String Adds="";
            for (int index=0;index<addlen;index++)
            {
                Adds+="0";
            }



            return Adds + Amount ;
        }
        catch (Exception ex)
        {
            CustomLogger.get_Instance().Debug("GenerateForPackager param : " + Amount);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "GenerateForPackager" , ex );
        }
        return Amount;

    }
    public String RemoveBeforZero(String str )
    {
        if(str==null)
            return "";
        if(str.isEmpty())
            return "";
        // The lookahead keeps the last character, so "000" becomes "0" and "00120" becomes "120".
        return str.replaceFirst("^0+(?!$)", "");
    }
}
