/*
 * Holds a flag, a long id and three strings as private fields, with no methods declared.
 */
package ir.dorrora.android.Model.TerminalConfigModel;

public class MultiPurposeModel {
    private boolean hasParam;
    private long id;
    private String paramTtitle;
    private String posTitle;
    private String serviceCode;
}
