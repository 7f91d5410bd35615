/*
 * Tracks whether this device's key is registered and bound with a remote service, and publishes
 * each outcome through a state flow and two callbacks. queryRegistration is the entry point. Under
 * one lock it returns a recent BOUND result, joins or upgrades a running query, or starts a lazy
 * async job that runs runRegistration. That job fetches and verifies outside the lock, then
 * decides and publishes inside it. A session ticket, replaced on clear, and a query ticket,
 * replaced when a running result must be dropped, keep stale work from publishing.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopRegistrationException
import com.bytedance.topgo.base.dpop.DpopRegistrationState
import com.bytedance.topgo.base.dpop.DpopRequestException
import com.bytedance.topgo.bean.DpopRegistrationStatusBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * All key and network work is injected. The callbacks keyReleaser, keyRebinder, onStateChanged and
 * stateListener are invoked while the lock is held, so they must not call back into this manager
 * from another thread and wait on it.
 */
class DpopRegistrationManager(
    private val scope: CoroutineScope,
    private val registrationFetcher: suspend () -> DpopRegistrationStatusBean,
    private val keyVerifier: suspend (RegistrationSnapshot) -> DpopKeySnapshot?,
    private val keyRebinder: (DpopKeySnapshot) -> DpopKeySnapshot,
    val deviceKeyProvider: () -> StoredProfile?,
    val keyReleaser: (StoredProfile?) -> Unit,
    private val clock: () -> Long,
    private val onStateChanged: (DpopRegistrationResult?) -> Unit,
    private val stateListener: (DpopRegistrationResult) -> Unit
) {

    /**
     * Guards the tickets, activeQuery, queryLevel, repairAction and boundAtMillis, and serialises
     * every decision that publishes a state.
     */
    val lock = Any()
    /**
     * Null means no registration is known, either at start or after clearRegistration.
     */
    private val stateFlow = MutableStateFlow<DpopRegistrationResult?>(null)
    val state = stateFlow.asStateFlow()

    // Replaced on clear; results tied to an older session are rejected.
    var sessionTicket = Any()

    // Replaced whenever the result of a running query must be discarded.
    private var queryTicket = Any()
    /**
     * The single shared query. Concurrent callers await this same Deferred instead of fetching
     * again.
     */
    private var activeQuery: Deferred<DpopRegistrationResult>? = null

    /**
     * The strength of activeQuery: 0 plain, 1 forced refresh, 2 refresh with repair. A request
     * only joins a running query of equal or higher level.
     */
    private var queryLevel = QUERY_LEVEL_NONE
    /**
     * Read by runRegistration under the lock after the fetch, so an upgrade stored here before
     * that point still takes effect.
     */
    private var repairAction: (() -> Unit)? = null
    /**
     * Set only when a BOUND result is published with skipStateCheck true. It drives the one-day
     * cache in queryRegistration.
     */
    private var boundAtMillis: Long? = null

    /**
     * The ticket is the queryTicket captured when the job was created. Any later replacement of
     * queryTicket makes this run end in CancellationException instead of publishing.
     */
    private suspend fun runRegistration(ticket: Any): DpopRegistrationResult {
        val deviceKey = try {
            // A failure to obtain the device key is logged and treated as no key. The key is used
            // only to release it on status 2 or 3.
            deviceKeyProvider()
        } catch (exc: Exception) {
            // Logging is wrapped in runCatching so a logger failure cannot replace the real
            // outcome. Known registration, key and request exceptions report their error name; any
            // other exception reports its class name.
            runCatching {
                val reason = when (exc) {
                    is DpopRegistrationException -> exc.error.name
                    is DpopKeyException -> exc.error.name
                    is DpopRequestException -> exc.error.name
                    else -> exc.javaClass.simpleName
                }
                SdkUtils.logWarn(
                    "DPoP",
                    "device key preparation skipped: reason=$reason"
                )
            }
            null
        }
        // Fetch and verification run without the lock, so other calls may change the tickets
        // meanwhile. The check under the lock below catches that.
        val remote = registrationFetcher()
        val snapshot = RegistrationSnapshot.from(remote)

        // Verification is attempted only when the snapshot is both enabled and bound; otherwise
        // verifiedKey stays null.
        val verifiedKey =
            if (snapshot.enabled && snapshot.bound) {
                try {
                    keyVerifier(snapshot)
                } catch (exc: Exception) {
                    runCatching {
                        val reason = when (exc) {
                            is DpopRegistrationException -> exc.error.name
                            is DpopKeyException -> exc.error.name
                            is DpopRequestException -> exc.error.name
                            else -> exc.javaClass.simpleName
                        }
                        SdkUtils.logWarn(
                            "DPoP",
                            "device key preparation skipped: reason=$reason"
                        )
                    }
                    null
                }
            } else {
                null
            }

        synchronized(lock) {
            // An identity comparison: any clear, supersede, persisted binding or terminal resolve
            // since this job started leaves a different object here.
            if (queryTicket !== ticket) {
                runCatching {
                    SdkUtils.logInfo("DPoP", "registration response discarded: reason=superseded")
                }
                throw CancellationException(MSG_REQUEST_SUPERSEDED)
            }

            val result = when {
                // Status 2 or 3 wins over every other field. The device key is released, and the
                // state becomes RECOVERY_REQUIRED if enabled, else UNREGISTERED.
                snapshot.deviceKeyStatus == 2 || snapshot.deviceKeyStatus == 3 -> {
                    keyReleaser(deviceKey)
                    val state = if (snapshot.enabled) {
                        DpopRegistrationState.RECOVERY_REQUIRED
                    } else {
                        DpopRegistrationState.UNREGISTERED
                    }
                    DpopRegistrationResult(state, snapshot, null)
                }
                else -> {
                    // Repair runs only when a repair action was requested and the enabled snapshot
                    // lacks a bound key matching the verified one.
                    if (repairAction != null && snapshot.enabled &&
                        (!snapshot.bound || verifiedKey == null || !snapshot.matchesKey(verifiedKey))
                    ) {
                        runCatching {
                            SdkUtils.logInfo(
                                "DPoP",
                                "registration key repair started: device_key_status=${snapshot.deviceKeyStatus}"
                            )
                        }
                        val repaired = try {
                            // Runs synchronously under the lock. An exception is logged, and the
                            // repair is then reported as unsuccessful.
                            repairAction?.invoke()
                        } catch (exc: Exception) {
                            runCatching {
                                val reason = when (exc) {
                                    is DpopRegistrationException -> exc.error.name
                                    is DpopKeyException -> exc.error.name
                                    is DpopRequestException -> exc.error.name
                                    else -> exc.javaClass.simpleName
                                }
                                SdkUtils.logWarn(
                                    "DPoP",
                                    "device key preparation skipped: reason=$reason"
                                )
                            }
                            null
                        }
                        runCatching {
                            SdkUtils.logInfo(
                                "DPoP",
                                "registration key repair completed: success=${repaired != null}"
                            )
                        }
                    }

                    when {
                        // Decision order: disabled or unbound gives UNREGISTERED. A verified key
                        // matching the snapshot is rebound, giving BOUND, or RECOVERY_REQUIRED if
                        // rebinding fails. Anything else gives RECOVERY_REQUIRED.
                        !snapshot.enabled -> {
                            DpopRegistrationResult(DpopRegistrationState.UNREGISTERED, snapshot, null)
                        }
                        !snapshot.bound -> {
                            DpopRegistrationResult(DpopRegistrationState.UNREGISTERED, snapshot, null)
                        }
                        verifiedKey != null && snapshot.matchesKey(verifiedKey) -> {
                            val binding = try {
                                keyRebinder(verifiedKey)
                            } catch (exc: Exception) {
                                runCatching {
                                    val reason = when (exc) {
                                        is DpopRegistrationException -> exc.error.name
                                        is DpopKeyException -> exc.error.name
                                        is DpopRequestException -> exc.error.name
                                        else -> exc.javaClass.simpleName
                                    }
                                    SdkUtils.logWarn(
                                        "DPoP",
                                        "device key preparation skipped: reason=$reason"
                                    )
                                }
                                null
                            }
                            if (binding != null) {
                                DpopRegistrationResult(DpopRegistrationState.BOUND, snapshot, binding)
                            } else {
                                DpopRegistrationResult(DpopRegistrationState.RECOVERY_REQUIRED, snapshot, null)
                            }
                        }
                        else -> {
                            DpopRegistrationResult(DpopRegistrationState.RECOVERY_REQUIRED, snapshot, null)
                        }
                    }
                }
            }

            // Passing true records boundAtMillis for a BOUND result and notifies stateListener.
            publishState(result, true)
            return result
        }
    }

    /**
     * Callbacks fire before the flow value changes, so onStateChanged sees the new result while
     * state still holds the old one. Only the true path touches boundAtMillis and stateListener.
     */
    fun publishState(
        result: DpopRegistrationResult,
        skipStateCheck: Boolean
    ) {
        val previousState = stateFlow.value?.state
        val newState = result.state

        if (skipStateCheck) {
            boundAtMillis = if (newState == DpopRegistrationState.BOUND) clock() else null
            stateListener(result)
        }

        onStateChanged(result)
        stateFlow.value = result

        runCatching {
            SdkUtils.logInfo(
                "DPoP",
                "registration state published: from=$previousState, to=$newState" +
                    ", enabled=${result.remote.enabled}, device_key_status=${result.remote.deviceKeyStatus}"
            )
        }
    }

    /**
     * Applies a terminal status learned elsewhere. It applies only while the session is unchanged
     * and the published result is still the same object as expected, so a newer publish in between
     * wins.
     */
    fun resolveIfCurrent(
        snapshot: RegistrationSnapshot,
        expected: DpopRegistrationResult?,
        ticket: Any
    ) {
        synchronized(lock) {
            val isTerminalState = snapshot.deviceKeyStatus == 2 ||
                snapshot.deviceKeyStatus == 3

            val isCurrentSession = sessionTicket === ticket && stateFlow.value === expected

            if (isTerminalState && expected != null && isCurrentSession) {
                // Releases the key held by the result being replaced, not a freshly provided one.
                keyReleaser(expected.key?.ref)
                val state = if (snapshot.enabled) {
                    DpopRegistrationState.RECOVERY_REQUIRED
                } else {
                    DpopRegistrationState.UNREGISTERED
                }
                publishState(DpopRegistrationResult(state, snapshot, null), true)
                // A new query ticket makes a still-running runRegistration discard its result. The
                // cancel cause carries the session, so its awaiters read the state published just
                // above.
                queryTicket = Any()
                activeQuery?.cancel(QueryReplacedException(sessionTicket))
                activeQuery = null
                repairAction = null
            }
        }
    }

    /**
     * A null session skips the session check. The rebound key becomes the published binding
     * without a new fetch.
     */
    fun persistVerifiedBinding(expected: DpopKeySnapshot, session: Any?) {
        synchronized(lock) {
            if (session != null && sessionTicket !== session) {
                runCatching {
                    SdkUtils.logInfo("DPoP", "binding skipped: reason=session_changed")
                }
            } else {
                val current = stateFlow.value?.remote
                val binding = keyRebinder(expected)
                runCatching {
                    SdkUtils.logInfo(
                        "DPoP",
                        "binding persisted: source=mfa_verified, from=${expected.state}" +
                            ", to=${binding.state}, backend=${binding.backend}"
                    )
                }
                // Drops any in-flight fetch result and the cache timestamp, so the next query asks
                // the remote side again.
                queryTicket = Any()
                boundAtMillis = null
                var published = false
                // Publishes only if a current snapshot exists and is enabled. The new snapshot
                // keeps the remote info, sets status 1 and takes the key id and spec from the new
                // binding.
                current?.takeIf { it.enabled }?.let { snapshot ->
                    val updated = RegistrationSnapshot(
                        true,
                        snapshot.enabled,
                        1,
                        binding.deviceKeyId,
                        binding.keyHolder.thumbprint,
                        snapshot.remoteInfo
                    )
                    // False leaves boundAtMillis null and skips stateListener.
                    publishState(DpopRegistrationResult(DpopRegistrationState.BOUND, updated, binding), false)
                    published = true
                }
                // With a published state, awaiters get QueryReplacedException and return it.
                // Otherwise they receive an ordinary cancellation.
                activeQuery?.cancel(if (published) QueryReplacedException(sessionTicket) else null)
                activeQuery = null
                repairAction = null
            }
        }
    }

    /**
     * New session and query tickets make every in-flight run and every caller holding the old
     * session fail with CancellationException.
     */
    fun clearRegistration() {
        synchronized(lock) {
            runCatching {
                SdkUtils.logInfo(
                    "DPoP",
                    "registration clear requested: state=${stateFlow.value?.state}, has_query=${activeQuery != null}"
                )
            }
            activeQuery?.cancel(null)
            activeQuery = null
            queryLevel = QUERY_LEVEL_NONE
            repairAction = null
            boundAtMillis = null
            sessionTicket = Any()
            queryTicket = Any()
            // Listeners are told of the null state before the flow is cleared, matching the order in
            // publishState.
            onStateChanged(null)
            stateFlow.value = null
        }
    }

    suspend fun queryRegistration(
        forceRefresh: Boolean,
        repairAction: (() -> Unit)?,
        session: Any?
    ): DpopRegistrationResult {
        // A repair request outranks a forced refresh. For example, forceRefresh true with a repair
        // action gives level 2.
        val requestedLevel = when {
            repairAction != null -> QUERY_LEVEL_REPAIR
            forceRefresh -> QUERY_LEVEL_FORCE_REFRESH
            else -> QUERY_LEVEL_NONE
        }

        var querySession: Any? = session
        val query: Deferred<DpopRegistrationResult> = synchronized(lock) {
            // Rejected before any work if the caller's session was cleared meanwhile.
            if (session != null && sessionTicket !== session) {
                runCatching {
                    SdkUtils.logInfo("DPoP", "registration query cancelled: reason=session_changed")
                }
                throw CancellationException("DPoP registration session changed")
            }
            querySession = sessionTicket

            if (requestedLevel > QUERY_LEVEL_NONE) {
                // Any forced or repair request bypasses the cache below.
                boundAtMillis = null
                val currentQuery = activeQuery?.takeIf { !it.isCompleted }

                // Example: a running level-2 query serves a level-1 request, which simply awaits
                // it.
                if (currentQuery != null && queryLevel >= requestedLevel) {
                    runCatching {
                        SdkUtils.logInfo(
                            "DPoP",
                            "registration query joined: requested=$requestedLevel, running=$queryLevel"
                        )
                    }
                    return@synchronized currentQuery
                }

                // A running level-1 query is raised to level 2 in place rather than restarted. Its
                // repair action is stored for runRegistration to read.
                if (currentQuery != null && queryLevel == QUERY_LEVEL_FORCE_REFRESH) {
                    runCatching {
                        SdkUtils.logInfo(
                            "DPoP",
                            "registration query upgraded: from=$queryLevel, to=$QUERY_LEVEL_REPAIR"
                        )
                    }
                    queryLevel = QUERY_LEVEL_REPAIR
                    this.repairAction = repairAction
                    return@synchronized currentQuery
                }

                // Only a running level-0 query reaches here. It is cancelled and its ticket
                // replaced so its late result is discarded, and a new query is started below.
                if (currentQuery != null) {
                    runCatching {
                        SdkUtils.logInfo(
                            "DPoP",
                            "registration query cancelled: reason=superseded, requested=$requestedLevel"
                        )
                    }
                    currentQuery.cancel(CancellationException(MSG_REQUEST_SUPERSEDED))
                    activeQuery = null
                    queryTicket = Any()
                }
            }

            val lastBoundTime = boundAtMillis
            val timeSinceBound = lastBoundTime?.let { clock() - it }

            // Example: bound at 1,000 ms and queried at 5,000 ms gives age 4,000, which is within
            // 86,400,000, so the stored result is returned. A negative age, from a clock moved
            // back, fails the range and fetches again.
            if (timeSinceBound != null && timeSinceBound in 0 until BOUND_QUERY_CACHE_MILLIS) {
                val cachedState = stateFlow.value
                if (cachedState != null) {
                    runCatching {
                        SdkUtils.logInfo(
                            "DPoP",
                            "registration query cached: state=${cachedState.state}, age_ms=$timeSinceBound"
                        )
                    }
                    // A non-local return from queryRegistration, since synchronized is inline.
                    return cachedState
                }
            }

            val currentQueryTicket = queryTicket
            // Reached by level-0 requests, which join whatever query is running, whatever its
            // level.
            val existingQuery = activeQuery?.takeIf { !it.isCompleted }

            if (existingQuery != null) {
                runCatching {
                    SdkUtils.logInfo(
                        "DPoP",
                        "registration query joined: requested=$requestedLevel, running=$queryLevel"
                    )
                }
                return@synchronized existingQuery
            }

            // The job is created lazily under the lock and started outside it. This way
            // activeQuery, queryLevel and repairAction are recorded before runRegistration can
            // read them.
            val newQuery = scope.async(start = CoroutineStart.LAZY) {
                runRegistration(currentQueryTicket)
            }.also { createdQuery ->
                activeQuery = createdQuery
                queryLevel = requestedLevel
                this.repairAction = repairAction
            }
            newQuery
        }

        // Harmless for a joined query that is already started.
        query.start()

        return try {
            query.await()
        } catch (replaced: QueryReplacedException) {
            runCatching {
                SdkUtils.logInfo("DPoP", "registration query replaced: reason=state_updated")
            }
            // Lets the caller's own cancellation take priority over answering from state.
            currentCoroutineContext().ensureActive()
            synchronized(lock) {
                if (sessionTicket !== replaced.session) {
                    throw CancellationException("DPoP registration session changed")
                }
                // Returns the state published by whichever call replaced the query, provided the
                // session that call recorded is still current.
                requireNotNull(stateFlow.value)
            }
        } catch (superseded: CancellationException) {
            if (superseded.message != MSG_REQUEST_SUPERSEDED) throw superseded
            currentCoroutineContext().ensureActive()
            // A plain query dropped for a stronger one joins the query that replaced it.
            queryRegistration(forceRefresh, repairAction, querySession)
        }
    }

    private companion object {
        const val QUERY_LEVEL_NONE = 0
        const val QUERY_LEVEL_FORCE_REFRESH = 1
        const val QUERY_LEVEL_REPAIR = 2
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        const val BOUND_QUERY_CACHE_MILLIS = 24 * 60 * 60 * 1000L
        const val MSG_REQUEST_SUPERSEDED = "DPoP registration request superseded"
    }
}
