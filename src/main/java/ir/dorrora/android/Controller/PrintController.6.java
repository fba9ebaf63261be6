package ir.dorrora.android.Controller;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import ir.dorrora.android.Framework.CommonHelper.ServiceManager;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.BanksName;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;
import java.io.IOException;

/**
 * Builds printable receipt views for sale, balance and charge transactions.
 */
public class PrintController {

    /**
     * Base text size. Identifier rows use textSize - 1 and the combined PAN row uses textSize - 2.
     */
    int textSize = 8;
    int textSizeBold = 11;
    int textSizeBold_billPayment = 13;
    /**
     * When true, views are built for on-screen display. That gives white-on-black response text, a
     * split PAN row and extra blank padding.
     */
    boolean isForView = false;
    private Context _context;
    private ServiceManager _serviceManager;
    absPrint absPrint;


    /**
     * Response 0 prints success. Both -1 and 104 print the timeout receipt with the pin-failure
     * message, and any other code prints the failed receipt.
     */
    View sale(Transactions transaction, PrintType printType, boolean isPrePrint) throws Exception
    {
        int rspCode = transaction.getSwitchResponseCode();
        switch (rspCode) {
            case (0):
                return saleSuccess(transaction, printType, isPrePrint);

            case (-1):
                return TimeOutTransaction(transaction, isPrePrint, _context.getString(R.string.lbl_charge_pin_fiald_message));
            case (104):
                return TimeOutTransaction(transaction, isPrePrint, _context.getString(R.string.lbl_charge_pin_fiald_message));
            default:
                return FailedTransaction(transaction, printType, isPrePrint);
        }
    }


    View saleSuccess(Transactions transaction, PrintType printType, boolean isPrePrint)
    {
        LinearLayout parentLayout = absPrint.createLinearLayout(1);
        LinearLayout logoLayout = absPrint.createLinearLogo();
        LinearLayout merchentLayout = null;
        LinearLayout thirdPartyIdLayout= null;
        LinearLayout bankcLayout = null;
        LinearLayout PANLayout = null;
        View amountLayout = null;
        LinearLayout refrenceLayout = null;
        LinearLayout settlementLayout = null;
        LinearLayout shenaseLayout = null;

        LinearLayout newlandLayout = null;
        LinearLayout a930Layout = null;
        LinearLayout a920Layout = null;
        // Storage read failures are logged and the receipt is still built.
        try {
            // This row is created only when a third-party request id exists. It is added later
            // only when the third-party completion flag is 1.
            thirdPartyIdLayout = transaction.getThirdPartyRequestId() != null ? absPrint.createLinearOneCol("تراکنش موفق - غیرقطعی", textSize) : null;
            String phonMerchent = (String) InternalStorage.readObject(_context, "MerchantPhonNumber");
            String merchentName = (String) InternalStorage.readObject(_context, "MerchantName");
            merchentLayout = absPrint.createLinearTwoCol(phonMerchent, merchentName);
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessSate", e);
        }
        String serviceName = "";
        try {
            // The stored transaction type is used as an ordinal index into TransactionType. Any
            // failure leaves serviceName empty, so the heading shows only the success word.
            serviceName = _serviceManager.GetServiceName2(TransactionType.values()[transaction.getTransactionType()], printType, transaction.getShenase());
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessState_Pin/serviceName", e);
        }

        String shenase = transaction.getShenase() != null && !TextUtils.isEmpty(transaction.getShenase()) ?
                transaction.getShenase() : "";
        if (!TextUtils.isEmpty(shenase)) {
            // Parts made only of zeros are dropped and the rest are joined by newlines, so
            // "123;000;456" prints as "123" and "456" on two lines. If every part is zeros, the
            // row is still added, with empty text.
            if (shenase.contains(";"))
            {
                String []shenseArray= shenase.split(";");
                String shenaseString="";
                for (String sh:shenseArray) {
                    if(!sh.matches("[0]+"))
                        shenaseString=shenaseString+sh+"\n";
                }
                shenase = shenaseString.trim();
                shenaseLayout = absPrint.createLinearTwoCol(shenase, "شناسه", textSize - 1);

            }
            else {

                // A single id made only of zeros gets no row at all.
                if (!shenase.matches("[0]+"))
                shenaseLayout = absPrint.createLinearTwoCol(shenase.trim(), "شناسه", textSize - 1);

            }

        }
        // Parsing through Double accepts a fractional or exponent form. The fraction is truncated,
        // and integers above 2^53 lose exact digits.
        Double d = Double.valueOf(transaction.getDateTime());
        Long longDate = d.longValue();
        bankcLayout = absPrint.createLinearTwoColRightBold(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(longDate)), serviceName + " موفق", textSize);
        refrenceLayout = absPrint.createLinearTwoCol("مرجع: " + transaction.getReferenceNumber(), "پایانه: " + transaction.getTerminalId(), Color.BLACK, textSize);

