package ir.dorrora.android.Controller;

import android.content.Context;
import android.content.SharedPreferences;

import ir.dorrora.android.Framework.Exception.NetworkException;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeModel;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.A920.PinPad;
import ir.dorrora.android.Service.DialUpHelper;
import ir.dorrora.android.Service.SocketHelper;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigController extends AbstractTransactionController {
    Response response = null;
    String _controllerName, _actionName;
    String prCode = "";
    TerminalInfoModel terminalInfoModel;
    List<ChargeGroupModel> chargeGroupModelList = null;
    List<ChargeGroupModel> topupGroupModelList = null;
    int chargeGroupIndex = 0;
    int topupGroupIndex = 0;
    private Context _context;

    public ConfigController(Context context) {
        super(context);
        _context = context;
    }

    private Response getConfig(String prCode) {
        Request request = new Request();
        try {
            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            this.prCode = prCode;
            CustomLogger.get_Instance().Info("Controller", _controllerName, "Action", _actionName, "Message", " Do 700");
            request.setMTI(700);
            byte[] iso_pack;
            List<IsoMessageField> fields = fillField();
            iso_pack = MyApplication.getInstance().SDK.getIsoMessage().Pack(fields, false);

            CustomLogger.get_Instance().Debug("SessionId", request.getSessionId(), "action", "did pack");
            if (iso_pack == null) {
                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "iso_pack is null");
                response = ParseMessage(fields);
            } else {
                byte[] recBuff;
                if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)
                        && MyApplication.getInstance().isDialUp) {//Is DialUp
                    if (DialUpHelper.ModemStatus.DisConect == DialUpHelper.getInstance().isConnected()) {
                        DialUpHelper.getInstance().modemDial();
                        Thread.sleep(1000);
                    }
                    if (!DialUpHelper.getInstance().isPrepareForSendData()) {
                        IsoMessageField field = new IsoMessageField();
                        field.setField("39");
                        field.setValue("201");
                        fields.add(field);
                        response = ParseMessage(fields);
                        return response;
                    }
                }
                recBuff = SocketHelper.getInstance().Send(iso_pack);

                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "SessionId", request.getSessionId(), "action", "did send");
                if (recBuff == null) {
                    CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "Network Connetion , Removed revers file");
                    IsoMessageField field = new IsoMessageField();
                    field.setField("39");
                    field.setValue("104");
                    fields.add(field);
                    response = ParseMessage(fields);
                    return response;
                }

                List<IsoMessageField> mList;
                mList = MyApplication.getInstance().SDK.getIsoMessage().UnPack(recBuff);
                if (mList.size() < 5) {
                    CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "Message", "Invalid Received Buffer");
                    IsoMessageField field = new IsoMessageField();
                    field.setField("39");
                    field.setValue("109");
                    field.setDescription(_context.getResources().getString(R.string.RspCode_109));
                    fields.add(field);
                    response = ParseMessage(fields);
                    return response;
                }
                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "SessionId", request.getSessionId(), "action", "did Unpack");
                response = ParseMessage(mList);
                CustomLogger.get_Instance().Debug("Controller", _controllerName, "Action", _actionName, "SessionId", request.getSessionId(), "action", "did parse Message");
            }

        } catch (Exception exp) {
            exp.printStackTrace();
            response = ExceptionHandlerIsoMessage(exp);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, exp);
        }
        return response;
    }

    @Override
    public Response DoWork(Request request) throws NetworkException {

        try {
            _actionName = Thread.currentThread().getStackTrace()[2].getMethodName();
            chargeGroupModelList = new ArrayList<>();
            topupGroupModelList = new ArrayList<>();

            response = getConfig("100008");
            if (response.getResponseCode() != 0)
                return response;
            response = getConfig("100000");
            if (response.getResponseCode() != 0)
                return response;
            for (int i = 0; i < chargeGroupModelList.size(); i++) {
                chargeGroupIndex = i;
                response = getConfig("100001");
                if (response.getResponseCode() != 0)
                    return response;
            }

            response = getConfig("100020");
            if (response.getResponseCode() != 0)
                return response;
            for (int i = 0; i < topupGroupModelList.size(); i++) {
                topupGroupIndex = i;
                response = getConfig("100011");
                if (response.getResponseCode() != 0)
                    return response;
            }

            TerminalConfigController controller = new TerminalConfigController(MyApplication.getInstance().context);
            controller.InsertToDb(terminalInfoModel);
            controller.InsertToDb(chargeGroupModelList, topupGroupModelList);
            MyApplication.getInstance().initMerchant();

        } catch (Exception exp) {
            exp.printStackTrace();
            response = ExceptionHandlerIsoMessage(exp);
            CustomLogger.get_Instance().Error(_controllerName, _actionName, exp);
        } finally {
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)
                    && MyApplication.getInstance().isDialUp) {//Is DialUp
                DialUpHelper.getInstance().modemHangOff();
            }
        }
        return response;
    }

    private List<IsoMessageField> fillField() throws Exception {
        List<IsoMessageField> fields = new ArrayList<>();
        String error = "";
        IsoMessageField field = new IsoMessageField();
        try {

            String localDate = Calender.get_Instance().GetCurrentDateWithOutDashtAndYear();
            String localTime = Calender.get_Instance().GetCurrentTimeWithOutDot();

            //!--Field m--!
            field = new IsoMessageField();
            field.setField("m");
            field.setValue("700");
            fields.add(field);

            //!--Field 3--!
            field = new IsoMessageField();
            field.setField("3");
            field.setValue(prCode);
            fields.add(field);

            //!--Field 7--!
            field = new IsoMessageField();
            field.setField("7");
            field.setValue(localDate+localTime);
            fields.add(field);

            //!--Field 11--!
            field = new IsoMessageField();
            field.setField("11");
            SerialNumberController serialNumberController = new SerialNumberController(_context);
            field.setValue(String.valueOf(serialNumberController.Get()));
            fields.add(field);

            //!--Field 12--!
            field = new IsoMessageField();
            field.setField("12");
            field.setValue(localTime);
            fields.add(field);

            //!--Field 13--!
            field = new IsoMessageField();
            field.setField("13");
            field.setValue(localDate);
            fields.add(field);

            //!--Field 15--!
            field = new IsoMessageField();
            field.setField("15");
            field.setValue(localDate);
            fields.add(field);

            //!--Field 24--!
            if (prCode.equals("100008")){
                field = new IsoMessageField();
                field.setField("24");
                field.setValue("001");
                fields.add(field);
            }else{
                field = new IsoMessageField();
                field.setField("24");
                field.setValue("004");
                fields.add(field);
            }

            //!--Field 25--!
            field = new IsoMessageField();
            field.setField("25");
            field.setValue("14");
            fields.add(field);

            //!--Field 32--!
            field = new IsoMessageField();
            field.setField("32");
            field.setValue("581672041");
            fields.add(field);

            //!--Field 41--!
            field = new IsoMessageField();
            field.setField("41");
            field.setValue(MyApplication.getInstance().posConfig.getTerminalId());
            fields.add(field);

            //!--Field 47--!
            field = new IsoMessageField();
            field.setField("47");
            field.setValue("1");
            fields.add(field);

            //!--Field 48--!
            if (prCode.equals("100001")){
                ChargeGroupModel c = chargeGroupModelList.get(chargeGroupIndex);
                field = new IsoMessageField();
                field.setField("48");
                field.setValue(String.valueOf(c.getChargeGroupID()));
                fields.add(field);
            }else if (prCode.equals("100011")){
                ChargeGroupModel c = topupGroupModelList.get(topupGroupIndex);
                field = new IsoMessageField();
                field.setField("48");
                field.setValue(String.valueOf(c.getChargeGroupID()));
                fields.add(field);
            }

            //!--Field 55--!
            field = new IsoMessageField();
            field.setField("55");
            field.setValue(MyApplication.getInstance().VersionNumber);
            fields.add(field);

            //!--Field 56--!
            field = new IsoMessageField();
            field.setField("56");
            field.setValue(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceSerial() + "+POS");
            fields.add(field);

            //!--Field 57--!
            field = new IsoMessageField();
            field.setField("57");
            field.setValue(MyApplication.getInstance().PartNumber);

            fields.add(field);

        } catch (Exception e) {
            try{
                error = "Field : " + field.getField() + " , value : " + field.getValue();
            }catch (Exception e1) {
                error = "";
            }
            throw new Exception("Error in fill Field! - " + error);

        }
        return fields;
    }

    private boolean ParseTerminalConfigBuffer(String dt){
        try {
            terminalInfoModel = new TerminalInfoModel();
            terminalInfoModel.setMerchantName(dt.substring(0,31).replace("\u0000",""));
            if (terminalInfoModel.getMerchantName()==null)
            terminalInfoModel.setMerchantName("");

            terminalInfoModel.setMerchantNumber(dt.substring(31, 46).replace("\u0000",""));
            if (terminalInfoModel.getMerchantNumber()==null)
            terminalInfoModel.setMerchantNumber("");

            terminalInfoModel.setMerchantPhonNumber(dt.substring(46, 66).replace("\u0000",""));
            if (terminalInfoModel.getMerchantPhonNumber()==null)
            terminalInfoModel.setMerchantPhonNumber("");

            terminalInfoModel.setPersianAddress(dt.substring(66, 116).replace("\u0000",""));
            if (terminalInfoModel.getPersianAddress()==null)
            terminalInfoModel.setPersianAddress("");

            terminalInfoModel.setAccountNumber(dt.substring(116, 141).replace("\u0000",""));
            if (terminalInfoModel.getAccountNumber()==null)
            terminalInfoModel.setAccountNumber("");

            terminalInfoModel.setShPhone(dt.substring(141, 161).replace("\u0000",""));
            if (terminalInfoModel.getShPhone()==null)
            terminalInfoModel.setShPhone("");

            terminalInfoModel.setZipCode(dt.substring(161, 176).replace("\u0000",""));
            if (terminalInfoModel.getZipCode()==null)
            terminalInfoModel.setZipCode("");

            terminalInfoModel.setIIN(dt.substring(176, 188).replace("\u0000",""));
            if (terminalInfoModel.getIIN()==null)
            terminalInfoModel.setIIN("");

            terminalInfoModel.setCfgDate(dt.substring(188, 207).replace("\u0000",""));
            if (terminalInfoModel.getCfgDate()==null)
            terminalInfoModel.setCfgDate("");

            if (dt.substring(207, 208).replace("\u0000","").equals("1")) {
                terminalInfoModel.setPurchaseEnabled(true);
            } else {
                terminalInfoModel.setPurchaseEnabled(false);
            }

            if (dt.substring(208, 209).replace("\u0000","").equals("1")) {
                terminalInfoModel.setBalanceEnabled(true);
            } else {
                terminalInfoModel.setBalanceEnabled(false);
            }

            if (dt.substring(209, 210).replace("\u0000","").equals("1")) {
                terminalInfoModel.setChargeEnbaled(true);
            } else {
                terminalInfoModel.setChargeEnbaled(false);
            }

            if (dt.substring(210, 211).replace("\u0000","").equals("1")) {
                terminalInfoModel.setBillEnabled(true);
            } else {
                terminalInfoModel.setBillEnabled(false);
            }

            if (dt.substring(211, 212).replace("\u0000","").equals("1")) {
                terminalInfoModel.setServiceEnabled(true);
            } else {
                terminalInfoModel.setServiceEnabled(false);
            }

            if (dt.substring(212, 213).replace("\u0000","").equals("1")) {
                terminalInfoModel.setRefundEnabled(true);
            } else {
                terminalInfoModel.setRefundEnabled(false);
            }

            if (dt.substring(213, 214).replace("\u0000","").equals("1")) {
                terminalInfoModel.setUserRequest(true);
            } else {
                terminalInfoModel.setUserRequest(false);
            }

            if (dt.substring(214, 215).replace("\u0000","").equals("1")) {
                terminalInfoModel.setTransEnabled(true);
            } else {
                terminalInfoModel.setTransEnabled(false);
            }

            if (dt.substring(215, 216).replace("\u0000","").equals("1")) {
                terminalInfoModel.setRollAccount(true);
            } else {
                terminalInfoModel.setRollAccount(false);
            }

            if (dt.substring(216, 217).replace("\u0000","").equals("1")) {
                terminalInfoModel.setWalletEnabled(true);
            } else {
                terminalInfoModel.setWalletEnabled(false);
            }

            if (dt.substring(217, 218).replace("\u0000","").equals("1")) {
                terminalInfoModel.setTopupEnabled(true);
            } else {
                terminalInfoModel.setTopupEnabled(false);
            }

            if (dt.substring(218, 219).replace("\u0000","").equals("1")) {
                terminalInfoModel.setMultiChargeEnabled(true);
            } else {
                terminalInfoModel.setMultiChargeEnabled(false);
            }

            if (dt.substring(219, 220).replace("\u0000","").equals("1")) {
                terminalInfoModel.setWalletOrgEnabled(true);
            } else {
                terminalInfoModel.setWalletOrgEnabled(false);
            }
            if (dt.substring(220, 221).replace("\u0000","").equals("1")) {
                terminalInfoModel.setPinPadEnabled(true);
            } else {
                terminalInfoModel.setPinPadEnabled(false);
                MyApplication.getInstance().isPinPadEnable = false;
                if (MyApplication.getInstance().pinPad != null && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
                    PinPad.isCanceledLoop = true;
                    MyApplication.getInstance().pinpadStatusMerchant = IBussines.PinpadStatus.Inactive;
                    setPinpadActivationStatus(IBussines.PinpadStatus.Inactive);
                }
            }

            terminalInfoModel.setPcPosMode(0);
            byte[] b;
            b = dt.substring(221, 222).replace("\u0000","").getBytes();
            if (b.length > 0) {
                terminalInfoModel.setPcPosMode(b[0]);
            }

            terminalInfoModel.setPcPosName(dt.substring(222, 233).replace("\u0000",""));
            if (terminalInfoModel.getPcPosName()==null)
            terminalInfoModel.setPcPosName("");

            terminalInfoModel.setPcPosMedia(0);
            b = dt.substring(233, 234).replace("\u0000","").getBytes();
            if (b.length > 0) {
                terminalInfoModel.setPcPosMedia(b[0]);
            }

            if (dt.substring(234, 235).replace("\u0000","").equals("1")) {
                terminalInfoModel.setPcposSharedAccount(true);
            } else {
                terminalInfoModel.setPcposSharedAccount(false);
            }

            if (dt.substring(235, 236).replace("\u0000","").equals("1")) {
                terminalInfoModel.setPcposFreePurchase(true);
            } else {
                terminalInfoModel.setPcposFreePurchase(false);
            }

            if (dt.substring(236, 237).replace("\u0000","").equals("1")) {
                terminalInfoModel.setAckEnable(true);
            } else {
                terminalInfoModel.setAckEnable(false);
            }

            if (dt.substring(237, 238).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSspPurchaseLicence(true);
            } else {
                terminalInfoModel.setSspPurchaseLicence(false);
            }

            if (dt.substring(238, 239).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSspBalanceLicence(true);
            } else {
                terminalInfoModel.setSspBalanceLicence(false);
            }

            if (dt.substring(239, 240).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSspSendBalanceLicence(true);
            } else {
                terminalInfoModel.setSspSendBalanceLicence(false);
            }

            if (dt.substring(240, 241).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSspBillLicence(true);
            } else {
                terminalInfoModel.setSspBillLicence(false);
            }

            if (dt.substring(241, 242).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSspTopupLicence(true);
            } else {
                terminalInfoModel.setSspTopupLicence(false);
            }

            if (dt.substring(242, 243).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSspPinChargeLicence(true);
            } else {
                terminalInfoModel.setSspPinChargeLicence(false);
            }

            if (dt.substring(243, 244).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSspSendChargePinLicence(true);
            } else {
                terminalInfoModel.setSspSendChargePinLicence(false);
            }

            if (dt.substring(244, 245).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSspReportLicence(true);
            } else {
                terminalInfoModel.setSspReportLicence(false);
            }

            if (dt.substring(245, 246).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSspmciLicence(true);
            } else {
                terminalInfoModel.setSspmciLicence(false);
            }

            if (dt.substring(246, 247).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSsptciLicence(true);
            } else {
                terminalInfoModel.setSsptciLicence(false);
            }

            if (dt.substring(247, 248).replace("\u0000","").equals("1")) {
                terminalInfoModel.setSspPlainPanLicence(true);
            } else {
                terminalInfoModel.setSspPlainPanLicence(false);
            }

            if (dt.substring(248, 249).replace("\u0000","").equals("1")) {
                terminalInfoModel.setNfcMana(true);
            } else {
                terminalInfoModel.setNfcMana(false);
            }

            if (dt.substring(249, 250).replace("\u0000","").equals("1")) {
                terminalInfoModel.setNfcRightel(true);
            } else {
                terminalInfoModel.setNfcRightel(false);
            }

            if (dt.substring(250, 251).replace("\u0000","").equals("1")) {
                terminalInfoModel.setMultiAccountEnabled(true);
            } else {
                terminalInfoModel.setMultiAccountEnabled(false);
            }

            if (dt.substring(251, 252).replace("\u0000","").equals("1")) {
                terminalInfoModel.setPurchaseWithIdEnabled(true);
            } else {
                terminalInfoModel.setPurchaseWithIdEnabled(false);
            }

            terminalInfoModel.setSyncTimer(0);
            b = dt.substring(252, 253).replace("\u0000","").getBytes();
            if (b.length > 0) {
                terminalInfoModel.setSyncTimer(b[0]);
            }

            terminalInfoModel.setTmsRetryCount(0);
            b = dt.substring(253, 254).replace("\u0000","").getBytes();
            if (b.length > 0) {
                terminalInfoModel.setTmsRetryCount(b[0]);
            }

            terminalInfoModel.setTaxPurpose(false);
            terminalInfoModel.setTotalInquiry(false);
            b = dt.substring(254, 255).replace("\u0000","").getBytes("Windows-1256");
            if (b.length > 0) {
                String s = String.format("%8s", Integer.toBinaryString(b[0] & 0xFF)).replace(' ', '0');
                if (s.length() > 0){
                terminalInfoModel.setTaxPurpose(s.charAt(7)!='0');
                terminalInfoModel.setTotalInquiry(s.charAt(6)!='0');
                }
                setTotalInquiry(s.charAt(6));
            }else {
                terminalInfoModel.setTaxPurpose(false);
                terminalInfoModel.setTotalInquiry(false);
                setTotalInquiry('0');
            }

            terminalInfoModel.setBin("");
            terminalInfoModel.setMultiPurposeIIN(dt.substring(277, 289).replace("\u0000",""));
            if (terminalInfoModel.getMultiPurposeIIN()==null)
            terminalInfoModel.setMultiPurposeIIN("");
            int offset = 0;
            if (!dt.substring(323, 324).replace("\u0000","").equals("0"))
            offset = 120;
            terminalInfoModel.setUniqueShaparakCode(dt.substring(324+offset, 324+offset+9).replace("\u0000",""));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void setTotalInquiry(char c) {
        SharedPreferences mrc = _context.getSharedPreferences("totalInquiry", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed;
        Ed = mrc.edit();
        Ed.putString("totalInquiry", String.valueOf(c));
        Ed.apply();
        MyApplication.getInstance().isTotalInquiryEnable = c != '0';

    }

    private boolean ParseChargeGroupBuffer(String dt){
        try {
            int count = dt.length()/52;
            byte[] b;
            int offset = 0;
            for (int i = 0; i < count; i++){
                ChargeGroupModel chargeGroupModel = new ChargeGroupModel();
                b = dt.substring(offset,offset+1).replace("\u0000","").getBytes("Windows-1256");
                offset += 1;
                int high = 0;
                if (b.length > 0) {
                    high = b[0] & 0xFF;
                }
                b = dt.substring(offset,offset+1).replace("\u0000","").getBytes("Windows-1256");
                offset += 1;
                int low = 0;
                if (b.length > 0) {
                    low = b[0] & 0xFF;
                }
                chargeGroupModel.setChargeGroupID(256*high+low);
                chargeGroupModel.setChargeType(0);//chargetype : charge = 0 / topup = 1
                chargeGroupModel.setOperatorId(0);
                chargeGroupModel.setTitleFa(dt.substring(offset,offset+20).replace("\u0000",""));
                offset += 20;
                if (chargeGroupModel.getTitleFa().equals("\u0647\u0645\u0631\u0627\u0647 \u0627\u0648\u0644"))
                    chargeGroupModel.setTitleEn("mci");
                else if (chargeGroupModel.getTitleFa().equals("\u0627\u064a\u0631\u0627\u0646\u0633\u0644"))
                    chargeGroupModel.setTitleEn("irancell");
                else if (chargeGroupModel.getTitleFa().equals("\u0631\u0627\u064a\u062a\u0644"))
                    chargeGroupModel.setTitleEn("rightel");
                else if (chargeGroupModel.getTitleFa().equals("\u0633\u0627\u0645\u0627\u0646\u062a\u0644"))
                    chargeGroupModel.setTitleEn("samantel");
                offset += 30;//offset30 title En
                chargeGroupModelList.add(chargeGroupModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean ParseChargeServiceBuffer(String dt){
        try {
            List<ChargeModel> chargeModelList = new ArrayList<>();
            int count = dt.length()/32;
            byte[] b;
            int offset = 0;
            for (int i = 0; i < count; i++){
                ChargeModel chargeModel = new ChargeModel();
                b = dt.substring(offset,offset+1).replace("\u0000","").getBytes("Windows-1256");
                offset += 1;
                int high = 0;
                if (b.length > 0) {
                    high = b[0] & 0xFF;
                }
                b = dt.substring(offset,offset+1).replace("\u0000","").getBytes("Windows-1256");
                offset += 1;
                int low = 0;
                if (b.length > 0) {
                    low = b[0] & 0xFF;
                }
                chargeModel.setChargeID(256*high+low);
                chargeModel.setTitleFa(dt.substring(offset,offset+20).replace("\u0000",""));
                chargeModel.setTitleEn(chargeModel.getTitleFa());
                offset += 20;
                String st = dt.substring(offset,offset+8).replace("\u0000","");
                Integer amount = 0;
                if (st.length() > 0){
                    amount = Integer.parseInt(st);
                }
                chargeModel.setAmount(amount);
                offset += 8;
                b = dt.substring(offset,offset+1).replace("\u0000","").getBytes();
                offset += 1;
                high = 0;
                if (b.length > 0) {
                    high = b[0];
                }
                b = dt.substring(offset,offset+1).replace("\u0000","").getBytes();
                offset += 1;
                low = 0;
                if (b.length > 0) {
                    low = b[0];
                }
                chargeModel.setChargeGroupID(256*high+low);
                chargeModelList.add(chargeModel);
            }
            chargeGroupModelList.get(chargeGroupIndex).setCharges(chargeModelList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean ParsTopupGroupBuffer(String dt){
        try {
            int count = dt.length()/43;
            byte[] b;
            int offset = 0;
            for (int i = 0; i < count; i++) {
                ChargeGroupModel chargeGroupModel = new ChargeGroupModel();
                b = dt.substring(offset, offset + 1).replace("\u0000", "").getBytes("Windows-1256");
                offset += 1;
                int high = 0;
                if (b.length > 0) {
                    high = b[0] & 0xFF;
                }
                b = dt.substring(offset, offset + 1).replace("\u0000", "").getBytes("Windows-1256");
                offset += 1;
                int low = 0;
                if (b.length > 0) {
                    low = b[0] & 0xFF;
                }
                chargeGroupModel.setChargeGroupID(256 * high + low);
                chargeGroupModel.setChargeType(1);////chargetype : charge = 0 / topup = 1
                b = dt.substring(offset, offset + 1).replace("\u0000", "").getBytes();
                offset += 1;
                int operatorId = 0;
                if (b.length > 0) {
                    operatorId = b[0];
                }
                chargeGroupModel.setOperatorId(operatorId);
                chargeGroupModel.setTitleFa(dt.substring(offset, offset + 20).replace("\u0000", ""));
                offset += 20;
                chargeGroupModel.setTitleEn(dt.substring(offset, offset + 20).replace("\u0000", ""));
                offset += 20;
                topupGroupModelList.add(chargeGroupModel);
            }
        }

         catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean ParseTopupServiceBuffer(String dt){
        try {
            List<ChargeModel> topupModelList = new ArrayList<>();
            int count = dt.length()/52;
            byte[] b;
            int offset = 0;
            for (int i = 0; i < count; i++){
                ChargeModel chargeModel = new ChargeModel();
                b = dt.substring(offset,offset+1).replace("\u0000","").getBytes("Windows-1256");
                offset += 1;
                int high = 0;
                if (b.length > 0) {
                    high = b[0] & 0xFF;
                }
                b = dt.substring(offset,offset+1).replace("\u0000","").getBytes("Windows-1256");
                offset += 1;
                int low = 0;
                if (b.length > 0) {
                    low = b[0] & 0xFF;
                }
                chargeModel.setChargeID(256*high+low);
                chargeModel.setTitleFa(dt.substring(offset,offset+20).replace("\u0000",""));
                offset += 20;
                chargeModel.setTitleEn(dt.substring(offset,offset+20).replace("\u0000",""));
                offset += 20;
                String st = dt.substring(offset,offset+8).replace("\u0000","");
                Integer amount=0;
                if (st.length() > 0){
                    amount = Integer.parseInt(st);
                }
                chargeModel.setAmount(amount);
                offset += 8;
                b = dt.substring(offset,offset+1).replace("\u0000","").getBytes();
                offset += 1;
                high = 0;
                if (b.length > 0) {
                    high = b[0];
                }
                b = dt.substring(offset,offset+1).replace("\u0000","").getBytes();
                offset += 1;
                low = 0;
                if (b.length > 0) {
                    low = b[0];
                }
                chargeModel.setChargeGroupID(256*high+low);
                topupModelList.add(chargeModel);
            }
            topupGroupModelList.get(topupGroupIndex).setCharges(topupModelList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    @Override
    public Response ParseMessage(List<IsoMessageField> fields) throws Exception {

        if (fields.size() < 4) {
            throw new Exception("invalid response form switch");
        }
        Response response = super.ParseMessage(fields);
        if (response.getResponseCode() != 0)
            return response;
        for (IsoMessageField field : fields) {
            if (prCode.equals("100008")){
                if (field.getField().equals("60")) {
                    ParseTerminalConfigBuffer(field.getValue());
                }
            } else if (prCode.equals("100000")){
                if (field.getField().equals("60")) {
                    ParseChargeGroupBuffer(field.getValue());
                }
            } else if (prCode.equals("100001")){
                    if (field.getField().equals("60")) {
                        ParseChargeServiceBuffer(field.getValue());
                    }
                } else if (prCode.equals("100020")){
                    if (field.getField().equals("60")) {
                        ParsTopupGroupBuffer(field.getValue());
                    }
                } else if (prCode.equals("100011")){
                        if (field.getField().equals("60")) {
                           ParseTopupServiceBuffer(field.getValue());
                        }
                    }
        }
        return response;
    }

    Response ExceptionHandlerIsoMessage(final Exception ex) {
        new Thread(new Runnable() {
            public void run() {
                CustomLogger.get_Instance().Error(ex);
            }
        });

        Response response = new Response(this._sessionId);
        response.setResponseCode(-1);
        response.setResponseDescription(_context.getResources().getString(R.string.alert_internal_error));
        return response;
    }

    private void setPinpadActivationStatus(IBussines.PinpadStatus pinpadStatusMerchant) {
        Context context = MyApplication.getInstance().context;
        SharedPreferences mrc = context.getSharedPreferences("pinpadStatusMerchant", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed;
        Ed = mrc.edit();
        Ed.putString("pinpadStatusMerchant", pinpadStatusMerchant.toString());
        Ed.apply();
        MyApplication.getInstance().pinpadStatusMerchant = pinpadStatusMerchant;
    }

    private class TopupServise {
        int ID, groupID, ID_1, groupID_1;
        String amount, titleFa, titleEn;
    }

}
