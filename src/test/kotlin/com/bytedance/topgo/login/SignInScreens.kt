package com.bytedance.topgo.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import backend.StandInServer
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.view.PasswordEditText
import com.volcengine.corplink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig

/** The sign-in screens as a user drives them, for the sign-in job tests of this folder. */
internal const val LOGIN_V1 = "com.bytedance.topgo.activity.LoginActivity"
internal const val LOGIN_V2 = "com.bytedance.topgo.loginv2.activity.LoginV2Activity"
internal const val HOME = "com.bytedance.topgo.activity.MainActivity"

/** The app activated against [server], nobody signed in. */
internal fun activate(server: StandInServer) {
    AppConfig.putString("activate_host", server.baseUrl())
    AppConfig.putString("activate_name", server.state.companyName)
}

/**
 * Starts the app and opens the sign-in screen SplashActivity chose ([screen]); before the app knows
 * the company's sign-in version, the first version's screen hands over to the second on the server's word.
 */
@Suppress("UNCHECKED_CAST")
internal fun openSignIn(screen: String): FragmentActivity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    var intent = shadowOf(splash).nextStartedActivity
    if (screen == LOGIN_V2 && intent.component!!.className == LOGIN_V1) {
        intent = started(Robolectric.buildActivity(Class.forName(LOGIN_V1) as Class<FragmentActivity>, intent).setup().get(), LOGIN_V2)
    }
    assertEquals(screen, intent.component!!.className)
    return Robolectric.buildActivity(Class.forName(screen) as Class<FragmentActivity>, intent).setup().get()
}

internal fun <T : Activity> openNext(from: Activity, screen: Class<T>): T =
    Robolectric.buildActivity(screen, started(from, screen.name)).setup().get()

/** The intent [from] started for [screen] (other screens it started are passed over). */
internal fun started(from: Activity, screen: String): Intent {
    var next: Intent? = null
    waitUntil(screen) { next = shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == screen } ?: next; next != null }
    return next!!
}

internal fun Activity.type(id: Int, text: String?) = when (val v = findViewById<View>(id)) {
    is PasswordEditText -> v.setText(text)
    else -> (v as EditText).setText(text)
}

internal fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

internal fun Activity.shows(text: String): Boolean {
    fun walk(v: View): Boolean = (v.isShown && v is TextView && v.text.contains(text)) ||
        (v is android.view.ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) })
    return walk(window.decorView)
}

/** Taps the visible text [text] (a row of a list of methods). */
internal fun Activity.tapText(text: String) {
    fun find(v: View): View? = if (v.isShown && v is TextView && v.text.toString() == text) v
    else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    find(window.decorView)!!.performClick()
}

/** Agrees to the agreements when the screen asks for them; returns whether it asked. */
internal fun agreeIfAsked(): Boolean {
    val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
    if (dialog == null || !dialog.isShowing) return false
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    return true
}

/** Types the account and password of a v2 sign-in page and signs in (agreeing when asked). */
internal fun signInV2(login: Activity, account: String, password: String) {
    waitUntil("agreements") { login.shows("User Agreement") }
    waitUntil("password page") { login.findViewById<View>(R.id.et_login_password) != null }
    login.type(R.id.et_login_account, account)
    login.type(R.id.et_login_password, password)
    login.tap(R.id.login_btn_login)
    if (agreeIfAsked()) login.tap(R.id.login_btn_login)
}

internal fun waitUntil(what: String, done: () -> Boolean) = try {
    idleUntil(what, 15_000, done)
} catch (e: AssertionError) {
    throw AssertionError("${e.message}; last toast: ${ShadowToast.getTextOfLatestToast()}", e)
}

/** [from] opened the home screen for [fullName], and the next start goes straight there. */
internal fun assertHomeOpened(from: Activity, fullName: String) {
    started(from, HOME)
    assertTrue(AppConfig.getBoolean("lgn"))
    assertEquals(fullName, AppConfig.getString("ur_full"))
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    assertEquals(HOME, shadowOf(splash).nextStartedActivity.component!!.className)
}
