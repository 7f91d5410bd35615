package com.bytedance.topgo.main

import android.app.Application
import android.content.ComponentName
import android.os.Binder
import android.os.IInterface
import android.service.quicksettings.Tile
import backend.StandInServer
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.widget.QSTileService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import java.lang.reflect.Proxy

/**
 * A tap on the quick-settings tile connects the VPN through the VPN service as a widget
 * connection, and the tile then shows it on; a second tap turns it off.
 */
@RunWith(RobolectricTestRunner::class)
class VpnTileTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
        AppConfig.putBoolean("lgn", true)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun tapConnectsAndTapAgainDisconnects() {
        val app = RuntimeEnvironment.getApplication() as Application
        val connects = mutableListOf<VpnInfoBean>()
        var disconnects = 0
        val status = VpnInfoBean().apply { entity.status = ConnStatus.ConnStatusInit }
        // the VPN service's binder, as far as the tile uses it
        val vpn = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VpnManager::class.java)) { _, method, args ->
            when (method.name) {
                "getVpnStatus" -> status
                "connectVpn" -> { connects.add(args[0] as VpnInfoBean); status.entity.status = ConnStatus.ConnStatusSuccess; status }
                "disconnectVpn" -> { disconnects++; status.entity.status = ConnStatus.ConnStatusInit; status }
                else -> null
            }
        } as VpnManager
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.bytedance.topgo.base.vpn.WgaVpnService"),
            object : Binder() { override fun queryLocalInterface(descriptor: String): IInterface = vpn })

        val tile = Robolectric.buildService(QSTileService::class.java).create().get()
        tile.onStartListening()
        idleUntil("tile shows off") { tile.qsTile?.state == Tile.STATE_INACTIVE }
        tile.onClick()
        idleUntil("tile shows on") { tile.qsTile?.state == Tile.STATE_ACTIVE }
        assertEquals(1, connects.single().connectionSource)
        tile.onClick()
        idleUntil("tile shows off again") { tile.qsTile?.state == Tile.STATE_INACTIVE }
        assertEquals(1, disconnects)
    }
}
