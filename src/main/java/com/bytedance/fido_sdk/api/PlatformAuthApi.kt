/*
 * Implements an on-device WebAuthn-style authenticator on Android, backed by keystore key pairs
 * and the credential list in CredentialStorage. makeCredential rejects excluded credentials and
 * picks the first supported algorithm. It then shows a user prompt, generates a key pair, stores a
 * new credential source and signs authenticator data into an attestation object. getAssertion
 * finds candidate credentials, drops those whose key is gone and lets the caller pick one. It then
 * prompts, raises the sign count, signs and saves the credential back. Both methods turn every
 * failure into a failed Result and log it, and callers can change prompt text through the scope
 * callbacks before each prompt.
 */
package com.bytedance.fido_sdk.api

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import com.bytedance.cbor.CBORArray
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.api.IAuthApi.CredentialSelectionItem
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.AuthenticatorAssertionResult
import com.bytedance.fido_sdk.base.data.AuthenticatorData
import com.bytedance.fido_sdk.base.data.CollectedClientData
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.bytedance.fido_sdk.base.data.getHash
import com.bytedance.fido_sdk.base.data.getJson
import com.bytedance.fido_sdk.base.data.create.AttestationObject
import com.bytedance.fido_sdk.base.data.create.AttestedCredentialData
import com.bytedance.fido_sdk.base.data.create.CredentialCreationData
import com.bytedance.fido_sdk.base.extensions.CredProps
import com.bytedance.fido_sdk.transports.CredentialExcludeException
import com.bytedance.fido_sdk.transports.CredentialNotFoundException
import com.bytedance.fido_sdk.transports.android.CredentialStorage
import com.bytedance.fido_sdk.transports.android.KeyApi
import com.bytedance.fido_sdk.transports.android.KeyGenError
import com.bytedance.fido_sdk.transports.android.KeyLossError
import com.bytedance.fido_sdk.transports.android.KeySupport
import com.bytedance.fido_sdk.transports.android.PlatformAuth
import com.bytedance.fido_sdk.transports.android.PublicKeyCredentialSource
import com.bytedance.fido_sdk.transports.android.UnsupportedAlgError
import java.nio.ByteBuffer
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * origin is written into every client data object. The two callbacks may mutate the text scopes
 * right before the matching prompt is shown.
 */
