/*
 * Drives three sign-in routes end to end under Robolectric against a StandInServer started fresh
 * for each test. The routes are a provider listed on the sign-in page whose web page sends the
 * browser back into the app, an e-mail code, and a mobile code whose calling code is picked from a
 * list the server supplies. Each test sets the server's login version, opens the sign-in screen
 * through openSignIn and waits with idleUntil for views that load asynchronously. It reads the
 * code the server recorded in sentCodes rather than receiving it, and ends with assertHomeOpened
 * checking the home intent and the stored sign-in values. The code-sent times on TopGoApplication
 * are app-wide, so stop resets them after every test.
 */
package com.bytedance.topgo.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.LoginRoutes
import backend.StandInServer
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.LoginByWebActivity
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.view.CodeInputLayout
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
import org.robolectric.shadows.ShadowDialog
import unnamed.AppConfig
import java.net.HttpURLConnection
import java.net.URL

/** The sign-in jobs from the app's start: sign-in by a third party's web page, by an e-mail code, by a mobile code abroad. */
@RunWith(RobolectricTestRunner::class)
@Suppress("UNCHECKED_CAST")
class SignInOtherWaysTest {
    /**
     * Replaced in every start, so each test sees only the accounts and routes it set up itself.
     */
    private lateinit var server: StandInServer

    @Before
    fun start() {
        // Port 0 lets the server take any free port; baseUrl reports the one it got, which is why
        // activate_host is written only after start.
        server = StandInServer(0).start()
        server.state.addAccount(USER, "Erin-Pass1", "Erin Example", EMAIL, "13600000000")
        // Pointing activate_host and activate_name at this server leaves the app activated against
        // it with nobody signed in, so SplashActivity goes to a sign-in screen.
        AppConfig.putString("activate_host", server.baseUrl())
        AppConfig.putString("activate_name", server.state.companyName)
    }

    @After
    fun stop() {
        server.stop()
        // the app-wide "code just sent" times would hold back the next test's codes for a minute
        TopGoApplication.lastMobileCodeSentAt = 0
        TopGoApplication.lastEmailCodeSentAt = 0
    }

    @Test
    fun aThirdPartysWebPageSignsIn() {
        secondVersion()
        // Registers a single provider, key okta with display name Okta; the test expects the
        // redirect to sign in as erin, whose full name is assertHomeOpened's default.
        LoginRoutes.of(server).providers["okta"] = "Okta"
        LoginRoutes.of(server).providerUser = USER
        val login = openSignIn(V2)
        // the company's list names the provider below its own sign-in; picking it shows its page
        idleUntil("providers") { login.findViewById<ViewGroup>(R.id.layout_other_login).childCount > 0 }
        // Only one provider is registered, so the first child is its entry.
        login.findViewById<ViewGroup>(R.id.layout_other_login).getChildAt(0).performClick()
        idleUntil("provider page") { login.findViewById<View>(R.id.tv_quick_login_title) != null }
        assertEquals("Okta", login.findViewById<TextView>(R.id.tv_quick_login_title).text.toString())
        // Next asks for confirmation in an AlertDialog; its positive button goes on to the web
        // screen.
        login.tap(R.id.login_btn_next)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // the provider's page opens in the web screen; it sends the browser back to the app
        val web = openNext(login, LoginByWebActivity::class.java)
        // The !! fails the test at once if the web screen was started without a url extra.
        val page = web.intent.getStringExtra("url")!!
        assertEquals(page, shadowOf(web.mWebView).lastLoadedUrl)
        // Fetches the provider page directly with redirects turned off, so the Location header
        // holds the address the page would send the browser to; following the redirect would lose
        // that address.
        val back = (URL(page).openConnection() as HttpURLConnection).run { instanceFollowRedirects = false; getHeaderField("Location") }
        // A true result means the WebViewClient takes the address for the app instead of loading
        // it, and that is where the sign-in completes.
        assertTrue(shadowOf(web.mWebView).webViewClient.shouldOverrideUrlLoading(web.mWebView, back))
        assertHomeOpened(web)
    }

