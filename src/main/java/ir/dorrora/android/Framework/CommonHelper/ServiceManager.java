/*
 * Builds the display labels for a transaction's service by looking up its menu name in two
 * parallel string-array resources and then adding optional parts. Those parts are a fixed suffix
 * when a merchant group id is present, a PrintType description, a bill title, or charge-product
 * details. Every method repeats the same lookup: each entry of the id array is parsed as an
 * integer and compared with the TransactionType value plus one, and the name at that index is
 * taken. The only state is the Context used to read the resources, so the methods can be called in
 * any order.
 */
package ir.dorrora.android.Framework.CommonHelper;

import android.content.Context;
import android.text.TextUtils;

import ir.dorrora.android.Controller.BillPaymentController;
import ir.dorrora.android.Model.BillType;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeTopupType;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.smartpos.R;

public class ServiceManager
{
    /**
     * Held only to reach the resources; both arrays are read again on every call rather than
     * cached.
     */
    private Context _context;

    public ServiceManager(Context context)
    {
        _context = context;
    }

    /**
     * فقط اسم سرویس
     *
     * @param transactionType
     * @return
     */
    public String GetServiceNameOnly(TransactionType transactionType)
    {
        // The id and name arrays are parallel, so the name array must be at least as long as the
        // id array, or a match at a later index throws ArrayIndexOutOfBoundsException.
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            // Ids are one-based relative to the enum: a TransactionType whose value is 3 matches
            // the entry "4". The loop has no break, so if an id repeats, the last matching name
            // wins. An entry that is not an integer makes parseInt throw NumberFormatException.
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {
                service = serviceName[i];
            }
        }

