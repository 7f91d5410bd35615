package com.bytedance.topgo.bg

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.RemoteViews
import android.widget.TextView
import backend.StandInServer
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.vpnjobs.ShadowVpnBuilder
import com.bytedance.topgo.widget.CorpLinkAppWidgetProvider
import com.volcengine.corplink.R
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowVpnService
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.HomeApi
import unnamed.OtpDbHelper
import unnamed.VpnWidgetServiceConnection
import java.time.Duration

/**
 * J55: a placed widget asks the VPN service (WgaVpnService) for its status through a one-shot
 * binding that is released right after, and the service draws it; the widget's button connects
 * the VPN through the service and, once connected, disconnects it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class, ShadowWidgetUpdate::class])
class VpnWidgetTest {
    private lateinit var server: StandInServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = startSignedIn()
        // An earlier test's node list names its own stand-in's nodes.
        VpnLocationCacheManager.setVpnLocBeans(null)
        AppConfig.putBoolean("lgn", true)
        val otp = Uri.parse(runBlocking { ApiClient.createService(HomeApi::class.java).getOtp().data!!.url })
        OtpDbHelper.getInstance().deleteAll()
        OtpDbHelper.getInstance().insertOtp("Corp", "alice", otp.getQueryParameter("secret")!!, null, OtpDbHelper.TYPE_DEFAULT, 0, null, null)
        ShadowVpnService.setPrepareResult(null)
    }

    @After
    fun stop() {
        VpnLocationCacheManager.setVpnLocBeans(null)
        AppConfig.remove("lgn")
        server.stop()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun theWidgetsButtonConnectsAndDisconnects() {
        val service = Robolectric.buildService(WgaVpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WgaVpnService::class.java), service.onBind(Intent(app, WgaVpnService::class.java)))
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(CorpLinkAppWidgetProvider::class.java, R.layout.widget_vpn)
        fun text(viewId: Int) = widgets.getViewFor(id).findViewById<TextView>(viewId).text.toString()
        // the one-shot status binding is let go once the service has been asked
        waitFor("the status binding let go") { shadowOf(app).unboundServiceConnections.any { it is VpnWidgetServiceConnection } }
        assertTrue(shadowOf(app).boundServiceConnections.none { it is VpnWidgetServiceConnection })

        // behind the licence check the home has loaded the node list, which the widget's connect picks from
        UnifiedVpnRouter.getInstance(true, true).requestNodeDetection()
        waitFor("node list") { VpnLocationCacheManager.isHasVpnLocation() }

        // the button's pending intent starts the VPN service with its command
        widgets.getViewFor(id).findViewById<TextView>(R.id.widget_vpn_button).performClick()
        service.onStartCommand(shadowOf(app).allStartedServices.last(), 0, 1)
        waitFor("connected") { text(R.id.widget_vpn_status) == app.getString(R.string.connected) }
        assertEquals(app.getString(R.string.widget_vpn_disconnect), text(R.id.widget_vpn_button))

        widgets.getViewFor(id).findViewById<TextView>(R.id.widget_vpn_button).performClick()
        service.onStartCommand(shadowOf(app).allStartedServices.last(), 0, 2)
        waitFor("disconnected") { text(R.id.widget_vpn_status) == app.getString(R.string.not_connect) }
    }
}

/** Robolectric's AppWidgetManager leaves out the update by provider; Android updates each of its widgets. */
@Implements(AppWidgetManager::class)
class ShadowWidgetUpdate : ShadowAppWidgetManager() {
    @Implementation
    fun updateAppWidget(provider: ComponentName, views: RemoteViews) = updateAppWidget(getAppWidgetIds(provider), views)
}
