/*
 * Trace logging for the lifecycle callbacks of the application.
 */
package unnamed;

import android.util.Log;

public final class Logger2 {
    private static final String TAG = "TopGo";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
