/*
 * The result of an assertion: the client data JSON text, the credential used, its user handle (for
 * discoverable credentials), the signature over authenticatorData || SHA-256(clientDataJson), and
 * the authenticator data bytes.
 */
package com.bytedance.fido_sdk.base.data

class AuthenticatorAssertionResult(
    val clientDataJson: String,
    val credentialId: ByteArray,
    val userHandle: ByteArray?,
    val signature: ByteArray,
    val authenticatorDataBytes: ByteArray,
)
