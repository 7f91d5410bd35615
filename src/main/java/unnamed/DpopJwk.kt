/*
 * The public JWK of a P-256 device key (kty, crv, x, y, from its SPKI bytes) and its RFC 7638
 * thumbprint: base64url SHA-256 of the members in lexical order, no whitespace.
 */
package unnamed

import java.security.interfaces.ECPublicKey

object DpopJwk {
    @JvmStatic
    fun publicJwk(spki: ByteArray): Map<String, String> {
        val key: ECPublicKey = EcKeyUtils.parseSpki(spki)
        return linkedMapOf(
            "kty" to "EC",
            "crv" to "P-256",
            "x" to EcKeyUtils.toBase64Url(EcKeyUtils.toFixed32Bytes(key.w.affineX)),
            "y" to EcKeyUtils.toBase64Url(EcKeyUtils.toFixed32Bytes(key.w.affineY)),
        )
    }

    @JvmStatic
    fun thumbprint(spki: ByteArray): String {
        val jwk = publicJwk(spki)
        val canonical = "{\"crv\":\"P-256\",\"kty\":\"EC\",\"x\":\"${jwk["x"]}\",\"y\":\"${jwk["y"]}\"}"
        return EcKeyUtils.sha256Base64Url(canonical.toByteArray(Charsets.UTF_8))
    }
}
