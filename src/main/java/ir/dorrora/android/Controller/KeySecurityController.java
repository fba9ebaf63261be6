/*
 * Builds an MTI 700 request from terminal, device and application data and packs it with the SDK's
 * ISO packager. It sends the packed bytes through the socket helper, dialling the modem first when
 * no data connection exists and dial-up is enabled. It then unpacks the reply and hands the keys
 * in fields 60 and 61 to the SDK key manager. DoWork drives the sequence: fillField supplies the
 * outgoing fields, ParseMessage checks the reply and installs the keys, and
 * ExceptionHandlerIsoMessage turns any exception into a Response. The response field holds the
 * latest result and is overwritten on every call.
 */
package ir.dorrora.android.Controller;

import android.content.Context;

import ir.dorrora.android.Framework.Exception.NetworkException;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.Service.DialUpHelper;
import ir.dorrora.android.Service.SocketHelper;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.util.ArrayList;
import java.util.List;

public class KeySecurityController extends AbstractTransactionController {

    String _controllerName;
    /**
     * Set at the start of each DoWork call and used only as a tag in log lines.
     */
    String _actionName;
    private Context _context;

    public KeySecurityController(Context context) {
        super(context);
        _context = context;
    }

    /**
     * Shared by every exit path of DoWork, so a second DoWork call on the same instance replaces
     * the first call's result.
     */
    Response response = null;

    @Override
    public Response DoWork(Request request) throws NetworkException {
        List<IsoMessageField> ISOMessageFields = null;
        try {
            // The method name from element 2 of the current stack trace becomes the action name in
            // this call's log lines.
            _actionName = Thread.currentThread().getStackTrace()[2]
                    .getMethodName();
            CustomLogger.get_Instance().Info("Controller", _controllerName,
                    "Action", _actionName, "Message", " Do 700");
            
            // Only the request object is marked here. The packed bytes come from the field list
            // built by fillField, which carries its own "m" entry of 700.
            request.setMTI(700);
            ISOMessageFields = fillField();
                     
            byte[] iso_pack = MyApplication.getInstance().SDK.getIsoMessage().Pack(ISOMessageFields, false);
            CustomLogger.get_Instance().Debug("SessionId", request.getSessionId(), "action",
                    "did pack");
            // A null pack result skips the network. The outgoing field list is parsed as if it
            // were the reply, so the caller still gets a Response built by the base class.
            if (iso_pack == null) {
                CustomLogger.get_Instance().Debug("Controller",
                        _controllerName, "Action", _actionName, "Message",
                        "iso_pack is null");
                this.response = ParseMessage(ISOMessageFields);
                return this.response;
            }

            byte[] RawResponse = null;
            // The dial-up path is taken only when no data connection is available and the
            // application is set for dial-up. A disconnected modem is dialled and given one second
            // before isPrepareForSendData is called.
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication
                    .getInstance().context) && MyApplication.getInstance().isDialUp) {
                if (DialUpHelper.ModemStatus.DisConect == DialUpHelper.getInstance()
                        .isConnected()) {
                    DialUpHelper.getInstance().modemDial();
                    Thread.sleep(1000);
                }
                DialUpHelper.getInstance().isPrepareForSendData();
            }


            RawResponse = SocketHelper
                    .getInstance()
                    .Send(iso_pack);

            CustomLogger.get_Instance().Debug("Controller", _controllerName,
                    "Action", _actionName, "SessionId", request.getSessionId(),
                    "action", "did send");
            // With no reply, field 39 with value 104 is appended to the mutable outgoing list from
            // fillField. That list is then parsed, so the base parser sees the request fields plus
            // this code.
            if (RawResponse == null) {
                IsoMessageField field = new IsoMessageField();
                field.setField("39");
                field.setValue("104");
                

                ISOMessageFields.add(field);
                CustomLogger.get_Instance().Debug("Controller",
                        _controllerName, "Action", _actionName, "Message",
                        "Network Connetion , Removed revers file");
                this.response = ParseMessage(ISOMessageFields);
                return this.response;
            }

            List<IsoMessageField> _ISOMessageField = MyApplication
                    .getInstance().SDK.getIsoMessage().UnPack(RawResponse);
            // An unpacked reply with fewer than five fields counts as an invalid buffer. Code 109
            // and its resource text are appended to the request fields, and the reply is not
            // parsed. A four-field reply is therefore stopped here, even though ParseMessage alone
            // accepts four.
            if (_ISOMessageField.size() < 5) {
                CustomLogger.get_Instance().Debug("Controller",
                        _controllerName, "Action", _actionName, "Message",
                        "Invalid Received Buffer");
                IsoMessageField field = new IsoMessageField();
                field.setField("39");
                field.setValue("109");
                field.setDescription(_context.getResources().getString(
                        R.string.RspCode_109));
                ISOMessageFields.add(field);
                this.response = ParseMessage(ISOMessageFields);

                return this.response;
            }
            CustomLogger.get_Instance().Debug("Controller", _controllerName,
                    "Action", _actionName, "SessionId", request.getSessionId(),
                    "action", "did Unpack");
            this.response = ParseMessage(_ISOMessageField);

