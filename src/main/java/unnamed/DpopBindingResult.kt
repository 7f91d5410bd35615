/*
 * What an MFA verification carries for the device key: the key to bind when the server registers
 * it on success (null when DPoP is off or the key is already bound) and the MFA scene. The request
 * bodies of the MFA code calls are built here: mfa_scene, code_type, the code, and for a key its
 * device key id and public JWK (device_key_id, device_public_key).
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopMfaPurpose
import com.bytedance.topgo.base.dpop.DpopRegistrationState
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

data class DpopBindingResult(
    val snapshot: DpopKeySnapshot?,
    val scene: String,
) {
    fun createRequestBody(authType: String, code: String?): RequestBody {
        val json = JSONObject().put("mfa_scene", scene).put("code_type", authType)
        if (code != null) json.put("code", code)
        snapshot?.let { key ->
            json.put("device_key_id", key.deviceKeyId)
            val jwk = JSONObject(DpopJwk.publicJwk(EcKeyUtils.fromBase64Url(key.publicKeySpki)))
            json.put("device_public_key", jwk.put("kid", key.deviceKeyId).put("alg", "ES256").put("use", "sig"))
        }
        return json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    }
}

/** Prepares the key an MFA verification of this registration state binds (recoverRegistration). */
class DpopBindingPreparation(private val registration: DpopRegistrationResult) {
    suspend operator fun invoke(): DpopKeySnapshot = recoverRegistration(registration)
}

/**
 * The binding an MFA verification for [purpose] carries in this registration state: no key while
 * DPoP is off or the key is bound, else the key [preparation] gives (none when it fails).
 */
suspend fun DpopRegistrationResult.reconcileForMfa(
    purpose: DpopMfaPurpose,
    preparation: () -> DpopBindingPreparation,
): DpopBindingResult {
    if (!remote.enabled || state == DpopRegistrationState.BOUND) return DpopBindingResult(null, purpose.scene)
    val key = try {
        preparation().invoke()
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        SdkUtils.logWarn("DPoP", "device key preparation skipped: reason=${e.javaClass.simpleName}")
        null
    }
    return DpopBindingResult(key, purpose.scene)
}
