/*
 * Signs in through the first-version screen with an account flagged to use its start password and
 * forced to change it, then completes the set-password page. Setup creates the account and calls
 * activate before any screen opens. Each step waits for the next page's field to appear, since
 * pages change only after server answers. Afterwards the server's stored hash must equal the
 * SHA-256 of the new password, and the start-password flag must be cleared.
 */
package com.bytedance.topgo.login

import android.view.View
import backend.StandInServer
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest

/**
 * J08: the first sign-in with the initial password the administrator handed out; the company
 * requires a new password then (forced change: it cannot be skipped).
 */
@RunWith(RobolectricTestRunner::class)
class InitialPasswordTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer(0).start()
        server.state.addAccount("ines", "Initial-1", "Ines Example", "ines@example.org", "13700000000").apply {
            useStartPassword = true
            forcePasswordChange = true
        }
        activate(server)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theInitialPasswordSignsInAndANewPasswordMustBeSet() {
        val login = openSignIn(LOGIN_V1)
        waitUntil("agreements") { login.shows("User Agreement") }
        login.type(R.id.et_login_account, "ines")
        login.tap(R.id.login_btn_next)
        // If agreeIfAsked accepted a prompt, the first Next only ticked the agreements, so Next is
        // tapped again.
        if (agreeIfAsked()) login.tap(R.id.login_btn_next)

        waitUntil("initial password page") { login.findViewById<View>(R.id.et_password) != null }
        login.type(R.id.et_password, "Initial-1")
        login.tap(R.id.login_btn_next)

        waitUntil("set password page") { login.findViewById<View>(R.id.login_password_set_input) != null }
        // tv_jump is the skip control; isShown is false if the view or any ancestor is not
        // visible.
        assertFalse("a forced change has no skip", login.findViewById<View>(R.id.tv_jump).isShown)
        login.type(R.id.login_password_set_input, "New-Password1")
        login.type(R.id.rep_password_input, "New-Password1")
        login.tap(R.id.login_pwd_btn_next)
        waitUntil("changed") { ShadowToast.getTextOfLatestToast() == login.getString(R.string.account_modify_success) }
        assertHomeOpened(login, "Ines Example")

        val account = server.state.accounts["ines"]!!
        // The hash is compared as lowercase hex, the form sha256 below produces.
        assertEquals(sha256("New-Password1"), account.passwordHash)
        assertFalse(account.useStartPassword)
    }

    /**
     * Lowercase hex with two digits per byte; a negative byte such as -1 formats as "ff", so every
     * byte yields exactly two characters.
     */
    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
