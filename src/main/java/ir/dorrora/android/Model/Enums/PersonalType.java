/*
 * Two person kinds with no attached codes, told apart only by name and ordinal.
 */
package ir.dorrora.android.Model.Enums;

public enum PersonalType {
    Merchant,  Supervisor
}
