/*
 * The WebAuthn client data (CollectedClientData) a client hands to an authenticator. getJson gives
 * its JSON text (the clientDataJSON) with members in a fixed order, and getHash the SHA-256 of that
 * text, which the authenticator signs. challenge is kept as base64url without padding: a challenge
 * given in the standard alphabet or with padding is rewritten to that form.
 */
package com.bytedance.fido_sdk.base.data

import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.toJsonString

class CollectedClientData private constructor(
    val type: String,
    challenge: String,
    val origin: String,
    val crossOrigin: Boolean = false,
) {
    val challenge: String = ByteArrayUtil.encodeBase64URL(ByteArrayUtil.decodeBase64(challenge))

    companion object {
        const val TYPE_CREATE = "webauthn.create"
        const val TYPE_GET = "webauthn.get"

        fun newCreate(origin: String, challenge: String) = CollectedClientData(TYPE_CREATE, challenge, origin)

        fun newGet(origin: String, challenge: String) = CollectedClientData(TYPE_GET, challenge, origin)
    }
}

fun CollectedClientData.getJson(): String =
    linkedMapOf<String, Any>(
        "type" to type,
        "challenge" to challenge,
        "origin" to origin,
        "crossOrigin" to crossOrigin,
    ).toJsonString()

fun CollectedClientData.getHash(): ByteArray = ByteArrayUtil.sha256(getJson())
