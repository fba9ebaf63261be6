/*
 * Runs a settlement inquiry against the host and parses the settlement reply. DoWork takes a
 * serial number from SerialNumberController, builds the ISO fields in fillField, and packs and
 * sends them through the SDK and SocketHelper. It turns the reply into a Response through
 * ParseMessage, or uses a synthetic field 39 of 104 when nothing comes back, and every exception
 * becomes a fixed internal-error Response. GetShaparkCycle separately decodes a text block of
 * fixed 26-character records after an @ sign into items grouped by cycle. The response, action
 * name and item list are instance fields shared across these calls, so one instance must serve one
 * call at a time.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.DecoderException;

import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.Interface.Description;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Service.SocketHelper;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShaparkSettelmentController extends AbstractTransactionController {

    private Context _context;
    String _actionName;
    /**
     * Simple class name, used as the controller tag in every log entry.
     */
    String _controllerName;
    /**
     * Written by DoWork and by ExceptionHandlerIsoMessage; DoWork returns whatever this field
     * holds last.
     */
    Response response = null;
    /**
     * Filled one record at a time by splitShaparakItems and recreated at the start of each
     * GetShaparkCycle call.
     */
    List<ShaparakSettelmentItems> shaparakSettelmentItemsList;


    public ShaparkSettelmentController(Context context) {
        super(context);
        this._context = context;
        _controllerName = this.getClass().getSimpleName();
    }



    /**
     * A null request or a null session id ends in the error Response, not in a thrown exception.
     * The language-items setting is 0 during the exchange and is set back to 1 in finally, so
     * every return path restores it.
     */
    @Override
    public Response DoWork(Request request) {


        long startCount = System.nanoTime();
        MyApplication.getInstance().setCurrent_lang_items(0);
        try {
            // The action name is taken from the current thread's stack trace and is used only for
            // logging.
            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            CustomLogger.get_Instance().Info("Controller", _controllerName, "Action", _actionName, "Message", " Do 200 - Shaparak Settelment");

            if (request == null) {
                throw new Exception("Request param is  null");
            }
            if (request.getSessionId() == null) {
                throw new Exception("SessionId is  null");
            }
            // Saved before the exchange starts, so that later failures can report the session id
            // in the error Response.
            _sessionId = request.getSessionId();
            //region Create SerialNumber
            SerialNumberController serialNumberController = new SerialNumberController(_context);
            // Each call consumes a new serial number, which fillField then sends as field 11.
            String sn = String.valueOf(serialNumberController.Get());
            request.setSerialNumber(sn);
            //endregion

            //region Set MTI 200
            request.setMTI(200);
            //endregion

            CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "SessionId", request.getSessionId(), "MTI", request.getMTI(), "ApplicationType", request.getApplicationType(), "SerialNumber", sn);


            //region Build byte[] message
            List<IsoMessageField> isoMessageFieldList = fillField(request);
            final byte[] message = MyApplication.getInstance().SDK.getIsoMessage().Pack(isoMessageFieldList, false);
            CustomLogger.get_Instance().Debug("SessionId", request.getSessionId(), "action", "did pack");

            //endregion

            //region Send and Recived transaction to Host
            final byte[] received = SocketHelper.getInstance().Send(message);
            CustomLogger.get_Instance().Debug("SessionId", request.getSessionId(), "action", "did send");
            // A null reply is treated as a socket timeout. Field 39 with value 104 is appended to
            // the outgoing fields and that list is parsed, so the caller gets a Response built
            // from the request's own fields plus that code.
            if (received == null) {

                IsoMessageField isoMessageField = new IsoMessageField();
                isoMessageField.setField("39");
                isoMessageField.setValue("104");
                isoMessageFieldList.add(isoMessageField);
                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "Socket time out");
                response = ParseMessage(isoMessageFieldList);
                return response;
            }
            isoMessageFieldList = MyApplication.getInstance().SDK.getIsoMessage().UnPack(received);
            CustomLogger.get_Instance().Debug("SessionId", request.getSessionId(), "action", "did Unpack");
            response = ParseMessage(isoMessageFieldList);
            CustomLogger.get_Instance().Debug("SessionId", request.getSessionId(), "action", "did parse Message");


            long stopCount = System.nanoTime();
            // Nanoseconds become milliseconds, then integer division gives whole seconds: 2500 ms
            // is logged as 2 sec.
            long duration = (stopCount - startCount) / 1000000;
            Log.e("time Sale", duration / 1000 + " sec");

            //endregion
        } catch (IOException ex) {
            // IO and decoder failures end the same way as any other exception; the separate
            // catches only add a printed stack trace.
            ex.printStackTrace();
            response = ExceptionHandlerIsoMessage(ex);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, ex);
        } catch (DecoderException loc_Ex) {
            loc_Ex.printStackTrace();
            response = ExceptionHandlerIsoMessage(loc_Ex);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, loc_Ex);
        } catch (Exception e) {
            response = ExceptionHandlerIsoMessage(e);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, e);
        } finally {
            MyApplication.getInstance().setCurrent_lang_items(1);

        }
        return response;
    }

    public List<ShaparakSettelmentCycle> GetShaparkSettelmentItems(String localaccountNumber) {

        if (localaccountNumber==null)
            return null;
        if(localaccountNumber.isEmpty())
            return null;


        return null;
    }




    /**
     * Builds eight fields in order: m, 3, 11, 12, 13, 41, 48 and 49. Field 11 reads the request's
     * serial number, so it must be set before this runs. A fresh IsoMessageField is created before
     * each field, so on failure the catch can name the field that was being filled.
     */
    private List<IsoMessageField> fillField(Request request) throws Exception {


        List<IsoMessageField> listIsoMessageFiled = new ArrayList<IsoMessageField>();
        IsoMessageField isoMessageField = new IsoMessageField();

        try {
            //region Field m اطلاعات نوع پیام mti
            isoMessageField.setField("m");
            isoMessageField.setValue("200"); //  request
            listIsoMessageFiled.add(isoMessageField);
            //endregion

            isoMessageField = new IsoMessageField();
            //region  Field 3 کد پردازشی processing code
            isoMessageField.setField("3");
            isoMessageField.setValue("320000");
            listIsoMessageFiled.add(isoMessageField);
            //endregion

            isoMessageField = new IsoMessageField();
            //region Field 11 شماره پیگیری System Trace Audit
            isoMessageField.setField("11"); // STAN
            isoMessageField.setValue(request.getSerialNumber()); // شماره سریال
            listIsoMessageFiled.add(isoMessageField);
            //endregion


            isoMessageField = new IsoMessageField();
            //region Field 12 ساعت عملیات
            isoMessageField.setField("12");
            isoMessageField.setValue(Calender.get_Instance().GetCurrentTimeWithOutDot()); // HHMMSS
            listIsoMessageFiled.add(isoMessageField);
            //endregion

            isoMessageField = new IsoMessageField();
            //region Field 13 تاریخ عملیات
            isoMessageField.setField("13");
            isoMessageField.setValue(Calender.get_Instance().GetCurrentDateWithOutDashtAndYear()); // MMDD
            listIsoMessageFiled.add(isoMessageField);
            //endregion

            isoMessageField = new IsoMessageField();
            //region  Field 41 شناسه پایانه Card Acceptor Terminal ID Code
            isoMessageField.setField("41");
            isoMessageField.setValue(MyApplication.getInstance().posConfig.getTerminalId()); // کد پایانه
            listIsoMessageFiled.add(isoMessageField);
            //endregion

            isoMessageField = new IsoMessageField();
            //region Field 48
            isoMessageField.setField("48");
            isoMessageField.setValue(request.getDateTime());
            listIsoMessageFiled.add(isoMessageField);
            //endregion


            isoMessageField = new IsoMessageField();
            //region Field 49 کد پول
            isoMessageField.setField("49");
            isoMessageField.setValue("364");
            listIsoMessageFiled.add(isoMessageField);
            //endregion

            return listIsoMessageFiled;

        } catch (Exception ex) {
            // Reading the failing field is guarded too, so the rethrown message is still built if
            // that read fails; the original exception is not attached.
            String errorMessage = "";
            try {
                errorMessage = "Field : " + isoMessageField.getField() + " , value : " + isoMessageField.getValue();

            } catch (Exception loc_Ex) {
            }


            throw new Exception("Error in fill Field! - " + errorMessage);
        }

    }


    /**
     * Returns a Response for the saved session id with code 111111 and the localized
     * alert_internal_error text, and also stores it in the shared response field. It resets the
     * language-items setting to 1 as well, for callers outside DoWork's finally.
     */
    private Response ExceptionHandlerIsoMessage(final Exception ex) {
        MyApplication.getInstance().setCurrent_lang_items(1);
        //region Log
        Thread loggerTread = new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLogger.get_Instance().Error(_controllerName, _actionName, ex);
            }
        });
        //endregion

        //region response
        response = new Response(_sessionId);
        response.setResponseCode(111111);
        response.setResponseDescription(_context.getResources().getString(R.string.alert_internal_error));
        //endregion

        return response;
    }

    /**
     * Null or empty input throws before the base parser runs. After the base ParseMessage fills
     * the common fields, field 48 supplies the account number and the description of field 59
     * supplies the settlement text; when a field repeats, the last occurrence wins.
     */
    @Override
    public Response ParseMessage(List<IsoMessageField> list) throws Exception {

        if (list == null || list.size() == 0) {
            throw new Exception("Settelment ParseMessage Param is empty");
        }
        Response res = super.ParseMessage(list);


        if (res.getSerialNumber() == "")
            throw new Exception("SerialNumber is empty");
        if (res.getReferenceNumber() == "")
            throw new Exception("SerialNumber is empty");

        for (IsoMessageField isoMessageField : list) {
            if (isoMessageField.getField().equals("48"))
                res.setAccountNumber(isoMessageField.getValue());
            if (isoMessageField.getField().equals("59"))
                res.setShaparakSettelment(isoMessageField.getDescription());
        }
        return res;
    }


    /**
     * The input must contain an @: only the text between the first and second @ is decoded, and
     * without any @ the index 1 lookup throws ArrayIndexOutOfBoundsException. Example: "X@"
     * followed by two 26-character records yields two items, grouped by their cycle digits.
     */
    public List<ShaparakSettelmentCycle> GetShaparkCycle(String input) {

        // The splitter appends to this field, so it is recreated here to drop the items of a
        // previous call.
        shaparakSettelmentItemsList = new ArrayList<>();
        String[] spliteArray = input.split("@");

        String splittingParam = spliteArray[1];
        splitShaparakItems(splittingParam);
        List<ShaparakSettelmentCycle> resultList = getShaparkCycle(shaparakSettelmentItemsList);


        return resultList;

    }


    /**
     * The cycle digit picks the enum constant by position: "1" gives One and "7" gives Seven,
     * while 0, 8, 9 or a non-digit throws. Items keep their input order within each cycle, and the
     * result holds only non-empty cycles, in order One to Seven.
     */
    private List<ShaparakSettelmentCycle> getShaparkCycle(List<ShaparakSettelmentItems> shaparakSettelmentItemsList) {


        List<ShaparakSettelmentItems> CycleOneList = new ArrayList<>();
        List<ShaparakSettelmentItems> CycleTwoList = new ArrayList<>();
        List<ShaparakSettelmentItems> CycleThreeList = new ArrayList<>();
        List<ShaparakSettelmentItems> CycleFourList = new ArrayList<>();
        List<ShaparakSettelmentItems> CycleFiveList = new ArrayList<>();
        List<ShaparakSettelmentItems> CycleSixList = new ArrayList<>();
        List<ShaparakSettelmentItems> CycleSevenList = new ArrayList<>();


        for (ShaparakSettelmentItems shaparakSettelmentItems : shaparakSettelmentItemsList) {
            CycleType cycleType = CycleType.values()[Integer.parseInt(shaparakSettelmentItems.getCycle()) - 1];


            switch (cycleType) {
                case One:
                    CycleOneList.add(shaparakSettelmentItems);
                    break;
                case Two:
                    CycleTwoList.add(shaparakSettelmentItems);
                    break;
                case Three:
                    CycleThreeList.add(shaparakSettelmentItems);
                    break;
                case Four:
                    CycleFourList.add(shaparakSettelmentItems);
                    break;
                case Five:
                    CycleFiveList.add(shaparakSettelmentItems);
                    break;
                case Six:
                    CycleSixList.add(shaparakSettelmentItems);
                    break;
                case Seven:
                    CycleSevenList.add(shaparakSettelmentItems);
                    break;
            }


        }


        List<ShaparakSettelmentCycle> shaparakSettelmentCycleList = new ArrayList<>();
        addlistShaparakSettelmentItems(CycleType.One, shaparakSettelmentCycleList, CycleOneList);
        addlistShaparakSettelmentItems(CycleType.Two, shaparakSettelmentCycleList, CycleTwoList);
        addlistShaparakSettelmentItems(CycleType.Three, shaparakSettelmentCycleList, CycleThreeList);
        addlistShaparakSettelmentItems(CycleType.Four, shaparakSettelmentCycleList, CycleFourList);
        addlistShaparakSettelmentItems(CycleType.Five, shaparakSettelmentCycleList, CycleFiveList);
        addlistShaparakSettelmentItems(CycleType.Six, shaparakSettelmentCycleList, CycleSixList);
        addlistShaparakSettelmentItems(CycleType.Seven, shaparakSettelmentCycleList, CycleSevenList);


        return shaparakSettelmentCycleList;
    }


    /**
     * Skips empty groups, so a cycle with no items produces no entry. The label comes from
     * CycleType.getDescription on the constant's value, which equals its ordinal, so this
     * value-based lookup agrees with the position-based one in getShaparkCycle. The second
     * parameter is the output cycle list and shadows the item-list field.
     */
    void addlistShaparakSettelmentItems(CycleType cycle, List<ShaparakSettelmentCycle> shaparakSettelmentItemsList, List<ShaparakSettelmentItems> list) {
        if (list.size() == 0)
            return;
        ShaparakSettelmentCycle shaparakSettelmentCycle = new ShaparakSettelmentCycle();
        shaparakSettelmentCycle.setCycle(CycleType.getDescription(cycle.getValue()));
        shaparakSettelmentCycle.setShaparakSettelmentItemsList(list);
        shaparakSettelmentItemsList.add(shaparakSettelmentCycle);
    }


    /**
     * Each call decodes the first 26-character record, appends it to the field list and recurses
     * on the rest while at least 26 characters remain; a shorter tail is dropped. Example: 60
     * characters give two records and an ignored 8-character tail. Input shorter than 26
     * characters throws from substring, and the recursion depth equals the record count.
     */
    private void splitShaparakItems(String input) {

        int lenthOfPacketOneRecord = 26;

        Map<String, ShaparakSettelmentItems> shaparakSettelmentItemsMap = subStringExperssion(input);
        Iterator iterator = shaparakSettelmentItemsMap.entrySet().iterator();
        // The map always holds exactly one entry, so this if reads that single record.
        if (iterator.hasNext()) {
            Map.Entry<String, ShaparakSettelmentItems> mapNext = (Map.Entry<String, ShaparakSettelmentItems>) iterator.next();
            shaparakSettelmentItemsList.add(mapNext.getValue());
            // the key holds the rest of the input after this record
            if (mapNext.getKey().length() >= lenthOfPacketOneRecord) {
                splitShaparakItems( mapNext.getKey());
            }
        }
    }


    /**
     * Record layout by character offset: 0-5 track number, 6-11 date, 12-23 amount, 24 not read,
     * 25 cycle digit. The date goes through Calender's ConvertDateMiladiToShamsiWithoutMinSec
     * before it is stored. The text from offset 26 on becomes the map's single key, paired with
     * the parsed item.
     */
    private Map<String, ShaparakSettelmentItems> subStringExperssion(String input) {

        final String trackNo = input.substring(0, 6);
        final String date = input.substring(6, 12);
        final String amount = input.substring(12, 24);
        final String cycle = input.substring(25, 26);
        ShaparakSettelmentItems shaparakSettelmentItems = new ShaparakSettelmentItems();
        shaparakSettelmentItems.setAmount(amount);
        shaparakSettelmentItems.setDateTime(Calender.get_Instance().ConvertDateMiladiToShamsiWithoutMinSec(date));
        shaparakSettelmentItems.setCycle(cycle);
        shaparakSettelmentItems.setTrackNumber(trackNo);
        String retval = input.substring(26);
        Map<String, ShaparakSettelmentItems> map = new HashMap<String, ShaparakSettelmentItems>();
        map.put(retval, shaparakSettelmentItems);
        return map;
    }

    /**
     * Returns the first EndIndex characters and throws if EndIndex exceeds the input length.
     */
    private String subStringExperssion(String input, int EndIndex) {
        return input.substring(0, EndIndex);
    }

    /**
     * One decoded record; each field is kept as a string and defaults to empty.
     */
    class ShaparakSettelmentItems {
        private String amount = "";
        private String cycle = "";
        private String trackNumber = "";
        private String dateTime = "";

        public ShaparakSettelmentItems() {
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCycle() {
            return cycle;
        }

        public void setCycle(String cycle) {
            this.cycle = cycle;
        }

        public String getTrackNumber() {
            return trackNumber;
        }

        public void setTrackNumber(String trackNumber) {
            this.trackNumber = trackNumber;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }
    }


    /**
     * A cycle label together with the items grouped under it; the setter keeps the grouping list
     * itself, not a copy.
     */
    class ShaparakSettelmentCycle {
        private List<ShaparakSettelmentItems> shaparakSettelmentItemsList;
        private String cycle;


        public List<ShaparakSettelmentItems> getShaparakSettelmentItemsList() {
            return shaparakSettelmentItemsList;
        }

        public void setShaparakSettelmentItemsList(List<ShaparakSettelmentItems> shaparakSettelmentItemsList) {
            this.shaparakSettelmentItemsList = shaparakSettelmentItemsList;
        }

        public String getCycle() {
            return cycle;
        }

        public void setCycle(String cycle) {
            this.cycle = cycle;
        }


    }

    /**
     * Seven settlement cycles, each with a value equal to its ordinal (0 to 6) and a Description
     * annotation read by getDescription.
     */
    enum CycleType {
        @Description(name = "اول ساعت 8:00")
        One(0),

        @Description(name = "دوم ساعت 10:00")
        Two(1),

        @Description(name = "سوم ساعت 12:00")
        Three(2),

        @Description(name = "چهارم ساعت 14:00")
        Four(3),

        @Description(name = "پنجم ساعت 16:00")
        Five(4),

        @Description(name = "ششم ساعت 18:00")
        Six(5),

        @Description(name = "هفتم ساعت 20:00")
        Seven(6);

        private final int value;

        private CycleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Finds the constant whose value equals i and reads its Description annotation through
         * reflection on the enum field of the same name. It then formats the fixed label text
         * first and the annotation name after it, because %2$s comes first in the pattern. A value
         * outside 0 to 6, or a failed field lookup, returns an empty string.
         */
        public static String getDescription(int i) {
            Class<?> cls = CycleType.class;

            for (CycleType t : CycleType.class.getEnumConstants()) {

                if (t.getValue() == i) {

                    try {
                        String format = "%2$s %1$s";

                        String description = String.format(format, cls.getField(t.name()).getAnnotation(Description.class).name(), "چرخه واریز");

                        return description;
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }

                }

            }
            return "";
        }
    }




}
