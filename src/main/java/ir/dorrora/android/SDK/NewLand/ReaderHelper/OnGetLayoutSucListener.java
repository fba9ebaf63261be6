package ir.dorrora.android.SDK.NewLand.ReaderHelper;

/**
 * Told when PinInputDialog has taken the key layout of the PIN pad.
 */
public interface OnGetLayoutSucListener {
    void onSuc();
}
