package com.bytedance.topgo.bg

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import backend.StandInServer
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.vpnjobs.ShadowVpnBuilder
import com.bytedance.topgo.widget.CorpLinkAppWidgetProvider
import com.volcengine.corplink.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.HomeApi
import unnamed.OtpDbHelper
import java.time.Duration

/**
 * J55: a placed widget asks the VPN service (WgaVpnService) for its status, which the service
 * draws; the widget's button connects the VPN through the service and, once connected,
 * disconnects it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class VpnWidgetTest {
    private lateinit var server: StandInServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = startSignedIn()
        AppConfig.putBoolean("lgn", true)
        val otp = Uri.parse(runBlocking { ApiClient.createService(HomeApi::class.java).getOtp().data!!.url })
        OtpDbHelper.getInstance().deleteAll()
        OtpDbHelper.getInstance().insertOtp("Corp", "alice", otp.getQueryParameter("secret")!!, null, OtpDbHelper.TYPE_DEFAULT, 0, null, null)
        ShadowVpnService.setPrepareResult(null)
    }

    @After
    fun stop() {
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
        waitFor("the service's status") { text(R.id.widget_vpn_status) == app.getString(R.string.not_connect) }

        // the button's pending intent starts the VPN service with its command
        widgets.getViewFor(id).findViewById<TextView>(R.id.widget_vpn_button).performClick()
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 1)
        waitFor("connected") { text(R.id.widget_vpn_status) == app.getString(R.string.connected) }
        assertEquals(app.getString(R.string.widget_vpn_disconnect), text(R.id.widget_vpn_button))

        widgets.getViewFor(id).findViewById<TextView>(R.id.widget_vpn_button).performClick()
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        waitFor("disconnected") { text(R.id.widget_vpn_status) == app.getString(R.string.not_connect) }
    }
}
