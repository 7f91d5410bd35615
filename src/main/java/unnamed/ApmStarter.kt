/*
 * Starts the app's performance monitoring once per process when the server's APM config turns it
 * on (MainActivity, sign-in screen): the APM code gets the app context and its reports' common
 * params (device and user, TopGoDynamicParams), the process that holds the APM directory's file
 * lock sets the APM service up with its remote switches (the stand-in SDK's, all off). No data
 * leaves the device; what the app reports goes to its log and its own event store
 * (ApmCommonUtils.initApmEvents / UploadCacheStore).
 */
package unnamed

import com.bytedance.apm.config.SlardarConfigManagerImpl
import com.bytedance.topgo.TopGoApplication

object ApmStarter {
    @JvmStatic
    @Volatile
    var started = false
        private set

    @JvmStatic
    @Synchronized
    fun start() {
        if (started) return
        started = true
        ApmUtils.appContext = TopGoApplication.instance.applicationContext
        val params = TopGoDynamicParams()
        ApmUtils.commonParams = hashMapOf("device_id" to params.did, "user_id" to params.userId,
            "process_name" to ApmCommonUtils.getProcessName())
        if (ApmUtils.tryAcquireFileLock()) {
            ApmRuntime.state.configManager = SlardarConfigManagerImpl()
            ApmRuntime.state.initialized = true
        }
        SdkUtils.logInfo("ApmStarter", "APM started")
    }
}
