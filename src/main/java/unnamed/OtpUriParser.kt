/*
 * Reads the account label of an otpauth URI (otpauth://totp/Issuer:account?secret=...&issuer=...).
 * The text may come URL-encoded as a whole, as the stored default OTP does, so it is decoded once
 * before it is split. The label is "issuer:account" or just "account"; the issuer parameter wins
 * over the label's prefix. Anything that is not an otpauth URI with a label gives null.
 */
package unnamed

import android.net.Uri

object OtpUriParser {
    private const val SCHEME = "otpauth"

    // The label (path without its leading '/'), or null for a non-otpauth text or an empty label.
    private fun label(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        val uri = try {
            Uri.parse(Uri.decode(url))
        } catch (e: Exception) {
            return null
        }
        if (!SCHEME.equals(uri.scheme, ignoreCase = true)) return null
        return uri.path?.removePrefix("/")?.takeIf { it.isNotBlank() }
    }

    /** The account part of the label: after the first ':' when there is one. */
    @JvmStatic
    fun parseAccount(url: String?): String? {
        val label = label(url) ?: return null
        val colon = label.indexOf(':')
        return (if (colon >= 0) label.substring(colon + 1) else label).trim()
    }

    /** The issuer parameter, else the label's part before ':', else null. */
    @JvmStatic
    fun parseIssuer(url: String?): String? {
        val label = label(url) ?: return null
        val issuer = Uri.parse(Uri.decode(url)).getQueryParameter("issuer")
        if (!issuer.isNullOrBlank()) return issuer
        val colon = label.indexOf(':')
        return if (colon > 0) label.substring(0, colon).trim() else null
    }
}
