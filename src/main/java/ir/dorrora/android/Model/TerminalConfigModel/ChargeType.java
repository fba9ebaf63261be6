/*
 * Two charge kinds, Pin with code 0 and Topup with code 1, whose Persian labels live in
 * Description annotations.
 */
package ir.dorrora.android.Model.TerminalConfigModel;

import ir.dorrora.android.Model.Interface.Description;

public enum ChargeType {
    @Description(name = "شارژ معمولی")
    Pin(0),

    @Description(name = "شارژ مستقیم")
    Topup(1);

    private final int value;

    private ChargeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Finds the constant whose getValue equals val and reads the label from its public enum field
     * by reflection; an unmatched code such as -1 falls through to the empty string.
     */
    public static String getDescription(int val) {
        for (ChargeType type : ChargeType.values()) {
            if (type.getValue() == val) {
                try {
                    return ChargeType.class.getField(type.name()).getAnnotation(Description.class).name();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }


}
