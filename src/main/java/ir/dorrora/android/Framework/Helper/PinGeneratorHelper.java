package ir.dorrora.android.Framework.Helper;

import ir.dorrora.android.Model.Enums.PosVersion;

import java.util.Calendar;

public class PinGeneratorHelper
{
    //#region Properties
    private Calendar Date = Calendar.getInstance();

    public final Calendar getDate() {
        return Date;
    }

    public final void setDate(Calendar value) {
        Date = value;
    }

    private String TerminalId;

    public final String getTerminalId() {
        return TerminalId;
    }

    public final void setTerminalId(String value) {
        TerminalId = value;
    }

    private PosVersion SmartPosVersion = ir.dorrora.android.Model.Enums.PosVersion.values()[0];

    public final PosVersion getSmartPosVersion() {
        return SmartPosVersion;
    }

    public final void setSmartPosVersion(PosVersion value) {
        SmartPosVersion = value;
    }

    //#endregion
    /// <summary>
    /// سازنده کلاس رمز دوم کارتخوان
    /// </summary>
    /// <param name="date">تاریخ امروز</param>
    /// <param name="terminalId">شناسه پایانه خریدار</param>
    public PinGeneratorHelper(Calendar date, String terminalId, PosVersion smartPosVersion)
    {
        SetTheParameters(date, terminalId, smartPosVersion);
    }

    /// <summary>
    /// متد تکلیف پارامتر های الگوریتم
    /// </summary>
    /// <param name="date">تاریخ امروز</param>
    /// <param name="terminalId">شناسه پایانه خریدار</param>
    /// <param name="smartPosVersion">نسخه کارتخوان خریدار</param>
    private void SetTheParameters(Calendar date, String terminalId, PosVersion smartPosVersion)
    {
        if (terminalId.isEmpty())
        {
            throw new IllegalArgumentException("\u062a\u0631\u0645\u06cc\u0646\u0627\u0644\u06cc \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u062a\u0639\u0631\u06cc\u0641 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.");
        }
        setDate(date);
        setTerminalId(terminalId);
        setSmartPosVersion(smartPosVersion);
    }

    /// <summary>
    /// Generates the second password according to the POS version
    /// </summary>
    public final String GeneratePin()
    {
        switch (getSmartPosVersion())
        {
            case Version1:
                return GenerateOldPin();
            case Version2:
                return GenerateNewPin();
            case ResetPassword:
                return GenerateResetPin();
            default:
                return GenerateOldPin();

        }
    }

    private String GenerateResetPin()
    {
        String day = "";
        if (getDate().get(Calendar.DAY_OF_MONTH) < 10)
        {
            day = "0" + getDate().get(Calendar.DAY_OF_MONTH);
        }
        else
        {
            day = String.valueOf(getDate().get(Calendar.DAY_OF_MONTH));
        }
        int month = getDate().get(Calendar.MONTH) + 1;
        int year = getDate().get(Calendar.YEAR);
        String a = getTerminalId().substring(0, getTerminalId().length() >= 4 ? 4 : getTerminalId().length());
        String b = "";
        if (getTerminalId().length() > 4)
        {
            b = getTerminalId().substring(4, getTerminalId().length() <= 8 ? getTerminalId().length() : 8);
        }
        else
        {
            b = month < 10 ? "0" + month : String.valueOf(month);
        }
        String modifiedDay1 = String.valueOf(day.charAt(1)) +
                day.charAt(0);
        int modifiedDay = Integer.parseInt(modifiedDay1);
//روش محاسباتی جدید
        int step1 = (modifiedDay ^ 8) * month ^ year;
        int step2 = step1 >> 2;
        int step3 = (Integer.parseInt(a) + Integer.parseInt(b)) *
                step2;
        int step4 = step3 / 30000;
        int step5 = step4 + (step3 % 30000);
        int step6 = step5 % 40000;
        int seper = Integer.parseInt(a) ^ step6;

        String result = String.valueOf(seper);
        int length = result.length();

        if (length > 4)
        {
            result = String.valueOf(seper).substring(String.valueOf(seper).length() - 4);
        }
        else if (length == 4)
        {
            result = String.valueOf(seper);
        }
        else
        {
            for (int i = 0; i < 4 - length; i++) { result = "0" + result; }
        }

        return result;
    }

    /// <summary>
/// متد طراحی الگوریتم نسخه قدیم کارتخوان خریدار رمز دوم را برگشتی از الگوریتم
/// </summary>
/// <returns>رمز دوم نسخه قدیم کارتخوان خریدار نهایی را بازگشت میدهد</returns>
    public final String GenerateOldPin()
    {
        String day = "";
        if (getDate().get(Calendar.DAY_OF_MONTH) < 10)
        {
            day = "0" + getDate().get(Calendar.DAY_OF_MONTH);
        }
        else
        {
            day = String.valueOf(getDate().get(Calendar.DAY_OF_MONTH));
        }
        int month = getDate().get(Calendar.MONTH) + 1;
        String a = getTerminalId().substring(0, getTerminalId().length() >= 4 ? 4 : getTerminalId().length());
        String b = "";
        if (getTerminalId().length() > 4)
        {
            b = getTerminalId().substring(4, getTerminalId().length() <= 8 ? getTerminalId().length() : 8);
        }
        else
        {
            b = month < 10 ? "0" + month : String.valueOf(month);
        }
        //روش محاسباتی سابق
        int step1 = (Integer.parseInt(a) +
                Integer.parseInt(b)) *
                Integer.parseInt(String.valueOf(day.charAt(1)) + day.charAt(0)) * month;
        int step2 = step1 / 10000;
        int step3 = step2 + (step1 % 10000);
        int step4 = step3 % 10000;
        //آماده سازی پین
        String seper = String.valueOf(step4);
        int length = seper.length();
        for (int i = 0; i < 4 - length; i++) { seper = "0" + seper; }

        return seper;
    }

    /// <summary>
/// متد طراحی الگوریتم نسخه جدید کارتخوان خریدار رمز دوم را برگشتی از الگوریتم
/// </summary>
    private String GenerateNewPin()
    {
        return "";
    }
}
