/*
 * Two top-up charge kinds with integer codes 0 and 1, each with a Persian Description label that
 * getDescription reads by reflection.
 */
package ir.dorrora.android.Model.TerminalConfigModel;

import ir.dorrora.android.Model.Interface.Description;

public enum ChargeTopupType {
    @Description(name = "عادی")
    Normal(0),

    @Description(name = "شگفت انگیز")
    Amazing(1);

    private int value;

    ChargeTopupType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order for code val and returns the label on the matching
     * enum field, so 1 gives Amazing's label and any code other than 0 or 1 gives an empty string.
     */
    public static String getDescription(int val) {
        for (ChargeTopupType type : ChargeTopupType.values()) {
            if (type.getValue() == val) {
                try {
                    return ChargeTopupType.class.getField(type.name()).getAnnotation(Description.class).name();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
