package com.bytedance.topgo.bg

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.IInterface
import android.os.Looper
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.widget.CorpLinkAppWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * J55: a placed widget asks the VPN service for its status (which the service then draws) through
 * a one-shot binding that is released right after.
 */
@RunWith(RobolectricTestRunner::class)
class VpnWidgetTest {
    @Test
    fun anUpdateAsksTheVpnServiceForItsStatusAndLetsGo() {
        val app = RuntimeEnvironment.getApplication() as Application
        var asked = 0
        // the VPN service's binder, as far as the widget uses it
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VpnManager::class.java)) { _, method, _ ->
            if (method.name == "requestWidgetStatus") asked++
            null
        } as VpnManager
        val binder = object : Binder() {
            override fun queryLocalInterface(descriptor: String): IInterface = service
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.bytedance.topgo.base.vpn.WgaVpnService"), binder)

        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setComponent(ComponentName(app, CorpLinkAppWidgetProvider::class.java))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(CorpLinkAppWidgetProvider.widgetActive)
        assertEquals(1, asked)
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }
}
