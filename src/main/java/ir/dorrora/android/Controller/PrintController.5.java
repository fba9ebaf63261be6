package ir.dorrora.android.Controller;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import ir.dorrora.android.Framework.AndroidHelper.SharedPreferenceHelper;
import ir.dorrora.android.Framework.CommonHelper.ServiceManager;
import ir.dorrora.android.Framework.Helper.AmountHelper;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.BanksName;
import ir.dorrora.android.Model.BillType;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds receipt layouts as trees of views from absPrint rows. Each method returns a vertical
 * LinearLayout that is either printed or, when isForView is true, shown on screen, and several
 * rows change between the two.
 */
public class PrintController {

    private Context _context;
    absPrint absPrint;
    int textSize = 8;
    int textSizeBold_billPayment = 13;
    long shaparakSettelmentTotalAmount;
    private ServiceManager _serviceManager;
    boolean isForView = false;


    /**
     * Builds the Shaparak settlement breakdown from the switch response description. The text
     * before the first "@" is printed as the account number. The items are parsed again by
     * cycleShaparakSettelment, and the total printed at the bottom is summed as a side effect of
     * building those rows.
     */
    View printShaparakSettelment(Transactions transactions, boolean isForThirdParty) {

        LinearLayout layout_Base = absPrint.createLinearLayout(LinearLayout.VERTICAL);

        LinearLayout logo = absPrint.createLinearLogo();
        LinearLayout tid = absPrint.createLinearTwoCol(MyApplication.getInstance().posConfig.getTerminalId(), "شماره پایانه");
        LinearLayout debTime = absPrint.createLinearTwoCol(Calender.get_Instance().GetCurrentDateTimeShamsi(), "زمان چاپ");
        LinearLayout shaparakSettelment = absPrint.createLinearOneCol("ریز واریز شاپرک", textSize);
        View lineforSettelment = absPrint.createLine();

        ShaparkSettelmentController shaparkSettelmentController = new ShaparkSettelmentController(_context);

        List<ShaparkSettelmentController.ShaparakSettelmentCycle> cycles = shaparkSettelmentController.GetShaparkCycle(transactions.getSwitchResponseDescription());

        LinearLayout shaparakSettelmentDate = cycles != null ?
                absPrint.createLinearTwoCol(cycles.get(0).getShaparakSettelmentItemsList().get(0).getDateTime(), "تاریخ تسویه")
                : absPrint.createLinearTwoCol("1396/08/09", "تاریخ تسویه");


        LinearLayout shaparakSettelmentAccountNumber;
        if (!transactions.getSwitchResponseDescription().isEmpty()) {
            String[] arrSplit = transactions.getSwitchResponseDescription().split("@");
            String accountNumber = arrSplit[0];
            shaparakSettelmentAccountNumber = absPrint.createLinearTwoCol(accountNumber, "شماره حساب");
        } else {
            shaparakSettelmentAccountNumber = absPrint.createLinearTwoCol("814-8000-1212121212", "شماره حساب");
        }
        LinearLayout hearderReport = absPrint.createLinearTwoCol(String.format(" %1$s", "مبلغ"), "کد رهگیری | تاریخ", Color.WHITE, textSize);
        hearderReport.setBackgroundColor(Color.BLACK);
        LinearLayout reportTitle = absPrint.createLinearOneCol("چرخه واریز دوم", textSize);
        View reportLine = absPrint.createLine();


        // The logo is added only when there is no pre-print, when rendering for the screen, or
        // when the third-party receipt has already been printed. printSerial and
        // billPaymentSuccess follow the same rule.
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            layout_Base.addView(logo);
        }
        layout_Base.addView(tid);
        layout_Base.addView(debTime);
        layout_Base.addView(shaparakSettelment);
        layout_Base.addView(lineforSettelment);
        layout_Base.addView(shaparakSettelmentDate);
        layout_Base.addView(shaparakSettelmentAccountNumber);
        layout_Base.addView(hearderReport);
        // The total must be reset before cycleShaparakSettelment runs, because
        // createShaparakSettelmentitemsView adds every item amount to this field. Without the
        // reset, a second receipt would carry the previous receipt's sum.
        shaparakSettelmentTotalAmount = 0;
        List<View> reportItems = cycleShaparakSettelment(transactions);

