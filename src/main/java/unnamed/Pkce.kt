/*
 * Helpers of the third-party and passkey sign-in (PKCE): the code challenge of a verifier
 * (SHA-256, base64url without padding) and the URL encoding of a query value; and the app's
 * language as the sign-in pages take it ("zh" or "en").
 */
package unnamed

import android.content.Context
import android.util.Base64
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/** base64url (no padding) of the SHA-256 of [text]; null for null. */
fun sha256(text: String?): String? {
    text ?: return null
    val hash = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(StandardCharsets.US_ASCII))
    return Base64.encodeToString(hash, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}

fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")

/** "zh" when the app shows Chinese, else "en". */
fun getLanguageCode(context: Context): String =
    if (context.resources.configuration.locales[0].language == "zh") "zh" else "en"
