/*
 * Registers this device for DPoP and binds its key after MFA, running all background work in one
 * IO-backed scope. Three lazily created helpers share that scope: one holds the loaded state and
 * session ticket, one stores keys, and one handles recovery. Callers schedule registration, read
 * the bound key, prepare a binding before MFA and request the binding once MFA is verified. Before
 * launching work, each entry point copies the session ticket under the holder's lock, so later
 * work uses the ticket seen at call time. Logging always sits inside runCatching, so a logging
 * failure never changes the result.
 */
package unnamed

import android.os.SystemClock
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopKeyState
import com.bytedance.topgo.base.dpop.DpopMfaPurpose
import com.bytedance.topgo.base.dpop.DpopRecoveryMode
import com.bytedance.topgo.base.dpop.DpopRegistrationError
import com.bytedance.topgo.base.dpop.DpopRegistrationException
import com.bytedance.topgo.base.dpop.DpopRequestException
import com.bytedance.topgo.bean.DpopRegistrationStatusBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

internal object DpopRegistration {
    /**
     * SupervisorJob keeps one failed child, such as a failed registration, from cancelling the
     * scope, so later launches still run.
     */
    @JvmField
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Each helper is built on first access; the state holder and the recovery checker run their
     * work in this same scope.
     */
    private val stateHolder by lazy { LoadGuard(scope) }
    private val keyStore by lazy { DpopRepository(TopGoApplication.appContext) }
    private val recovery by lazy { CertValidityChecker(DefaultSizeLambda(1), DpopKeyStoreBridge(10), CurrentTimeFunctionRef(), CertificateSupplier()) }

    /**
     * Read again from the application context on every access instead of being cached.
     */
    val deviceId: String
        get() = DeviceUtils.getDeviceId(TopGoApplication.appContext)

    /**
     * Suspends on the registration call and returns its status; every failure is logged and then
     * rethrown, so callers see the same exception.
     */
    suspend fun registerDevice(source: String): DpopRegistrationStatusBean {
        val startTime = SystemClock.elapsedRealtime()
        val response = try {
            runCatching {
                SdkUtils.logInfo("DPoP", "registration request started: source=$source, path=/api/v1/device/dpop")
            }
            // The network response is the value of the try expression, and the code after the
            // catches uses it.
            NetworkHolder.api().registerDpop()
        } catch (e: CancellationException) {
            runCatching {
                SdkUtils.logInfo(
                    "DPoP",
                    "registration request cancelled: source=$source, path=/api/v1/device/dpop, elapsed_ms=${SystemClock.elapsedRealtime() - startTime}",
                )
            }
            // Rethrowing lets coroutine cancellation reach the caller instead of turning into a
            // failed result.
            throw e
        } catch (e: Exception) {
            runCatching {
                SdkUtils.logWarn(
                    "DPoP",
                    DpopRegistrationErrorLog(
                        source = source,
                        startTime = startTime,
                        exception = e,
                    ).invoke() as String,
                )
            }
            throw e
        }
        val status = response.data
        val registrationNotice = status?.registrationNotice
        // The response is logged before its code is checked, so failing responses are recorded
        // too.
        runCatching {
            SdkUtils.logInfo(
                "DPoP",
                DpopRegistrationLog(
                    source,
                    startTime,
                    response,
                    status,
                    registrationNotice,
                ).invoke() as String,
            )
        }
        // A nonzero code raises REMOTE even when data is present; code 0 with null data raises
        // PROTOCOL. For example, code 0 with a status returns that status.
        if (response.code != 0) throw DpopRegistrationException(DpopRegistrationError.REMOTE)
        return status ?: throw DpopRegistrationException(DpopRegistrationError.PROTOCOL)
    }

    fun scheduleRegistration(
        force: Boolean,
        reconcileKeyAfterSave: Boolean,
    ): Deferred<DpopRegistrationResult?> {
        runCatching {
            SdkUtils.logInfo("DPoP", "registration scheduled: force=$force, reconcile_key=$reconcileKeyAfterSave")
        }
        // A forced run first invalidates the recovery helper, so the registration that follows
        // does not rely on its earlier result.
        if (force) recovery.invalidate()
        // Snapshot the session ticket under the holder's lock before launching.
        val holder = stateHolder
        // The holder's lock guards the ticket, and the launched job keeps this copy even if the
        // ticket changes later.
        val sessionTicket = synchronized(holder.lock) { holder.sessionTicket }
        return scope.async {
            DpopBackgroundRegistration(force, reconcileKeyAfterSave, sessionTicket)
        }
    }

