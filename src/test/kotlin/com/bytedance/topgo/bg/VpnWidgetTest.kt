package com.bytedance.topgo.bg

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.widget.RemoteViews
import android.widget.TextView
import backend.StandInServer
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.vpnjobs.ShadowVpnBuilder
import com.bytedance.topgo.vpnjobs.bindableService
import com.bytedance.topgo.vpnjobs.homeWaitFor
import com.bytedance.topgo.vpnjobs.leaveSignedIn
import com.bytedance.topgo.vpnjobs.signedInWithOtp
import com.bytedance.topgo.widget.CorpLinkAppWidgetProvider
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import unnamed.VpnWidgetServiceConnection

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
        server = signedInWithOtp()
    }

    @After
    fun stop() = leaveSignedIn(server)

    @Test
    fun theWidgetsButtonConnectsAndDisconnects() {
        val service = bindableService(WgaVpnService::class.java)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(CorpLinkAppWidgetProvider::class.java, R.layout.widget_vpn)
        fun text(viewId: Int) = widgets.getViewFor(id).findViewById<TextView>(viewId).text.toString()
        // the one-shot status binding is let go once the service has been asked
        homeWaitFor("the status binding let go") { shadowOf(app).unboundServiceConnections.any { it is VpnWidgetServiceConnection } }
        assertTrue(shadowOf(app).boundServiceConnections.none { it is VpnWidgetServiceConnection })

        // behind the licence check the home has loaded the node list, which the widget's connect picks from
        UnifiedVpnRouter.getInstance(true, true).requestNodeDetection()
        homeWaitFor("node list") { VpnLocationCacheManager.isHasVpnLocation() }

        // the button's pending intent starts the VPN service with its command
        widgets.getViewFor(id).findViewById<TextView>(R.id.widget_vpn_button).performClick()
        service.onStartCommand(shadowOf(app).allStartedServices.last(), 0, 1)
        homeWaitFor("connected") { text(R.id.widget_vpn_status) == app.getString(R.string.connected) }
        assertEquals(app.getString(R.string.widget_vpn_disconnect), text(R.id.widget_vpn_button))

        widgets.getViewFor(id).findViewById<TextView>(R.id.widget_vpn_button).performClick()
        service.onStartCommand(shadowOf(app).allStartedServices.last(), 0, 2)
        homeWaitFor("disconnected") { text(R.id.widget_vpn_status) == app.getString(R.string.not_connect) }
    }
}

/** Robolectric's AppWidgetManager leaves out the update by provider; Android updates each of its widgets. */
@Implements(AppWidgetManager::class)
class ShadowWidgetUpdate : ShadowAppWidgetManager() {
    @Implementation
    fun updateAppWidget(provider: ComponentName, views: RemoteViews) = updateAppWidget(getAppWidgetIds(provider), views)
}
