/*
 * Single callback with no arguments and no result, named callbackReturn.
 */
package ir.dorrora.android.Interface;

public interface MyCallbackClass {
    void callbackReturn();
}
