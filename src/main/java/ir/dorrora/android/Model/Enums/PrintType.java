/*
 * Receipt kinds with integer codes 0 and 1, each given a Persian label in a Description annotation
 * that getDescription reads by reflection.
 */
package ir.dorrora.android.Model.Enums;

import ir.dorrora.android.Model.Interface.Description;

public enum PrintType {
    @Description(name = "رسید مشتری")
    Customer(0),
    @Description(name = "رسید پذیرنده")
    Merchant(1);

    private int value;

    PrintType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Finds the constant whose code equals val and reads the annotation on the enum field of the
     * same name, so 1 returns Merchant's label; an unknown code such as 5 returns an empty string.
     */
    public static String getDescription(int val) {
        for (PrintType type : PrintType.values()) {
            if (type.getValue() == val) {
                try {
                    return PrintType.class.getField(type.name()).getAnnotation(Description.class).name();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
