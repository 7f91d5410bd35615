/*
 * The name of the running process ("com.example" or "com.example:remote"); cached after the first
 * lookup.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

public final class ProcessUtils {
    /**
     * Shared cache of the name; it is not synchronized, so two first calls at once may both run
     * the lookup.
     */
    private static String processName;

    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        String name = null;
        // From API 28 the platform reports the name directly; older versions scan the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                int pid = android.os.Process.myPid();
                // No break, so the last entry with a matching pid wins.
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        name = info.processName;
                    }
                }
            }
        }
        // Falls back to the package name; with a null context and no name found, null is cached,
        // so the next call looks again.
        if (name == null && context != null) {
            name = context.getPackageName();
        }
        processName = name;
        return name;
    }
}
