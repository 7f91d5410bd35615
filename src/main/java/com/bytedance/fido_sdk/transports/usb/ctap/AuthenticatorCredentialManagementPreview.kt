/*
 * Builds CTAP authenticator credential-management requests and parses their responses. The outer
 * command wraps one SubCommand, whose parameter list is merged into the request map after the
 * sub-command code. Each sub-command's decode turns the authenticator's integer-keyed response map
 * into RP, MetaData or Credential objects. The Begin variants also return a total count, and the
 * matching parameterless GetNext objects fetch the remaining entries one at a time, relying on the
 * authenticator's state from the preceding Begin.
 */
package com.bytedance.fido_sdk.transports.usb.ctap

import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBOREncoder
import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.unwrapNumberMap
import com.bytedance.cbor.unwrapStringMap
import com.bytedance.fido_sdk.base.buildByteArray
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.bytedance.fido_sdk.transports.common.COSEKeyEC2
import com.bytedance.fido_sdk.transports.common.toCBORItem
import com.bytedance.fido_sdk.transports.common.toPublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.transports.common.toPublicKeyCredentialUserEntity

/**
 * Holds exactly one sub-command; the same outer code is sent for every operation, and only the map
 * contents differ.
 */
class AuthenticatorCredentialManagementPreview(val subCommand: SubCommand) : Command() {
    override val code: Int
        get() = 0x41

    // Command byte followed by a CBOR map whose key 0x01 holds the sub-command code
    override fun encode(): ByteArray {
        return buildByteArray {
            write(code)
            write(
                CBOREncoder.encode(
                    CBORKv(
                        listOf(CBORNum(0x01L) to CBORNum(subCommand.code)) + subCommand.paramList()
                    )
                )
            )
        }
    }

    class GetCredMetadata(val pinUvAuthProtocol: Int, val pinUvAuthParam: ByteArray) :
        SubCommand(0x01) {
        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOf(
                CBORNum(0x03L) to CBORNum(pinUvAuthProtocol),
                CBORNum(0x04L) to CBORByteArray(pinUvAuthParam)
            )
        }

