// Stand-in helper for the Newland terminal SDK stand-ins (not part of the SDK's surface): hands an
// event to a DeviceEventListener the way the modules do.
package com.newland.mtype.event;

import android.os.Handler;

public final class EventDispatcher {

    private EventDispatcher() {
    }

    /** Posts to the listener's UI handler when it has one, else calls it on the current thread. */
    public static <T> void deliver(final DeviceEventListener<T> listener, final T event) {
        final Handler handler = listener.getUIHandler();
        if (handler == null) {
            listener.onEvent(event, null);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(event, handler);
                }
            });
        }
    }

    /** Starts a daemon thread, as the modules run their searches and inputs off the caller's thread. */
    public static void runInBackground(String name, Runnable work) {
        Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        thread.start();
    }
}
