/*
 * Runs one multi-factor task at a time, either a VPN connection challenge or a device-key
 * registration prompt. Progress is exposed as one nullable state flow, and notices go out through
 * two buffered channels. Connection work enters through bind: it prepares a binding, queries the
 * allowed types, picks the first, then sends a code or verifies a local OTP. Registration work
 * comes from the collected registration state, which decides whether to prompt and then runs
 * confirmRegistration. Each async step captures requestToken and checks isCurrent after
 * suspending, so replaceTask makes stale results harmless. onFailure either falls back to another
 * type, keeps the task open, or finishes it and tells VpnMfaAdapter.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.dpop.DpopMfaPurpose
import com.bytedance.topgo.base.dpop.DpopRegistrationState
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import com.bytedance.topgo.bean.LogoutReason
import com.bytedance.topgo.bean.MfaCodeResultBean
import com.bytedance.topgo.bean.VpnMfaChallenge
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException
import unnamed.BaseViewModel
import unnamed.CodeSentEvent
import unnamed.DpopBindingResult
import unnamed.DpopKeySnapshot
import unnamed.DpopRegistration
import unnamed.DpopRegistrationNotice
import unnamed.DpopRegistrationResult
import unnamed.Metrics
import unnamed.MfaApi
import unnamed.MfaUtils
import unnamed.OtpGenerator
import unnamed.RegistrationMfaTypes
import unnamed.SdkUtils
import unnamed.ApiClient
import unnamed.OtpDbHelper
import unnamed.VpnMfaEvent
import unnamed.VpnMfaEventPayload
import unnamed.VpnMfaMessageEvent
import unnamed.VpnMfaResults
import unnamed.VpnMfaState
import unnamed.copy
import unnamed.AppConfig

/**
 * The registration and connection flows share one state slot. A mandatory registration is parked
 * in preemptedRegistration while a connection runs. A connection that arrives while a registration
 * is verifying waits in queuedChallenge until drainQueuedConnection.
 */
