/*
 * Runs once in a coroutine after MFA verification to re-check this device's DPoP registration with
 * the server, and acts on the answer only while nothing has changed locally. The session ticket is
 * compared by identity under the state holder's lock twice, before the network call and again
 * before invalidating, because the call itself runs unlocked. Server states 2 and 3 go to the
 * holder's resolveIfCurrent. A confirmed binding that matches the expected key triggers
 * recovery.onInvalid, and anything else is logged and dropped. Failures are logged and never
 * thrown, except cancellation.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopRegistrationException
import com.bytedance.topgo.base.dpop.DpopRequestException
import com.bytedance.topgo.bean.DpopRegistrationStatusBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Re-queries the DPoP registration status after MFA verification and, while [ticket] and the
 * [expected] key are still current, resolves or invalidates the local registration.
 */
internal class DpopRegistrationQuery(
    private val ticket: Any,
    private val expected: DpopKeySnapshot,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val stateHolder = DpopRegistration.getStateHolder()
            val stillCurrent = synchronized(stateHolder.lock) { stateHolder.sessionTicket === ticket }
            // A fresh recovery also ends the query before any network call is made.
            if (!stillCurrent || DpopRegistration.getRecovery().isFresh) return

            val localSnapshot = DpopRegistration.getStateHolder().state.value
            // A null local state ends the query silently; otherwise the stored key's ref must
            // equal the expected snapshot's ref.
            val trustedSnapshot = localSnapshot as DpopRegistrationResult? ?: return
            if (trustedSnapshot.key?.ref != expected.ref) return

            val response: DpopRegistrationStatusBean = DpopRegistration.registerDevice("mfa_verified")
            val current = RegistrationSnapshot.from(response)
            when (current.deviceKeyStatus) {
                2, 3 -> {
                    DpopRegistration.getStateHolder()
                        .resolveIfCurrent(current, trustedSnapshot, ticket)
                }
                else -> {
                    // Both the server status and, below, the live bound key must match the
                    // expected key before recovery is told the registration is invalid.
                    if (current.bound && current.matchesKey(expected)) {
                        val liveHolder = DpopRegistration.getStateHolder()
                        synchronized(liveHolder.lock) {
                            // The query runs outside the lock; a logout or later binding can advance the ticket.
                            if (liveHolder.sessionTicket === ticket) {
                                val liveSnapshot = DpopRegistration.getBoundKey()
                                if (liveSnapshot?.ref == expected.ref && current.matchesKey(liveSnapshot)) {
                                    val recovery = DpopRegistration.getRecovery()
                                    recovery.onInvalid(recovery.clock())
                                }
                            }
                        }
                    } else {
                        runCatching {
                            SdkUtils.logInfo(
                                "DPoP",
                                "registration query ignored: source=mfa_verified, " +
                                    "reason=binding_not_confirmed",
                            )
                        }
                    }
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of being logged as a
            // failure.
            throw e
        } catch (e: Exception) {
            // runCatching keeps a failing logger from escaping the handler.
            runCatching {
                SdkUtils.logWarn(
                    "DPoP",
                    "registration query failed: source=mfa_verified, reason=${describeError(e)}",
                )
            }
        }
    }

    private fun describeError(error: Exception): String = when (error) {
        is DpopRegistrationException -> error.error.name
        is DpopKeyException -> error.error.name
        is DpopRequestException -> error.error.name
        else -> error::class.java.simpleName
    }
}
