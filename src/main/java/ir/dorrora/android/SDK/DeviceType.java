/*
 * Device families that Factory.Get switches on to pick SDK implementations.
 */
package ir.dorrora.android.SDK;

public enum DeviceType {
    PAX,Pl200,Newland
}