    /**
     * Returns the key only if a stored reference exists, the loaded key is BOUND and its
     * deviceKeyId equals the reference's deviceKey; any other case gives null.
     */
    fun getBoundKey(): DpopKeySnapshot? {
        val ref = keyStore.findIndexedKey(deviceId) ?: return null
        return keyStore.getKeySnapshot(ref.ref)
            .takeIf { key -> key.state == DpopKeyState.BOUND && key.deviceKeyId == ref.deviceKeyId }
    }

    fun getStoredPublicKey(): String {
        // A missing reference, or any exception while looking it up, gives an empty string instead
        // of null.
        return runCatching { keyStore.findIndexedKey(deviceId)?.deviceKeyId }.getOrNull().orEmpty()
    }

    suspend fun prepareBinding(purpose: DpopMfaPurpose): DpopBindingResult {
        val status = stateHolder.state.value
        // The remote flag from loaded state wins, then the master switch, and the default is false
        // when neither is known.
        val enabled = status?.remote?.enabled ?: DpopSessionManager.isMasterEnabled() ?: false
        runCatching {
            SdkUtils.logInfo("DPoP", "registration binding prepared: purpose=$purpose, enabled=$enabled, state=${status?.state}")
        }
        if (!enabled) return DpopBindingResult(snapshot = null, scene = purpose.scene)
        // With no state loaded yet, a key is prepared directly, and a failure gives a null key
        // with the reason logged, so the binding result is still returned.
        if (status == null) {
            return DpopBindingResult(
                snapshot = try {
                    prepareDeviceKey()
                } catch (error: Exception) {
                    runCatching {
                        val reason = when (error) {
                            is DpopRegistrationException -> error.error.name
                            is DpopKeyException -> error.error.name
                            is DpopRequestException -> error.error.name
                            else -> error.javaClass.simpleName
                        }
                        SdkUtils.logWarn("DPoP", "device key preparation skipped: reason=$reason")
                    }
                    null
                },
                scene = purpose.scene,
            )
        }
        // Once state is loaded, the state object decides the binding for this purpose.
        return status.reconcileForMfa(purpose) { DpopBindingPreparation(status) }
    }

    fun prepareDeviceKey(): DpopKeySnapshot {
        val determineDeviceKey = DeviceKeyIdRef(KeyFormatter.INSTANCE)
        // Key lookup or creation runs under the key store's lock, so concurrent callers do not
        // prepare keys at the same time.
        return keyStore.execute(unnamed.CacheFirstLoader(keyStore, deviceId, determineDeviceKey, false)) as DpopKeySnapshot
    }

    fun requestBinding(expected: DpopKeySnapshot) {
        runCatching {
            SdkUtils.logInfo(
                "DPoP",
                "binding requested: source=mfa_verified, state=${expected.state}, backend=${expected.backend}",
            )
        }
        val holder = stateHolder
        val sessionTicket = synchronized(holder.lock) { holder.sessionTicket }
        // A failure to record the binding locally is only logged; the query and the refresh below
        // are still launched.
        try {
            stateHolder.persistVerifiedBinding(expected, sessionTicket)
        } catch (error: Exception) {
            val reason = (error as? DpopKeyException)?.error?.name ?: error.javaClass.simpleName
            SdkUtils.logWarn(
                "DpopRegistration",
                "record verified binding: $reason",
            )
        }
        // The binding query and the list refresh run as separate jobs in the scope, so a failure
        // in one does not stop the other.
        scope.launch {
            DpopRegistrationQuery(
                ticket = sessionTicket,
                expected = expected,
            ).invoke(this)
        }
        scope.launch {
            vpnListRefreshAction()
        }
    }

    fun requestRecovery(mode: DpopRecoveryMode): Deferred<DpopRegistrationResult?> {
        runCatching { SdkUtils.logInfo("DPoP", "recovery requested: mode=$mode") }
        // The stored prompt time is overwritten before the forced registration is scheduled.
        AppConfig.getInstance().putString("dpop_registration_prompt_at", "")
        // Recovery always forces registration; only RECONCILE_KEY also asks for key reconciliation
        // after saving.
        return scheduleRegistration(
            force = true,
            reconcileKeyAfterSave = mode == DpopRecoveryMode.RECONCILE_KEY,
        )
    }

    // JVM names differ from the private lazy properties' own getters.
    @JvmStatic
    @JvmName("stateHolderInstance")
    fun getStateHolder(): DpopRegistrationManager = stateHolder

    @JvmStatic
    @JvmName("keyStoreInstance")
    fun getKeyStore(): DpopRepository = keyStore

    @JvmStatic
    @JvmName("recoveryInstance")
    fun getRecovery(): CertValidityChecker = recovery
}
