/*
 * Checks the signature of a corplink "vpn/connect" link before the app connects the VPN for it.
 * The link's token is the lowercase hex HMAC-SHA256, keyed with the company's activation code, of
 * the link's other query parameters sorted by name and joined as "k1=v1&k2=v2" (ts included); ts
 * (seconds) must lie within five minutes of the server's time (OtpGenerator.timeDiff). Returns
 * null when there is no activated company to check against.
 */
package unnamed

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs

object SchemaTokenVerifier {
    private const val MAX_SKEW_MS = 5 * 60 * 1000L

    @JvmStatic
    fun verify(token: String, ts: Long, params: Map<String, String>): Boolean? {
        val key = AppConfig.getString("activate_code")
        if (key.isNullOrEmpty()) return null
        val now = System.currentTimeMillis() + OtpGenerator.timeDiff
        if (abs(now - ts * 1000L) > MAX_SKEW_MS) {
            SdkUtils.logInfo("SchemaTokenVerifier", "link expired ts=$ts")
            return false
        }
        val canonical = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val expected = HexUtils.toHex(mac.doFinal(canonical.toByteArray(Charsets.UTF_8))).lowercase()
        return java.security.MessageDigest.isEqual(expected.toByteArray(), token.lowercase().toByteArray())
    }
}
