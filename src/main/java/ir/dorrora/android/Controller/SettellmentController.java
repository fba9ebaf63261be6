/*
 * Sends and tracks settlement messages, with message type 220, for one session, keeping pending
 * settlements in a local Settellment table until they are finished. doSettlement either turns a
 * pending reversal into a stored settlement through Create(Reversal) or loads one already stored,
 * then calls DoWork. DoWork builds the fields with fillField, packs them with the SDK, sends them
 * through SocketHelper (dialing the modem first when there is no network and dial-up is on),
 * unpacks the reply and hands it to ParseMessage, which collapses the server code into 1 (retry)
 * or 2 (stop). When the outcome is 0 or 2, isRemoveSettelmentFile marks the transaction's
 * third-party status complete and deletes the stored row. fillField sets IsSecondaryBitmapOn and
 * the pack call then reads it, so these two must run in that order.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.DecoderException;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.Helper.CardNumberHelper;
import ir.dorrora.android.Framework.Helper.TimeOverHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.OnDilaupListener;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.Reversal;
import ir.dorrora.android.Model.Settellment;
import ir.dorrora.android.Model.ThirdPartyStatus;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.Service.DialUpHelper;
import ir.dorrora.android.Service.SocketHelper;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SettellmentController extends AbstractTransactionController {

    /**
     * Guards doSettlement. Being static, it is shared by every instance, so settlement runs for
     * different sessions never overlap.
     */
    static Object lock = new Object();
    /**
     * Static lock that serializes DoWork across all instances, so at most one 220 exchange of this
     * class is in progress at a time.
     */
    static Object lock_DoWork = new Object();

    /**
     * Result of the latest DoWork call. It is cleared at the start of each call and returned at
     * the end.
     */
    Response response = null;
    /**
     * Set by doSettlement only when the application context implements OnDilaupListener. Once set
     * it stays set, so later runs also receive onFinishCallBack.
     */
    public OnDilaupListener mListener;
    String _actionName;
    String _controllerName;
    private Context _context;

    /**
     * Keeps the context because every DAO, TransactionController and resource lookup in this class
     * is built from it.
     */
    public SettellmentController(Context context) {
        super(context);
        _context = context;
        _controllerName = this.getClass().getSimpleName();
        IsSecondaryBitmapOn = false;
    }

    /**
     * True only when fillField added field 121. Pack reads it to decide whether the secondary
     * bitmap is written.
     */
    private boolean IsSecondaryBitmapOn;

    @Override
    public Response DoWork(Request request) {
        response = null;
        synchronized (lock_DoWork) {
            try {
                // The application-wide reversal flag is cleared on every settlement attempt,
                // before any check can fail.
                MyApplication.getInstance().isDoReversal = false;

                // Index 0 of the stack is getStackTrace and index 1 is DoWork, so index 2 is the
                // caller, for example doSettlement. This lets the logs show who started the
                // exchange.
                _actionName = Thread.currentThread().getStackTrace()[2]
                        .getMethodName();
                CustomLogger.get_Instance().Info("Controller", _controllerName, "Action",
                        _actionName, "Message", " Do 220");
                // A missing request, like every other exception here, ends in the generic catch
                // and yields a -1 response.
                if (request == null)
                    throw new Exception("Request param is  null");

                // The request's session id falls back to the settlement's own. If both are null,
                // the thrown exception turns into a -1 response.
                if (request.getSessionId() == null) {
                    if (request.getSettellment().getSessionId() == null)
                        throw new Exception("SessionId is  null");
                    request.setSessionId(request.getSettellment().getSessionId());
                }

                // Skipped transactions get response code 0 without contacting the server.
                // doSettlement treats 0 as finished and deletes the stored settlement.
                if (hasNotSend(request)) {
                    CustomLogger.get_Instance().Info("Controller", _controllerName, "Action",
                            _actionName, "BillPayment", "Remove");
                    Response notSentResponse = new Response(request.getSessionId());
                    notSentResponse.setResponseCode(0);
                    return notSentResponse;
                }

                // Saved so ExceptionHandlerIsoMessage can tag an error response with this session.
                // Failures before this point use whatever value was left from earlier.
                _sessionId = request.getSessionId();

                request.setMTI(220);

                // Card number and track 2 pass through the store-format helpers, so the raw values
                // are not written to the debug log.
                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action",
                        _actionName, "SessionId", request.getSessionId(), "MTI",
                        request.getMTI(), "ApplicationType", request.getApplicationType(), "Amount",
                        request.getAmount(), "CrdNumber", CardNumberHelper.getInstance().CradStoreFormat(request.getSettellment().getCardNumber()), "Track2",
                        CardNumberHelper.getInstance().Track2StoreFormat(request.getSettellment().getTrack2()),
                        "SerialNumber", request.getSettellment().getSerialNumber());

                // This call must come before Pack, because it decides IsSecondaryBitmapOn for the
                // packing below.
                List<IsoMessageField> isoMessageFields = fillField(request);

                Log.i("part", "do Pck");

                byte[] iso_pack = MyApplication.getInstance().SDK.getIsoMessage()
                        .Pack(isoMessageFields, IsSecondaryBitmapOn);

                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action",
                        _actionName, "SessionId", request.getSessionId(), "action",
                        "did pack(220)");

                Log.i("part", "did Pck");

                // When packing yields no bytes, nothing is sent. The outgoing fields themselves go
                // through ParseMessage, so the caller still gets a 1 or 2 outcome.
                if (iso_pack == null) {
                    CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action",
                            _actionName, "Message", "iso_pack is null");

                    response = ParseMessage(isoMessageFields);

                } else {
                    // With no network and dial-up mode on, a disconnected modem is dialed and
                    // given one second before the link is prepared. The finally block hangs it up
                    // again under the same condition.
                    if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {
                        if (MyApplication.getInstance().isDialUp) {
                            if (DialUpHelper.ModemStatus.DisConect == DialUpHelper.getInstance().isConnected()) {
                                DialUpHelper.getInstance().modemDial();
                                Thread.sleep(1000);
                            }
                            DialUpHelper.getInstance().isPrepareForSendData();

                        }
                    }

                    Log.i("part", "do send");

                    byte[] result = SocketHelper.getInstance().Send(iso_pack);

                    CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action",
                            _actionName, "SessionId", request.getSessionId(), "action",
                            "did send(220)");
                    Log.i("part", "did Pack");

                    // A reply of exactly the two bytes 100 and -2 skips unpacking and parsing and
                    // returns code 4444. That code is neither 0 nor 2, so doSettlement keeps the
                    // settlement for another attempt. The finally block still runs on this return.
                    if (result != null && result.length == 2 && result[0] == 100 && result[1] == -2) {
                        response = new Response(request.getSessionId());
                        response.setResponseCode(4444);
                        return response;
                    }

                    // A null reply is treated as a timeout. Field 39 is appended with value 104,
                    // which is in ParseMessage's list of codes that become 1 (retry).
                    if (result == null) {
                        IsoMessageField field_0 = new IsoMessageField();
                        field_0.setField("39");
                        field_0.setValue("104");
                        isoMessageFields.add(field_0);

                        CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action",
                                _actionName, "Message", "Network Connection , Socket time out");
                        response = ParseMessage(isoMessageFields);

                    } else {
                        Log.i("part", "do unPack");

                        // The reply bytes are unpacked into fields, and only those fields, not the
                        // request's, decide the response.
                        List<IsoMessageField> unIsoMessageFields = MyApplication.getInstance().SDK.getIsoMessage()
                                .UnPack(result);

                        CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action",
                                _actionName, "SessionId", request.getSessionId(), "action",
                                "did Unpack(220's response)");

                        Log.i("part", "did unPack");

                        response = ParseMessage(unIsoMessageFields);

                        CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action",
                                _actionName, "SessionId", request.getSessionId(), "action",
                                "did parse Message(220,s response)");
                    }
                }
            } catch (IOException e) {
                // All three handlers behave the same way: they print and log the exception and
                // replace the response with the -1 internal-error response from
                // ExceptionHandlerIsoMessage.
                e.printStackTrace();
                response = ExceptionHandlerIsoMessage(e);
                CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
                Log.i("sasa", "test finish");

            } catch (DecoderException e) {
                e.printStackTrace();
                response = ExceptionHandlerIsoMessage(e);
                CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
                Log.i("sasa", "test finish");

            } catch (Exception e) {
                e.printStackTrace();
                response = ExceptionHandlerIsoMessage(e);
                CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
                Log.i("sasa", "test finish");

            } finally {

                // Runs after every path, including the early returns, and hangs up the modem only
                // in the no-network dial-up case in which DoWork may have dialed.
                if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance()
                        .context)) {
                    if (MyApplication.getInstance().isDialUp) {
                        DialUpHelper.getInstance().modemHangOff();
                    }
                }

            }
        }
        return response;
    }

    /**
     * Copies the reversal's card, amounts, codes, time, date, track 2 and terminal data into a new
     * settlement. It adds the reference number from the session's transaction, then inserts the
     * row. It returns null when the insert fails, which doSettlement uses to keep the reversal.
     */
    public Settellment Create(Reversal reversal) {

        _actionName = "Create";
        Settellment settellment = new Settellment();
        settellment.setSessionId(reversal.getSessionId());
        settellment.setCardNumber(reversal.getCardNumber());
        settellment.setProccesCode(reversal.getProccesCode());
        settellment.setAmount(reversal.getAmount());
        settellment.setAffAmount(reversal.getAffAmount());
        settellment.setSerialNumber(reversal.getSerialNumber());
        settellment.setTime(reversal.getTime());
        settellment.setDate(reversal.getDate());
        settellment.setTrack2(reversal.getTrack2());
        settellment.setTerminalId(reversal.getTerminalId());
        settellment.setThirdPartyRequestId(reversal.getThirdPartyRequestId());

        Transactions transactions = new Transactions();

        TransactionController transactionController = new TransactionController(_context);
        // If the transaction lookup throws, the empty Transactions created above supplies the
        // reference number instead.
        try {
            transactions = transactionController.GetTransactionsBySessionId(reversal.getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        settellment.setReferenceNumber(transactions.getReferenceNumber());

        AbstractDAO ar = new AbstractDAO(_context);
        try {
            // Index 2 gives the name of Create's caller, replacing the "Create" label set above
            // before any error is logged.
            _actionName = Thread.currentThread().getStackTrace()[2]
                    .getMethodName();
            ar.insert(settellment);

        } catch (Exception e) {
            settellment = null;
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
        }

        return settellment;
    }

    /**
     * Builds a settlement from raw message fields, matched by field number; numbers not listed are
     * ignored. Field 3 and field 4 are parsed before the try, so a non-numeric value throws
     * NumberFormatException to the caller instead of returning false.
     */
    public boolean Create(String sessionId,
                          List<IsoMessageField> isoMessageFieldList) {

        Settellment settellment = new Settellment();
        settellment.setSessionId(sessionId);

        for (IsoMessageField isoMessageField : isoMessageFieldList) {

            switch (isoMessageField.getField()) {
                case "2":
                    settellment.setCardNumber(isoMessageField.getValue());
                    break;
                case "3":
                    settellment.setProccesCode(Integer.parseInt(isoMessageField
                            .getValue()));
                    break;
                case "4":
                    settellment.setAmount(Double.parseDouble(isoMessageField
                            .getValue()));
                    break;
                case "11":
                    settellment.setSerialNumber(isoMessageField.getValue());
                    break;
                case "12":
                    settellment.setTime(isoMessageField.getValue());
                    break;
                case "13":
                    settellment.setDate(isoMessageField.getValue());
                    break;
                case "35":
                    // Field 35 is recorded as an empty track 2 rather than its value.
                    settellment.setTrack2("");
                    break;
                case "48":
                    break;
                case "41":
                    settellment.setTerminalId(isoMessageField.getValue());
                    break;
            }

        }

        // True only when the insert returns without throwing; any insert error is printed and
        // gives false.
        boolean isInserted = false;

        AbstractDAO ar = new AbstractDAO(_context);
        try {
            ar.insert(settellment);
            isInserted = true;
        } catch (Exception e) {
            e.printStackTrace();
            isInserted = false;
        }

        return isInserted;
    }

    /**
     * Empties the whole Settellment table. Failures are only printed, so callers cannot tell
     * whether the table was emptied.
     */
    public void RemoveAll() {

        AbstractDAO ar = new AbstractDAO(_context);
        try {
            ar.truncated("Settellment");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The session id is escaped with sqlEscapeString before being placed in the where clause. A
     * null id becomes the quoted text "null" through String.valueOf. It returns false only when
     * the delete throws.
     */
    public boolean Remove(String sessionId) {
        boolean isDeleted = true;

        AbstractDAO ar = new AbstractDAO(_context);
        try {
            ar.delete(Settellment.class, "sessionId=" + DatabaseUtils.sqlEscapeString(String.valueOf(sessionId)));
            CustomLogger.get_Instance().Debug("SessionId", sessionId,
                    "action", "Settelment Remove did");

        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(
                    this.getClass().getSimpleName(), "Remove",
                    new Exception("Remove Settelment is  failed - sessionId : " + sessionId));
            isDeleted = false;
        }
        return isDeleted;
    }

    /**
     * Empty where and order arguments, so the row returned is whichever one selectOne picks first.
     * It returns null on error.
     */
    public Settellment Select() {

        AbstractDAO ar = new AbstractDAO(_context);
        Settellment settellment = null;
        try {
            settellment = (Settellment) ar.selectOne(Settellment.class, "", "");

        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
        }
        return settellment;
    }

    /**
     * Rows come back in ascending id order, oldest insert first. On error the result is null
     * rather than an empty list.
     */
    public List<Settellment> SelectAll() {

        AbstractDAO ar = new AbstractDAO(_context);
        List<Settellment> list = null;
        try {
            list = (List<Settellment>) ar.selectMany(Settellment.class, "", "", "id asc");
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
        }
        return list;
    }

    /**
     * Looks up the single settlement whose sessionId matches, using the same escaping as Remove.
     * It returns null when none matches or the query fails.
     */
    public Settellment GetSettelmentBySessionId(String sessionId) {

        AbstractDAO ar = new AbstractDAO(_context);
        Settellment settellment = null;
        try {
            settellment = (Settellment) ar.selectOne(Settellment.class,
                    "sessionId = " + DatabaseUtils.sqlEscapeString(String.valueOf(sessionId)), "");
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
        }
        return settellment;
    }

    /**
     * Marks the session's transaction as complete for the third party, then deletes the
     * settlement. Remove sits outside the try, so the row is deleted even when the status update
     * throws.
     */
    public static void isRemoveSettelmentFile(SettellmentController settellmentController, String sessionId) {

        CustomLogger.get_Instance().Debug("SettellmentController", "isRemoveSettelmentFile", "sessionId", sessionId);

        Transactions transactions;
        try {
            TransactionController transactionController = new TransactionController(MyApplication.getInstance().context);
            transactions = transactionController.GetTransactionsBySessionId(sessionId);
            transactions.setIsCompleteThirdParty(ThirdPartyStatus.complete.getId());
            transactionController.UpdateThirdPArtyStatus(sessionId, ThirdPartyStatus.complete);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(e);
        }
        settellmentController.Remove(sessionId);
    }

    /**
     * Builds the outgoing fields in a fixed order: m, 2, 3, 4, 11, 12, 13, 37, 48, 49 and
     * optionally 121. Any failure, such as a request without a settlement, is rethrown as a plain
     * "Error in fill Field!" exception without the original cause.
     */
    private List<IsoMessageField> fillField(Request request) throws Exception {

        List<IsoMessageField> list = new ArrayList<>();
        // Reset on every call so a true value left by an earlier request with field 121 does not
        // carry into this one.
        IsSecondaryBitmapOn = false;
        try {
            IsoMessageField field = new IsoMessageField();
            // Field "m" carries 220, matching the MTI set on the request in DoWork.
            field.setField("m");
            field.setValue("220");
            list.add(field);

            field = new IsoMessageField();
            field.setField("2");
            field.setValue(request.getSettellment().getCardNumber());
            list.add(field);

            field = new IsoMessageField();
            field.setField("3");
            field.setValue(String.valueOf(request.getSettellment()
                    .getProccesCode()));
            list.add(field);

            field = new IsoMessageField();
            field.setField("4");

            CustomLogger.get_Instance().Info("220 - " + request.getSettellment().getSerialNumber(), String.valueOf(request.getSettellment().getAmount()));
            // A non-zero AffAmount takes priority over Amount. The cast to long drops any
            // fraction, so an amount of 12500.75 is sent as "12500".
            if (request.getSettellment().getAffAmount() == 0)
                field.setValue(String.valueOf((long) (request.getSettellment().getAmount())));
            else
                field.setValue(String.valueOf((long) (request.getSettellment().getAffAmount())));
            list.add(field);

            field = new IsoMessageField();
            field.setField("11");
            field.setValue(request.getSettellment().getSerialNumber());
            list.add(field);

            field = new IsoMessageField();
            field.setField("12");
            field.setValue(request.getSettellment().getTime());
            list.add(field);

            field = new IsoMessageField();
            field.setField("13");
            field.setValue(request.getSettellment().getDate());
            list.add(field);

            field = new IsoMessageField();
            field.setField("37");
            // Taken from the request, which doSettlement fills from the stored settlement's
            // reference number.
            field.setValue(request.getReferenceNumber());
            list.add(field);

            field = new IsoMessageField();
            field.setField("48");
            field.setValue("0");
            list.add(field);

            field = new IsoMessageField();
            field.setField("49");
            field.setValue("364");
            list.add(field);
            // Field 121 is added only when non-empty. Its number lies beyond the first 64 fields,
            // so the secondary bitmap is switched on for Pack.
            if (request.getTlv121() != null && !request.getTlv121().equals("")) {
                field = new IsoMessageField();
                field.setField("121");
                field.setValue(request.getTlv121());
                list.add(field);

                IsSecondaryBitmapOn = true;
            }
        } catch (Exception e) {
            throw new Exception("Error in fill Field!");
        }
        return list;
    }

    /**
     * Rejects a null or empty list, lets the base class build the response, then sets a
     * description text for a few codes and reduces the code to 1 or 2. Code 0 is not in the retry
     * list either, so an accepted reply becomes 2, the same as a final rejection.
     */
    @Override
    public Response ParseMessage(List<IsoMessageField> isoMessageFields) throws Exception {

        if (isoMessageFields == null || isoMessageFields.size() == 0)
            throw new Exception("Settelment ParseMessage Param is empty");
        Response response = super.ParseMessage(isoMessageFields);

        switch (response.getResponseCode()) {
            // Codes 13 and 79 share the RspCode_13 text, and 80, 84 and 91 share RspCode_84. The
            // text is set before the code is overwritten, so it still reflects the server's code.
            case 13:
                response.setResponseDescription(_context.getResources().getString(R.string.RspCode_13));
                break;
            case 79:
                response.setResponseDescription(_context.getResources().getString(R.string.RspCode_13));
                break;
            case 80:
                response.setResponseDescription(_context.getResources().getString(R.string.RspCode_84));
                break;
            case 84:
                response.setResponseDescription(_context.getResources().getString(R.string.RspCode_84));
                break;
            case 91:
                response.setResponseDescription(_context.getResources().getString(R.string.RspCode_84));
                break;
        }

        // Example: a timeout's 104 or a server 21 (inside 19 to 22) becomes 1, and doSettlement
        // keeps the settlement. A 51 becomes 2, and the settlement is marked complete and removed.
        if (response.getResponseCode() == 104 ||
                response.getResponseCode() == 111111 ||
                response.getResponseCode() == 9 ||
                response.getResponseCode() >= 19 && response.getResponseCode() <= 22 ||
                response.getResponseCode() == 30 ||
                response.getResponseCode() == 68 ||
                response.getResponseCode() == 80 ||
                response.getResponseCode() == 84 ||
                response.getResponseCode() == 85 ||
                response.getResponseCode() == 89 ||
                response.getResponseCode() == 90 ||
                response.getResponseCode() == 91 ||
                response.getResponseCode() == 93 ||
                response.getResponseCode() == 96)
            response.setResponseCode(1);//retry
        else
            response.setResponseCode(2);//stop

        return response;
    }

    /**
     * Builds the -1 response with the localized internal-error text, tagged with _sessionId as it
     * stands. That field is set only after DoWork passes its session checks.
     */
    Response ExceptionHandlerIsoMessage(Exception ex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLogger.get_Instance().Error(ex);
            }
        });
        Response response = new Response(_sessionId);
        response.setResponseCode(-1);
        response.setResponseDescription(_context.getResources().getString(R.string.alert_internal_error));
        return response;
    }

    /**
     * True for bill-payment transactions, and for charge transactions that have a PIN but no
     * charge serial; such sessions are never sent. If the transaction lookup throws, the result
     * stays false and the settlement is sent.
     */
    private boolean hasNotSend(Request request) {

        boolean hasNotSend = false;
        TransactionController ts = new TransactionController(_context);
        try {
            Transactions transaction = ts.GetTransactionsBySessionId(request.getSessionId());
            if (transaction.getTransactionType() == TransactionType.BillPayment.getValue()) {
                hasNotSend = true;
            } else if (transaction.getTransactionType() == TransactionType.Charge.getValue() && TextUtils.isEmpty(transaction.getSerialCharge()) && !TextUtils.isEmpty(transaction.getPin())) {
                hasNotSend = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasNotSend;
    }

    /**
     * Because GetCount returns -1 when counting fails, a failed count also reports that a
     * settlement exists.
     */
    public static boolean haveSettelment() {
        SettellmentController settellmentController = new SettellmentController(MyApplication.getInstance().context);
        if (settellmentController.GetCount() == 0)
            return false;
        else
            return true;
    }

    /**
     * Row count of the Settellment table, or -1 when the count throws.
     */
    public long GetCount() {
        AbstractDAO abstractDAO = new AbstractDAO(_context);
        try {
            return abstractDAO.Count("Settellment");
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
            return -1;
        }
    }

    public void doSettlement(ReversalController reversalController, String sessionId) {

        synchronized (lock) {
            try {

                Request request = null;

                // A pending reversal for the session is converted into a new settlement to send,
                // and removed once that settlement is stored. Only when none exists is an already
                // stored settlement used.
                Reversal reversal = reversalController.GetBySessionId(sessionId);
                Response response = null;
                if (reversal == null) {
                    Settellment settellment = this.GetSettelmentBySessionId(sessionId);
                    if (settellment != null) {

                        // Before sending without a network in dial-up mode, the application
                        // context is told through onDoCallBack that a settlement is starting. The
                        // same context later receives onFinishCallBack.
                        if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {
                            if (MyApplication.getInstance().isDialUp && MyApplication.getInstance().context instanceof OnDilaupListener) {
                                mListener = (OnDilaupListener) MyApplication.getInstance().context;
                                mListener.onDoCallBack(TransactionType.Settelment);
                            }
                        }

                        // Sending goes ahead with either a network or dial-up mode. Otherwise the
                        // attempt is logged and abandoned, and the finally block still runs.
                        if (CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) || MyApplication.getInstance().isDialUp) {
                            request = new Request();
                            request.setSessionId(settellment.getSessionId());
                            request.setSettellment(settellment);
                            request.setReferenceNumber(settellment.getReferenceNumber());

                            CustomLogger.get_Instance().Debug("SessionId", request.getSessionId(), "reversal is null and doSettlement");

                            response = this.DoWork(request);
                            if (response != null) {
                                // Only 0 (skipped send) and 2 (stop) finish the session. Results
                                // 1, -1 and 4444 leave the stored settlement for a later call,
                                // which takes the branch that loads it.
                                if (response.getResponseCode() == 0 || response.getResponseCode() == 2) {
                                    SettellmentController.isRemoveSettelmentFile(this, request.getSessionId());
                                }
                            }
                        } else {
                            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "doSettlement", new Exception("connection failed"));
                            return;
                        }
                    }
                } else {
                    Settellment settellment = this.Create(reversal);
                    if (settellment != null) {
                        // The reversal is removed as soon as its settlement is stored and before
                        // sending. A failed send therefore leaves only the settlement, and later
                        // calls reach it through the stored-settlement branch.
                        reversalController.Remove(sessionId);

                        if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {
                            if (MyApplication.getInstance().isDialUp && MyApplication.getInstance().context instanceof OnDilaupListener) {
                                mListener = (OnDilaupListener) MyApplication.getInstance().context;
                                mListener.onDoCallBack(TransactionType.Settelment);
                            }
                        }

                        if (CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) || MyApplication.getInstance().isDialUp) {
                            request = new Request();
                            request.setSessionId(settellment.getSessionId());
                            request.setSettellment(settellment);
                            request.setReferenceNumber(settellment.getReferenceNumber());

                            CustomLogger.get_Instance().Debug("SessionId", request.getSessionId(), "doSettlement");

                            response = this.DoWork(request);
                            if (response != null) {
                                if (response.getResponseCode() == 0 || response.getResponseCode() == 2) {
                                    SettellmentController.isRemoveSettelmentFile(this, request.getSessionId());
                                }
                            }
                        } else {
                            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "doSettlement", new Exception("connection failed"));
                            return;
                        }
                    } else {
                        // When the settlement cannot be stored, the reversal is kept, so a later
                        // call will try to convert it again.
                        CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "doSettlement", new Exception("can not create settlement file for sessionId : " + sessionId));
                        return;
                    }
                }

            } catch (Exception e) {
                CustomLogger.get_Instance().Error(e);
            } finally {
                // Hangs up the modem in the no-network dial-up case and calls onFinishCallBack
                // whenever a listener has been set, even if this run returned early.
                if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {
                    if (MyApplication.getInstance().isDialUp) {
                        DialUpHelper.getInstance().modemHangOff();
                    }
                }

                if (mListener != null) {
                    mListener.onFinishCallBack();
                }
            }
        }
    }

    /**
     * When the settlement is past its day limit and its try count exceeds the configured maximum,
     * it is deleted and the method returns. Otherwise the try count is raised by one in the row
     * with the same Id, for example from 3 to "4". An update that changes a number of rows other
     * than one, or any other update failure, ends in an unchecked RuntimeException.
     */
    private void updateTryCount(Settellment settellment) {
        if (TimeOverHelper.getInstance().isTimeOverByDay(settellment.getDate(), settellment.getTime()) && settellment.getTryCount() > MyApplication.getInstance().SettelAndReversTryCount) {

            CustomLogger.get_Instance().Error("ReversalController", "updateTryCount",
                    new Exception("remove automation settelment after " + MyApplication.getInstance().SettelAndReversOverTimeDays + " days and " + MyApplication.getInstance().SettelAndReversTryCount + " count"));
            try {
                this.Remove(settellment.getSessionId());
                return;
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(e);
            }

        }
        AbstractDAO ar = new AbstractDAO(_context);
        try {
            Map<String, String> mapData = new Hashtable<>();
            mapData.put("tryCount", String.valueOf(settellment.getTryCount() + 1));
            long r = ar.update("Settellment", mapData, "Id=" + settellment.getId());
            if (r != 1) {
                throw new RuntimeException("Update tryCount_Settelment is faild");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }
}
