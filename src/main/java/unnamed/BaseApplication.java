/*
 * Counts started activities through the lifecycle callbacks. When an activity stops, it keeps the
 * websocket in step with whether any activity is still started, but only if websockets are enabled
 * on the application instance.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.bytedance.topgo.TopGoApplication;

public abstract class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it equals the number of
     * activities that have started and not yet stopped.
     */
    public int startedActivityCount;

    public final boolean hasStartedActivities() {
        // A positive count means some activity is still started. For example, going from activity
        // A to B starts B before A stops, so the count is 1 when A stops.
        boolean hasStarted = this.startedActivityCount > 0;
        Logger2.log("du1");
        return hasStarted;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Logger2.log("du1");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        Logger2.log("du1");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        Logger2.log("du1");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        Logger2.log("du1");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger2.log("du1");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        this.startedActivityCount++;
        Logger2.log("du1");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        this.startedActivityCount--;
        Logger2.log("du1");
        boolean hasStarted = hasStartedActivities();
        WebSocketManagerProvider provider = WebSocketManager.provider;
        // If an activity is still started, the manager is asked to connect.
        if (hasStarted) {
            if (TopGoApplication.instance.webSocketEnabled) {
                provider.getInstance().connect();
            }
        } else if (TopGoApplication.instance.webSocketEnabled) {
            // No activity left in the foreground: stop the websocket
            WebSocketManager manager = provider.getInstance();
            Logger2.log("WebSocketManager");
            // Both flags are cleared before disconnect is called, so disconnect runs with
            // auto-reconnect already off.
            manager.autoReconnect = false;
            manager.isConnected = false;
            manager.disconnect();
        }
    }
}
