/*
 * Downloads a terminal's configuration from a web API into the local database, reads the stored
 * data back, and manages per-switch connection settings. getConfig first gets a token through
 * GetTokenTask, then calls five PosConfig endpoints in turn through GetConfigTask. All five calls
 * reuse one TaskParameters object: the auth header stays fixed while the URL and form fields
 * change. Each task runs in the background but is awaited with get(), so the sequence is
 * synchronous to its caller and stops at the first failure. Terminal info and the charge and
 * top-up groups are written only after every download succeeds, and each table is truncated before
 * its inserts. Connection settings live in PosConfig rows keyed by switch type, and built-in host
 * and port defaults per switch and network type fill any blank field.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.NameValuePair;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.message.BasicNameValuePair;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Json.JsonHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.PosConfig;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TerminalConfigModel.MultiPurposeModel;
import ir.dorrora.android.Model.TerminalConfigModel.PaymentServiceGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.Service.CustomHttpClient;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TerminalConfigController {

    /**
     * Matches the text between BODY tags when an error message is not JSON. It is non-greedy and
     * uses DOTALL, so a body spanning several lines is caught and the match ends at the first
     * closing tag.
     */
    private static final Pattern TAG_REGEX = Pattern.compile("<BODY>(.+?)</BODY>", Pattern.DOTALL);
    /**
     * One DAO per controller, built from the constructor's context; every read, insert, update and
     * truncate in this class goes through it.
     */
    private AbstractDAO abstractDAO;
    private Context _context;
    String _url = "token";
    Response response = null;

    public TerminalConfigController(Context context)  {
        _context = context;
        abstractDAO = new AbstractDAO(context);
    }

    /**
     * Returns a one-entry map whose key is the outcome: true with an empty-message exception on
     * success, false with the failure's message otherwise. Any exception in the token step, the
     * five endpoint calls, JSON parsing or the database writes is caught below and turned into the
     * false entry.
     */
    public Map<Boolean, Exception> getConfig()
    {
        // A fresh task is needed here for the same reason as the config calls below.
        GetTokenTask getTokenTask = new GetTokenTask();
        try {
            Gson g=new Gson();
            CustomLogger.get_Instance().Info("Controller", getClass().getSimpleName(), "Action", "getConfig", "Message", "Call GetToken");
            // GetTokenTask pairs its arguments in order, so these six strings become the form
            // fields grant_type=password, username=<terminal id> and password=<device serial>;
            // get() blocks until the background post finishes.
            TokenInfo tokenInfo=getTokenTask.execute("grant_type", "password", "username" ,MyApplication.getInstance().posConfig.getTerminalId(),"password"
                , MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceSerial()).get();
            // GetTokenTask sets exception to "" only on success, so any non-empty text here is a
            // ready-made error message for the caller.
            if(!tokenInfo.getException().isEmpty()) {
                throw new Exception(tokenInfo.getException());
            }
            TaskParameters taskParameters=new TaskParameters();
            // Builds the Authorization value from the token response, for example token_type
            // "bearer" and access_token "abc" give "bearer abc"; every later call reuses it.
            String auth=tokenInfo.getToken_type()+" "+tokenInfo.getAccess_token();
            taskParameters.setToken(auth);
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "getConfig", "Message", "Call GetPosAuth");
            // No form fields have been set yet, so GetConfigTask takes its token-only post path
            // for this endpoint.
            taskParameters.setUrl("api/PosConfig/GetPosAuth");
            // an AsyncTask can only be executed once, so each call gets its own task
            tokenInfo=new GetConfigTask().execute(taskParameters).get();
            // GetConfigTask leaves comment empty on failure, so an empty body counts as an error
            // and its exception text becomes the message; a successful call with an empty body
            // also lands here, with an empty message.
            if(tokenInfo.getComment().equals("")) {
                throw new Exception(tokenInfo.getException());
            }
            TerminalInfoModel terminalInfoModel=g.fromJson(tokenInfo.getComment(), TerminalInfoModel.class);

            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "getConfig", "Message", "Call GetCharges");
            taskParameters.setUrl("api/PosConfig/GetCharges");
            // Charges are requested with part number, device serial and app version as form
            // fields, which makes GetConfigTask use its post overload that takes fields.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("partNo", MyApplication.getInstance().PartNumber));
            nameValuePairs.add(new BasicNameValuePair("serialNo", MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceSerial()));
            nameValuePairs.add(new BasicNameValuePair("appVer", MyApplication.getInstance().VersionNumber));
            taskParameters.setNameValuePairs(nameValuePairs);
            tokenInfo=new GetConfigTask().execute(taskParameters).get();
            if(tokenInfo.getComment().equals("")) {
                throw new Exception(tokenInfo.getException());
            }
            // The anonymous TypeToken subclass keeps the full generic type, so the JSON array is
            // read into ChargeGroupModel elements. The same type is reused for the top-up list
            // below.
            Type listType = new TypeToken<List<ChargeGroupModel>>() {
            }.getType();
            List<ChargeGroupModel> chargeGroupModelList=JsonHelper.getInstance().parser(tokenInfo.getComment(),listType);

            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "getConfig", "Message", "Call GetTopup");
            taskParameters.setUrl("api/PosConfig/GetTopup");
            List<NameValuePair> topupNameValuePairs = new ArrayList<NameValuePair>(3);
            topupNameValuePairs.add(new BasicNameValuePair("partNo", MyApplication.getInstance().PartNumber));
            topupNameValuePairs.add(new BasicNameValuePair("serialNo", MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceSerial()));
            topupNameValuePairs.add(new BasicNameValuePair("appVer", MyApplication.getInstance().VersionNumber));
            taskParameters.setNameValuePairs(topupNameValuePairs);
            tokenInfo=new GetConfigTask().execute(taskParameters).get();
            if(tokenInfo.getComment().equals("")) {
                throw new Exception(tokenInfo.getException());
            }
            List<ChargeGroupModel> topupGroupModelList=JsonHelper.getInstance().parser(tokenInfo.getComment(),listType);


            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "getConfig", "Message", "Call GetPaymentService");
            // Must be cleared because taskParameters still holds the top-up fields; GetConfigTask
            // chooses its token-only post only when the list is null.
            taskParameters.setNameValuePairs(null);
            taskParameters.setUrl("api/PosConfig/GetPaymentService");
            tokenInfo=new GetConfigTask().execute(taskParameters).get();
            if(tokenInfo.getComment().equals("")) {
                throw new Exception(tokenInfo.getException());
            }
            Type paymentServiceListType = new TypeToken<List<PaymentServiceGroupModel>>() {
            }.getType();
            JsonHelper.getInstance().parser(tokenInfo.getComment(),paymentServiceListType);


            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "getConfig", "Message", "Call GetMultiPurposeService");
            taskParameters.setNameValuePairs(null);
            taskParameters.setUrl("api/PosConfig/GetMultiPurposeService");
            tokenInfo=new GetConfigTask().execute(taskParameters).get();
            if(tokenInfo.getComment().equals("")) {
                throw new Exception(tokenInfo.getException());
            }
            Type multiPurposeModelList = new TypeToken<List<MultiPurposeModel>>() {
            }.getType();
            JsonHelper.getInstance().parser(tokenInfo.getComment(),multiPurposeModelList);

            // The writes happen only after every download above has returned data, so a failed
            // call leaves the previously stored tables untouched.
            InsertToDb(terminalInfoModel);
            InsertToDb(chargeGroupModelList,topupGroupModelList);

            // Runs only after both writes have finished without throwing.
            MyApplication.getInstance().initMerchant();

            return commpit();
        } catch (Exception e) {
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "getConfig", e);
            // Only the message is carried over into a new exception, so callers see the text but
            // not the original type or stack.
            return rollback(new Exception(e.getMessage()));
        }
    }

    /**
     * builds the failure result for the given exception
     *
     * @param e the exception that caused the failure
     */
    private Map<Boolean,Exception> rollback(Exception e) {
        // A Hashtable keyed false holds the given exception; callers read the outcome from the
        // key.
        Map<Boolean, Exception> result = new Hashtable<>();
        result.put(false, e);
        return result;
    }

    /**
     * Success is encoded as the key true, paired with an exception whose message is empty rather
     * than null.
     */
    private Map<Boolean, Exception>  commpit() {
        Map<Boolean, Exception> result = new Hashtable<>();
        result.put(true, new Exception(""));
        return result;
    }

    /**
     * Reads one TerminalInfoModel with empty selection arguments; returns null when the DAO finds
     * nothing or throws, after logging the error.
     */
    public TerminalInfoModel GetTerminalInfo() {
        TerminalInfoModel temp = null;
        try {
            temp = (TerminalInfoModel) this.abstractDAO.selectOne(TerminalInfoModel.class, "", "");
        } catch (Exception exp) {
            exp.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "GetTerminalInfo", exp);
        }
        return temp;
    }

    /**
     * Loads every charge group, then fills each one's charges with a second query per group. If a
     * query throws partway, the error is logged and the list is returned with only the earlier
     * groups filled, or null if the first query failed.
     */
    public List<ChargeGroupModel> GetChargeGroupModel() {
        List<ChargeGroupModel> temp = null;
        List<ChargeModel> temp2 = null;
        try {
            temp = (List<ChargeGroupModel>) this.abstractDAO.selectMany(ChargeGroupModel.class, "", "");
            for (ChargeGroupModel chargeGroup : temp) {
                int id = chargeGroup.getChargeGroupID();
                // The filter is built by concatenation, for example a group with ID 12 gives
                // "chargeGroupID=12"; insertTochargeGroupModel stores each charge under this same
                // group ID.
                temp2 = (List<ChargeModel>) this.abstractDAO.selectMany(ChargeModel.class, "chargeGroupID="+id);
                chargeGroup.setCharges(temp2);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "GetChargeGroupModel", exp);
        }
        return temp;
    }
    /**
     * Returns every stored charge regardless of group, or null after logging if the query throws.
     */
    public List<ChargeModel> GetChargeModel() {
        List<ChargeModel> temp = null;
        try {
            temp = (List<ChargeModel>) this.abstractDAO.selectMany(ChargeModel.class, "", "");

        } catch (Exception exp) {
            exp.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "GetChargeModel", exp);
        }
        return temp;
    }



    /**
     * Builds an ordered list of ISO message fields as field-number/value pairs, with "m" standing
     * for the message type. Values come from constants, the current date and time, and the
     * application's terminal ID, version, device serial and part number.
     */
    private List<IsoMessageField> authIsoMessage() throws Exception
    {
        //set parameters
        List<IsoMessageField> list = new ArrayList<IsoMessageField>();

        IsoMessageField mti = new IsoMessageField();
        mti.setField("m");
        mti.setValue("700");
        list.add(mti);


        IsoMessageField f3 = new IsoMessageField();
        f3.setField("3");
        f3.setValue("10007");
        list.add(f3);

        IsoMessageField f7 = new IsoMessageField();
        f7.setField("7");
        // Fields 7, 13 and 15 all take the same date string from one Calender method, so all three
        // carry the current date without dashes or year.
        f7.setValue(Calender.get_Instance().GetCurrentDateWithOutDashtAndYear());
        list.add(f7);

        IsoMessageField f12 = new IsoMessageField();
        f12.setField("12");
        f12.setValue(Calender.get_Instance().GetCurrentTimeWithOutDot());
        list.add(f12);

        IsoMessageField f13 = new IsoMessageField();
        f13.setField("13");
        f13.setValue(Calender.get_Instance().GetCurrentDateWithOutDashtAndYear());
        list.add(f13);

        IsoMessageField f15 = new IsoMessageField();
        f15.setField("15");
        f15.setValue(Calender.get_Instance().GetCurrentDateWithOutDashtAndYear());
        list.add(f15);

        IsoMessageField f25 = new IsoMessageField();
        f25.setField("25");
        f25.setValue("14");
        list.add(f25);


        char[] ct1 = {'8','1','9','8','0','1','2','6','3','0'};
        String ct1Str = new String (ct1);

        IsoMessageField f32 = new IsoMessageField();
        f32.setField("32");
        f32.setValue(ct1Str);
        list.add(f32);


        IsoMessageField f41 = new IsoMessageField();
        f41.setField("41");
        // Read from the application's posConfig, so that configuration must be loaded before the
        // list is built.
        f41.setValue(MyApplication.getInstance().posConfig.getTerminalId());
        list.add(f41);

        IsoMessageField f47 = new IsoMessageField ();
        f47.setField ("47");
        f47.setValue ("1");
        list.add (f47);



        IsoMessageField f55 = new IsoMessageField();
        f55.setField("55");
        f55.setValue(MyApplication.getInstance().VersionNumber);
        list.add(f55);

        IsoMessageField f56 = new IsoMessageField();
        f56.setField("56");
        f56.setValue(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceSerial());
        list.add(f56);

        IsoMessageField f57 = new IsoMessageField();
        f57.setField("57");
        f57.setValue(MyApplication.getInstance().PartNumber);
        list.add(f57);

        IsoMessageField f64 = new IsoMessageField();
        f64.setField("64");
        f64.setValue("\\x32\\x32\\x32\\x32\\x32\\x32\\x32\\x00");
        list.add(f64);

        return list;

    }

    /**
     * try to insert in table, if has a record , update it
     *
     * @param posConfig the configuration
     * @return TRUE:   if (all code ok)
     * FALSE:  if (has been error)
     */
    public boolean Insert(PosConfig posConfig) {
        // Upserts the PosConfig row for the application's current switch type. There is at most
        // one row per switch type because every lookup and update filters on it. Returns false if
        // any DAO call throws; the application's posConfig is refreshed in both cases.
        boolean result = true;
        try {
            ArrayList<PosConfig> record = (ArrayList<PosConfig>) this.abstractDAO.selectMany(PosConfig.class, "", "");
            // Looks up the row by switch ID, for example switch ID 2 gives the filter
            // "switchType=2".
            PosConfig dbrecord = (PosConfig) this.abstractDAO.selectOne(PosConfig.class, "switchType=" + MyApplication.getInstance().switchType.getId(), "");
            // A new row gets the current switch type stamped on before insertion, so later lookups
            // by switch type can find it.
            if (dbrecord == null) {
                posConfig.setSwitchType(MyApplication.getInstance().switchType.getId());
                this.abstractDAO.insert(posConfig);
            } else {
                // An existing row is merged rather than replaced, so blank incoming fields keep
                // their stored values.
                PosConfig updatablePosConfig = genertePosConfigObj(dbrecord, posConfig);
                this.abstractDAO.update(updatablePosConfig, "switchType=" + MyApplication.getInstance().switchType.getId());
            }
            // Reloads the row just written; the finally block below replaces this value anyway.
            MyApplication.getInstance().posConfig = (PosConfig) this.abstractDAO.selectOne(PosConfig.class, "switchType=" + MyApplication.getInstance().switchType.getId(), "");
        } catch (Exception exp) {
            result = false;
            exp.printStackTrace();
        } finally {
            // Always runs, even after an exception, and leaves the application's posConfig as
            // GetPosConfig's result: the stored row with blank fields filled from defaults, or a
            // default object when no row exists.
            MyApplication.getInstance().posConfig = new TerminalConfigController(_context).GetPosConfig(MyApplication.getInstance().switchType, MyApplication.getInstance().networkType);
        }
        return result;
    }

    /**
     * Mutates and returns dbrecord itself. IP and port fields take the new value only when it is
     * non-empty.
     */
    private PosConfig genertePosConfigObj(PosConfig dbrecord, PosConfig newCongtent) {
        dbrecord.setIpDevice(checkField(newCongtent.getIpDevice(), dbrecord.getIpDevice()));
        dbrecord.setPortDevice(checkField(newCongtent.getPortDevice(), dbrecord.getPortDevice()));
        dbrecord.setIpSwitch(checkField(newCongtent.getIpSwitch(), dbrecord.getIpSwitch()));
        dbrecord.setPortSwitch(checkField(newCongtent.getPortSwitch(), dbrecord.getPortSwitch()));
        // Unlike the other fields, the terminal ID is always taken from the new content, even when
        // it is empty.
        dbrecord.setTerminalId(newCongtent.getTerminalId());
        dbrecord.setIpConfig(checkField(newCongtent.getIpConfig(), dbrecord.getIpConfig()));
        dbrecord.setPortConfig(checkField(newCongtent.getPortConfig(), dbrecord.getPortConfig()));
        // the switch type is not sent by the client; it comes from the current application switch type
        dbrecord.setSwitchType(MyApplication.getInstance().switchType.getId());
        return dbrecord;
    }

    /**
     * Returns New unless it is empty; then it returns old, or "" when old is null. For example
     * ("", "6000") gives "6000" and ("", null) gives "".
     */
    private String checkField(String New, String old) {
        if (New.isEmpty())
            New = old == null ? "" : old;
        return New;
    }

    /**
     * Returns the stored PosConfig for this switch type with blank fields filled from the built-in
     * defaults, or a default object when no row exists. The switch and config endpoints always
     * share one host and port. Returns null if the lookup throws.
     */
    public PosConfig GetPosConfig(IBussines.SwitchType type, IBussines.NetworkType netType) {
        String ipSw = null;
        String ipDef = null;
        String portSw = null;
        String portDef = null;
        // Picks defaults by the switch and network pair; combinations not listed, such as Sep2
        // with INTERNET or SAMANTEL, fall through to the last branch.
        if (type == IBussines.SwitchType.Sep1 && netType == IBussines.NetworkType.MTN) {
            ipSw = "172.031.019.009";
            ipDef = ipSw;
            portSw = "6000";
            portDef = portSw;
        } else if (type == IBussines.SwitchType.Sep1 && netType == IBussines.NetworkType.INTERNET) {
            ipSw = "203.000.113.181";
            ipDef = ipSw;
            portSw = "5000";
            portDef = portSw;
        } else if (type == IBussines.SwitchType.Sep1 && netType == IBussines.NetworkType.MCI) {
            ipSw = "172.017.011.250";
            ipDef = ipSw;
            portSw = "6000";
            portDef = portSw;
        } else if (type == IBussines.SwitchType.Sep1 && netType == IBussines.NetworkType.SAMANTEL) {
            ipSw = "172.020.123.098";
            ipDef = ipSw;
            portSw = "6000";
            portDef = portSw;
        } else if (type == IBussines.SwitchType.Sep2 && netType == IBussines.NetworkType.MTN) {
            ipSw = "172.031.025.023";
            ipDef = ipSw;
            portSw = "2687";
            portDef = portSw;
        } else if (type == IBussines.SwitchType.Sep2 && netType == IBussines.NetworkType.MCI) {
            ipSw = "172.017.011.253";
            portSw = "2687";
            ipDef = ipSw;
            portDef = portSw;
        } else {
            ipSw = "203.000.113.186";
            portSw = "2155";
            ipDef = ipSw;
            portDef = portSw;
        }
        PosConfig data = null;
        try {
            // The network type only selects defaults; rows are keyed by switch type alone.
            data = (PosConfig) this.abstractDAO.selectOne(PosConfig.class, "switchType=" + type.getId(), "");

            // A default object gets an empty terminal ID and no switch type, so saving it still
            // relies on Insert stamping the switch type.
            if (data == null) {
                data = new PosConfig();
                data.setTerminalId("");
                data.setIpSwitch(ipSw);
                data.setPortSwitch(portSw);
                data.setIpConfig(ipDef);
                data.setPortConfig(portDef);
            } else {
                // Only empty fields are replaced; stored non-empty values win over defaults.
                if (data.getIpSwitch().isEmpty()) data.setIpSwitch(ipSw);
                if (data.getPortSwitch().isEmpty()) data.setPortSwitch(portSw);
                if (data.getTerminalId().isEmpty()) data.setTerminalId("");
                if (data.getIpConfig().isEmpty()) data.setIpConfig(ipDef);
                if (data.getPortConfig().isEmpty()) data.setPortConfig(portDef);
            }
        } catch (Exception e) {
            // The error is logged, and whatever data holds at that point is returned: null if the
            // lookup itself threw.
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "GetPosConfig", e);
        }
        return data;
    }

    /**
     * Builds a fresh PosConfig from the same switch and network table as GetPosConfig, without
     * touching the database, so stored values never affect it. Addresses here are written without
     * zero padding in each octet.
     */
    public PosConfig GetDefaultPosConfig(IBussines.SwitchType type, IBussines.NetworkType netType) {
        PosConfig data = new PosConfig();
        String ipSw = null;
        String ipDef = null;
        String portSw = null;
        String portDef = null;
        if (type == IBussines.SwitchType.Sep1 && netType == IBussines.NetworkType.MTN) {
            ipSw = "172.31.19.9";
            ipDef = ipSw;
            portSw = "6000";
            portDef = portSw;
        } else if (type == IBussines.SwitchType.Sep1 && netType == IBussines.NetworkType.INTERNET) {
            ipSw = "203.0.113.181";
            ipDef = ipSw;
            portSw = "5000";
            portDef = portSw;
        } else if (type == IBussines.SwitchType.Sep1 && netType == IBussines.NetworkType.MCI) {
            ipSw = "172.17.11.250";
            ipDef = ipSw;
            portSw = "6000";
            portDef = portSw;
        } else if (type == IBussines.SwitchType.Sep1 && netType == IBussines.NetworkType.SAMANTEL) {
            ipSw = "172.20.123.98";
            ipDef = ipSw;
            portSw = "6000";
            portDef = portSw;
        } else if (type == IBussines.SwitchType.Sep2 && netType == IBussines.NetworkType.MTN) {
            ipSw = "172.31.25.23";
            ipDef = ipSw;
            portSw = "2687";
            portDef = portSw;
        } else if (type == IBussines.SwitchType.Sep2 && netType == IBussines.NetworkType.MCI) {
            ipSw = "172.17.11.253";
            portSw = "2687";
            ipDef = ipSw;
            portDef = portSw;
        }  else {
            ipSw = "203.0.113.186";
            portSw = "2155";
            ipDef = ipSw;
            portDef = portSw;
        }
        data.setIpSwitch(ipSw);
        data.setPortSwitch(portSw);
        data.setTerminalId("");
        data.setIpConfig(ipDef);
        data.setPortConfig(portDef);
        return data;
    }

    //DB Operations
    // FOR TerminalInfoModel Table
    public void InsertToDb(TerminalInfoModel terminalInfoModel) throws Exception {
        // Replaces the single stored terminal-info record: the table is emptied, then the new
        // model is inserted.
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "InsertToDb", "Message", "Insert to Db terminalInfoModel");
        // A truncate failure is only printed inside RemoveAllTerminalInfo, so the insert still
        // runs and may sit beside old rows.
        RemoveAllTerminalInfo();
        abstractDAO.insert(terminalInfoModel);
    }


    //Charge Models

    public void InsertToDb(List<ChargeGroupModel> list,List<ChargeGroupModel> topupList) throws Exception {
        // Replaces charge data for both the Pin and Topup types.
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "InsertToDb", "Message", "Remove chargeGroupModel");
        // Both tables are cleared once, before either insert pass; clearing between the passes
        // would wipe the Pin groups just written.
        RemoveAllChargeGroupModel();
        RemoveAllChargeModel();
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "InsertToDb", "Message", "Insert to Db chargeGroupModel");
        insertTochargeGroupModel(list,ChargeType.Pin);
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "InsertToDb", "Message", "Insert to Db TopupGroupModel");
        insertTochargeGroupModel(topupList,ChargeType.Topup);

    }

    /**
     * Empties the multi-purpose table, then inserts each item in list order; an empty list leaves
     * the table empty.
     */
    public void InsertToDb(List<MultiPurposeModel> multiPurposeModels) throws Exception {
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "InsertToDb", "Message", "Insert to Db multiPurposeModel");
        RemoveAllMultiPurposeModel();
        for (MultiPurposeModel item:multiPurposeModels) {
            abstractDAO.insert(item);
        }

    }


    /**
     * Inserts each group tagged with the given charge type, then each of its charges. Each charge
     * first takes the group's ID so that GetChargeGroupModel can rejoin charges to groups by
     * chargeGroupID.
     */
    private void insertTochargeGroupModel(List<ChargeGroupModel> chargeGroupList,ChargeType chargeType) throws Exception {
        for (ChargeGroupModel chargeGroupModel : chargeGroupList) {
                // Pin and top-up groups share one table, so this type value is what tells them
                // apart.
                chargeGroupModel.setChargeType(chargeType.getValue());
                abstractDAO.insert(chargeGroupModel);
                for (ChargeModel chargeModel : chargeGroupModel.getCharges()) {
                    // Uses the group's ID as it stands after the group insert.
                    chargeModel.setChargeGroupID(chargeGroupModel.getChargeGroupID());
                    abstractDAO.insert(chargeModel);
                }
                Log.e("sas", "sasa");
            }
    }

    /**
     * Clears a table by name. An SQLDataException is printed and not rethrown, so callers carry on
     * as if the table were empty.
     */
    private void RemoveAllTerminalInfo() {
        try {
            abstractDAO.truncated("TerminalInfoModel");
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }


    private void RemoveAllChargeGroupModel() {
        try {
            abstractDAO.truncated("ChargeGroupModel");
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }

    private void RemoveAllChargeModel() {
        try {
            abstractDAO.truncated("ChargeModel");
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }

    private void RemoveAllMultiPurposeModel() {
        try {
            abstractDAO.truncated("MultiPurposeModel");
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }




    //token operation
    class TaskParameters {
        /**
         * Mutable request description shared across getConfig's calls. The URL and form fields are
         * reset per endpoint, while the token stays the same.
         */
        private String url;
        private String token;
        /**
         * Null means the endpoint takes only the token; GetConfigTask tests this to choose its
         * post overload.
         */
        private List<NameValuePair> nameValuePairs;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public List<NameValuePair> getNameValuePairs() {
            return nameValuePairs;
        }

        public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
            this.nameValuePairs = nameValuePairs;
        }
    }

    /**
     * Posts form fields to the token endpoint and returns the parsed token. Every failure is
     * folded into a TokenInfo whose exception holds a user-facing message, so callers check
     * exception rather than catching.
     */
    class GetTokenTask extends AsyncTask<String, Void, TokenInfo> {

        @Override
        protected TokenInfo doInBackground(String... params) {
            // Stays null only if a success path fails to assign it; every catch branch builds a
            // TokenInfo.
            TokenInfo tokenInfo=null;
            try {
                // params are key/value pairs in sequence
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // Reads two entries per step, for example six arguments become three pairs:
                // (params[0], params[1]), (params[2], params[3]), (params[4], params[5]).
                for(int i=0;i<params.length;i+=2)
                    nameValuePairs.add(new BasicNameValuePair(params[i],params[i+1]));

                String token = CustomHttpClient.get_Instance().postData(nameValuePairs);
                Gson g = new Gson();
                tokenInfo = g.fromJson(token, TokenInfo.class);
                // An empty exception marks success for getConfig's isEmpty check.
                tokenInfo.setException("");
            } catch (TimeoutException co_ex){
                Log.e("ds","ds");
                // A timeout becomes the localized time-out message.
                tokenInfo = new TokenInfo();
                tokenInfo.setException(_context.getResources().getString(R.string.time_out));
            }
            catch (Exception e) {
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "GetTokenTask" ,e);

                // A null message skips all parsing and yields a fixed message.
                if(e.getMessage() != null) {
                    // A failed connection yields the dial-up time-out message only when no network
                    // connection is available and the application is in dial-up mode; otherwise it
                    // yields the plain time-out message.
                    if (e.getMessage().startsWith("failed to connect to")) {
                        TokenInfo tokenresponse = new TokenInfo();
                        if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp) {
                            tokenresponse.setException(_context.getResources().getString(R.string.time_out_dialup));
                        } else
                            tokenresponse.setException(_context.getResources().getString(R.string.time_out));

                        return tokenresponse;
                    }
                    // The exception message is expected to carry the server's JSON error body,
                    // which Gson maps onto WebApiErorr by field name.
                    Gson g = new Gson();
                    WebApiErorr errorResponse = null;
                    try {
                       errorResponse = g.fromJson(e.getMessage(), WebApiErorr.class);
                    } catch (Exception ex) {
                        CustomLogger.get_Instance().Error(getClass().getSimpleName(), "GetTokenTask2-parse json", ex);
                        // When the message is not JSON, the first BODY section of an HTML error
                        // page becomes the message. If there is none, a fixed connection-error
                        // text is returned.
                        String val = getTagValues(e.getMessage());
                        if (!TextUtils.isEmpty(val)) {
                            TokenInfo tagResponse = new TokenInfo();
                            tagResponse.setException(val);
                            return tagResponse;
                        }
                        TokenInfo connectionErrorResponse = new TokenInfo();
                        connectionErrorResponse.setException("خطای در برقراری ارتباط");
                        return connectionErrorResponse;

                    }
                    tokenInfo = new TokenInfo();
                    // Message priority: error_description first, then the first entry of
                    // modelState's error list, then a fixed retry text.
                    if (errorResponse != null && errorResponse.getError_description() != null){
                        tokenInfo.setException(errorResponse.getError_description());
                    }else if(errorResponse != null && errorResponse.getModelState() != null && errorResponse.getModelState().getErrorDescription()!=null) {
                        tokenInfo.setException(errorResponse.getModelState().getErrorDescription().get(0));
                    }else {
                        tokenInfo.setException("خطای سرویس. مجددا سعی کنید");
                    }
                }else{
                    tokenInfo = new TokenInfo();
                    tokenInfo.setException("خطای TimeOut");
                }
            }

            return tokenInfo;
        }
    }
    /**
     * Posts to params[0]'s URL with its token, plus form fields when present, and returns the raw
     * response body in comment. On failure, comment stays "" and exception holds a message, which
     * getConfig reads.
     */
    class GetConfigTask extends AsyncTask<TaskParameters, Void, TokenInfo> {
        @Override
        protected TokenInfo doInBackground(TaskParameters... params) {
            // Created up front with empty comment and exception, so each failure path only has to
            // set the message.
            TokenInfo tokenInfo = new TokenInfo();
            try {
                String Comment= "";
                    // Only the first parameter object is used; null fields select the token-only
                    // overload of postData.
                    if(params[0].getNameValuePairs()==null) {
                    Comment= CustomHttpClient.get_Instance().postData(params[0].getUrl(), params[0].getToken());
                } else {
                    Comment= CustomHttpClient.get_Instance().postData(params[0].getUrl(), params[0].getToken(), params[0].getNameValuePairs());
                }
                tokenInfo.setComment(Comment);

            } catch (SocketTimeoutException se){
                // Timeouts use the same dial-up versus plain time-out choice as GetTokenTask's
                // connection failure.
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doInBackground-timeout", se);
                if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) && MyApplication.getInstance().isDialUp) {
                    tokenInfo.setException(_context.getString(R.string.time_out_dialup));
                } else
                    tokenInfo.setException(_context.getString(R.string.time_out));

            }catch (Exception e) {
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doInBackground" ,e);
                // Same JSON error mapping as GetTokenTask but without the BODY fallback:
                // unparseable messages end in the fixed retry text.
                Gson g = new Gson();
                WebApiErorr webApiErorr=null;
                try {
                    webApiErorr=g.fromJson(e.getMessage(), WebApiErorr.class);
                } catch (Exception ex) {
                    CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doInBackground-parse json", ex);
                }
                if(webApiErorr != null && webApiErorr.getError_description() != null){
                    tokenInfo.setException(webApiErorr.getError_description());
                }else if(webApiErorr != null && webApiErorr.getModelState() != null && webApiErorr.getModelState().getErrorDescription() != null){
                    tokenInfo.setException(webApiErorr.getModelState().getErrorDescription().get(0));
                }else{
                    tokenInfo.setException("خطای سرویس. مجددا سعی کنید");
                }

            }
            return tokenInfo;
        }



    }

    /**
     * Posts with a null first argument and params[0] as the second, and parses the reply as
     * TerminalInfoModel. Returns null on any failure, after logging it.
     */
    class GetPosAuthTask extends AsyncTask<String, Void, TerminalInfoModel> {
        @Override
        protected TerminalInfoModel doInBackground(String... params) {
            TerminalInfoModel tokenInfo = null;
            try {
                String token = CustomHttpClient.get_Instance().postData(null, params[0]);
                Gson g = new Gson();
                tokenInfo = g.fromJson(token, TerminalInfoModel.class);
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doInBackground" ,e);
            }
            return tokenInfo;
        }
    }

    /**
     * Posts with a null first argument and params[1] as the second, parses the reply as
     * TerminalInfoModel, and returns null on any failure.
     */
    class GetChargesTask extends AsyncTask<String, Void, TerminalInfoModel> {
        @Override
        protected TerminalInfoModel doInBackground(String... params) {
            TerminalInfoModel chargeInfo = null;
            try {
                String token = CustomHttpClient.get_Instance().postData(null, params[1]);
                Gson g = new Gson();
                chargeInfo = g.fromJson(token, TerminalInfoModel.class);
            } catch (Exception e) {
                CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doInBackground" ,e);
            }
            return chargeInfo;
        }
    }

    /**
     * Result carrier for both tasks. On success, Gson fills access_token, token_type and uid from
     * the token reply by field name, and GetConfigTask stores the raw body in comment; failures
     * set exception.
     */
    class TokenInfo {
        /**
         * Both strings start empty, so an empty exception means success and an empty comment means
         * no body.
         */
        private String exception = "";
        private String comment = "";
        private String access_token;
        private String token_type;
        private String uid;

        TokenInfo() {
            setException("");
        }

        public String getException() {
            return exception;
        }

        public void setException(String exception) {
            this.exception = exception;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getToken_type() {
            return token_type;
        }

        public void setToken_type(String token_type) {
            this.token_type = token_type;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    /**
     * Gson target for the server's error JSON; getters return null for keys the reply lacks.
     */
    class WebApiErorr {

        /**
         * The constructor gives modelState a default, but Gson may still overwrite it with null
         * when the JSON has "modelState": null, which is why callers test it for null.
         */
        public WebApiErorr(){
            modelState=new ModelState();
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public ModelState getModelState() {
            return modelState;
        }

        public void setModelState(ModelState modelState) {
            this.modelState = modelState;
        }

        private String message;

        private ModelState modelState;


        private String error;
        private String  error_description;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getError_description() {
            return error_description;
        }

        public void setError_description(String error_description) {
            this.error_description = error_description;
        } }

        /**
         * Holds the error list from the error JSON; both tasks read only its first entry.
         */
        public class ModelState {

            public List<String> getErrorDescription() {
                return errorDescription;
            }

            public void setErrorDescription(List<String> errorDescription) {
                this.errorDescription = errorDescription;
            }

            private List<String> errorDescription = null;

        }

    /**
     * Collects every BODY section in order and returns the first, or "" when there is none. For
     * example, text with two BODY sections holding "a" and "b" gives "a".
     */
    private static String getTagValues(final String str) {
        final List<String> tagValues = new ArrayList<String>();
        final Matcher matcher = TAG_REGEX.matcher(str);
        while (matcher.find()) {
            tagValues.add(matcher.group(1));
        }
        if(tagValues.size()==0)
            return "";
        return tagValues.get(0);
    }

}
