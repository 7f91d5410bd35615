/*
 * Reports how long the app took from process start to the home screen, once per process: logged
 * and sent as the APM event "app_launch" (dropped unless the APM events are on). [source] names
 * what opened the home screen when a caller knows it; null is a plain launch.
 */
package unnamed

import android.os.Process
import android.os.SystemClock
import org.json.JSONObject

object AppLaunchReporter {
    private var reported = false

    @JvmStatic
    @Synchronized
    fun onMainCreated(source: String?) {
        if (reported) return
        reported = true
        val costMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
        SdkUtils.logInfo("AppLaunchReporter", "main created ${costMs}ms source=$source")
        val metric = JSONObject().put("launch_cost", costMs)
        ApmCommonUtils.reportEvent("app_launch", mapOf("source" to (source ?: "launcher")), metric)
    }
}
