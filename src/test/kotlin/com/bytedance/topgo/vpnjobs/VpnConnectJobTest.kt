package com.bytedance.topgo.vpnjobs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import backend.StandInServer
import com.bytedance.topgo.activity.VpnChartActivity
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.trust.startSignedIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import com.volcengine.corplink.R
import unnamed.ApiClient
import unnamed.HomeApi
import unnamed.OtpDbHelper
import unnamed.VpnChartEventKV

/**
 * The VPN connect the home card's switch starts (MainActivity.connectVpn -> UnifiedVpnRouter):
 * the permission answer comes back through the activity, the router's WireGuard operator binds
 * WgaVpnService, whose VpnManagerImpl runs the tunnel stand-in until it is up; then disconnect.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class, ShadowVpnProtect::class])
class VpnConnectJobTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startSignedIn()
        // An earlier test's status polling ended with its looper: the next connect starts it again.
        UnifiedVpnRouter.getInstance(true, true).stopStatusQuery()
        holdCompanyOtp()
        // The service Android would bind: the binder WgaVpnService hands out.
        bindableService(WgaVpnService::class.java)
    }

    @After
    fun stop() {
        server.stop()
    }

    /** What the home's switch uses: an activity, the router, and the permission result handed back into the router as MainActivity does. */
    private fun switchParts(): Triple<Activity, UnifiedVpnRouter, VpnOperatorImplKt.OnPermissionCallback> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val router = UnifiedVpnRouter.getInstance(true, true)
        return Triple(activity, router, VpnOperatorImplKt.OnPermissionCallback { req, res, data -> router.onActivityResult(req, res, data) })
    }

    @Test
    fun theSwitchConnectsTheTunnelAndDisconnectsIt() {
        val (activity, router, callback) = switchParts()

        // Behind the licence check the home asks for node detection: with nothing cached it loads the locations.
        VpnLocationCacheManager.setVpnLocBeans(null)
        router.requestNodeDetection()
        homeWaitFor("locations") { VpnLocationCacheManager.isHasVpnLocation() }
        ShadowVpnService.setPrepareResult(null) // the user allowed the VPN before
        router.connectVpn(activity, callback)
        homeWaitFor("connected") { router.isConnected() }

        val status = router.currentStatus!!
        assertEquals(ConnStatus.ConnStatusSuccess, status.entity.status)
        assertEquals("Node A", status.location.currentDotBean.name)
        assertTrue(WgaVpnService::class.java.name == shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)

        // The card's delay row opens the chart (BottomSheetClickListener 0): its delay tab plots the
        // node delays the tunnel's protocol detection measured, its traffic tab the rates the VPN
        // reports each second; touching a point shows its value.
        homeWaitFor("a delay measured") { !VpnChartEventKV().kv.decodeString("delay_event_queue", "").isNullOrEmpty() }
        val chart = Robolectric.buildActivity(VpnChartActivity::class.java).setup().visible().get()
        val text = chart.findViewById<TextView>(R.id.tv_chart_value)
        chart.findViewById<View>(R.id.chart_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertTrue(text.text.toString(), text.text.matches(Regex("\\d\\d:\\d\\d:\\d\\d: \\d+ ms")))
        chart.findViewById<View>(R.id.tv_tab_traffic).performClick()
        homeWaitFor("a traffic point") {
            chart.findViewById<View>(R.id.chart_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            text.text.startsWith("↓")
        }

        router.disconnectVpn()
        homeWaitFor("disconnected") { !router.isConnected() }
    }

    @Test
    fun theSwitchStillConnectsWhenTheHomeAsksForTheNodesMeanwhile() {
        val (activity, router, callback) = switchParts()

        // No node list yet: the connect loads it, and meanwhile the home (back on a network) asks
        // for node detection, which with nothing cached requests the list too.
        VpnLocationCacheManager.setVpnLocBeans(null)
        ShadowVpnService.setPrepareResult(null)
        router.connectVpn(activity, callback)
        homeWaitFor("connecting") { VpnOperatorImplKt.getInstance(true, true).isConnecting() }
        router.requestNodeDetection()
        homeWaitFor("connected") { router.isConnected() }

        router.disconnectVpn()
        homeWaitFor("disconnected") { !router.isConnected() }
    }

    @Test
    fun aRefusedVpnPermissionGivesTheAppsMessage() {
        val (activity, router, callback) = switchParts()
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))

        router.connectVpn(activity, callback)
        homeWaitFor("permission asked") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(activity).nextStartedActivityForResult
        // The user refuses: the result comes back through the activity, as MainActivity hands it on.
        callback.onActivityResultCallback(asked.requestCode, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.vpn_permission_allow_hint), ShadowToast.getTextOfLatestToast())
        assertFalse(router.isConnected())
    }
}
