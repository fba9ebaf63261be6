/*
 * Runs one card purchase as an ISO 8583-style message with MTI 200. DoWork validates the Request,
 * gives it a serial number, has fillField build the ordered field list, packs that list through
 * the application SDK and sends it with SocketHelper. For Sale transactions a reversal record is
 * stored under the session id before sending; the switch reply then decides whether that record is
 * removed, turned into a settlement record, or kept and marked for sending. Timeouts, short
 * replies and thrown exceptions all end in a Response built on the device and a forced reversal
 * started on a background thread. generateTLV, getHex and getReleaseDate supply the field 121
 * block that describes the terminal.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.DecoderException;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.HexUtil;

import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Helper.CardNumberHelper;
import ir.dorrora.android.Framework.Helper.PersianCalendar;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.PinPadInfo;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.Reversal;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.Service.DialUpHelper;
import ir.dorrora.android.Service.SocketHelper;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * _sessionId, used by DoWork and the exception handler, is inherited from
 * AbstractTransactionController rather than declared here.
 */
public class SaleController extends AbstractTransactionController {

    /**
     * Lookup table for getHex: index 0 to 15 gives the matching uppercase hex digit, so a 4-bit
     * nibble maps straight to its character.
     */
    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Kept for building the sub-controllers, reading string resources and asking the package
     * manager for install information.
     */
    private Context _context;
    /**
     * Assigned only on the Sale path of DoWork, together with reversalController.
     */
    private SettellmentController settellmentController;
    /**
     * Shared by DoWork and ExceptionHandlerIsoMessage; the handler creates a new Response only
     * when this is still null, otherwise it overwrites the code and description on the existing
     * object.
     */
    Response response;

    /**
     * Simple class name set once in the constructor and used as the controller tag in every log
     * call.
     */
    String _controllerName;
    /**
     * Filled at the start of DoWork from the call stack and reused as the action tag in later log
     * calls.
     */
    String _actionName;

    /**
     * Created only when the request is a Sale, which is why every use of it in DoWork sits behind
     * a Sale check.
     */
    private ReversalController reversalController;

    public SaleController(Context context) {
        super(context);
        this._context = context;
        _controllerName = this.getClass().getSimpleName();
    }

    public void Test() throws Exception {
        throw new Exception("sasa");
    }


