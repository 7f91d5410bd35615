/*
 * Builds CTAP clientPIN requests for USB authenticators and decodes some of their replies. Each
 * subcommand supplies its own numbered CBOR parameters. encode adds the shared entries: key 1
 * holds the protocol version and key 2 holds the subcommand code. It then writes the map after the
 * command byte. A caller builds the command with a subcommand, sends the encoded bytes and passes
 * the CBOR reply to that subcommand's decodeResponse, where one exists.
 */
package com.bytedance.fido_sdk.transports.usb.ctap

import com.bytedance.cbor.CBOREncoder
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.str
import com.bytedance.cbor.unwrapNumberMap
import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.base.buildByteArray
import com.bytedance.fido_sdk.transports.common.COSEKeyEC2

class AuthenticatorClientPIN(
    val pinUvAuthProtocolVersion: Int,
    val subCommand: SubCommand
) : Command() {
    override val code = 0x06

    /**
     * The output is one command byte followed by the encoded map. The subcommand's entries come
     * first in the list, and keys 1 and 2 are appended after them.
     */
    override fun encode(): ByteArray {
        return buildByteArray {
            write(code)
            val map = CBOREncoder.encode(
                CBORKv(
                    subCommand.paramList() + listOf(
                        CBORNum(1L) to CBORNum(pinUvAuthProtocolVersion),
                        CBORNum(2L) to CBORNum(subCommand.code)
                    )
                ).also {
                    // The map's text form is logged at debug level before it is encoded.
                    FidoLogger.logger.d("AuthenticatorClientPIN") { it.str }
                }
            )
            write(map)
        }
    }

    object GetPINRetries : SubCommand(0x01) {
        /**
         * The retry count is read from key 3 of the reply and is null when that key is absent. A
         * reply that is not a map, or a non-number under key 3, makes the cast throw.
         */
        fun decodeResponse(resp: CBORItem): Long? {
            val map = (resp as CBORKv).unwrapNumberMap()
            return (map.first[3L] as CBORNum?)?.value
        }

        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOf()
        }
    }

    object GetUvRetries : SubCommand(0x07) {
        /**
         * Same pattern as GetPINRetries, but the count is read from key 5.
         */
        fun decodeResponse(resp: CBORItem): Long? {
            val map = (resp as CBORKv).unwrapNumberMap()
            return (map.first[5L] as CBORNum?)?.value
        }

        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOf()
        }
    }

    object GetKeyAgreement : SubCommand(0x02) {
        /**
         * Key 1 of the reply holds the authenticator's key-agreement key. If it is missing, the
         * non-null assertion throws.
         */
        fun decodeResponse(resp: CBORItem): COSEKeyEC2 {
            return COSEKeyEC2.fromCBOR(
                (resp as CBORKv).unwrapNumberMap().first[1L]!!
            )
        }

        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOf()
        }
    }

    class NewPin(
        val keyAgreement: COSEKeyEC2,
        val pinUvAuthParam: ByteArray,
        val newPinEnc: ByteArray
    ) : SubCommand(0x03) {
        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOf(
                CBORNum(3L) to keyAgreement.toCbor(),
                CBORNum(4L) to CBORByteArray(pinUvAuthParam),
                CBORNum(5L) to CBORByteArray(newPinEnc)
            )
        }
    }

    class ChangePin(
        val keyAgreement: COSEKeyEC2,
        val pinUvAuthParam: ByteArray,
        val pinHashEnc: ByteArray,
        val newPinEnc: ByteArray
    ) : SubCommand(0x04) {
        /**
         * pinHashEnc goes under key 6 and is listed after newPinEnc.
         */
        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOf(
                CBORNum(3L) to keyAgreement.toCbor(),
                CBORNum(4L) to CBORByteArray(pinUvAuthParam),
                CBORNum(5L) to CBORByteArray(newPinEnc),
                CBORNum(6L) to CBORByteArray(pinHashEnc)
            )
        }
    }

    class GetPinToken(
        val keyAgreement: COSEKeyEC2,
        val pinHashEnc: ByteArray
    ) : SubCommand(0x05) {
        /**
         * This subcommand has no key 4 or key 5 entries, only the key-agreement key and the
         * encrypted PIN hash.
         */
        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOf(
                CBORNum(3L) to keyAgreement.toCbor(),
                CBORNum(6L) to CBORByteArray(pinHashEnc)
            )
        }
    }

    class GetPinUvAuthTokenUsingUvWithPermissions(
        val keyAgreement: COSEKeyEC2,
        val permissions: Int,
        val rpId: String? = null
    ) : SubCommand(0x06) {
        companion object {
            /**
             * The permission values are separate bits, so they can be combined with or; for
             * example, MC or GA gives 0x03.
             */
            const val MC = 0x01
            const val GA = 0x02

            /**
             * credential management (0x04)
             */
            const val CM = 0x04
        }

        /**
         * listOfNotNull drops the rpId entry when rpId is null, so key 10 is only sent when a
         * relying party is given.
         */
        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOfNotNull(
                CBORNum(3L) to keyAgreement.toCbor(),
                CBORNum(9L) to CBORNum(permissions),
                rpId?.let { CBORNum(10L) to CBORString(it) },
            )
        }

    }

}
