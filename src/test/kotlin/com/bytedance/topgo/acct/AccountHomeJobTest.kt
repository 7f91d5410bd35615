package com.bytedance.topgo.acct

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.StandInServer
import com.bytedance.topgo.activity.AccountSecurityActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.fragment.AccountLogFragment
import com.bytedance.topgo.fragment.AccountMobileChangeFragment
import com.bytedance.topgo.fragment.AccountSecurityHomeFragment
import com.bytedance.topgo.fragment.MfaFragment
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.TopGoApplication
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.WebSocketManager

/** The drawer's account row from a signed-in start: the account home with the user, and the page each row opens. */
@RunWith(RobolectricTestRunner::class)
class AccountHomeJobTest {
    private lateinit var server: StandInServer

    @After
    fun stop() {
        // The home screen opened the app-wide server websocket.
        WebSocketManager.getInstance().autoReconnect = false
        WebSocketManager.getInstance().disconnect()
        server.stop()
        // The identity check's code send starts the app-wide resend wait (VPN second factor too).
        TopGoApplication.lastMobileCodeSentAt = 0
    }

    @Test
    fun theDrawersAccountRowShowsTheUserAndEachRowOpensItsPage() {
        server = startSignedIn()
        // visible() attaches the window, so the views are really shown and the isShown check below
        // can pass.
        Robolectric.buildActivity(MainActivity::class.java).setup().visible().use { openHome(it.get()) }
    }

    private fun openHome(main: MainActivity) {
        val menu = main.findViewById<RecyclerView>(R.id.rv_menu)
        // The home keeps what the stand-in says of the user (name, mobile) and of the company.
        idleUntil("menu and user") {
            (menu.adapter?.itemCount ?: 0) > 0 && AppConfig.getString("ur_mobile", "") == "13900000000" &&
                AppConfig.getInstance().getObject("tenant_config", null) != null
        }
        // An explicit 1080 by 4000 measure and layout gives the RecyclerView room to create all
        // its rows as children, which the search for the account row walks.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 1080, 4000)
        val account = main.getString(R.string.home_drawer_menu_item_account)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { account in texts(it) }.performClick()
        // The intent that the account row started is taken from the shadow and used to build the
        // activity in the test.
        val started = shadowOf(main).nextStartedActivity

        Robolectric.buildActivity(AccountSecurityActivity::class.java, started).setup().use { controller ->
            val host = controller.get().supportFragmentManager.findFragmentById(R.id.account_nav_host) as NavHostFragment
            // The nav host's primary navigation fragment is the page currently on screen.
            fun current(): Fragment? = host.childFragmentManager.primaryNavigationFragment
            // Null while another page is current or the home's view is not yet created.
            fun home(): View? = (current() as? AccountSecurityHomeFragment)?.view
            idleUntil("account home") { home() != null }
            assertTrue(texts(home()!!.findViewById(R.id.item_name)).contains("Alice Example"))
            assertTrue(texts(home()!!.findViewById(R.id.item_email)).contains("alice@example.org"))
            assertTrue(texts(home()!!.findViewById(R.id.item_mobile)).contains("13900000000"))
            // isShown also requires every ancestor to be visible, not just the row itself.
            assertTrue(home()!!.findViewById<View>(R.id.item_mobile).isShown)

            // The mobile row: the change of the mobile number.
            home()!!.findViewById<View>(R.id.item_mobile).performClick()
            // After the mobile page opens, back must return to the home page.
            idleUntil("mobile page") { current() is AccountMobileChangeFragment }
            controller.get().onBackPressedDispatcher.onBackPressed()
            idleUntil("back home") { home() != null }

            // The password row: the identity check for the password, the account's methods asked of the stand-in.
            home()!!.findViewById<View>(R.id.item_pwd).performClick()
            idleUntil("identity check") { current() is MfaFragment && server.state.sentCodes["alice/mobile"] != null }
            assertEquals("change_password", (current() as MfaFragment).scene)
            assertEquals("mobile", (current() as MfaFragment).verifyType)
            controller.get().onBackPressedDispatcher.onBackPressed()
            idleUntil("back home") { home() != null }

            // The log row: the account log.
            home()!!.findViewById<View>(R.id.item_log).performClick()
            idleUntil("account log") { current() is AccountLogFragment }
        }
    }

    /**
     * Collects the text of every TextView below v, hidden ones included, depth-first.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