        // When no id matches, the result stays empty.
        return service;
    }

    /**
     * فقط اسم سرویس
     *
     * @param transactionType
     * @param merchantGroupId
     * @return
     */
    public String GetServiceNameOnly(TransactionType transactionType, String merchantGroupId)
    {
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {
                service = serviceName[i];
            }
        }

        // Both null and empty merchantGroupId leave the name unchanged, because TextUtils.isEmpty
        // treats them alike.
        if (!TextUtils.isEmpty(merchantGroupId))
        {
            service += " شناسه دار";
        }

        return service;
    }

    /**
     * اسم سرویس + "-" + مشتری
     * @param transactionType
     * @return
     */
    public String GetServiceName(TransactionType transactionType)
    {
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {
                service = serviceName[i];
            }
        }

        // The customer-copy description is appended even when no id matched, so an unknown type
        // yields just "-" plus that description.
        return service + "-" + PrintType.getDescription(PrintType.Customer.getValue());
    }

    /**
     * اسم سرویس + "-" + مشتری
     *
     * @param transactionType
     * @param merchantGroupId
     * @return
     */
    public String GetServiceName(TransactionType transactionType, String merchantGroupId)
    {
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {
                service = serviceName[i];
            }
        }

        if (!TextUtils.isEmpty(merchantGroupId))
        {
            service += " شناسه دار";
        }

        // The suffix goes after the merchant-group suffix, giving name, group suffix, "-",
        // customer description.
        service += "-" + PrintType.getDescription(PrintType.Customer.getValue());

        return service;
    }

    /**
     * اسم سرویس + "-" + چاپ رو کاغذ
     *
     * @param transactionType
     * @param printType
     * @return
     */
    public String GetServiceName(TransactionType transactionType, PrintType printType)
    {
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {
                service = serviceName[i];
            }
        }

        // Same as the customer variant, but the caller chooses which PrintType description follows
        // the dash.
        return service + "-" + PrintType.getDescription(printType.getValue());
    }

    /**
     * اسم سرویس
     *
     * @param transactionType
     * @param printType
     * @return
     */
    public String GetServiceName2(TransactionType transactionType, PrintType printType)
    {
        // Unlike GetServiceName with the same arguments, this returns the bare menu name with no
        // print-type part.
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {
                service = serviceName[i];
            }
        }

        return service;
    }

    /**
     * اسم سرویس + "-" + چاپ رو کاغذ
     *
     * @param transactionType
     * @param printType
     * @param merchantGroupId
     * @return
     */
    public String GetServiceName(TransactionType transactionType, PrintType printType, String merchantGroupId)
    {
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {
                service = serviceName[i];
            }
        }

        // The order matters for the printed text: the group suffix comes before the dash and print
        // description.
        if (!TextUtils.isEmpty(merchantGroupId))
        {
            service += " شناسه دار";
        }

        service += "-" + PrintType.getDescription(printType.getValue());

        return service;
    }

    /**
     * اسم سرویس
     *
     * @param transactionType
     * @param printType
     * @param merchantGroupId
     * @return
     */
    public String GetServiceName2(TransactionType transactionType, PrintType printType, String merchantGroupId)
    {
        // Returns the name with only the group suffix and no print-type part.
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {
                service = serviceName[i];
            }
        }

        if (!TextUtils.isEmpty(merchantGroupId))
        {
            service += " شناسه دار";
        }

        return service;
    }

    /**
     * سرویس قبض + "-" + مشتری
     *
     * @param transactionType
     * @param billType
     * @return
     */
    public String GetServiceName(TransactionType transactionType, BillType billType)
    {
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);

        String[] serviceNameBp = _context.getResources().getStringArray(R.array.billpaymentType);

        String service = "";

        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {
                // The bill title is added only inside the match, so with no match the bill part is
                // dropped, but the customer suffix below is still added.
                service = serviceName[i] + " - " + BillPaymentController.getTitleBill(billType.getValue());
            }
        }

        // The dash here has no spaces, unlike the " - " between name and bill title.
        service += "-" + PrintType.getDescription(PrintType.Customer.getValue());

        return service;
    }

    /**
     * اسم سرویس + "-" + چاپ رو کاغذ
     *
     * @param transactionType
     * @param chargeGroupModel
     * @return
     */
    public String GetServiceName(TransactionType transactionType, ChargeGroupModel chargeGroupModel, ChargeTopupType chargeTopupType)
    {
        // The final label depends on the charge group as well as the type, and is built inside the
        // match so that an unmatched type returns an empty string.
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {
                // There are three layouts. Pin charges combine the menu name with a fixed prefix,
                // the group title and the first charge's title, so getCharges() must not be empty.
                // A group whose English title, lowercased and trimmed, equals the fixed operator
                // name shows the charge-type and top-up descriptions on a second line. Any other
                // group drops the top-up part, and chargeTopupType is read only in the second
                // branch. Empty strings fill unused positional slots; for example, the last branch
                // yields " <type> -  <group title> ".
                if (chargeGroupModel.getChargeType() == ChargeType.Pin.getValue())
                    service = String.format("%1$s - %2$s \n %3$s ", "خرید " + serviceName[i], "رسید مشتری", chargeGroupModel.getTitleFa() + " " + chargeGroupModel.getCharges().get(0).getTitleFa());
                else if (chargeGroupModel.getTitleEn().toLowerCase().trim().equals("irancell"))
                    service = String.format("%1$s %2$s \n %3$s %4$s ", "", ChargeType.getDescription(chargeGroupModel.getChargeType()), ChargeTopupType.getDescription(chargeTopupType.getValue()), chargeGroupModel.getTitleFa());
                else
                    service = String.format("%1$s %2$s - %3$s %4$s ", "", ChargeType.getDescription(chargeGroupModel.getChargeType()), "", chargeGroupModel.getTitleFa());
            }
        }

        // An unmatched transaction type returns an empty string even when a charge group is given.
        return service;
    }

    /**
     * اسم سرویس
     *
     * @param transactionType
     * @param chargeGroupModel
     * @return
     */
    public String GetServiceName2(TransactionType transactionType, ChargeGroupModel chargeGroupModel, ChargeTopupType chargeTopupType)
    {
        // Same lookup, but the labels add a fixed success word instead of the receipt wording used
        // by GetServiceName.
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {

                // In the Pin case the menu name takes a fixed prefix and the group and
                // first-charge titles follow, so the charge list must not be empty. The other two
                // branches put the charge-type description first and the success marker second.
                // Only the named-operator branch fills the third slot with the top-up description,
                // which is why chargeTopupType may be null for other groups.
                if (chargeGroupModel.getChargeType() == ChargeType.Pin.getValue())
                    service = String.format("%1$s %2$s %3$s ", "رمز " + serviceName[i], "موفق", chargeGroupModel.getTitleFa() + " " + chargeGroupModel.getCharges().get(0).getTitleFa());
                else if (chargeGroupModel.getTitleEn().toLowerCase().trim().equals("irancell"))
                    service = String.format("%1$s %2$s - %3$s %4$s ", ChargeType.getDescription(chargeGroupModel.getChargeType()), " (موفق)", ChargeTopupType.getDescription(chargeTopupType.getValue()), chargeGroupModel.getTitleFa());
                else
                    service = String.format("%1$s %2$s - %3$s %4$s ", ChargeType.getDescription(chargeGroupModel.getChargeType()), " (موفق)", "", chargeGroupModel.getTitleFa());
            }
        }

        return service;
    }

    /**
     * Produces the shortest charge label, with no receipt or success wording.
     */
    public String GetServiceNameReport(TransactionType transactionType, ChargeGroupModel chargeGroupModel, ChargeTopupType chargeTopupType)
    {
        String[] serivceId = _context.getResources().getStringArray(R.array.dashboard_menu_item_id);
        String[] serviceName = _context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String service = "";
        for (int i = 0; i < serivceId.length; i++)
        {
            if (Integer.parseInt(serivceId[i]) == transactionType.getValue() + 1)
            {

                // For Pin charges the label is just the menu name, a dash and the group plus
                // first-charge titles, so the charge list must not be empty. The other two
                // branches build exactly the same strings as in GetServiceName, each starting with
                // a blank slot.
                if (chargeGroupModel.getChargeType() == ChargeType.Pin.getValue())
                    service = String.format("%1$s - %2$s ", serviceName[i], chargeGroupModel.getTitleFa() + " " + chargeGroupModel.getCharges().get(0).getTitleFa());
                else if (chargeGroupModel.getTitleEn().toLowerCase().trim().equals("irancell"))
                    service = String.format("%1$s %2$s - %3$s %4$s ", "", ChargeType.getDescription(chargeGroupModel.getChargeType()), ChargeTopupType.getDescription(chargeTopupType.getValue()), chargeGroupModel.getTitleFa());
                else
                    service = String.format("%1$s %2$s - %3$s %4$s ", "", ChargeType.getDescription(chargeGroupModel.getChargeType()), "", chargeGroupModel.getTitleFa());
            }
        }

        // As with the other variants, this stays empty when no id in the resource matches the type
        // value plus one.
        return service;
    }
}
