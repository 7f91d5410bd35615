package com.bytedance.topgo.vpnjobs

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.service.quicksettings.Tile
import backend.StandInServer
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.widget.QSTileService
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVpnService
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.HomeApi
import unnamed.OtpDbHelper
import java.time.Duration

/**
 * The signed-in home page just behind the VPN licence check (the company's setting answers the
 * licence active here only), the phone holding the company OTP, the VPN permission granted before
 * and WgaVpnService ready to be bound, as VpnConnectJobTest sets it up; the caller then taps the
 * switch (MainActivity.connectVpn) and afterwards calls [leaveHome].
 */
fun homeWithVpnService(server: StandInServer): ActivityController<MainActivity> {
    val setting = server.handler("GET", "/api/setting")
    @Suppress("UNCHECKED_CAST")
    server.route("GET", "/api/setting") { r -> (setting.handle(r) as MutableMap<String, Any>).apply { put("vpn_status", 0) } }
    // An earlier test's status polling ended with its looper: the connect starts it again.
    UnifiedVpnRouter.getInstance(true, true).stopStatusQuery()
    VpnLocationCacheManager.setVpnLocBeans(null)
    holdCompanyOtp()
    bindableService(WgaVpnService::class.java)
    ShadowVpnService.setPrepareResult(null)
    val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
    homeWaitFor("VPN modes offered") { FinalVpnProtocol.SPLIT in UnifiedVpnRouter.getInstance(true, true).supportVpnMode }
    return home
}

/** The phone holds the company OTP the signed-in alice is handed (GET /api/otp), as the home page stores it. */
fun holdCompanyOtp() {
    val otp = Uri.parse(runBlocking { ApiClient.createService(HomeApi::class.java).getOtp().data!!.url })
    OtpDbHelper.getInstance().deleteAll()
    OtpDbHelper.getInstance().insertOtp("Corp", "alice", otp.getQueryParameter("secret")!!, null, OtpDbHelper.TYPE_DEFAULT, 0, null, null)
}

/** The service created, and the binder it hands out given to whoever binds it, as Android would. */
fun <T : Service> bindableService(type: Class<T>): T {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(type).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, type), service.onBind(Intent(app, type)))
    return service
}

/**
 * Alice signed in behind the launcher's start (lgn), holding the company OTP, with no node list of
 * an earlier test and the VPN permission granted before; [leaveSignedIn] undoes it.
 */
fun signedInWithOtp(): StandInServer {
    val server = startSignedIn()
    VpnLocationCacheManager.setVpnLocBeans(null)
    AppConfig.putBoolean("lgn", true)
    holdCompanyOtp()
    ShadowVpnService.setPrepareResult(null)
    return server
}

fun leaveSignedIn(server: StandInServer) {
    VpnLocationCacheManager.setVpnLocBeans(null)
    AppConfig.remove("lgn")
    server.stop()
}

/** The quick-settings tile tapped on, [whileOn] run, then tapped off again. */
fun tileOnThenOff(whileOn: () -> Unit) {
    val tile = Robolectric.buildService(QSTileService::class.java).create().get()
    tile.onStartListening()
    homeWaitFor("tile shows off") { tile.qsTile?.state == Tile.STATE_INACTIVE }
    tile.onClick()
    homeWaitFor("tile shows on") { tile.qsTile?.state == Tile.STATE_ACTIVE }
    whileOn()
    tile.onClick()
    homeWaitFor("tile shows off again") { tile.qsTile?.state == Tile.STATE_INACTIVE }
    tile.onStopListening()
}

/**
 * Cancels a challenge still waiting (the app keeps one at a time, across tests), disconnects, stops
 * the polling and closes the home page (a home page left alive would take the next test's VPN challenges).
 */
fun leaveHome(home: ActivityController<MainActivity>) {
    val adapter = VpnMfaAdapter.instance
    adapter.pending.value?.let { adapter.cancel(it.requestId, it.connectionGeneration) }
    homeWaitFor("challenge ended") { adapter.pending.value == null }
    val router = UnifiedVpnRouter.getInstance(true, true)
    router.disconnectVpn()
    homeWaitFor("disconnected") { !router.isConnected() }
    router.stopStatusQuery()
    // The router's operator stays bound to this test's WgaVpnService unless it is let go.
    router.destroy()
    // The licence answer was this test's own: the next home page starts from "not active" again.
    router.updateSupportVpnModeState(1, false, null)
    home.pause().stop().destroy()
}

/**
 * Taps the home switch (MainActivity.connectVpn) and returns the code dialog the node's second
 * factor opens, once alice's SMS code is sent and the dialog takes a code.
 */
fun connectToCodeDialog(main: MainActivity, server: StandInServer): OTPVerifyDialogFragment {
    main.connectVpn()
    homeWaitFor("VPN code dialog") {
        (main.supportFragmentManager.findFragmentByTag("OTPVerifyDialogFragment") as? OTPVerifyDialogFragment)?.getVpnRequestId() != null
    }
    val dialog = main.supportFragmentManager.findFragmentByTag("OTPVerifyDialogFragment") as OTPVerifyDialogFragment
    homeWaitFor("code sent") { server.state.sentCodes["alice/mobile"] != null }
    homeWaitFor("dialog ready") { dialog.binding!!.btnPositive.isEnabled && dialog.dialog!!.isShowing }
    return dialog
}

/** Runs the main looper with its clock moving on (the operator waits for its binder with delays there). */
fun homeWaitFor(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!done()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for: $what")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
