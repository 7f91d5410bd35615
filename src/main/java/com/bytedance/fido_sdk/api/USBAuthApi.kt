/*
 * Runs WebAuthn registration and assertion against a CTAP authenticator attached over USB. The
 * companion factory checks USB permission and opens a raw CTAP session. Each operation then builds
 * client data, hashes it and sends CTAP commands through that session. PIN or built-in
 * user-verification tokens come from getUvAuth, which can fall back to getPinAuth; getPinAuth
 * keeps asking the caller for a PIN through callInputPin. While user verification is pending, a
 * private state flow records it, and getUpFlow turns that into a prompt. Both public operations
 * send a cancel to the device before returning a failed Result.
 */
package com.bytedance.fido_sdk.api

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBOREncoder
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORString
import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.AuthenticatorAssertionResult
import com.bytedance.fido_sdk.base.data.CollectedClientData
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.bytedance.fido_sdk.base.data.create.CredentialCreationData
import com.bytedance.fido_sdk.base.data.getHash
import com.bytedance.fido_sdk.base.data.getJson
import com.bytedance.fido_sdk.transports.CredentialExcludeException
import com.bytedance.fido_sdk.transports.CredentialNotFoundException
import com.bytedance.fido_sdk.transports.NoPinException
import com.bytedance.fido_sdk.transports.usb.CTAPException
import com.bytedance.fido_sdk.transports.usb.ctapSession
import com.bytedance.fido_sdk.transports.usb.findFIDOHidInterface
import com.bytedance.fido_sdk.transports.usb.ctap.AuthenticatorGetInfo
import com.bytedance.fido_sdk.transports.usb.ctap.AuthenticatorMakeCredential
import com.bytedance.fido_sdk.transports.usb.session.RawCTAPSession
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

/**
 * Every client data object is built with origin. callInputPin is called with the previous CTAP
 * error, or null on the first request, and must return the PIN to try.
 */
