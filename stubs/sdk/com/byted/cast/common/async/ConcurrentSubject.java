/*
 * Stand-in for the screen-cast SDK's thread-safe message subject (vendor SDK, not public). The app
 * only posts to it; no observer of the SDK's is here, so a posted message is logged.
 */
package com.byted.cast.common.async;

import android.util.Log;

public class ConcurrentSubject {
    public void notifyObserver(Object message) {
        Log.d("ConcurrentSubject", "notify " + message);
    }
}
