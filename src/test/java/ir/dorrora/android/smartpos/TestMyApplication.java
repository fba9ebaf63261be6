package ir.dorrora.android.smartpos;

import ir.dorrora.android.JobFixture;

/**
 * Robolectric starts this in place of MyApplication (its "Test" + name rule). Robolectric installs the app anew for
 * each test but keeps the app's statics and threads: they are reset first, as a new install has them.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            JobFixture.newInstallNextTest();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
