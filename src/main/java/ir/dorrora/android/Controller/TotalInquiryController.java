/*
 * Sends a total-inquiry ISO message with MTI 100 and turns the reply into a Response. DoWork
 * stamps the request with a serial number and MTI, builds the field list in fillField and packs it
 * with the SDK's ISO packager. When no network is reported and dial-up is enabled, it dials the
 * modem before sending through SocketHelper. Transport failures become synthetic replies by
 * appending a field 39 to the outgoing field list and parsing that list, while exceptions go
 * through ExceptionHandlerIsoMessage. The language item index is 0 during the exchange and reset
 * to 1 in the finally block, which also hangs up the modem on the dial-up path.
 */
package ir.dorrora.android.Controller;

import android.content.Context;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.DecoderException;

import ir.dorrora.android.Framework.Exception.NetworkException;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Helper.CardNumberHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.InquiryType;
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

public class TotalInquiryController extends AbstractTransactionController {
    /**
     * Used as tags in the log calls; _actionName is filled at the start of DoWork.
     */
    String _controllerName, _actionName;
    /**
     * Kept on the instance and assigned on each path of DoWork before it returns.
     */
    Response response = null;
    private Context _context;
    /**
     * Selects the prefix written into field 61: NormalBuy gives "000000" and ShenaseDar gives
     * "800000"; any other value leaves field 61 without a value set.
     */
    public InquiryType inquiryType = InquiryType.NormalBuy;
    public TotalInquiryController(Context context)
    {
        super(context);
        _context = context;
        _controllerName = this.getClass().getSimpleName();
        // Resets to NormalBuy, so a caller that wants ShenaseDar must assign the public field
        // after construction.
        inquiryType = inquiryType.NormalBuy;
    }

