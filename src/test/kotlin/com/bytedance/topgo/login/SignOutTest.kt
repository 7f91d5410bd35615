/*
 * Signs out a user who starts signed in and checks the result on both the app and the server. The
 * server comes from startSignedIn, and lgn is set so SplashActivity opens MainActivity. The test
 * reaches the settings page through the drawer menu, confirms one session and an open websocket
 * for alice, then taps sign out and confirms in the CommonDialog. It then expects the
 * first-version sign-in screen to be started, home finishing, lgn removed, the server's sessions
 * empty and the socket closed, and a fresh SplashActivity to route to sign-in again.
 */
package com.bytedance.topgo.login

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import backend.StandInServer
import backend.WsRoutes
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppConfig
import unnamed.CommonDialog

/**
 * J09: a signed-in user signs out on the settings page: the server ends the session, the app
 * closes the user's websocket and is back at the sign-in screen.
 */
@RunWith(RobolectricTestRunner::class)
class SignOutTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        // The test relies on this server holding exactly one session, with alice's websocket to
        // follow.
        server = startSignedIn()
        AppConfig.putString("activate_name", server.state.companyName)
        AppConfig.putBoolean("lgn", true)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun signingOutEndsTheSessionAndOpensSignIn() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // visible() attaches the window, so views report themselves as shown and the menu rows can
        // be clicked.
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().visible().get()
        val menu = home.findViewById<RecyclerView>(R.id.rv_menu)
        waitUntil("menu") { (menu.adapter?.itemCount ?: 0) > 0 }
        // The RecyclerView creates child rows only once it is measured and laid out; a tall 1080
        // by 4000 area lets the rows fit so rowOf can find the settings row among the children.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 1080, 4000)
        rowOf(menu, home.getString(R.string.home_drawer_menu_item_setting)).performClick()
        waitUntil("settings page") { home.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_setting }
        // Exactly one session before signing out; the same list must be empty afterwards.
        assertEquals(1, server.state.sessions.size)
        waitUntil("socket open") { WsRoutes.of(server).connected("alice") }

        home.tap(R.id.tv_sign_out)
        (ShadowDialog.getLatestDialog() as CommonDialog).findViewById<TextView>(R.id.btn_dialog_positive).performClick()
        started(home, LOGIN_V1)
        assertTrue(home.isFinishing)
        // The key is removed rather than set to false.
        assertFalse(AppConfig.containsKey("lgn"))
        assertTrue("the server ended the session", server.state.sessions.isEmpty())
        waitUntil("socket closed") { !WsRoutes.of(server).connected("alice") }
        // the next start opens the sign-in screen
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LOGIN_V1, shadowOf(again).nextStartedActivity.component!!.className)
    }

    /**
     * Returns the first child row whose subtree has a TextView with exactly text; first throws
     * NoSuchElementException when no row matches.
     */
    private fun rowOf(list: RecyclerView, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }.first { row ->
        fun has(v: View): Boolean = (v is TextView && v.text.toString() == text) || (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
        has(row)
    }
}
