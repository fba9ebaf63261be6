package ir.dorrora.android.Framework.Helper;

import java.util.UUID;

public class GuidHelper {

    private static GuidHelper _instance;

    public static GuidHelper getInstance() {
        if (_instance == null) {
            _instance = new GuidHelper();
        }
        return _instance;
    }

    private GuidHelper() {
    }

    /**
     * A new random id for one transaction; it keys the transaction, its reversal and settlement.
     */
    public String GenerateSession() {
        return UUID.randomUUID().toString();
    }
}
