/*
 * Checks merchant and supervisor logins for a POS app and keeps their attempt counters, active
 * flags and lock times in the AuthenticationMerchant and AuthenticationSupervisor tables through
 * AbstractDAO. Merchant login reads the stored record, may lift an expired lock, then either
 * resets the counters or raises the attempt count and throws a message with the count shown as a
 * Persian digit. The supervisor password is compared with a PIN that PinGeneratorHelper computes
 * from the current calendar and terminal id. All writes go through Update, which sends a
 * column-to-value map to the table that matches the PersonalType.
 */
package ir.dorrora.android.Controller;

import android.content.Context;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Helper.PinGeneratorHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.AuthenticationMerchant;
import ir.dorrora.android.Model.AuthenticationSupervisor;
import ir.dorrora.android.Model.Enums.PersonalType;
import ir.dorrora.android.Model.Enums.PosVersion;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class AuthenticationController {

    public static boolean IsAuthenticate = false;
    private Context _context;
    int _attemptCount_merchant=6;//it mean 5 time attemp
    int _attemptCount_supervisor=6;//it mean 5 time attemp

    public AuthenticationController(Context context)
    {
        this._context=context;
    }

    /**
     * Returns normally on success and signals every rejection by throwing an Exception whose
     * message is a localized string, so callers must catch it to show the reason.
     */
    public void IsLoginForMerchant(String pass)throws Exception
    {

        AuthenticationMerchant authenticationMerchant = selectMerchant();
        // isValidAttemp can write isActive=0 as a side effect, so the record is read again inside
        // this block to see the current active flag and lock time.
        if (!authenticationMerchant.getIsActive()||!isValidAttemp(authenticationMerchant))
        {
            authenticationMerchant = selectMerchant();
            String lockTime = authenticationMerchant.getLockTime();
            String currentTime = Calender.get_Instance().GetCurrentTimeWithOutDot();

            String time1, time2;
            // Times are six-digit HHmmss strings, so string comparison orders them by time. The
            // earlier time becomes time1 so the difference is never negative.
            if (lockTime.compareTo(currentTime) >= 0)
            {
                time1 = currentTime.substring(0, 2) + ":" + currentTime.substring(2, 4) + ":" + currentTime.substring(4, 6);
                time2 = lockTime.substring(0, 2) + ":" + lockTime.substring(2, 4) + ":" + lockTime.substring(4, 6);
            }
            else
            {
                time1 = lockTime.substring(0, 2) + ":" + lockTime.substring(2, 4) + ":" + lockTime.substring(4, 6);
                time2 = currentTime.substring(0, 2) + ":" + currentTime.substring(2, 4) + ":" + currentTime.substring(4, 6);
            }
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            Date Date1 = null, Date2 = null;

            try {
                Date1 = format.parse(time1);
                Date2 = format.parse(time2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long difference = Date2.getTime() - Date1.getTime();
            // When the stored lock time is later than now, the lock is taken to have started the
            // day before. Example: lock 235000 and now 001000 give 23h40m, and 24h minus that
            // leaves 20 minutes elapsed, so the account stays locked.
            if (lockTime.compareTo(currentTime) > 0)
                difference = 24L * 60 * 60 * 1000 - difference;

            long differenceDates = difference / 1000;

            // unlock after 30 minutes
            if (differenceDates >= 30 * 60)
            {
                // Clears the lock and re-reads the record so the checks below see the restored
                // state.
                Map<String, String> values = new Hashtable<>();
                values.put("isActive", "1");
                values.put("attempt", "1");
                values.put("lockTime", "000000");
                Update(PersonalType.Merchant, values);
                authenticationMerchant = selectMerchant();
            }
        }
        if (!authenticationMerchant.getIsActive())
        {
            String message = _context.getString(R.string.alert_user_is_lock);
            throw new Exception(message);
        }
        else if (!isValidAttemp(authenticationMerchant ))
        {
            String message = _context.getString(R.string.alert_user_is_lock);
            throw new Exception(message);
        }
        else
        {
            // Only the input is trimmed. The stored password is compared exactly as ChangePassword
            // saved it.
            if(pass.trim().equals(authenticationMerchant.getPassword()))
            {
                Map<String, String> values = new Hashtable<>();
                values.put("isActive", "1");
                values.put("attempt", "1");
                values.put("lockTime", "000000");
                Update(PersonalType.Merchant,values);
            }
            else
            {
                // Each wrong password also stamps the current time as lockTime, so the 30-minute
                // wait counts from the last failure.
                Map<String, String> values = new Hashtable<>();
                values.put("attempt",String.valueOf( authenticationMerchant.getAttempt()+1));
                values.put("lockTime", Calender.get_Instance().GetCurrentTimeWithOutDot());
                Update(PersonalType.Merchant,values);
                String message = _context.getString(R.string.alert_passeord_invalid);
                char[] unicode = new char[]{'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
                // The digit comes from the attempt value read before the increment. Starting from
                // attempt 1, the first miss shows ۱ and the fifth shows ۵, and the stored count
                // then reaches 6, so the next call is rejected by isValidAttemp.
                message += "(" + unicode[authenticationMerchant.getAttempt() ]+"از۵)";//تعداد اشتباه
                throw new Exception(message);
            }
        }
    }

    /**
     * Accepts "0000" only while no terminal id is set, or when the terminal id is "00171535" and
     * the app is a test build. Any other configured terminal gets false.
     */
    public boolean IsLoginForSupervisorFirstTime(String pass)
    {
        if(!MyApplication.getInstance().posConfig.getTerminalId().isEmpty() ){
            if(!(MyApplication.getInstance().posConfig.getTerminalId().equals("00171535") && MyApplication.getInstance().isTestVersion)) {
                return false;
            }
        }
        return pass.equals("0000");
    }

    /**
     * Follows the same attempt-count rules as merchant login, but it has no lock time and no timed
     * unlock. Once deactivated, the supervisor stays locked until something else writes isActive
     * again.
     */
    public void IsLoginForSupervisor(String password) throws Exception
    {
        if(IsLoginForSupervisorFirstTime(password))
            return;

        AuthenticationSupervisor authenticationSupervisor = selectSupervisor();
        if (!authenticationSupervisor.isActive())
        {
            String message = _context.getString(R.string.alert_user_is_lock);
            throw new Exception(message);
        }
        else if (authenticationSupervisor.getAttempt() >= _attemptCount_supervisor)
        {
            if (authenticationSupervisor.isActive())
            {
                Map<String, String> values = new Hashtable<>();
                values.put("isActive", "0");

                Update(PersonalType.Supervisor,values);
            }
            String message = _context.getString(R.string.alert_user_is_lock);
            throw new Exception(message);
        }
        else
        {
            // The expected password comes from the current time and the terminal id, so no
            // supervisor password is stored in the table.
            PinGeneratorHelper helper = new PinGeneratorHelper(java.util.Calendar.getInstance(),
                    MyApplication.getInstance().posConfig.getTerminalId(), PosVersion.ResetPassword);

            if (password.trim().equals(helper.GenerateOldPin()))
            {
                Map<String, String> values = new Hashtable<>();
                values.put("isActive", "1");
                values.put("attempt", "1");
                Update(PersonalType.Supervisor,values);
            }
            else
            {
                Map<String, String> values = new Hashtable<>();
                values.put("attempt",String.valueOf( authenticationSupervisor.getAttempt()+1));
                Update(PersonalType.Supervisor,values);
                String message = _context.getString(R.string.alert_passeord_invalid);
                char[] unicode = new char[]{'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
                message += "(" + unicode[authenticationSupervisor.getAttempt()] + "از۵)";
                throw new Exception(message);
            }
        }
    }


    /**
     * Trims both the input and the generated PIN before comparing. It throws on a mismatch and
     * returns silently on a match.
     */
    public void IsValidRetrivePassword( String password) throws Exception
    {

        if(RetrivePassword().trim().equals(password.trim()))

        return;

        else throw new Exception(_context.getString(R.string.alert_passeord_invalid));
    }

    /**
     * Unlike supervisor login, this uses GeneratePin rather than GenerateOldPin, with the same
     * calendar, terminal id and ResetPassword mode.
     */
    private String RetrivePassword()
    {

        PinGeneratorHelper helper = new PinGeneratorHelper(java.util.Calendar.getInstance(),
               MyApplication.getInstance().posConfig.getTerminalId(),
                PosVersion.ResetPassword);

        return helper.GeneratePin();
    }

    /**
     * When isIntial is true, the empty and weak-password checks are skipped. Any save also
     * re-activates the merchant and resets the attempt count to 1.
     */
    public boolean ChangePassword( String password,boolean isIntial) throws Exception
    {
        if(!isIntial)
        {
            if (password.isEmpty())
                throw new Exception(_context.getString(R.string.alert_no_enter_value));
            if(!isValidPasswordTerm(password))
                throw new Exception(_context.getString(R.string.alert_weak_password));
        }

        Map<String, String> values = new Hashtable<>();
        values.put("password", password);
        values.put("isActive", "1");
        values.put("attempt", "1");
        try {
            Update(PersonalType.Merchant, values);
        }
        catch (Exception ex){
            CustomLogger.get_Instance().Error(ex);
            throw new Exception(_context.getString(R.string.alert_prosess_isfailed));
        }
        return true;
    }

    /**
     * Any value other than Merchant, including null, goes to the supervisor table.
     */
    public void Update(PersonalType personalType, Map<String, String> values) throws Exception
    {
        if (personalType ==PersonalType.Merchant)
        updateMerchant(values);
        else
        updateSupervisor(values);
    }

    private void updateMerchant(Map<String, String> values) throws Exception
    {
        AbstractDAO db = new AbstractDAO(_context);
        // An empty where clause is passed, so this method supplies no row filter.
        String where = "";

        db.update("AuthenticationMerchant",values,where);

    }

    private void updateSupervisor(Map<String, String> values) throws Exception
    {
        AbstractDAO db = new AbstractDAO(_context);

        String where = "";
        db.update("AuthenticationSupervisor",values,where);

    }

    /**
     * Returns false once the stored count reaches _attemptCount_merchant. On that first detection
     * it also persists isActive=0, but it does not change the model object passed in.
     */
    private boolean isValidAttemp(AuthenticationMerchant model) throws Exception
    {
        if (model.getAttempt() >= _attemptCount_merchant)
        {
            if (model.getIsActive())
            {
                Map<String, String> values = new Hashtable<>();
                values.put("isActive", "0");
                Update(PersonalType.Merchant, values);
            }
            return false;
        }
        return true;
    }
    private AuthenticationMerchant selectMerchant() throws Exception
    {
        AbstractDAO dao = new AbstractDAO(_context);
        AuthenticationMerchant result = null;
        try {
              // Empty selection and order arguments are passed, so the first record the DAO
              // returns is used. Any error is logged and replaced by a fixed message.
              result = (AuthenticationMerchant) dao.selectOne(AuthenticationMerchant.class, "", "");
        }
        catch (Exception ex){
            CustomLogger.get_Instance().Error(ex);
            throw new Exception( "خطا در بازیابی اطلاعات");
        }
        return result;
    }
    private AuthenticationSupervisor selectSupervisor() throws Exception
    {
        AbstractDAO dao = new AbstractDAO(_context);
        AuthenticationSupervisor result = null;
        try {
            result = (AuthenticationSupervisor) dao.selectOne(AuthenticationSupervisor.class, "", "");
        }
        catch (Exception ex){
            CustomLogger.get_Instance().Error(ex);
            // Unlike selectMerchant, the original exception is rethrown after logging.
            throw ex;
        }
        return result;
    }

    private boolean isValidPasswordTerm(String password)
    {
       // Rejects a password when its trimmed form equals one of these sequences or repeated
       // digits. Anything else, whatever its length, is accepted.
       String[] arrWeekPass = new String[]{"0000", "1234", "9876", "1111", "2222", "3333", "4444", "5555", "6666", "7777", "8888", "9999" };
        for (String s:arrWeekPass){
            if(password.trim().equals(s))return false;
        }
        return true;
    }
}
