// Stand-in for the PAX terminal SDK (NeptuneLite entry point). A device is not rebuilt: the DAL
// behind it does plain work driven by the stub.* system properties (see SHARED-SPEC.md).
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

public class NeptuneLiteUser {
    private static NeptuneLiteUser instance;
    private static StandInDal dal;

    private NeptuneLiteUser() {
    }

    public static synchronized NeptuneLiteUser getInstance() {
        if (instance == null) {
            instance = new NeptuneLiteUser();
        }
        return instance;
    }

    /** Throws unless stub.device is PAX (the default). */
    public synchronized IDAL getDal(Context context) throws Exception {
        if (!paxAnswers()) {
            throw new Exception("no PAX terminal answers (stub.device=" + System.getProperty("stub.device") + ")");
        }
        if (dal == null) {
            dal = new StandInDal();
        }
        return dal;
    }

    static boolean paxAnswers() {
        return "PAX".equalsIgnoreCase(System.getProperty("stub.device", "PAX"));
    }
}
