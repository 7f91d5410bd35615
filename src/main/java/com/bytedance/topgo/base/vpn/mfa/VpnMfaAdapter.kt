/*
 * Keeps at most one outstanding MFA challenge, raised either by a VPN service reached through a
 * VpnManager binder or by an in-process ZTNA fetch that suspends in awaitZtna, and sends the
 * user's or the silent authenticator's result back to whichever side raised it. Every read and
 * write of the current entry, its silent job and the two state flows happens under one lock. Each
 * entry is matched by request id plus connection generation, so late or stale results are dropped.
 * A newer challenge replaces the old entry, which is then cancelled remotely or has its deferred
 * completed, while prompt is called with a request id to show UI or with null to hide it.
 */
package com.bytedance.topgo.base.vpn.mfa

import android.os.IBinder
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.base.vpn.syncSilentMfaOtpTime
import com.bytedance.topgo.base.vpn.ztna.ZtnaFetchResult
import com.bytedance.topgo.bean.VpnMfaChallenge
import com.bytedance.topgo.bean.VpnMfaResult
import com.bytedance.topgo.viewmodel.VpnMfaOperation
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.StateMarkers
import unnamed.SdkUtils
import com.bytedance.topgo.utils.NetworkUtils
import unnamed.VpnMfaTerminalNotice

/**
 * Every collaborator is a constructor parameter with a default; when silentAuthenticate is null,
 * every challenge skips the silent path and is published to pending straight away.
 */
