package ir.dorrora.android.smartpos;

import ir.dorrora.android.DataAccess.AbstractDAO;

/**
 * Robolectric starts this in place of MyApplication (its "Test" + name rule): each test's app gets a
 * database of its own, as AbstractDAO keeps the connection of the first app in a static field.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        AbstractDAO.db = null;
        super.onCreate();
    }
}
