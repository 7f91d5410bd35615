/*
 * Drives passkey registration, renaming, deletion and sign-in through the app's activities and
 * PasskeyViewmodel against a StandInServer, whose PasskeyRoutes.State holds the credentials the
 * server accepted. Before each test, signIn clears the biometric prompt shadow, forces SDK_INT to
 * 34, starts the server, points AppConfig at it and signs the account in with a password so later
 * calls carry a session; stop puts SDK_INT back to 35 and shuts the websocket and the server.
 * Tests move through the screens by clicking views, answer the shadow biometric prompt, and poll
 * with waitFor, which idles the main looper, until the server state or the UI shows the expected
 * result.
 */
package com.bytedance.topgo.passkey

import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.NavHostFragment
import backend.PasskeyRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.AccountSecurityActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.passkey.activity.PasskeyRegHomeActivity
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.volcengine.corplink.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import unnamed.AppConfig
import unnamed.SourceHolder
import unnamed.WebSocketManager
import java.security.MessageDigest

/**
 * Passkeys through the app's own screens and view model with the on-device authenticator
 * (PlatformAuthApi, which PasskeyViewmodel picks below API 35; from 35 it hands over to the
 * system Credential Manager, which Robolectric does not have) against the back-end stand-in,
 * which checks the attestation and the assertion signatures.
 */
@RunWith(RobolectricTestRunner::class)
class PasskeyJobsTest {
    private lateinit var server: StandInServer
    private lateinit var passkeys: PasskeyRoutes.State

    @Before
    fun signIn() {
        // Clears any prompt left by an earlier test, so polling getCurrentPrompt sees only prompts
        // raised by this test.
        ShadowBiometricPrompt.reset()
        // SDK_INT is a static field that outlives the test, which is why stop sets it again.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 34)
        server = StandInServer(0).start()
        server.state.addAccount("alice", "s3cret-Pass", "Alice Example", "alice@example.org", "13900000000")
        // The passkey state of this server instance; tests read its credentials and set
        // selfService on it.
        passkeys = PasskeyRoutes.of(server)
        AppConfig.putString("activate_host", server.baseUrl())
        AppConfig.putString("ur_full", "alice")
        val password = MessageDigest.getInstance("SHA-256").digest("s3cret-Pass".toByteArray()).joinToString("") { "%02x".format(it) }
        val body = """{"user_name":"alice","password":"$password"}""".toRequestBody("application/json; charset=utf-8".toMediaType())
        // Sign-in has to succeed (code 0) here because every passkey call that follows relies on
        // the session it opens.
        assertEquals(0, SourceHolder.defaultSource.service.login(body).blockingFirst().code)
    }

    @After
    fun stop() {
        // Puts SDK_INT back to 35 so the forced 34 does not carry into other tests run in the same
        // process.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        // The home page opened the app-wide server websocket.
        WebSocketManager.getInstance().autoReconnect = false
        // Auto-reconnect is turned off first so the manager is not left set to connect again to a
        // server about to stop.
        WebSocketManager.getInstance().disconnect()
        server.stop()
    }

    @Test
    fun addingAPasskeyFromThePasskeyPagesRegistersItWithTheServer() {
        onAddPage { activity, nav ->
            answerPrompt()
            // Reaching passkeyTips3Fragment marks a finished registration, and only then is the
            // server's credential list checked.
            waitFor { nav.currentDestination?.id == R.id.passkeyTips3Fragment }
            val credential = passkeys.credentials.single()
            assertEquals("alice", credential.userName)
            // "android-key" is the attestation format the server recorded for the key made on the
            // device.
            assertEquals("android-key", credential.fmt)

            // Adding again: the server's new start excludes the passkey on the phone, refused once
            // without asking the user (the first start's answer is not used again).
            activity.findViewById<View>(R.id.btn_next).performClick()
            waitFor { activity.findViewById<View>(R.id.btn_add) != null }
            // Resetting here means any prompt seen at the end would have been raised by the second
            // add.
            ShadowBiometricPrompt.reset()
            activity.findViewById<View>(R.id.btn_add).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            activity.findViewById<View>(R.id.btn_next).performClick()
            val message = RuntimeEnvironment.getApplication().getString(R.string.passkey_reg_failed)
            waitFor { ShadowToast.getTextOfLatestToast() == message }
            // No current prompt shows the user was not asked during the refused second add.
            assertEquals(null, ShadowBiometricPrompt.getCurrentPrompt())
            // Still one credential: the refused second registration added nothing on the server.
            assertEquals(1, passkeys.credentials.size)
        }
    }

