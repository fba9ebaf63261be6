/*
 * Unchecked exception whose message is the localized invalid-bill-id alert, read through
 * MyApplication's context.
 */
package ir.dorrora.android.Framework.Exception;

import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

public class InValidBillIdException extends RuntimeException {
    public InValidBillIdException() {
        super(MyApplication.getInstance().context.getString(R.string.alert_invalid_billid));
    }
}
