package ir.dorrora.android.SDK.A920.Helper;

import com.pax.dal.IDAL;

import ir.dorrora.android.SDK.A920.Intialize;

/**
 * Hands out the PAX DAL that Intialize.Intial stored. Throws while none is stored (no PAX terminal
 * answered), which is what makes MyApplication.makeInstance fall back to Newland.
 */
public class getObject {

    public static IDAL getIDals() {
        if (Intialize.dals == null) {
            throw new IllegalStateException("PAX DAL is not initialised");
        }
        return Intialize.dals;
    }
}
