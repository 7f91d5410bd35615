/*
 * Saves otpauth URIs in the OTP database with saveOtpUrl or insertOtp, reads them back as accounts
 * or cards, and takes their codes from OtpGenerator at a given or current time. clean empties the
 * database and resets the clock offset before each test. Both are shared outside the test
 * instance: the database comes from getInstance, and timeDiff is set on OtpGenerator itself. The
 * tests cover the RFC 6238 vectors for three hashes, parsing of scanned labels, an MD5 account,
 * malformed URIs, deletion, and how timeDiff moves the local code.
 */
package unnamed

import com.bytedance.topgo.bean.OTPBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * OTP accounts as the app keeps them: otpauth:// URIs stored in the OTP database and their codes
 * made by the app's generator on the server's clock.
 */
@RunWith(RobolectricTestRunner::class)
class OtpAccountsTest {
    /**
     * A getter, so each use calls getInstance again instead of keeping one instance in a field.
     */
    private val db get() = OtpDbHelper.getInstance()

    @Before
    fun clean() {
        db.deleteAll()
        OtpGenerator.timeDiff = 0
    }

    /**
     * Encodes bytes as upper-case Base32 without padding. Bits collect in buffer and each full
     * 5-bit group picks a letter; a tail of fewer than 5 bits is shifted left to fill a last
     * group. Example: 0x31 is 00110001, giving G from 00110 and E from 001 padded to 00100. Twenty
     * bytes make 160 bits, exactly 32 letters with no tail.
     */
    private fun base32(bytes: ByteArray): String {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        val out = StringBuilder()
        var buffer = 0
        var bits = 0
        for (b in bytes) {
            // buffer is never trimmed and old bits shift out past 32. Only the low 12 bits are
            // ever read, since bits is at most 4 before 8 more are added.
            buffer = (buffer shl 8) or (b.toInt() and 0xff)
            bits += 8
            while (bits >= 5) {
                bits -= 5
                out.append(alphabet[(buffer shr bits) and 31])
            }
        }
        if (bits > 0) out.append(alphabet[(buffer shl (5 - bits)) and 31])
        return out.toString()
    }

    // RFC 6238 appendix B: the seeds, and 8-digit codes at each time for SHA1, SHA256, SHA512.
    @Test
    fun storedAccountsGiveTheRfc6238TestVectors() {
        val seeds = mapOf(
            "SHA1" to "12345678901234567890",
            "SHA256" to "12345678901234567890123456789012",
            "SHA512" to "1234567890123456789012345678901234567890123456789012345678901234"
        )
        val vectors = listOf(
            59L to listOf("94287082", "46119246", "90693936"),
            1111111109L to listOf("07081804", "68084774", "25091201"),
            1111111111L to listOf("14050471", "67062674", "99943326"),
            1234567890L to listOf("89005924", "91819424", "93441116"),
            2000000000L to listOf("69279037", "90698825", "38618901"),
            20000000000L to listOf("65353130", "77737706", "47863826")
        )
        // Each seed's ASCII bytes go in as Base32 with the algorithm, 8 digits and a 30 s period.
        // The label is RFC:<algorithm>, so the name read back is the algorithm.
        seeds.entries.forEachIndexed { i, (algorithm, seed) ->
            val url = "otpauth://totp/RFC:$algorithm?secret=${base32(seed.toByteArray())}&algorithm=$algorithm&digits=8&period=30"
            assertNotNull(db.saveOtpUrl(url, i))
        }
        val accounts = db.getAccounts()
        // Accounts must come back in saving order, each named by the label part after the colon.
        assertEquals(listOf("SHA1", "SHA256", "SHA512"), accounts.map { it.name })
        for ((time, codes) in vectors) {
            // Vector times are seconds but code takes milliseconds, hence time * 1000. Each row
            // checks all three accounts at once, labelled by its time. Example: t=59 falls in 30 s
            // step 1, which gives 94287082 for SHA1.
            assertEquals("t=$time", codes, accounts.map { OtpGenerator.code(it, time * 1000) })
        }
    }

    /** Stores a scanned URI of the issuer Example and gives its card. */
    private fun scanned(url: String): OTPBean {
        // single() throws unless this card is the only one stored, and its issuer must read back
        // as Example.
        assertNotNull(db.saveOtpUrl(url, -1))
        val bean = db.otpList.single()
        assertEquals("Example", bean.issuer)
        return bean
    }

