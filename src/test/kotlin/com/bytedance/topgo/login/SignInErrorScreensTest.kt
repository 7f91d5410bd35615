/*
 * Covers two sign-in error paths of the first-version LoginActivity, with activation keys written
 * straight into AppConfig. When the server's sign-in page is missing, LoginError404Activity must
 * replace LoginActivity, and its retry must return to sign-in once the page is back. A sign-in
 * link carrying an expired token must show the error message inside LoginActivity until back is
 * tapped. openSignIn here can pass a link intent to SplashActivity and checks which screen the
 * splash forwards to.
 */
package com.bytedance.topgo.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import backend.LoginRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.LoginError404Activity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.trust.idleUntil
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig

/** The sign-in error screens, where the app opens them. */
@RunWith(RobolectricTestRunner::class)
@Suppress("UNCHECKED_CAST")
class SignInErrorScreensTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer(0).start()
        AppConfig.putString("activate_host", server.baseUrl())
        AppConfig.putString("activate_name", server.state.companyName)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aServerWithoutItsSignInPageShowsNotFoundUntilThePageIsBack() {
        // signInPageMissing is set before the screen opens, so the app's first load of the page
        // fails.
        LoginRoutes.of(server).signInPageMissing = true
        val login = openSignIn(V1)
        val error = openNext(login, LoginError404Activity::class.java)
        assertTrue(login.isFinishing)
        // The page is restored before the retry, so the retry must start LoginActivity and finish
        // the error screen.
        LoginRoutes.of(server).signInPageMissing = false
        error.tap(R.id.btn_retry)
        started(error, V1)
        assertTrue(error.isFinishing)
    }

    @Test
    fun anExpiredSignInLinkShowsTheErrorTipsAndBackReturns() {
        // the link a sign-in page hands back opens the app at sign-in, whose token is checked
        val login = openSignIn(V1, Intent(Intent.ACTION_VIEW, Uri.parse("corplink://login?token=expired")))
        idleUntil("error tips") { login.findViewById<View>(R.id.tv_error_message) != null }
        assertEquals("The sign-in link has expired", login.findViewById<TextView>(R.id.tv_error_message).text.toString())
        login.tap(R.id.btn_error_back)
        // Back must both remove the error view and show the account field again in the same
        // activity.
        idleUntil("first page") { login.findViewById<View>(R.id.tv_error_message) == null && login.findViewById<View>(R.id.et_login_account) != null }
    }

    private fun <T : Activity> openNext(from: Activity, screen: Class<T>): T =
        Robolectric.buildActivity(screen, started(from, screen.name)).setup().get()

    private fun started(from: Activity, screen: String): Intent {
        var next: Intent? = null
        // Keeps the first started intent for the wanted screen and passes over intents for any
        // other.
        idleUntil(screen) { next = shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == screen } ?: next; next != null }
        return next!!
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun openSignIn(screen: String, link: Intent? = null): FragmentActivity {
        // A null link builds the splash with no intent; a given link goes to the splash, which
        // must forward to screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(screen, intent.component!!.className)
        return Robolectric.buildActivity(Class.forName(screen) as Class<FragmentActivity>, intent).setup().get()
    }

    private companion object {
        const val V1 = "com.bytedance.topgo.activity.LoginActivity"
    }
}