class USBAuthApi(
    private val origin: String,
    private val session: RawCTAPSession,
    private val callInputPin: suspend (t: Throwable?) -> String,
) : IAuthApi {
    companion object {
        const val TAG = "USBAuthApi"
        /**
         * True when the device exposes a FIDO HID interface.
         */
        fun isCTAPDevice(usbDevice: UsbDevice) = usbDevice.findFIDOHidInterface() != null

        /**
         * Never throws: a missing permission or a failed session open is logged and returned as a
         * failed Result.
         */
        suspend fun create(
            origin: String,
            callInputPin: suspend (t: Throwable?) -> String,
            usbMng: UsbManager,
            usbDevice: UsbDevice,
        ) = runCatching {
            // Zero-padded four-digit lowercase hex, e.g. vendorId 4660 becomes "1234"; the vid:pid
            // text is used only in the log and the permission error message.
            val vid = String.format("%04x", usbDevice.vendorId)
            val pid = String.format("%04x", usbDevice.productId)
            "$vid:$pid".apply {
                FidoLogger.logger.i("${TAG}.create", "try create usbAuthApi on device $this")
                // check throws IllegalStateException, which runCatching turns into the failed
                // Result.
                check(usbMng.hasPermission(usbDevice)) { "no permission to $this" }
            }
            USBAuthApi(origin, ctapSession(usbMng, usbDevice).getOrThrow(), callInputPin)
        }.onFailure {
            FidoLogger.logger.w("RC:${TAG}.create", "${it.javaClass.simpleName}(${it.message})", it)
        }
    }

    /**
     * Returns the PIN that worked together with the token. Only CTAP code 49 leads to a retry, and
     * the retry count has no bound. The loop ends only when the device returns a token or a
     * different error, which is then thrown.
     */
    private suspend fun getPinAuth(clientDataHash: ByteArray, currentPIN: String? = null): Pair<String, ByteArray> {
        // This local shadows the field; the retry below uses this.session to reach the field and
        // opens a fresh PIN session.
        val session = session.getPinAuthV1Session().getOrThrow()
        var pin = currentPIN ?: callInputPin(null)
        var res = session.getPinAuth(pin, clientDataHash)
        while (true) {
            try {
                return pin to res.getOrThrow()
            } catch (ex: CTAPException) {
                // 0x31: PIN invalid, ask again with a fresh PIN session
                if (ex.code == 49.toByte()) {
                    // The failing exception is passed to callInputPin so the prompt can reflect
                    // it, and also stores the new PIN so the returned pair names the one that
                    // succeeded.
                    res = this.session.getPinAuthV1Session().getOrThrow().getPinAuth(callInputPin(ex).also { pin = it }, clientDataHash)
                } else {
                    throw ex
                }
            }
        }
    }

    /**
     * The first element is the PIN, or null when built-in user verification produced the token. mc
     * and its negation fill the last two flags, so exactly one of them is set.
     */
    private suspend fun getUvAuth(
        mc: Boolean,
        rpId: String,
        clientDataHash: ByteArray,
        currentPin: String? = null,
    ): Pair<String?, ByteArray> {
        // The return inside let leaves getUvAuth at once, so pinSession is assigned only on the
        // built-in verification path.
        val pinSession = currentPin?.let {
            return getPinAuth(clientDataHash, it)
        } ?: run {
            // Anything other than an explicit uv=true option, including a missing options map,
            // means PIN entry.
            if (getAuthenticatorInfo().options?.uv != true) {
                return getPinAuth(clientDataHash)
            }
            session.getPinAuthV1Session().getOrThrow()
        }
        // Publishing UpUv makes getUpFlow emit a "Try uv" prompt; retries is null when the retry
        // query fails.
        _upFlow.value = UpUv(session.authenticatorClientPinGetUvRetries(1).getOrNull())
        var res = pinSession.getUvAuth(clientDataHash, rpId, mc, !mc)
        // 0x3F: UV invalid, retry built-in user verification
        while (res.exceptionOrNull().isCtap(63)) {
            _upFlow.value = UpUv(session.authenticatorClientPinGetUvRetries(1).getOrNull(), true)
            res = pinSession.getUvAuth(clientDataHash, rpId, mc, !mc)
        }

        // Clears the prompt before any return or throw below, so observers never see a stale UV
        // request.
        _upFlow.value = UpNormal
        // 0x3C: UV blocked, fall back to PIN
        if (res.exceptionOrNull().isCtap(60)) {
            // This fallback starts with a fresh PIN prompt, since no PIN has been entered on this
            // path.
            return getPinAuth(clientDataHash)
        }
        // Any error other than 63 or 60 is thrown here.
        return null to res.getOrThrow()
    }

    private val _upFlow: MutableStateFlow<UpType> = MutableStateFlow(UpNormal)

    /**
     * A null receiver or a non-CTAP throwable gives false; code is compared as a byte, so 63
     * matches 0x3F.
     */
    private fun Throwable?.isCtap(code: Int): Boolean {
        return this@isCtap is CTAPException && this@isCtap.code == code.toByte()
    }

    /**
     * Works in three phases: collect candidate credentials, let the caller pick one, then
     * optionally repeat the assertion for the pick with presence, verification or a token.
     */
    override suspend fun getAssertion(
        rpId: String,
        challenge: String,
        allowList: List<PublicKeyCredentialDescriptor>,
        userVerification: Boolean,
        userSelection: Boolean,
        selectCredential: suspend (options: List<IAuthApi.CredentialSelectionItem>) -> IAuthApi.CredentialSelectionItem,
    ): Result<AuthenticatorAssertionResult> {

        return runCatching {
            val collectedClientData = CollectedClientData.newGet(origin, challenge)

            val clientDataHash = collectedClientData.getHash()
            var pin: String? = null
            val usbDescriptorAndBiometricsLessDeviceResponse =
                if (allowList.isNotEmpty()) {
                    // Probes only descriptors that list "usb" as a transport, one at a time with
                    // both flags false. Failed probes are dropped silently.
                    allowList.filter { it.transports?.contains("usb") == true }.mapNotNull {
                        session.authenticatorGetAssertion(
                            clientDataHash,
                            rpId,
                            listOf(it),
                            false,
                            false,
                        ).getOrNull()?.let { res ->
                            it to res
                        }
                    }
                }
                else {
                    // An empty allowList means discoverable credentials, which this path serves
                    // only when the device has a client PIN set.
                    if (getAuthenticatorInfo().options?.clientPin != true) throw NoPinException()
                    val pinAuth = getUvAuth(false, rpId, clientDataHash)
                    // Kept so the userSelection phase below reuses this PIN instead of prompting
                    // again.
                    pin = pinAuth.first
                    val getAssertionRes = session.authenticatorGetAssertion(
                        clientDataHash,
                        rpId,
                        listOf(),
                        false,
                        true,
                        pinAuth.second,
                    ).getOrThrow()
                    val credentials =
                        arrayListOf(
                            getAssertionRes.credential!! to getAssertionRes,
                        )
                    // Unless the device already chose a credential, the rest are fetched one by
                    // one. A count below 1 counts as 1; for example, numberOfCredentials 3 gives
                    // two getNextAssertion calls. Failed calls or responses without a credential
                    // are skipped.
                    if (getAssertionRes.userSelected != true) {
                        val credCount = getAssertionRes.numberOfCredentials ?: 1
                        repeat((if (credCount < 1) 1 else credCount) - 1) {
                            val nextAssertion = session.authenticatorGetNextAssertion().getOrNull()
                            nextAssertion?.let { next ->
                                next.credential?.let { cred ->
                                    credentials.add(cred to next)
                                }
                            }
                        }
                    }
                    credentials
                }

            // The chosen item is matched back by byte content of the credential id; an id not in
            // the list throws CredentialNotFoundException.
            selectCredential(usbDescriptorAndBiometricsLessDeviceResponse.map {
                IAuthApi.CredentialSelectionItem(
                    it.first.id,
                    it.second.user?.displayName
                )
            }).let { sel ->
                usbDescriptorAndBiometricsLessDeviceResponse.find { p -> p.first.id contentEquals sel.credId }
                    ?: throw CredentialNotFoundException(allowList)
            }.also { resNoUpUv ->
                FidoLogger.logger.d(TAG) { resNoUpUv.second.authenticatorData.toString() }
            }.let { (usbDescriptor, usbResponse) ->
                (if (userSelection) {
                    if (getAuthenticatorInfo().options?.clientPin != true) throw NoPinException()
                    val pinAuth = getUvAuth(false, rpId, clientDataHash, pin)
                    session.authenticatorGetAssertion(
                        clientDataHash,
                        rpId,
                        listOf(usbDescriptor),
                        true,
                        true,
                        pinAuth.second,
                    ).getOrThrow().also {
                        FidoLogger.logger.i(TAG, it.authenticatorData.toString())
                    }
                }
                else if (userVerification) {
                    session.authenticatorGetAssertion(
                        clientDataHash,
                        rpId,
                        listOf(usbDescriptor),
                        true,
                        false,
                    ).getOrThrow().also {
                        FidoLogger.logger.i(TAG, it.authenticatorData.toString())
                    }
                }
                else {
                    usbResponse
                }).let {
                    // The credential id comes from the chosen descriptor, not from the final
                    // response.
                    AuthenticatorAssertionResult(
                        collectedClientData.getJson(),
                        usbDescriptor.id,
                        it.user?.id,
                        it.signature,
                        it.authData,
                    )
                }
            }

        }.onFailure {
            FidoLogger.logger.w("RC:${TAG}:getA", "${it.javaClass.simpleName}(${it.message})", it)
        }
            .withTryCancel(TAG, "cancel ga")
    }

    /**
     * Prefers the info cached on the session and queries the device only when there is none.
     */
    suspend fun getAuthenticatorInfo(): AuthenticatorGetInfo.AuthenticatorInfo {
        return session.info ?: session.authenticatorGetInfo().getOrThrow()
    }

    /**
     * Emits null when no verification is pending, otherwise the message with the retry count and
     * the fixed 6. The session's userPresence value is ignored, but each of its emissions
     * re-evaluates the prompt.
     */
    fun getUpFlow(): Flow<Pair<String, Pair<Long?, Int>>?> {
        return combine(
            _upFlow,
            session.userPresence,
        ) { type, _ ->
            when (type) {
                UpNormal -> null
                is UpUv -> (if (type.previousBlocked) {
                    "Incorrect uv!"
                }
                else {
                    "Try uv"
                }) to Pair(type.retries, 6)
            }
        }
    }


    override suspend fun makeCredential(
        challenge: String,
        rpEntity: PublicKeyCredentialRpEntity,
        userEntity: PublicKeyCredentialUserEntity,
        residentKey: Boolean,
        requireUv: Boolean,
        requirePin: Boolean,
        excludeList: List<PublicKeyCredentialDescriptor>,
        attestation: String?,
        authenticatorExtension: MutableMap<String, String>?,
        pubKeyCredParams: List<PublicKeyCredentialParameters>
    ): Result<CredentialCreationData> {
        return runCatching {
            // A successful silent assertion against the exclude list means the device already
            // holds an excluded credential, so creation stops. A failed probe is ignored, although
            // getAssertion still sends a cancel to the device.
            if (
                excludeList.isNotEmpty()
            ) {
                getAssertion(rpEntity.id, challenge, excludeList, false, false).onSuccess {
                    throw CredentialExcludeException(it.credentialId)
                }
            }

            val authenticatorInfo = getAuthenticatorInfo()

            val collectedClientData = CollectedClientData.newCreate(origin, challenge)
            val clientDataHash = collectedClientData.getHash()

            // 0x36: PIN required
            val makeCredentialResult =  if (requirePin) {
                if (authenticatorInfo.options?.clientPin != true) throw NoPinException()
                Result.failure<AuthenticatorMakeCredential.Response>(CTAPException(54.toByte(), false))
            } else {
                session.authenticatorMakeCredential(
                    clientDataHash,
                    rpEntity = rpEntity,
                    userEntity = userEntity,
                    pubKeyCredParams,
                    listOf(),
                    null,
                    residentKey,
                )
            }
            // Only code 54 leads to getUvAuth and a second makeCredential with the token; every
            // other failure is rethrown.
            val makeCredentialResponse = makeCredentialResult.getOrElse { e ->
                if (e !is CTAPException || e.code != 54.toByte()) {
                    throw e
                }
                else {
                    FidoLogger.logger.w(TAG, "Need pin,rpId:${rpEntity.id}")
                    val pinAuth = getUvAuth(true, rpEntity.id, clientDataHash)
                    session.authenticatorMakeCredential(
                        clientDataHash,
                        rpEntity = rpEntity,
                        userEntity = userEntity,
                        pubKeyCredParams,
                        listOf(),
                        pinAuth.second,
                        residentKey,
                    ).getOrThrow()
                }
            }

            FidoLogger.logger.i(TAG, makeCredentialResponse.authenticatorData.toString())
            val credentialId =
                makeCredentialResponse.authenticatorData.attestedCredentialData!!.credentialId

            // The same base64url string is used for both id and rawId.
            val credentialIdStr = ByteArrayUtil.encodeBase64URL(credentialId)
            // The value "none" replaces the device's format and statement with fmt "none" and an
            // empty attStmt. Any other value, null included, keeps what the authenticator
            // returned.
            val attestationObject = if (attestation == "none") {
                FidoLogger.logger.i(TAG, "buildAttestationObject,NoneFmt")
                CBORKv(
                    listOf(
                        CBORString("authData") to CBORByteArray(makeCredentialResponse.authData),
                        CBORString("fmt") to CBORString("none"),
                        CBORString("attStmt") to CBORKv(listOf())
                    )
                )
            } else {
                CBORKv(
                    listOf(
                        CBORString("authData") to CBORByteArray(makeCredentialResponse.authData),
                        CBORString("fmt") to CBORString(makeCredentialResponse.fmt),
                        CBORString("attStmt") to makeCredentialResponse.attStmt
                    )
                )
            }

            // clientDataJSON is the base64url encoding of the same JSON whose hash the
            // authenticator signed; transports is always ["usb"].
            return@runCatching CredentialCreationData(
                id = credentialIdStr,
                rawId = credentialIdStr,
                type = "public-key",
                response = CredentialCreationData.Response(
                    attestationObject = ByteArrayUtil.encodeBase64URL(
                        CBOREncoder.encode(
                            attestationObject
                        )
                    ),
                    clientDataJSON = ByteArrayUtil.encodeBase64URL(collectedClientData.getJson().toByteArray()),
                    transports = listOf("usb")
                ),
            )
        }.onFailure {
            FidoLogger.logger.w("RC:${TAG}:mkCred", "${it.javaClass.simpleName}(${it.message})", it)
        }.withTryCancel(TAG, "cancel mk")
    }

    /**
     * Returns the receiver unchanged. On failure it first sends a cancel inside NonCancellable, so
     * the cancel still runs while the calling coroutine is being cancelled. Errors from the cancel
     * itself are swallowed.
     */
    private suspend fun<T : Any> Result<T>.withTryCancel(tag: String, desc: String): Result<T> {
        if (this.isSuccess) return this
        FidoLogger.logger.w(tag, desc)
        runCatching {
            withContext(NonCancellable) {
                session.cancel()
            }
        }
        return this
    }

    /**
     * States of _upFlow: either no verification pending, or a built-in verification attempt in
     * progress.
     */
    sealed class UpType
    object UpNormal : UpType()
    /**
     * previousBlocked is true after the device rejected an earlier built-in verification attempt.
     */
    class UpUv(val retries: Long?, val previousBlocked: Boolean = false) : UpType()
}
