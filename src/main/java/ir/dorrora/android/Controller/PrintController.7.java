package ir.dorrora.android.Controller;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import ir.dorrora.android.Framework.CommonHelper.ServiceManager;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.BanksName;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeTopupType;
import ir.dorrora.android.Model.TerminalConfigModel.OperatorType;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;
import java.io.IOException;

/**
 * Builds receipt views for charge and failed transactions, for the paper printer or, when
 * isForView is set, for the screen. absPrint and _context must be set before any builder runs.
 */
public class PrintController {

    private Context _context;
    private ServiceManager _serviceManager;
    absPrint absPrint;
    /**
     * Base text size. Builders derive from it, e.g. 8-2=6 for the dense card row and 8+2=10 for
     * the pin row.
     */
    int textSize = 8;
    /**
     * Screen mode swaps colours, giving white text on black instead of black on white, and splits
     * the card row in two.
     */
    boolean isForView = false ;

    View ChargeSuccesState_Topup(Transactions transaction , ChargeGroupModel chargeGroup , boolean isReprint) {
        
        LinearLayout linearPrint = absPrint.createLinearLayout(Gravity.CENTER_HORIZONTAL);
        LinearLayout linearPrint_Logo = absPrint.createLinearLogo();
        LinearLayout linearMerchant = null;
        // If either storage read fails, the merchant row stays null. The failure is only logged
        // and building continues.
        try {
            linearMerchant = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), (String) InternalStorage.readObject(_context, "MerchantName"));
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        }
        String serviceTyp = "";
        try{
            // Transaction and topup types are stored as enum ordinals. An out-of-range index
            // throws here and leaves the service name empty.
            serviceTyp = _serviceManager.GetServiceName2(TransactionType.values()[transaction.getTransactionType()], chargeGroup, ChargeTopupType.values()[transaction.getChargeTopupTypeId()]);
        }catch (Exception ex){
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccesState_Pin/serviceName", ex);
        }

        LinearLayout linearPartService = absPrint.createLinearOneCol(serviceTyp,textSize);

        LinearLayout linearPartTerminalInfo_Reference = absPrint.createLinearTwoCol(transaction.getTerminalId(), "شماره پایانه");

        String bankName = "";
        // The stored bank name is used only if it is not a single space and has at least two
        // characters. Otherwise the name is looked up from the first six card digits, with a
        // generic card-number label as the last fallback.
        if (!transaction.getBank().equals(" ") && !transaction.getBank().isEmpty() && transaction.getBank().length() >= 2 && !transaction.getBank().equalsIgnoreCase("") && transaction.getBank() != null ) {
            bankName = transaction.getBank();
        } else {
            // Needs a card number of at least six characters.
            bankName = new BanksName().getBankName(transaction.getPan().substring(0, 6));
            if (bankName == null)
                bankName = "شماره کارت";
        }


        LinearLayout linearPartCardNumberAndPrice ;

        // the unique Shaparak code is only looked up outside the Sep2 switch
        TerminalInfoModel terminalInfoModel;

        String shaparakCode;

        if ( MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2 ){

            TerminalConfigController terminalConfigController = new TerminalConfigController(MyApplication.getInstance().context);

            terminalInfoModel = terminalConfigController.GetTerminalInfo();

            if (terminalInfoModel != null)
                shaparakCode =  terminalInfoModel.getUniqueShaparakCode();
            else
                shaparakCode = "000000000";
        }else{
            shaparakCode = "000000000";
        }

        // Nine zeros mean no card-reader code. This is always the case on the Sep2 switch or when
        // no terminal info is stored.
        if (!TextUtils.isEmpty(shaparakCode) && ! shaparakCode.equals("000000000")){

            String shortBankName = bankName;
            // The bank name shares a column with the card number, so it is cut to 16 characters. A
            // 20-character name keeps its first 16.
            if ( bankName.length() > 16 )
                shortBankName = bankName.substring(0,16);

            // On paper, the card number, bank and reader code fit in one row at text size 6.
            linearPartCardNumberAndPrice = absPrint.createLinearTwoCol(concatTwoStrings(panGenerate(transaction.getPan(),isForView),shortBankName), "کدکارتخوان"+shaparakCode, textSize-2);
        } else {
            linearPartCardNumberAndPrice = absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName);
        }

        LinearLayout linearPartReferenceId = generateRefrenceWithTrace(transaction.getReferenceNumber(),transaction.getTraceNumber());

        // The timestamp is parsed as a double and truncated to a whole number before conversion to
        // the Shamsi date.
        Long strDate = Double.valueOf(transaction.getDateTime()).longValue();
        LinearLayout linearPartDate = absPrint.createLinearTwoCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(strDate.longValue())), "تاریخ");

        if (transaction.getReferenceNumber()!=null)
            transaction.setReferenceNumber(transaction.getReferenceNumber());

        LinearLayout linearPartTerminalId = absPrint.createLinearTwoCol("مرجع: " + transaction.getReferenceNumber(), "پایانه: "+transaction.getTerminalId() , Color.BLACK, textSize);

        String phonHamrah = transaction.getPhoneNumber();
        // The mask is computed on every call, not only for reprints, so the phone number needs at
        // least 8 characters. For example, 09121234567 becomes 09121-**-4567.
        String maskedPhone = phonHamrah.substring(0,5)+"-**-"+phonHamrah.substring(8);
        if(isReprint)
            phonHamrah = maskedPhone;
        LinearLayout linearPartPhone = absPrint.createLinearTwoCol(phonHamrah, "شماره همراه");

        View linearPartChargeAmount = null;
        linearPartChargeAmount = createAmount(transaction.getAmount());

        View linearPartSerialNumber = absPrint.createLinearTwoCol(checkDigitSerialNumber(transaction.getSerialNumber()), "سریال تراکنش");

        View linearPartBody;
        if(isForView)
            linearPartBody = absPrint.createLinearOneCol(transaction.getSwitchResponseDescription(), Color.WHITE);
        else
            linearPartBody = absPrint.createLinearOneCol(transaction.getSwitchResponseDescription(), Color.BLACK);

        if(isForView)
            linearPartBody.setBackgroundColor(Color.BLACK);
        else
            linearPartBody.setBackgroundColor(Color.WHITE);

        // The logo row appears only without pre-print, on screen, or once a third-party receipt
        // has already been printed.
        if( MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore)
            linearPrint.addView(linearPrint_Logo);
        linearPrint.addView(linearMerchant);

        if (isReprint)
            linearPrint.addView(
                    absPrint.createLinearOneCol(_context.getResources().getString(R.string.lbl_reprint),textSize)
            );

        linearPrint.addView(linearPartService);

        linearPrint.addView(linearPartTerminalId);


        // On screen, the card number and bank get their own row, and the reader code is added as a
        // separate row only when one is set.
        if (!isForView)
                linearPrint.addView(linearPartCardNumberAndPrice);
        else {
                linearPrint.addView(absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName));
                if (!TextUtils.isEmpty(shaparakCode) && ! shaparakCode.equals("000000000"))
                    linearPrint.addView(absPrint.createLinearTwoCol(shaparakCode,"کد کارتخوان:"));
        }

        linearPrint.addView(linearPartDate);

        linearPrint.addView(linearPartPhone);
        linearPrint.addView(linearPartChargeAmount);

        // The paid-amount row appears only when it is non-zero and differs from the charge amount.
        if (transaction.getAffAmount() != 0 && transaction.getAffAmount() != transaction.getAmount())
            linearPrint.addView(createAmountAff(transaction.getAffAmount(), "پرداختی"));
        linearPrint.addView(generateFooter());

        // Screen padding adds one blank row for a Newland brand and one for an A930 device name.
        // The name is compared case-insensitively.
        if(isForView){
            LinearLayout linearPart = absPrint.createLinearOneCol("", Color.WHITE);

            LinearLayout linearPart2 = absPrint.createLinearOneCol("", Color.WHITE);

            if ( MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.Newland )
                linearPrint.addView(linearPart);

            if ( MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().toLowerCase().equals("A930".toLowerCase()) )
                linearPrint.addView(linearPart2);
        }

        return linearPrint;

    }

    /**
     * Builds the receipt for a charge sold as a pin.
     */
    View ChargeSuccesState_Pin(Transactions transaction, ChargeGroupModel chargeGroup, boolean isReprint) {
        
        String ChargePlus = "";
        // The operator's English title, lower-cased, must equal an OperatorType constant name, or
        // valueOf throws and the receipt is not built.
        OperatorType value = OperatorType.valueOf(chargeGroup.getTitleEn().toLowerCase());
        ChargePlus = OperatorType.getAdditionalData(value.getValue());
        LinearLayout linearPrint = absPrint.createLinearLayout(Gravity.CENTER_HORIZONTAL);
        LinearLayout linearPrint_Logo = absPrint.createLinearLogo();
        LinearLayout linearMerchant = null;
        try {
            linearMerchant = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), (String) InternalStorage.readObject(_context, "MerchantName"));
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        }
        String serviceTyp = "";
        try{
            // Pin charges always take the Normal topup type.
            serviceTyp = _serviceManager.GetServiceName2(TransactionType.values()[transaction.getTransactionType()], chargeGroup, ChargeTopupType.Normal);
        }catch (Exception ex){
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccesState_Pin/serviceName", ex);
        }

        LinearLayout linearPartService = absPrint.createLinearOneCol(serviceTyp ,textSize-2);

        View linearPartLine = absPrint.createLine();
        String str = decryptePincharge(transaction.getPin());
        // Only the arrival of the pin is logged, never its value.
        CustomLogger.get_Instance().Debug("action", "pin charge received");
        // Without a stored length, the whole decoded value is shown. Otherwise only its last
        // characters are kept: a 16-character value with length 12 shows characters 5 to 16. The
        // stored length must not exceed the decoded length.
        int chargeLen = str.length();
        if( transaction.getPinChargeLen() != 0 )
            chargeLen = transaction.getPinChargeLen();

        String actuallstr = str.substring(str.length() - chargeLen);

        LinearLayout linearPartPinChargeField;
        if (isForView) {
            // The pin row is printed larger, at text size 10.
            linearPartPinChargeField = absPrint.createLinearTwoCol(actuallstr, "رمز شارژ", Color.WHITE, textSize + 2);
            linearPartPinChargeField.setBackgroundColor(Color.BLACK);
        }
        else {
            linearPartPinChargeField = absPrint.createLinearTwoCol(actuallstr, "رمز شارژ", Color.BLACK, textSize + 2);
            linearPartPinChargeField.setBackgroundColor(Color.WHITE);
        }

        String bankName = "";
        if (!transaction.getBank().equals(" ") && !transaction.getBank().isEmpty() && transaction.getBank().length() >= 2 && !transaction.getBank().equalsIgnoreCase("") && transaction.getBank() != null ) {
            bankName = transaction.getBank();
        } else {
            bankName = new BanksName().getBankName(transaction.getPan().substring(0, 6));
            if (bankName == null)
                bankName = "شماره کارت";
        }

        LinearLayout linearPartCardNumberAndPrice;

        // the unique Shaparak code is only looked up outside the Sep2 switch
        TerminalInfoModel terminalInfoModel;

        String shaparakCode;

        if ( MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2 ){

            TerminalConfigController terminalConfigController = new TerminalConfigController(MyApplication.getInstance().context);

            terminalInfoModel = terminalConfigController.GetTerminalInfo();

            if (terminalInfoModel != null)
                shaparakCode =  terminalInfoModel.getUniqueShaparakCode();
            else
                shaparakCode = "000000000";
        }else{
            shaparakCode = "000000000";
        }


        if (!TextUtils.isEmpty(shaparakCode) && ! shaparakCode.equals("000000000")){

            String shortBankName = bankName;
            if ( bankName.length() > 16 )
                shortBankName = bankName.substring(0,16);

            linearPartCardNumberAndPrice = absPrint.createLinearTwoCol(concatTwoStrings(panGenerate(transaction.getPan(),isForView),shortBankName), "کدکارتخوان"+shaparakCode, textSize-2);
        } else {
            linearPartCardNumberAndPrice = absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName);
        }



        LinearLayout linearPartTerminalInfo_Reference = absPrint.createLinearTwoCol("مرجع: " + transaction.getReferenceNumber(), "پایانه: "+transaction.getTerminalId() , Color.BLACK, textSize);



        Long strDate = Double.valueOf(transaction.getDateTime()).longValue();
        LinearLayout linearPartDate = absPrint.createLinearTwoCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(strDate.longValue())), "تاریخ");

        if (transaction.getReferenceNumber()!=null)
            transaction.setReferenceNumber(transaction.getReferenceNumber());

        View linearPartChargeAmount;
            linearPartChargeAmount = createAmount(transaction.getAmount());

        View linearPartSerialNumber = absPrint.createLinearTwoCol(checkDigitSerialNumber(transaction.getSerialNumber()), "سریال تراکنش");

        LinearLayout linearServiceCharge = absPrint.createLinearOneCol(ChargePlus, textSize);

        String serialCharge = "";
        LinearLayout lin3 =null;
        // Any exception from the getter leaves the serial empty, and the charge-serial row is then
        // left out.
        try{
            serialCharge = transaction.getSerialCharge();
        }catch (Exception ex){

        }
        if(!TextUtils.isEmpty(serialCharge))
            lin3= absPrint.createLinearTwoCol(serialCharge, "سریال شارژ");

        // Same logo rule as for topup receipts.
        if( MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore)
            linearPrint.addView(linearPrint_Logo);
        linearPrint.addView(linearMerchant);


        if (isReprint)
                linearPrint.addView(
                        absPrint.createLinearOneCol("چاپ مجدد",textSize)
                );

        linearPrint.addView(linearPartService);

        linearPrint.addView(linearPartLine);

        linearPrint.addView(linearServiceCharge);

        if (lin3 != null)
            linearPrint.addView(lin3);

        linearPrint.addView(linearPartPinChargeField);
        linearPrint.addView(linearPartTerminalInfo_Reference);

        if ( !isForView )
            linearPrint.addView(linearPartCardNumberAndPrice);
        else{
            linearPrint.addView(absPrint.createLinearTwoCol(panGenerate(transaction.getPan(),isForView), bankName));
            if (  !TextUtils.isEmpty(shaparakCode) && ! shaparakCode.equals("000000000") )
                linearPrint.addView(absPrint.createLinearTwoCol(shaparakCode,"کد کارتخوان:"));
        }

        linearPrint.addView(linearPartDate);
        linearPrint.addView(linearPartChargeAmount);

        if(transaction.getAffAmount() != 0 && transaction.getAffAmount() != transaction.getAmount())
            linearPrint.addView(createAmountAff(transaction.getAffAmount(), "پرداختی"));

        linearPrint.addView(generateFooter());

        if(isForView){
            LinearLayout linearPart = absPrint.createLinearOneCol("", Color.WHITE);

            LinearLayout linearPart2 = absPrint.createLinearOneCol("", Color.WHITE);

            if ( MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.Newland )
                linearPrint.addView(linearPart);

            if ( MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A930") )
                linearPrint.addView(linearPart2);
        }

        return linearPrint;

    }

    /**
     * Builds the receipt for a failed transaction. Here the merchant row is only added when the
     * storage read succeeded.
     */
    View FailedTransaction(Transactions transaction, PrintType serviceTyp, boolean isReprint) {
        LinearLayout linearPrint = absPrint.createLinearLayout(Gravity.CENTER_HORIZONTAL);
        LinearLayout linearPrint_Logo = absPrint.createLinearLogo();
        LinearLayout linearMerchant = null;
        try {
            linearMerchant = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), (String) InternalStorage.readObject(_context, "MerchantName"));
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        }

        // This call is not wrapped, so an exception here, including an out-of-range type ordinal,
        // aborts the whole receipt.
        String serviceType = _serviceManager.GetServiceName2(TransactionType.values()[transaction.getTransactionType()], serviceTyp);

        View linaerLine = absPrint.createLine();
        LinearLayout linearPartService;
        // The service title gets the failure suffix. The payment-ID variant is used whenever a
        // shenase is present.
        if(isForView)
            if(transaction.getShenase()!=null && !TextUtils.isEmpty(transaction.getShenase()))
                linearPartService = absPrint.createLinearOneCol(serviceType + " " +"شناسه\u200cدار نا"+"موفق",Color.WHITE,textSize+2);
            else
                linearPartService = absPrint.createLinearOneCol(serviceType + " " + "نا"+"موفق",Color.WHITE,textSize+2);
        else {
            if (transaction.getShenase() != null && !TextUtils.isEmpty(transaction.getShenase()))
                linearPartService = absPrint.createLinearOneCol(serviceType + " " +"شناسه\u200cدار نا"+"موفق",Color.BLACK,textSize+2);
            else
                linearPartService = absPrint.createLinearOneCol(serviceType + " " + "نا"+"موفق",Color.BLACK,textSize+2);
        }

        if(isForView){
            linearPartService.setBackgroundColor(Color.BLACK);
        } else {
            linearPartService.setBackgroundColor(Color.WHITE);
        }



        if ( MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore)
            linearPrint.addView(linearPrint_Logo);
        if(linearMerchant != null)
            linearPrint.addView(linearMerchant);


        if (isReprint){
            String reprint_lbl = "";
                reprint_lbl = _context.getResources().getString(R.string.lbl_reprint);

            linearPrint.addView(
                    absPrint.createLinearOneCol(reprint_lbl,textSize)
            );
        }

        linearPrint.addView(linearPartService);

        generateFialedResponseCode(transaction);

        linearPrint.addView(generateTransactionFailedBody(transaction));
        linearPrint.addView(generateFooter());

        // On screen, two blank rows are always appended, whatever the device brand.
        if(isForView){
            LinearLayout linearPart = absPrint.createLinearOneCol("", Color.WHITE);

            LinearLayout linearPart2 = absPrint.createLinearOneCol("", Color.WHITE);

            LinearLayout linearPart3 = absPrint.createLinearOneCol("", Color.WHITE);

            LinearLayout linearPart4 = absPrint.createLinearOneCol("", Color.WHITE);

                linearPrint.addView(linearPart);

                linearPrint.addView(linearPart2);
        }

        return linearPrint;

    }
}
