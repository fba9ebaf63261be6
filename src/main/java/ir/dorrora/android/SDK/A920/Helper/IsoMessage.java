/*
 * Declares an empty public class that has no fields or methods.
 */
package ir.dorrora.android.SDK.A920.Helper;

public class IsoMessage {

}
