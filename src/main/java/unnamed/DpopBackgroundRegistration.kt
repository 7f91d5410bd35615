/*
 * Runs a background DPoP registration check and returns its result, or null when it is skipped or
 * fails. Unless forced, an existing bound key ends the run early. With reconcileKey, it first
 * tries to load the device key and wraps it in a RepairAction, then asks the state holder for the
 * registration. Cancellation is logged and rethrown so coroutine cancellation still propagates.
 * Any other exception is logged and reported with an error code. Every log call sits in
 * runCatching, so a logging failure cannot change the outcome.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopRegistrationException
import com.bytedance.topgo.base.dpop.DpopRequestException
import java.util.concurrent.CancellationException

suspend fun DpopBackgroundRegistration(
    force: Boolean,
    reconcileKey: Boolean,
    ticket: Any?
): DpopRegistrationResult? {
    val startedAt = System.nanoTime()
    try {
        if (!force) {
            // Without force, any bound key returned by recovery means no key loading and no query
            // is done.
            if (DpopRegistration.getRecovery().getValidCertificate() != null) {
                runCatching {
                    SdkUtils.logInfo("DPoP", "registration skipped: source=background, reason=bound_key_fresh")
                }
                return null
            }
        }
        var deviceKey: DpopIndexedKey? = null
        val keyAction = if (reconcileKey) {
            try {
                // If the lookup throws, deviceKey stays null but the RepairAction is still built,
                // so the query runs without a loaded key.
                deviceKey = DpopRegistration.getKeyStore().findIndexedKey(DpopRegistration.deviceId)
            } catch (inspectionFailure: Exception) {
                runCatching {
                    // Known DPoP exceptions are labelled by their error enum name; anything else
                    // by its class simple name.
                    val label = when (inspectionFailure) {
                        is DpopRegistrationException -> inspectionFailure.error.name
                        is DpopKeyException -> inspectionFailure.error.name
                        is DpopRequestException -> inspectionFailure.error.name
                        else -> inspectionFailure.javaClass.simpleName
                    }
                    SdkUtils.logWarn("DPoP", "device key preparation skipped: reason=$label")
                }
            }
            KeyStoreTask(DpopRegistration.getKeyStore(), DpopRegistration.deviceId, deviceKey, DeviceKeyIdFunction(KeyFormatter.INSTANCE))
        } else {
            null
        }

        val result = DpopRegistration.getStateHolder().queryRegistration(force, keyAction, ticket)
        // Truncating nanoseconds to whole milliseconds, e.g. 2_999_999 ns logs as 2.
        val ms = (System.nanoTime() - startedAt) / 1_000_000
        runCatching {
            SdkUtils.logInfo("DPoP", "registration background completed: force=$force, reconcile_key=$reconcileKey, state=${result.state}, elapsed_ms=$ms")
        }
        return result
    } catch (cancellation: CancellationException) {
        runCatching {
            SdkUtils.logInfo("DPoP", "registration background cancelled: force=$force, reconcile_key=$reconcileKey")
        }
        throw cancellation
    } catch (failure: Exception) {
        runCatching {
            SdkUtils.logWarn("DPoP", registrationCheckMessage(force, reconcileKey, failure, startedAt))
        }
        // Only registration and key errors keep their own name; request errors and all other
        // failures report as QUERY_FAILED.
        val errorCode = when (failure) {
            is DpopRegistrationException -> failure.error.name
            is DpopKeyException -> failure.error.name
            else -> "QUERY_FAILED"
        }
        SdkUtils.logInfo("DpopRegistration", "registration check: " + errorCode)
        // Callers get null both here and on the skip path, so null alone does not tell a failure
        // from a skip.
        return null
    }
}

/** The log line of a failed background registration check. */
internal fun registrationCheckMessage(force: Boolean, reconcileKey: Boolean, failure: Exception, startedAt: Long): String {
    val reason = when (failure) {
        is DpopRegistrationException -> failure.error.name
        is DpopKeyException -> failure.error.name
        is DpopRequestException -> failure.error.name
        else -> failure.javaClass.simpleName
    }
    return "registration background failed: force=$force, reconcile_key=$reconcileKey, reason=$reason, " +
        "elapsed_ms=${(System.nanoTime() - startedAt) / 1_000_000}"
}
