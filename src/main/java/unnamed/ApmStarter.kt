/*
 * Starts the app's performance monitoring once per process when the server's APM config turns it
 * on (MainActivity, sign-in screen). The vendor APM service itself is not part of this build: no
 * data leaves the device; what the app reports goes to its log and its own event store
 * (ApmCommonUtils.initApmEvents / UploadCacheStore).
 */
package unnamed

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
        SdkUtils.logInfo("ApmStarter", "APM started")
    }
}
