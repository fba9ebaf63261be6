/*
 * Stores and queries payment transaction rows for the current POS terminal through the reflective
 * AbstractDAO. The paged query overloads advance a shared static offset by the 500-row page size
 * and turn optional date bounds into numeric DateTime ranges. They then pass everything to one
 * private builder, which joins the type, status, range, Shenase and terminal-id conditions into a
 * SQLite where clause. Lookups by session id, reference number or row id return one row or null.
 * Update, UpdateThirdPArtyStatus and RemoveByRefrenceNumber change rows matched on an escaped
 * session id or reference number, and log and rethrow failures.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.ThirdPartyStatus;
import ir.dorrora.android.Model.TransactionStatus;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TransactionController {
    /**
     * Rows per page, used as the count part of every "offset,count" limit that the paged overloads
     * send.
     */
    private int _pageSize = 500;
    /**
     * Static, so all controller instances share one paging position; each constructor resets it,
     * and every paged call adds _pageSize before querying. Starting at -500 makes the first call
     * ask for "0,500", the second "500,500", and so on until a new controller is built.
     */
    private static int offset;
    Context _context;
    AbstractDAO abstractDAO;
    private String _actionName;
    private String _controllerName;

    public TransactionController(Context context) {
        _context = context;
        offset = -500;
        // Class name used as the source tag when CustomLogger records a failure.
        _controllerName = this.getClass().getSimpleName();
    }

    public void InsertToDb(Transactions transaction) throws Exception {
        AbstractDAO myDao = new AbstractDAO(_context);
        // Transactions sent by a third party start as notcomplete so that UpdateThirdPArtyStatus
        // can mark them later; otherwise they are stored as complete at once, which
        // IsCompleteThirdParty then reports as finished.
        if (MyApplication.getInstance().sendSettType == IBussines.SendSettType.ByThirdParty)
            transaction.setIsCompleteThirdParty((ThirdPartyStatus.notcomplete.getId()));
        else
            transaction.setIsCompleteThirdParty(ThirdPartyStatus.complete.getId());
        // The returned row id is not checked; AbstractDAO.insert yields 0 when the SQLite call
        // throws.
        long a = myDao.insert(transaction);
    }

    public void InsertToDb(String switchResponseCode, int switchResponseDescription, int transactionType) throws Exception {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String saleinfo = sdf2.format(new Date());
        abstractDAO = new AbstractDAO(_context);
        Transactions transactions = new Transactions();
        abstractDAO.insert(transactions);
    }

    public List<Transactions> getTransactions() throws Exception {
        // Advances the shared offset before building the limit, so repeated calls walk back
        // through history from the highest id.
        offset = offset + _pageSize;
        abstractDAO = new AbstractDAO(_context);
        // This overload passes no where clause, so unlike the overloads that go through the
        // private builder it is not limited to the current terminal.
        return (List<Transactions>) abstractDAO.selectMany(Transactions.class, "", offset + "," + _pageSize, "id desc");
    }

    public Transactions getTransactionsOnly() throws Exception {
        abstractDAO = new AbstractDAO(_context);
        // With an empty condition and no order, the row returned is the first one SQLite yields,
        // or null when the table is empty.
        return (Transactions) abstractDAO.selectOne(Transactions.class, "", null);
    }

    public List<Transactions> SelectAll() throws Exception {
        abstractDAO = new AbstractDAO(_context);
        // Returns every row with no limit; AbstractDAO gives null instead of an empty list when
        // there are none.
        return (List<Transactions>) abstractDAO.selectMany(Transactions.class, "", "");
    }

    public List<Transactions> getTransactions(TransactionType transactionType) throws Exception {
        offset = offset + _pageSize;
        return getTransactions(transactionType, null, "", offset + "," + _pageSize, "id desc");
    }

    public List<Transactions> getTransactions(TransactionType transactionType, TransactionStatus transactionStatus) throws Exception {
        offset = offset + _pageSize;
        return getTransactions(transactionType, transactionStatus, "", offset + "," + _pageSize, "id desc");
    }

    public List<Transactions> getTransactions(TransactionType transactionType, TransactionStatus transactionStatus, String date) throws Exception {
        offset = offset + _pageSize;
        date = numericDateValue(date);
        // Example: date "123" gives "( 123000000 < DateTime and DateTime< 123999999  )", a range
        // covering every six-digit time suffix appended to that numeric date.
        return getTransactions(transactionType, transactionStatus, "( " + date + "000000" + " < DateTime and DateTime< " + date + "999999 " + " )", offset + "," + _pageSize, "id desc");
    }

    public List<Transactions> getTransactions(TransactionType transactionType, TransactionStatus transactionStatus, String date, Boolean isSheanSearch) throws Exception
    {
        offset = offset + _pageSize;
        date = numericDateValue(date);
        String where = "( " + date + "000000" + " < " + "DateTime" + " and " + "DateTime" + "< " + date + "999999 " + " ) ";
        // The Shenase filter is added only for Sale; for other types isSheanSearch is ignored.
        if (transactionType == TransactionType.Sale) {
            where += generateWherCasuleForShenase(isSheanSearch);
        }
        return getTransactions(transactionType, transactionStatus, where, offset + "," + _pageSize, "id desc");
    }

    public List<Transactions> getTransactions(TransactionType transactionType, TransactionStatus transactionStatus, String date, Boolean isSheanSearch, String endData) throws Exception {
        offset = offset + _pageSize;
        date = numericDateValue(date);
        endData = numericDateValue(endData);
        // Spans from the start of date to the end of endData by appending 000000 and 999999 to the
        // two numeric values.
        String where = "( " + date + "000000" + " < " + "DateTime" + " and " + "DateTime" + "< " + endData + "999999 " + " ) ";
        if (transactionType == TransactionType.Sale) {
            where += generateWherCasuleForShenase(isSheanSearch);
        }
        return this.getTransactions(transactionType, transactionStatus, where, offset + "," + _pageSize, "id desc");
    }

    public List<Transactions> getTransactions(TransactionType transactionType, TransactionStatus transactionStatus, String startDate, String endDate) throws Exception {
        offset = offset + _pageSize;
        startDate = numericDateValue(startDate);
        endDate = numericDateValue(endDate);
        // Unlike the date-only overloads, the bounds are used as given and compared inclusively,
        // so callers pass full DateTime numbers.
        return this.getTransactions(transactionType, transactionStatus, "( " + startDate + " <= " + "DateTime" + " and " + "DateTime" + " <= " + endDate + " )", offset + "," + _pageSize, "id desc");
    }

    public List<Transactions> getTransactions(TransactionType transactionType, TransactionStatus transactionStatus, String startDate, String endDate, boolean isShanase) throws Exception {
        offset = offset + _pageSize;
        startDate = numericDateValue(startDate);
        endDate = numericDateValue(endDate);
        String where = "( " + startDate + " <= " + "DateTime" + " and " + "DateTime" + " <= " + endDate + " )";
        if (transactionType == TransactionType.Sale) {
            where += generateWherCasuleForShenase(isShanase);
        }
        return this.getTransactions(transactionType, transactionStatus, where, offset + "," + _pageSize, "id desc");
    }

    /**
     * Status-only query across all types, used by getSuccessTransactions and
     * getFailedTransactions.
     */
    private List<Transactions> getTransactions(TransactionStatus transactionStatus) throws Exception {
        offset = offset + _pageSize;
        return getTransactions(TransactionType.All, transactionStatus, "", offset + "," + _pageSize, "id desc");
    }

    /**
     * Builds the where clause one piece at a time, prefixing each part with " and " only when
     * something comes before it. Example: type All, status Success and an empty where give
     * "SwitchResponseCode=0 and TerminalId='<id>'".
     */
    private List<Transactions> getTransactions(TransactionType transactionType, TransactionStatus transactionStatus, String where, String limit, String orderBy) throws Exception {
        abstractDAO = new AbstractDAO(_context);
        String cause = "";
        // TransactionType.All adds no type filter.
        if (transactionType != TransactionType.All)
            cause += "transactionType = " + transactionType.getValue();
        if (transactionStatus != TransactionStatus.All) {
            if (cause != "")
                cause += "  and ";
            // Success means switch response code 0; any other non-All status selects rows with a
            // nonzero code.
            if (transactionStatus == TransactionStatus.Success)
                cause += "SwitchResponseCode=0";
            else
                cause += "SwitchResponseCode!=0";
        }
        if (where != "") {
            if (!cause.isEmpty())
                cause += " and ";
            cause += where;
        }
        if (!cause.isEmpty())
            cause += " and ";
        // The terminal condition is always appended, so every result from this builder is limited
        // to the terminal in the current pos configuration.
        cause += "TerminalId" + "=\'" + MyApplication.getInstance().posConfig.getTerminalId() + "\'";
        return (List<Transactions>) abstractDAO.selectMany(Transactions.class, cause, limit, orderBy);
    }

    public Transactions GetTransactionsBySessionId(String sessionId) throws Exception {
        abstractDAO = new AbstractDAO(_context);
        // The session id is quote-escaped before it goes inside the literal; with a null order,
        // SQLite's own row order decides which match comes back.
        return (Transactions) abstractDAO.selectOne(Transactions.class, "" + "SessionId" + "=\'" + escapeSqlValue(sessionId) + "\'", null);
    }

    public Transactions GetTransactionsByRefNum(String refNum) throws Exception {
        abstractDAO = new AbstractDAO(_context);
        // Trimmed so that whitespace around the input does not stop a match on the stored
        // reference number.
        String temp = refNum.trim();
        return (Transactions) abstractDAO.selectOne(Transactions.class, "" + "ReferenceNumber" + "=\'" + escapeSqlValue(temp) + "\'", null);
    }

    public Transactions GetTransactionsByRefNumForThirdParty(String refNum) throws Exception {
        abstractDAO = new AbstractDAO(_context);
        // Matches only rows that also carry a non-empty ThirdPartyRequestId.
        return (Transactions) abstractDAO.selectOne(Transactions.class, "" + "ReferenceNumber" + "=\'" + escapeSqlValue(refNum.trim()) + "\' and " + "ThirdPartyRequestId" + "<>\'\'", null);
    }

    public Transactions GetTransactionsByRequestId(int requestId) throws Exception {
        abstractDAO = new AbstractDAO(_context);
        // The integer id is concatenated directly, so no quoting or escaping is involved.
        return (Transactions) abstractDAO.selectOne(Transactions.class, "id=" + requestId, null);
    }

    public List<Transactions> getSuccessTransactions() throws Exception {
        return getTransactions(TransactionStatus.Success);
    }

    public List<Transactions> getFailedTransactions() throws Exception {
        return getTransactions(TransactionStatus.Failed);
    }


    public void RemoveAll() {
        AbstractDAO myDao = new AbstractDAO(_context);
        try {
            // Deletes every row of the table named after the Transactions class; failures are
            // printed and not passed on to the caller.
            myDao.truncated(Transactions.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String GenerateDateTime(String dateTime) {
        if (dateTime.length() != 12)
            return dateTime;
        // Only 12-character inputs are parsed, read as yymmddhhmmss with 2000 added to the
        // two-digit year. Example: "140305123045" is reformatted to "05/03/2014/12:30:45" and
        // parsed with dd/MM/yyyy/hh:mm:ss; both the success and the ParseException paths return
        // the original argument.
        String year = String.valueOf(Integer.parseInt(dateTime.substring(0, 2)) + 2000);
        String dateTimeinInsta = "";
        String month = dateTime.substring(2, 6);//mmdd
        String time = dateTime.substring(6);//hhmmss

        String day = month.substring(0, 2);
        String afterDay = month.substring(2);

        String hour = time.substring(0, 2);
        String min = time.substring(2, 4);
        String sec = time.substring(4);
        dateTimeinInsta = String.format("%1$s/%2$s/%3$s/%4$s:%5$s:%6$s", afterDay, day, year, hour, min, sec);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy/hh:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(dateTimeinInsta);
            return dateTime;
        } catch (ParseException e) {
            return dateTime;
        }
    }

    public String GenerateDateTime(long datetime) {

        String dateTime = String.valueOf(datetime);

        // Runs the same check as the String overload on the number's decimal text; a value whose
        // text is not 12 digits comes back as it is.
        if (dateTime.length() != 12)
            return dateTime;
        String year = String.valueOf(Integer.parseInt(dateTime.substring(0, 2)) + 2000);
        String dateTimeinInsta = "";
        String month = dateTime.substring(2, 6);//mmdd
        String time = dateTime.substring(6);//hhmmss

        String day = month.substring(0, 2);
        String afterDay = month.substring(2);

        String hour = time.substring(0, 2);
        String min = time.substring(2, 4);
        String sec = time.substring(4);
        dateTimeinInsta = String.format("%1$s/%2$s/%3$s/%4$s:%5$s:%6$s", afterDay, day, year, hour, min, sec);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy/hh:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(dateTimeinInsta);
            return dateTime;
        } catch (ParseException e) {
            return dateTime;
        }
    }

    public void Update(Response response) throws Exception {
        try {
            // Records a method name from the current thread's stack so that the logger can report
            // where a failure came from.
            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            Map<String, String> updateContent = new Hashtable<>();
            // Hashtable rejects null values, so a null response description throws here and is
            // logged and rethrown wrapped.
            updateContent.put("SwitchResponseCode", String.valueOf(response.getResponseCode()));
            updateContent.put("SwitchResponseDescription", response.getResponseDescription());
            AbstractDAO dao = new AbstractDAO(_context);
            // Matches on session id; AbstractDAO.update swallows SQLite errors and returns 0, so a
            // failed or unmatched update never reaches this catch.
            dao.update("Transactions", updateContent, "SessionId='" + escapeSqlValue(response.getSessionId()) + "'");
        } catch (Exception exp) {
            exp.printStackTrace();
            CustomLogger.get_Instance().Error(_controllerName, _actionName, exp);
            throw new Exception(exp);
        }
    }

    public void RemoveByRefrenceNumber(String refNumber) throws Exception {
        try {
            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            Map<String, String> updateContent = new Hashtable<>();
            AbstractDAO dao = new AbstractDAO(_context);
            // Deletes every row with that reference number, not only the first.
            dao.delete(Transactions.class, "ReferenceNumber='" + escapeSqlValue(refNumber) + "'");
        } catch (Exception exp) {
            exp.printStackTrace();
            CustomLogger.get_Instance().Error(_controllerName, _actionName, exp);
            throw new Exception(exp);
        }
    }


    public void UpdateThirdPArtyStatus(String SessionId, ThirdPartyStatus thirdPartyStatus) throws Exception {

        try {

            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            Map<String, String> updateContent = new Hashtable<>();
            updateContent.put("isCompleteThirdParty", String.valueOf(thirdPartyStatus.getId()));
            AbstractDAO dao = new AbstractDAO(_context);
            // Affected row count; 0 means no row had that session id or the DAO swallowed an
            // error.
            long affectedRecord = dao.update("Transactions", updateContent, "SessionId='" + escapeSqlValue(SessionId) + "'");

            Log.e("TransactionController", String.valueOf(affectedRecord));

        } catch (Exception exp) {
            exp.printStackTrace();
            CustomLogger.get_Instance().Error(_controllerName, _actionName, exp);
            throw new Exception(exp);
        }
    }

    public static boolean IsCompleteThirdParty(Transactions transactions) {
        // Rows without a third-party request id count as complete; otherwise completion depends on
        // the stored status id matching ThirdPartyStatus.complete.
        if (transactions.getThirdPartyRequestId() == null || TextUtils.isEmpty(transactions.getThirdPartyRequestId())) {
            return true;
        } else {
            if (transactions.getIsCompleteThirdParty() == ThirdPartyStatus.complete.getId())
                return true;
            else
                return false;
        }
    }

    private String generateWherCasuleForShenase(boolean isSheanSearch) {
        // true keeps rows with a non-empty Shenase and false keeps only rows whose Shenase is
        // empty; the leading " and " assumes another condition comes before it.
        return isSheanSearch ? " and  Shenase <>'' " : " and  Shenase=''";
    }

    // Date values are compared as numbers against DateTime
    private static String numericDateValue(String value) {
        // Null input throws NullPointerException here, and non-numeric text throws
        // NumberFormatException from parseLong. Leading zeros are dropped, so "0012" becomes "12".
        // Blank text returns an empty string.
        String trimmed = value.trim();
        if (trimmed.isEmpty())
            return trimmed;
        return String.valueOf(Long.parseLong(trimmed));
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        // Null passes through as null and is then concatenated into the clause as the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
