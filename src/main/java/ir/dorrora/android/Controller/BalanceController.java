/*
 * Runs a balance inquiry (MTI 200, processing code 310000) end to end. DoWork validates the
 * request and assigns a serial number. It then has fillField build the ISO field list, packs it
 * through the SDK, sends the bytes with SocketHelper, and unpacks and parses the reply into a
 * Response with the inherited ParseMessage. When no usable reply exists, a field 39 code is
 * appended to the outgoing field list and that list is parsed, so callers receive a Response
 * rather than an exception. Thrown exceptions are mapped by ExceptionHandlerIsoMessage. The
 * application's language item set and the dial-up modem are shared state, restored in the finally
 * block.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.DecoderException;

import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Helper.CardNumberHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.Service.DialUpHelper;
import ir.dorrora.android.Service.SocketHelper;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ParseMessage and the _sessionId field used below come from AbstractTransactionController.
 */
public class BalanceController extends AbstractTransactionController {

    /**
     * Needed to create SerialNumberController and to read string resources when mapping exceptions
     * to responses.
     */
    private Context _context;
    /**
     * Holds the result of the latest DoWork call; every return path assigns it first.
     */
    Response response = null;
    String _controllerName;
    /**
     * Logging tag filled at the start of DoWork from a frame of the current stack trace.
     */
    String _actionName;


    public BalanceController(Context context) {
        super(context);
        _context = context;
        // The simple class name becomes the Controller tag in every log entry.
        _controllerName = getClass().getSimpleName();

    }


    @Override
    public Response DoWork(Request request) {
        // Start point for the elapsed-time log written after a successful parse.
        long startTime = System.nanoTime();
        // Language item set 0 stays active for the whole transaction; the finally block and
        // ExceptionHandlerIsoMessage set it back to 1.
        MyApplication.getInstance().setCurrent_lang_items(0);
        try {
            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            CustomLogger.get_Instance().Info("Controller",_controllerName, "Action",_actionName, "Message"," Do 200 - balanace");

            //region Validate Request
            if (request == null)
                throw new Exception("Request param is  null");

            // Every Response built below, error ones included, is created with this session id.
            if (request.getSessionId() == null)
                throw new Exception("SessionId is  null");

            // Stored in the inherited field so ExceptionHandlerIsoMessage can stamp error
            // responses with the same session.
            _sessionId = request.getSessionId();
            //endregion

            //region Generate SrialNumber
            String SrialNumber = String.valueOf(new SerialNumberController(_context).Get());
            // Must be set before fillField, which reads it into field 11.
            request.setSerialNumber(SrialNumber);
            // Recorded on the request for the debug log; fillField writes its own MTI field "m".
            request.setMTI(200);
            //endregion
            CustomLogger.get_Instance().Debug("Controller",_controllerName, "Action",_actionName,
                    "SessionId", request.getSessionId(),
                    "MTI", request.getMTI(),
                    "ApplicationType", request.getApplicationType(),
                    "Amount",request.getAmount(),
                    "CrdNumber",CardNumberHelper.getInstance().CradStoreFormat(request.getCardInfo().getCardNumber()),
                    "Track2",CardNumberHelper.getInstance().Track2StoreFormat(request.getCardInfo().getTrack2()),
                    "SerialNumber",SrialNumber
                    );

            //----------------------------------------------------------
            List<IsoMessageField> isoMessageFieldList = fillField(request);
            // The field list is kept after packing because the failure paths below reuse it to
            // build a local response.
            byte[] data = MyApplication.getInstance().SDK.getIsoMessage().Pack(isoMessageFieldList,true);
            CustomLogger.get_Instance().Debug( "SessionId", request.getSessionId() , "action", "did pack(200)");
            //----------------------------------------------------------
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)&& MyApplication.getInstance().isDialUp) {
                // The modem only matters when there is no network and dial-up mode is on; if it is
                // not ready, nothing is sent.
                if (!DialUpHelper.getInstance().isPrepareForSendData()){
                    //region dial up is not connected
                    IsoMessageField tmp = new IsoMessageField();
                    tmp.setField("39");
                    tmp.setValue("201");
                    // The request's own fields plus field 39 = 201 are parsed into the response,
                    // so the caller gets code 201 instead of an exception.
                    isoMessageFieldList.add(tmp);
                    CustomLogger.get_Instance().Debug("Controller",_controllerName, "Action",_actionName, "Message","dialup is not connected");
                    response = ParseMessage(isoMessageFieldList);
                    return response;
                    //endregion - dialup not connected
                }
            }

