/*
 * Three version states with no attached codes, told apart only by name and ordinal.
 */
package ir.dorrora.android.Model.Enums;

public enum PosVersion {
    Version1, Version2, ResetPassword
}
