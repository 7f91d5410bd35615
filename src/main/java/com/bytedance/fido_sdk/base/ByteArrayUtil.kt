/*
 * Byte helpers shared by the FIDO SDK: Base64 in the standard and URL-safe alphabets, SHA-256 and
 * concatenation. encodeBase64 is standard with padding and no line breaks; encodeBase64URL is
 * URL-safe without padding, as WebAuthn writes ids, challenges and client data. decodeBase64 takes
 * either alphabet, padded or not.
 */
package com.bytedance.fido_sdk.base

import android.util.Base64
import java.security.MessageDigest

object ByteArrayUtil {
    fun encodeBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun encodeBase64URL(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    fun decodeBase64(str: String): ByteArray =
        Base64.decode(str.trim().replace('-', '+').replace('_', '/'), Base64.NO_WRAP)

    fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

    /** SHA-256 of the UTF-8 bytes of str. */
    fun sha256(str: String): ByteArray = sha256(str.toByteArray(Charsets.UTF_8))

    fun merge(vararg parts: ByteArray): ByteArray {
        val out = ByteArray(parts.sumOf { it.size })
        var pos = 0
        for (p in parts) {
            p.copyInto(out, pos)
            pos += p.size
        }
        return out
    }
}
