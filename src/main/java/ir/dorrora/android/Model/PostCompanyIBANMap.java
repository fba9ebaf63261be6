package ir.dorrora.android.Model;

import java.util.HashMap;

/*
این کلاس اطلاعات شماره شبا حساب های پست را مطابق شرکت پرداخت کننده در اختیار ما قرار می دهد
 */
public class PostCompanyIBANMap {

    /**
     * Keys are compared as exact strings. Several keys share the same IBAN, and one key has six
     * digits where the others have five.
     */
    private final HashMap<String, String> IBANs;

    public PostCompanyIBANMap() {
        IBANs = new HashMap<>();
        IBANs.put("34232","IR290560085502000863493001");
        IBANs.put("25253","IR410560080702000863493001");
        IBANs.put("86658","IR210100004101047771208981");
        IBANs.put("11123","IR113300004101047771208981");
        IBANs.put("66645","IR113300004101047771201111");
        IBANs.put("23455","IR210100004101047771208981");
        IBANs.put("34656","IR290560085502000863493001");
        IBANs.put("603770","IR410560080702000863493001");
        IBANs.put("66634","IR113300004101047771208981");
        IBANs.put("12454","IR210100004101047771208981");
        IBANs.put("34333","IR410560080702000863493001");
        IBANs.put("87775","IR290560085502000863493001");
    }

    // به دست آوردن شماره شبای مربوط به هر کلید
    public String getIBAN(String key) {
        // Returns null for any key not listed, including a null key.
        return IBANs.get(key);
    }
}
