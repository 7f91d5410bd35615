/*
 * Wraps a registration query with timing logs. It logs the start, then either returns the
 * manager's result with the elapsed milliseconds or logs a warning built from the failure and
 * rethrows it. Every log call sits in runCatching, so a logging error never changes the result or
 * the error thrown.
 */
package unnamed

class DpopRegistrationCoroutine(private val manager: DpopRegistrationManager, private val token: kotlin.Any?, private val requestedMode: Int) {
    suspend fun invokeRegistration(): DpopRegistrationResult {
        val startedAt = System.nanoTime()
        runCatching {
            SdkUtils.logInfo("DPoP", "registration query started: mode=$requestedMode")
        }
        try {
            val result = manager.queryRegistration(requestedMode > 0, null, token)
            runCatching {
                SdkUtils.logInfo(
                    "DPoP",
                    "registration query completed: state=" + result.state + ", elapsed_ms=" + (System.nanoTime() - startedAt) / 1000000
                )
            }
            return result
        } catch (e: Throwable) {
            val failureMessage = DpopLogMessage(e, 3, startedAt)
            runCatching {
                SdkUtils.logWarn("DPoP", failureMessage.invoke() as String)
            }
            throw e
        }
    }
}