    @Override
    public Response DoWork(Request request) {
        long startTime = System.nanoTime();

        // Paired with the setCurrent_lang_items(1) in the finally block, which restores the value
        // on every exit path, including exceptions.
        MyApplication.getInstance().setCurrent_lang_items(0);
        try {

            // Index 0 of the stack trace is getStackTrace itself and index 1 is DoWork, so on the
            // usual runtimes index 2 names the method that called DoWork.
            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            CustomLogger.get_Instance().Info("Controller", _controllerName, "Action", _actionName, "Message", " Do 200");


            // Both checks throw into the generic catch, which turns them into response code -1
            // through ExceptionHandlerIsoMessage.
            if (request == null) throw new Exception("Request param is  null");
            if (request.getSessionId() == null) throw new Exception("SessionId is  null");
            // Stored before anything else can fail, because the exception handler and
            // doForceRevers read _sessionId instead of the request.
            this._sessionId = request.getSessionId();

            SerialNumberController serialNumberController = new SerialNumberController(_context);
            String serialNumber = String.valueOf(serialNumberController.Get());
            // Must be set before fillField runs, since fillField copies getSerialNumber() into
            // field 11 (stan).
            request.setSerialNumber(serialNumber);
            request.setMTI(200);
            // Card number and track 2 go through CardNumberHelper's store formats, so the raw
            // values are not written to the log.
            CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "SessionId", request.getSessionId(), "MTI", request.getMTI(), "ApplicationType", request.getApplicationType(),
                    "Amount", request.getAmount(),
                    "CrdNumber", CardNumberHelper.getInstance().CradStoreFormat(request.getCardInfo().getCardNumber()),
                    "Track2", CardNumberHelper.getInstance().Track2StoreFormat(request.getCardInfo().getTrack2()),
                    "SerialNumber", serialNumber,
                    "ThirdPartyRequestId", MyApplication.getInstance().SDK.getPayment().getThirdPartyRequestId()
            );

            // Stays null unless a reply is actually unpacked.
            List<IsoMessageField> responseListof = null;
            List<IsoMessageField> listofIso = fillField(request);

            byte[] isoResponce;
            // The packed bytes are built before the network check, so a packing failure aborts the
            // call even in offline dial-up mode.
            byte[] isoMessage = MyApplication.getInstance().SDK.getIsoMessage().Pack(listofIso, true);
            CustomLogger.get_Instance().Debug("SessionId", request.getSessionId(),"action", "did pack(200)");

            boolean existsNetwork = CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context);
            // check connection for dial up mode.
            if (!existsNetwork && MyApplication.getInstance().isDialUp && !DialUpHelper.getInstance().isPrepareForSendData()) {
                if (request.getTransactionType() == TransactionType.Sale) {
                }

                // Offline in dial-up mode nothing is sent and no reversal record is made; field 39
                // is added to the request's own field list and that list is parsed as if it were
                // the reply.
                IsoMessageField newField = new IsoMessageField();
                newField.setField("39");
                //201 ==> there is not network connection in dialup mode
                newField.setValue("201");
                listofIso.add(newField);

                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "dialup is not connected");
                this.response = ParseMessage(listofIso);
            } else {
                if (request.getTransactionType() == TransactionType.Sale) {

                    // Both sub-controllers are created here, so the later Sale-only branches can
                    // rely on them being non-null.
                    reversalController = new ReversalController(_context);
                    settellmentController = new SettellmentController(_context);

                    // The record must exist before Send, because the timeout paths below call
                    // doForceRevers with this session id; if it cannot be stored the exception
                    // stops the sale before anything reaches the switch.
                    boolean createReversalFile = reversalController.Create(request.getSessionId(), listofIso, MyApplication.getInstance().SDK.getPayment().getThirdPartyRequestId());
                    if (createReversalFile == false) {
                        throw new Exception("Error in create Reversal file");
                    }
                }
                CustomLogger.get_Instance().Debug("Controller", _controllerName, "SessionId", request.getSessionId(),"action", "did create reversal");

                // A null result is treated as no reply at all and handled in the next branch.
                isoResponce = SocketHelper.getInstance().Send(isoMessage);
                CustomLogger.get_Instance().Debug("Controller", _controllerName,"SessionId", request.getSessionId(), "action", "did send(200)");

                if (isoResponce == null) {
                    // No reply: field 39 is set to 104 on the request's field list, a forced
                    // reversal is started in the background, and that list is parsed into the
                    // response.
                    IsoMessageField newField = new IsoMessageField();
                    newField.setField("39");
                    newField.setValue("104");
                    listofIso.add(newField);
                    CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "Socket time out");
                    doForceRevers(request.getSessionId());
                    this.response = ParseMessage(listofIso);
                } else if (isoResponce.length == 2 && isoResponce[0] == 100 && isoResponce[1] == -2) {
                    this.response = new Response(request.getSessionId());
                    this.response.setResponseCode(4444);
                    if (request.getTransactionType() == TransactionType.Sale)
                        reversalController.Remove(request.getSessionId());
                } else {
                    responseListof = MyApplication.getInstance().SDK.getIsoMessage().UnPack(isoResponce);
                    // A reply that unpacks to fewer than five fields is handled like a timeout in
                    // the else branch below.
                    if (responseListof.size() >= 5) {
                        CustomLogger.get_Instance().Debug("Controller", _controllerName,"SessionId", request.getSessionId(),  "action", "did Unpack(200's response)");

                        this.response = ParseMessage(responseListof);
                        CustomLogger.get_Instance().Debug("Controller", _controllerName, "SessionId", request.getSessionId(), "action", "did parse Message(200's response)");
                        CustomLogger.get_Instance().Debug("Controller", _controllerName, "SessionId", request.getSessionId(),"refNum", response.getReferenceNumber(),"respCode", response.getResponseCode());

                        // Nanoseconds divided by 1,000,000 give milliseconds, then by 1000 whole
                        // seconds, truncated; for example 2,750,000,000 ns gives 2750 ms and then
                        // 2 sec.
                        long diff = ((System.nanoTime() - startTime) / 1000000) / 1000;
                        Log.e("time Sale", diff + " sec");

                        // The transaction is written to the database before the reversal record is
                        // adjusted below.
                        InsertDb(request.getTransactionType(), request, response, responseListof);

                        // Example under Sep1: response code 51 removes the record here, while 68,
                        // 96 or 0 keep it.
                        if (request.getTransactionType() == TransactionType.Sale) {
                            //--- Sep1: remove reversal from device unless response code is 68, 96 or 0
                            if ((MyApplication.getInstance().switchType == IBussines.SwitchType.Sep1 &&
                                    response.getResponseCode() != 68 &&
                                    response.getResponseCode() != 96 &&
                                    response.getResponseCode() != 0)) {
                                reversalController.Remove(request.getSessionId());
                            }

                            //---- Sep2: for all response codes remove reversal from device except when response code is zero
                            if ((MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2 && response.getResponseCode() != 0)) {
                                reversalController.Remove(request.getSessionId());
                            } else if (response.getResponseCode() == 0) {
                                // The effective amount from the reply is stored on the reversal
                                // record before that record may be moved into settlement.
                                Reversal reversal = reversalController.GetBySessionId(request.getSessionId());
                                reversal.setAffAmount(response.getAmountAffective());
                                reversalController.updateAffAmount(reversal);

                                // Only a Main application, or a setup where the smart POS sends
                                // settlement itself, moves the removed record into a settlement
                                // record; otherwise the record stays on the device.
                                if (request.getApplicationType() == ApplicationType.Main ||
                                        MyApplication.getInstance().sendSettType == IBussines.SendSettType.BySmartPos) {
                                    reversal = reversalController.Remove(request.getSessionId());
                                    if (reversal != null)
                                            settellmentController.Create(reversal);
                                }

                            }

                            // Whatever record is still present gets allowSend set to 1 and its
                            // third-party request id updated; for example, Sep1 with code 96, or
                            // code 0 in a non-Main app whose settlement is not sent by the smart
                            // POS.
                            Reversal reversal = reversalController.GetBySessionId(request.getSessionId());
                            if (reversal != null) {
                                reversal.setAllowSend(1);
                                reversalController.updateAllowSend(reversal);

                                reversalController.updateRequestIdForThirdPArt_WhenResponsecodeIsNotZero(reversal);

                            }

                        }
                    }
                    else {

                        /*
                          SEP II: Error in receiving message
                          Generate error message with response code 104 – Socket time out
                         */
                        CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "SEP 2 -  (Socket time out)");


                        // Same handling as the null-reply path: local code 104, a forced reversal,
                        // and a response parsed from the request's own fields.
                        IsoMessageField newField = new IsoMessageField();
                        newField.setField("39");
                        newField.setValue("104");
                        listofIso.add(newField);
                        CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "Socket time out");
                        doForceRevers(request.getSessionId());
                        this.response = ParseMessage(listofIso);
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Each catch returns a device-side response; ExceptionHandlerIsoMessage also starts a
            // forced reversal for the stored session id.
            response = ExceptionHandlerIsoMessage(ex);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, ex);
        } catch (DecoderException ex) {
            ex.printStackTrace();

            response = ExceptionHandlerIsoMessage(ex);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, ex);
        } catch (Exception ex) {
            response = ExceptionHandlerIsoMessage(ex);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, ex);
        } finally {
            // Runs after the catches, so the value is restored even if the handler itself throws.
            MyApplication.getInstance().setCurrent_lang_items(1);
        }

        // The returned value is the response field, which is also what ExceptionHandlerIsoMessage
        // fills in.
        return this.response;
    }


    /**
     * Builds the request fields in insertion order; branches can append another entry for a field
     * number already in the list (3, 22, 48, 63), and earlier entries are never removed. Any
     * failure is rethrown as one Exception naming the last field that was being built.
     */
    private List<IsoMessageField> fillField(Request request) throws Exception {
        List<IsoMessageField> isoList = new ArrayList<>();
        // Declared outside the try so the catch block can report the field and value of the entry
        // that was being built when the failure happened.
        IsoMessageField messageField = new IsoMessageField();
        try {

            //Message type indicator
            messageField.setField("m");
            messageField.setValue("200");
            isoList.add(messageField);

            //Card Number
            messageField = new IsoMessageField();
            messageField.setField("2");
            messageField.setValue(request.getCardInfo().getCardNumber());
            isoList.add(messageField);

            //Entry Mode
            messageField = new IsoMessageField();
            messageField.setField("22");
            // Entry mode is 002 only on an A80 device with the pin pad enabled, otherwise 001.
            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")
                    && MyApplication.getInstance().isPinPadEnable) {
                messageField.setValue("002");
            } else {
                messageField.setValue("001");
            }
            isoList.add(messageField);

            //Process Code
            /*bill payment*/
            if (request.getBillPaymentInquiry().getAmount() > 0 &&
                    ((!request.getBillPaymentInquiry().getBillId().isEmpty() &&
                            !request.getBillPaymentInquiry().getPayId().isEmpty()))
            ) {
                messageField = new IsoMessageField();
                messageField.setField("3");
                messageField.setValue("400000");
                isoList.add(messageField);

                messageField = new IsoMessageField();
                messageField.setField("48");
                messageField.setValue(request.getBillPaymentInquiry().getBillId() + "=" + request.getBillPaymentInquiry().getPayId());
                isoList.add(messageField);
            }
            /*shenase */
            else if (request.getShenase().length() > 3) {
                messageField = new IsoMessageField();
                messageField.setField("3");
                messageField.setValue("800000");
                isoList.add(messageField);

                messageField = new IsoMessageField();
                messageField.setField("63");
                messageField.setValue(request.getShenase());
                isoList.add(messageField);
            } else {
                messageField = new IsoMessageField();
                messageField.setField("3");
                messageField.setValue("000000");
                isoList.add(messageField);
            }

            // The check reads the request's additional data, but the text placed in the message
            // comes from the SDK payment object.
            if (request.getAdditionalData() != null && !request.getAdditionalData().isEmpty()) {

                String AdditionalData = MyApplication.getInstance().SDK.getPayment().getAdditionalData();
                messageField = new IsoMessageField();
                messageField.setField("3");
                // The length check keeps substring(0, 7) in range; "barsam;x" in any letter case
                // gives 270000, while "abc" gives 000000.
                if (AdditionalData.length() > 6) {
                    if (AdditionalData.substring(0, 7).equalsIgnoreCase("barsam;"))
                        messageField.setValue("270000");
                    else
                        messageField.setValue("000000");
                } else
                    messageField.setValue("000000");
                isoList.add(messageField);

                messageField = new IsoMessageField();
                messageField.setField("22");
                if (MyApplication.getInstance().isPinPadEnable)
                    messageField.setValue("302");
                else
                    messageField.setValue("301");
                isoList.add(messageField);

                String xmd2 = MyApplication.getInstance().SDK.getPayment().getAdditionalData();
                // Field 47 carries the additional data behind a fixed prefix; for example "abc"
                // becomes "@SSPRF=abc".
                xmd2 = "@SSPRF=" + xmd2;

                messageField = new IsoMessageField();
                messageField.setField("47");
                messageField.setValue(xmd2);
                isoList.add(messageField);

                messageField = new IsoMessageField();// 48
                messageField.setField("48");
                messageField.setValue("7200");
                isoList.add(messageField);
            }

            //split payment (tashim)
            if (request.getTashim() != null && request.getTashim().length > 0) {
                // Every share value is followed by ";", so {"a", "b"} becomes "a;b;", which is
                // sent in field 63.
                String tashim = "";
                for (String value : request.getTashim()) {
                    tashim = tashim + value + ";";
                }

                messageField = new IsoMessageField();
                messageField.setField("3");
                // Split payment uses process code 800000 when the payment is flagged as
                // split-with-shenase, otherwise 000000.
                if (MyApplication.getInstance().SDK.getPayment().getIsTashimWithShenase())
                    messageField.setValue("800000");
                else
                    messageField.setValue("000000");
                isoList.add(messageField);

                messageField = new IsoMessageField();
                messageField.setField("22");
                if (MyApplication.getInstance().isPinPadEnable)
                    messageField.setValue("302");
                else
                    messageField.setValue("301");
                isoList.add(messageField);

                messageField = new IsoMessageField();
                messageField.setField("24");
                messageField.setValue("002");
                isoList.add(messageField);


                messageField = new IsoMessageField();// 48
                messageField.setField("48");
                messageField.setValue("7200");
                isoList.add(messageField);

                messageField = new IsoMessageField();
                messageField.setField("63");
                messageField.setValue(tashim);
                isoList.add(messageField);
            }


            // not Main and no complete bill id / pay id
            if (request.getApplicationType() != ApplicationType.Main &&
                    !(request.getBillPaymentInquiry().getBillId() != null && request.getBillPaymentInquiry().getPayId() != null &&
                            !request.getBillPaymentInquiry().getBillId().isEmpty() &&
                            !request.getBillPaymentInquiry().getPayId().isEmpty())) {
                messageField = new IsoMessageField();
                messageField.setField("22");
                if (MyApplication.getInstance().isPinPadEnable) {
                    messageField.setValue("302");
                } else {
                    messageField.setValue("301");
                }
                isoList.add(messageField);

                messageField = new IsoMessageField();// 48
                messageField.setField("48");
                messageField.setValue("7200");
                isoList.add(messageField);
            }

            //Amount
            messageField = new IsoMessageField();
            messageField.setField("4");
            // The amount is written with String.valueOf, with no padding or formatting.
            messageField.setValue(String.valueOf(request.getAmount()));
            isoList.add(messageField);

            //Transaction stan
            messageField = new IsoMessageField();
            messageField.setField("11");
            // Uses the serial number that DoWork obtained and stored on the request.
            messageField.setValue(request.getSerialNumber());
            isoList.add(messageField);

            //Transaction Time
            messageField = new IsoMessageField();
            messageField.setField("12");
            messageField.setValue(Calender.get_Instance().GetCurrentTimeWithOutDot());
            isoList.add(messageField);

            //Transaction Date
            messageField = new IsoMessageField();
            messageField.setField("13");
            messageField.setValue(Calender.get_Instance().GetCurrentDateWithOutDashtAndYear());
            isoList.add(messageField);

            //Card Sequence Number
            messageField = new IsoMessageField();
            messageField.setField("23");
            messageField.setValue("000");
            isoList.add(messageField);

            //Track2
            messageField = new IsoMessageField();
            messageField.setField("35");
            // Track 2 separators "=" become "D", so "1234=5678" is sent as "1234D5678".
            messageField.setValue(request.getCardInfo().getTrack2().replace("=", "D"));
            isoList.add(messageField);


            //Terminal Id
            messageField = new IsoMessageField();
            messageField.setField("41");
            messageField.setValue(MyApplication.getInstance().posConfig.getTerminalId());
            isoList.add(messageField);

            //Currency Code
            messageField = new IsoMessageField();
            messageField.setField("49");
            messageField.setValue("364");
            isoList.add(messageField);

            //PIN
            messageField = new IsoMessageField();
            messageField.setField("52");
            messageField.setValue(request.getCardInfo().getPinBlock());
            isoList.add(messageField);

            messageField = new IsoMessageField();
            messageField.setField("121");
            // Field 121 holds the hex text of the BER-TLV terminal block from generateTLV.
            messageField.setValue(generateTLV());
            isoList.add(messageField);

        } catch (Exception ex) {
            String message = "";
            // The inner try keeps a failure while building the message text from hiding the outer
            // error; the message then stays empty.
            try
            {
                message = "Field : " + messageField.getField() + " , value : " + messageField.getValue();
            }
            catch (Exception ex1)
            {
            }
            // Only the text is kept; the original exception is not attached as the cause.
            throw new Exception("Error in fill Field! - " + message);
        }
        return isoList;
    }


    /**
     * Nests tags 74, B1 and A1, and always fills 81 to 86 with brand, model, application version,
     * getReleaseDate, switch IP and switch port, each turned into ASCII hex by getHex. Tags 89 and
     * 90 are added only on an A80 with the pin pad enabled when ReadPinPadInfo returns a serial
     * and a version; those two values are handed to addHex unchanged, so they must already be hex
     * text. Example: model "A80" is stored as "413830".
     */
    private String generateTLV() {
        String tlv;
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")
                && MyApplication.getInstance().isPinPadEnable) {
            PinPadInfo pinPadInfo = MyApplication.getInstance().pinPad.ReadPinPadInfo();
            if( pinPadInfo != null && pinPadInfo.getSerial() != null && pinPadInfo.getVersion() != null)
            {
                tlv = HexUtil.toHexString(
                        BerTlvBuilder.template(new BerTag(0x74)) // 74
                                .add(BerTlvBuilder.template(new BerTag(0xB1)) // B1 => تراکنش
                                        .add(BerTlvBuilder.template(new BerTag(0xA1)) // => Terminal
                                                .addHex(new BerTag(0x81), getHex(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand().toString().getBytes())) // BrandDevice
                                                .addHex(new BerTag(0x82), getHex(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().getBytes())) // model Device
                                                .addHex(new BerTag(0x83), getHex(MyApplication.getInstance().VersionNumber.getBytes())) // Version Application
                                                .addHex(new BerTag(0x84), getHex(getReleaseDate().getBytes())) // تاریخ انتشار
                                                .addHex(new BerTag(0x85), getHex(MyApplication.getInstance().posConfig.getIpSwitch().getBytes())) // ip address switch
                                                .addHex(new BerTag(0x86), getHex(MyApplication.getInstance().posConfig.getPortSwitch().getBytes())) // Port Switch
                                                .addHex(new BerTag(0x89), pinPadInfo.getSerial()) // شماره سریال پین پد
                                                .addHex(new BerTag(0x90), pinPadInfo.getVersion()) // ورژن پین پد

                                        )
                                )
                                .buildArray());

            }
            else
            {
                tlv = HexUtil.toHexString(
                        BerTlvBuilder.template(new BerTag(0x74)) // 74
                                .add(BerTlvBuilder.template(new BerTag(0xB1)) // B1 => تراکنش
                                        .add(BerTlvBuilder.template(new BerTag(0xA1)) // => Terminal
                                                .addHex(new BerTag(0x81), getHex(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand().toString().getBytes())) // BrandDevice
                                                .addHex(new BerTag(0x82), getHex(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().getBytes())) // model Device
                                                .addHex(new BerTag(0x83), getHex(MyApplication.getInstance().VersionNumber.getBytes())) // Version Application
                                                .addHex(new BerTag(0x84), getHex(getReleaseDate().getBytes())) // تاریخ انتشار
                                                .addHex(new BerTag(0x85), getHex(MyApplication.getInstance().posConfig.getIpSwitch().getBytes())) // ip address switch
                                                .addHex(new BerTag(0x86), getHex(MyApplication.getInstance().posConfig.getPortSwitch().getBytes())) // Port Switch
                                        )
                                )
                                .buildArray());

            }
        }
        else {

            tlv = HexUtil.toHexString(
                    BerTlvBuilder.template(new BerTag(0x74)) // 74
                            .add(BerTlvBuilder.template(new BerTag(0xB1)) // B1 => تراکنش
                                    .add(BerTlvBuilder.template(new BerTag(0xA1)) // => Terminal
                                            .addHex(new BerTag(0x81), getHex(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand().toString().getBytes())) // BrandDevice
                                            .addHex(new BerTag(0x82), getHex(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().getBytes())) // model Device
                                            .addHex(new BerTag(0x83), getHex(MyApplication.getInstance().VersionNumber.getBytes())) // Version Application
                                            .addHex(new BerTag(0x84), getHex(getReleaseDate().getBytes())) // تاریخ انتشار
                                            .addHex(new BerTag(0x85), getHex(MyApplication.getInstance().posConfig.getIpSwitch().getBytes())) // ip address switch
                                            .addHex(new BerTag(0x86), getHex(MyApplication.getInstance().posConfig.getPortSwitch().getBytes())) // Port Switch
                                    )
                            )
                            .buildArray()
            );
        }


        return tlv;
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first, so the output is twice as
     * long as the input and an empty array gives "".
     */
    public static String getHex(byte[] raw) {
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            // Masking before the shift avoids sign extension: byte -1 is 0xFF, (0xF0) >> 4 is 15
            // and 0x0F is 15, giving "FF".
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

    /**
     * Despite the name, the date comes from the package's first install time, converted to the
     * Persian calendar and formatted as YYMMDD.
     */
    private String getReleaseDate( ) {

        String date ="";
        try
        {
            long firstInstallTime=0L;

            PackageInfo packageInfo = null;
            android.content.pm.PackageManager packageManager = _context.getPackageManager();

            packageInfo = packageManager.getPackageInfo(_context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
            Date dtFirstInstallTime = new Date(firstInstallTime);
            // The install instant is placed in a calendar set to the Europe/London time zone, and
            // the Persian conversion starts from that calendar.
            java.util.Calendar firstInstallCalander= Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
            firstInstallCalander.setTime(dtFirstInstallTime);
            Calendar persianFirstInstallTime = PersianCalendar.getPersianCalendar(firstInstallCalander);
            int day = persianFirstInstallTime.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from zero, hence the +1; for example Persian year 1402, month
            // index 6, day 5 becomes "02" + "07" + "05" = "020705".
            int month = persianFirstInstallTime.get(Calendar.MONTH) + 1;
            int year = persianFirstInstallTime.get(Calendar.YEAR);
            // Locale.UK keeps the digits ASCII and zero-padded whatever the device locale is.
            date = String.format(Locale.UK,"%02d",year % 100) + String.format(Locale.UK,"%02d",month) + String.format(Locale.UK,"%02d",day);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // Used only when the package manager cannot find this package; other exceptions
            // propagate to the caller.
            date = "020827";
        }
        return date;

    }

    /**
     * Called from DoWork's catch blocks, so stack index 2 here names DoWork. It starts a forced
     * reversal for the stored session id whatever the transaction type.
     */
    private Response ExceptionHandlerIsoMessage(Exception ex){
        CustomLogger.get_Instance().Error(_controllerName, Thread.currentThread().getStackTrace()[2].getMethodName(), ex);

        doForceRevers(_sessionId);
        MyApplication.getInstance().setCurrent_lang_items(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLogger.get_Instance().Error(_controllerName, _actionName, ex);
            }
        });
        // An existing response keeps fields already parsed into it; only the code and description
        // are replaced below.
        if (response == null) response = new Response(_sessionId);


        // Only an exception whose message is exactly "109" keeps that code; every other failure
        // becomes -1 with the internal error text.
        if ("109".equals(ex.getMessage())) {
            response.setResponseCode(109);
            response.setResponseDescription(_context.getResources().getString(R.string.RspCode_109));
        } else {
            response.setResponseCode(-1);
            response.setResponseDescription(_context.getResources().getString(R.string.alert_internal_error));
        }

        return response;
    }


    /**
     * Starts the reversal on its own thread and returns at once, so DoWork can return its response
     * before the reversal finishes.
     */
    private void doForceRevers(final String sessionId) {
        CustomLogger.get_Instance().Debug("Controller", _controllerName,"action", "doForceRevers", "message","** doForce invoked!    session Id is: "+sessionId);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // A fresh ReversalController is made inside the thread, so this works on paths
                // where the reversalController field was never assigned.
                ReversalController reversalController = new ReversalController(_context);
                reversalController.doReversal(sessionId,true);
            }
        });
        thread.start();
    }
}
