package ir.dorrora.android.SDK.NewLand.ReaderHelper;

/**
 * Callbacks of PinInputDialog.
 */
public interface OnPinDialogListener {
    /**
     * A PIN digit was entered or removed; len is the digits entered so far.
     */
    void OnPinInput(int len);

    /**
     * The dialog has been created and shown.
     */
    void OnCreateOver();
}