            //region Send
            byte[] responseByte = SocketHelper.getInstance().Send(data);
            CustomLogger.get_Instance().Debug( "SessionId", request.getSessionId() , "action", "did send(200)");
            // A null result from Send is handled as a time-out.
            if (responseByte == null) {
                //region (Socket time out)
                IsoMessageField tmp = new IsoMessageField();
                tmp.setField("39");
                tmp.setValue("104");
                // Same pattern as the dial-up case: the outgoing fields plus field 39 = 104 become
                // the response.
                isoMessageFieldList.add(tmp);
                CustomLogger.get_Instance().Debug("Controller",_controllerName, "Action",_actionName, "Message","Socket time out");
                response = ParseMessage(isoMessageFieldList);
                return response;
                //endregion
            }
            //region invalid response
            if (responseByte.length == 2 && responseByte[0] == 100 && responseByte[1] == -2) {
                // The two-byte reply {100, -2} skips unpacking and parsing; the response carries
                // only the session id and code 4444.
                response = new Response(request.getSessionId());
                response.setResponseCode(4444);
                return response;
            }
            //endregion - invalid response
            //----------------------------------------------------------
            //endregion send

            //region unpack
            List<IsoMessageField> responseIsoMessageFieldList = MyApplication.getInstance().SDK.getIsoMessage().UnPack(responseByte);
            // A reply that unpacks to fewer than five fields, for example an empty or truncated
            // one, is treated like a time-out and not parsed.
            if (responseIsoMessageFieldList.size() < 5) {
                //region SEP 2 -  (Socket time out)
                CustomLogger.get_Instance().Debug("Controller",_controllerName, "Action",_actionName, "Message","SEP 2 -  (Socket time out)");
                IsoMessageField tmp = new IsoMessageField();
                tmp.setField("39");
                tmp.setValue("104");
                isoMessageFieldList.add(tmp);
                CustomLogger.get_Instance().Debug("Controller",_controllerName, "Action",_actionName, "Message","Socket time out");
                response = ParseMessage(isoMessageFieldList);
                return response;
                //endregion (Socket time out)
            }
            CustomLogger.get_Instance().Debug( "SessionId", request.getSessionId() , "action", "did Unpack(200-balance response)");
            //endregion unpack

            //region parse
            response = ParseMessage(responseIsoMessageFieldList);
            CustomLogger.get_Instance().Debug( "SessionId", request.getSessionId() , "action", "did parse Message(200-balance response)");
            //endregion parse


