/*
 * Builds ISO 8583 messages for bill payments and phone bill inquiries, sends them through
 * SocketHelper and turns each reply into a Response. DoWork and the inquiry tasks follow the same
 * path: fillField builds the field list, the application SDK packs it, the bytes are sent, and the
 * reply is unpacked and read by ParseMessage, which also pulls the bill id, pay id and amount out
 * of field 48. When dial-up cannot send or no reply comes back, a field 39 entry is appended to
 * the outgoing fields and those are parsed instead, so callers get a Response in these cases
 * rather than an exception. The instance fields response and _actionName, and the inherited
 * _sessionId, are written by DoWork, by the inquiry tasks and by the error handler alike.
 * checkPayId and CalcCheckDigit1 check pay ids with a weighted mod 11 check digit before any
 * amount is derived.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.DecoderException;

import ir.dorrora.android.Framework.Helper.AmountHelper;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Helper.CardNumberHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.BillPaymentInquiry;
import ir.dorrora.android.Model.BillType;
import ir.dorrora.android.Model.Enums.BillpaymentType;
import ir.dorrora.android.Model.Enums.InquiryType;
import ir.dorrora.android.Model.Interface.Description;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.Service.DialUpHelper;
import ir.dorrora.android.Service.SocketHelper;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Relies on AbstractTransactionController for the base ParseMessage, InsertDb and the _sessionId
 * field used in error responses.
 */
public class BillPaymentController extends ir.dorrora.android.Controller.AbstractTransactionController {
    private Context _context;

    /**
     * Shared by DoWork and the inquiry tasks; each call overwrites it from the call stack before
     * logging, so it names whichever call set it last.
     */
    String _actionName ;
    String _controllerName ;
    private SettellmentController settellmentController;
    private ReversalController reversalController;


