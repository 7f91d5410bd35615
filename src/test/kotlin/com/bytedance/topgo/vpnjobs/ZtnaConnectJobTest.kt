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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/**
 * Issue 7, ZTNA: the company's VPN licence is not active (vpn_status), so the server's ZTNA setting
 * (proxy_enable) alone offers the gateway mode; the home card's switch connects it through
 * ZtnaVpnService and the Tgw engine stand-in, and turns it off again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class ZtnaConnectJobTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startSignedIn()
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(ZtnaVpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ZtnaVpnService::class.java), service.onBind(Intent(app, ZtnaVpnService::class.java))
        )
        ShadowVpnService.setPrepareResult(null)
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) { dumpLogs(); throw AssertionError("timed out waiting for: $what") }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun dumpLogs() {
        val dir = java.io.File(RuntimeEnvironment.getApplication().externalCacheDir, "glog")
        dir.walk().filter { it.isFile }.forEach { println("==== $it"); println(it.readText()) }
    }

    @Test
    fun theHomeSwitchConnectsTheGatewayAndDisconnectsIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val router = UnifiedVpnRouter.getInstance(false, false)
        waitFor("gateway mode offered") { router.supportVpnMode == listOf(FinalVpnProtocol.PROXY) }
        val switch = activity.findViewById<SwitchButton>(R.id.switch_vpn)
        waitFor("card") { switch != null && switch.isShown }

        switch.performClick()
        waitFor("connected") { router.isConnected() }
        assertTrue(switch.isChecked)

        switch.performClick()
        waitFor("disconnected") { !router.isConnected() }
    }
}
