/*
 * Process facts the APM code asks for: the app context, whether this is the main process, the
 * process name and its tag (the part after ':', "main" for the main process). Debug logging of the
 * APM code is off.
 */
package unnamed;

import android.content.Context;

import com.bytedance.topgo.TopGoApplication;

import java.io.Closeable;

public final class ApmContext {
    public static Context context = TopGoApplication.appContext;

    private ApmContext() {
    }

    public static boolean isMainProcess() {
        return TopGoApplication.instance == null || TopGoApplication.instance.isMainProcess;
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static String getProcessName() {
        String name = ApmCommonUtils.getProcessName();
        return name != null ? name : "";
    }

    public static String getProcessTag() {
        String name = getProcessName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : "main";
    }

    public static void closeQuietly(Closeable closeable) {
        IoUtils.closeQuietly(closeable);
    }
}
