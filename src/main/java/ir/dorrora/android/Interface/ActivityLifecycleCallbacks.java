package ir.dorrora.android.Interface;

import android.app.Activity;
import android.os.Bundle;

/**
 * Life-cycle events of the app's screens; BaseActivity reports its own start through
 * onActivityStarted.
 */
public interface ActivityLifecycleCallbacks {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
