package com.bytedance.topgo.login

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

/** J03: sign-in with a directory account, LDAP or RADIUS (with the RADIUS server's challenge). */
@RunWith(RobolectricTestRunner::class)
class LdapRadiusSignInTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer(0).start()
        activate(server)
        LoginRoutes.of(server).apply {
            loginVersion = "v1"
            ownMethods.addAll(listOf("ldap", "radius"))
            ldap["lena"] = "Ldap-Pass1"
            radius["rudi"] = "Radius-Pass1"
        }
        AppConfig.putString("login_version", "v1")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun ldapAndRadiusAccountsSignIn() {
        val ldap = openSignIn(LOGIN_V2)
        waitUntil("sign-in methods") { ldap.shows("ldap") }
        ldap.tapText("ldap")
        signInV2(ldap, "lena", "not-the-password")
        waitUntil("wrong password") { ShadowToast.getTextOfLatestToast() == "Wrong account or password" }
        signInV2(ldap, "lena", "Ldap-Pass1")
        assertHomeOpened(ldap, "lena")

        AppConfig.remove("lgn")
        val radius = openSignIn(LOGIN_V2)
        waitUntil("sign-in methods") { radius.shows("radius") }
        radius.tapText("radius")
        signInV2(radius, "rudi", "Radius-Pass1")
        val challenge = openNext(radius, LoginV2RadiusChallengeActivity::class.java)
        challenge.type(R.id.et_challenge_code, "000000")
        challenge.tap(R.id.login_btn_verify)
        waitUntil("wrong answer") { ShadowToast.getTextOfLatestToast() == "Wrong answer to the challenge" }
        challenge.type(R.id.et_challenge_code, LoginRoutes.of(server).radiusChallengeAnswer)
        challenge.tap(R.id.login_btn_verify)
        assertHomeOpened(challenge, "rudi")
    }
}