        for (View item : reportItems) {
            layout_Base.addView(item);
        }

        layout_Base.addView(reportLine);

        // The total is formatted with US digit grouping, so 1250000 is printed as "1,250,000".
        long longCount = Long.parseLong(String.valueOf(shaparakSettelmentTotalAmount));
        String amount = NumberFormat.getNumberInstance(Locale.US).format(longCount);
        layout_Base.addView(absPrint.createLinearTwoCol(String.format("%1$s %2$s", amount, _context.getResources().getString(R.string.lbl_Currency)), "مجموع"));
        layout_Base.addView(generateFooter());
        // With no pre-print, an empty white row is added after the footer.
        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint) {
            layout_Base.addView(absPrint.createLinearOneCol("", Color.WHITE));
        }
        return layout_Base;
    }

    /**
     * Produces one block per settlement cycle, in the order GetShaparkCycle returns them. Each
     * call adds to shaparakSettelmentTotalAmount, so the caller resets the field first.
     */
    List<View> cycleShaparakSettelment(Transactions transactions) {
        List<View> viewList = new ArrayList<View>();

        ShaparkSettelmentController shaparkSettelmentController = new ShaparkSettelmentController(_context);
        for (ShaparkSettelmentController.ShaparakSettelmentCycle shaparakSettelmentCycle : shaparkSettelmentController.GetShaparkCycle(transactions.getSwitchResponseDescription())) {
            viewList.add(createShaparakSettelmentitemsView(shaparakSettelmentCycle));
        }
        return viewList;
    }

    /**
     * Leading zeros are removed from each amount before it is parsed and grouped, so
     * "000001500000" is added to the total as 1500000 and shown as "1,500,000". The item's date
     * and tracking number are joined with "|" in the other column.
     */
    View createShaparakSettelmentitemsView(ShaparkSettelmentController.ShaparakSettelmentCycle shaparakSettelmentCycle) {

        LinearLayout layout_Base = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout shaparakSettelmentTitle = absPrint.createLinearOneCol(shaparakSettelmentCycle.getCycle(), textSize);
        View line = absPrint.createLine();

        layout_Base.addView(shaparakSettelmentTitle);
        layout_Base.addView(line);
        for (ShaparkSettelmentController.ShaparakSettelmentItems items : shaparakSettelmentCycle.getShaparakSettelmentItemsList()) {
            String amount = AmountHelper.get_Instance().RemoveBeforZero(items.getAmount());
            shaparakSettelmentTotalAmount += Long.parseLong(amount);
            String data = NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(amount));
            layout_Base.addView(absPrint.createLinearTwoCol(data, items.getDateTime() + "|" + items.getTrackNumber()));
        }

        return layout_Base;
    }

    View printSerial() {
        LinearLayout base_layout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout logo = absPrint.createLinearLogo();
        LinearLayout title = absPrint.createLinearOneCol("گزارش اطلاعات دستگاه", textSize);
        LinearLayout date = absPrint.createLinearOneCol(Calender.get_Instance().GetCurrentDateTimeShamsi(), textSize);
        View line = absPrint.createLine();

        LinearLayout dialupNumber = null;
        LinearLayout firstPhoneNumber = null;
        LinearLayout secondPhoneNumber = null;

        String platform;
        // The MTN and MCI networks get APN labels. Any other network type prints its enum name.
        switch (MyApplication.getInstance().networkType) {
            case MTN:
                platform = "APN-MTN";
                break;
            case MCI:
                platform = "APN-MCI";
                break;
            default:
                platform = MyApplication.getInstance().networkType.toString();
                break;
        }
        String connectionSrc = "شبکه";
        // Platform and source are switched to HDLC and modem only when dial-up is configured and
        // no network connection is available. The NII and phone rows are built only in dial-up
        // mode and stay null otherwise, so the isDialUp check below must match this one.
        if (MyApplication.getInstance().isDialUp) {
            if (!CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {
                platform = "HDLC";
                connectionSrc = "مودم";
            }

            // An empty stored value is printed as "------".
            dialupNumber = absPrint.createLinearTwoCol(
                    TextUtils.isEmpty(SharedPreferenceHelper.getInstance(_context).get().getNii())
                            ? "------" : SharedPreferenceHelper.getInstance(_context).get().getNii(), "کد شبکه داده");

            firstPhoneNumber = absPrint.createLinearTwoCol(
                    TextUtils.isEmpty(SharedPreferenceHelper.getInstance(_context).get().getFirstphoneNumber())
                            ? "------" : SharedPreferenceHelper
                            .getInstance(_context).get().getFirstphoneNumber(), "تلفن 1");

            secondPhoneNumber = absPrint.createLinearTwoCol(TextUtils.isEmpty(SharedPreferenceHelper
                    .getInstance(_context).get().getSecondphoneNumber())
                    ? "------" : SharedPreferenceHelper
                    .getInstance(_context).get().getSecondphoneNumber(), "تلفن 2");
        }

        LinearLayout networkPlatfrom = absPrint.createLinearTwoCol(platform, "نوع ارتباط جاری");
        LinearLayout networkConnection = absPrint.createLinearTwoCol(connectionSrc, "اولویت ارتباط");
        LinearLayout terminalID = absPrint.createLinearTwoCol(MyApplication.getInstance().posConfig.getTerminalId(), "شماره پایانه");
        LinearLayout ipSwitch = absPrint.createLinearTwoCol(MyApplication.getInstance().posConfig.getIpSwitch(), "آدرس سرور");
        LinearLayout portSwitch = absPrint.createLinearTwoCol(MyApplication.getInstance().posConfig.getPortSwitch(), "پورت سرور");
        LinearLayout deviceSerial = absPrint.createLinearTwoCol(MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceSerial(), "سریال دستگاه");
        LinearLayout PN = absPrint.createLinearTwoCol(MyApplication.getInstance().PartNumber, "کد محصول");
        LinearLayout SoftWareName = absPrint.createLinearTwoCol("Demo Terminal", "نرم افزار");
        LinearLayout SoftWareVersion = absPrint.createLinearTwoCol(MyApplication.getInstance().VersionNumber, "نسخه");

        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            base_layout.addView(logo);
        }
        base_layout.addView(title);
        base_layout.addView(date);
        base_layout.addView(line);
        base_layout.addView(networkPlatfrom);
        base_layout.addView(networkConnection);
        if (MyApplication.getInstance().isDialUp) {
            base_layout.addView(dialupNumber);
            base_layout.addView(firstPhoneNumber);
            base_layout.addView(secondPhoneNumber);
        }
        base_layout.addView(terminalID);
        base_layout.addView(ipSwitch);
        base_layout.addView(portSwitch);
        base_layout.addView(deviceSerial);
        base_layout.addView(SoftWareName);
        base_layout.addView(SoftWareVersion);
        base_layout.addView(generateFooter());
        return base_layout;
    }

    /**
     * Response code 0 prints the success receipt. Code 104 prints the timeout receipt with the
     * failed-PIN message. Every other code prints the failed receipt.
     */
    View billPayment(Transactions transactions, PrintType printType, boolean isForThirdParty) {
        switch (transactions.getSwitchResponseCode()) {
            case 0:
                return billPaymentSuccess(transactions, isForThirdParty);
            case 104:
                return TimeOutTransaction(transactions, isForThirdParty, _context.getString(R.string.lbl_charge_pin_fiald_message));
            default:
                return FailedTransaction(transactions, printType, isForThirdParty);
        }
    }

    /**
     * The bill type field is split on "@" into the bill id, the payment id, and the phone number,
     * which may be the literal text "null". An optional fourth part holds the bill type number. At
     * least three parts are needed, because the third is read unconditionally.
     */
    View billPaymentSuccess(Transactions transactions, boolean TypeReprint) {

        LinearLayout base_layout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout logo = absPrint.createLinearLogo();
        LinearLayout merchantPhoneNumber = null;

        // If reading the stored merchant data fails, the error is logged and merchantPhoneNumber
        // keeps its null value.
        try {
            merchantPhoneNumber = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), (String) InternalStorage.readObject(_context, "MerchantName"));
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        }


        String rePrintMessage = "";
        if (TypeReprint) {
            rePrintMessage = " - " + _context.getResources().getString(R.string.lbl_reprint);
        }

        String[] explodedBillType = transactions.getBillType().split("@");

        String txt_SpatialTitle = "شماره تلفن";
        LinearLayout billTypeName_LayOut = null;
        //بسته بندی نام نوع قبض - نوع بن
        if (explodedBillType.length == 4) {
            // The fourth field is used here minus one as the BillType ordinal for the service
            // name.
            String serviceName = _serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()], BillType.values()[Integer.parseInt(explodedBillType[3]) - 1]);

            billTypeName_LayOut = absPrint.createLinearOneCol(serviceName + rePrintMessage, textSize);

            if (BillType.values()[Integer.parseInt(explodedBillType[3])] == BillType.Mobile) {
                txt_SpatialTitle = "شماره همراه";
            } else if (BillType.values()[Integer.parseInt(explodedBillType[3])] == BillType.LandLine) {
                txt_SpatialTitle = "شماره تلفن";
            }
        } else {
            String serviceName = _serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]);
            billTypeName_LayOut = absPrint.createLinearOneCol(serviceName + rePrintMessage, textSize);
        }

        View line = absPrint.createLine();

        //  Description
        LinearLayout lay_Description = null;
        if (isForView) {
            lay_Description = absPrint.createLinearOneCol(transactions.getSwitchResponseDescription(), Color.WHITE, textSizeBold_billPayment);
            lay_Description.setBackgroundColor(Color.BLACK);
        } else {
            lay_Description = absPrint.createLinearOneCol(transactions.getSwitchResponseDescription(), Color.BLACK, textSizeBold_billPayment);
            lay_Description.setBackgroundColor(Color.WHITE);


        }


        //  Terminal Id
        LinearLayout lay_TerminalId = absPrint.createLinearTwoCol(transactions.getTerminalId(), "شماره پایانه");

        //  Transaction Serial Number
        LinearLayout lay_Reference = absPrint.createLinearTwoCol(checkDigitSerialNumber(transactions.getSerialNumber()), "سریال تراکنش");


        //  Number Phone
        LinearLayout lay_Spatial = absPrint.createLinearTwoCol(explodedBillType[2], txt_SpatialTitle);

        LinearLayout lay_BillId = absPrint.createLinearTwoCol(explodedBillType[0], "شناسه قبض");


        LinearLayout lay_PaymentId = absPrint.createLinearTwoCol(explodedBillType[1], "شناسه پرداخت");

        // The transaction's own bank name is used when it has at least two characters and is not a
        // single space. Otherwise the name is looked up from the first six digits of the PAN,
        // which needs a PAN of at least six characters. If no bank is found, the generic "card
        // number" label is used.
        String bankName;
        if (!transactions.getBank().equals(" ") && !transactions.getBank().isEmpty() && transactions.getBank().length() >= 2
                && !transactions.getBank().equalsIgnoreCase("") && transactions.getBank() != null) {
            bankName = transactions.getBank();

        } else {
            BanksName banksharable = new BanksName();
            String banksName = banksharable.getBankName(transactions.getPan().substring(0, 6));
            if (banksName != null) {
                bankName = banksName;
            } else {
                bankName = "شماره کارت";
            }
        }

        // "000000000" means no Shaparak code. A real code is fetched from the terminal config only
        // for switches other than Sep2, and only if that config exists.
        String ShaparakCode = "000000000";

        if (MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2) {
            TerminalConfigController tc = new TerminalConfigController(MyApplication.getInstance().context);
            TerminalInfoModel terminalModel = tc.GetTerminalInfo();
            if (terminalModel != null) {
                ShaparakCode = terminalModel.getUniqueShaparakCode();
            }
        }

        LinearLayout lay_PAN;
        if (!TextUtils.isEmpty(ShaparakCode) && !ShaparakCode.equals("000000000")) {
            String bankCard = "کدکارتخوان";
            // the bank name shares the line with the card number, so it is shortened
            String shortBankName = bankName.length() > 16 ? bankName.substring(0, 16) : bankName;
            // With a Shaparak code, the PAN and the bank name share one column and the code takes
            // the label side, so the row uses a smaller text size (6 against the usual 8).
            lay_PAN = absPrint.createLinearTwoCol(concatTwoStrings(panGenerate(transactions.getPan(), isForView), shortBankName),
                    bankCard.concat(ShaparakCode), textSize - 2);
        } else {
            lay_PAN = absPrint.createLinearTwoCol(panGenerate(transactions.getPan(), isForView), bankName);
        }


        LinearLayout lay_TimeStamp = absPrint.createLinearTwoCol("مرجع: " + transactions.getReferenceNumber(), "پایانه: " + transactions.getTerminalId(), Color.BLACK, textSize);

        // The stored date and time may be in decimal form. Going through Double and then long
        // drops the fraction, so "1500.0" is turned into "1500" before the Shamsi conversion.
        Long dateTime = Double.valueOf(transactions.getDateTime()).longValue();
        LinearLayout lay_Date = absPrint.createLinearTwoCol(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(dateTime)), "تاریخ");
        View view = createAmount(transactions.getAmount());

        if (MyApplication.getInstance().prePrintStatus == IBussines.PrePrintStatus.NoPrePrint || isForView || MyApplication.getInstance().isThirdPartyReceiptPrintedBefore) {
            base_layout.addView(logo);
        }
        base_layout.addView(merchantPhoneNumber);
        base_layout.addView(billTypeName_LayOut);
        base_layout.addView(lay_Description);
        base_layout.addView(lay_TimeStamp);


        // The phone row is skipped when that field holds the literal string "null".
        if (!explodedBillType[2].equals("null")) {
            base_layout.addView(lay_Spatial);
        }
        base_layout.addView(lay_BillId);
        base_layout.addView(lay_PaymentId);
        // On paper, the single combined PAN row built above is used. On screen, the PAN and bank
        // name get their own row, and the Shaparak code, if present, gets another.
        if (!isForView) {
            base_layout.addView(lay_PAN);
        } else {
            base_layout.addView(absPrint.createLinearTwoCol(panGenerate(transactions.getPan(), isForView), bankName));
            if (!TextUtils.isEmpty(ShaparakCode) && !ShaparakCode.equals("000000000"))
                base_layout.addView(absPrint.createLinearTwoCol(ShaparakCode, "کد کارتخوان:"));
        }
        base_layout.addView(lay_Date);
        base_layout.addView(view);
        base_layout.addView(generateFooter());

        // In the on-screen layout, blank white rows are appended for Newland devices and for
        // devices named "A930".
        if (isForView) {
            LinearLayout linearOneCol = absPrint.createLinearOneCol("", Color.WHITE);
            final LinearLayout linearOneCol2 = absPrint.createLinearOneCol("", Color.WHITE);
            if (MyApplication.getInstance().terminalInfo.getDeviceBrand() == DeviceType.Newland) {
                base_layout.addView(linearOneCol);
            }

            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A930")) {
                base_layout.addView(linearOneCol2);
            }
        }


        return base_layout;
    }

    /**
     * Builds a header block. Unlike the other layouts, the logo is always added here, with no
     * pre-print check. The copy line shows the description of the given print type.
     */
    View Header(Transactions transactions, PrintType printType, boolean TypeReprint) {
        LinearLayout base_layout = absPrint.createLinearLayout(LinearLayout.VERTICAL);
        LinearLayout logo = absPrint.createLinearLogo();
        LinearLayout merchantName = null, merchantPhonNumber = null;
        try {
            merchantName = absPrint.createLinearOneCol((String) InternalStorage.readObject(_context, "MerchantName"), textSize);
            LinearLayout zipCode = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "ZipCode"), "کد پستی");
            merchantPhonNumber = absPrint.createLinearTwoCol((String) InternalStorage.readObject(_context, "MerchantPhonNumber"), "تلفن");
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccessSate", e);
        }
        String serviceName = "";
        // If the transaction type index has no TransactionType value, or the name lookup fails,
        // the error is logged and the title falls back to an empty service name.
        try {
            serviceName = _serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]);
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ChargeSuccesState_Pin/serviceName", ex);
        }
        LinearLayout lay_Type;
        if (TypeReprint) {
            lay_Type = absPrint.createLinearOneCol(serviceName + " - " + _context.getResources().getString(R.string.lbl_reprint), textSize);
        } else {
            lay_Type = absPrint.createLinearOneCol(serviceName, textSize);
        }
        LinearLayout copy = absPrint.createLinearOneCol(PrintType.getDescription(printType.getValue()), textSize);
        View line = absPrint.createLine();
        base_layout.addView(logo);
        base_layout.addView(merchantName);
        base_layout.addView(merchantPhonNumber);
        base_layout.addView(lay_Type);
        base_layout.addView(copy);
        base_layout.addView(line);

        return base_layout;
    }
}
