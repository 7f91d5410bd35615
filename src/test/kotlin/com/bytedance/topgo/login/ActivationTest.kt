package com.bytedance.topgo.login

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.StandInServer
import com.bytedance.topgo.activity.ActivateActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig

/** J01: a fresh install is activated for the company by its code, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ActivationTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer(0).start()
        // the service gateway that resolves activation codes is the stand-in
        AppConfig.putString("gateway_host", server.baseUrl())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theCompanysCodeActivatesTheAppAndOpensSignIn() {
        val activity = openActivation()
        val code = activity.findViewById<ClearIconEditText>(R.id.et_activate_code)
        val button = activity.findViewById<LoadingButton>(R.id.btn_activate)

        button.performClick()
        assertEquals(activity.getString(R.string.activate_input_hint), ShadowToast.getTextOfLatestToast())

        code.setText("wrong-code")
        button.performClick()
        // the company's agreements come first
        val agreement = ShadowDialog.getLatestDialog() as AlertDialog
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Unknown activation code" }
        assertTrue(AppConfig.getString("activate_host").isNullOrEmpty())

        code.setText(server.state.activationCode)
        button.performClick()
        val confirm = waitFor { (ShadowDialog.getLatestDialog() as? Dialog)?.takeIf { it.isShowing && it !is AlertDialog } }
        assertTrue(texts(confirm).any { it.contains(server.state.companyName) })
        confirm.findViewById<TextView>(R.id.btn_dialog_positive).performClick()

        assertEquals(server.baseUrl(), AppConfig.getString("activate_host"))
        assertEquals(server.state.companyName, AppConfig.getString("activate_name"))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.bytedance.topgo.activity.LoginActivity", next.component!!.className)
    }

    private fun openActivation(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(ActivateActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ActivateActivity::class.java, intent).setup().get()
    }

    private fun texts(dialog: Dialog): List<String> {
        val out = ArrayList<String>()
        fun walk(v: android.view.View) {
            if (v is TextView) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(dialog.window!!.decorView)
        return out
    }

    private fun <T> waitFor(check: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            check()?.let { if (it != false) return it }
            Thread.sleep(20)
        }
        val last = check()
        assertNotNull("timed out", last)
        return last!!
    }
}
