/*
 * Keeps pending reversal records in a local table and turns each one into an outgoing 420 ISO
 * message. Create stores a record with allowSend 0. allowSendForAll or updateAllowSend later set
 * it to 1, and doReversal sends only records with a nonzero allowSend unless forced. DoWork packs
 * the fields from fillField, sends them through SocketHelper (dialing the modem first when needed)
 * and passes the reply to ParseMessage. ParseMessage reduces every reply to 2, which callers treat
 * as done, or 1, which they treat as retry. The callers then remove the record or bump its try
 * count, and mark the original transaction with response code 200. Two static locks serialize
 * sending across every instance, while the response, _sessionId and mListener fields hold per-call
 * state.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.DecoderException;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.Helper.AmountHelper;
import ir.dorrora.android.Framework.Helper.CardNumberHelper;
import ir.dorrora.android.Framework.Helper.TimeOverHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Interface.OnDilaupListener;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.Reversal;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.Service.DialUpHelper;
import ir.dorrora.android.Service.SocketHelper;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Works both on the Reversal table through AbstractDAO and on the matching Transactions rows
 * through TransactionController, linking the two by session id.
 */
public class ReversalController extends AbstractTransactionController {

    /**
     * Static, so DoWork calls from separate instances also run one at a time. ReversTransaction
     * builds a fresh controller and is still serialized with the others.
     */
    static Object lock_DoWork = new Object();
    /**
     * Static lock for doReversal. doReversal calls DoWork while holding it, so the locks are
     * always taken in the order lock, then lock_DoWork.
     */
    static Object lock = new Object();
    /**
     * Switch response codes of the original transaction for which hasNotSend reports that no
     * reversal needs to go out. They are matched by a plain linear scan.
     */
    private int[] reverseCode = new int[]{55, 51, 57, 58, 69, 75, 84, 12, 13, 14, 27, 28, 34, 38, 92, 61, 30
            , 53
    };
    /**
     * Result of the latest DoWork call on this instance. It is cleared at the start of each call.
     */
    Response response = null;
    String _controllerName;
    String _actionName;
    private Context _context;
    /**
     * Assigned only in doReversal when the dial-up callback path is taken. It stays set
     * afterwards, so every later doReversal on this instance also calls onFinishCallBack.
     */
    public OnDilaupListener mListener;

    public ReversalController(Context context) {
        super(context);
        _context = context;
        this._controllerName = this.getClass().getSimpleName();
    }