class VpnMfaViewModel(
    application: Application,
    internal val api: MfaApi,
    private val adapter: VpnMfaAdapter,
    private val localOtp: () -> String?,
    registrationState: StateFlow<DpopRegistrationResult?>,
    private val prepareBinding: suspend (String?) -> DpopBindingResult,
    private val onMfaVerified: suspend (DpopKeySnapshot) -> Unit,
    private val readLastPromptAt: () -> Long?,
    private val writeLastPromptAt: (Long) -> Unit,
    private val now: () -> Long,
    registrationDispatcher: CoroutineDispatcher,
    private val reportDpopMfa: (Boolean, String, DpopRegistrationNotice, DpopKeySnapshot?) -> Unit =
        Metrics::reportDpopMfaResult
) : BaseViewModel(application) {

    /**
     * Holds the only active task. Null means idle. A state with finished set is ignored by
     * active(), so it stays visible but no longer accepts input.
     */
    private val mutableState = MutableStateFlow<VpnMfaState?>(null)
    val state: StateFlow<VpnMfaState?> = mutableState.asStateFlow()

    // 宿主级提示和对话框级提示分成两个缓冲通道。
    private val hostMessages = Channel<VpnMfaEvent>(Channel.BUFFERED)
    /**
     * trySend never suspends. Once the buffer is full, further events are dropped. receiveAsFlow
     * hands each event to a single collector.
     */
    val hostNotices: Flow<VpnMfaEvent> = hostMessages.receiveAsFlow()
    private val dialogMessages = Channel<VpnMfaEvent>(Channel.BUFFERED)
    val dialogNotices: Flow<VpnMfaEvent> = dialogMessages.receiveAsFlow()

    /**
     * Kept separate from viewModelScope so that only onCleared stops the registration collector.
     * replaceTask and resetTask never touch it.
     */
    private val registrationJob = SupervisorJob()
    private val registrationScope = CoroutineScope(registrationDispatcher + registrationJob)
    /**
     * Types that already had a code sent in the current task, so autoSend fires at most once per
     * type. replaceTask clears it.
     */
    private val attempted = mutableSetOf<String>()
    /**
     * The connection challenge currently bound. bind uses it to ignore a repeated challenge, and
     * autoSend reads its suppressAutoSend flag.
     */
    private var challenge: VpnMfaChallenge? = null
    /**
     * A connection challenge that arrived while a registration was verifying.
     * drainQueuedConnection starts it later, but only if the adapter still has it pending.
     */
    private var queuedChallenge: VpnMfaChallenge? = null
    /**
     * Updated even when the challenge is queued, so isLatestRequest and shouldShowNotice already
     * follow the newest request.
     */
    private var latestRequestId: String? = null
    private var latestConnectionGeneration: Long? = null
    /**
     * Compared by identity in shouldShowNotice, so the exact event built in
     * finishRegistrationFailure is always shown.
     */
    private var registrationFailureNotice: VpnMfaEvent? = null
    /**
     * A registration that cannot be skipped, saved when a connection task takes the slot.
     * bind(null) brings it back through restorePreemptedRegistration.
     */
    private var preemptedRegistration: VpnMfaState? = null
    /**
     * Identity marker of the current task. Only replaceTask swaps it, and any coroutine holding an
     * older instance fails isCurrent and drops its result.
     */
    private var requestToken = Any()
    /**
     * Only the most recently launched job is kept here. Earlier jobs of the same task keep running
     * and are filtered by isCurrent.
     */
    private var requestJob: Job? = null

    init {
        registrationScope.launch {
            // Each emission runs onRegistrationChanged on registrationDispatcher, which the
            // secondary constructor sets to the main thread.
            registrationState.collect { onRegistrationChanged(it) }
        }
    }

    /**
     * A null challenge means the connection is gone. The slot is then handed back to any parked
     * registration, but only if a connection task currently holds it.
     */
    fun bind(resolved: VpnMfaChallenge?) {
        if (resolved == null) {
            queuedChallenge = null
            if (state.value?.purpose == VpnMfaPurpose.CONNECTION) restorePreemptedRegistration()
            challenge = null
            return
        }
        // The same request id with the same generation is a repeat bind and is ignored. A new
        // generation for the same id restarts the task.
        if (challenge?.requestId == resolved.requestId && challenge?.connectionGeneration == resolved.connectionGeneration) return
        latestRequestId = resolved.requestId
        latestConnectionGeneration = resolved.connectionGeneration
        // Interrupting a registration verify mid-flight could leave its key binding half done. So
        // the challenge waits until that verify finishes or fails.
        if (state.value?.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION && state.value?.verifying == true) {
            queuedChallenge = resolved
            return
        }
        startConnection(resolved)
    }

    fun resume() {
        autoSend()
    }

    fun sendCode(id: String, connectionGeneration: Long) {
        // Each id-based entry point acts only when the id and generation match the active,
        // unfinished task.
        if (active(id, connectionGeneration) != null) sendCode()
    }

    fun verify(id: String, connectionGeneration: Long, code: String) {
        if (active(id, connectionGeneration) != null) verify(code)
    }

    fun selectType(id: String, connectionGeneration: Long, type: String) {
        // selectTypeInternal does the matching itself, because it needs the ids to check against
        // the adapter.
        selectTypeInternal(id, connectionGeneration, type)
    }

    fun autoSend(id: String, connectionGeneration: Long) {
        if (active(id, connectionGeneration) != null) autoSend()
    }

    fun submitRegistration(code: String) {
        // Only a registration that has left its pending confirmation stage takes a submitted code.
        val current = state.value?.takeIf {
            it.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION && !it.isDeviceKeyRegistrationPending()
        } ?: return
        // For an otp registration, the typed code is ignored and the locally generated OTP is
        // used. A blank or failing generator ends in a fatal message instead.
        if (current.type == "otp") {
            val storedOtp = runCatching { localOtp() }.getOrNull()
            val localCode = storedOtp?.takeUnless { it.isNullOrBlank() }
            if (localCode != null) verify(localCode) else failCurrent("No local OTP available")
        } else {
            verify(code)
        }
    }

    fun onRegistrationDialogShown() {
        val current = state.value ?: return
        // Records the prompt time only for registration states that need a code.
        // onRegistrationChanged later reads it through readLastPromptAt to throttle skippable
        // prompts.
        if (current.purpose != VpnMfaPurpose.DEVICE_KEY_REGISTRATION || !current.requiresVerificationCode()) return
        writeLastPromptAt(now())
        runCatching { SdkUtils.logInfo("DPoP", "registration prompt shown") }
    }

    /**
     * Runs only for a registration still pending confirmation and not already busy. This stops a
     * second confirmation while the first is loading.
     */
    fun confirmRegistration() {
        val current = state.value?.takeIf { it.isDeviceKeyRegistrationPending() && !it.busy } ?: return
        val token = requestToken
        mutableState.value = current.copy(busy = true, fatalMessage = null)
        launchRequest {
            try {
                val storedOtp = runCatching { localOtp() }.getOrNull()
                val notice = requireNotNull(current.notice)
                // The available types depend on the notice and on whether a non-blank local OTP
                // exists.
                val types = RegistrationMfaTypes.available(notice, storedOtp != null && !storedOtp.isBlank())
                runCatching {
                    SdkUtils.logInfo(
                        "DPoP",
                        "registration mfa types: available=$types, selected=${types.firstOrNull()}"
                    )
                }
                // With no usable type, the registration ends silently: it is reported as a failure
                // and no notice event is posted.
                if (types.isEmpty()) {
                    reportRegistration(current, false, "no_valid_mfa_types")
                    finishRegistrationFailure(current, null)
                    return@launchRequest
                }
                // A null argument means no connection request id. startConnection instead passes
                // its request id here.
                val binding = withContext(Dispatchers.IO) { prepareBinding(null) }
                if (!isCurrent(token, current)) return@launchRequest
                // busy is cleared before calling verify or autoSend, because both refuse a busy
                // state.
                mutableState.value = current.copy(binding = binding, type = types.first(), types = types, busy = false)
                if (types.first() == "otp") {
                    // An empty fallback makes verify return at its blank-code check, leaving the
                    // state idle with the first type selected.
                    verify(storedOtp ?: "")
                } else {
                    autoSend()
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that replaceTask can really stop the coroutine
                // instead of having it reported as a failure.
                throw e
            } catch (e: Exception) {
                // A failure from a superseded task is dropped, so it cannot overwrite the state of
                // the task that replaced it.
                if (isCurrent(token, current)) {
                    reportRegistration(current, false, "get_mfa_types_failed")
                    failCurrent(e.message ?: "")
                }
            }
        }
    }

    fun dismissRegistration() {
        // Only a registration whose notice allows skipping can be dismissed. Dismissal reports an
        // auth_canceled failure and clears the slot.
        val current = state.value?.takeIf { it.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION } ?: return
        val notice = current.notice ?: return
        if (!notice.allowSkip) return
        reportRegistration(current, success = false, failureReason = "auth_canceled")
        resetTask()
    }

    fun selectType(type: String) {
        selectTypeInternal(null, null, type)
    }

    fun sendCode() {
        // Needs the active task to be idle and its type to be mobile or email. Any other type has
        // no code to send.
        val current = active(null, null)?.takeIf { !it.busy } ?: return
        val type = current.type?.takeIf { it == "mobile" || it == "email" } ?: return
        // remainingCooldown reads timestamps that onSent stores on TopGoApplication. A resend
        // within one minute of the last send of that type is ignored.
        if (remainingCooldown(type) > 0L) return
        val bindingResult = current.binding ?: return
        // Marking the type here means an explicit send also stops a later autoSend from sending
        // again for that type.
        attempted.add(type)
        requestSendCode(current) { api.createMfaCode(bindingResult.createRequestBody(type, null)) }
    }

    fun verify(code: String) {
        val current = active(null, null)?.takeIf { !it.busy } ?: return
        val type = current.type ?: return
        val binding = current.binding ?: return
        // A blank code is ignored before any state change. The state stays idle and no request is
        // made.
        if (code.isBlank()) return
        runCatching {
            SdkUtils.logInfo(
                "DPoP",
                "mfa verify started: purpose=${current.purpose}, type=$type, has_key=${binding.snapshot != null}"
            )
        }
        // The staged progress indicator is shown only for registration with mobile or email. OTP
        // and connection verifies show just busy.
        val progress = DpopMfaProgress.VERIFYING.takeIf {
            current.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION && (type == "mobile" || type == "email")
        }
        val token = requestToken
        mutableState.value = current.copy(busy = true, verifying = true, registrationProgress = progress, fatalMessage = null)
        launchRequest {
            val response = try {
                // The code is passed to toFailure as redactedValue, so a server message that
                // echoes it comes back with "[redacted]" in its place.
                withContext(Dispatchers.IO) { api.verifyMfaCode(binding.createRequestBody(type, code)) }
                    .also { logResponse(VpnMfaOperation.VERIFY, it) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                runCatching {
                    SdkUtils.logWarn(
                        "DPoP",
                        "mfa verify failed: purpose=${current.purpose}, type=$type, error=${e.javaClass.simpleName}"
                    )
                }
                if (isCurrent(token, current)) onFailure(current, toFailure(e, VpnMfaOperation.VERIFY, code))
                return@launchRequest
            }
            // The request token is checked again after the network call. A task replaced in the
            // meantime never sees this response.
            if (!isCurrent(token, current)) return@launchRequest
            if (!VpnMfaResults.isSuccess(response)) {
                onFailure(current, toFailure(response, VpnMfaOperation.VERIFY, code))
                return@launchRequest
            }
            if (progress != null) {
                // Copies the live state rather than current, so any change made while the request
                // was in flight is kept.
                mutableState.value = mutableState.value?.copy(registrationProgress = DpopMfaProgress.UPGRADING)
            }
            finishVerified(current, token)
        }
    }

    /**
     * Decides whether a UI layer should show an event, filtering out notices that belong to a
     * superseded request or generation.
     */
    fun shouldShowNotice(notice: VpnMfaEvent): Boolean {
        if (notice === registrationFailureNotice) return true
        val payload = notice.payload
        // A terminal message with the fixed registration id is shown whenever a registration task
        // holds the slot, whatever the latest connection ids are.
        if (
            notice.id == REGISTRATION_NOTICE_ID &&
            state.value?.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION &&
            payload is VpnMfaMessageEvent &&
            payload.terminal
        ) {
            return true
        }
        if (latestRequestId != notice.id || latestConnectionGeneration != notice.connectionGeneration) return false
        val current = adapter.pending.value
        // Once the adapter has nothing pending, only a terminal message for the latest request
        // still gets through.
        if (current == null && payload is VpnMfaMessageEvent && payload.terminal) return true
        val generation = notice.connectionGeneration
        return current != null && current.requestId == notice.id &&
            generation != null && current.connectionGeneration == generation
    }

    fun shouldShowNotice(id: String, event: VpnMfaEventPayload): Boolean {
        // Uses latestConnectionGeneration, so only the id decides the generation half of the check
        // at this entry.
        return shouldShowNotice(VpnMfaEvent(id, event, latestConnectionGeneration))
    }

    fun isLatestRequest(id: String): Boolean {
        return latestRequestId == id
    }

    public override fun onCleared() {
        // Stops the registration collector, which viewModelScope cancellation would not reach.
        registrationScope.cancel()
        super.onCleared()
    }

    private fun startConnection(resolved: VpnMfaChallenge) {
        // A mandatory registration is parked so it can resume after the connection. A skippable
        // one is simply dropped.
        state.value
            ?.takeIf {
                it.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION &&
                    it.notice?.allowSkip == false
            }
            ?.let { preemptedRegistration = it }
        // Cancels whatever task held the slot and clears attempted before the new connection state
        // is written.
        replaceTask()
        challenge = resolved
        latestRequestId = resolved.requestId
        latestConnectionGeneration = resolved.connectionGeneration
        // busy is set until the binding and type list arrive, so user actions are ignored in the
        // meantime. A scene of 1 maps to "ztna", anything else to "vpn".
        val initial = VpnMfaState(
            purpose = VpnMfaPurpose.CONNECTION,
            requestId = resolved.requestId,
            connectionGeneration = resolved.connectionGeneration,
            busy = true,
            connectionScene = if (resolved.scene == 1) {
                "ztna"
            } else {
                "vpn"
            }
        )
        mutableState.value = initial
        val token = requestToken
        launchRequest {
            try {
                val binding = withContext(Dispatchers.IO) { prepareBinding(initial.requestId) }
                if (!isCurrent(token, initial)) return@launchRequest
                mutableState.value = initial.copy(binding = binding)
                // queryTypes receives the state that includes the binding. Otherwise isCurrent
                // could still match, but later steps would lack the binding.
                queryTypes(initial.copy(binding = binding), token)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (isCurrent(token, initial)) onFailure(initial, toFailure(e, VpnMfaOperation.TYPE, ""))
            }
        }
    }

    internal fun onRegistrationChanged(result: DpopRegistrationResult?) {
        // Runs on every registration emission, including repeats of the same result.
        runCatching { SdkUtils.logInfo("DPoP", registrationLog(result)) }
        // A null result drops all registration work: the failure notice, any active registration
        // task and any parked one.
        if (result == null) {
            registrationFailureNotice = null
            if (state.value?.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION) resetTask()
            preemptedRegistration = null
            return
        }
        if (result.state == DpopRegistrationState.BOUND) {
            preemptedRegistration = null
            val current = state.value?.takeIf { it.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION }
            // A verify or upgrade in progress owns the outcome, so finishCurrent ends those tasks
            // and the BOUND emission is ignored.
            if (current == null || current.verifying || current.registrationProgress != null) return
            val lockedKey = current.binding?.snapshot
            // 已锁定密钥时，只接受同一把密钥的绑定结果。
            if (lockedKey != null && (result.key?.ref != lockedKey.ref || !result.remote.matchesKey(lockedKey))) return
            // Success is reported only when this task had locked a key. A registration that never
            // got a binding finishes without a metric.
            if (lockedKey != null) reportRegistration(current, true, "")

            mutableState.value = current.copy(busy = false, verifying = false, finished = true)
            // Finishing the registration frees the slot for a connection that was queued behind
            // it.
            drainQueuedConnection()
            return
        }

        // A finished state, of either purpose, is cleared before a new non-bound result is
        // handled.
        if (state.value?.finished == true) resetTask()
        val notice = result.remote.notice
        if (!result.remote.enabled) {
            preemptedRegistration = null
            when (state.value?.purpose) {
                // Keeps the connection task running but rebuilds its binding from the session
                // alone. The verify path then runs no key step.
                VpnMfaPurpose.CONNECTION -> mutableState.value = state.value?.let { current ->
                    current.copy(binding = current.binding?.let { DpopBindingResult(null, it.scene) })
                }
                VpnMfaPurpose.DEVICE_KEY_REGISTRATION -> {
                    resetTask()
                    drainQueuedConnection()
                }
                null -> Unit
            }
            return
        }
        // A disabled notice ends any registration task without posting a notice.
        if (!notice.enabled) {
            preemptedRegistration = null
            if (state.value?.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION) {
                resetTask()
                drainQueuedConnection()
            }
            return
        }

        val lastPromptAt = readLastPromptAt()
        val currentTime = now()
        val interval = notice.intervalSeconds * 1000L
        // A mandatory notice always prompts. A skippable one prompts only when nothing was
        // recorded or the last prompt lies outside [0, interval). Example: interval 3600 s is
        // 3,600,000 ms. A prompt 1,000,000 ms ago is suppressed, and one dated after now is not.
        val shouldPrompt = notice.enabled && (
            !notice.allowSkip ||
                lastPromptAt == null ||
                currentTime - lastPromptAt !in 0 until interval
            )
        runCatching {
            SdkUtils.logInfo(
                "DPoP",
                "registration prompt decision: should_prompt=$shouldPrompt, allow_skip=${notice.allowSkip}, active_purpose=${state.value?.purpose}"
            )
        }
        when (state.value?.purpose) {
            VpnMfaPurpose.CONNECTION -> {
                // During a connection nothing is prompted now. A mandatory registration is only
                // parked for restorePreemptedRegistration.
                if (shouldPrompt && !notice.allowSkip) {
                    preemptedRegistration = VpnMfaState(
                        purpose = VpnMfaPurpose.DEVICE_KEY_REGISTRATION,
                        notice = notice
                    )
                }
                return
            }
            null -> if (!shouldPrompt) return
            // A registration already in the slot keeps running, so a repeated result cannot
            // restart it.
            VpnMfaPurpose.DEVICE_KEY_REGISTRATION -> return
        }

        runCatching { SdkUtils.logInfo("DPoP", "registration prompt scheduled") }
        // The new registration state is created idle, which lets confirmRegistration accept it
        // right away.
        replaceTask()
        mutableState.value = VpnMfaState(VpnMfaPurpose.DEVICE_KEY_REGISTRATION, notice = notice)
        confirmRegistration()
    }

    private fun drainQueuedConnection() {
        val next = queuedChallenge ?: return
        queuedChallenge = null
        // The queued challenge is started only if the adapter still has that exact request and
        // generation pending. Otherwise it is dropped.
        val pending = adapter.pending.value ?: return
        if (pending.requestId == next.requestId &&
            pending.connectionGeneration == next.connectionGeneration
        ) startConnection(next)
    }

    fun autoSend() {
        val current = active(null, null) ?: return
        val type = current.type ?: return
        // The challenge can turn off automatic sending for connection tasks. The user can then
        // still call sendCode.
        if (current.purpose == VpnMfaPurpose.CONNECTION && challenge?.suppressAutoSend == true) return
        // OTP has nothing to send. attempted.add returns false for a type already tried, which
        // limits auto-sends to one per type per task.
        if (type == "otp" || !attempted.add(type)) return
        sendCode()
    }

    private suspend fun queryTypes(current: VpnMfaState, token: Any) {
        val response = try {
            // SUPPORTED_TYPES names the types this client asks for. The server reply is then
            // filtered again through VpnMfaResults.supportedTypes.
            withContext(Dispatchers.IO) { api.getMfaTypes(current.connectionScene, SUPPORTED_TYPES) }
                .also { logResponse(VpnMfaOperation.TYPE, it) }
        } catch (e: Exception) {
            // Cancellation is caught by the general handler here, so it is rethrown explicitly.
            if (e is CancellationException) throw e
            if (isCurrent(token, current)) onFailure(current, toFailure(e, VpnMfaOperation.TYPE, ""))
            return
        }
        if (!isCurrent(token, current)) return
        // Data is taken only from a response with code 0. Any other code yields null and falls
        // into the failure branch.
        val filtered = response.data?.takeIf { response.code == 0 }?.let(VpnMfaResults::supportedTypes)
        if (filtered.isNullOrEmpty()) {
            onFailure(
                current,
                if (response.code == 0) {
                    // A successful response with no usable type becomes a TYPE failure with a
                    // fixed code, and its metric reason is no_valid_mfa_types.
                    VpnMfaMessageEvent(VpnMfaOperation.TYPE, 20210005, "", "alert")
                } else {
                    toFailure(response, VpnMfaOperation.TYPE, "")
                },
                if (response.code == 0) "no_valid_mfa_types" else null
            )
            return
        }
        val next = current.copy(
            types = filtered,
            mobile = response.data?.mobile,
            email = response.data?.email,
            busy = false
        )
        mutableState.value = next
        // Connection states always carry a request id and generation from startConnection, which
        // the requireNotNull calls rely on.
        selectTypeInternal(
            requireNotNull(current.requestId),
            requireNotNull(current.connectionGeneration),
            filtered.first()
        )
    }

    private fun selectTypeInternal(requestId: String?, connectionGeneration: Long?, type: String) {
        // Needs an idle task that still matches the adapter, and the type must be one the task
        // offers. Anything else is silently ignored.
        val current = active(requestId, connectionGeneration)?.takeIf { !it.busy }
        if (current == null || !current.types.contains(type)) return
        val next = current.copy(type = type, fatalMessage = null)
        mutableState.value = next
        if (type == "otp") {
            val code = runCatching { localOtp() }.getOrNull()
            // A missing or blank local OTP is reported as a VERIFY failure. onFailure can then
            // fall back to another type.
            if (code.isNullOrBlank()) {
                onFailure(
                    next,
                    VpnMfaMessageEvent(VpnMfaOperation.VERIFY, 20210003, "")
                )
                return
            }
            verify(code)
            return
        }
        autoSend()
    }

    /**
     * resolve is the network call. It is passed in so that the busy flag, currency checks and
     * routing are handled in one place.
     */
    private fun requestSendCode(current: VpnMfaState, resolve: suspend () -> BaseResponse<MfaCodeResultBean>) {
        val token = requestToken
        mutableState.value = current.copy(busy = true, fatalMessage = null)
        launchRequest {
            try {
                val response = withContext(Dispatchers.IO) { resolve() }
                if (!isCurrent(token, current)) return@launchRequest
                val data = response.data
                if (VpnMfaResults.isSuccess(response) && data != null) {
                    onSent(current, CodeSentEvent(current.type.orEmpty(), data))
                } else {
                    // Send-code failures are tagged as VERIFY, so the fallback and metric logic in
                    // onFailure treat them like a failed verification.
                    onFailure(current, toFailure(response, VpnMfaOperation.VERIFY, ""))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (isCurrent(token, current)) onFailure(current, toFailure(e, VpnMfaOperation.VERIFY, ""))
            }
        }
    }

    internal fun onSent(current: VpnMfaState, result: CodeSentEvent) {
        val timestamp = now()
        // Send times are stored on TopGoApplication, so the one-minute cooldown applies across
        // view model instances.
        when (result.type) {
            "mobile" -> TopGoApplication.lastMobileCodeSentAt = timestamp
            "email" -> TopGoApplication.lastEmailCodeSentAt = timestamp
        }
        mutableState.value = current.copy(
            mobile = if (result.type == "mobile") {
                result.result.mobile
            } else {
                current.mobile
            },
            email = if (result.type == "email") {
                result.result.email
            } else {
                current.email
            },
            lastSendTimeAt = timestamp,
            busy = false
        )
        val requestId = current.requestId
        // Registration states have no request id, so their send confirmations produce no dialog
        // event.
        if (requestId != null) {
            dialogMessages.trySend(VpnMfaEvent(requestId, result, current.connectionGeneration))
        }
    }

    internal fun onFailure(
        current: VpnMfaState,
        event: VpnMfaMessageEvent,
        errorForMetrics: String? = null
    ) {
        runCatching {
            SdkUtils.logWarn(
                "DPoP",
                "mfa failure: purpose=${current.purpose}, type=${current.type}, operation=${event.operation}, code=${event.code}" +
                    ", network=${event.network}"
            )
        }
        val operation = event.operation
        val type = current.type
        if (current.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION) {
            // An explicit metric reason from the caller wins. Otherwise the reason comes from the
            // operation and type.
            reportRegistration(current, false, errorForMetrics ?: failureMetricMessage(operation, type))
        }
        val requestId = current.requestId
        val generation = current.connectionGeneration
        // A logout action ends the task whatever its purpose. terminal is cleared on the event
        // shown to the user.
        if (event.action == "logout") {
            val hidden = event.copy(terminal = false)
            mutableState.value = current.copy(busy = false, verifying = false, finished = true)
            if (requestId == null) {
                hostMessages.trySend(VpnMfaEvent(hidden))
                return
            }
            publishFailure(current, hidden)
            // For "ztna" the adapter gets the code, message and action. For "vpn" the connection
            // is only cancelled.
            if (current.connectionScene == "ztna") {
                adapter.fail(
                    requestId,
                    requireNotNull(generation),
                    event.code,
                    event.message,
                    failureMetricMessage(operation, type),
                    event.action.orEmpty()
                )
            } else {
                adapter.cancel(requestId, requireNotNull(generation), failureMetricMessage(operation, type))
            }
            return
        }
        val available = current.types
        if (current.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION) {
            val fallbackType = MfaUtils.nextFallbackType(operation, type, available)
            // Either this specific error code or a failed OTP with no other type ends the
            // registration with a notice. A queued connection can then run.
            if (event.code == 10110101 || operation == VpnMfaOperation.VERIFY && type == "otp" && fallbackType == null) {
                finishRegistrationFailure(current, event)
                return
            }
            // With no type left, the registration stays open and shows the fatal message.
            if (fallbackType == null) {
                failCurrent(event.message)
                return
            }
            // After a fallback, otp is removed from the offered types, so this registration cannot
            // switch back to it.
            mutableState.value = current.copy(
                type = fallbackType,
                types = available.filterNot { it == "otp" },
                busy = false,
                verifying = false
            )
            // A queued connection is given the slot first. autoSend runs only if the registration
            // still holds the slot after that.
            drainQueuedConnection()
            if (state.value?.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION) autoSend()
            return
        }
        // Every non-registration state here is a connection built by startConnection, so its
        // request id is present.
        val connectionRequestId = requireNotNull(requestId)
        val reset = current.copy(busy = false, verifying = false)
        mutableState.value = reset
        val metricMessage = errorForMetrics ?: failureMetricMessage(operation, type)
        // A non-terminal failure of any step other than the type query leaves room to recover, by
        // falling back or by retrying.
        if (!event.terminal && operation != VpnMfaOperation.TYPE) {
            val fallbackType = MfaUtils.nextFallbackType(operation, type, available)
            if (fallbackType != null) {
                adapter.reportFailure(connectionRequestId, requireNotNull(generation), metricMessage)
                // The fallback type can itself send or verify. It is reported to the adapter
                // first, as a failure that does not finish the task.
                selectTypeInternal(connectionRequestId, generation, fallbackType)
                return
            }
            // A failed OTP with no other type finishes the connection at once. There is no code to
            // re-enter.
            if (operation == VpnMfaOperation.VERIFY && type == "otp") {
                mutableState.value = reset.copy(finished = true)
                adapter.fail(
                    connectionRequestId,
                    requireNotNull(generation),
                    event.code,
                    event.message,
                    metricMessage,
                    event.action.orEmpty()
                )
                return
            }
            adapter.reportFailure(connectionRequestId, requireNotNull(generation), metricMessage)
            // Any other recoverable failure keeps the task open and only shows the error.
            publishFailure(reset, event)
            return
        }
        // Terminal or type-query failures end the task. A network failure of the type query is
        // turned into an alert action.
        val internalEvent = event.copy(
            action = if (operation == VpnMfaOperation.TYPE && event.network) {
                "alert"
            } else {
                event.action
            },
            terminal = false
        )
        mutableState.value = reset.copy(finished = true)
        // A "ztna" connection hands the failure to the adapter without posting a notice here. A
        // "vpn" connection posts the notice, then cancels.
        if (current.connectionScene == "ztna") {
            adapter.fail(
                connectionRequestId,
                requireNotNull(generation),
                event.code,
                event.message,
                metricMessage,
                internalEvent.action.orEmpty()
            )
            return
        }
        publishFailure(reset, internalEvent)
        adapter.cancel(connectionRequestId, requireNotNull(generation), metricMessage)
    }

    private fun finishRegistrationFailure(current: VpnMfaState, event: VpnMfaMessageEvent?) {
        mutableState.value = current.copy(
            busy = false,
            verifying = false,
            registrationProgress = null,
            finished = true,
            fatalMessage = null
        )
        if (event != null) {
            // The event is stored before it is sent, so shouldShowNotice can pick out this exact
            // instance by identity.
            val message = VpnMfaEvent(event.copy(terminal = false))
            registrationFailureNotice = message
            hostMessages.trySend(message)
        }
        // After a logout, a queued connection is not started.
        if (event?.action != "logout") {
            drainQueuedConnection()
        }
    }

    private fun failCurrent(message: String?) {
        // The task is left unfinished, so the user can retry after reading fatalMessage.
        mutableState.value = state.value?.copy(
            busy = false,
            verifying = false,
            registrationProgress = null,
            fatalMessage = message
        )
        if (state.value?.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION) {
            drainQueuedConnection()
        }
    }

    private fun failureMetricMessage(operation: VpnMfaOperation, type: String?): String {
        // TYPE failures share one reason. Any type other than email or mobile, including null,
        // counts as otp.
        if (operation == VpnMfaOperation.TYPE) return "get_mfa_types_failed"
        return when (type) {
            "email" -> "email_auth_failed"
            "mobile" -> "mobile_auth_failed"
            else -> "otp_auth_failed"
        }
    }

    private fun publishFailure(current: VpnMfaState, event: VpnMfaMessageEvent) {
        val requestId = requireNotNull(current.requestId)
        val published = VpnMfaEvent(requestId, event, current.connectionGeneration)
        when {
            // Type-query failures and OTP tasks go to the host channel. Send or verify errors for
            // mobile and email go to the dialog channel.
            event.operation == VpnMfaOperation.TYPE || current.type == "otp" -> hostMessages.trySend(published)
            else -> dialogMessages.trySend(published)
        }
    }

    private suspend fun finishVerified(current: VpnMfaState, token: Any) {
        val key = current.binding?.snapshot
        if (key != null) {
            // The key step runs before the currency check, so it completes even if the task is
            // replaced meanwhile. The state is written only if the task is still current.
            withContext(Dispatchers.IO) { onMfaVerified(key) }
        }
        if (!isCurrent(token, current)) return
        finishCurrent(current, token)
    }

    private suspend fun finishCurrent(current: VpnMfaState, token: Any) {
        runCatching { SdkUtils.logInfo("DPoP", "mfa verified: purpose=${current.purpose}, type=${current.type}") }
        // reportRegistration returns at once for connection tasks, so only registrations record
        // this success.
        reportRegistration(current, true, "")
        if (state.value?.registrationProgress != null) {
            // 先展示成功状态，再结束本次任务。
            mutableState.value = current.copy(
                busy = true,
                verifying = true,
                registrationProgress = DpopMfaProgress.SUCCESS,
                fatalMessage = null
            )
            // The task is checked again after the delay. A task replaced during the two seconds
            // leaves its state to the newcomer.
            delay(2_000L)
            if (!isCurrent(token, current)) return
        }
        val next = current.copy(
            busy = false,
            verifying = false,
            finished = true,
            fatalMessage = null
        )

        mutableState.value = next
        if (current.purpose == VpnMfaPurpose.CONNECTION) {
            // A connection finishes by telling the adapter. A registration instead frees the slot
            // for a queued connection.
            adapter.complete(requireNotNull(current.requestId), requireNotNull(current.connectionGeneration))
        } else {
            drainQueuedConnection()
        }
    }

    private fun reportRegistration(
        current: VpnMfaState,
        success: Boolean,
        failureReason: String
    ) {
        if (current.purpose != VpnMfaPurpose.DEVICE_KEY_REGISTRATION) return
        // A registration without a notice reports nothing.
        reportDpopMfa(success, failureReason, current.notice ?: return, current.binding?.snapshot)
    }

    private fun registrationLog(result: DpopRegistrationResult?): String {
        return "registration UI state received: state=${result?.state}, enabled=${result?.remote?.enabled}, notice_enabled=${result?.remote?.notice?.enabled}"
    }

    private fun logResponse(operation: VpnMfaOperation, response: BaseResponse<*>) {
        // Only the type-query and verify operations are logged. Any other operation is skipped.
        if (operation != VpnMfaOperation.TYPE && operation != VpnMfaOperation.VERIFY) return
        runCatching {
            SdkUtils.logInfo(TAG, "[MFA] portal response, operation=$operation, code=${response.code}")
        }
    }

    internal fun toFailure(
        response: BaseResponse<*>,
        operation: VpnMfaOperation,
        redactedValue: String
    ): VpnMfaMessageEvent {
        // A failing response never carries code 0. Code 0 here becomes 20210005, so consumers
        // always see a non-zero code.
        val code = response.code
        return VpnMfaMessageEvent(
            operation,
            if (code != 0) code else 20210005,
            redact(response.message, redactedValue),
            response.action,
            redact(response.logoutReason, redactedValue)
        )
    }

    internal fun toFailure(
        error: Throwable,
        operation: VpnMfaOperation,
        redactedValue: String
    ): VpnMfaMessageEvent = when (error) {
        is ActionError -> VpnMfaMessageEvent(
            operation,
            error.errorCode,
            redact(error.errorMessage, redactedValue),
            error.action,
            redact(error.logoutReason, redactedValue)
        )
        is HttpException -> toFailure(error, operation, redactedValue)
        is IOException -> VpnMfaMessageEvent(operation, 20210004, "", network = true)
        else -> VpnMfaMessageEvent(operation, 20210005, "")
    }

    private fun toFailure(
        error: HttpException,
        operation: VpnMfaOperation,
        redactedValue: String
    ): VpnMfaMessageEvent {
        val response = try {
            // The error body is parsed as the usual response envelope and closed by use. Any parse
            // failure gives null and a synthetic failure.
            error.response()?.errorBody()?.use { body ->
                Gson().fromJson(body.charStream(), BaseResponse::class.java)
            }
        } catch (e: Exception) {
            null
        }
        if (response != null) logResponse(operation, response)
        // A status of 500 or above counts as a network failure. This flag lets onFailure turn a
        // type-query error into an alert.
        val serverError = error.code() >= 500
        // A body with a non-zero code supplies the failure. Otherwise the code is built from the
        // status: 503 gives 20210004, and 404 gives 404 + 21020000 = 21020404.
        var failure = response?.takeIf { it.code != 0 }
            ?.let { toFailure(it, operation, redactedValue) }
            ?.copy(network = serverError)
            ?: VpnMfaMessageEvent(
                operation,
                if (serverError) 20210004 else error.code() + 21020000,
                "",
                network = serverError
            )
        // A server error on the type query without its own action gets "alert" and is made
        // non-terminal.
        if (operation == VpnMfaOperation.TYPE && serverError) {
            val action = failure.action
            if (action == null || action.isBlank()) {
                failure = failure.copy(action = "alert", terminal = false)
            }
        }
        return failure
    }

    /**
     * Replaces every occurrence of value with "[redacted]". Example: code "123456" in "code 123456
     * invalid" gives "code [redacted] invalid". A blank value returns the text unchanged, and null
     * becomes empty.
     */
    private fun redact(text: String?, value: String): String =
        if (value.isBlank()) text ?: "" else (text ?: "").replace(value, "[redacted]")

    /**
     * Builds a new LogoutReason rather than editing the server's one.
     */
    private fun redact(reason: LogoutReason?, value: String): LogoutReason? {
        if (reason == null || value.isBlank()) return reason
        val redacted = LogoutReason(redact(reason.scene, value))
        redacted.reason = redact(reason.reason, value)
        return redacted
    }

    private fun remainingCooldown(type: String): Long {
        val timestamp = now()
        val last = when (type) {
            "mobile" -> {
                val previous = TopGoApplication.lastMobileCodeSentAt
                previous
            }
            "email" -> {
                val previous = TopGoApplication.lastEmailCodeSentAt
                previous
            }
            else -> 0L
        }
        // One-minute window. Example: sent at 10,000 ms and now 40,000 ms gives 60,000 − 30,000 =
        // 30,000 ms left. A clock set back makes the difference exceed 60,000, and it is clamped
        // to 60,000.
        return if (last <= 0L) 0L else (1000L * 60 * 1 - (timestamp - last)).coerceIn(0L, 1000L * 60 * 1)
    }

    private fun active(
        requestId: String?,
        connectionGeneration: Long?
    ): VpnMfaState? {
        val current = state.value ?: return null
        // Finished tasks are treated like an empty slot by every caller.
        if (current.finished) return null
        val currentGeneration = current.connectionGeneration
        val currentRequestId = current.requestId
        if (requestId != null && currentRequestId != requestId) return null
        // The generation is compared only when a request id is given. A null id skips both id
        // checks.
        if (requestId != null && currentGeneration != connectionGeneration) return null
        // 托管连接挑战的异步事件必须持续匹配唯一的 VpnMfaAdapter.pending。
        // 即使调用方没有传入 generation，也绝不能回写“已没有待处理 VPN 请求”的旧状态。
        if (current.purpose == VpnMfaPurpose.CONNECTION) {
            val pending = adapter.pending.value
            if (pending == null || pending.requestId != currentRequestId) return null
            if (currentGeneration == null || pending.connectionGeneration != currentGeneration) return null
        }
        return current
    }

    /**
     * A result counts only if the token is unchanged and the live state still matches the purpose,
     * ids and notice it started from. A new generation or notice therefore rejects it.
     */
    internal fun isCurrent(token: Any, current: VpnMfaState): Boolean {
        if (requestToken !== token) return false
        val latest = active(current.requestId, current.connectionGeneration) ?: return false
        return latest.purpose == current.purpose &&
            latest.requestId == current.requestId &&
            latest.connectionGeneration == current.connectionGeneration &&
            latest.notice == current.notice &&
            !latest.finished
    }

    private fun launchRequest(block: suspend () -> Unit) {
        // viewModelScope runs on the main thread. The block can therefore run up to its first
        // suspension before requestJob is assigned.
        val ownJob = viewModelScope.launch(start = CoroutineStart.LAZY) {
            block()
        }
        ownJob.start()
        requestJob = ownJob
    }

    private fun replaceTask() {
        requestToken = Any()
        // Only the last launched job is cancelled. Earlier ones are stopped by the token swap.
        requestJob?.cancel()
        requestJob = null
        attempted.clear()
    }

    private fun restorePreemptedRegistration() {
        replaceTask()
        // With nothing parked the slot becomes null. autoSend then does nothing, because active()
        // finds no state.
        mutableState.value = preemptedRegistration?.copy(busy = false, verifying = false)
        preemptedRegistration = null
        val current = state.value
        // A restored registration that has not yet been confirmed starts again from
        // confirmRegistration. Otherwise any pending auto-send is tried.
        if (current?.isDeviceKeyRegistrationPending() == true) confirmRegistration() else autoSend()
    }

    private fun resetTask() {
        replaceTask()
        mutableState.value = null
    }

    companion object {
        /**
         * Only notices with this id get the registration bypass in shouldShowNotice.
         */
        private const val REGISTRATION_NOTICE_ID = "device_key_registration"
        private const val SUPPORTED_TYPES = "otp,mobile,email"
        private const val TAG = "VpnMfaViewModel"
    }

    /**
     * Wires the live services: an account id of 0 means no local OTP. The prompt time is kept as a
     * string in login values, and a missing or unparsable value reads as null, so the next
     * skippable notice prompts.
     */
    constructor(application: Application) : this(
        application,
        ApiClient.getMfaService(),
        VpnMfaAdapter.instance,
        localOtp = {
            val accountId = OtpDbHelper.getInstance().currentAccountId()
            if (accountId == 0) null else OtpGenerator.currentCode(accountId)
        },
        registrationState = DpopRegistration.getStateHolder().state,
        prepareBinding = { DpopRegistration.prepareBinding(if (it == null) DpopMfaPurpose.DEVICE_KEY_REGISTRATION else DpopMfaPurpose.VPN) },
        onMfaVerified = { snapshot -> DpopRegistration.requestBinding(snapshot) },
        readLastPromptAt = {
            AppConfig.getString("dpop_registration_prompt_at", "")?.toLongOrNull()
        },
        writeLastPromptAt = {
            AppConfig.putString("dpop_registration_prompt_at", it.toString())
        },
        now = { System.currentTimeMillis() },
        registrationDispatcher = Dispatchers.Main.immediate
    )

}
