/*
 * Two menu groups, Report and Setting, with integer codes 0 and 1.
 */
package ir.dorrora.android.Model.RightMenuModel;

public enum GroupMenu {

    Report(0), Setting(1);
    private final int value;

    GroupMenu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
