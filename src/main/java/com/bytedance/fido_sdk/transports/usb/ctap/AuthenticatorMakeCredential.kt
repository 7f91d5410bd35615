/*
 * Builds the authenticatorMakeCredential request as command byte 0x01 followed by a CBOR map with
 * integer keys, and wraps the authenticator's CBOR reply for lazy reading. encode writes the
 * command code, builds the map from the constructor fields while leaving out absent optional
 * entries, logs it, and appends its CBOR encoding. decode only wraps the reply in Response, whose
 * fields are parsed on first access.
 */
package com.bytedance.fido_sdk.transports.usb.ctap

import com.bytedance.cbor.CBORArray
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBOREncoder
import com.bytedance.cbor.CBORFalse
import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.CBORTrue
import com.bytedance.cbor.getStr
import com.bytedance.cbor.unwrapNumberMap
import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.base.buildByteArray
import com.bytedance.fido_sdk.base.data.AuthenticatorData
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.bytedance.fido_sdk.transports.common.toCBORItem
import java.nio.ByteBuffer

class AuthenticatorMakeCredential(
    val clientDataHash: ByteArray,
    val rp: PublicKeyCredentialRpEntity,
    val user: PublicKeyCredentialUserEntity,
    val pubKeyCredParams: List<PublicKeyCredentialParameters>,
    val excludeList: List<PublicKeyCredentialDescriptor>? = null,
    val extensions: CBORKv? = null,
    val options: Options = Options(rk = true),
    val pinUvAuthParam: ByteArray? = null,
    val pinUvAuthProtocol: Int = 1,
) : Command() {
    override val code: Int
        get() = 0x01

    override fun encode(): ByteArray {
        return buildByteArray {
            // The code byte is written before the map, so the output is always 0x01 followed by
            // the encoded map.
            write(code)
            // listOfNotNull drops entries that resolve to null, so absent optional fields produce
            // no key at all rather than a null value. Key 6 is never written. Keys 8 and 9 both
            // depend on pinUvAuthParam, so pinUvAuthProtocol is sent only alongside it.
            CBORKv(
                listOfNotNull(
                    Pair(CBORNum(1L), CBORByteArray(clientDataHash)),
                    Pair(CBORNum(2L), rp.toCBORItem()),
                    Pair(CBORNum(3L), user.toCBORItem()),
                    Pair(CBORNum(4L), CBORArray(pubKeyCredParams.map { it.toCBORItem() })),
                    excludeList?.let {
                        // An empty exclude list is treated like null, so key 5 appears only when
                        // there is at least one descriptor.
                        val list = if (it.isEmpty()) {
                            null
                        } else {
                            it
                        }
                        list?.let {
                            Pair(
                                CBORNum(5L),
                                CBORArray(list.map { it.toCBORItem() })
                            )
                        }
                    },
                    Pair(
                        CBORNum(7L),
                        CBORKv(
                            listOfNotNull(
                                Pair(CBORString("rk"), if (options.rk) CBORTrue else CBORFalse),
                                options.up?.let { up ->
                                    Pair(
                                        CBORString("up"),
                                        if (up) CBORTrue else CBORFalse
                                    )
                                },
                                options.uv?.let { uv ->
                                    Pair(
                                        CBORString("uv"),
                                        if (uv) CBORTrue else CBORFalse
                                    )
                                },
                            )
                        )
                    ),
                    pinUvAuthParam?.let { Pair(CBORNum(8L), CBORByteArray(it)) },
                    pinUvAuthParam?.let { Pair(CBORNum(9L), CBORNum(pinUvAuthProtocol)) },
                )
            ).also {
                FidoLogger.logger.d("MK") { getStr(it) }
            }.let {
                write(CBOREncoder.encode(it))
            }
        }
    }

    /**
     * rk is always written under key 7, while up and uv are written only when non-null.
     */
    class Options(val rk: Boolean, val up: Boolean? = null, val uv: Boolean? = null)

    companion object {
        /**
         * No validation happens here. A missing key or an entry of the wrong type only fails, with
         * a cast exception, when the matching Response property is first read.
         */
        fun decode(cborKv: CBORItem): Response {
            return Response(cborKv)
        }
    }

    class Response(val raw: CBORItem) {
        /**
         * Only the first element of the unwrapped pair is kept. fmt, authData and attStmt read
         * keys 1, 2 and 3 from it.
         */
        private val intMap: Map<Long, CBORItem> by lazy {
            (raw as CBORKv).unwrapNumberMap().first
        }
        val fmt: String by lazy {
            (intMap[1L] as CBORString).value
        }
        val authData: ByteArray by lazy {
            (intMap[2L] as CBORByteArray).value
        }
        val attStmt: CBORKv by lazy {
            intMap[3L] as CBORKv
        }

        /**
         * Reading this property also forces authData and intMap. The bytes are wrapped in a fresh
         * ByteBuffer starting at position zero before they are parsed.
         */
        val authenticatorData: AuthenticatorData by lazy {
            val authDataBuf = ByteBuffer.wrap(authData)
            AuthenticatorData.fromBytes(authDataBuf)
        }
    }
}
