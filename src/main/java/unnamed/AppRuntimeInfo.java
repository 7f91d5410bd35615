/*
 * Runtime facts of this app install: getId() is the app-wide id that crash keys carry (the
 * device id the application computes at start).
 */
package unnamed;

import com.bytedance.topgo.TopGoApplication;

public final class AppRuntimeInfo {
    private static final AppRuntimeInfo INSTANCE = new AppRuntimeInfo();

    public static AppRuntimeInfo getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return TopGoApplication.deviceId;
    }
}
