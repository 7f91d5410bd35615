/*
 * Checks the CAS confirm flow from the signed-in start. startSignedIn supplies a server with a
 * signed-in user, and CasRoutes creates a pending code that is passed as the params value of a
 * VIEW intent delivered to the home screen. The test takes the MiScanLoginConfirmActivity the home
 * screen opened, clicks confirm, and checks both the server's record for the code and the callback
 * intent. Every activity controller goes into controllers so closeAll can tear them down along
 * with the server.
 */
package com.bytedance.topgo.login

import android.content.Intent
import android.net.Uri
import android.view.View
import backend.CasRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.MiScanLoginConfirmActivity
import com.bytedance.topgo.main.closeAll
import com.bytedance.topgo.main.openedScreen
import com.bytedance.topgo.main.startHome
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.AppConfig

/**
 * The CAS link (corplink://miren?action=cas) from the signed-in start opens the confirm screen
 * for the code a computer's CAS sign-in page shows; confirming approves it at the CAS server and
 * opens the link's callback.
 */
@RunWith(RobolectricTestRunner::class)
class CasScanConfirmTest {
    private lateinit var server: StandInServer
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        server = startSignedIn()
        // The signed-in flag in AppConfig is set next to the server-side session startSignedIn
        // prepared.
        AppConfig.putBoolean("lgn", true)
    }

    @After
    fun stop() = closeAll(controllers, server)

    @Test
    fun theCasLinkOpensTheConfirmScreenAndConfirmingApprovesTheCode() {
        val cas = CasRoutes.of(server)
        val qr = cas.showCode()
        // The callback is percent-encoded so its colon and slashes stay inside one query value;
        // the confirm screen must open it decoded.
        val link = Uri.parse("corplink://miren?action=cas&params=$qr&callback=https%3A%2F%2Fportal.example.org%2Fdone")
        val main = startHome(Intent(Intent.ACTION_VIEW, link), controllers)
        val confirm = openedScreen(main, MiScanLoginConfirmActivity::class.java, controllers)
        confirm.findViewById<View>(R.id.scan_login_confirm_button).performClick()
        idleUntil("approved") { confirm.isFinishing }
        // The approved code must record both the confirmed status and the user who approved it.
        assertEquals("confirmed", cas.codes[qr]!!.status)
        assertEquals("alice", cas.codes[qr]!!.user)
        val back = shadowOf(confirm).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, back.action)
        assertEquals("https://portal.example.org/done", back.dataString)
    }
}
