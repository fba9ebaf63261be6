/*
 * Single-method callback that takes one String, passed to showMagMessage.
 */
package ir.dorrora.android.Interface;

public interface MagCallbackError {
    void showMagMessage(String Message);

}
