/*
 * The result of a registration in the shape of a WebAuthn PublicKeyCredential: id and rawId are
 * the base64url credential id; response carries the base64url attestation object and
 * clientDataJSON and the transports the authenticator was reached by.
 */
package com.bytedance.fido_sdk.base.data.create

data class CredentialCreationData(
    val id: String,
    val rawId: String,
    val type: String,
    val response: Response,
    val clientExtensionResults: Map<String, Any> = emptyMap(),
) {
    data class Response(
        val attestationObject: String,
        val clientDataJSON: String,
        val transports: List<String>,
    )
}