    @Test
    fun aRefusedScreenLockAddsNoPasskeyAndSaysSo() {
        onAddPage { _, nav ->
            waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
            // Ending the prompt with an error instead of success must leave no credential and show
            // the failure toast.
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "user cancelled")
            val message = RuntimeEnvironment.getApplication().getString(R.string.passkey_reg_failed)
            waitFor { ShadowToast.getTextOfLatestToast() == message }
            // The flow stays on passkeyTips2Fragment instead of moving to passkeyTips3Fragment.
            assertEquals(R.id.passkeyTips2Fragment, nav.currentDestination?.id)
            assertTrue(passkeys.credentials.isEmpty())
        }
    }

    @Test
    fun aPasskeyIsRenamedAndDeletedFromTheList() {
        // A passkey is registered first through a bare FragmentActivity, so the list page opened
        // next finds exactly one on the server; use closes the controller afterwards.
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { registerOn(it.get()) }
        Robolectric.buildActivity(PasskeyRegHomeActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // childCount waits until the row is actually laid out in the list, not only until the
            // adapter has data.
            waitFor { activity.findViewById<RecyclerView>(R.id.list_passkey).childCount == 1 }
            activity.findViewById<View>(R.id.btn_passkey_rename).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            activity.findViewById<EditText>(R.id.et_rename).setText("work_phone")
            activity.findViewById<View>(R.id.btn_save).performClick()
            // Waits both for the server to hold the new name and for the list to be back on screen
            // after the rename page.
            waitFor { passkeys.credentials.single().name == "work_phone" && activity.findViewById<View>(R.id.list_passkey) != null }

            // Waits for the row to show the new name, so the delete click below lands on the
            // refreshed row.
            waitFor { activity.findViewById<TextView>(R.id.tv_passkey_name)?.text == "work_phone" }
            activity.findViewById<View>(R.id.btn_passkey_delete).performClick()
            // Deleting asks for confirmation in a dialog; its positive button sends the deletion.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
            // The empty layout turning visible shows the page reloaded the now empty list from the
            // server.
            waitFor { passkeys.credentials.isEmpty() && activity.findViewById<View>(R.id.layout_empty).visibility == View.VISIBLE }
        }
    }

    /** Registers a passkey for alice through PasskeyViewmodel on [activity]. */
    private fun registerOn(activity: FragmentActivity): PasskeyViewmodel {
        // ViewModelProvider scopes the model to activity, so its LiveData can be polled by the
        // caller after this returns.
        val model = ViewModelProvider(activity)[PasskeyViewmodel::class.java]
        // Registration takes two round trips: the begin call stores the server's options in
        // beginRegResponseBean, launchRegister runs the authenticator with them, and once the
        // prompt is answered the server's verdict lands in finishRegResponseBean.
        model.beginRegistration("alice")
        waitFor { model.beginRegResponseBean.value != null }
        model.launchRegister(model.beginRegResponseBean.value!!, activity)
        answerPrompt()
        waitFor { model.finishRegResponseBean.value != null }
        return model
    }

    /**
     * From the home page of the signed-in start: the drawer's account row, its passkey row (the
     * company lets users add passkeys), then add and next: the registration page starts a registration.
     */
    private fun onAddPage(block: (PasskeyRegHomeActivity, NavController) -> Unit) {
        // With selfService on, the server tells the app users may add passkeys, which the passkey
        // row on the account page needs.
        passkeys.selfService = true
        Robolectric.buildActivity(MainActivity::class.java).setup().visible().use { home ->
            val menu = home.get().findViewById<RecyclerView>(R.id.rv_menu)
            // Waits both for the drawer menu to have items and for the tenant config to be stored
            // in AppConfig.
            waitFor { (menu.adapter?.itemCount ?: 0) > 0 && AppConfig.getInstance().getObject("tenant_config", null) != null }
            // RecyclerView makes child views only after measure and layout; an exact 1080 by 4000
            // size leaves room for every row, so the account row exists as a child to click.
            menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            menu.layout(0, 0, 1080, 4000)
            val account = home.get().getString(R.string.home_drawer_menu_item_account)
            (0 until menu.childCount).map { menu.getChildAt(it) }.first { texts(it).contains(account) }.performClick()
            // A click only records the intent to start; each next activity is built by hand from
            // nextStartedActivity, here and for the passkey page below.
            Robolectric.buildActivity(AccountSecurityActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().use { acct ->
                waitFor { acct.get().findViewById<View>(R.id.item_passkey)?.isShown == true }
                acct.get().findViewById<View>(R.id.item_passkey).performClick()
                Robolectric.buildActivity(PasskeyRegHomeActivity::class.java, shadowOf(acct.get()).nextStartedActivity).setup().use { controller ->
                    val activity = controller.get()
                    // The NavController lets block check which fragment the registration flow has
                    // reached.
                    val nav = (activity.supportFragmentManager.findFragmentById(R.id.passkey_nav_host) as NavHostFragment).navController
                    activity.findViewById<View>(R.id.btn_add).performClick()
                    // Idling after add lets that click's work run before btn_next is looked up and
                    // clicked.
                    shadowOf(Looper.getMainLooper()).idle()
                    activity.findViewById<View>(R.id.btn_next).performClick()
                    block(activity, nav)
                }
            }
        }
    }

    /**
     * Collects the text of every TextView under v, depth first; other leaf views add nothing, so a
     * row with an icon and one label yields just that label.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun signingInWithThePasskeyOpensASession() {
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val model = registerOn(activity)
            // Counted after registration, so the later plus one can only come from the passkey
            // sign-in.
            val sessions = server.state.sessions.size

            model.beginLogin()
            waitFor { model.beginLoginResponseBean.value != null }
            model.launchLogin(model.beginLoginResponseBean.value!!, emptyList(), activity)
            answerPrompt()
            waitFor { model.finishLoginResponseBean.value != null }

            val answer = model.finishLoginResponseBean.value!!
            assertEquals(0, answer.code)
            // A successful passkey sign-in answers with code 0 and a next step whose action is
            // "GoToLink".
            assertEquals("GoToLink", answer.data!!.next.action)
            assertEquals(sessions + 1, server.state.sessions.size)
            // A sign count above zero shows the server took the counter from a signed assertion it
            // accepted.
            assertTrue(passkeys.credentials.single().signCount > 0)
        }
    }

    private fun answerPrompt() {
        // The prompt appears asynchronously after the request, so it is polled for before being
        // answered.
        waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 seconds, idling the main looper between checks; the final assert
        // checks again, so a timeout fails with "timed out" instead of letting the test continue.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }
}