    @Test
    fun scannedUriBecomesAnAccountWithItsCurrentCode() {
        // Secret "12345678901234567890" in Base32, lower case and unpadded as authenticators write it.
        val url = "otpauth://totp/Example%3Aalice%40corp.example?secret=gezdgnbvgy3tqojqgezdgnbvgy3tqojq&issuer=Example"
        val bean = scanned(url)
        // The label's %3A and %40 are decoded, and the part after the colon becomes the email.
        assertEquals("alice@corp.example", bean.email)
        assertFalse(bean.otpShow)
        assertEquals(1, db.getOtpCount())
        val code = OtpGenerator.currentCode(bean.id)!!
        val account = db.getAccount(bean.id)!!
        assertEquals(6, code.length)
        // The URI sets no digits, so the code has 6. It must equal the generator's code for the
        // stored account at OtpGenerator.now().
        assertEquals(OtpGenerator.code(account, OtpGenerator.now()), code)
        // The card's URI reads back as the same account.
        assertEquals("alice@corp.example", OtpUriParser.parseAccount(bean.url))
        assertEquals("Example", OtpUriParser.parseIssuer(bean.url))
    }

    @Test
    fun scannedUriWithAnEncodedHashInItsLabelBecomesAnAccount() {
        // %23 is an encoded '#' in the label; the URI must still be stored and give a 6-digit
        // code.
        val url = "otpauth://totp/Example%3Aalice%23work?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=Example"
        val bean = scanned(url)
        assertEquals(6, OtpGenerator.currentCode(bean.id)!!.length)
    }

    @Test
    fun anMd5AccountHasACodeInEveryPeriod() {
        assertNotNull(db.saveOtpUrl("otpauth://totp/Corp:alice?secret=GEZDGNBVGY3TQOJQ&algorithm=MD5", 0))
        val account = db.getAccount(db.otpList.single().id)!!
        // Each of 64 consecutive periods from the epoch must give exactly 6 characters, so codes
        // that begin with zeros keep them.
        for (period in 0L until 64L) {
            assertEquals("period $period", 6, OtpGenerator.code(account, period * 30_000).length)
        }
    }

    @Test
    fun malformedUrisAreNotStored() {
        // Not an otpauth scheme, an empty label, no secret, a secret outside Base32, and an hotp
        // type. Each must give null, and nothing may be stored.
        val bad = listOf(
            "https://corp.example/?secret=GEZDGNBVGY3TQOJQ",
            "otpauth://totp/?secret=GEZDGNBVGY3TQOJQ",
            "otpauth://totp/Example:bob",
            "otpauth://totp/Example:bob?secret=not-base32!",
            "otpauth://hotp/Example:bob?secret=GEZDGNBVGY3TQOJQ&counter=1"
        )
        for (url in bad) {
            assertNull(url, db.saveOtpUrl(url, 0))
        }
        assertTrue(db.otpList.isEmpty())
    }

    @Test
    fun deletedAccountIsGone() {
        assertNotNull(db.saveOtpUrl("otpauth://totp/A:one?secret=GEZDGNBVGY3TQOJQ", 0))
        assertNotNull(db.saveOtpUrl("otpauth://totp/B:two?secret=GEZDGNBVGY3TQOJQ", 1))
        val first = db.otpList.first()
        // Deleting the first card leaves only "two", and the deleted id no longer yields a code.
        assertTrue(db.deleteOtp(first.id))
        assertEquals(listOf("two"), db.otpList.map { it.email })
        assertNull(OtpGenerator.currentCode(first.id))
    }

    @Test
    fun codesFollowTheServerClockOffset() {
        // insertOtp returns the new row id as a Long. With this one account stored, it is also the
        // current account.
        val id = db.insertOtp("Corp", "alice", "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ", null, OtpDbHelper.TYPE_DEFAULT, 0, null, null).toInt()
        assertEquals(id, db.currentAccountId())
        val account = db.getAccount(id)!!
        // The server runs five minutes ahead: the local code is the one of the server's time.
        OtpGenerator.timeDiff = 300_000
        val local = OtpGenerator.localCode()
        // before is read after localCode, so a period boundary may fall between them. The local
        // code is therefore accepted from this period or the one 30 s earlier.
        val before = System.currentTimeMillis() + 300_000
        assertTrue(local == OtpGenerator.code(account, before) || local == OtpGenerator.code(account, before - 30_000))
        // The code for the unshifted clock lies ten 30 s periods away from the shifted one, and
        // must not be the local code.
        assertFalse(local == OtpGenerator.code(account, System.currentTimeMillis()))
    }
}
