/*
 * Signs in directory accounts on both sign-in versions. Setup activates the app and registers one
 * LDAP and one RADIUS account, plus both methods, on the server's LoginRoutes. Each test first
 * signs in the LDAP account, then clears lgn so the next start shows sign-in again. It then signs
 * in the RADIUS account, which must pass a challenge after a wrong answer is tried. signInV1 taps
 * the directory's label before entering the account.
 */
package com.bytedance.topgo.login

import android.app.Activity
import android.view.View
import backend.LoginRoutes
import backend.StandInServer
import com.bytedance.topgo.loginv2.activity.LoginV2RadiusChallengeActivity
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig

/**
 * J03: sign-in with a directory account, LDAP or RADIUS (with the RADIUS server's challenge), in
 * the sign-in version the company's settings choose.
 */
@RunWith(RobolectricTestRunner::class)
class LdapRadiusSignInTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer(0).start()
        activate(server)
        LoginRoutes.of(server).apply {
            // ownMethods adds ldap and radius as sign-in methods; the two maps hold each
            // directory's account and password.
            ownMethods.addAll(listOf("ldap", "radius"))
            ldap["lena"] = "Ldap-Pass1"
            radius["rudi"] = "Radius-Pass1"
        }
    }

    @After
    fun stop() = server.stop()

    /** The second sign-in version: LDAP and RADIUS are methods of their own on the sign-in screen. */
    @Test
    fun ldapAndRadiusAccountsSignIn() {
        // Setting "v1" on the server sends the app to LOGIN_V2.
        LoginRoutes.of(server).loginVersion = "v1"
        val ldap = openSignIn(LOGIN_V2)
        waitUntil("sign-in methods") { ldap.shows("ldap") }
        ldap.tapText("ldap")
        // A wrong LDAP password is tried first and must produce the error toast before the right
        // one is accepted.
        signInV2(ldap, "lena", "not-the-password")
        waitUntil("wrong password") { ShadowToast.getTextOfLatestToast() == "Wrong account or password" }
        signInV2(ldap, "lena", "Ldap-Pass1")
        assertHomeOpened(ldap, "lena")

        // Removing lgn clears the signed-in flag the LDAP sign-in set, so openSignIn lands on
        // sign-in again rather than home.
        AppConfig.remove("lgn")
        val radius = openSignIn(LOGIN_V2)
        waitUntil("sign-in methods") { radius.shows("radius") }
        radius.tapText("radius")
        signInV2(radius, "rudi", "Radius-Pass1")
        // On the second version the challenge is a separate activity, built from the intent the
        // sign-in screen started.
        val challenge = openNext(radius, LoginV2RadiusChallengeActivity::class.java)
        // "000000" is rejected here; radiusChallengeAnswer holds the answer the server accepts.
        challenge.type(R.id.et_challenge_code, "000000")
        challenge.tap(R.id.login_btn_verify)
        waitUntil("wrong answer") { ShadowToast.getTextOfLatestToast() == "Wrong answer to the challenge" }
        challenge.type(R.id.et_challenge_code, LoginRoutes.of(server).radiusChallengeAnswer)
        challenge.tap(R.id.login_btn_verify)
        assertHomeOpened(challenge, "rudi")
    }

    /** The first sign-in version: the account is marked as LDAP or RADIUS before it is looked up. */
    @Test
    fun ldapAndRadiusAccountsSignInOnTheFirstVersion() {
        val ldap = signInV1("ldap", "lena")
        waitUntil("password page") { ldap.findViewById<View>(R.id.et_login_password) != null }
        ldap.type(R.id.et_login_password, "Ldap-Pass1")
        ldap.tap(R.id.login_btn_login)
        assertHomeOpened(ldap, "lena")

        AppConfig.remove("lgn")
        val radius = signInV1("radius", "rudi")
        waitUntil("password page") { radius.findViewById<View>(R.id.et_login_password) != null }
        radius.type(R.id.et_login_password, "Radius-Pass1")
        radius.tap(R.id.login_btn_login)
        // On the first version the challenge is a page inside the same activity, so the test waits
        // for its field instead of a new screen.
        waitUntil("challenge page") { radius.findViewById<View>(R.id.et_challenge_code) != null }
        radius.type(R.id.et_challenge_code, "000000")
        radius.tap(R.id.login_btn_verify)
        // The first version shows a different text for the same wrong answer than the second
        // version does.
        waitUntil("wrong answer") { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        radius.type(R.id.et_challenge_code, LoginRoutes.of(server).radiusChallengeAnswer)
        radius.tap(R.id.login_btn_verify)
        assertHomeOpened(radius, "rudi")
    }

    /**
     * Waits for both the agreements and the directory's label before tapping it, then enters the
     * account and taps Next, a second time if the agreements had to be accepted first.
     */
    private fun signInV1(directory: String, account: String): Activity {
        val login = openSignIn(LOGIN_V1)
        waitUntil("agreements") { login.shows("User Agreement") }
        waitUntil("directory sign-in") { login.shows(directory) }
        login.tapText(directory)
        login.type(R.id.et_login_account, account)
        login.tap(R.id.login_btn_next)
        if (agreeIfAsked()) login.tap(R.id.login_btn_next)
        return login
    }
}
