package com.bytedance.topgo.vpnjobs

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.StandInServer
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.ztna.ZtnaCommunicate
import com.bytedance.topgo.base.vpn.ztna.ZtnaUserPreference
import com.bytedance.topgo.base.vpn.ztna.ZtnaVpnService
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.view.SwitchButton
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/**
 * The company's VPN licence is not active (vpn_status), so the server's ZTNA setting
 * (proxy_enable) alone offers the gateway mode; the home card's switch connects it through
 * ZtnaVpnService and the Tgw engine stand-in, and turns it off again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class ZtnaConnectJobTest {
    private lateinit var server: StandInServer
    private var home: ActivityController<MainActivity>? = null

    private fun openHome(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).also { home = it }.setup().visible().get()

    @Before
    fun setUp() {
        server = startSignedIn()
        bindableService(ZtnaVpnService::class.java)
        ShadowVpnService.setPrepareResult(null)
        // Frames only as the clock is moved: the card's chart slides on for as long as the VPN is on.
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun stop() {
        // The home screen leaves the event bus, or it would go on drawing later tests' sessions.
        home?.pause()?.stop()?.destroy()
        // Off Android the ":ztna" process outlives its session and its binder never dies: play
        // that death, so the next test's service stands for the fresh process.
        val router = UnifiedVpnRouter.getInstance(false, false)
        router.ztnaCommunicate.unbindZtnaService()
        listOf("shutdownBinder", "shutdownManager", "shutdownWaiter").forEach { name ->
            ZtnaCommunicate::class.java.getDeclaredField(name).apply { isAccessible = true }.set(router.ztnaCommunicate, null)
        }
        router.ztnaProcessResetRequired.set(false)
        ZtnaUserPreference().clear() // the gateway mode the card chose
        server.stop()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun theHomeSwitchConnectsTheGatewayAndDisconnectsIt() {
        val activity = openHome()
        val router = UnifiedVpnRouter.getInstance(false, false)
        waitFor("gateway mode offered") { router.supportVpnMode == listOf(FinalVpnProtocol.PROXY) }
        waitFor("card") { activity.findViewById<SwitchButton>(R.id.switch_vpn)?.isShown == true }
        val switch = activity.findViewById<SwitchButton>(R.id.switch_vpn)

        switch.performClick()
        waitFor("connected") { router.isConnected() }
        assertTrue(switch.isChecked)

        switch.performClick()
        waitFor("disconnected") { !router.isConnected() }
    }

    @Test
    fun whileConnectedTheCardShowsTheSessionAndItsTraffic() {
        val activity = openHome()
        val router = UnifiedVpnRouter.getInstance(false, false)
        waitFor("gateway mode offered") { router.supportVpnMode == listOf(FinalVpnProtocol.PROXY) }
        waitFor("card") { activity.findViewById<SwitchButton>(R.id.switch_vpn)?.isShown == true }
        activity.findViewById<SwitchButton>(R.id.switch_vpn).performClick()
        waitFor("connected") { router.isConnected() }

        // The status poll keeps the session time running; the engine carries no traffic here.
        val duration = activity.findViewById<TextView>(R.id.tv_vpn_duration)
        waitFor("time running") { duration.text.toString().matches(Regex("00:00:0[1-9]")) }
        assertEquals("0B", activity.findViewById<TextView>(R.id.tv_vpn_upload).text.toString())
        assertEquals(activity.getString(R.string.home_fp_vpn_mode_tgw), activity.findViewById<TextView>(R.id.tv_vpn_mode).text.toString())
        assertEquals(R.drawable.bg_vpn_line_on, shadowOf(activity.findViewById<View>(R.id.layout_bg).background).createdFromResId)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pb_right).visibility)
        router.disconnectVpn()
        waitFor("disconnected") { !router.isConnected() }
    }
}
