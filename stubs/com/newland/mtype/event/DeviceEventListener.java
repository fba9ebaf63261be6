// Stand-in for the Newland terminal SDK (com.newland.mtype.event.DeviceEventListener).
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T> {
    void onEvent(T event, Handler handler);

    /** Events go through this handler; null lets them arrive on the module's own thread. */
    Handler getUIHandler();
}