@RequiresApi(Build.VERSION_CODES.M)
class PlatformAuthApi(
    private val activity: FragmentActivity,
    private val origin: String,
    private val credStorage: CredentialStorage,
    private val applyMakeUIText:(MakeCredUITextScope)->Unit = {},
    private val applyGetUIText:(GetAssertionUITextScope)->Unit = {},
) : IAuthApi {
    companion object {
        const val TAG = "PlatformAuthApi"
    }

    // Mutable holder for the registration prompt text, with defaults taken from the entities.
    // credOtherUI is saved as the credential's otherUI, which later becomes the assertion prompt
    // description and the label in selection items.
    class MakeCredUITextScope(
        val userEntity: PublicKeyCredentialUserEntity,
        val rpEntity: PublicKeyCredentialRpEntity
    ) {
        var title = userEntity.displayName.toString()
        /**
         * For an rp named Shop with id shop.example, this gives "Shop(shop.example)".
         */
        var subTitle = rpEntity.name + "(${rpEntity.id})"
        var description = ""
        var negBtnText = "cancel"
        var credOtherUI: String

        init {
            // The timestamp, formatted in the default locale, makes otherUI differ between
            // credentials made for the same user and rp, for example
            // "Ann@Shop(shop.example)[time]".
            val curTime =
                SimpleDateFormat("yyyy-MM-dd,HH:mm:ss", Locale.getDefault())
                    .format(
                        Date(System.currentTimeMillis())
                    )
            credOtherUI = userEntity.displayName + "@" + rpEntity.name + "(${rpEntity.id})[$curTime]"
        }
    }

    // Default assertion prompt text built from the stored credential.
    class GetAssertionUITextScope(
        val cred: PublicKeyCredentialSource
    ) {
        var title = "verify"
        /**
         * A credential stored without an rpId shows an empty subtitle.
         */
        var subTitle = cred.rpId ?: ""
        var description = cred.otherUI
        var negBtnText = "cancel"
    }


    override suspend fun makeCredential(
        challenge: String,
        rpEntity: PublicKeyCredentialRpEntity,
        userEntity: PublicKeyCredentialUserEntity,
        requireResidentKey: Boolean,
        requireUserPresence: Boolean,
        requireUserVerification: Boolean,
        excludeList: List<PublicKeyCredentialDescriptor>,
        attestationFormat: String?,
        extensions: MutableMap<String, String>?,
        pubKeyCredParams: List<PublicKeyCredentialParameters>
    ): Result<CredentialCreationData> {
        return try {
            // A credential is excluded if any stored id has the same bytes. Only the first match
            // is reported in the exception.
            val excludeCredIds = excludeList.map { desc -> desc.id }
            val excludeCreds = lookupCredentialByCredId(excludeCredIds)
            if (excludeCreds.isNotEmpty()) {
                throw CredentialExcludeException(excludeCreds.first().id)
            }

            // The first entry returned by queryKeySupport decides the algorithm. An empty result
            // fails with the requested parameters attached.
            val supportAlg = KeyApi.queryKeySupport(pubKeyCredParams).firstOrNull()
                ?: throw UnsupportedAlgError(pubKeyCredParams)

            FidoLogger.logger.i(TAG, "Create use alg:${supportAlg.alg}")

            val credId =
                UUID.randomUUID().run {
                    val buf = ByteBuffer.allocate(2 * Long.SIZE_BYTES)
                    buf.putLong(mostSignificantBits)
                    buf.putLong(leastSignificantBits)
                    buf.array()
                }

            val clDat = CollectedClientData.newCreate(origin = origin, challenge = challenge)

            var attFmt = "android-key"

            // The Base64 form of the id is the label the key pair is generated under.
            val keyLabel = ByteArrayUtil.encodeBase64(credId)

            val uiTextScope = MakeCredUITextScope(userEntity, rpEntity)
            applyMakeUIText(uiTextScope)

            // The user is prompted before any key exists. A cancelled or failed prompt makes
            // getOrThrow throw, so nothing is generated or stored.
            PlatformAuth.callDefault(
                activity,
                uiTextScope.title,
                uiTextScope.subTitle,
                uiTextScope.description,
                uiTextScope.negBtnText
            ).getOrThrow()

            val clDatHash = clDat.getHash()

            // Try a StrongBox key first, then a plain Android key, and finally a key without attestation
            val excepts = mutableListOf<Throwable>()
            // Each fallback runs only when the attempt before it threw. Every error is collected,
            // so KeyGenError carries all three failures. attFmt becomes "none" before the last
            // attempt.
            val cose = try {
                supportAlg.createCOSEKeyPair(keyLabel = keyLabel, true, clDatHash)
            } catch (t: Throwable) {
                excepts += t
                FidoLogger.logger.w(TAG, "genStrongBoxFailed", t)
                null
            } ?: try {
                supportAlg.createCOSEKeyPair(keyLabel = keyLabel, false, clDatHash)
            } catch (t: Throwable) {
                excepts += t
                FidoLogger.logger.w(TAG, "genAndroidKeyFmtFailed", t)
                null
            } ?: try {
                attFmt = "none"
                supportAlg.createCOSEKeyPair(
                    keyLabel = keyLabel,
                )
            } catch (t: Throwable) {
                excepts += t
                null
            } ?: throw KeyGenError(errors = excepts)

            // A caller asking for "none" overrides the format even when an attested key was made.
            if (attestationFormat == "none") {
                attFmt = "none"
            }

            // Non-resident credentials are stored without rpId or userHandle, so
            // lookupCredentialByRpId never finds them. They can only be found by id through an
            // allow list.
            val credSource = PublicKeyCredentialSource(
                signCount = 0u,
                id = credId,
                rpId = if (requireResidentKey) rpEntity.id else null,
                userHandle = if (requireResidentKey) userEntity.id else null,
                alg = supportAlg.alg,
                otherUI = uiTextScope.credOtherUI,
                extensions = mapOf("attFmt" to attFmt)
            )

            // Replaces any stored credential with the same rpId and user handle by the new one.
            // Records with a null rpId never equal rpEntity.id, so they are always kept.
            credStorage.reset(
                credStorage.all.filter { cred ->
                    cred.rpId != rpEntity.id || !cred.userHandle.contentEquals(userEntity.id)
                } + credSource
            )

            // UP is set when either presence or verification was required.
            val authDat = AuthenticatorData(
                rpIdHash = ByteArrayUtil.sha256(rpEntity.id),
                flagUP = requireUserPresence
                        || requireUserVerification,
                flagUV = requireUserVerification,
                signCount = 0u,
                attData = AttestedCredentialData(
                    credId = credId,
                    credPubKey = cose
                )
            )
            // The attestation is signed with the freshly generated key, found by the stored
            // credential's key label.
            val attObj = buildAttestationObject(
                supportAlg,
                credSource.keyLabel,
                clDatHash,
                authDat,
                attFmt
            )

            // id and rawId are the same base64url encoding of the 16-byte credential id.
            val cred = CredentialCreationData(
                id = ByteArrayUtil.encodeBase64URL(credId),
                rawId = ByteArrayUtil.encodeBase64URL(credId),
                response = CredentialCreationData.Response(
                    attestationObject = ByteArrayUtil.encodeBase64URL(attObj.toBytes()),
                    clientDataJSON = ByteArrayUtil.encodeBase64URL(clDat.getJson().encodeToByteArray()),
                    transports = listOf("internal")
                ),
                type = "public-key",
                clientExtensionResults = buildMap<String, Any> {
                    // credProps is added only when the extension value is the string "true". It
                    // reports whether the credential was stored as resident.
                    if (extensions?.get("credProps") == "true") {
                        put("credProps", CredProps(requireResidentKey))
                    }
                }
            )

            Result.success(cred)
        } catch (t: Throwable) {
            Result.failure(t)
        }.also {
            // Failures are logged with class name and message, and the Result is returned
            // unchanged.
            it.exceptionOrNull()?.also {
                FidoLogger.logger.w("RC:$TAG:mkCred", "${it.javaClass.simpleName}(${it.message})", it)
            }
        }
    }

    //返回一个attObj
    private fun buildAttestationObject(
        support: KeySupport,
        keyLabel: String,
        clientDataHash: ByteArray,
        authData: AuthenticatorData,
        attestationFormat: String,
    ): AttestationObject {
        // The signature covers the authenticator data bytes followed by the client data hash. It
        // is computed before the format is checked.
        val authDat = authData.toBytes()
        val sig = support.sign(keyLabel, data = ByteArrayUtil.merge(authDat, clientDataHash))
        val attSt = mutableListOf<Pair<CBORString, Any>>()
        when (attestationFormat) {

            "none" -> {
                FidoLogger.logger.i(TAG, "buildAttestationObject,NoneFmt")
                return AttestationObject(
                    fmt = "none",
                    authDat = authData,
                    attStmt = attSt
                )
            }
        }
        // alg and sig entries are shared by the android-key and packed statements.
        attSt += Pair(CBORString("alg"), CBORNum(support.alg.toLong()))
        attSt += Pair(CBORString("sig"), CBORByteArray(sig))

        when (attestationFormat) {
            "android-key" -> {
                FidoLogger.logger.i(TAG, "buildAttestationObject,AndroidKeyFmt")
                // x5c is the keystore certificate chain stored under the key label. Each
                // certificate is DER-encoded, in the order the keystore returns them.
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                val chain = keyStore.getCertificateChain(keyLabel)
                FidoLogger.logger.i(TAG, "keyChain size:${chain.size}")
                val x5c = chain.map { certificate ->  (certificate as X509Certificate).encoded
                }
                attSt += Pair(
                    CBORString("x5c"),
                    CBORArray(x5c.map { CBORByteArray(it) })
                )
            }

            else -> {
                // Any format other than "none" or "android-key" yields a packed statement with
                // only alg and sig and no certificate chain.
                FidoLogger.logger.i(TAG, "buildAttestationObject,PackedFmt")
                return AttestationObject(
                    fmt = "packed",
                    authDat = authData,
                    attStmt = attSt
                )
            }
        }

        return AttestationObject(
            fmt = "android-key",
            authDat = authData,
            attStmt = attSt
        )
    }

    // Steps run in a fixed order: look up, filter by key presence, let the caller pick, check the
    // rp, build and sign data, prompt, sign, then persist.
    override suspend fun getAssertion(
        rpId: String,
        challenge: String,
        allowList: List<PublicKeyCredentialDescriptor>,
        requireUserPresence: Boolean,
        requireUserVerification: Boolean,
        getCredIdsList: suspend (List<CredentialSelectionItem>) -> CredentialSelectionItem
    ): Result<AuthenticatorAssertionResult> {
        val r = try {
            // A non-empty allow list is looked up by id. An empty one falls back to credentials
            // stored under rpId, which are resident ones only.
            val unFilteredCredentials = if (allowList.isNotEmpty()) {
                val wantCredIds = allowList.map { desc -> desc.id }
                lookupCredentialByCredId(wantCredIds)
            } else {
                lookupCredentialByRpId(rpId)
            }
            if (unFilteredCredentials.isEmpty()) {
                throw CredentialNotFoundException(allowList)
            }
            // KeyLossError means records exist but none of their keystore keys do.
            val credentials = unFilteredCredentials.filter { cred -> KeyApi.hasKey(cred.keyLabel) }
            if (credentials.isEmpty()) {
                throw KeyLossError(unFilteredCredentials)
            }

            val credIds = credentials.map { credential ->
                CredentialSelectionItem(credential.id, credential.otherUI)
            }

            // The picked id must be one of the offered items. Otherwise first throws
            // NoSuchElementException, which becomes a failed Result.
            val pickedId = getCredIdsList(credIds).credId

            val credential = credentials.first { credential -> credential.id.contentEquals(pickedId) }
            // Credentials stored without an rpId skip this check. Resident ones must belong to the
            // requested rp.
            if (credential.rpId != null && credential.rpId != rpId) {
                throw AssertionError("Assertion failed")
            }

            // The algorithm is the one recorded when the credential was made, not one negotiated
            // now.
            val alg = KeySupport.keySupports[credential.alg] ?: throw UnsupportedAlgError(
                listOf(PublicKeyCredentialParameters.publicKey(credential.alg))
            )

            FidoLogger.logger.i(TAG, "Auth use alg:${alg.alg}")

            // The sign count is raised before the authenticator data is built. A credential stored
            // with count 0 therefore signs count 1 on its first assertion.
            val clDat = CollectedClientData.newGet(origin, challenge)
            //first updateCount
            credential.signCount++

            val authData = AuthenticatorData(
                rpIdHash = ByteArrayUtil.sha256(rpId),
                flagUP = requireUserPresence
                        || requireUserVerification,
                flagUV = requireUserVerification,
                signCount = credential.signCount,
                attData = null
            ).toBytes()

            // The signed data is the authenticator data followed by the hash of the client data.
            val sign =
                ByteArrayUtil.merge(authData, clDat.getHash())
            val uiTextScope = GetAssertionUITextScope(credential)
            applyGetUIText(uiTextScope)

            // The prompt comes after the data is built but before any signature. A cancelled
            // prompt aborts before storage is touched.
            PlatformAuth.callDefault(
                activity,
                uiTextScope.title,
                uiTextScope.subTitle,
                uiTextScope.description,
                uiTextScope.negBtnText
            ).getOrThrow()
            val sig = alg.sign(credential.keyLabel, sign)

            // The credential with the same id is replaced by this updated object, so the raised
            // sign count is saved only after a successful signature.
            credStorage.reset(
                credStorage.all.filterNot { cred -> cred.id.contentEquals(credential.id) }
                    + credential
            )

            Result.success(
                AuthenticatorAssertionResult(
                    clientDataJson = clDat.getJson(),
                    authenticatorDataBytes = authData,
                    credentialId = credential.id,
                    userHandle = credential.userHandle,
                    signature = sig
                )
            )
        }
        // catch all
        catch (t: Throwable) {
            Result.failure(t)
        }
        // Failures are logged under a separate tag from registration, and the Result is returned
        // unchanged.
        r.exceptionOrNull()?.also {
            FidoLogger.logger.w("RC:$TAG:getA", "${it.javaClass.simpleName}(${it.message})", it)
        }
        return r
    }


    //rpId：凭证对应rpId
    fun lookupCredentialSelectItems(rpId: String): List<CredentialSelectionItem> {
        // Lists only resident credentials for rpId, labelled with the otherUI text saved at
        // registration.
        return lookupCredentialByRpId(rpId).map {
            CredentialSelectionItem(it.id, it.otherUI)
        }
    }


    // Matching is by byte content. Results follow storage order, not the order of credIds, and an
    // empty credIds list yields an empty result.
    private fun lookupCredentialByCredId(credIds: List<ByteArray>): List<PublicKeyCredentialSource> {
        val creds = credStorage.all
        return creds.filter { cred ->
            credIds.any { it.contentEquals(cred.id) }
        }
    }

    // Records with a null rpId are never returned, so non-resident credentials cannot be found by
    // rp.
    private fun lookupCredentialByRpId(rpId: String): List<PublicKeyCredentialSource> {
        FidoLogger.logger.i(TAG, "search for rpId:$rpId")
        val creds = credStorage.all
        return creds.filter { cred ->
            cred.rpId != null && cred.rpId == rpId
        }
    }
}