class VpnMfaAdapter(
    private val scope: CoroutineScope,
    private val prompt: (String?) -> Unit = {},
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val logger: (String, Throwable?) -> Unit = { message, error ->
        if (error == null) {
            SdkUtils.logInfo(TAG, message)
        } else {
            SdkUtils.logError(TAG, message, error)
        }
    },
    private val reportResult: (String, Boolean, String) -> Unit = { traceId, success, resultMessage ->
        var networkType = NetworkUtils.getNetworkTypeName(NetworkUtils.getNetworkType())
        if (networkType == "ethernet") {
            // Ethernet is reported as wire and a blank type name as none, so a getTypeName result
            // of "" is tracked as network_type=none.
            networkType = "wire"
        } else if (networkType.isBlank()) {
            networkType = "none"
        }
        StateMarkers.reportEvent(
            "vpn_mfa_result",
            mapOf(
                "trace_id" to traceId,
                "network_type" to networkType,
                "status" to if (success) "0" else "1",
                "reason" to resultMessage,
            ),
            null,
        )
    },
    private val reportZtnaResult: (String, Boolean, String) -> Unit = { requestId, success, resultMessage ->
        StateMarkers.reportEvent(
            "ztna_mfa_result",
            mapOf(
                "request_id" to requestId,
                "status" to if (success) "0" else "1",
                "reason" to resultMessage,
            ),
            null,
        )
    },
    private val silentAuthenticate: (suspend (
        VpnMfaChallenge,
        () -> Boolean,
        () -> Unit,
    ) -> SilentVpnMfaResult)? = null,
) {
    // VPN entries carry manager and binder, and ZTNA entries carry only completion; whether
    // completion is null decides both how a result is delivered and which analytics event reports
    // it.
    class Entry(
        val manager: VpnManager?,
        val binder: IBinder?,
        val challenge: VpnMfaChallenge,
        val completion: CompletableDeferred<ZtnaFetchResult<Any>>? = null,
    ) {
        /**
         * Set through the callback handed to the silent authenticator, and read only to choose the
         * failure reason otp_auth_failed.
         */
        var otpAttempted: Boolean = false
        /**
         * Cancelled whenever the entry leaves current, via take, cancel, onMfaFinished or
         * cancelRemote.
         */
        var silentJob: Job? = null
    }

    private val lock = Any()
    // The challenge the UI should show; it stays null while a silent attempt runs and becomes the
    // challenge only if that attempt ends in a visible fallback.
    private val mutablePending = MutableStateFlow<VpnMfaChallenge?>(null)
    val pending = mutablePending.asStateFlow()
    // Set only after a silent attempt fails with a logout action; a new VPN challenge or
    // consumeTerminalNotice clears it.
    private val mutableTerminalNotice = MutableStateFlow<VpnMfaTerminalNotice?>(null)
    val terminalNotice = mutableTerminalNotice.asStateFlow()
    private var current: Entry? = null

    // Only scene 0 challenges with a non-blank request id are accepted; scene 1 is used by
    // awaitZtna's own challenges.
    fun onMfaRequired(manager: VpnManager, challenge: VpnMfaChallenge) {
        if (challenge.scene != 0 || challenge.requestId.isBlank()) return
        scope.launch {
            val binder = manager.asBinder()
            // Connection sources 1 and 2 are first tried without user interaction.
            val silent = silentAuthenticate != null &&
                (challenge.connectionSource == 1 || challenge.connectionSource == 2)
            val entry: Entry? = synchronized(lock) {
                val previous = current
                // A challenge from the same binder is dropped unless its generation is newer: with
                // current generation 5, an incoming 5 or 4 returns early, while 6 replaces the
                // entry.
                if (previous?.binder === binder && previous.challenge.connectionGeneration >= challenge.connectionGeneration) {
                    return@launch
                }
                current = Entry(manager = manager, binder = binder, challenge = challenge, completion = null)
                mutableTerminalNotice.value = null
                // On the silent path pending stays null, so no dialog appears until the silent
                // attempt finishes.
                mutablePending.value = if (silent) null else challenge
                previous
            }
            logger(
                "[MFA] challenge received, generation=${challenge.connectionGeneration}, replaced=${entry != null}",
                null,
            )
            // A silent attempt hides any prompt, a source 2 challenge shows its own, and otherwise
            // only a replaced source 2 prompt is hidden.
            if (silent) {
                prompt(null)
                startSilentAuthentication(challenge)
            } else if (challenge.connectionSource == 2) {
                prompt(challenge.requestId)
            } else if (entry?.challenge?.connectionSource == 2) {
                prompt(null)
            }
            // The replaced entry is cancelled only after the new one is installed and outside the
            // lock, because cancelRemote may switch to ioDispatcher for a binder call.
            if (entry != null) cancelRemote(entry)
        }
    }

    // Reports a failure for the matching entry but leaves it current, so the user can still retry
    // or cancel.
    fun reportFailure(requestId: String, generation: Long, resultMessage: String) {
        val entry = synchronized(lock) {
            current?.takeIf {
                it.challenge.requestId == requestId && it.challenge.connectionGeneration == generation
            }
        } ?: return
        report(entry, success = false, resultMessage = resultMessage)
    }

    // Clears the entry without reporting or cancelling remotely, and only when binder, request id
    // and generation all match.
    fun onMfaFinished(manager: VpnManager, requestId: String, generation: Long) {
        scope.launch {
            val cleared = synchronized(lock) {
                current?.takeIf {
                    it.binder === manager.asBinder() && it.challenge.requestId == requestId &&
                        it.challenge.connectionGeneration == generation
                }?.also {
                    it.silentJob?.cancel()
                    current = null
                    mutablePending.value = null
                }
            } ?: return@launch
            prompt(null)
        }
    }

    // Drops any entry owned by this binder whatever its request id; no cancelMfa is sent, and
    // VpnMfaAwaiter is told the binder disconnected instead.
    fun cancel(manager: VpnManager) {
        scope.launch {
            val entry = synchronized(lock) {
                current?.takeIf { it.binder === manager.asBinder() }?.also {
                    it.silentJob?.cancel()
                    current = null
                    mutablePending.value = null
                }
            } ?: return@launch
            prompt(null)
            entry.binder?.let(VpnMfaAwaiter.instance::disconnected)
        }
    }

    fun consumeTerminalNotice(notice: VpnMfaTerminalNotice) {
        // The identity check keeps an older notice from clearing a newer one.
        if (mutableTerminalNotice.value !== notice) return
        mutableTerminalNotice.value = null
        prompt(null)
    }

    // isCurrent is checked under the lock, so a superseded generation gets the error result at
    // once and leaves the current entry untouched.
    suspend fun awaitZtna(generation: Long, isCurrent: () -> Boolean): ZtnaFetchResult<Any> {
        val completion = CompletableDeferred<ZtnaFetchResult<Any>>()
        val challenge = VpnMfaChallenge(
            requestId = UUID.randomUUID().toString(),
            connectionGeneration = generation,
            scene = 1,
        )
        val replaced = synchronized(lock) {
            if (!isCurrent()) {
                return ZtnaFetchResult(code = 20210008)
            }
            // A ZTNA challenge replaces any existing entry regardless of its generation or binder.
            current.also {
                current = Entry(
                    manager = null,
                    binder = null,
                    challenge = challenge,
                    completion = completion,
                )
                mutablePending.value = challenge
            }
        }
        return try {
            replaced?.let {
                if (it.challenge.connectionSource == 2) {
                    prompt(null)
                }
                cancelRemote(it)
            }
            completion.await()
        } finally {
            // If the awaiting coroutine is cancelled, take removes the still-current entry so
            // pending does not keep showing a challenge nobody awaits.
            take(challenge.requestId, generation)
        }
    }

    fun complete(requestId: String, generation: Long) {
        finish(requestId, generation, true, 0, "", "")
    }

    fun fail(
        requestId: String,
        generation: Long,
        errorCode: Int,
        message: String,
        resultMessage: String,
        action: String = "",
    ) {
        finish(requestId, generation, false, errorCode, message, resultMessage, action)
    }

    // A user cancel reports a failure, hides the prompt and then cancels remotely; for a ZTNA
    // entry that completes the awaiter with the error result.
    fun cancel(requestId: String, generation: Long, resultMessage: String = "auth_canceled") {
        scope.launch {
            val entry = take(requestId, generation) ?: return@launch
            logger("[MFA] user cancel, generation=${entry.challenge.connectionGeneration}", null)
            report(entry, success = false, resultMessage = resultMessage)
            prompt(null)
            cancelRemote(entry)
        }
    }

    // Only ZTNA entries from an older generation are dropped: an entry at generation 3 is
    // completed by invalidateZtna(4) but kept by invalidateZtna(3); the completion runs outside
    // the lock.
    fun invalidateZtna(generation: Long) {
        val entry = synchronized(lock) {
            current?.takeIf {
                it.completion != null && it.challenge.connectionGeneration < generation
            }?.also {
                current = null
                mutablePending.value = null
            }
        }
        entry?.completion?.complete(ZtnaFetchResult(code = 20210008))
    }

    private fun finish(
        requestId: String,
        generation: Long,
        success: Boolean,
        code: Int,
        message: String,
        resultMessage: String,
        action: String = "",
    ) {
        scope.launch {
            // Because take removes the entry, a result is delivered at most once; a second
            // complete or fail for the same request finds nothing and is only logged.
            val entry = take(requestId, generation) ?: run {
                logger("[MFA] ignore stale local result, code=$code", null)
                return@launch
            }
            logger(
                "[MFA] deliver local result, generation=${entry.challenge.connectionGeneration}, code=$code",
                null,
            )
            report(entry, success, resultMessage)
            prompt(null)
            if (entry.completion != null) {
                // ZTNA callers get the code and message, with the action, such as logout, passed
                // in errorData.
                entry.completion.complete(
                    ZtnaFetchResult(code = code, message = message, action = action),
                )
                return@launch
            }
            // continueMfa is a binder call, so it runs on ioDispatcher, and a failing call is
            // treated as a disconnect of that binder.
            withContext(ioDispatcher) {
                try {
                    entry.manager?.continueMfa(
                        VpnMfaResult(
                            entry.challenge.requestId,
                            entry.challenge.connectionGeneration,
                            code,
                            message,
                        ),
                    )
                } catch (e: Exception) {
                    logger("[MFA] continueMfa Binder call failed", e)
                    entry.binder?.let(VpnMfaAwaiter.instance::disconnected)
                }
            }
        }
    }

    private fun startSilentAuthentication(challenge: VpnMfaChallenge) {
        val authenticate = silentAuthenticate ?: return
        // The job is recorded on the entry under the lock and started only afterwards.
        val job = synchronized(lock) {
            // The identity check starts nothing if another challenge has already replaced this
            // one.
            val entry = current?.takeIf { it.challenge === challenge } ?: return
            scope.launch(start = CoroutineStart.LAZY) {
                val result = try {
                    // Exceptions other than cancellation become a null result, which
                    // finishSilentAuthentication treats as unverified.
                    withTimeoutOrNull(30_000) {
                        authenticate(
                            challenge,
                            { synchronized(lock) { current == entry } },
                            { synchronized(lock) { entry.otpAttempted = true } },
                        )
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    null
                }
                finishSilentAuthentication(entry, result)
            }.also { entry.silentJob = it }
        }
        job.start()
    }

    // Outcomes: verified completes; a logout failure fails with action logout and raises a
    // terminal notice; an unverified source 2 challenge falls back to the visible prompt and
    // reports a failure; anything else fails with code 20210002.
    private fun finishSilentAuthentication(entry: Entry, result: SilentVpnMfaResult?) {
        val challenge = entry.challenge
        val failure = result?.failure
        val verified = result?.verified == true
        val failureAction = failure?.takeIf { it.action == "logout" }
        val visible = !verified && failureAction == null && challenge.connectionSource == 2
        val otpAttempted = synchronized(lock) {
            // A result for an entry that is no longer current is discarded before it touches
            // pending.
            if (current != entry) return
            entry.silentJob = null
            if (visible) mutablePending.value = challenge
            entry.otpAttempted
        }
        val requestId = challenge.requestId
        val generation = challenge.connectionGeneration
        logger("[MFA] silent authentication finished, generation=$generation, success=$verified", null)
        // otpAttempted takes priority, so an attempt that reached OTP and then failed on the TYPE
        // operation still reports otp_auth_failed.
        val message = when {
            otpAttempted -> "otp_auth_failed"
            failure?.operation == VpnMfaOperation.TYPE -> "get_mfa_types_failed"
            else -> "no_valid_mfa_types"
        }
        if (verified) {
            complete(requestId, generation)
        } else if (failureAction != null) {
            fail(
                requestId,
                generation,
                failureAction.code,
                failureAction.message,
                message,
                "logout",
            )
            // The notice holds a copy of the failure action, and prompt(requestId) shows it even
            // though fail has already cleared pending.
            mutableTerminalNotice.value = VpnMfaTerminalNotice(
                requestId,
                failureAction.copy(),
                generation,
            )
            prompt(requestId)
        } else if (visible) {
            report(entry, success = false, resultMessage = message)
            prompt(requestId)
        } else {
            fail(requestId, generation, 20210002, "", message)
        }
    }

    // The single path that removes a matched entry; it also cancels any silent job so no late
    // silent result arrives.
    private fun take(requestId: String, generation: Long): Entry? =
        synchronized(lock) {
            current?.takeIf {
                it.challenge.requestId == requestId &&
                    it.challenge.connectionGeneration == generation
            }?.also {
                it.silentJob?.cancel()
                current = null
                mutablePending.value = null
            }
        }

    // A ZTNA entry is completed with the error result and needs no binder call; a VPN entry gets
    // cancelMfa on ioDispatcher.
    private suspend fun cancelRemote(entry: Entry) {
        entry.silentJob?.cancel()
        entry.completion?.let {
            it.complete(ZtnaFetchResult(code = 20210008))
            return
        }
        withContext(ioDispatcher) {
            try {
                entry.manager?.cancelMfa(entry.challenge.requestId, entry.challenge.connectionGeneration)
            } catch (e: Exception) {
                logger("[MFA] cancelMfa Binder call failed", e)
                entry.binder?.let(VpnMfaAwaiter.instance::disconnected)
            }
        }
    }

    // ZTNA events are keyed by request id and VPN events by the challenge's trace id.
    private fun report(entry: Entry, success: Boolean, resultMessage: String) {
        try {
            if (entry.completion != null) {
                reportZtnaResult(entry.challenge.requestId, success, resultMessage)
            } else {
                reportResult(entry.challenge.traceId.orEmpty(), success, resultMessage)
            }
        } catch (_: Throwable) {
            // Reporting errors are ignored.
        }
    }

    companion object {
        private const val TAG = "VpnMfaAdapter"

        /**
         * The SupervisorJob keeps one failed coroutine from cancelling the scope; the silent
         * authenticator syncs OTP time first and ignores the challenge argument.
         */
        private val singleton by lazy {
            VpnMfaAdapter(
                scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
                prompt = ConnectionMfaPrompt::update,
                silentAuthenticate = { _, isCurrent, markOtpAttempted ->
                    syncSilentMfaOtpTime()
                    SilentVpnMfaAuthenticator().authenticate(markOtpAttempted, isCurrent)
                },
            )
        }

        @JvmStatic
        val instance: VpnMfaAdapter
            get() = singleton

        /** The same adapter for Kotlin callers that name it getInstance() (Java sees the static getter). */
        @JvmName("adapter")
        fun getInstance(): VpnMfaAdapter = singleton
    }
}
