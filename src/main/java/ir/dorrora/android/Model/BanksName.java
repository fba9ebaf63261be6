/*
 * Maps numeric code strings to Persian display names through a HashMap filled once in the
 * constructor, and getBankName is a plain lookup on it. Each new BanksName rebuilds the whole map.
 */
package ir.dorrora.android.Model;

import java.util.HashMap;

public class BanksName {
    private final HashMap<String, String> Banks = new HashMap<>();
    // Constructor
    public BanksName() {
        Banks.put("10060", "بانک مرکزی");
        Banks.put("636795", "اداره معاملات ریالی بانک مرکزی");
        Banks.put("627961", "صنعت و معدن");
        Banks.put("610433", "ملت");
        Banks.put("589463", "رفاه کارگران");
        Banks.put("628023", "مسکن");
        Banks.put("589210", "سپه");
        Banks.put("603770", "کشاورزی");
        Banks.put("603799", "بانک ملی ایران");
        Banks.put("627353", "تجارت");
        Banks.put("603769", "صادرات ایران");
        Banks.put("627648", "توسعه صادرات ایران");
        Banks.put("627760", "پست بانک");
        Banks.put("502908", "توسعه تعاون");
        Banks.put("628157", "موسسه اعتباری توسعه");
        Banks.put("627488", "کارآفرین");
        Banks.put("622106", "پارسیان");
        Banks.put("627412", "اقتصاد نوین");
        Banks.put("621986", "سامان");
        Banks.put("502229", "پاسارگاد");
        Banks.put("639607", "سرمایه");
        Banks.put("639346", "سینا");
        Banks.put("606373", "بانک قرض الحسنه مهر ایران");
        Banks.put("504706", "شهر");
        Banks.put("636214", "آینده");
        Banks.put("627381", "انصار");
        Banks.put("505416", "گردشگری");
        Banks.put("636949", "ایرانیان");
        Banks.put("502938", "دی");
        Banks.put("505785", "ایران زمین");
        Banks.put("504172", "قرض الصسنه رسالت");
        Banks.put("505809", "خاورمیانه");
        // This code and the one above map to the same name, so a name does not identify a single
        // code.
        Banks.put("585947", "خاورمیانه");
        Banks.put("639599", "قوامین");
        Banks.put("505801", "مالی و اعتباری کوثر");
        Banks.put("606256", "مؤسسه مالی و اعتباری عسکریه");
        Banks.put("581672", "شاپرک");
        Banks.put("581874", "بانک ایران ونزوئلا");
    }

    public String getBankName(String bankCode) {
        // Matches the key string exactly and returns null for any code not put in the constructor,
        // including one with extra digits or spaces, so callers must handle null.
        return Banks.get(bankCode);
    }

}
