/*
 * WebAuthn authenticator data: rpIdHash (32 bytes), a flags byte, a big-endian 32-bit sign count,
 * then, when the AT flag is set, the attested credential data, and, when the ED flag is set, a CBOR
 * map of extension outputs. toBytes writes that layout and fromBytes reads it back from the
 * buffer's position.
 */
package com.bytedance.fido_sdk.base.data

import com.bytedance.cbor.CBORDecoder
import com.bytedance.cbor.CBOREncoder
import com.bytedance.cbor.CBORItem
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.create.AttestedCredentialData
import java.nio.ByteBuffer

class AuthenticatorData(
    val rpIdHash: ByteArray,
    val flagUP: Boolean,
    val flagUV: Boolean,
    val signCount: UInt,
    attData: AttestedCredentialData?,
    val extensions: CBORItem? = null,
) {
    val attestedCredentialData: AttestedCredentialData? = attData

    init {
        require(rpIdHash.size == 32) { "rpIdHash must be 32 bytes" }
    }

    val flags: Int
        get() = (if (flagUP) FLAG_UP else 0) or
            (if (flagUV) FLAG_UV else 0) or
            (if (attestedCredentialData != null) FLAG_AT else 0) or
            (if (extensions != null) FLAG_ED else 0)

    fun toBytes(): ByteArray {
        val att = attestedCredentialData?.toBytes() ?: ByteArray(0)
        val ext = extensions?.let { CBOREncoder.encode(it) } ?: ByteArray(0)
        val head = ByteBuffer.allocate(37).put(rpIdHash).put(flags.toByte()).putInt(signCount.toInt()).array()
        return ByteArrayUtil.merge(head, att, ext)
    }

    override fun toString(): String =
        "AuthenticatorData(rpIdHash=${ByteArrayUtil.encodeBase64URL(rpIdHash)}, flags=0x${"%02x".format(flags)}, " +
            "signCount=$signCount, attData=$attestedCredentialData, ext=$extensions)"

    companion object {
        const val FLAG_UP = 0x01
        const val FLAG_UV = 0x04
        const val FLAG_AT = 0x40
        const val FLAG_ED = 0x80

        fun fromBytes(buf: ByteBuffer): AuthenticatorData {
            val rpIdHash = ByteArray(32).also { buf.get(it) }
            val flags = buf.get().toInt() and 0xff
            val signCount = buf.int.toUInt()
            val att = if (flags and FLAG_AT != 0) AttestedCredentialData.fromBytes(buf) else null
            val ext = if (flags and FLAG_ED != 0) CBORDecoder.decode(buf) else null
            return AuthenticatorData(
                rpIdHash = rpIdHash,
                flagUP = flags and FLAG_UP != 0,
                flagUV = flags and FLAG_UV != 0,
                signCount = signCount,
                attData = att,
                extensions = ext,
            )
        }
    }
}