    @Override
    public Response DoWork(Request parameter) throws NetworkException {
        MyApplication.getInstance().setCurrent_lang_items(0);
        try {
            _actionName = Thread.currentThread().getStackTrace()[2]
                    .getMethodName();
            CustomLogger.get_Instance().Info("Controller", _controllerName, "Action", _actionName, "Message", " Do 100 - Total Inquiry");
            // A null request reaches the generic catch, and because its message is not "109", the
            // caller gets response code -1 with the internal error text.
            if (parameter == null)
                throw new Exception("Request param is  null");

            // Set early so that ExceptionHandlerIsoMessage can build its error Response for this
            // session.
            _sessionId = parameter.getSessionId();

            String serialNumber = String.valueOf(new SerialNumberController(_context).Get());
            parameter.setSerialNumber(serialNumber);
            parameter.setMTI(100);
            CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "SessionId", parameter.getSessionId(), "MTI", parameter.getMTI(), "ApplicationType", parameter.getApplicationType(), "Amount", parameter.getAmount(), "CrdNumber", CardNumberHelper.getInstance().CradStoreFormat(parameter.getCardInfo().getCardNumber()), "Track2", CardNumberHelper.getInstance().Track2StoreFormat(parameter.getCardInfo().getTrack2()), "SerialNumber", serialNumber);

            List<IsoMessageField> fielList = fillField(parameter);

            // fielList is kept after packing so that the failure paths below can append a field 39
            // and parse the list as if it were the reply.
            byte[] data = MyApplication.getInstance().SDK.getIsoMessage().Pack(fielList, true);
            CustomLogger.get_Instance().Debug("SessionId", parameter.getSessionId(), "action","did pack(100)");


            // Dial-up is attempted only when no connection is reported and isDialUp is set; with a
            // connection the socket send runs directly.
            boolean connection_type = CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context);
            if (!connection_type) {
                if (MyApplication.getInstance().isDialUp) {
                    if (DialUpHelper.ModemStatus.DisConect == DialUpHelper.getInstance().isConnected()) {
                        DialUpHelper.getInstance().modemDial();
                        // Fixed one-second pause after dialling, before the readiness check below.
                        Thread.sleep(1000);
                    }

                    // If the modem is not ready, field 39 with "201" is appended to the request
                    // fields and that list is parsed as the reply, so no data is sent.
                    if (!DialUpHelper.getInstance().isPrepareForSendData()) {
                        IsoMessageField resultCode = new IsoMessageField();
                        resultCode.setField("39");
                        resultCode.setValue("201");
                        fielList.add(resultCode);
                        CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "dialup is not connected");
                        response = ParseMessage(fielList);
                        return response;
                    }
                }
            }
            byte[] res = SocketHelper.getInstance().Send(data);
            CustomLogger.get_Instance().Debug("SessionId", parameter.getSessionId(), "action","did send(100) Total Inquiry");
            // A null reply from the socket is turned into field 39 with "104" in the same way.
            if (res == null) {
                IsoMessageField resultCode = new IsoMessageField();
                resultCode.setField("39");
                resultCode.setValue("104");
                fielList.add(resultCode);
                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "Socket time out");
                response = ParseMessage(fielList);
                return response;
            }

            // A two-byte reply of 100 and -2 gets response code 4444 directly, without unpacking.
            if (res.length == 2 && res[0] == 100
                    && res[1] == -2) {
                response = new Response(parameter.getSessionId());
                response.setResponseCode(4444);
                return response;
            }


            List<IsoMessageField> message = MyApplication.getInstance().SDK.getIsoMessage().UnPack(res);

            // An unpacked reply with fewer than five fields is treated like a null reply and gets
            // code 104.
            if (message.size() < 5) {
                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "SEP 2 -  (Socket time out)");
                IsoMessageField resultCode = new IsoMessageField();
                resultCode.setField("39");
                resultCode.setValue("104");
                fielList.add(resultCode);
                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "Socket time out");
                response = ParseMessage(fielList);
                return response;
            }

            CustomLogger.get_Instance().Debug("SessionId", parameter.getSessionId(), "action","did Unpack(100-Total Inquiry response)");
            response = ParseMessage(message);
            CustomLogger.get_Instance().Debug("SessionId", parameter.getSessionId(), "action","did parse Message(100-Total Inquiry response)");
        } catch (IOException | DecoderException e1) {
            e1.printStackTrace();
            response = ExceptionHandlerIsoMessage(e1);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e1);
        } catch (Exception ex) {
            response = ExceptionHandlerIsoMessage(ex);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, ex);
        } finally {
            // Runs on every path, including the early returns. Connectivity is checked again here,
            // so whether the modem is hung up depends on the state at this moment and not at send
            // time.
            MyApplication.getInstance().setCurrent_lang_items(1);
            boolean connection_type = CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context);
            if (!connection_type) {
                if (MyApplication.getInstance().isDialUp) {
                    DialUpHelper.getInstance().modemHangOff();
                }

            }
        }
        return response;
    }

    /**
     * Builds twelve fields in order: MTI "m", fixed values for 2, 3, 23, 25 and 32, the serial
     * number in 11, current time and date in 12 and 13, terminal id in 41, and the two
     * slash-separated parts of the additional data in 48 and 61.
     */
    private List<IsoMessageField> fillField(Request parameter) throws Exception {
        List<IsoMessageField> fieldList = new ArrayList<IsoMessageField>();
//region MTI

        IsoMessageField mti = new IsoMessageField();
        // the field being filled, reported when filling fails
        IsoMessageField current = mti;
        try {
            mti.setField("m");
            mti.setValue("100");
            fieldList.add(mti);
//endregion

            //region pan
            IsoMessageField pan = new IsoMessageField();
            current = pan;
            pan.setField("2");
            pan.setValue("6219861111111111");
            fieldList.add(pan);
//endregion

            //region procode
            IsoMessageField proccode = new IsoMessageField();
            current = proccode;
            proccode.setField("3");
            proccode.setValue("110000");
            fieldList.add(proccode);
//endregion

            //region serialNumber
            IsoMessageField serialNumber = new IsoMessageField();
            current = serialNumber;
            serialNumber.setField("11");
            serialNumber.setValue(parameter.getSerialNumber());
            fieldList.add(serialNumber);
//endregion

            //region tx time

            IsoMessageField txTime = new IsoMessageField();
            current = txTime;
            txTime.setField("12");
            txTime.setValue(Calender.get_Instance().GetCurrentTimeWithOutDot());
            fieldList.add(txTime);
            //endregion

            //region tx date

            IsoMessageField txDate = new IsoMessageField();
            current = txDate;
            txDate.setField("13");
            txDate.setValue(Calender.get_Instance().GetCurrentDateWithOutDashtAndYear());
            fieldList.add(txDate);
            //endregion

            //region pincode

            IsoMessageField pincode = new IsoMessageField();
            current = pincode;
            pincode.setField("23");
            pincode.setValue("000");
            fieldList.add(pincode);
//endregion

            //region Mode
            IsoMessageField mode = new IsoMessageField();
            current = mode;
            mode.setField("25");
            mode.setValue("14");
            fieldList.add(mode);
//endregion

            //region pCC
            IsoMessageField pCC = new IsoMessageField();
            current = pCC;
            pCC.setField("32");
            pCC.setValue("581672041");
            fieldList.add(pCC);
            //endregion

            //region Terminal Id

            IsoMessageField termianid = new IsoMessageField();
            current = termianid;
            termianid.setField("41");
            termianid.setValue(MyApplication.getInstance().posConfig.getTerminalId());
            fieldList.add(termianid);
//endregion

            //region merchantId

            IsoMessageField merchid = new IsoMessageField();
            current = merchid;
            merchid.setField("48");
            // AdditionalData must contain a "/": with "1234/5678", field 48 gets "1234" and, for
            // NormalBuy, field 61 gets "000000:5678:"; without a slash, split returns one element
            // and the index 1 below throws.
            merchid.setValue(parameter.getAdditionalData().split("/")[0]);
            fieldList.add(merchid);
//endregion

            //region currencycode

            IsoMessageField currencycode = new IsoMessageField();
            current = currencycode;
            currencycode.setField("61");
            if (inquiryType == InquiryType.NormalBuy) {
                String MAX_SIZE = "000000";
                currencycode.setValue(MAX_SIZE + ":" + parameter.getAdditionalData().split("/")[1] + ":");
            } else if (inquiryType == InquiryType.ShenaseDar) {
                String MAX_SIZE = "800000";
                currencycode.setValue(MAX_SIZE + ":" + parameter.getAdditionalData().split("/")[1] + ":");
            }
            fieldList.add(currencycode);

//endregion
            return fieldList;
        } catch (Exception ex) {
            // Because current is moved to each new field before it is filled, the rethrown message
            // names the field being filled, for example field 61 when its split fails; the
            // original exception is dropped, so DoWork maps this to code -1.
            String fieldMessage = "";
            try {
                fieldMessage = "Field : " + current.getField() + " , value : " + current.getValue();
            } catch (Exception e2) {
            }
            throw new Exception(
                    "Error in fill Field! - " + fieldMessage);
        }
    }

    /**
     * Maps an exception to a Response for the current session: a message of exactly "109" gives
     * code 109 with the RspCode_109 text, and anything else gives -1 with the internal error text.
     * It also sets the language index back to 1.
     */
    private Response ExceptionHandlerIsoMessage(Exception ex) {
        MyApplication.getInstance().setCurrent_lang_items(1);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLogger.get_Instance().Error(_controllerName, _actionName, ex);
            }
        });
        Response response = new Response(_sessionId);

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
