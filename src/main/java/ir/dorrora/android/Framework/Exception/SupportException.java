/*
 * Checked exception carrying a fixed English network-disconnect message.
 */
package ir.dorrora.android.Framework.Exception;

public class SupportException extends Exception {
    public SupportException() {
        super("Network is disconnect");
    }
}
