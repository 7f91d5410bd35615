/*
 * Writes the registration result's remote enabled flag, as a string, under the master cache key; a
 * null key or null result writes nothing.
 */
package unnamed

/** Persists the DPoP signing master switch from a registration result. */
class DpopPublishRef(val receiver: Any?) : Function1<DpopRegistrationResult?, Unit> {

    override fun invoke(result: DpopRegistrationResult?) {
        val cacheKey = DpopSessionManager.getMasterCacheKey()
        if (cacheKey == null || result == null) {
            return
        }
        AppConfig.getInstance().putString(cacheKey, result.remote.enabled.toString())
        try {
            // A logging failure is swallowed, so it cannot interrupt the call once the value has
            // been written.
            SdkUtils.logInfo("DPoP", "signing master switch persisted: enabled=" + result.remote.enabled)
        } catch (error: Throwable) {
        }
    }
}
