/*
 * Checked exception whose message is the RspCode_105 string resource, looked up through
 * MyApplication's context.
 */
package ir.dorrora.android.Framework.Exception;

import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

public class NetworkException extends Exception {
    public NetworkException() {

        super(MyApplication.getInstance().context.getResources().getString(R.string.RspCode_105));
    }
}
