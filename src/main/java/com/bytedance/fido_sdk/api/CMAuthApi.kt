/*
 * Runs WebAuthn registration and sign-in through the system Credential Manager (API 34 and up),
 * so the user's passkey provider makes and keeps the key. Requests are sent as WebAuthn JSON in the
 * public-key credential bundles the Jetpack credentials library defines; the provider checks the
 * relying party against the app's asset links, so origin only names this client in logs. A
 * sign-in that finds no passkey fails with CredentialNotFoundException.
 */
package com.bytedance.fido_sdk.api

import android.credentials.CreateCredentialException
import android.credentials.CreateCredentialRequest
import android.credentials.CreateCredentialResponse
import android.credentials.CredentialManager
import android.credentials.CredentialOption
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.AuthenticatorAssertionResult
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.bytedance.fido_sdk.base.data.create.CredentialCreationData
import com.bytedance.fido_sdk.transports.CredentialNotFoundException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Implements IAuthApi by writing the WebAuthn request JSON itself and passing it to Credential
 * Manager. The activity is both the context the provider's UI is shown from and the source of the
 * main executor on which callbacks run.
 */
@RequiresApi(34)
class CMAuthApi(
    private val origin: String,
    private val activity: FragmentActivity,
) : IAuthApi {
    companion object {
        const val TAG = "CMAuthApi"
        /**
         * P is the common prefix of the bundle keys and values below. The platform call only
         * carries these bundles, so each full string has to match the names the Jetpack
         * credentials library defines.
         */
        private const val P = "androidx.credentials."
        const val TYPE_PUBLIC_KEY_CREDENTIAL = P + "TYPE_PUBLIC_KEY_CREDENTIAL"
        private const val KEY_SUBTYPE = P + "BUNDLE_KEY_SUBTYPE"
        private const val KEY_REQUEST_JSON = P + "BUNDLE_KEY_REQUEST_JSON"
        private const val SUBTYPE_CREATE = P + "BUNDLE_VALUE_SUBTYPE_CREATE_PUBLIC_KEY_CREDENTIAL_REQUEST"
        private const val SUBTYPE_GET = P + "BUNDLE_VALUE_SUBTYPE_GET_PUBLIC_KEY_CREDENTIAL_OPTION"
        private const val KEY_DISPLAY_INFO = P + "BUNDLE_KEY_REQUEST_DISPLAY_INFO"
        private const val KEY_USER_ID = P + "BUNDLE_KEY_USER_ID"
        private const val KEY_USER_DISPLAY_NAME = P + "BUNDLE_KEY_USER_DISPLAY_NAME"
        private const val KEY_REGISTRATION_RESPONSE = P + "BUNDLE_KEY_REGISTRATION_RESPONSE_JSON"
        private const val KEY_AUTHENTICATION_RESPONSE = P + "BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON"
        /**
         * authenticatorSelection entries with these names go into the authenticatorSelection JSON
         * object. Every other entry becomes a WebAuthn extension in makeCredential.
         */
        private val SELECTION_KEYS = setOf("authenticatorAttachment", "residentKey", "requireResidentKey", "userVerification")
    }

    /**
     * The service is looked up on each access, not cached. When it is missing, the
     * IllegalStateException is thrown inside runCatching, so the caller gets a failed Result.
     */
    private val manager: CredentialManager
        get() = activity.getSystemService(CredentialManager::class.java)
            ?: throw IllegalStateException("Credential Manager unavailable")

    /**
     * Builds the WebAuthn JSON form of credential descriptors, with ids as unpadded base64url.
     * transports is left out when null, and an empty list gives [].
     */
    private fun descriptors(list: List<PublicKeyCredentialDescriptor>) = JSONArray().apply {
        list.forEach { d ->
            put(JSONObject().put("type", d.type).put("id", ByteArrayUtil.encodeBase64URL(d.id)).apply {
                d.transports?.let { put("transports", JSONArray(it)) }
            })
        }
    }

    /**
     * Rewrites a Base64 challenge in either alphabet to unpadded base64url. For example, "YQ=="
     * becomes "YQ" and "ab+/" becomes "ab-_".
     */
    private fun b64url(s: String) = ByteArrayUtil.encodeBase64URL(ByteArrayUtil.decodeBase64(s))

    /**
     * Builds the creation options JSON, sends it to the provider and waits, then maps the
     * provider's registration JSON to CredentialCreationData. Any exception along the way,
     * including a provider error, comes back as a failed Result.
     */
    override suspend fun makeCredential(
        challengeBase64: String,
        relyingPartyEntity: PublicKeyCredentialRpEntity,
        userEntity: PublicKeyCredentialUserEntity,
        loginUIEnable: Boolean,
        isUserPresent: Boolean,
        UVTip: Boolean,
        credentialExcludeList: List<PublicKeyCredentialDescriptor>,
        attestationPreference: String?,
        authenticatorSelection: MutableMap<String, String>?,
        pubKeyCredParams: List<PublicKeyCredentialParameters>,
    ): Result<CredentialCreationData> = runCatching {
        // These are defaults. loginUIEnable true gives residentKey "required" with
        // requireResidentKey true, and UVTip false gives userVerification "preferred". Matching
        // entries of authenticatorSelection overwrite them.
        val selection = JSONObject()
            .put("residentKey", if (loginUIEnable) "required" else "preferred")
            .put("requireResidentKey", loginUIEnable)
            .put("userVerification", if (UVTip) "required" else "preferred")
        val extensions = JSONObject()
        authenticatorSelection?.forEach { (k, v) ->
            when {
                // A selection value that is exactly "true" or "false" becomes a JSON boolean, and
                // any other value stays a string. For example, "requireResidentKey" to "false"
                // puts false, and "residentKey" to "discouraged" replaces "required".
                k in SELECTION_KEYS -> selection.put(k, v.toBooleanStrictOrNull() ?: v)
                // Other keys go to extensions. For example, "credProps" to "true" gives
                // {"credProps": true}, while "TRUE" fails this test and is kept as the string
                // "TRUE".
                v == "true" || v == "false" -> extensions.put(k, v.toBoolean())
                else -> extensions.put(k, v)
            }
        }
        // name and displayName each fall back to the other, and to "" when both are null.
        val user = JSONObject().put("id", ByteArrayUtil.encodeBase64URL(userEntity.id))
            .put("name", userEntity.name ?: userEntity.displayName ?: "")
            .put("displayName", userEntity.displayName ?: userEntity.name ?: "")
        // extensions is always sent, as {} when empty. attestation becomes "none" when no
        // preference is given.
        val json = JSONObject()
            .put("challenge", b64url(challengeBase64))
            .put("rp", JSONObject().put("id", relyingPartyEntity.id).put("name", relyingPartyEntity.name))
            .put("user", user)
            .put("pubKeyCredParams", JSONArray().apply {
                pubKeyCredParams.forEach { put(JSONObject().put("type", it.type).put("alg", it.alg)) }
            })
            .put("excludeCredentials", descriptors(credentialExcludeList))
            .put("authenticatorSelection", selection)
            .put("attestation", attestationPreference ?: "none")
            .put("extensions", extensions)
            .toString()
        FidoLogger.logger.i(TAG, "create for ${relyingPartyEntity.id} from $origin")
        // The bare request (subtype and JSON) is used as the candidate query data.
        val data = Bundle().apply {
            putString(KEY_SUBTYPE, SUBTYPE_CREATE)
            putString(KEY_REQUEST_JSON, json)
        }
        // This is what the provider's UI shows: the user name under KEY_USER_ID and the display
        // name under KEY_USER_DISPLAY_NAME. Both are read back from the user JSON, so they carry
        // the same fallbacks.
        val display = Bundle().apply {
            putCharSequence(KEY_USER_ID, user.getString("name"))
            putCharSequence(KEY_USER_DISPLAY_NAME, user.getString("displayName"))
        }
        // The copy keeps the display info in the credential data only, leaving data itself
        // unchanged for the candidate query.
        val credentialData = Bundle(data).apply { putBundle(KEY_DISPLAY_INFO, display) }
        // Any enabled provider may answer, not only the system one, and the provider is always
        // told which app is calling.
        val request = CreateCredentialRequest.Builder(TYPE_PUBLIC_KEY_CREDENTIAL, credentialData, data)
            .setIsSystemProviderRequired(false)
            .setAlwaysSendAppInfoToProvider(true)
            .build()
        // The callbacks resume with a Result rather than throwing, so getOrThrow raises the
        // provider error here, inside runCatching. Cancelling the coroutine cancels the platform
        // request through the signal.
        val response = suspendCancellableCoroutine { cont ->
            val signal = CancellationSignal()
            cont.invokeOnCancellation { signal.cancel() }
            manager.createCredential(activity, request, signal, activity.mainExecutor,
                object : OutcomeReceiver<CreateCredentialResponse, CreateCredentialException> {
                    override fun onResult(result: CreateCredentialResponse) = cont.resume(Result.success(result))
                    override fun onError(error: CreateCredentialException) = cont.resume(Result.failure(error))
                })
        }.getOrThrow()
        // The provider's answer is one JSON string. A missing key fails the call rather than
        // producing an empty credential.
        val reg = JSONObject(response.data.getString(KEY_REGISTRATION_RESPONSE) ?: throw IllegalStateException("no registration response"))
        val r = reg.getJSONObject("response")
        val transports = r.optJSONArray("transports")
        // rawId falls back to id, and type falls back to "public-key". A missing transports array
        // gives an empty list. attestationObject and clientDataJSON are kept as the provider's
        // base64url text.
        CredentialCreationData(
            id = reg.getString("id"),
            rawId = reg.optString("rawId", reg.getString("id")),
            type = reg.optString("type", PublicKeyCredentialParameters.TYPE_PUBLIC_KEY),
            response = CredentialCreationData.Response(
                attestationObject = r.getString("attestationObject"),
                clientDataJSON = r.getString("clientDataJSON"),
                transports = List(transports?.length() ?: 0) { transports!!.getString(it) },
            ),
        )
    }.onFailure {
        // Failures are logged here, and the Result still carries the exception.
        FidoLogger.logger.w("RC:$TAG:mkCred", "${it.javaClass.simpleName}(${it.message})", it)
    }

    /**
     * Builds the request options JSON, waits for the provider's assertion and decodes its
     * base64url fields into bytes for AuthenticatorAssertionResult.
     */
    override suspend fun getAssertion(
        rpID: String,
        challengeBase64: String,
        allowedCredentials: List<PublicKeyCredentialDescriptor>,
        isUserPresent: Boolean,
        loginUIEnable: Boolean,
        credentialSelect: suspend (List<IAuthApi.CredentialSelectionItem>) -> IAuthApi.CredentialSelectionItem,
    ): Result<AuthenticatorAssertionResult> = runCatching {
        // An empty allowedCredentials gives "allowCredentials": []. In WebAuthn this lets the
        // provider offer discoverable credentials for rpID. userVerification follows
        // loginUIEnable.
        val json = JSONObject()
            .put("challenge", b64url(challengeBase64))
            .put("rpId", rpID)
            .put("allowCredentials", descriptors(allowedCredentials))
            .put("userVerification", if (loginUIEnable) "required" else "preferred")
            .toString()
        val data = Bundle().apply {
            putString(KEY_SUBTYPE, SUBTYPE_GET)
            putString(KEY_REQUEST_JSON, json)
        }
        // The request's own data bundle is empty. The single public-key option carries data as
        // both its request data and its candidate query data.
        val request = GetCredentialRequest.Builder(Bundle())
            .addCredentialOption(CredentialOption.Builder(TYPE_PUBLIC_KEY_CREDENTIAL, data, data).build())
            .build()
        // This uses the same callback-to-Result bridge as in makeCredential, with cancellation
        // passed on through the signal.
        val response = suspendCancellableCoroutine { cont ->
            val signal = CancellationSignal()
            cont.invokeOnCancellation { signal.cancel() }
            manager.getCredential(activity, request, signal, activity.mainExecutor,
                object : OutcomeReceiver<GetCredentialResponse, GetCredentialException> {
                    override fun onResult(result: GetCredentialResponse) = cont.resume(Result.success(result))
                    override fun onError(error: GetCredentialException) = cont.resume(Result.failure(error))
                })
        }.getOrElse { e ->
            if (e is GetCredentialException && e.type == GetCredentialException.TYPE_NO_CREDENTIAL) {
                // A "no credential" answer becomes CredentialNotFoundException with the allow
                // list, the same failure the other authenticators report.
                throw CredentialNotFoundException(allowedCredentials)
            }
            // Every other error, including cancellation by the user, is rethrown unchanged.
            throw e
        }
        val auth = JSONObject(
            response.credential.data.getString(KEY_AUTHENTICATION_RESPONSE) ?: throw IllegalStateException("no assertion response")
        )
        val r = auth.getJSONObject("response")
        // decodeBase64 accepts the base64url fields as they are. clientDataJSON is turned back
        // into UTF-8 text, the credential id comes from rawId or else id, and userHandle is null
        // when it is absent or empty.
        AuthenticatorAssertionResult(
            clientDataJson = String(ByteArrayUtil.decodeBase64(r.getString("clientDataJSON")), Charsets.UTF_8),
            credentialId = ByteArrayUtil.decodeBase64(auth.optString("rawId", auth.getString("id"))),
            userHandle = r.optString("userHandle").takeIf { it.isNotEmpty() }?.let { ByteArrayUtil.decodeBase64(it) },
            signature = ByteArrayUtil.decodeBase64(r.getString("signature")),
            authenticatorDataBytes = ByteArrayUtil.decodeBase64(r.getString("authenticatorData")),
        )
    }.onFailure {
        FidoLogger.logger.w("RC:$TAG:getA", "${it.javaClass.simpleName}(${it.message})", it)
    }
}