        companion object {
            /**
             * Key 0x01 is the count of existing resident credentials and key 0x02 is the maximum
             * remaining count; a missing key or a non-number value makes the cast throw.
             */
            fun decode(item: CBORItem): MetaData {
                val m = (item as CBORKv).unwrapNumberMap().first
                return MetaData(
                    (m[0x01L] as CBORNum).value.toInt(),
                    (m[0x02L] as CBORNum).value.toInt(),
                )
            }
        }
    }

    class EnumerateRPsBegin(val pinUvAuthProtocol: Int, val pinUvAuthParam: ByteArray) :
        SubCommand(0x02) {
        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOf(
                CBORNum(0x03L) to CBORNum(pinUvAuthProtocol),
                CBORNum(0x04L) to CBORByteArray(pinUvAuthParam)
            )
        }

        companion object {
            /**
             * The RP entity at 0x03 is a string-keyed map of which only "id" is read, and its hash
             * comes from 0x04. Key 0x05 is the total number of RPs, including the one returned
             * here.
             */
            fun decode(item: CBORItem): Pair<RP, Int> {
                val m = (item as CBORKv).unwrapNumberMap().first
                val m2 = (m[0x03L] as CBORKv).unwrapStringMap().first
                val rp = RP(
                    (m2["id"] as CBORString).value,
                    (m[0x04L] as CBORByteArray).value,
                )
                // Long is narrowed with toInt, which keeps only the low 32 bits.
                val count = (m[0x05L] as CBORNum).value.toInt()
                return rp to count
            }
        }
    }

    /**
     * Has no parameters, so the request is only {1: 3}; the RP it returns depends on how many
     * earlier calls followed the last EnumerateRPsBegin.
     */
    object EnumerateRPsGetNext : SubCommand(0x03) {
        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return emptyList()
        }

        fun decode(item: CBORItem): RP {
            val m = (item as CBORKv).unwrapNumberMap().first
            val m2 = (m[0x03L] as CBORKv).unwrapStringMap().first
            return RP(
                (m2["id"] as CBORString).value,
                (m[0x04L] as CBORByteArray).value,
            )
        }
    }

    /**
     * Parameter 0x02 is a nested map {1: rpIdHash}, which selects the RP whose credentials are
     * listed.
     */
    class EnumerateCredentialsBegin(
        val pinUvAuthProtocol: Int,
        val pinUvAuthParam: ByteArray,
        val rpIdHash: ByteArray
    ) :
        SubCommand(0x04) {
        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOf(
                CBORNum(0x02L) to CBORKv(
                    listOf(
                        CBORNum(0x01L) to CBORByteArray(rpIdHash)
                    )
                ),
                CBORNum(0x03L) to CBORNum(pinUvAuthProtocol),
                CBORNum(0x04L) to CBORByteArray(pinUvAuthParam)
            )
        }

        companion object {
            /**
             * User entity at 0x06, credential descriptor at 0x07, EC2 public key at 0x08 and
             * credProtect at 0x0A; the `!!` and casts throw if any is absent. Key 0x09 holds the
             * total credential count for this RP.
             */
            fun decode(item: CBORItem): Pair<Credential, Int> {
                val m = (item as CBORKv).unwrapNumberMap().first
                val cred = Credential(
                    m[0x06L]!!.toPublicKeyCredentialUserEntity(),
                    m[0x07L]!!.toPublicKeyCredentialDescriptor(),
                    COSEKeyEC2.fromCBOR(m[0x08L]!!),
                    (m[0x0AL] as CBORNum).value.toInt(),
                )
                val count = (m[0x09L] as CBORNum).value.toInt()
                return cred to count
            }
        }
    }

    /**
     * Parses the same response keys as EnumerateCredentialsBegin but without the count at 0x09.
     */
    object EnumerateCredentialsGetNext : SubCommand(0x05) {
        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return emptyList()
        }

        fun decode(item: CBORItem): Credential {
            val m = (item as CBORKv).unwrapNumberMap().first
            return Credential(
                m[0x06L]!!.toPublicKeyCredentialUserEntity(),
                m[0x07L]!!.toPublicKeyCredentialDescriptor(),
                COSEKeyEC2.fromCBOR(m[0x08L]!!),
                (m[0x0AL] as CBORNum).value.toInt(),
            )
        }
    }

    class DeleteCredential(
        val pinUvAuthProtocol: Int,
        val pinUvAuthParam: ByteArray,
        val credentialId: PublicKeyCredentialDescriptor
    ) :
        SubCommand(0x06) {
        /**
         * The credential to delete is sent as a nested map {2: descriptor}, in the same parameter
         * slot 0x02 that EnumerateCredentialsBegin uses for the RP hash.
         */
        override fun paramList(): List<Pair<CBORNum, CBORItem>> {
            return listOf(
                CBORNum(0x02L) to CBORKv(listOf(CBORNum(0x02L) to credentialId.toCBORItem())),
                CBORNum(0x03L) to CBORNum(pinUvAuthProtocol),
                CBORNum(0x04L) to CBORByteArray(pinUvAuthParam)
            )
        }
    }

    /**
     * id is read from the response's RP map; rpIDHash is the value later passed as rpIdHash to
     * EnumerateCredentialsBegin.
     */
    class RP(val id: String, val rpIDHash: ByteArray)

    class MetaData(
        val existingResidentCredentialsCount: Int,
        val maxPossibleRemainingResidentCredentialsCount: Int
    )

    /**
     * publicKey is always parsed as EC2, so a key of another COSE type at 0x08 fails in
     * COSEKeyEC2.fromCBOR.
     */
    class Credential(
        val user: PublicKeyCredentialUserEntity,
        val credentialId: PublicKeyCredentialDescriptor,
        val publicKey: COSEKeyEC2,
        val credProtect: Int
    )
}
