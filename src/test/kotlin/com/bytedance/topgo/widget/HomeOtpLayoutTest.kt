/*
 * Drives the home OTP card under Robolectric. Each test clears the OTP database, saves an otpauth
 * URI, builds the card in the app theme, loads its list inside runBlocking and lays the card out
 * so the RecyclerView has a first row to tap. Taps on that row move the code from hidden to shown
 * to copied. When a need-verify flag is stored, the taps only call the listener until
 * onOtpVerified is called. Each test ends by calling resetTimer on the card.
 */
package com.bytedance.topgo.widget

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.volcengine.corplink.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.OtpConfigStore
import unnamed.OtpDbHelper
import unnamed.OtpGenerator

/** The home OTP card with an account added from a scanned otpauth:// URI. */
@RunWith(RobolectricTestRunner::class)
class HomeOtpLayoutTest {
    /**
     * Measures at a fixed 1080 px width with unbounded height, then lays out at the measured size.
     * Without a layout pass the RecyclerView has no child views, so getChildAt(0) would return
     * null.
     */
    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    @Test
    fun scannedAccountShowsItsCodeAndCopiesIt() {
        val app = RuntimeEnvironment.getApplication()
        val db = OtpDbHelper.getInstance()
        db.deleteAll()
        // The result is forced non-null with !!, so a URI that saveOtpUrl rejects fails the test
        // here.
        val bean = db.saveOtpUrl("otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV&issuer=Example", -1)!!
        val card = HomeOtpLayout(ContextThemeWrapper(app, R.style.AppTheme))
        // Run inside runBlocking so the list is loaded before the layout pass reads the first row.
        runBlocking { card.refreshOtpList() }
        layOut(card)
        val row = card.mBinding.recyclerView.getChildAt(0) as ViewGroup
        val code = row.findViewById<TextView>(R.id.tv_otp_code)
        assertEquals("Example", row.findViewById<TextView>(R.id.tv_otp_issuer).text.toString())
        assertEquals(app.getString(R.string.home_otp_hidden_code), code.text.toString())
        // The next scanned account goes before it.
        assertEquals(-1, card.minOtpOrder)

        // The first tap shows the code, made from the stored secret on the server's clock.
        row.performClick()
        // Laid out again so the row's views show the effect of the click before the text is read.
        layOut(card)
        val account = db.getAccount(bean.id)!!
        val now = OtpGenerator.now()
        val shown = code.text.toString()
        // The code for now - 1000 is accepted as well, so the check still passes if the clock
        // moves on between the click and this line. The shown text is the assertion message.
        assertTrue(shown, shown == OtpGenerator.code(account, now) || shown == OtpGenerator.code(account, now - 1000))

        // The second tap copies it.
        row.performClick()
        // Runs work posted to the main looper, so the clipboard is read only after that work has
        // run.
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(shown, clipboard.primaryClip!!.getItemAt(0).text.toString())
        card.resetTimer()
    }

    @Test
    fun codesWaitForVerificationWhenTheServerAsksForIt() {
        val app = RuntimeEnvironment.getApplication()
        val db = OtpDbHelper.getInstance()
        db.deleteAll()
        db.saveOtpUrl("otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV", 0)
        // Sign-in stored need_verify for this user.
        val store = OtpConfigStore()
        // Writes the flag under the store's own key.
        store.store.encode(store.needVerifyKey, true)
        val card = HomeOtpLayout(ContextThemeWrapper(app, R.style.AppTheme))
        var asked = 0
        // Counts listener calls; both the row click and the status icon click must reach the
        // listener.
        card.setOnNeedVerifyListener { asked++ }
        runBlocking { card.refreshOtpList() }
        layOut(card)
        val code = (card.mBinding.recyclerView.getChildAt(0) as ViewGroup).findViewById<TextView>(R.id.tv_otp_code)
        card.mBinding.recyclerView.getChildAt(0).performClick()
        card.mBinding.statusIcon.performClick()
        layOut(card)
        assertEquals(2, asked)
        // While verification is pending, the code stays hidden even after the tap.
        assertEquals(app.getString(R.string.home_otp_hidden_code), code.text.toString())
        // Once the host has verified the user, the codes show.
        card.onOtpVerified()
        layOut(card)
        // Only the length is checked, because the value changes over time.
        assertEquals(6, code.text.length)
        card.resetTimer()
    }
}