            CustomLogger.get_Instance().Debug("Controller", _controllerName,
                    "Action", _actionName, "SessionId", request.getSessionId(),
                    "action", "did parse Message");

        } catch (Exception e) {
            // Every exception is converted to a Response rather than rethrown. This includes
            // ParseMessage's "invalid response" exception, the "Error in fill Field!" exception
            // and an interrupted sleep.
            e.printStackTrace();
            this.response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
        } finally {
            // The condition is evaluated again here. The modem is hung up only if there is still
            // no data connection and dial-up is set, whichever way the try block ended.
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication
                    .getInstance().context) && MyApplication.getInstance().isDialUp) {
                DialUpHelper.getInstance().modemHangOff();
            }
        }

        return this.response;
    }

    @Override
    public Response ParseMessage(List<IsoMessageField> ISOMessageFields)
            throws Exception {
        // Fewer than four fields throws. In DoWork that exception is caught and becomes code -1,
        // because its message is not "109".
        if (ISOMessageFields.size() < 4)
            throw new Exception("invalid response form switch");

        // The base class sets the response code. Any nonzero code returns at once, and no key is
        // touched.
        Response response = super.ParseMessage(ISOMessageFields);
        if (response.getResponseCode() != 0)
            return response;
        // Fields are handled in list order, and each occurrence of 60 or 61 is passed on. The
        // first key the manager rejects sets code 111 and stops the loop. If the MAC key in field
        // 60 is accepted and a later PIN key fails, the MAC key stays stored.
        for (IsoMessageField ISOMessageField : ISOMessageFields) {
            switch (ISOMessageField.getField()) {
                case "60":

                    if (!setMac(ISOMessageField.getValue())) {
                        response.setResponseCode(111);
                        return response;
                    }
                    break;
                case "61":
                    if (!setPin(ISOMessageField.getValue())) {
                        response.setResponseCode(111);
                        return response;
                    }
                    break;
            }
        }
        return response;
    }

    /**
     * Returns the key manager's own success flag unchanged.
     */
    private boolean setMac(String _strMacKey) {
        return MyApplication.getInstance().SDK.getKeysManagment()
                .setMackey(_strMacKey);
    }

    private boolean setPin(String _strPinKey) {
        return MyApplication.getInstance().SDK.getKeysManagment()
                .setPinkey(_strPinKey);
    }

    /**
     * Fills ten entries in a fixed order. Fields 3 and 47 are constants, and field 11 comes from
     * SerialNumberController.Get. Fields 12 and 13 hold the current time and date without
     * separators. Fields 41, 55, 56 and 57 hold the terminal id, application version, device
     * serial and part number.
     */
    private List<IsoMessageField> fillField() throws Exception {

        List<IsoMessageField> ISOMessageFields = new ArrayList<IsoMessageField>();
        IsoMessageField ISOMessageField = new IsoMessageField();
        try {
            ISOMessageField.setField("m");
            ISOMessageField.setValue("700");

            ISOMessageFields.add(ISOMessageField);
            ISOMessageField = new IsoMessageField();
            ISOMessageField.setField("3");
            ISOMessageField.setValue("100007");
            ISOMessageFields.add(ISOMessageField);
            ISOMessageField = new IsoMessageField();
            ISOMessageField.setField("11");
            ISOMessageField.setValue(String
                    .valueOf(new SerialNumberController(_context).Get()));
            ISOMessageFields.add(ISOMessageField);
            ISOMessageField = new IsoMessageField();
            ISOMessageField.setField("12");
            ISOMessageField.setValue(Calender.get_Instance().GetCurrentTimeWithOutDot());
            ISOMessageFields.add(ISOMessageField);
            ISOMessageField = new IsoMessageField();
            ISOMessageField.setField("13");
            ISOMessageField.setValue(Calender.get_Instance()
                    .GetCurrentDateWithOutDashtAndYear());
            ISOMessageFields.add(ISOMessageField);
            ISOMessageField = new IsoMessageField();
            ISOMessageField.setField("41");
            ISOMessageField.setValue(MyApplication.getInstance().posConfig
                    .getTerminalId());
            ISOMessageFields.add(ISOMessageField);
            ISOMessageField = new IsoMessageField();
            ISOMessageField.setField("47");
            ISOMessageField.setValue("1");
            ISOMessageFields.add(ISOMessageField);
            ISOMessageField = new IsoMessageField();
            ISOMessageField.setField("55");
            ISOMessageField.setValue(MyApplication.getInstance().VersionNumber);
            ISOMessageFields.add(ISOMessageField);
            ISOMessageField = new IsoMessageField();
            ISOMessageField.setField("56");
            ISOMessageField.setValue(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceSerial());
            ISOMessageFields.add(ISOMessageField);
            ISOMessageField = new IsoMessageField();
            ISOMessageField.setField("57");
            ISOMessageField.setValue(MyApplication.getInstance().PartNumber);
            ISOMessageFields.add(ISOMessageField);
        } catch (Exception e) {

            // Names the field object being filled when the failure happened. Its number is already
            // set before the value lookup runs, so a failing lookup reports that field with its
            // unset value. The inner catch keeps a failure while building this text from hiding
            // the outer exception.
            String field = "";
            try {
                field = "Field : " + ISOMessageField.getField() + " , value : "
                        + ISOMessageField.getValue();
            } catch (Exception ex) {

            }

            throw new Exception("Error in fill Field! - " + field);

        }
        return ISOMessageFields;
    }

    Response ExceptionHandlerIsoMessage(final Exception ex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLogger.get_Instance().Error(ex);
            }
        });

        // The session id comes from the base class. Only an exception message of exactly "109"
        // maps to code 109 with its resource text. Any other message, such as "invalid response
        // form switch", gives -1 with the internal-error text.
        Response response = new Response(_sessionId);
        if ("109".equals(ex.getMessage())) {
            response.setResponseCode(109);
            response.setResponseDescription(_context.getResources().getString(
                    R.string.RspCode_109));
        } else {
            response.setResponseCode(-1);
            response.setResponseDescription(_context.getResources().getString(
                    R.string.alert_internal_error));
        }
        return response;
    }

}
