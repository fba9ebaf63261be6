/*
 * Two inquiry kinds with integer codes 1 and 2; no constant has code 0.
 */
package ir.dorrora.android.Model.Enums;

public enum InquiryType {

    Half(1), Finish(2);
    private final int value;

    InquiryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