    @Override
    public Response DoWork(Request request) {
        // Cleared before taking the lock so that a stale result from an earlier call cannot be
        // returned.
        this.response = null;
        synchronized (lock_DoWork) {
            try {
                // Application-wide flag; it is set here and this method does not clear it.
                MyApplication.getInstance().isDoReversal = true;
                // Index 0 of the stack trace is getStackTrace and index 1 is DoWork, so index 2
                // names the caller, such as doReversal or ReversTransaction. That name is used in
                // the later log entries.
                _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
                CustomLogger.get_Instance().Info("Controller", this._controllerName, "Action", this._actionName, "Message", " Do 420      ** Serial number: " + request.getReversal().getSerialNumber()
                );

                if (request == null)
                    throw new Exception("Request param is  null");
                // Falls back to the session id stored on the reversal record. Only when both are
                // null does the call fail, through the general catch, with response code -1.
                if (request.getSessionId() == null) {
                    if (request.getReversal().getSessionId() == null)
                        throw new Exception("SessionId is  null");
                    request.setSessionId(request.getReversal().getSessionId());
                }
                // When hasNotSend is true, nothing is packed or sent and code 0 comes back. Both
                // callers treat 0 like success and delete the stored reversal.
                if (hasNotSend(request)) {
                    Response response = new Response(request.getReversal().getSessionId());
                    response.setResponseCode(0);
                    return response;
                }

                // The exception handlers below build their failure Response from _sessionId, so it
                // must be set before any step that can throw.
                this._sessionId = request.getSessionId();

                request.setMTI(420);
                // The card number and track 2 go through the store-format helpers before being
                // logged, never in their raw form.
                CustomLogger.get_Instance().Debug("Controller", this._controllerName, "Action", this._actionName,
                        "SessionId", request.getSessionId(), "MTI", request.getMTI(), "ApplicationType", request.getApplicationType(),
                        "Amount", request.getReversal().getAmount(), "CrdNumber", CardNumberHelper.getInstance().CradStoreFormat(request.getReversal().getCardNumber()), "Track2", CardNumberHelper.getInstance().Track2StoreFormat(request.getReversal().getTrack2()),
                        "SerialNumber", request.getReversal().getSerialNumber());

                // A failure inside fillField reaches the general catch and becomes code -1.
                List<IsoMessageField> isoMessageFields = fillField(request);
                byte[] message = MyApplication.getInstance().SDK.getIsoMessage().Pack(isoMessageFields, true);

                String allowSend = String.valueOf(request.getReversal().getAllowSend());
                CustomLogger.get_Instance().Debug("Controller", this._context, "Action", this._actionName, "SessionId", request.getSessionId(),
                        "action", "did pack(420)    allowSend: " + allowSend + "      serial number:" + request.getReversal().getSerialNumber());

                // With no network but dial-up enabled, the modem is dialed only if it reports
                // disconnected. The code then waits one second before preparing the line for data.
                if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {
                    if (MyApplication.getInstance().isDialUp) {
                        if (DialUpHelper.ModemStatus.DisConect == DialUpHelper.getInstance().isConnected()) {
                            DialUpHelper.getInstance().modemDial();
                            Thread.sleep(1000);
                        }
                        DialUpHelper.getInstance().isPrepareForSendData();
                    }
                }


                // The call fails only when there is no network and dial-up is off. In dial-up mode
                // the send is attempted even though the network check still reports false.
                if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && !MyApplication.getInstance().isDialUp) {
                    CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "doReversal", new Exception("connection failed"));
                    throw new Exception("connection failed");
                }
                byte[] output = SocketHelper.getInstance().Send(message);

                // No reply: a field 39 with value 104 is appended after the "00" one that
                // fillField added, and the request's own fields are parsed as if they were the
                // reply. 104 is in ParseMessage's list that yields code 1, so the reversal is kept
                // for retry.
                if (output == null) {
                    IsoMessageField isoMessageField = new IsoMessageField();
                    isoMessageField.setField("39");
                    isoMessageField.setValue("104");
                    isoMessageFields.add(isoMessageField);
                    CustomLogger.get_Instance().Debug("Controller", this._controllerName, "Action", this._actionName, "Message", "Network Connection , Socket time out");
                    CustomLogger.get_Instance().Debug("Reversal Iso is: " + message.toString());
                    this.response = this.ParseMessage(isoMessageFields);
                    return this.response;
                } else {
                    CustomLogger.get_Instance().Debug("Controller", this._controllerName, "Action", this._actionName, "SessionId", request.getSessionId(),
                            "action", "did send(420)       serial: " + request.getReversal().getSerialNumber());
                    // The reply bytes are unpacked by the SDK into a field list and then parsed by
                    // ParseMessage. Parsing can throw, for example on an empty reference number,
                    // and that ends in code -1.
                    List<IsoMessageField> response = MyApplication.getInstance().SDK.getIsoMessage().UnPack(output);
                    CustomLogger.get_Instance().Debug("Controller", this._controllerName, "Action", this._actionName, "SessionId", request.getSessionId(),
                            "action", "did Unpack(420)       serial: " + request.getReversal().getSerialNumber());
                    this.response = this.ParseMessage(response);
                    CustomLogger.get_Instance().Debug("Controller", this._controllerName, "Action", this._actionName, "SessionId", request.getSessionId(),
                            "action", "did parse Message(420's response)        serial: " + request.getReversal().getSerialNumber());
                    return this.response;
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.response = ExceptionHandlerIsoMessage(e);
                CustomLogger.get_Instance().Error(this._controllerName, this._actionName, e);
                return this.response;
            } catch (DecoderException e) {
                e.printStackTrace();
                this.response = ExceptionHandlerIsoMessage(e);
                CustomLogger.get_Instance().Error(this._controllerName, this._actionName, e);
                return this.response;
            } catch (NegativeArraySizeException e) {
                e.printStackTrace();
                this.response = ExceptionHandlerForInternalNewLandDevices(e);
                CustomLogger.get_Instance().Error(this._controllerName, this._actionName, e);
                return this.response;
            } catch (Exception e) {
                e.printStackTrace();
                this.response = ExceptionHandlerIsoMessage(e);
                CustomLogger.get_Instance().Error(this._controllerName, this._actionName, e);
                return this.response;
            } finally {
                // Runs on every path, including the early return from hasNotSend. The modem is
                // hung up only when the network is still unavailable and dial-up mode is on.
                if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {
                    if (MyApplication.getInstance().isDialUp)
                        DialUpHelper.getInstance().modemHangOff();
                }
            }
        }
    }

    // escapes single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil. A null input stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks up one reversal by session id through a quoted, escaped filter. Any DAO exception is
     * logged and returns null, which callers read as no pending reversal.
     */
    public Reversal GetBySessionId(String sessionId) {
        AbstractDAO dao = new AbstractDAO(_context);
        Reversal reversal = null;
        try {
            reversal = (Reversal) dao.selectOne(Reversal.class, "sessionId='" + escapeSql(sessionId) + "'", "");
            return reversal;
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(_controllerName, "GetBySessionId", e);
            return null;
        }
    }

    /**
     * An empty filter and empty order, so the result is whichever row the DAO returns first.
     * Errors give null.
     */
    public Reversal Select() {
        AbstractDAO dao = new AbstractDAO(_context);
        Reversal reversal = null;
        try {
            reversal = (Reversal) dao.selectOne(Reversal.class, "", "");
            return reversal;
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
            return null;
        }
    }

    /**
     * Ordered by id ascending, so the oldest inserted reversals come first. Errors give null,
     * which allowSendForAll checks for.
     */
    public List<Reversal> SelectAll() {
        AbstractDAO dao = new AbstractDAO(_context);
        List<Reversal> reversal = null;
        try {
            reversal = (List<Reversal>) dao.selectMany(Reversal.class, "", "", "id asc");
            return reversal;
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
            return null;
        }
    }

    /**
     * Empties the whole Reversal table. Failures are only printed, never reported to the caller.
     */
    public void RemoveAll() {
        AbstractDAO dao = new AbstractDAO(_context);
        try {
            dao.truncated("Reversal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the row before deleting it, so the caller gets the removed record back. If the read or
     * delete throws, the error is logged and the result is null.
     */
    public Reversal Remove(String sessionId) {

        CustomLogger.get_Instance().Debug("SessionId", sessionId
                , "action", "Reversal Remove");
        AbstractDAO dao = new AbstractDAO(_context);
        Reversal reversal = null;
        try {
            reversal = (Reversal) dao.selectOne(Reversal.class, "sessionId ='" + escapeSql(sessionId) + "'", "");
            dao.delete(Reversal.class, "sessionId ='" + escapeSql(sessionId) + "'");
            CustomLogger.get_Instance().Debug("SessionId", sessionId
                    , "action", "Reversal Remove did");
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(this._controllerName, this._actionName, e);
        }
        return reversal;
    }

    /**
     * Builds a reversal record from the fields of the original request and stores it. Only an
     * empty field list or an empty session id throws. A failed insert returns false instead.
     */
    public boolean Create(String sessionId, List<IsoMessageField> isoMessageFields, String _requestId) throws Exception {
        long start = System.nanoTime();
        if (sessionId == "")
            throw new Exception("SessionId is Empty.");
        if (isoMessageFields == null || isoMessageFields.size() == 0)
            throw new Exception("isoMessageFields is empty");

        Reversal reversal = new Reversal();
        reversal.setSessionId(sessionId);
        String field35 = "";

        for (IsoMessageField isoMessageField : isoMessageFields) {
            // Fields 32 and 48 are matched but not used. Fields not listed here are ignored.
            switch (isoMessageField.getField()) {
                case "11":
                    reversal.setSerialNumber(isoMessageField.getValue());
                    field35 += isoMessageField.getValue();
                    break;
                case "13":
                    reversal.setDate(isoMessageField.getValue());
                    break;
                case "12":
                    reversal.setTime(isoMessageField.getValue());
                    break;
                case "2":  //Card Number
                    reversal.setCardNumber(isoMessageField.getValue());
                    break;
                case "32":
                    break;
                case "41":
                    reversal.setTerminalId(isoMessageField.getValue());
                    break;
                case "35":
                    // Track 2 data is not kept; the record always stores an empty string for it.
                    reversal.setTrack2("");
                    break;
                case "4":
                    // The amount is converted with DoubleToCost, and the affected amount starts at
                    // 0.0. updateAffAmount can change it later.
                    reversal.setAmount(AmountHelper.get_Instance().DoubleToCost(isoMessageField.getValue()));
                    reversal.setAffAmount(0.0);
                    break;
                case "3":
                    // The processing code is stored as an int, so "310000" becomes 310000.
                    // fillField later sends it back as its decimal string.
                    reversal.setProccesCode(Integer.parseInt(isoMessageField.getValue()));
                    break;
                case "48":
                    break;
                case "m":
                    field35 += isoMessageField.getValue();
                    break;
            }
        }

        reversal.setThirdPartyRequestId(_requestId);
        // Fixed defaults for every new record. allowSend 0 keeps doReversal from sending it unless
        // the call is forced, or until allowSendForAll or updateAllowSend sets it to 1.
        reversal.setOrginalInfo("000000000000");
        reversal.setUndefined("0");
        reversal.setAllowSend(0);
        AbstractDAO dao = new AbstractDAO(_context);
        boolean isInserted = true;
        try {
            dao.insert(reversal);
        } catch (Exception e) {
            e.printStackTrace();
            isInserted = false;
        }
        Log.e("time Reversal Control", (System.nanoTime() - start) + " milli sec");
        return isInserted;
    }

    @Override
    public Response ParseMessage(List<IsoMessageField> isoMessageFields) throws Exception {
        if (isoMessageFields == null || isoMessageFields.size() == 0)
            throw new Exception("Reversal ParseMessage Param is empty");

        Response response = super.ParseMessage(isoMessageFields);

        if (response.getReferenceNumber() == "")
            throw new Exception("SerialNumber is empty");

        // Descriptions are chosen from the switch's own code before that code is overwritten
        // below. 80 reuses the RspCode_84 text, as 84 and 91 do, and 79 reuses the RspCode_13
        // text.
        switch(response.getResponseCode()) {
            case 13:
            case 79:
                response.setResponseDescription(this._context.getResources().getString(R.string.RspCode_13));
                break;
            case 80:
                response.setResponseDescription(this._context.getResources().getString(R.string.RspCode_84));
                break;
            case 84:
            case 91:
                response.setResponseDescription(this._context.getResources().getString(R.string.RspCode_84));
                break;
        }

        Log.e("ReversalController", "response code : " + String.valueOf(response.getResponseCode()));

        // Codes in this list become 1 and every other code becomes 2. For example, a switch code
        // of 0 is not listed, so it becomes 2 and callers delete the stored reversal. 91 becomes
        // 1, so doReversal increments the try count and keeps the record.
        if (response.getResponseCode() == 104 ||
                response.getResponseCode() == 111111 ||
                response.getResponseCode() == 9 ||
                ((response.getResponseCode() >= 19) && response.getResponseCode() <= 22) ||
                response.getResponseCode() == 30 ||
                response.getResponseCode() == 68 ||
                response.getResponseCode() == 80 ||
                response.getResponseCode() == 84 ||
                response.getResponseCode() == 85 ||
                response.getResponseCode() == 89 ||
                response.getResponseCode() == 90 ||
                response.getResponseCode() == 91 ||
                response.getResponseCode() == 93 ||
                response.getResponseCode() == 96
                ) {
            response.setResponseCode(1);

        } else {
            response.setResponseCode(2);
        }
        return response;
    }

    /**
     * Always returns code -1 with the internal-error text, tied to the session id set in DoWork.
     */
    private Response ExceptionHandlerIsoMessage(final Exception ex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLogger.get_Instance().Error(ex);
            }
        });
        Response response = new Response(this._sessionId);
        response.setResponseCode(-1);
        response.setResponseDescription(this._context.getResources().getString(R.string.alert_internal_error));
        return response;
    }

    /**
     * Returns -5 only when the terminal brand check matches and settlement is sent ByThirdParty;
     * otherwise it returns -1. In ReversTransaction, -5 keeps the record and returns -1.
     */
    private Response ExceptionHandlerForInternalNewLandDevices(final Exception ex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLogger.get_Instance().Error(ex);
            }
        });
        Response response = new Response(this._sessionId);
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.Newland && MyApplication.getInstance().sendSettType == IBussines.SendSettType.ByThirdParty) {
            response.setResponseCode(-5);
        } else {

            response.setResponseCode(-1);
        }

        response.setResponseDescription(this._context.getResources().getString(R.string.alert_internal_error));
        return response;
    }

    private String createField90(Request request) {

        // Index of the last character. The loop runs while that index is below 5, so the serial is
        // padded to six characters.
        int serialLastCahr = request.getReversal().getSerialNumber().length() - 1;

        // Example: serial "123" gives an index of 2, so i takes the values 5, 4 and 3, three zeros
        // are prepended and the result is "000123". The padded serial is written back onto the
        // request's reversal object.
        for (int i = 5; i > serialLastCahr; i--) {
            String serial = '0' + request.getReversal().getSerialNumber();
            request.getReversal().setSerialNumber(serial);
        }

        String Mti = "0200";
        String stunNumber = "00501005209";
        // The 11-digit constant is chosen by switch type first, then by whether this is a release
        // build. The initial value is used only for test builds on other switch types.
        if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2)
            stunNumber = "00581672042";
        else if (!MyApplication.getInstance().isTestVersion)
            stunNumber = "00581672041";

        // Concatenates "0200", the six-digit serial, date, time, the chosen constant, "00000" and
        // the first six card digits. A card number shorter than six characters throws, and
        // fillField wraps that error.
        String retunValue = Mti
                + request.getReversal().getSerialNumber()
                + request.getReversal().getDate()
                + request.getReversal().getTime()
                + stunNumber
                + "00000"
                + request.getReversal().getCardNumber().substring(0, 6);

        return retunValue;
    }

    /**
     * Builds the request fields in a fixed order: m, 2, 3, 4, 11, 12, 13, 39, 41, 49, 90. Field 11
     * is added before createField90 pads the serial, so field 11 carries the serial as stored and
     * only field 90 sees the padded form.
     */
    private List<IsoMessageField> fillField(Request request) throws Exception {
        List<IsoMessageField> isoMessageFields = new ArrayList<IsoMessageField>();
        IsoMessageField isoMessageField = new IsoMessageField();
        try {
            /*
            m	Message Type Id
            2	Card Number
            3	Processing Code
            4	Transaction Amount
            11	System Trace Auditing Number
            12	Time Local Transmission
            13	Date Local Transmission
            39	Action Code
            41	Terminal_id
            49	Transaction Currency Code
            90	Original Data Field
            */
            isoMessageField = new IsoMessageField();
            isoMessageField.setField("m");
            isoMessageField.setValue("420");
            isoMessageFields.add(isoMessageField);

            isoMessageField = new IsoMessageField();
            isoMessageField.setField("2");
            isoMessageField.setValue(request.getReversal().getCardNumber());
            isoMessageFields.add(isoMessageField);

            isoMessageField = new IsoMessageField();
            isoMessageField.setField("3");
            isoMessageField.setValue(String.valueOf(request.getReversal().getProccesCode()));
            isoMessageFields.add(isoMessageField);


            isoMessageField = new IsoMessageField();
            isoMessageField.setField("4");
            // Logs the DoubleToCost form next to the raw amount for comparison only. The sent
            // value is computed separately on the next lines.
            CustomLogger.get_Instance().Info("Controller", this._controllerName + " (fillField method)  ", "420 - " + request.getReversal().getSerialNumber(), String.valueOf(request.getReversal().getAmount()), "convert : ",
                    AmountHelper.get_Instance().DoubleToCost(request.getReversal().getAmount()));


            // The cast to long drops any fraction, so 15000.75 is sent as "15000".
            isoMessageField.setValue(String.valueOf((long) request.getReversal().getAmount()));

            isoMessageFields.add(isoMessageField);

            isoMessageField = new IsoMessageField();
            isoMessageField.setField("11");
            isoMessageField.setValue(request.getReversal().getSerialNumber());
            isoMessageFields.add(isoMessageField);

            isoMessageField = new IsoMessageField();
            isoMessageField.setField("12");
            isoMessageField.setValue(request.getReversal().getTime());
            isoMessageFields.add(isoMessageField);

            isoMessageField = new IsoMessageField();
            isoMessageField.setField("13");
            isoMessageField.setValue(request.getReversal().getDate());
            isoMessageFields.add(isoMessageField);


            isoMessageField = new IsoMessageField();
            isoMessageField.setField("39");
            // Always "00" in the request. DoWork's no-reply path appends a second field 39 with
            // 104.
            isoMessageField.setValue("00");
            isoMessageFields.add(isoMessageField);

            isoMessageField = new IsoMessageField();
            isoMessageField.setField("41");
            isoMessageField.setValue(request.getReversal().getTerminalId());
            isoMessageFields.add(isoMessageField);

            isoMessageField = new IsoMessageField();
            isoMessageField.setField("49");
            isoMessageField.setValue("364");
            isoMessageFields.add(isoMessageField);
            String field90 = this.createField90(request);

            isoMessageField = new IsoMessageField();
            isoMessageField.setField("90");
            isoMessageField.setValue(field90);
            isoMessageFields.add(isoMessageField);


            return isoMessageFields;
        } catch (Exception ex) {
            String field = "";

            // Guards against the getters themselves throwing, so the wrapped exception is always
            // thrown.
            try {
                field = "Field : " + isoMessageField.getField() + " , value : " + isoMessageField.getValue();
            } catch (Exception e) {

            }

            throw new Exception("Error in fill Field! - " + field);
        }

    }

    /**
     * True means the original transaction needs no reversal: it is a bill payment or a charge, or
     * its switch code is in reverseCode. Any exception, including one from an unknown session id,
     * is logged and gives false, so DoWork goes on to send.
     */
    private boolean hasNotSend(Request request) {
        TransactionController tc = new TransactionController(_context);
        try {
            // Uses the request's session id and falls back to the reversal's session id when the
            // request's is empty.
            Transactions t = tc.GetTransactionsBySessionId(TextUtils.isEmpty(request.getSessionId()) ? request.getReversal().getSessionId() : request.getSessionId());
            if (t.getTransactionType() == TransactionType.BillPayment.getValue() ||
                    t.getTransactionType() == TransactionType.Charge.getValue()) {

                return true;

            } else {
                for (int i = 0; i < reverseCode.length; i++) {
                    if (t.getSwitchResponseCode() == reverseCode[i])
                        return true;
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(ex);
        }
        return false;
    }


    /**
     * Returns 0 when the reversal was sent and removed, -1 when it was sent but not accepted or
     * returned null, and -2 when no stored reversal matches the session id.
     */
    public int ReversTransaction(Request request) {
        CustomLogger.get_Instance().Debug("Controller", "ReversalController", "Action", "reversTransaction", "Message", "Create Instance of Reversal");
        ReversalController controller = new ReversalController(MyApplication.getInstance().context);
        Reversal reversal = controller.GetBySessionId(request.getSessionId());
        if (reversal != null) {
            // Persisting "1" before sending makes doReversal's third-party hold condition, which
            // needs an empty try string, false for this record from now on.
            reversal.setThirdPartyTryStr("1");
            updateThirdPartyTry(reversal);
            request.setSessionId(request.getSessionId());
            request.setReversal(reversal);
            Response response = controller.DoWork(request);
            if (response == null) {
                return -1;
            }
            // 0 from hasNotSend and 2 from ParseMessage both count as done. In every branch the
            // original transaction is marked with 200, but only this branch deletes the stored
            // reversal.
            if (response.getResponseCode() == 0 || response.getResponseCode() == 2) {
                //successed
                if (!isChangeMainTransactionResponseCodeCorrectly(request.getSessionId()))
                    CustomLogger.get_Instance().Error(new Exception("session id " + request.getSessionId() + "  isChangeMainTransactionResponseCodeCorrectly  not work"));
                Remove(request.getSessionId());
                checkReversalforThirdPArtyMainResponseCode(request.getSessionId());
                return 0;
            } else if (response.getResponseCode() == -5) {
                if (!isChangeMainTransactionResponseCodeCorrectly(request.getSessionId()))
                    CustomLogger.get_Instance().Error(new Exception("session id " + request.getSessionId() + "  isChangeMainTransactionResponseCodeCorrectly  not work"));
                checkReversalforThirdPArtyMainResponseCode(request.getSessionId());
                return -1;
            } else {
                //all faild
                if (!isChangeMainTransactionResponseCodeCorrectly(request.getSessionId()))
                    CustomLogger.get_Instance().Error(new Exception("session id " + request.getSessionId() + "  isChangeMainTransactionResponseCodeCorrectly  not work"));
                checkReversalforThirdPArtyMainResponseCode(request.getSessionId());
                return -1;
            }
        } else {
            //all faild
            return -2;
        }
    }


    /**
     * Unconditionally rewrites the original transaction's response to code 200, with the
     * RspCode_200 string looked up by name. It returns false only when no transaction is found or
     * the update throws.
     */
    private boolean isChangeMainTransactionResponseCodeCorrectly(String sessinId) {
        try {
            TransactionController transactionController = new TransactionController(_context);
            Transactions transactions = transactionController.GetTransactionsBySessionId(sessinId);
            if (transactions == null) {
                CustomLogger.get_Instance().Error("sessinid " + sessinId + "not found");
                return false;
            }
            Response response = new Response(transactions.getSessionId());
            response.setResponseCode(200);
            response.setResponseDescription(this._context.getResources().getString(
                    this._context.getResources().getIdentifier("RspCode_" + 200, "string", this._context.getPackageName())));
            transactionController.Update(response);


            return true;
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
            return false;
        }
    }

    /**
     * this method check the transaction when main transaction response code is 0 and thirdparty requestid is not empty
     * and sets its response code to 200
     */
    public void checkReversalforThirdPArtyMainResponseCode(String sessionId) {
        // Does nothing when no transaction matches, and only logs on error.
        try {
            TransactionController transactionController = new TransactionController(_context);
            Transactions transactions = transactionController.GetTransactionsBySessionId(sessionId);
            if (transactions == null)
                return;
            if (transactions.getSwitchResponseCode() == 0 && !TextUtils.isEmpty(transactions.getThirdPartyRequestId())) {
                Response response = new Response(transactions.getSessionId());
                response.setResponseCode(200);
                response.setResponseDescription(this._context.getResources().getString(
                        this._context.getResources().getIdentifier("RspCode_" + 200, "string", this._context.getPackageName())));
                transactionController.Update(response);
            }
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
        }
    }

    /**
     * Returns the number of rows in the Reversal table, or -1 when counting fails.
     */
    public long GetCount() {
        AbstractDAO dao = new AbstractDAO(_context);
        try {
            long count = dao.Count("Reversal");
            return count;
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
            return -1;
        }
    }

    /**
     * Only a count of exactly 0 gives false, so a failed count of -1 is reported as having a
     * reversal.
     */
    public static boolean haveReversal() {
        ReversalController controller = new ReversalController(MyApplication.getInstance().context);
        long count = controller.GetCount();

        if (count == 0)
            return false;
        else
            return true;
    }


    /**
     * Sends the stored reversal for one session under the static lock. isForceReversal bypasses
     * the allowSend gate and the third-party hold.
     */
    public void doReversal(String sessionId, boolean isForceReversal) {

        synchronized (lock) {


            try {
                Reversal reversal = GetBySessionId(sessionId);
                if (reversal != null) {
                    CustomLogger.get_Instance().Debug(this.getClass().getSimpleName(), "doReversal", "AllowSend is: " + reversal.getAllowSend());
                    // Early return for records that are not yet allowed to send. The finally block
                    // below still runs.
                    if (!isForceReversal && reversal.getAllowSend() == 0)
                        return;
                    else {
                        // A forced send clears the third-party request id both on the object and
                        // in the database.
                        if (isForceReversal) {
                            reversal.setThirdPartyRequestId("");
                            updateRequestIdforThirdPart_WhenGetTimeOut(reversal);
                        }
                        // Also clears the third-party request id whenever the original
                        // transaction's switch code is nonzero.
                        updateRequestIdForThirdPArt_WhenResponsecodeIsNotZero(reversal);

                        Transactions lastTransaction = null;
                        lastTransaction = new TransactionController(MyApplication.getInstance().context).GetTransactionsBySessionId(reversal.getSessionId());

                        String refNum = null;
                        if (lastTransaction != null) {
                            refNum = lastTransaction.getReferenceNumber();
                        }

                        // The reversal is held back only when it is not forced, the send type is
                        // not BySmartPos, isTimeOverByMinuts reports false, a third-party request
                        // id remains, the try string is empty, and the transaction has a reference
                        // number. Once any of these changes, for example when the time check turns
                        // true, the record is sent.
                        if (isForceReversal
                                ||
                                MyApplication.getInstance().sendSettType == IBussines.SendSettType.BySmartPos
                                ||
                                !(!TimeOverHelper.getInstance().isTimeOverByMinuts(reversal.getDate(), reversal.getTime()) && !TextUtils.isEmpty(reversal.getThirdPartyRequestId()) && reversal.getThirdPartyTryStr().isEmpty() && !(refNum == null || refNum.isEmpty()))
                                ) {

                            //region check is connection available


                            if (CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) ||
                                    !MyApplication.getInstance().isDialUp ||
                                    !(MyApplication.getInstance().context instanceof OnDilaupListener)) {
                            } else {
                                this.mListener = (OnDilaupListener) MyApplication.getInstance().context;
                                this.mListener.onDoCallBack(TransactionType.Reversal);
                            }

                            //endregion


                            Request request = new Request();
                            request.setSessionId(reversal.getSessionId());
                            request.setReversal(reversal);
                            String isForce = String.valueOf(isForceReversal);
                            String allowSend = String.valueOf(reversal.getAllowSend());
                            CustomLogger.get_Instance().Debug("SessionId ", request.getSessionId(), " doReversal method from ReversalController.java is running. isForce flag: <" + isForce + ">" + "  and " + "allowSend: " + allowSend);
                            // Takes lock_DoWork while still holding lock.
                            Response response = DoWork(request);

                            if (response != null) {

                                // On 0 or 2 the record is deleted and the transaction checked.
                                // Otherwise updateTryCount runs, and a RuntimeException from it is
                                // caught by the outer catch. A null response changes nothing.
                                if (response.getResponseCode() == 0 || response.getResponseCode() == 2) {

                                    Remove(request.getSessionId());
                                    checkReversalforThirdPArtyMainResponseCode(request.getSessionId());
                                } else {
                                    updateTryCount(reversal);
                                }
                            }

                        }
                    }
                } else {
                    CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "doReversal", new Exception("not found sessionId : " + sessionId));
                }
            } catch (Exception ex) {
                CustomLogger.get_Instance().Error(ex);
            } finally {
                // Hangs up again after DoWork's own hang-up, on every exit path, including the
                // early return.
                if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {

                    if (MyApplication.getInstance().isDialUp)
                        DialUpHelper.getInstance().modemHangOff();

                }
                if (this.mListener != null)
                    this.mListener.onFinishCallBack();

            }
        }
    }

    /**
     * Clears the stored third-party request id when the original transaction exists and has a
     * nonzero switch code. The session id is trimmed before the lookup.
     */
    public void updateRequestIdForThirdPArt_WhenResponsecodeIsNotZero(Reversal reversal) {
        try {
            TransactionController transactionController = new TransactionController(_context);
            Transactions transactions = transactionController.GetTransactionsBySessionId(reversal.getSessionId().trim());
            if (transactions != null && transactions.getSwitchResponseCode() != 0) {
                reversal.setThirdPartyRequestId("");
                updateRequestIdforThirdPart_WhenGetTimeOut(reversal);
            }
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(e);
        }
    }

    /**
     * Writes only the ThirdPartyRequestId column, by row id. A row count other than 1 is logged
     * but not thrown.
     */
    private void updateRequestIdforThirdPart_WhenGetTimeOut(Reversal reversal) {
        AbstractDAO dao = new AbstractDAO(_context);
        try {
            Map<String, String> args = new Hashtable<String, String>();
            args.put("ThirdPartyRequestId", reversal.getThirdPartyRequestId());
            int affect = dao.update("Reversal", args, "Id=" + reversal.getId());
            if (affect != 1) {
                CustomLogger.get_Instance().Error("ReversalController", "updateRequestIdforThirdPart_WhenGetTimeOut", new Exception("sessionId : " + reversal.getId()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(ex);
        }
    }

    /**
     * Writes only the ThirdPartyTryStr column, by row id. It logs under the other updater's name
     * when the row count is not 1.
     */
    private void updateThirdPartyTry(Reversal reversal) {
        AbstractDAO dao = new AbstractDAO(_context);
        try {
            Map<String, String> args = new Hashtable<String, String>();
            args.put("ThirdPartyTryStr", reversal.getThirdPartyTryStr());
            int affect = dao.update("Reversal", args, "Id=" + reversal.getId());
            if (affect != 1) {
                CustomLogger.get_Instance().Error("ReversalController", "updateRequestIdforThirdPart_WhenGetTimeOut", new Exception("sessionId : " + reversal.getId()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(ex);
        }
    }

    /**
     * Deletes the record when isTimeOverByDay is true and tryCount exceeds
     * SettelAndReversTryCount; otherwise it increments tryCount. Example: with a limit of 3, a try
     * count of 3 is updated to 4, and the next failure removes the record once the day check is
     * true.
     */
    private void updateTryCount(Reversal reversal) throws RuntimeException {

        if (TimeOverHelper.getInstance().isTimeOverByDay(reversal.getDate(), reversal.getTime()) && reversal.getTryCount() > MyApplication.getInstance().SettelAndReversTryCount) {
            CustomLogger.get_Instance().Error("ReversalController", "updateTryCount", new Exception("remove automation reversal after 2 days and " + MyApplication.getInstance().SettelAndReversTryCount + " count"));
            try {
                // Remove logs its own errors, so the return is reached and no count update
                // follows.
                Remove(reversal.getSessionId());
                return;
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(e);
            }
        }
        AbstractDAO dao = new AbstractDAO(_context);
        try {
            Map<String, String> args = new Hashtable<String, String>();
            // Writes the in-memory count plus one, not an increment done in SQL. Any failure,
            // including a row count other than 1, surfaces as a RuntimeException with no message.
            args.put("tryCount", String.valueOf(reversal.getTryCount() + 1));
            int affect = dao.update("Reversal", args, "Id=" + reversal.getId());
            if (affect != 1) {
                throw new RuntimeException("Update tryCount_Reversal is faild");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * Persists only AffAmount by row id. Any failure is rethrown as a bare RuntimeException, which
     * loses the inner message.
     */
    public void updateAffAmount(Reversal reversal) throws RuntimeException {
        AbstractDAO dao = new AbstractDAO(_context);
        try {
            Map<String, String> args = new Hashtable<String, String>();
            args.put("AffAmount", String.valueOf(reversal.getAffAmount()));
            CustomLogger.get_Instance().Debug("SessionId", reversal.getSessionId()
                    , "action", "**updateAffAmount");
            int affect = dao.update("Reversal", args, "Id=" + reversal.getId());
            if (affect != 1) {
                throw new RuntimeException("Update tryCount_Reversal is faild");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * Persists only the allowSend column by row id. It fails the same way as updateAffAmount.
     */
    public void updateAllowSend(Reversal reversal) throws RuntimeException {
        AbstractDAO dao = new AbstractDAO(_context);
        try {
            Map<String, String> args = new Hashtable<String, String>();
            args.put("allowSend", String.valueOf(reversal.getAllowSend()));
            CustomLogger.get_Instance().Debug("SessionId", reversal.getSessionId()
                    , "action", "**updateAllowSend");
            int affect = dao.update("Reversal", args, "Id=" + reversal.getId());
            if (affect != 1) {
                throw new RuntimeException("Update tryCount_Reversal is faild");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * Takes a snapshot of all rows and blocks the calling thread for 60 seconds before enabling
     * them. Rows inserted during the wait are not included.
     */
    public void allowSendForAll() {
        List<Reversal> allReversal = SelectAll();
        if (allReversal != null) {
            try {
                Queue<Reversal> ListOfReversal = new LinkedList<>(allReversal);
                Thread.sleep(60000);

                while (ListOfReversal.size() > 0) {
                    Reversal reversal = ListOfReversal.poll();
                    // Only rows still at 0 with no third-party request id are enabled. The others
                    // stay at 0, so only a forced doReversal sends them. A failing updateAllowSend
                    // ends the loop through the catch.
                    if (reversal.getAllowSend() == 0 && TextUtils.isEmpty(reversal.getThirdPartyRequestId())) {
                        reversal.setAllowSend(1);
                        updateAllowSend(reversal);
                    }

                }


            } catch (Exception ex) {
                CustomLogger.get_Instance().Error(ex);
            }
        }

        CustomLogger.get_Instance().Debug("Controller", "ReversalController", "action",
                "allowSendForAll.    *IdleActivity revoked this method!");
    }
}
