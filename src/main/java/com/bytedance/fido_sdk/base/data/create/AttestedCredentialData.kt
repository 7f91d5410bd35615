/*
 * Attested credential data inside authenticator data: the 16-byte AAGUID, a big-endian 16-bit
 * credential id length, the credential id, then the credential public key as a COSE_Key.
 * fromBytes reads an EC2 key, the only kind the SDK's authenticators make.
 */
package com.bytedance.fido_sdk.base.data.create

import com.bytedance.cbor.CBORDecoder
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.transports.common.COSEKey
import com.bytedance.fido_sdk.transports.common.COSEKeyEC2
import java.nio.ByteBuffer

class AttestedCredentialData(
    credId: ByteArray,
    credPubKey: COSEKey,
    val aaguid: ByteArray = ByteArray(16),
) {
    val credentialId: ByteArray = credId
    val credentialPublicKey: COSEKey = credPubKey

    fun toBytes(): ByteArray {
        val len = byteArrayOf((credentialId.size ushr 8).toByte(), credentialId.size.toByte())
        return ByteArrayUtil.merge(aaguid, len, credentialId, credentialPublicKey.encodeToBytes())
    }

    override fun toString(): String =
        "AttestedCredentialData(credId=${ByteArrayUtil.encodeBase64URL(credentialId)}, key=$credentialPublicKey)"

    companion object {
        fun fromBytes(buf: ByteBuffer): AttestedCredentialData {
            val aaguid = ByteArray(16).also { buf.get(it) }
            val len = buf.short.toInt() and 0xffff
            val credId = ByteArray(len).also { buf.get(it) }
            val key = COSEKeyEC2.fromCBOR(CBORDecoder.decode(buf))
            return AttestedCredentialData(credId, key, aaguid)
        }
    }
}