            long estimatedTime = System.nanoTime() - startTime;
            // Integer division by 1,000,000 and then by 1000 logs whole seconds, truncated:
            // 2,700,000,000 ns is logged as "2 sec".
            Log.e("time Sale", estimatedTime / 1000000/1000 + " sec");
            return response;

        }  catch (IOException e) {
            e.printStackTrace();
            // All three catch branches return ExceptionHandlerIsoMessage's result, which is code
            // -1 unless the exception message is exactly "109"; only the first two also print the
            // stack trace.
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
            return response;
        } catch (DecoderException e) {
            e.printStackTrace();
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
            return  response;
        } catch (Exception e) {
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
            return response;
        }finally {
            // Runs on every exit, including the early returns. It rechecks the same network and
            // dial-up condition used before sending, and hangs up the modem if that condition
            // still holds.
            MyApplication.getInstance().setCurrent_lang_items(1);
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)&&MyApplication.getInstance().isDialUp) {
                DialUpHelper.getInstance().modemHangOff();
            }
        }

    }

    /**
     * Builds the outgoing fields in the order m, 2, 3, 11, 12, 13, 22, 23, 35, 41, 49, 52, one new
     * IsoMessageField per field.
     */
    private List<IsoMessageField> fillField(Request request) throws Exception{

        List<IsoMessageField> isoMessageFieldList = new ArrayList<IsoMessageField>();
        // Declared outside the try so the catch can name the field that was being filled when an
        // exception occurred.
        IsoMessageField tmp = new IsoMessageField();

        try {
            //region 0: MTI
            tmp.setField("m");
            tmp.setValue("200");
            isoMessageFieldList.add(tmp);
            //endregion

            //region 2: PAN
            tmp = new IsoMessageField();
            tmp.setField("2");
            // A null card info throws here or at the later card fields, and is reported through
            // the catch below.
            tmp.setValue(request.getCardInfo().getCardNumber());
            isoMessageFieldList.add(tmp);
            //endregion

            //region 3: Processing code
            tmp = new IsoMessageField();
            tmp.setField("3");
            // Fixed processing code for this transaction type; only the amount-free balance fields
            // follow.
            tmp.setValue("310000");
            isoMessageFieldList.add(tmp);
            //endregion

            //region 11: SystemAuditTraceNumber (Serial number)
            tmp = new IsoMessageField();
            tmp.setField("11");
            tmp.setValue(request.getSerialNumber());
            isoMessageFieldList.add(tmp);
            //endregion

            //region 12: TransactionTime
            tmp = new IsoMessageField();
            tmp.setField("12");
            // Current time from the Calender helper with separators removed.
            tmp.setValue(Calender.get_Instance().GetCurrentTimeWithOutDot());
            isoMessageFieldList.add(tmp);
            //endregion

            //region 13: Date //format : mmdd For balance
            tmp = new IsoMessageField();
            tmp.setField("13");
            tmp.setValue(Calender.get_Instance().GetCurrentDateWithOutDashtAndYear());
            isoMessageFieldList.add(tmp);
            //endregion

            //region 22: Input type
            tmp = new IsoMessageField();
            tmp.setField("22");
            if (MyApplication.getInstance().isPinPadEnable)//if the data is on pinPad ==> 002
                tmp.setValue("002");
            else//once swipe card only ==> 001
                tmp.setValue("001");
            isoMessageFieldList.add(tmp);
            //endregion

            //region 23: CSN
            tmp = new IsoMessageField();
            tmp.setField("23");
            // The card sequence number is always sent as "000".
            tmp.setValue("000");
            isoMessageFieldList.add(tmp);
            //endregion

            //region 35: Track2
            tmp = new IsoMessageField();
            tmp.setField("35");
            // The Track 2 separator '=' becomes 'D', so "...=2512..." is sent as "...D2512...".
            tmp.setValue(request.getCardInfo().getTrack2().replace("=", "D"));
            isoMessageFieldList.add(tmp);
            //endregion

            //region 41: Terminal code
            tmp = new IsoMessageField();
            tmp.setField("41");
            // Taken from the loaded POS configuration, which must exist by this point.
            tmp.setValue(MyApplication.getInstance().posConfig.getTerminalId());
            isoMessageFieldList.add(tmp);
            //endregion

            //region 49:Currency code(Rial)
            tmp = new IsoMessageField();
            tmp.setField("49");
            tmp.setValue("364");
            isoMessageFieldList.add(tmp);
            //endregion

            //region 52: PIN block
            tmp = new IsoMessageField();
            tmp.setField("52");
            // Copied as supplied by the card info; no formatting is applied here.
            tmp.setValue(request.getCardInfo().getPinBlock());
            isoMessageFieldList.add(tmp);
            //endregion

            return isoMessageFieldList;

        }
        catch (Exception exp){
            // The rethrown Exception carries only this text, not the original cause. The inner try
            // keeps a failure while reading tmp from replacing it.
            String value = "";
            try {
                value = "Field : " + tmp.getField() + " , value : " + tmp.getValue();
            }
            catch (Exception e) { }
            throw new Exception("Error in fill Field! - " + value);
        }

    }

    private Response ExceptionHandlerIsoMessage(final Exception ex) {
        // Reset here as well, since this runs before DoWork's finally block.
        MyApplication.getInstance().setCurrent_lang_items(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLogger.get_Instance().Error(_controllerName, _actionName, ex);
            }
        });

        // Uses the session id stored at the start of DoWork.
        Response response = new Response(_sessionId);
        // A message of exactly "109" maps to code 109 and the RspCode_109 text; any other message,
        // including null, maps to -1 and the internal-error text.
        if ("109".equals(ex.getMessage())) {
            response.setResponseCode(109);
            response.setResponseDescription(_context.getResources().getString(R.string.RspCode_109));
        } else {
            response.setResponseCode(-1);
            response.setResponseDescription(_context.getResources().getString(R.string.alert_internal_error));
        }
        return response;
    }

}
