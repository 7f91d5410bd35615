/*
 * Seeds two OTP URLs into the device store, opens the export screen under Robolectric, deselects
 * the first row and exports. It then decodes the otpauth-migration link the screen built. The
 * link's data parameter is unpadded, unwrapped base64 over a protobuf Payload. The test reads back
 * the one exported account and checks its name, issuer, raw secret, algorithm, digit count and
 * type against the second URL. Rows must be measured and laid out before the click, since the
 * recycler has no child views until then.
 */
package com.bytedance.topgo.activity

import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import com.bytedance.topgo.bean.protobuf.OTPMigrationBean
import com.volcengine.corplink.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.OtpConfigStore
import unnamed.OtpDbHelper

/** Exporting the accounts the user added as an otpauth-migration:// code for another phone. */
@RunWith(RobolectricTestRunner::class)
class OTPMigrationActivityTest {
    @Test
    fun chosenAccountsAreExportedAsAMigrationPayload() {
        val db = OtpDbHelper.getInstance()
        val store = OtpConfigStore()
        // withIndex passes each URL's position as saveOtpUrl's second argument; the config store
        // gets the URL that saveOtpUrl returns rather than the literal, and the !! fails the test
        // if the save yields null.
        for ((i, url) in listOf(
            "otpauth://totp/GitHub:alice?secret=JBFHX9CSUMMI2IFV&issuer=GitHub",
            "otpauth://totp/Mail:bob?secret=GEZDGNBVGY3TQOJQ&issuer=Mail&algorithm=SHA256&digits=8"
        ).withIndex()) {
            store.addOtpUrl(db.saveOtpUrl(url, i)!!.url)
        }
        Robolectric.buildActivity(OTPMigrationActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val list = activity.mBinding.recyclerView
            // The recycler creates no children until measure and layout run; an exact 1080 width
            // and at most 1920 height make getChildAt(0) exist and be the first account.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            // Leave GitHub out, export Mail.
            list.getChildAt(0).performClick()
            activity.findViewById<View>(R.id.btn_otp_migration_export).performClick()
            // The export finishes on the main looper, so the looper is drained before the QR
            // image's visibility is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.VISIBLE, activity.mBinding.qrImage.visibility)

            val link = Uri.parse(activity.exportLink())
            assertEquals("otpauth-migration", link.scheme)
            assertEquals("offline", link.host)
            val payload = OTPMigrationBean.Payload.parseFrom(Base64.decode(link.getQueryParameter("data"), Base64.NO_PADDING or Base64.NO_WRAP))
            val account = payload.otpParametersList.single()
            assertEquals("bob", account.name)
            assertEquals("Mail", account.issuer)
            // The secret is compared as the raw bytes the payload carries, not as the base32 text
            // of the URL.
            assertEquals("1234567890", account.secret.toStringUtf8())
            assertEquals(OTPMigrationBean.Payload.Algorithm.ALGORITHM_SHA256, account.algorithm)
            assertEquals(OTPMigrationBean.Payload.DigitCount.DIGIT_COUNT_EIGHT, account.digits)
            assertEquals(OTPMigrationBean.Payload.OtpType.OTP_TYPE_TOTP, account.type)
        }
    }
}
