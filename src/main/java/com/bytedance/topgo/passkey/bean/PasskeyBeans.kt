/*
 * The passkey endpoints' request and answer bodies (PasskeyApi). Credential ids, user handles and
 * challenges travel as Base64 text: ids in the standard alphabet with padding (as the step-up
 * match in PasskeyViewmodel compares them), challenges and the authenticator's output base64url.
 */
package com.bytedance.topgo.passkey.bean

import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.AuthenticatorAssertionResult
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.google.gson.annotations.SerializedName

/** Asks for a sign-in or step-up challenge; the server knows the rest from the session. */
class BeginLoginRequestBean(@SerializedName("platform") val platform: String = "android")

/** A passkey the server names, by its Base64 id and the transports it was registered over. */
class CredentialDescriptorBean(
    @SerializedName("type") val type: String? = "public-key",
    @SerializedName("id") val b64id: String,
    @SerializedName("transports") val transports: List<String>? = null,
)

class BeginLoginResponseBean(
    @SerializedName("rpId") val rpId: String,
    @SerializedName("challenge") val challengeB64: String,
    @SerializedName("webauthn_session") val webauthnSession: String,
    @SerializedName("allowCredentials") val allowedCredentials: List<CredentialDescriptorBean> = emptyList(),
)

/** The assertion as WebAuthn's PublicKeyCredential JSON, with the server's sign-in session. */
class FinishLoginRequestBean(
    @SerializedName("webauthn_session") val webauthnSession: String,
    @SerializedName("credential") val credential: Map<String, Any?>,
) {
    companion object {
        fun from(assertion: AuthenticatorAssertionResult, webauthnSession: String): FinishLoginRequestBean {
            val id = ByteArrayUtil.encodeBase64URL(assertion.credentialId)
            return FinishLoginRequestBean(
                webauthnSession, mapOf(
                    "id" to id, "rawId" to id, "type" to "public-key",
                    "response" to mapOf(
                        "clientDataJSON" to ByteArrayUtil.encodeBase64URL(assertion.clientDataJson.toByteArray()),
                        "authenticatorData" to ByteArrayUtil.encodeBase64URL(assertion.authenticatorDataBytes),
                        "signature" to ByteArrayUtil.encodeBase64URL(assertion.signature),
                        "userHandle" to assertion.userHandle?.let { ByteArrayUtil.encodeBase64URL(it) },
                    )
                )
            )
        }
    }
}

class BeginRegistrationBean(
    @SerializedName("user_name") val userName: String,
    @SerializedName("display_name") val displayName: String,
)

class RelyingPartyBean(@SerializedName("id") val id: String, @SerializedName("name") val name: String)

/** id is the user handle, base64url. */
class UserBean(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("displayName") val displayName: String?,
)

class CredentialParameterBean(@SerializedName("type") val type: String, @SerializedName("alg") val alg: Int)

fun RelyingPartyBean.toRPE() = PublicKeyCredentialRpEntity(id, name)

fun UserBean.toUE() = PublicKeyCredentialUserEntity(ByteArrayUtil.decodeBase64(id), name, displayName)

fun CredentialParameterBean.toPKCP() = PublicKeyCredentialParameters(type, alg)

/** WebAuthn's PublicKeyCredentialCreationOptions as the server answers them. */
class BeginRegistrationResponseBean(
    @SerializedName("challenge") val challenge: String,
    @SerializedName("rp") val relyingPartyEntity: RelyingPartyBean,
    @SerializedName("user") val user: UserBean,
    @SerializedName("excludeCredentials") val credentialExcludeList: List<CredentialDescriptorBean>?,
    @SerializedName("attestation") val attestationPreference: String?,
    @SerializedName("pubKeyCredParams") val credentialParameters: List<CredentialParameterBean>?,
)

/** Sent: the new credential; answered: {"result": "success"}. */
class FinishRegisterBean(
    @SerializedName("credential_id") val credentialId: String? = null,
    @SerializedName("attestation_object") val attestationObject: String? = null,
    @SerializedName("client_data_json") val clientDataJSON: String? = null,
    @SerializedName("result") val result: String? = null,
) {
    companion object {
        fun create(credentialId: String, attestationObject: String, clientDataJSON: String) =
            FinishRegisterBean(credentialId, attestationObject, clientDataJSON)
    }
}

/** One of the user's passkeys; id names it for rename, credentialId (Base64) for delete. */
class PasskeyItemBean(
    @SerializedName("id") val id: Int,
    @SerializedName("credential_id") val credentialId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("created_at") val createdAt: Long,
)