    /**
     * The simple class name is captured once here and reused as the controller name in every log
     * line.
     */
    public BillPaymentController(Context _context) {
        super(_context);
        this._context = _context;
        this._controllerName = this.getClass().getSimpleName();
    }
 /**
  * Holds the last result built; DoWork, both inquiry task paths and ExceptionHandlerIsoMessage
  * assign it before returning it.
  */
 Response response=null;
    /**
     * Sends a bill payment as an MTI 200 message and returns the parsed reply. It stamps a fresh
     * serial number on the request, builds the fields from the request's BillPaymentInquiry
     * inquiry type, and returns early with a synthesized response when dial-up cannot send or the
     * socket returns null. Only a real reply is saved through InsertDb. Any exception becomes the
     * internal error response from ExceptionHandlerIsoMessage.
     */
    @Override
    public Response DoWork(Request reqoest) {
        long startTime = System.nanoTime();

        // Set to 0 for the duration of the call; the finally block puts it back to 1 on every exit
        // path, including the early returns.
        MyApplication.getInstance().setCurrent_lang_items(0);

        try {
            //***************** Initial Values************************
            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            //******************log****************************************************
            CustomLogger.get_Instance().Info("Controller",_controllerName
                    , "Action", _actionName
                    ,"Message"," Do 200");

            // These throws land in the generic catch below, so a missing request or session id
            // turns into the internal error response instead of propagating.
            if (reqoest== null){throw new Exception("Reqoest param is  null");}
            if (reqoest.getSessionId() == null){throw new Exception("SessionId is  null");}



            // Copied into the inherited field so ExceptionHandlerIsoMessage can build its error
            // response with this session id.
            _sessionId=reqoest.getSessionId();



            //***************** fill Value*****************

            //**********do serial
            String serialNumber = String.valueOf(new SerialNumberController(_context).Get());
            // Stored on the request before fillField runs, because fillField copies the serial
            // number into field 11.
            reqoest.setSerialNumber(serialNumber);
            reqoest.setMTI(200);


            CustomLogger.get_Instance().Debug("Controller", _controllerName
                    , "Action", _actionName
                    , "SessionId", reqoest.getSessionId()
                    , "MTI", reqoest.getMTI()
                    , "ApplicationType", reqoest.getApplicationType()
                    , "Amount", reqoest.getAmount()
                    , "CrdNumber", CardNumberHelper.getInstance().CradStoreFormat(reqoest.getCardInfo().getCardNumber())
                    , "Track2", CardNumberHelper.getInstance().Track2StoreFormat(reqoest.getCardInfo().getTrack2())
                    , "SerialNumber", serialNumber
            );

            // The inquiry type comes from the request's BillPaymentInquiry, so that object must be
            // set on the request before DoWork is called.
            List<IsoMessageField> _listIsoFiled = fillField(reqoest, null,reqoest.getBillPaymentInquiry().getInquiryType());

            byte[] _byteIsoFiled = MyApplication.getInstance().SDK.getIsoMessage().Pack(_listIsoFiled,false);
            CustomLogger.get_Instance().Debug("SessionId",reqoest.getSessionId(),"action","did pack");

            CustomLogger.get_Instance().Debug("SessionId",reqoest.getSessionId(),"action","did create reversal");

                //**************************** dial up
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp  && DialUpHelper.getInstance().isPrepareForSendData() == false) {
                // With no network connection, dial-up mode on and the dial-up helper not ready,
                // nothing is sent: field 39 with value 201 is appended to the outgoing fields and
                // those are parsed as if they were the reply, so the caller receives a response
                // built from its own request.
                IsoMessageField _iso = new IsoMessageField();
                _iso.setField("39");
                _iso.setValue("201");
                _listIsoFiled.add(_iso);

                //***************************LOG**********************************
                CustomLogger.get_Instance().Debug("Controller", _controllerName
                        , "Action", _actionName
                        , "Message", "dialup is not connected");

                response = ParseMessage(_listIsoFiled);
                return response;


            }

            //*****************Send message
            byte[] _byteIsoReplyFiled = SocketHelper.getInstance().Send(_byteIsoFiled);
            CustomLogger.get_Instance().Debug("SessionId",reqoest.getSessionId(),"action","did send");

            // A null reply, which the log labels a socket time out, is handled the same way with
            // field 39 set to 104; neither early path reaches InsertDb.
            if (_byteIsoReplyFiled == null) {
                IsoMessageField _iso = new IsoMessageField();
                _iso.setField("39");
                _iso.setValue("104");
                _listIsoFiled.add(_iso);
                CustomLogger.get_Instance().Debug("Controller", _controllerName
                        , "Action", _actionName
                        , "Message", "Socket time out");

                response = ParseMessage(_listIsoFiled);
                return response;
            }

            // The reply bytes are unpacked back into a field list so ParseMessage can read field
            // 48 and the base parser the rest.
            List<IsoMessageField> _listIsoFiledReply = MyApplication.getInstance().SDK.getIsoMessage().UnPack(_byteIsoReplyFiled);
            CustomLogger.get_Instance().Debug("SessionId",reqoest.getSessionId(),"action","did Unpack");

            response = ParseMessage(_listIsoFiledReply);
            CustomLogger.get_Instance().Debug("SessionId",reqoest.getSessionId(),"action","did parse Message");

            long endTime = System.nanoTime();
            // Nanoseconds divided by 1,000,000 give milliseconds, then integer division by 1000
            // truncates to whole seconds; 2,500 ms logs as 2 sec.
            int timeSale = (int) ((endTime - startTime) / 1000000);
            timeSale = timeSale/1000;
            Log.e("time Sale",timeSale+" sec");
            // Reached only when a reply was unpacked and parsed; the record is written with
            // TransactionType.Sale and the reply's field list.
            InsertDb(TransactionType.Sale, response, _listIsoFiledReply);
            return response;

        } catch (IOException e) {
            // The three handlers differ only in whether the stack trace is printed; each builds
            // the internal error response and logs the error.
            e.printStackTrace();
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);

        }  catch (DecoderException e) {
            e.printStackTrace();
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
        }  catch (Exception e) {
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
        } finally {
            MyApplication.getInstance().setCurrent_lang_items(1);

        }
        // Reached only from the catch blocks, since every path inside the try returns; it returns
        // the error response they assigned.
        return response;
    }



    /**
     * Returns the inquiry results for a phone number. Both Mci and Public go through inquiryMCI;
     * which field 48 format is used is decided later by the request's own getBillpaymentType, not
     * by the _billPaymentType argument. A value matched by neither case returns null.
     */
    public List<BillPaymentInquiry> Inquiry(final Request _request, final BillpaymentType _billPaymentType,String number) {

       switch (_billPaymentType){
           case Mci:

               return inquiryMCI(_request,number);

           case Public:
               return inquiryMCI(_request,number);
       }
        return null;
    }

    /**
     * Maps a 1-based bill type id to the name in the Description annotation on the matching
     * BillType constant; id 1 reads the first constant. An id below 1 or above the number of
     * constants throws ArrayIndexOutOfBoundsException, and a constant without Description makes
     * getAnnotation return null, which then throws on name().
     */
    public static String getTitleBill(int billTypeId) {
        BillType billType = BillType.values()[billTypeId - 1];
        String value = "";
        try {
            // getField finds the constant by name because every enum constant is a public static
            // field of its enum.
            value = BillType.class.getField(billType.name()).getAnnotation(Description.class).name();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same lookup as the int overload, but the type id is read out of the bill id through
     * getBillTypeFromBillId.
     */
    public  String getTitleBill(String billId){
      BillType billType =getBillTypeFromBillId(billId);



        String value = "";
        try {
            value = BillType.class.getField(billType.name()).getAnnotation(Description.class).name();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The bill type is encoded as one digit near the end of the bill id and mapped with the same
     * 1-based rule as getBillTypeFromBillTypeId.
     */
    public BillType getBillTypeFromBillId(String billID){

        // Takes the second-to-last character: for "1234567890123" that is index 11, "2", giving
        // values()[1]. A 0 there gives index -1 and throws, a non-digit throws
        // NumberFormatException, and an id shorter than two characters throws
        // StringIndexOutOfBoundsException.
        String result = billID.substring(billID.length()-2, billID.length()-1);
        int billTypeId=Integer.parseInt(result);
        BillType billType = BillType.values()[billTypeId - 1];

        return billType;


    }
    /**
     * Id n returns the nth BillType constant; ids outside 1 to the number of constants throw
     * ArrayIndexOutOfBoundsException.
     */
    public BillType getBillTypeFromBillTypeId(int billTypeID){

      BillType billType = BillType.values()[billTypeID - 1];

        return billType;


    }


 /**
  * Runs the Half and Finish inquiries for the number as two InquiryTask instances and merges them.
  * The list always has at least one entry: when Half succeeds, a Half entry followed by a Finish
  * entry or a Finish error entry; when Half fails, a single error entry; and an error entry with a
  * generic message whenever waiting or processing throws.
  */
 private List<BillPaymentInquiry> inquiryMCI(final Request _request,String number){

     List<BillPaymentInquiry> billPaymentInquiries=new ArrayList<>();
     try {
         Items items=new Items();
         items.setInquiryType(InquiryType.Half);
         items.setRequest(_request);
         items.setNumber(number);
         // execute() without an executor uses AsyncTask's default serial executor, so the Finish
         // task starts only after the Half task has finished; both share the same Request, whose
         // serial number and MTI each task overwrites before packing.
         AsyncTask<Items, Void, Response> inuiryHalf =  new InquiryTask().execute(items);



         Items items2=new Items();
         items2.setInquiryType(InquiryType.Finish);
         items2.setRequest(_request);
         items2.setNumber(number);
         AsyncTask<Items, Void, Response> inuiryFinish  = new InquiryTask().execute(items2);

            // get() blocks the calling thread until each task returns; an interrupt or a failure
            // thrown inside doInBackground surfaces here as InterruptedException or
            // ExecutionException.
            Response responseInquiryHalf= inuiryHalf.get();

            Response responseInquiryFinish= inuiryFinish.get();


         // A response code of 0 counts as success. When Half fails, the Finish response is not
         // examined and only Half's description is returned.
         if (responseInquiryHalf.getResponseCode()==0){

             //************half halaf ok
             BillPaymentInquiry _billPaymentInquiry=new BillPaymentInquiry();
             _billPaymentInquiry.setInquiryType(InquiryType.Half);
             _billPaymentInquiry.setAmount(responseInquiryHalf.getAmount());
             _billPaymentInquiry.setBillId(responseInquiryHalf.getBillId());
             _billPaymentInquiry.setPayId(responseInquiryHalf.getPayId());
              _billPaymentInquiry.setPhoneNumber(number);
             billPaymentInquiries.add(_billPaymentInquiry);

             // Error entries carry only the response description; inquiry type, amount, ids and
             // phone number stay unset.
             if (responseInquiryFinish.getResponseCode()==0){
                 BillPaymentInquiry _billPaymentInquiry2=new BillPaymentInquiry();
                 _billPaymentInquiry2.setInquiryType(InquiryType.Finish);
                 _billPaymentInquiry2.setAmount(responseInquiryFinish.getAmount());
                 _billPaymentInquiry2.setBillId(responseInquiryFinish.getBillId());
                 _billPaymentInquiry2.setPayId(responseInquiryFinish.getPayId());
                 _billPaymentInquiry2.setPhoneNumber(number);
                 billPaymentInquiries.add(_billPaymentInquiry2);
             } else {
                 BillPaymentInquiry _billPaymentInquiry2=new BillPaymentInquiry();
                 _billPaymentInquiry2.setErrorMessage(responseInquiryFinish.getResponseDescription());
                 billPaymentInquiries.add(_billPaymentInquiry2);
             }

         } else {
             BillPaymentInquiry _billPaymentInquiry=new BillPaymentInquiry();
             _billPaymentInquiry.setErrorMessage(responseInquiryHalf.getResponseDescription());
             billPaymentInquiries.add(_billPaymentInquiry);


         }


     } catch (InterruptedException e) {
         // Each handler logs and adds one entry with the generic failed-process string, so callers
         // see the failure in the list rather than as an exception.
         CustomLogger.get_Instance().Error(getClass().getSimpleName(),"inquiryMCI", e);
         BillPaymentInquiry _billPaymentInquiry=new BillPaymentInquiry();
         _billPaymentInquiry.setErrorMessage(_context.getResources().getString(R.string.alert_prosess_isfailed));
         billPaymentInquiries.add(_billPaymentInquiry);
     } catch (ExecutionException e) {
         CustomLogger.get_Instance().Error(getClass().getSimpleName(),"inquiryMCI", e);
         BillPaymentInquiry _billPaymentInquiry=new BillPaymentInquiry();
         _billPaymentInquiry.setErrorMessage(_context.getResources().getString(R.string.alert_prosess_isfailed));
         billPaymentInquiries.add(_billPaymentInquiry);
     } catch (Exception e) {
         CustomLogger.get_Instance().Error(getClass().getSimpleName(),"inquiryMCI", e);

         BillPaymentInquiry _billPaymentInquiry=new BillPaymentInquiry();
         _billPaymentInquiry.setErrorMessage(_context.getResources().getString(R.string.alert_prosess_isfailed));
         billPaymentInquiries.add(_billPaymentInquiry);
     }

     return  billPaymentInquiries;


 }

    /**
     * Bundles the request, phone number and inquiry type into one object, because doInBackground
     * receives its arguments as a single varargs parameter type.
     */
    class Items {


        public Request getRequest() {
            return request;
        }

        public void setRequest(Request request) {
            this.request = request;
        }

        private Request request;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        private String number;

        public InquiryType getInquiryType() {
            return inquiryType;
        }

        public void setInquiryType(InquiryType inquiryType) {
            this.inquiryType = inquiryType;
        }

        private InquiryType inquiryType;



    }
    /**
     * Runs one inquiry on the AsyncTask background thread and yields its parsed Response; as a
     * non-static inner class it uses the outer controller's context, fillField, ParseMessage and
     * shared fields.
     */
    class InquiryTask extends AsyncTask<Items, Void, Response>
            {
        @Override
        protected Response doInBackground(Items... params) {


            // Only the first Items argument is read; inquiryMCI passes exactly one per task.
            return createInquiryMciMsg(params[0].request,params[0].number,params[0].inquiryType);
        }






              /**
               * Sends one inquiry as an MTI 100 message along the same dial-up, null-reply and
               * exception paths as DoWork, but nothing is saved to the database. Every path, each
               * catch included, returns a response, and the finally block resets to 1 the value
               * set to 0 at the start.
               */
              private Response createInquiryMciMsg(Request _request,String number,InquiryType inquiryType) {
        MyApplication.getInstance().setCurrent_lang_items(0);

        try {
            //***************** Initial Values************************
            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            //******************log****************************************************
            CustomLogger.get_Instance().Info("Controller", _request.getSessionId()
                    , "Action", _actionName
                    ,"Message"," Do 100");


            String  _sessionId=_request.getSessionId();

            //***************** fill Value*****************

            //**********do serial
            String serialNumber = String.valueOf(new SerialNumberController(_context).Get());
            _request.setSerialNumber(serialNumber);
            _request.setMTI(100);


            // getBillpaymentType must be set on the request, since its toString is called here and
            // fillField uses it to pick the field 48 format.
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName()
                    , "Action", _actionName
                    , "SessionId", _request.getSessionId()
                    , "MTI", _request.getMTI()

                    ,"inquiryType",_request.getBillpaymentType().toString()

                    ,"Number", number
                    , "SerialNumber", serialNumber

            );

            // The phone number and inquiry type reach the message only through field 48.
            List<IsoMessageField> _listIsoFiled = fillField(_request,number,inquiryType);

            byte[] _byteIsoFiled = MyApplication.getInstance().SDK.getIsoMessage().Pack(_listIsoFiled,false);
            CustomLogger.get_Instance().Debug("SessionId",_request.getSessionId(),"action","did pack");

            //**************************** dial up
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp
                    && DialUpHelper.getInstance().isPrepareForSendData() == false)

            {


                // Same dial-up fallback as DoWork: field 39 is set to 201 and the outgoing fields
                // are parsed as the reply without sending.
                IsoMessageField _iso = new IsoMessageField();
                _iso.setField("39");
                _iso.setValue("201");
                _listIsoFiled.add(_iso);

                //***************************LOG**********************************
                CustomLogger.get_Instance().Debug("Controller", _controllerName
                        , "Action", _actionName
                        , "Message", "dialup is not connected");

                response = ParseMessage(_listIsoFiled);
                return response;


            }

            // Uses SendWithOutThread where DoWork uses Send; a null return is treated below as a
            // time out.
            byte[] _byteIsoReplyFiled = SocketHelper.getInstance().SendWithOutThread(_byteIsoFiled);
            CustomLogger.get_Instance().Debug("SessionId",_request.getSessionId(),"action","did send");

            if (_byteIsoReplyFiled == null) {
                IsoMessageField _iso = new IsoMessageField();
                _iso.setField("39");
                _iso.setValue("104");
                _listIsoFiled.add(_iso);
                CustomLogger.get_Instance().Debug("Controller", _controllerName
                        , "Action", _actionName
                        , "Message", "Socket time out");

                response = ParseMessage(_listIsoFiled);
                return response;
            }

            List<IsoMessageField> _listIsoFiledReply = MyApplication.getInstance().SDK.getIsoMessage().UnPack(_byteIsoReplyFiled);
            CustomLogger.get_Instance().Debug("SessionId",_request.getSessionId(),"action","did Unpack");

            response = ParseMessage(_listIsoFiledReply);
            CustomLogger.get_Instance().Debug("SessionId",_request.getSessionId(),"action","did parse Message");

            return  response;

        } catch (IOException e) {
            e.printStackTrace();
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
            return response;

        }  catch (DecoderException e) {
            e.printStackTrace();
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
            return response;
        } catch (Exception e) {
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
            return response;
        } finally {

            MyApplication.getInstance().setCurrent_lang_items(1);

        }

    }
}
    private Response inuiryHalf(String number){


        return  null;

    }

    private Response inuiryFinish(String number){


        return  null;

    }


    private Response createInquiryMciMsg(Request _request,String number,InquiryType inquiryType) {
        MyApplication.getInstance().setCurrent_lang_items(0);

        try {
            //***************** Initial Values************************
            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            //******************log****************************************************
            CustomLogger.get_Instance().Info("Controller", _controllerName
                    , "Action", _actionName
                    ,"Message"," Do 100");


            _sessionId=_request.getSessionId();


            //***************** fill Value*****************

            //**********do serial
            String serialNumber = String.valueOf(new SerialNumberController(_context).Get());
            _request.setSerialNumber(serialNumber);
            _request.setMTI(100);


            CustomLogger.get_Instance().Debug("Controller", _controllerName
                    , "Action", _actionName
                    , "SessionId", _sessionId
                    , "MTI", _request.getMTI()

                    ,"inquiryType",_request.getBillpaymentType().toString()

                    ,"Number", number
                    , "SerialNumber", serialNumber

            );

            List<IsoMessageField> _listIsoFiled = fillField(_request,number,inquiryType);

            byte[] _byteIsoFiled = MyApplication.getInstance().SDK.getIsoMessage().Pack(_listIsoFiled,false);
            CustomLogger.get_Instance().Debug("SessionId",_request.getSessionId(),"action","did pack");

            byte[] _byteIsoReplyFiled = SocketHelper.getInstance().Send(_byteIsoFiled);
            CustomLogger.get_Instance().Debug("SessionId",_request.getSessionId(),"action","did send");

            if (_byteIsoReplyFiled == null) {
                IsoMessageField _iso = new IsoMessageField();
                _iso.setField("39");
                _iso.setValue("104");
                _listIsoFiled.add(_iso);
                CustomLogger.get_Instance().Debug("Controller", _controllerName
                        , "Action", _actionName
                        , "Message", "Socket time out");

                response = ParseMessage(_listIsoFiled);
                return response;
            }

            List<IsoMessageField> _listIsoFiledReply = MyApplication.getInstance().SDK.getIsoMessage().UnPack(_byteIsoReplyFiled);
            CustomLogger.get_Instance().Debug("SessionId",_request.getSessionId(),"action","did Unpack");

            response = ParseMessage(_listIsoFiledReply);
            CustomLogger.get_Instance().Debug("SessionId",_request.getSessionId(),"action","did parse Message");

            return response;

        } catch (IOException e) {
            e.printStackTrace();
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
            return response;

        }  catch (DecoderException e) {
            e.printStackTrace();
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
            return response;
        }  catch (Exception e) {
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
            return response;
        } finally {

            MyApplication.getInstance().setCurrent_lang_items(1);

        }

    }

    /**
     * Builds the outgoing field list in a fixed order: entries "h" and "m", then ISO 8583 data
     * elements 2, 3, 4, 11, 12, 13, 7, 15, 33, 35, 41, 48 and 49. Card data comes from the
     * request's CardInfo and the serial number must already be on the request. Any failure is
     * rethrown as one Exception naming the field object being filled at that moment.
     */
    private List<IsoMessageField> fillField(final Request _requst,String number,InquiryType inquiryType) throws Exception {

        List<IsoMessageField> _listIosFiels = new ArrayList<>();

        IsoMessageField _IsoMessageField = new IsoMessageField();
        try {






            _IsoMessageField.setField("h");
            _IsoMessageField.setValue("6000020080");
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            _IsoMessageField.setField("m");
            _IsoMessageField.setValue("100");
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();




            // Field 2 carries the full card number; a null CardInfo ends in the rethrown fill
            // error.
            _IsoMessageField.setField("2");
            _IsoMessageField.setValue(_requst.getCardInfo().getCardNumber());
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            _IsoMessageField.setField("3");
            _IsoMessageField.setValue("170000");
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            // The amount sent is always zero, formatted by AmountHelper for the packager.
            _IsoMessageField.setField("4");
            _IsoMessageField.setValue(AmountHelper.get_Instance().GenerateForPackager("0"));
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            _IsoMessageField.setField("11");
            _IsoMessageField.setValue(_requst.getSerialNumber());
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            // The time string is read once and reused for field 7 below.
            _IsoMessageField.setField("12");
            String time = Calender.get_Instance().GetCurrentTimeWithOutDot();
            _IsoMessageField.setValue(time);
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            _IsoMessageField.setField("13");
            _IsoMessageField.setValue(Calender.get_Instance().GetCurrentDateWithOutDashtAndYear());
            // Field 7 is a freshly read date string followed by the same time string used in field
            // 12.
            String unixtiume = Calender.get_Instance().GetCurrentDateWithOutDashtAndYear()+time;
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            _IsoMessageField.setField("7");
            _IsoMessageField.setValue(unixtiume);
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();


            _IsoMessageField.setField("15");
            _IsoMessageField.setValue(Calender.get_Instance().GetCurrentDateWithOutDashtAndYear());
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            // Field 33 takes the first six characters of track 2, which starts with the card
            // number; a track 2 shorter than six characters throws
            // StringIndexOutOfBoundsException.
            _IsoMessageField.setField("33");
            _IsoMessageField.setValue(_requst.getCardInfo().getTrack2().substring(0, 6));
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            // The '=' separator of track 2 is replaced by 'D' before packing.
            _IsoMessageField.setField("35");
            _IsoMessageField.setValue(_requst.getCardInfo().getTrack2().replace("=", "D"));
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            _IsoMessageField.setField("41");
            _IsoMessageField.setValue(MyApplication.getInstance().posConfig.getTerminalId());
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            // Mci uses generateInquiryMci; every other bill payment type, including null, uses
            // generateInquiryPublic.
            _IsoMessageField.setField("48");
            if(_requst.getBillpaymentType()==BillpaymentType.Mci) {
                _IsoMessageField.setValue(generateInquiryMci(number,inquiryType));
            } else {
                _IsoMessageField.setValue(generateInquiryPublic(number,inquiryType));
            }
            _listIosFiels.add(_IsoMessageField);
            _IsoMessageField = new IsoMessageField();

            _IsoMessageField.setField("49");
            _IsoMessageField.setValue("364");
            _listIosFiels.add(_IsoMessageField);

            return _listIosFiels;

        } catch (Exception e) {
            // The inner catch keeps formatting the message from masking the original failure; a
            // freshly created field object may have no field number or value yet.
            String field = "";
            try {
                field = "Field : " + _IsoMessageField.getField() + " , value : " + _IsoMessageField.getValue();
            } catch (Exception ex) {
            }
            throw new Exception("Error in fill Field! - " + field);
        }
    }

    /**
     * Builds the generic failure response: code 111111 and the internal error string, tied to the
     * inherited _sessionId and stored in the shared response field. It also resets to 1 the value
     * that DoWork and the tasks set to 0.
     */
    private Response ExceptionHandlerIsoMessage(final Exception ex) {
        MyApplication.getInstance().setCurrent_lang_items(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLogger.get_Instance().Error(_controllerName, _actionName, ex);
            }
        });
        //*************create  response*********
        response = new Response(_sessionId);

        //**********************set response
        response.setResponseCode(111111);
        response.setResponseDescription(_context.getResources().getString(R.string.alert_internal_error));
        return response;
    }


    /**
     * Joins the number, the inquiry type's value and 5 with '='; "01234567890" with value v gives
     * "1234567890=v=5". generateInquiryPublic differs only in ending with 4.
     */
    private String generateInquiryMci(String number,InquiryType inquiryType){
        return generateMobileNumber(number)+"="+inquiryType.getValue()+"="+"5";

    }
    private String generateInquiryPublic(String number,InquiryType inquiryType){
        return generateMobileNumber(number)+"="+inquiryType.getValue()+"="+"4";

    }

    /**
     * Only an 11-character number loses its first character, "01234567890" becoming "1234567890";
     * any other length is returned unchanged, and a null number throws NullPointerException.
     */
    private String generateMobileNumber(String number){
        if(number.length()!=11){
           return number;
        }
        return  number.substring(1);




    }



    /**
     * Rejects a null or empty field list, lets the base class fill the response, then reads the
     * first field 48, split on '=' into bill id and pay id; the amount is derived only when
     * checkPayId accepts the pair.
     */
    @Override
    public Response ParseMessage(List<IsoMessageField> _listIosFiels) throws Exception {
        if (_listIosFiels == null || _listIosFiels.size() == 0) {
            throw new Exception("Settelment ParseMessage Param is empty");
        }

        Response response = super.ParseMessage(_listIosFiels);

        if (response.getSerialNumber() == ""){
            throw new Exception("SerialNumber is empty");
        }

        if (response.getReferenceNumber() == ""){
            throw new Exception("SerialNumber is empty");
        }


        for (IsoMessageField _field:_listIosFiels) {


            if(_field.getField().equals("48")){
                int amount=0;
                try {
                    // A value without '=' sets the bill id, then throws at index 1 for the pay id;
                    // the catch logs it and the amount stays 0.
                    response.setBillId( _field.getValue().split("=")[0]);
                    response.setPayId( _field.getValue().split("=")[1]);
                    if (checkPayId(response.getBillId(),response.getPayId())) {

                        // The pay id without its last five characters is the amount in thousands:
                        // a pay id "1250012" that passes the check keeps "12" and gives 12,000.
                        String stramount=response.getPayId().substring(0, response.getPayId().length()-5);
                        amount= (Integer.parseInt(stramount)) * 1000;

                    }
                } catch (Exception ex){
                    CustomLogger.get_Instance().Error(getClass().getSimpleName(), "GetAmountFromFiled48", ex);

                }
                // Runs whenever a field 48 exists, so a failed check or parse sets the amount to
                // 0; a message without field 48 keeps whatever amount the base parser set.
                response.setAmount(amount);
                // Only the first field 48 in the list is used.
                break;
            }
        }


        return response;

    }
    private int GetAmountFromFiled48(String filed48value){
        String billId;
        String payId;
        int amount =0;
        //*******************************split Iso field*********
        try {
            billId= filed48value.split("=")[0];
            payId= filed48value.split("=")[1];
            if (checkPayId(billId,payId)) {

                String stramount=payId.substring(0, payId.length()-5);
                amount= (Integer.parseInt(stramount)) * 1000;

            }
        } catch (Exception ex){
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "GetAmountFromFiled48", ex);

        }

        return amount;


    }
    /**
     * Applies the same amount rule as ParseMessage without running checkPayId: "1250012" gives
     * 12,000. A pay id of five characters or fewer, or a prefix that is not a valid int, is logged
     * and gives 0.
     */
    public Integer PaserAmountFromBillInfo(String billId,String payId){

        Integer amount=0;
        try {
            String stramount=payId.substring(0, payId.length()-5);
            amount= (Integer.parseInt(stramount)) * 1000;


        } catch (Exception ex){
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "GetAmountFromFiled48", ex);

        }

        return amount;


    }


    //'1-Checksum function for  checkDigit' and '2-fuction checksum'

    public boolean checkPayId(String billId, String payId) {
        // Accepts the pair only when bill id and pay id each have at least six characters and the
        // pay id's last two characters are both check digits: the second-to-last covers the pay id
        // before it, and the last covers the bill id followed by the pay id without its final
        // character.
        if (billId != "") {
            if (billId.length() >= 6) {
                if (payId != "") {
                    if (payId.length() >= 6) {
                        boolean check1 = CalcCheckDigit1(payId.substring(0, payId.length() - 2)) == payId.charAt(payId.length() - 2);
                        // The last digit's input includes the second-to-last digit, so it guards
                        // that digit as well.
                        boolean check2 = CalcCheckDigit1(billId + payId.substring(0, payId.length() - 1)) == payId.charAt(payId.length() - 1);
                        if (check1 && check2) {

                            return true;
                        } else {

                            return false;

                        }


                    } else {
                        return false;
                    }

                } else {
                    return false;
                }


            } else {
                return false;
            }


        } else {
            return false;
        }

    }

    private static boolean checkBillId(String billId) {

        if (billId != "") {
            if (billId.length() >= 6) {
                boolean check1 = CalcCheckDigit1(billId.substring(0, billId.length() - 1)) == billId.charAt(billId.length() - 1);
                if (check1) {
                    return true;
                } else {
                    return false;

                }
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    //'2-fuction checksum'

    private static int CalcCheckDigit1(String digitsStr) {
        // Computes a weighted mod 11 check digit and returns it as a character code. Weights run 2
        // to 7 from the rightmost digit and then repeat. For "12": 2*2 + 1*3 = 7, 7 % 11 = 7, so
        // the result is '0' + 4, the character '4'. Characters that are not digits still add
        // charAt minus '0' times their weight.
        int checkSum = 0;
        int memberRange = 8;
        int baseRange = 2;

        for (int counter = digitsStr.length() - 1; counter >= 0; counter--) {
            checkSum += (digitsStr.charAt(counter) - '0') * baseRange;
            baseRange++;

            // Resetting at 8 keeps the weights cycling through 2 to 7.
            if (baseRange >= memberRange)
                baseRange = 2;

        }

        // Remainders 0 and 1 both map to '0', so the result is always one of the characters '0' to
        // '9'.
        switch (checkSum % 11) {
            case 0:
            case 1:
                checkSum = '0';
                break;
            default:
                checkSum = '0' + (11 - (checkSum % 11));
                break;
        }

        // Kept as an int character code so callers can compare it directly with charAt.
        return checkSum;

    }


}
