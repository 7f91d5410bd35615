/*
 * Builds the CTAP2 authenticatorGetInfo request and decodes the authenticator's CBOR reply into an
 * AuthenticatorInfo. The request is a single command byte with no parameters. decode reads an
 * integer-keyed CBOR map, casts each known key from 0x01 to 0x0E to its expected CBOR type, and
 * passes the values to the data class. Options.decode handles the string-keyed map found under key
 * 0x04. Versions and the AAGUID use hard casts and throw when absent or mistyped, while most other
 * fields use safe casts and decode to null instead.
 */
package com.bytedance.fido_sdk.transports.usb.ctap

import com.bytedance.cbor.CBORArray
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.getStr
import com.bytedance.cbor.unwrapNumberMap
import com.bytedance.cbor.unwrapStringMap
import com.bytedance.cbor.unwrapTF
import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters

object AuthenticatorGetInfo : Command(null) {
    /**
     * Command byte sent by encode and identifying this request.
     */
    override val code: Int = 0x04

    /**
     * The trailing hex comment on each field is the response map key decode reads it from.
     */
    data class AuthenticatorInfo(
        val versions: List<String>, // 0x01
        val extensions: List<String>?, // 0x02
        val aaguidB64: String, // 0x03
        val options: Options?, // 0x04
        val maxMsgSize: Int?, // 0x05
        val pinUvAuthProtocols: List<Int>?, // 0x06
        val maxCredentialCountInList: Int?, // 0x07
        val maxCredentialIdLength: Int?, // 0x08
        val transports: List<String>?, // 0x09
        val algorithms: List<PublicKeyCredentialParameters>?,  // 0x0A
        val maxSerializedLargeBlobArray: Int?, // 0x0B
        val forcePINChange: Boolean?, // 0x0C
        val minPINLength: Int?, // 0x0D
        val firmwareVersion: Int?, // 0x0E
    ) {
        data class Options(
            val plat: Boolean,
            val rk: Boolean,
            val clientPin: Boolean?,
            val up: Boolean,
            val uv: Boolean?,
            val pinUvAuthToken: Boolean?,
            val bioEnroll: Boolean?,
            val credMgmt: Boolean?,
            val credentialMgmtPreview: Boolean?,
        ) {
            companion object {
                fun decode(item:CBORItem):Options {
                    // Only the map half of the returned pair is used; a non-map item throws a
                    // ClassCastException here.
                    val strMap = (item as CBORKv).unwrapStringMap().first
                    // plat, rk and up take their CTAP2 defaults (false, false, true) when absent,
                    // while the other options decode to null when absent.
                    val plat: Boolean = strMap["plat"]?.unwrapTF() ?: false
                    val rk: Boolean = strMap["rk"]?.unwrapTF() ?: false
                    val clientPin: Boolean? = strMap["clientPin"]?.unwrapTF()
                    val up: Boolean = strMap["up"]?.unwrapTF() ?: true
                    val uv: Boolean? = strMap["uv"]?.unwrapTF()
                    val pinUvAuthToken: Boolean? = strMap["pinUvAuthToken"]?.unwrapTF()
                    val bioEnroll: Boolean? = strMap["bioEnroll"]?.unwrapTF()
                    val credMgmt: Boolean? = strMap["credMgmt"]?.unwrapTF()
                    val credentialMgmtPreview: Boolean? = strMap["credentialMgmtPreview"]?.unwrapTF()
                    return Options(plat, rk, clientPin, up, uv, pinUvAuthToken, bioEnroll, credMgmt, credentialMgmtPreview)
                }
            }
        }
    }

    fun decode(item: CBORItem): AuthenticatorInfo {
        // Logs the whole response before any cast, so a reply that later fails to decode still
        // appears in the log.
        FidoLogger.logger.i("AuthenticatorGetInfo", "Info:${item.getStr()}")
        // Keys in the reply are integers, so lookups below use the numeric keys 0x01 to 0x0E.
        val numMap: Map<Long, CBORItem> = (item as CBORKv).unwrapNumberMap().first
        // Required field: a missing key yields null and the non-null cast throws, as does any
        // element that is not a CBOR string.
        val versions: List<String> = (numMap[0x01] as CBORArray).value.map { (it as CBORString).value }
        val extensions: List<String>? = (numMap[0x02] as? CBORArray)?.value?.map { (it as CBORString).value }
        // The raw AAGUID bytes are kept only as a Base64 string; this field is also required.
        val aaguidB64: String =
            ByteArrayUtil.encodeBase64((numMap[0x03] as CBORByteArray).value)

        // Options decoding can throw even though the field is optional, if the item is not a
        // CBORKv with string keys.
        val option: AuthenticatorInfo.Options? = numMap[0x04]?.let { AuthenticatorInfo.Options.decode(it) }

        // A missing key or a value that is not a CBOR number both yield null rather than an error.
        val maxMsgSize: Int? = (numMap[0x05] as? CBORNum)?.value?.toInt()

        // A non-array value becomes null, but an array holding a non-number element throws.
        val pinUvAuthProtocols: List<Int>? =
            (numMap[0x06] as? CBORArray)?.value?.map { (it as CBORNum).value.toInt() }

        val maxCredentialCountInList: Int? =
            (numMap[0x07] as? CBORNum)?.value?.toInt()
        val maxCredentialIdLength: Int? =
            (numMap[0x08] as? CBORNum)?.value?.toInt()
        val transports: List<String>? =
            (numMap[0x09] as? CBORArray)?.value?.map { (it as CBORString).value }

        // Each entry is handed to PublicKeyCredentialParameters.fromCBOR, so its failures
        // propagate out of decode.
        val algorithms: List<PublicKeyCredentialParameters>? =
            (numMap[0x0A] as? CBORArray)?.value?.map { PublicKeyCredentialParameters.fromCBOR(it) }

        val maxSerializedLargeBlobArray: Int? =
            (numMap[0x0B] as? CBORNum)?.value?.toInt()
        // Unlike the numeric fields, no type check guards this value before unwrapTF.
        val forcePINChange: Boolean? =
            numMap[0x0C]?.unwrapTF()
        val minPINLength: Int? =
            (numMap[0x0D] as? CBORNum)?.value?.toInt()
        val firmwareVersion: Int? =
            (numMap[0x0E] as? CBORNum)?.value?.toInt()

        return AuthenticatorInfo(
            versions,
            extensions,
            aaguidB64,
            option,
            maxMsgSize,
            pinUvAuthProtocols,
            maxCredentialCountInList,
            maxCredentialIdLength,
            transports,
            algorithms,
            maxSerializedLargeBlobArray,
            forcePINChange,
            minPINLength,
            firmwareVersion
        )
    }

    /**
     * The request has no parameter map, so the payload is only the command byte, for example 0x04.
     */
    override fun encode(): ByteArray {
        return byteArrayOf(code.toByte())
    }
}
