/*
 * PIN/UV auth protocol 1 (CTAP 2.1, section 6.5.6) on top of a RawCTAPSession. The constructor
 * takes the device's key-agreement key and makes a fresh P-256 key pair; the shared secret is
 * SHA-256 of the ECDH x-coordinate. getPinAuth trades a PIN for a pinUvAuthToken (getPinToken,
 * the PIN's SHA-256 left half sent AES-256-CBC encrypted with a zero IV), getUvAuth trades the
 * device's built-in user verification for one (getPinUvAuthTokenUsingUvWithPermissions). Both
 * give pinUvAuthParam = first 16 bytes of HMAC-SHA-256(token, clientDataHash). A wrong PIN makes
 * the device change its key-agreement key, so each try needs a new session.
 */
package com.bytedance.fido_sdk.transports.usb.session

import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.unwrapNumberMap
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.transports.common.COSEKeyEC2
import com.bytedance.fido_sdk.transports.usb.ctap.AuthenticatorClientPIN
import com.bytedance.fido_sdk.transports.usb.ctap.AuthenticatorClientPIN.GetPinUvAuthTokenUsingUvWithPermissions
import java.math.BigInteger
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class PinUvAuthSessionV1(private val session: RawCTAPSession, deviceKey: COSEKeyEC2) {
    companion object {
        const val PROTOCOL = 1

        /** COSE algorithm ECDH-ES + HKDF-256, the label protocol 1 puts on key-agreement keys. */
        const val COSE_ALG_ECDH_ES_HKDF_256 = -25

        fun p256Params(): ECParameterSpec = AlgorithmParameters.getInstance("EC")
            .apply { init(ECGenParameterSpec("secp256r1")) }
            .getParameterSpec(ECParameterSpec::class.java)

        /** The Java public key of a P-256 COSE EC2 key. */
        fun toPublicKey(key: COSEKeyEC2): PublicKey {
            require(key.crv == 1) { "only P-256 keys are supported" }
            val point = ECPoint(BigInteger(1, key.x), BigInteger(1, key.y))
            return KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(point, p256Params()))
        }

        /** A coordinate as exactly 32 big-endian bytes. */
        fun coord(v: BigInteger): ByteArray {
            val b = v.toByteArray()
            return if (b.size >= 32) b.copyOfRange(b.size - 32, b.size) else ByteArray(32 - b.size) + b
        }

        fun aesCbc(mode: Int, key: ByteArray, data: ByteArray): ByteArray =
            Cipher.getInstance("AES/CBC/NoPadding").run {
                init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16)))
                doFinal(data)
            }

        fun authenticate(token: ByteArray, message: ByteArray): ByteArray =
            Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(token, "HmacSHA256"))
                doFinal(message)
            }.copyOf(16)
    }

    /** The platform's key-agreement key, sent with every token request. */
    val platformKey: COSEKeyEC2
    private val sharedSecret: ByteArray

    init {
        val kp = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val z = KeyAgreement.getInstance("ECDH").run {
            init(kp.private)
            doPhase(toPublicKey(deviceKey), true)
            generateSecret()
        }
        sharedSecret = ByteArrayUtil.sha256(z)
        val w = (kp.public as ECPublicKey).w
        platformKey = COSEKeyEC2(COSE_ALG_ECDH_ES_HKDF_256, 1, coord(w.affineX), coord(w.affineY), kp.public)
    }

    suspend fun getPinAuth(pin: String, clientDataHash: ByteArray): Result<ByteArray> = runCatching {
        val pinHash = ByteArrayUtil.sha256(pin).copyOf(16)
        val pinHashEnc = aesCbc(Cipher.ENCRYPT_MODE, sharedSecret, pinHash)
        val token = token(AuthenticatorClientPIN.GetPinToken(platformKey, pinHashEnc))
        authenticate(token, clientDataHash)
    }

    /** mc and ga ask for the makeCredential and getAssertion permissions, for rpId. */
    suspend fun getUvAuth(clientDataHash: ByteArray, rpId: String, mc: Boolean, ga: Boolean): Result<ByteArray> = runCatching {
        val permissions = (if (mc) GetPinUvAuthTokenUsingUvWithPermissions.MC else 0) or
            (if (ga) GetPinUvAuthTokenUsingUvWithPermissions.GA else 0)
        val token = token(GetPinUvAuthTokenUsingUvWithPermissions(platformKey, permissions, rpId))
        authenticate(token, clientDataHash)
    }

    /** Sends a token subcommand and decrypts the token the device returns under key 2. */
    private suspend fun token(sub: com.bytedance.fido_sdk.transports.usb.ctap.SubCommand): ByteArray {
        val resp = session.cbor(AuthenticatorClientPIN(PROTOCOL, sub)).getOrThrow()
        val enc = ((resp as CBORKv).unwrapNumberMap().first[2L] as CBORByteArray).value
        return aesCbc(Cipher.DECRYPT_MODE, sharedSecret, enc)
    }
}
