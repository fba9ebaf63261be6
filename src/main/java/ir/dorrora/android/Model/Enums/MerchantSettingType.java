/*
 * A single merchant setting constant whose integer code, 0, is read through getValue.
 */
package ir.dorrora.android.Model.Enums;

public enum MerchantSettingType {
    PrintMerchantRecp(0);

    private int value;

    MerchantSettingType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


}
