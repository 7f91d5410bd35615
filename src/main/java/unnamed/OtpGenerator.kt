/*
 * One-time codes: RFC 4226 HOTP (HMAC of an 8-byte counter, dynamic truncation, modulo 10^digits)
 * and RFC 6238 TOTP (HOTP of the number of whole periods since the epoch), with Java's own HMAC
 * for SHA1, SHA256, SHA512 and MD5. Codes of stored accounts are made on the server's clock:
 * local time plus timeDiff, the offset the app learns at sign-in and from the server's Date header.
 */
package unnamed

import com.bytedance.topgo.base.otp.OtpSourceException
import java.nio.ByteBuffer
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object OtpGenerator {
    const val DEFAULT_DIGITS = 6
    const val DEFAULT_PERIOD = 30

    /** Server time minus local time in milliseconds (HomeViewModel.timeDiff is this value). */
    @JvmField
    @Volatile
    var timeDiff: Long = 0L

    /** The server's time as the app knows it. */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis() + timeDiff

    @JvmStatic
    fun hotp(secret: ByteArray, counter: Long, digits: Int, algorithm: String?): String {
        val name = "Hmac" + algorithmName(algorithm)
        val mac = Mac.getInstance(name)
        mac.init(SecretKeySpec(secret, name))
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array())
        val offset = minOf(hash[hash.size - 1].toInt() and 0x0f, hash.size - 4)
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or
            ((hash[offset + 1].toInt() and 0xff) shl 16) or
            ((hash[offset + 2].toInt() and 0xff) shl 8) or
            (hash[offset + 3].toInt() and 0xff)
        var modulus = 1L
        repeat(digits) { modulus *= 10 }
        return (binary % modulus).toString().padStart(digits, '0')
    }

    @JvmStatic
    fun totp(secret: ByteArray, timeMillis: Long, period: Int, digits: Int, algorithm: String?): String =
        hotp(secret, Math.floorDiv(timeMillis / 1000, period.toLong()), digits, algorithm)

    /** "SHA1", "SHA256", "SHA512" or "MD5" as otpauth URIs write them; none means SHA1. */
    private fun algorithmName(algorithm: String?): String {
        val name = algorithm?.uppercase(Locale.ROOT)?.replace("-", "")
        return if (name.isNullOrBlank()) "SHA1" else name
    }

    /** The Base32 secret of an otpauth URI as bytes; upper-cased and padded as Base32 needs. */
    @JvmStatic
    fun decodeSecret(secret: String): ByteArray {
        val text = secret.replace(" ", "").trimEnd('=').uppercase(Locale.ROOT)
        val pad = (8 - text.length % 8) % 8
        return Base32Codec.decode(text + "=".repeat(pad))
    }

    @JvmStatic
    fun digitsOf(digits: String?): Int = digits?.trim()?.toIntOrNull()?.takeIf { it > 0 } ?: DEFAULT_DIGITS

    @JvmStatic
    fun periodOf(period: String?): Int = period?.trim()?.toIntOrNull()?.takeIf { it > 0 } ?: DEFAULT_PERIOD

    /** The code of a stored account at the given (server) time. */
    @JvmStatic
    fun code(account: OtpDbHelper.Account, timeMillis: Long): String =
        totp(decodeSecret(account.secret), timeMillis, periodOf(account.period), digitsOf(account.digits), account.algorithm)

    /** Seconds until the account's current code changes. */
    @JvmStatic
    fun remainingSeconds(account: OtpDbHelper.Account, timeMillis: Long): Int {
        val period = periodOf(account.period)
        return (period - Math.floorMod(timeMillis / 1000, period.toLong())).toInt()
    }

    /** The current code of the stored account with this id, or null when there is none. */
    @JvmStatic
    fun currentCode(accountId: Int): String? {
        val account = OtpDbHelper.getInstance().getAccount(accountId) ?: return null
        return try {
            code(account, now())
        } catch (e: Exception) {
            null
        }
    }

    /** The current code of the default OTP account (the one handed over at sign-in). */
    @JvmStatic
    @Throws(OtpSourceException::class)
    fun localCode(): String {
        val helper = OtpDbHelper.getInstance()
        val account = helper.getAccount(helper.currentAccountId())
            ?: throw OtpSourceException("no local otp account")
        try {
            return code(account, now())
        } catch (e: Exception) {
            throw OtpSourceException("failed to generate otp", e)
        }
    }
}
