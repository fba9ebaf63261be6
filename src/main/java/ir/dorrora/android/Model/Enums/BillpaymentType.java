/*
 * Three bill payment kinds, each with a fixed integer code from 0 to 2, read through getValue.
 */
package ir.dorrora.android.Model.Enums;

public enum BillpaymentType {

    Mci(0),Public(1),Other(2);
    private final int value;
    BillpaymentType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