        String bankName = "";
        // A missing, blank or one-character bank name is looked up from the first six PAN
        // characters. This needs a PAN of at least six characters. An unknown prefix falls back to
        // the generic card-number label.
        if (transaction.getBank()==null||transaction.getBank().equals(" ")||transaction.getBank().isEmpty()||transaction.getBank().length()<2||transaction.getBank().equalsIgnoreCase("")) {

            BanksName banks = new BanksName();
            bankName = banks.getBankName(transaction.getPan().substring(0, 6));
            if(bankName==null)
            {
                bankName="شماره کارت";
            }
        }
        else {
            bankName = transaction.getBank();
        }

        // "000000000" stands for no card-reader code. It is replaced only when the switch type is
        // not Sep2 and terminal info exists. A null or empty code from the model is treated the
        // same as the placeholder.
        String shaparackCode ="000000000";
        TerminalInfoModel terminalInfoModel ;
        if(MyApplication.getInstance().switchType!= IBussines.SwitchType.Sep2){
            TerminalConfigController config = new TerminalConfigController(MyApplication.getInstance().context);
            terminalInfoModel =config.GetTerminalInfo();
            if(terminalInfoModel!=null)
            {
                shaparackCode=terminalInfoModel.getUniqueShaparakCode();
            }
        }

