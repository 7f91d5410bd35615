package com.bytedance.topgo.main

import backend.StandInServer
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.vpnjobs.ShadowVpnBuilder
import com.bytedance.topgo.vpnjobs.bindableService
import com.bytedance.topgo.vpnjobs.leaveSignedIn
import com.bytedance.topgo.vpnjobs.signedInWithOtp
import com.bytedance.topgo.vpnjobs.tileOnThenOff
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A tap on the quick-settings tile connects the VPN through the VPN service (WgaVpnService) as a
 * widget connection, and the tile then shows it on; a second tap disconnects and turns it off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class VpnTileTest {
    private lateinit var server: StandInServer
    private lateinit var service: WgaVpnService

    @Before
    fun start() {
        // An earlier test's node list names its own stand-in's nodes: the tap fetches this one's.
        server = signedInWithOtp()
        service = bindableService(WgaVpnService::class.java)
    }

    @After
    fun stop() = leaveSignedIn(server)

    @Test
    fun tapConnectsAndTapAgainDisconnects() {
        tileOnThenOff {
            assertEquals(ConnStatus.ConnStatusSuccess, service.mVpnManager.vpnStatus!!.entity.status)
        }
        assertNotEquals(ConnStatus.ConnStatusSuccess, service.mVpnManager.vpnStatus?.entity?.status)
    }
}
