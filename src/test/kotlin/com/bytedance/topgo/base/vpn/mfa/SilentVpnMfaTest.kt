package com.bytedance.topgo.base.vpn.mfa

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.service.quicksettings.Tile
import backend.MfaRoutes
import backend.StandInServer
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.vpnjobs.ShadowVpnBuilder
import com.bytedance.topgo.widget.QSTileService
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
import org.robolectric.shadows.ShadowVpnService
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.HomeApi
import unnamed.OtpDbHelper
import java.time.Duration

/**
 * The VPN second factor passed silently: after a tap on the quick-settings tile the node asks for
 * the company's second factor, an OTP first, and the app answers with the code of the account's
 * default OTP kept on the device; no code is sent, the tunnel comes up and the tile learns it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class SilentVpnMfaTest {
    private lateinit var server: StandInServer
    private lateinit var service: WgaVpnService

    @Before
    fun signIn() {
        server = startSignedIn()
        VpnLocationCacheManager.setVpnLocBeans(null)
        AppConfig.putBoolean("lgn", true)
        val otp = Uri.parse(runBlocking { ApiClient.createService(HomeApi::class.java).getOtp().data!!.url })
        OtpDbHelper.getInstance().deleteAll()
        OtpDbHelper.getInstance().insertOtp("Corp", "alice", otp.getQueryParameter("secret")!!, null, OtpDbHelper.TYPE_DEFAULT, 0, null, null)
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(WgaVpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WgaVpnService::class.java), service.onBind(Intent(app, WgaVpnService::class.java)))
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
    fun theVpnSecondFactorIsPassedWithTheLocalOtp() {
        MfaRoutes.requireMfa(server, "vpn", "otp", "mobile")
        val answers = mutableListOf<String>()
        val verify = server.handler("POST", "/api/mfa/code/verify")
        server.route("POST", "/api/mfa/code/verify") { r -> answers.add("${r.str("mfa_scene")}/${r.str("code_type")}"); verify.handle(r) }
        val tile = Robolectric.buildService(QSTileService::class.java).create().get()
        tile.onStartListening()
        waitFor("tile shows off") { tile.qsTile?.state == Tile.STATE_INACTIVE }
        tile.onClick()
        waitFor("tile shows on") { tile.qsTile?.state == Tile.STATE_ACTIVE }
        assertEquals(ConnStatus.ConnStatusSuccess, service.mVpnManager.vpnStatus!!.entity.status)
        assertEquals(listOf("vpn/otp"), answers)
        assertTrue(server.state.sentCodes.isEmpty())
        tile.onClick()
        waitFor("tile shows off again") { tile.qsTile?.state == Tile.STATE_INACTIVE }
        tile.onStopListening()
    }
}