        // With a code present, the PAN, the bank name (cut to 16 characters) and the code share
        // one row at textSize - 2, which is 6 at the default of 8.
        if(!TextUtils.isEmpty(shaparackCode)&&!shaparackCode.equals("000000000")){
            String shortBankName = bankName.length() > 16 ? bankName.substring(0, 16) : bankName;
            PANLayout = absPrint.createLinearTwoCol(concatTwoStrings(panGenerate(transaction.getPan(), isForView), shortBankName),
                    "کدکارتخوان"+shaparackCode, textSize - 2);
        }
        else
        {
            PANLayout = absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName);

        }

        settlementLayout = absPrint.createLinearTwoCol(generateRefrenceNumber(transaction.getSettelmentNo()), "تسویه");
        amountLayout = createAmount((transaction.getAmount()));
        // This writes the field, not a local, so textSizeBold stays 13 for every later receipt
        // built by this instance.
        if(isPrePrint)
            textSizeBold=textSizeBold_billPayment;
        if (isForView)
            absPrint.createLinearOneCol(generateResponseForThirdParty(transaction), Color.WHITE, textSizeBold).setBackgroundColor(Color.BLACK);
        else
            absPrint.createLinearOneCol(generateResponseForThirdParty(transaction), Color.BLACK, textSizeBold).setBackgroundColor(Color.WHITE);

        absPrint.createLinearTwoCol(checkDigitSerialNumber(transaction.getSerialNumber()), "سریال تراکنش");

        absPrint.createLine();
        absPrint.createEmptyLine();
        // The logo is shown only when pre-printing is off, when building the on-screen view, or
        // after a third-party receipt was already printed.
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore)
            parentLayout.addView(logoLayout);

        parentLayout.addView(merchentLayout);
        if (transaction.getIsCompleteThirdParty() == 1)
            parentLayout.addView(thirdPartyIdLayout);
        if (isPrePrint)
            parentLayout.addView(absPrint.createLinearOneCol("title", _context.getResources().getString(R.string.lbl_reprint), textSize));
        parentLayout.addView(bankcLayout);
        parentLayout.addView(refrenceLayout);
        if (shenaseLayout != null)
            parentLayout.addView(shenaseLayout);
        // The printed copy uses the combined PAN row. The on-screen view shows the PAN with the
        // full bank name, and the code on its own row.
        if (!isForView)
            parentLayout.addView(PANLayout);
        else {
            parentLayout.addView(absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName));
            if (!TextUtils.isEmpty(shaparackCode)&&!shaparackCode.equals("000000000")) {
                parentLayout.addView(absPrint.createLinearTwoCol(shaparackCode, "کد کارتخوان:"));
            }
        }

        // The settlement number appears only on the merchant copy, and only when it is not empty.
        if (printType == PrintType.Merchant) {
            if (!transaction.getSettelmentNo().isEmpty())
                parentLayout.addView(settlementLayout);
        }

        parentLayout.addView(amountLayout);


        // The extra paid amount row appears only for a nonzero value.
        if (transaction.getAffAmount()!=0 )
        {
            View PayAmountView = createAmountAff(transaction.getAffAmount(), "پرداختی");
            parentLayout.addView(PayAmountView);
        }


        // In sale receipts, the extra receipt data goes only on the customer copy.
        if (transaction.getAddReciptData() != null && printType == PrintType.Customer) {
            if (!transaction.getAddReciptData().isEmpty() || transaction.getAddReciptData().length() > 1) {
                View addReciptLayout = generateAddReciptData(transaction.getAddReciptData());
                parentLayout.addView(addReciptLayout);
            }

        }
        parentLayout.addView(generateFooter());

        if (isForView) {
            // Blank padding lines for the on-screen preview of some devices
            newlandLayout = absPrint.createLinearOneCol("", Color.WHITE);
            a930Layout =  absPrint.createLinearOneCol("", Color.WHITE);
            a920Layout =  absPrint.createLinearOneCol("", Color.WHITE);
            if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.Newland) {
                parentLayout.addView(newlandLayout);
            }

            // Each device check is separate, so more than one padding line can be added.
            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().toLowerCase().equals("A930".toLowerCase())) {
                parentLayout.addView(a930Layout);
            }


            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A920")) {
                parentLayout.addView(a920Layout);
            }
        }
        parentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return parentLayout;
    }

    // Appends the last four and then the first six characters of txt1 to txt2
    private String concatTwoStrings(String txt1, String txt2) {
        StringBuilder sb = new StringBuilder(txt2);
        String head = txt1.substring(0, 6);
        String tail = txt1.substring(txt1.length() - 4);

        for (int k = 0; k <= tail.length() - 1; k++)
            sb.append(tail.charAt(k));

        sb.append("**");

        for (int j = 0; j <= head.length() - 1; j++)
            sb.append(head.charAt(j));

        return sb.toString();
    }


    private View generateAddReciptData(String addReciptData) {
        LinearLayout rspLinearLayout = absPrint.createLinearLayout(1);
        rspLinearLayout.addView(absPrint.createLinearOneCol(addReciptData, textSize));
        return rspLinearLayout;
    }

    /**
     * Unlike sale, only 104 counts as a timeout here, so -1 prints the failed receipt.
     */
    View balance(Transactions transaction, PrintType printType, boolean isPrePrint)
    {
        int rspCode = transaction.getSwitchResponseCode();
        if (rspCode == 0) {
            return balanceSuccess(transaction, isPrePrint);
        } else {
            switch (rspCode) {
                case (104):
                    return TimeOutTransaction(transaction, isPrePrint, _context.getString(R.string.lbl_charge_pin_fiald_message));
                default:
                    return FailedTransaction(transaction, printType, isPrePrint);
            }

        }
    }


    View balanceSuccess(Transactions transaction, boolean isPrePrint)
    {
        LinearLayout parentLayout = absPrint.createLinearLayout(1);
        LinearLayout logoLayout = absPrint.createLinearLogo();
        LinearLayout merchentLayout = null;
        LinearLayout dateLayout = null;
        LinearLayout PANLayout = null;
        View amountLayout = null;
        View withdrawAbelLayout = null;
        LinearLayout refrenceLayout = null;


        try {
            String phonMerchent = (String) InternalStorage.readObject(_context, "MerchantPhonNumber");
            String merchentName = (String) InternalStorage.readObject(_context, "MerchantName");
            merchentLayout = absPrint.createLinearTwoCol(phonMerchent, merchentName);
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "ChargeSuccessSate", e);
        }
        String bankName = "";
        if (transaction.getBank()==null||transaction.getBank().equals(" ")||transaction.getBank().isEmpty()||transaction.getBank().length()<2||transaction.getBank().equalsIgnoreCase("")) {

            BanksName banks = new BanksName();
            bankName = banks.getBankName(transaction.getPan().substring(0, 6));
            if(bankName==null)
            {
                bankName="شماره کارت";
            }
        }
        else {
            bankName = transaction.getBank();
        }
        String shaparackCode="000000000";
        TerminalInfoModel terminalInfoModel ;
        if(MyApplication.getInstance().switchType!= IBussines.SwitchType.Sep2){
            TerminalConfigController config = new TerminalConfigController(MyApplication.getInstance().context);
            terminalInfoModel =config.GetTerminalInfo();
            if(terminalInfoModel!=null)
            {
                shaparackCode=terminalInfoModel.getUniqueShaparakCode();
            }
        }


        if(!TextUtils.isEmpty(shaparackCode)&&!shaparackCode.equals("000000000"))
        {
            String shortBankName = bankName.length() > 16 ? bankName.substring(0, 16) : bankName;
            PANLayout = absPrint.createLinearTwoCol(concatTwoStrings(panGenerate(transaction.getPan(), isForView), shortBankName),
                    "کدکارتخوان"+shaparackCode, textSize - 2);
        }
        else
        {
            PANLayout = absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName);

        }



        // The wage and currency note is dropped for a nonzero response. From balance() this method
        // is reached only with 0, so the note is always present on that path.
        String textResponseCode = " " + _context.getResources().getString(R.string.lbl_balance_wage) + _context.getResources().getString(R.string.lbl_Currency) + " ";
        if (transaction.getSwitchResponseCode() != 0) {
            textResponseCode = "";
        }
        LinearLayout stateCodeLayout = null;

        if (isPrePrint)
            stateCodeLayout = absPrint.createLinearOneCol("موجودی" + textResponseCode + " - " + _context.getResources().getString(R.string.lbl_reprint), textSize);
        else
            stateCodeLayout = absPrint.createLinearOneCol("موجودی" + textResponseCode, textSize);

        dateLayout = absPrint.createLinearOneCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transaction.getDateTime()).longValue())), textSize);
        absPrint.createLine();
        absPrint.createLinearTwoCol(checkDigitSerialNumber(transaction.getSerialNumber()), "سریال تراکنش");
        refrenceLayout = absPrint.createLinearTwoCol("مرجع: " + transaction.getReferenceNumber(), "پایانه: " + transaction.getTerminalId(), Color.BLACK, textSize);

        Double d = Double.valueOf(transaction.getDateTime());
        Long longDate = d.longValue();
        absPrint.createLinearTwoCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(longDate)), "تاریخ");
        absPrint.createLinearTwoCol(generateRefrenceNumber(transaction.getReferenceNumber()), "شماره مرجع");
        absPrint.createLinearTwoCol(transaction.getTraceNumber() + "/" + generateRefrenceNumber(transaction.getReferenceNumber()), "پیگیری/مرجع");
        absPrint.createLinearTwoCol(String.valueOf(transaction.getSwitchResponseCode()), transaction.getSwitchResponseDescription());
        amountLayout = createAmount((transaction.getAmount()), "موجودی");
        // The withdrawable row is built and added only for a positive value.
        if (transaction.getWithdrawable() > 0)
        {
            withdrawAbelLayout = createAmount(transaction.getWithdrawable(), "قابل برداشت");
        }



        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore)
            parentLayout.addView(logoLayout);

        parentLayout.addView(merchentLayout);
        parentLayout.addView(stateCodeLayout);
        parentLayout.addView(dateLayout);


        parentLayout.addView(refrenceLayout);
        if (!isForView)
            parentLayout.addView(PANLayout);
        else {
            parentLayout.addView(absPrint.createLinearTwoCol(panGenerate(transaction.getPan(), isForView), bankName));
            if (!TextUtils.isEmpty(shaparackCode)&&!shaparackCode.equals("000000000")) {
                parentLayout.addView(absPrint.createLinearTwoCol(shaparackCode, "کد کارتخوان:"));
            }
        }

        parentLayout.addView(amountLayout);
        if (transaction.getWithdrawable() > 0)
            parentLayout.addView(withdrawAbelLayout);
        // Balance receipts add the extra receipt data for any print type.
        if (transaction.getAddReciptData() != null) {
            if (!transaction.getAddReciptData().isEmpty() || transaction.getAddReciptData().length() > 1) {
                View addReciptLayout = generateAddReciptData(transaction.getAddReciptData());
                parentLayout.addView(addReciptLayout);
            }

        }
        parentLayout.addView(generateFooter());

        if (isForView) {
            // Blank padding line for the on-screen preview
            parentLayout.addView(absPrint.createLinearOneCol("", Color.WHITE));
        }

        return parentLayout;
    }

    /**
     * If the charge group lookup throws, the error is logged and null is returned instead of a
     * view.
     */
    View charge(Transactions transaction, PrintType printType, boolean isPrePrint)
    {
        ChargeGroupModel chargeGroupModel ;
        try {
            ChargeController chargeController=new ChargeController(_context);
            chargeGroupModel= chargeController.GetChargeGroupModelByChargeModelId(transaction.getChargeModelId());
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "charge", e);
            return null;
        }
        int rspCode = transaction.getSwitchResponseCode();
        switch (rspCode) {
            case (0):
                // The charge type chooses between the pin and top-up layouts. For 104 it also
                // chooses which failure message is shown.
                return (chargeGroupModel.getChargeType() == ChargeType.Pin.getValue()) ?
                        ChargeSuccesState_Pin(transaction, chargeGroupModel, isPrePrint) :
                        ChargeSuccesState_Topup(transaction, chargeGroupModel, isPrePrint);
            case (104):
                return TimeOutTransaction(transaction, isPrePrint, (chargeGroupModel.getChargeType() == ChargeType.Pin.getValue()) ?
                        _context.getString(R.string.lbl_charge_pin_fiald_message)
                        :
                        _context.getString(R.string.lbl_charge_topup_fiald_message));
            default:
                return FailedTransaction(transaction, printType, isPrePrint);
        }
    }

}
