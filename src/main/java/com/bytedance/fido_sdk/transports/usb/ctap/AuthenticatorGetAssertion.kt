/*
 * Builds the byte request for the getAssertion command and turns the authenticator's reply into a
 * Response. encode writes the command byte, then a CBOR map keyed by small integers. GetNext is a
 * one-byte follow-up command. decode reads the integer-keyed reply map; its authData is parsed
 * into AuthenticatorData only when authenticatorData is read.
 */
package com.bytedance.fido_sdk.transports.usb.ctap

import com.bytedance.cbor.CBORArray
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBOREncoder
import com.bytedance.cbor.CBORFalse
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.CBORTrue
import com.bytedance.cbor.unwrapNumberMap
import com.bytedance.cbor.unwrapTF
import com.bytedance.fido_sdk.base.buildByteArray
import com.bytedance.fido_sdk.base.data.AuthenticatorData
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.bytedance.fido_sdk.transports.common.toCBORItem
import com.bytedance.fido_sdk.transports.common.toPublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.transports.common.toPublicKeyCredentialUserEntity
import java.nio.ByteBuffer

class AuthenticatorGetAssertion(
    val rpId: String,
    val clientDataHash: ByteArray,
    val allowedList: List<PublicKeyCredentialDescriptor>,
    val extensions: CBORKv? = null,
    val options: Options? = null,
    val pinUvAuthParam: ByteArray? = null,
    val pinUvAuthProtocol: Int? = null
) : Command() {

    /**
     * The first byte encode writes, before the CBOR map.
     */
    override val code: Int = 0x02

    class Response(
        val credential: PublicKeyCredentialDescriptor?,
        val authData: ByteArray,
        val signature: ByteArray,
        val user: PublicKeyCredentialUserEntity?,
        val numberOfCredentials: Int?,
        val userSelected: Boolean?
    ) {
        /**
         * Wraps authData in a new ByteBuffer and parses it again on every read; nothing is cached.
         */
        val authenticatorData: com.bytedance.fido_sdk.base.data.AuthenticatorData
            get() {
                val byteBuffer = ByteBuffer.wrap(authData)
                return AuthenticatorData.fromBytes(byteBuffer)
            }
    }

    class Options(
        val up: Boolean,
        val uv: Boolean
    )

    override fun encode() = buildByteArray {
        write(code)
        /**
         * Key 5 is always present: an empty map when options is null, otherwise a map holding only
         * "up".
         */
        val map = CBOREncoder.encode(
            CBORKv(
                arrayListOf(
                    CBORNum(1L) to CBORString(rpId),
                    CBORNum(2L) to CBORByteArray(clientDataHash),
                    if (allowedList.isEmpty()) null else {
                        // An empty allowedList yields a null entry instead of key 3, as a null
                        // pinUvAuthParam or pinUvAuthProtocol does for keys 6 and 7.
                        CBORNum(3L) to CBORArray(allowedList.map { descriptor -> descriptor.toCBORItem() })
                    },
                    CBORNum(5L) to CBORKv(options?.run { listOf(CBORString("up") to if (up) CBORTrue else CBORFalse) }
                        ?: emptyList()),
                    pinUvAuthParam?.let { CBORNum(6L) to CBORByteArray(pinUvAuthParam) },
                    pinUvAuthProtocol?.let { CBORNum(7L) to CBORNum(pinUvAuthProtocol) }
                )
            )
        )
        write(map)
    }

    object GetNext : Command() {
        override fun encode(): ByteArray {
            // Only the command byte is sent, with no CBOR payload after it.
            return byteArrayOf(AuthenticatorGetAssertion.GetNext.code.toByte())
        }

        override val code: Int = 0x08
    }

    companion object {
        fun decode(kv: CBORKv): Response {
            val (first) = kv.unwrapNumberMap()
            // Keys 2 and 3 use hard casts, so a missing or non-byte-string value throws. Key 5
            // uses a safe cast, so a non-number gives null.
            return Response(
                (first[1])?.toPublicKeyCredentialDescriptor(),
                (first[2] as CBORByteArray).value,
                (first[3] as CBORByteArray).value,
                (first[4])?.toPublicKeyCredentialUserEntity(),
                (first[5] as? CBORNum)?.run { value.toInt() },
                (first[6])?.unwrapTF()
            )
        }
    }
}
