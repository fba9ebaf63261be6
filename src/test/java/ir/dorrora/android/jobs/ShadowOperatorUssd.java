package ir.dorrora.android.jobs;

import android.os.Handler;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The mobile operator behind the terminal's SIM, for the tests: a USSD request is answered on the
 * caller's handler with the text the operator shows, "&lt;label&gt;: &lt;number without its 0&gt;".
 */
@Implements(TelephonyManager.class)
public class ShadowOperatorUssd extends ShadowTelephonyManager {
    /** The SIM's own number, as the operator tells it. */
    static String simNumber = "9351234567";
    /** How long the operator takes to answer. */
    static long replyMillis = 0;

    @RealObject
    private TelephonyManager telephonyManager;

    @Implementation
    protected void sendUssdRequest(final String ussdRequest, final TelephonyManager.UssdResponseCallback callback, Handler handler) {
        handler.postDelayed(() -> callback.onReceiveUssdResponse(telephonyManager, ussdRequest, "شماره شما: " + simNumber), replyMillis);
    }
}