    @Test
    fun anEmailCodeSignsIn() {
        secondVersion()
        val login = openSignIn(V2)
        idleUntil("sign-in tabs") { login.findViewById<View>(R.id.tab_login_email) != null }
        login.tap(R.id.tab_login_email)
        idleUntil("e-mail page") { login.findViewById<View>(R.id.et_login_email) != null }
        login.findViewById<EditText>(R.id.et_login_email).setText(EMAIL)
        val code = login.findViewById<CodeInputLayout>(R.id.layout_code_input)
        code.getCodeView.performClick()
        // The code never reaches a mailbox; the server records it in sentCodes under user/channel,
        // here erin/email, and the test types it back.
        idleUntil("code sent") { server.state.sentCodes["$USER/email"] != null }
        code.codeView.setText(server.state.sentCodes["$USER/email"])
        agreeAndTap(login)
        assertHomeOpened(login)
    }

    @Test
    fun aMobileCodeWithTheCallingCodeChosenFromTheList() {
        secondVersion()
        // The number +447700900123 is split into the +44 picked from the list and the 7700900123
        // typed below.
        server.state.addAccount("una", "Una-Pass1", "Una Example", "una@example.org", "+447700900123")
        val login = openSignIn(V2)
        idleUntil("sign-in tabs") { login.findViewById<View>(R.id.tab_login_mobile) != null }
        login.tap(R.id.tab_login_mobile)
        idleUntil("mobile page") { login.findViewById<View>(R.id.tv_country_code_select) != null }
        login.tap(R.id.tv_country_code_select)

        // the list of countries comes from the server; choosing one puts its code before the number
        val asked = shadowOf(login).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(LoginV2CountryCodeActivity::class.java, asked.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv_country_code)
        // Waits for +44 to be on screen as well as for any row, so the row search on the next line
        // can find it.
        idleUntil("countries") { list.childCount > 0 && picker.shows("+44") }
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> row.findViewById<TextView>(R.id.tv_country_code)?.text == "+44" }.performClick()
        assertTrue(picker.isFinishing)
        // Delivers the picker's result code and intent to the sign-in screen as the answer to the
        // recorded request.
        shadowOf(login).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("+44", login.findViewById<TextView>(R.id.tv_country_code_select).text.toString())

        login.findViewById<EditText>(R.id.et_phone_input).setText("7700900123")
        val code = login.findViewById<CodeInputLayout>(R.id.layout_code_input)
        code.getCodeView.performClick()
        idleUntil("code sent") { server.state.sentCodes["una/mobile"] != null }
        code.codeView.setText(server.state.sentCodes["una/mobile"])
        agreeAndTap(login)
        // The name argument overrides the Erin Example default.
        assertHomeOpened(login, "Una Example")
    }

    /**
     * Sets the server's login version before openSignIn, which follows the first screen's
     * hand-over to V2.
     */
    private fun secondVersion() {
        LoginRoutes.of(server).loginVersion = "v1"
    }

    /** Taps sign-in; the agreements are asked for first, agreeing and tapping again goes on. */
    private fun agreeAndTap(login: Activity) {
        // Waits for the agreement text; the first tap may only raise the agreement dialog.
        idleUntil("agreements") { login.shows("User Agreement") }
        login.tap(R.id.login_btn_login)
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
            it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            login.tap(R.id.login_btn_login)
        }
    }

    private fun <T : Activity> openNext(from: Activity, screen: Class<T>): T =
        Robolectric.buildActivity(screen, started(from, screen.name)).setup().get()

    private fun started(from: Activity, screen: String): Intent {
        var next: Intent? = null
        // Each poll takes the next started intent and drops those for other screens, while a match
        // stays in next so later empty polls keep it; for example, if login starts X and then
        // MAIN, X is dropped and MAIN is returned.
        idleUntil(screen) { next = shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == screen } ?: next; next != null }
        return next!!
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Searches the window's whole view tree depth first for a TextView containing text; hidden
     * views count too.
     */
    private fun Activity.shows(text: String): Boolean {
        fun walk(v: View): Boolean = (v is TextView && v.text.contains(text)) ||
            (v is ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) })
        return walk(window.decorView)
    }

    /**
     * Waits for the home intent, then checks that AppConfig holds lgn as true and ur_full as name.
     */
    private fun assertHomeOpened(from: Activity, name: String = "Erin Example") {
        started(from, MAIN)
        assertTrue(AppConfig.getBoolean("lgn"))
        assertEquals(name, AppConfig.getString("ur_full"))
    }

    private companion object {
        const val USER = "erin"
        const val EMAIL = "erin@example.org"
        const val V2 = "com.bytedance.topgo.loginv2.activity.LoginV2Activity"
        const val MAIN = "com.bytedance.topgo.activity.MainActivity"
    }
}
