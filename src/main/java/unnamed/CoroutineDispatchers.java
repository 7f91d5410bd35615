/*
 * isAlive: an activity that is neither finishing nor destroyed, so a late callback may still touch it.
 */
package unnamed;

import android.app.Activity;

public final class CoroutineDispatchers {
    private CoroutineDispatchers() {
    }

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
