/*
 * Runs a mobile charge purchase as an ISO 8583 request with MTI 200: DoWork builds the fields with
 * fillField, packs them through the SDK, sends them over SocketHelper and hands the reply to
 * ParseMessage. For a PIN charge, ParseMessage takes the voucher out of field 48 and re-encrypts
 * it under the terminal master key. For PIN charges a reversal record is written before sending;
 * afterwards it is removed, turned into a settlement, or flagged for sending, depending on the
 * switch type and response code. Failures at any step end in ExceptionHandlerIsoMessage. The
 * fields response, isPinCharge, _sessionId and _actionName carry state between these methods
 * during a call.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.DecoderException;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Helper.CardNumberHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Framework.cryption.CryptographDES;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.Reversal;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TerminalConfigModel.OperatorType;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.Service.DialUpHelper;
import ir.dorrora.android.Service.SocketHelper;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ChargeController extends AbstractTransactionController {
    /**
     * Result of the latest DoWork call, assigned from ParseMessage's return value or built by
     * ExceptionHandlerIsoMessage.
     */
    Response response = null;
    /**
     * Set in DoWork when the first charge group is of PIN type; it decides whether a timeout or an
     * exception starts a forced reversal.
     */
    boolean isPinCharge = false;
    private Context _context;
    String _controllerName;
    String _actionName;
    AbstractDAO abstractDAO;
    String dd;

    /**
     * Created on demand in the offline path, or afresh before each send; it holds the reversal
     * record for the session.
     */
    private ReversalController reversalController;

    private SettellmentController settellmentController;

    /**
     * _controllerName is the simple class name and serves as the Controller tag in every log line.
     */
    public ChargeController(Context context) {
        super(context);
        _context = context;
        _controllerName = this.getClass().getSimpleName();
    }

    @Override
    public Response DoWork(Request request) {
        long startTime = 0;

        startTime = System.nanoTime();

        // Switches the app to language item set 0 for the whole transaction; the finally block
        // restores set 1 on every exit path.
        MyApplication.getInstance().setCurrent_lang_items(0);
        try {
            // Takes a method name from the current stack trace to use as the Action tag in the
            // logs.
            _actionName = Thread.currentThread().getStackTrace()[2]
                    .getMethodName();
            CustomLogger
                    .get_Instance()
                    .Info("Controller", _controllerName, "Action", _actionName,
                            "Message", " Do 200");
            // A null request or session id is thrown here, so it ends in the catch block as the
            // 111111 internal-error response.
            if (request == null)
                throw new Exception("Request param is  null");
            if (request.getSessionId() == null)
                throw new Exception("SessionId is  null");
            _sessionId = request.getSessionId();

            // The serial number is stored on the request so that fillField can place it in field
            // 11.
            SerialNumberController serialNumberController = new SerialNumberController(
                    _context);
            String serialNumber = String.valueOf(serialNumberController.Get());
            request.setSerialNumber(serialNumber);
            request.setMTI(200);
            CustomLogger
                    .get_Instance()
                    .Debug("Controller", _controllerName, "Action", _actionName,
                            "SessionId", request.getSessionId(),
                            "MTI", request.getMTI(),
                            "ApplicationType",
                            request.getApplicationType(), "Amount",
                            request.getAmount(), "CrdNumber",
                            CardNumberHelper.getInstance().CradStoreFormat(
                                    request.getCardInfo().getCardNumber()),
                            "Track2",
                            CardNumberHelper.getInstance().Track2StoreFormat(
                                    request.getCardInfo().getTrack2()),
                            "SerialNumber", serialNumber
                    );
            // The field list is kept after packing, because the offline and timeout paths append a
            // field 39 to it and parse it as a locally made response.
            List<IsoMessageField> isoMessageList = fillField(request);

            byte[] outData = MyApplication.getInstance().SDK.getIsoMessage().Pack(
                    isoMessageList, false);
            CustomLogger.get_Instance().Debug("SessionId",
                    request.getSessionId(), "action",
                    "did pack(200)");
            // The offline path is taken only when there is no network, the terminal is in dial-up
            // mode and the dial-up link is not ready. Nothing is sent, and any reversal left for
            // this session is removed.
            if (!CheckNetworkConnection
                    .isConnectionAvailable(MyApplication.getInstance().context)
                    && MyApplication.getInstance().isDialUp
                    && !DialUpHelper.getInstance().isPrepareForSendData()) {
                if (reversalController == null)
                    reversalController = new ReversalController(_context);
                reversalController.Remove(_sessionId);

                // Appends response code 201 to the outgoing fields so ParseMessage builds a
                // response from the request's own data. ParseMessage returns it unchanged, because
                // 201 is neither 0 nor 00.
                IsoMessageField field = new IsoMessageField();
                field.setField("39");
                field.setValue("201");
                isoMessageList.add(field);

                CustomLogger.get_Instance().Debug("Controller", _controllerName,
                        "Action", _actionName, "Message",
                        "dialup is not connected");
                response = ParseMessage(isoMessageList);
            } else {


                // settellmentController is used only when a PIN charge gets response code 0.
                reversalController = new ReversalController(_context);
                settellmentController = new SettellmentController(_context);

                // Only the first charge group is consulted. For a PIN charge the reversal is
                // written before sending, so a lost reply still leaves a record to reverse.
                if (request.getChargeGroupModels()
                        .get(0).getChargeType() == ChargeType.Pin.getValue()) {
                    isPinCharge = true;

                    boolean result = reversalController.Create(
                            request.getSessionId(),
                            isoMessageList,
                            MyApplication.getInstance().SDK.getPayment().getThirdPartyRequestId());
                    // If the reversal cannot be written, the call goes to the generic exception
                    // path before anything is sent.
                    if (!result)
                        throw new Exception("Error in create Reversal file");

                    CustomLogger.get_Instance().Debug("SessionId",
                            request.getSessionId(), "action",
                            "did create reversal");
                }


                // A null reply is handled below as a socket timeout.
                byte[] inData = SocketHelper.getInstance().Send(outData);

                CustomLogger.get_Instance().Debug("SessionId",
                        request.getSessionId(), "action",
                        "did send(200)");

                if (inData != null) {
                    List<IsoMessageField> isoMessage = MyApplication.getInstance().SDK.getIsoMessage()
                            .UnPack(inData);
                    CustomLogger.get_Instance().Debug("SessionId",
                            request.getSessionId(), "action",
                            "did Unpack");
                    response = ParseMessage(isoMessage);
                    CustomLogger.get_Instance().Debug("SessionId",
                            request.getSessionId(), "action",
                            "did parse Message");

                    // Elapsed time is logged in whole seconds by integer division of nanoseconds;
                    // for example, 2,700,000,000 ns is shown as 2.
                    long endTime = System.nanoTime();
                    long duration = (endTime - startTime);
                    Log.e("time Sale", duration / 1000 / 1000 / 1000 + " sec");

                    CustomLogger
                            .get_Instance()
                            .Debug("action", "chargeController:     value: --> "
                                    + response.getPinCharge());
                    // The transaction is stored before any reversal bookkeeping, whatever the
                    // response code.
                    InsertDb(request.getTransactionType(),
                            request, response, isoMessage);
                    // On Sep1, the record is dropped for any code other than 68, 96, 0 and 108.
                    // Then, on any switch type, code 0 removes the record and turns it into a
                    // settlement, while on Sep2 any non-zero code drops it. A record that
                    // survives, such as Sep1 with code 96, is marked allowed to send and gets its
                    // third-party request id updated.
                    if (isPinCharge) {
                        if (MyApplication.getInstance().switchType ==
                                ir.dorrora.android.Interface.IBussines.SwitchType.Sep1) {
                            if ((response.getResponseCode() != 68) &&
                                    (response.getResponseCode() != 96) &&
                                    (response.getResponseCode() != 0) &&
                                    (response.getResponseCode() != 108)
                                    )
                                reversalController.Remove(request.getSessionId());
                        }
                        if (MyApplication.getInstance().switchType ==
                                ir.dorrora.android.Interface.IBussines.SwitchType.Sep2
                                && response.getResponseCode() != 0)
                            reversalController.Remove(request.getSessionId());
                        else if (response.getResponseCode() == 0) {
                            // Remove returns the deleted record, which becomes the settlement
                            // entry; if there is no record, no settlement is created.
                            Reversal reversal = reversalController.Remove(request.getSessionId());
                            if (reversal != null)
                                settellmentController.Create(reversal);
                        }
                        // Reads the record again; it is still present only if none of the branches
                        // above removed it.
                        Reversal reversal = reversalController.GetBySessionId(request.getSessionId());
                        if (reversal != null) {
                            reversal.setAllowSend(1);
                            reversalController.updateAllowSend(reversal);

                            reversalController.updateRequestIdForThirdPArt_WhenResponsecodeIsNotZero(reversal);
                        }
                    }

                } else {

                    // No reply came back, so response code 104 is appended locally; ParseMessage
                    // returns such a response as it is.
                    IsoMessageField field = new IsoMessageField();
                    field.setField("39");
                    field.setValue("104");
                    isoMessageList.add(field);

                    CustomLogger.get_Instance().Debug("Controller", _controllerName,
                            "Action", _actionName, "Message",
                            "Socket time out");

                    // A PIN charge may have reached the host, so its reversal is forced on a
                    // background thread; otherwise any record for the session is simply removed.
                    if (isPinCharge)
                        doForceRevers(request.getSessionId());
                    else
                        reversalController.Remove(request.getSessionId());
                    response = ParseMessage(isoMessageList);
                }

            }

        } catch (IOException e) {
            // IOException and DecoderException also print a stack trace; otherwise all three
            // handlers build the same internal-error response.
            e.printStackTrace();
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
        } catch (DecoderException e) {
            e.printStackTrace();
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
        } catch (Exception e) {
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
        } finally {
            MyApplication.getInstance().setCurrent_lang_items(1);
        }
        return response;
    }

    // ///get title of operator type
    public String getTitleOperatorType(int operatorType) {
        // Delegates to OperatorType for the display text of an operator code.
        return OperatorType.getDescription(operatorType);
    }

    /**
     * Turns any exception into a response with code 111111 and the localized internal-error text.
     * For a PIN charge it first starts a forced reversal of the current session.
     */
    private Response ExceptionHandlerIsoMessage(Exception ex) {

        CustomLogger
                .get_Instance()
                .Debug("Controller", _controllerName, "action",
                        "ExceptionHandlerIsoMessage", "message",
                        "** doForce invoked!");
        if (isPinCharge)
            doForceRevers(_sessionId);

        MyApplication.getInstance().setCurrent_lang_items(1);

        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLogger.get_Instance().Error(_controllerName,
                        _actionName, ex);
            }
        });
        response = new Response(_sessionId);
        response.setResponseCode(111111);
        response.setResponseDescription(_context.getResources().getString(
                R.string.alert_internal_error));
        return response;
    }

    /**
     * Runs doReversal with true as its second argument, on a new thread with its own
     * ReversalController, so the caller does not wait for the host.
     */
    private void doForceRevers(final String sessionId) {
        CustomLogger.get_Instance().Debug("Controller", _controllerName,
                "action", "doForceRevers", "message",
                "** doForce invoked!    session Id is: " + sessionId);
        new Thread(new Runnable() {

            @Override
            public void run() {
                ReversalController reversalController = new ReversalController(
                        _context);
                reversalController.doReversal(sessionId, true);
            }
        }).start();
    }

    // ///fill iso message fields of the charge request
    private List<IsoMessageField> fillField(Request request) throws Exception {
        // Builds the request as a list of field/value pairs, in which "m" carries the MTI. Fields
        // 3 and 48 depend on the first charge group's type. PIN charges use processing code 300000
        // and put the first charge's id in field 48. Other charges use 370000 and put the phone
        // number, top-up type and operator id in field 48, separated by '='.
        List<IsoMessageField> isoMessageList = new ArrayList<IsoMessageField>();
        IsoMessageField field = new IsoMessageField();
        String fieldStr = "";
        String transactionCodeProcess = "";
        try {
            field.setField("m");
            field.setValue("200");
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("2");
            field.setValue(request.getCardInfo().getCardNumber());
            isoMessageList.add(field);

            if ((request.getChargeGroupModels().get(0)
                    .getChargeType() == ChargeType.Pin.getValue())) {
                transactionCodeProcess = "300000";

                fieldStr = String
                        .valueOf(request
                                .getChargeGroupModels().get(0).getCharges().get(0)
                                .getChargeID());

            } else {
                transactionCodeProcess = "370000";
                // The phone number loses its first character; for example, phone 0123 with top-up
                // type 1 and operator 2 gives "123=1=2=".
                fieldStr = request.getPhoneNumber().substring(1) + "="
                        + request.getChargeTopupType().getValue() + "="
                        + request.getChargeGroupModels()
                        .get(0).getOperatorId() + "=";

            }

            field = new IsoMessageField();
            field.setField("3");
            field.setValue(transactionCodeProcess);
            isoMessageList.add(field);

            // The amount sent is that of the first charge in the first group.
            field = new IsoMessageField();
            field.setField("4");
            field.setValue(String.valueOf(request.getAmount()));
            field.setValue(String
                    .valueOf(request
                            .getChargeGroupModels().get(0).getCharges().get(0)
                            .getAmount()));
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("11");
            field.setValue(request.getSerialNumber());
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("12");
            // Fields 12 and 13 hold the local time and date as formatted by Calender, without
            // separators; the date also leaves out the year.
            field.setValue(Calender.get_Instance().GetCurrentTimeWithOutDot());
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("13");
            field.setValue(Calender.get_Instance()
                    .GetCurrentDateWithOutDashtAndYear());
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("22");
            // The entry-mode value depends on the PIN pad flag: 002 when a PIN pad is enabled, 001
            // when it is not.
            if (MyApplication.getInstance().isPinPadEnable)
                field.setValue("002");
            else
                field.setValue("001");
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("23");
            field.setValue("000");
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("35");
            // The '=' separator of track 2 is rewritten as 'D' before packing.
            field.setValue(request.getCardInfo().getTrack2().replace("=", "D"));
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("41");
            field.setValue(MyApplication.getInstance().posConfig.getTerminalId());
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("48");
            field.setValue(fieldStr);
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("49");
            field.setValue("364");
            isoMessageList.add(field);

            field = new IsoMessageField();
            field.setField("52");
            // Field 52 carries the PIN block exactly as given in the card info.
            field.setValue(request.getCardInfo().getPinBlock());
            isoMessageList.add(field);

        } catch (Exception e) {
            // Any failure, such as an empty charge list, is rethrown with the name and value of
            // the field object most recently created.
            String temp = "";
            try {
                temp = "Field : " + field.getField() + " ,  : "
                        + field.getValue();
            } catch (Exception e2) {

            }
            throw new Exception("Error in fill Field! - " + temp);
        }
        return isoMessageList;
    }

    /**
     * Parses the list through the base class, then reads fields 3, 39 and 48; if a field repeats,
     * its last occurrence wins. A null or empty list raises an exception.
     */
    @Override
    public Response ParseMessage(List<IsoMessageField> isoMessageList)
            throws Exception {
        if (isoMessageList == null || isoMessageList.size() == 0)
            throw new Exception("Settelment ParseMessage Param is empty");
        Response response = super.ParseMessage(isoMessageList);
        String SerialNumber = response.getSerialNumber();
        if (SerialNumber == "")
            throw new Exception("SerialNumber is empty");
        String referenceNumber = response.getReferenceNumber();
        if (referenceNumber == "")
            throw new Exception("SerialNumber is empty");
        // Transactioncode 3 = 300000 mean Pin Charge
        // Responsecode 39 = 0 mean success
        // Response 48 = have pin code
        String Transactioncode3 = "";
        String Responsecode39 = "";
        String serialNumber48 = "";
        for (IsoMessageField isoMessageField : isoMessageList) {
            if (isoMessageField.getField().equals("3"))
                Transactioncode3 = isoMessageField.getValue();
            if (isoMessageField.getField().equals("39"))
                Responsecode39 = isoMessageField.getValue();
            if (isoMessageField.getField().equals("48"))
                serialNumber48 = isoMessageField.getValue();
        }
        // Code 104, and any code other than 0 or 00, returns the base response untouched, so
        // timeouts and declines never read field 48.
        if (Responsecode39.equals("104"))
            return response;
        if (!Responsecode39.equals("0") && !Responsecode39.equals("00"))
            return response;
        if (Transactioncode3.equals("300000")) {
            try {
                // Field 48 is split on '='; the first part becomes the charge serial and the
                // second part the PIN.
                String[] serialNumberSplit = serialNumber48.split("=");
                if (serialNumberSplit.length < 2) {
                    throw new Exception("can't parse field 48 for fetch pin charge");
                }
                response.setPinChargeLen(serialNumberSplit[1].length());
                StringBuilder diff = new StringBuilder();
                // The PIN is left-padded with zeros to a multiple of 8 characters for DES, while
                // PinChargeLen keeps the unpadded length. For example, 13 digits get 3 zeros to
                // make 16, and 16 digits get none.
                if ((response.getPinChargeLen()) % 8 != 0) {
                    for (int i = 0; i < (8 - response.getPinChargeLen() % 8); i++) {
                        diff.append("0");
                    }
                }

                CryptographDES cryptographDES = new CryptographDES();
                // The key is the terminal master key from the SDK key manager, converted from BCD
                // to a string.
                String pinCharge = cryptographDES.Encrypt(diff.toString().concat(serialNumberSplit[1]), ConvertImpl.getInstance().bcdToStr(MyApplication.getInstance().SDK.getKeysManagment().getByte_TMK()));
                response.setPinCharge(pinCharge);
                response.setPinCharge(pinCharge);
                response.setSerialCharge(serialNumberSplit[0]);
            } catch (Exception e) {
                // A failure to extract or encrypt the PIN turns the response into code 108, with
                // the RspCode_108 string looked up by resource name; the error is logged, not
                // thrown.
                response.setResponseCode(108);
                response.setResponseDescription(_context.getResources().getString(_context.getResources().getIdentifier("RspCode_108", "string", _context.getPackageName())));
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ParseMessage", e);
            }
        }
        return response;
    }

    /**
     * Looks up a charge by id, then its group, and returns the group holding only that charge;
     * returns null when no charge matches. The id is concatenated into the where clause.
     */
    public ChargeGroupModel GetChargeGroupModelByChargeModelId(int ChargeModelId) throws Exception {
        abstractDAO = new AbstractDAO(_context);
        ChargeGroupModel chargeGroupModel = null;
        List<ChargeModel> chargeModels = new ArrayList<ChargeModel>();
        ChargeModel chargeModel = (ChargeModel) abstractDAO.selectOne(ChargeModel.class, "chargeID = " + ChargeModelId, "");
        if (chargeModel == null)
            return null;
        chargeGroupModel = (ChargeGroupModel) abstractDAO.selectOne(ChargeGroupModel.class, "chargeGroupID = " + String.valueOf(chargeModel.getChargeGroupID()), "");
        chargeModels.add(chargeModel);
        chargeGroupModel.setCharges(chargeModels);
        return chargeGroupModel;
    }
}
