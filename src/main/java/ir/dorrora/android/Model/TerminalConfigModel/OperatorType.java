/*
 * Mobile operator constants with integer codes 65 to 72. The four constants with a _topup suffix
 * reuse the Description labels of the first four, and only those first four carry AdditionalData
 * text. Both getDescription and getAdditionalData find a constant by code and read its annotations
 * by reflection through the matching enum field, returning an empty string when nothing matches.
 * getEnumByName instead maps a name to a constant and falls back to mci.
 */
package ir.dorrora.android.Model.TerminalConfigModel;

import ir.dorrora.android.Model.Interface.AdditionalData;
import ir.dorrora.android.Model.Interface.Description;

public enum OperatorType {
    @AdditionalData(name = "کد دستوری شارژ    # رمز شارژ #* 140 *")
    @Description(name = "همرا اول")
    mci(65),

    @AdditionalData(name = "کد دستوری شارژ اعتباری:   #رمز شارژ*141*\nکد دستوری شارژ دائمی:     #رمز شارژ*130*")
    @Description(name = "ایرانسل")
    irancell(66),

    @AdditionalData(name = "کد دستوری شارژ     # رمز شارژ * 141 *")
    @Description(name = "رایتل")
    rightel(67),

    @AdditionalData(name = "کد دستوری شارژ     # رمز شارژ * 141 *")
    @Description(name = "سامانتک")
    samantel(68),

    /**
     * The topup constants sit four codes above the plain ones with the same label, so 65 and 69
     * both yield one string from getDescription.
     */
    @Description(name = "همرا اول")
    mci_topup(69),

    @Description(name = "ایرانسل")
    irancell_topup(70),

    @Description(name = "رایتل")
    rightel_topup(71),

    @Description(name = "سامانتک")
    samanTel_topup(72);

    private final int value;

    OperatorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Compares val with each constant's name after trimming and lowercasing both, so "
     * SAMANTEL_TOPUP " returns samanTel_topup; a name with no match returns mci, and a null val
     * throws NullPointerException.
     */
    public static OperatorType getEnumByName(String val) {
        for (OperatorType type : OperatorType.values()) {
            if (String.valueOf(type).trim().toLowerCase().equals(val.trim().toLowerCase())) {
                return type;
            }
        }
        return mci;
    }

    /**
     * Every constant carries a Description, so a matched code always returns a label; a code
     * outside 65 to 72, such as 10, returns an empty string.
     */
    public static String getDescription(int val) {
        for (OperatorType type : OperatorType.values()) {
            if (type.getValue() == val) {
                try {
                    return OperatorType.class.getField(type.name()).getAnnotation(Description.class).name();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }


    public static String getAdditionalData(int val) {
        for (OperatorType type : OperatorType.values()) {
            if (type.getValue() == val) {
                try {
                    // topup operators carry no AdditionalData annotation
                    AdditionalData additionalData = OperatorType.class.getField(type.name()).getAnnotation(AdditionalData.class);
                    // Codes 69 to 72 end here and return empty, the same result an unmatched code
                    // like 10 gives below.
                    if (additionalData == null) {
                        return "";
                    }
                    return additionalData.name();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
