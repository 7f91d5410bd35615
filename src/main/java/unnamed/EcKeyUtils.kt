/*
 * Helpers for P-256 keys and ECDSA signatures. They parse SPKI bytes, build keys from base64url
 * coordinates and turn DER signatures into fixed r || s bytes. Every public-key path goes through
 * validatePoint, which compares the key's domain parameters with the lazily built spec and checks
 * that the point lies on the curve. Base64url values here carry no padding, and coordinates must
 * round-trip exactly.
 */
package unnamed

import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.interfaces.ECPublicKey
import java.security.spec.ECFieldFp
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import okio.ByteString.Companion.decodeBase64
import okio.ByteString.Companion.toByteString

object EcKeyUtils {
    /**
     * getCurveSpec casts this lazily computed value, and every curve comparison below uses it.
     */
    @JvmField
    val p256Spec = lazy(DpopMapper(24))
    fun getCurveSpec(): ECParameterSpec = p256Spec.value as ECParameterSpec

    fun parseSpki(spki: ByteArray): ECPublicKey {
        require(spki.size in 1..512) { "Invalid SPKI length" }
        val actual = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(spki))
        require(actual is ECPublicKey) { "Not an EC public key" }
        validatePoint(actual)
        // Re-encoding must reproduce the input byte for byte, so any other encoding of the same
        // key is rejected.
        require(actual.encoded.contentEquals(spki)) { "Non-canonical SPKI" }
        return actual
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun publicKeyFromCoords(x: String, y: String): EcPublicKeyCoords {
        val point = ECPoint(decodeCoordinate(x), decodeCoordinate(y))
        val actual = KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(point, getCurveSpec()))
        validatePoint(actual as ECPublicKey)
        // After validation, the caller's coordinate strings are returned unchanged.
        return EcPublicKeyCoords(x, y)
    }

    fun validatePoint(key: ECPublicKey) {
        require(
            key.params.curve == getCurveSpec().curve &&
                key.params.generator == getCurveSpec().generator &&
                key.params.order == getCurveSpec().order &&
                key.params.cofactor == getCurveSpec().cofactor
        ) { "Not P-256" }
        val field = key.params.curve.field as ECFieldFp
        val p = field.p
        val fx = key.w.affineX
        val fy = key.w.affineY
        // Both affine coordinates must lie in [0, p).
        require(fx != null && fy != null && fx.signum() >= 0 && fy.signum() >= 0 && fx < p && fy < p) { "Invalid EC point" }
        // Checks the curve equation y^2 = x^3 + a*x + b mod p.
        require(fy.multiply(fy).mod(p) == fx.multiply(fx).multiply(fx).add(key.params.curve.a.multiply(fx)).add(key.params.curve.b).mod(p)) { "Point is not on P-256" }
    }

    @JvmStatic
    fun sha256Base64Url(data: ByteArray): String = toBase64Url(MessageDigest.getInstance("SHA-256").digest(data))

    /**
     * Trailing '=' is stripped: 32 bytes encode to 44 characters with one pad, leaving the 43 that
     * decodeCoordinate requires.
     */
    fun toBase64Url(data: ByteArray): String = data.toByteString().base64Url().trimEnd('=')

    fun fromBase64Url(value: String): ByteArray = value.decodeBase64()?.toByteArray()
        ?: throw IllegalArgumentException("Invalid Base64")

    fun decodeCoordinate(value: String): BigInteger {
        require(value.length == 43)
        val bytes = fromBase64Url(value)
        // The round-trip comparison rejects alternate spellings that decode to the same 32 bytes.
        require(bytes.size == 32 && toBase64Url(bytes) == value)
        return BigInteger(1, bytes)
    }

    fun toFixed32Bytes(value: BigInteger): ByteArray {
        // toByteArray is signed, so a 32-byte value with its top bit set comes back as 33 bytes
        // led by 0x00, and that byte is skipped. Shorter values are right-aligned: a 31-byte value
        // is copied starting at index 1.
        val bytes = value.toByteArray()
        val start = if (bytes.size == 33 && bytes[0].toInt() == 0) 1 else 0
        require(bytes.size - start <= 32)
        return ByteArray(32).also { System.arraycopy(bytes, start, it, 32 - (bytes.size - start), bytes.size - start) }
    }

    // Converts a DER-encoded ECDSA signature into the 64-byte r || s form.
    fun derToRawSignature(der: ByteArray): ByteArray {
        // The outer length must fit one short-form byte equal to size minus 2. Sizes run from 8 (2
        // + 3 + 3) to 72 (2 + 35 + 35).
        require(der.size in 8..72 && der[0].toInt() == 0x30 && der[1].toInt() == der.size - 2) { "Invalid ECDSA sequence" }
        var offset = 2
        val output = ByteArray(64)
        repeat(2) { part ->
            var isInteger = false
            // The read position moves past the tag only when two bytes remain, so a truncated
            // input fails with "Invalid INTEGER".
            if (offset + 2 <= der.size && der[offset++].toInt() == TAG_INTEGER) {
                isInteger = true
            }
            require(isInteger) { "Invalid INTEGER" }
            val length = der[offset++].toInt()
            require(length in 1..33 && offset + length <= der.size) { "Invalid INTEGER length" }
            require(der[offset] >= 0) { "Negative INTEGER" }
            // A leading zero is allowed only when the next byte has its high bit set. For example,
            // 00 85 ... is valid, but 00 05 ... is not minimal.
            require(der[offset].toInt() != 0 || length == 1 || der[offset + 1] < 0) { "Non-minimal INTEGER" }
            val scalar = BigInteger(1, der.copyOfRange(offset, offset + length))
            // Each of r and s must lie in 1..n-1 for the curve order n.
            require(scalar.signum() > 0 && scalar < getCurveSpec().order) { "Invalid ECDSA scalar" }
            // r fills bytes 0 to 31, and s fills bytes 32 to 63.
            System.arraycopy(toFixed32Bytes(scalar), 0, output, part * 32, 32)
            offset += length
        }
        // The two INTEGERs must use up the sequence exactly.
        require(offset == der.size) { "Trailing DER bytes" }
        return output
    }

    private const val TAG_INTEGER = 0x2
}
