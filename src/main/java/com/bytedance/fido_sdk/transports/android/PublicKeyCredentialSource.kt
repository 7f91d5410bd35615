/*
 * One credential of the platform authenticator as CredentialStorage keeps it (the WebAuthn
 * "public key credential source"). The private key lives in the keystore under keyLabel, the
 * Base64 of the credential id. rpId and userHandle are set for resident (discoverable) credentials
 * only. otherUI is the label shown when the user picks a credential.
 */
package com.bytedance.fido_sdk.transports.android

import com.bytedance.fido_sdk.base.ByteArrayUtil

class PublicKeyCredentialSource(
    var signCount: UInt,
    val id: ByteArray,
    val rpId: String?,
    val userHandle: ByteArray?,
    val alg: Int,
    val otherUI: String,
    val extensions: Map<String, String> = emptyMap(),
) {
    val keyLabel: String get() = ByteArrayUtil.encodeBase64(id)
}
