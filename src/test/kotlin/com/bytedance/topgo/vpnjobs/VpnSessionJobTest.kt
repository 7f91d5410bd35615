package com.bytedance.topgo.vpnjobs

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import backend.MfaRoutes
import backend.StandInServer
import backend.VpnRoutes
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.base.dpop.DpopRegistrationState
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.trust.lastCodeSent
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.viewmodel.MfaViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.DpopRegistration
import unnamed.HomeApi
import unnamed.OtpDbHelper
import wireguard.Wireguard
import java.net.InetAddress
import java.time.Duration

/**
 * A WireGuard session from just behind the licence check (UnifiedVpnRouter, as the home switch
 * would call it): what the app tells the node while connected, a network change under a
 * connected tunnel, the node list the home reloads on a network change, and a connect the node
 * refuses for the device key.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class, ShadowVpnProtect::class])
class VpnSessionJobTest {
    private lateinit var server: StandInServer
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var home: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        server = startSignedIn()
        AppConfig.putBoolean("lgn", true)
        holdCompanyOtp()
        bindableService(WgaVpnService::class.java)
        ShadowVpnService.setPrepareResult(null)
        // The phone's own network (Wi-Fi with Internet) and its DNS server.
        useTransport(NetworkCapabilities.TRANSPORT_WIFI)
        useDns("192.0.2.53")
    }

    private fun useTransport(transport: Int) {
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork!!, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(transport)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        })
    }

    private fun networkChanges() = shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }

    @After
    fun stop() {
        home?.pause()?.stop()?.destroy()
        // The next start fetches its own node list (this one names this stand-in's port).
        VpnLocationCacheManager.setVpnLocBeans(null)
        VpnLocationCacheManager.setNetworkVpnLocBeans(null)
        AppConfig.remove("lgn")
        // The registration state is the app's singleton: later tests start without this company's keys.
        DpopRegistration.getStateHolder().clearRegistration()
        // The router stays bound to this test's service otherwise: the next test's connect would
        // run there, not in the service whose network callbacks that test calls.
        UnifiedVpnRouter.getInstance(true, true).destroy()
        server.stop()
    }

    private fun useDns(dns: String) {
        shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork!!,
            LinkProperties().apply { addDnsServer(InetAddress.getByName(dns)) })
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun connect(): UnifiedVpnRouter {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val router = UnifiedVpnRouter.getInstance(true, true)
        router.connectVpn(activity, VpnOperatorImplKt.OnPermissionCallback { req, res, data -> router.onActivityResult(req, res, data) })
        waitFor("connected") { router.isConnected() }
        return router
    }

    @Test
    fun aNetworkChangeMovesTheTunnelToTheNewNetworksDns() {
        val router = connect()
        assertEquals("192.0.2.53", Wireguard.getVpnLocalDns())

        // The phone moves to another network: the system calls the default-network callbacks.
        useDns("192.0.2.54")
        networkChanges()
        waitFor("tunnel on the new DNS") { Wireguard.getVpnLocalDns() == "192.0.2.54" }
        assertTrue(router.isConnected())

        router.disconnectVpn()
        waitFor("disconnected") { !router.isConnected() }
    }

    @Test
    fun theNodeIsToldOfTheConnectionAndOfItsEnd() {
        val router = connect()
        fun reportTypes() = server.state.reports.filter { it["kind"] == "/vpn/report" }
            .map { org.json.JSONObject(it["body"].toString()).optString("type") }
        waitFor("connect reported") { reportTypes().contains("100") }

        router.disconnectVpn()
        waitFor("disconnected") { !router.isConnected() }
        waitFor("disconnect reported") { reportTypes().contains("101") }
        assertEquals("100", reportTypes().first())
    }

    @Test
    fun aNetworkChangeReloadsTheCompanysNodes() {
        home = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        // On the phone's network the home detects nodes: the first time it loads the company's list.
        networkChanges()
        waitFor("nodes") { VpnLocationCacheManager.isHasVpnLocation() }
        VpnRoutes.of(server).addedNodes["Node C"] = "office"
        useTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        networkChanges()
        waitFor("the added node") { VpnLocationCacheManager.getVpnLocBeans()?.any { it.name == "Node C" } == true }
    }

    /** The user verifies by SMS code: the app binds its device key at the stand-in. */
    private fun bindKey() {
        val mfa = MfaViewModel(app)
        mfa.sendMfaCode("get_otp", "mobile")
        waitFor("code sent") { mfa.mfaSendResult.value != null }
        mfa.checkVerifyCode("get_otp", lastCodeSent(server, "alice/mobile"), "mobile")
        waitFor("key bound") { DpopRegistration.getStateHolder().state.value?.state == DpopRegistrationState.BOUND }
    }

    @Test
    fun aConnectRefusedForTheDeviceKeyAsksForANewKey() {
        MfaRoutes.enableDpop(server, false, "mobile")
        runBlocking { DpopRegistration.scheduleRegistration(true, false).await() }
        // The app checks the new binding with the stand-in once more after the code: the key is
        // revoked only after that check, so only the refused connect can lead to the recovery.
        val checks = java.util.concurrent.atomic.AtomicInteger()
        val status = server.handler("GET", "/api/v1/device/dpop")
        server.route("GET", "/api/v1/device/dpop") { r -> status.handle(r).also { checks.incrementAndGet() } }
        bindKey()
        waitFor("binding checked") { checks.get() > 0 }
        val bound = DpopRegistration.getStoredPublicKey()
        // The company revokes the key: the node refuses the connect signed with it, and the app
        // drops the key and asks for a new registration.
        MfaRoutes.revokeKey(server, "alice")
        val router = UnifiedVpnRouter.getInstance(true, true)
        router.connectVpn(Robolectric.buildActivity(Activity::class.java).setup().get(),
            VpnOperatorImplKt.OnPermissionCallback { req, res, data -> router.onActivityResult(req, res, data) })
        waitFor("recovery asked") { DpopRegistration.getStateHolder().state.value?.state == DpopRegistrationState.RECOVERY_REQUIRED }
        assertFalse(router.isConnected())
        // Verified again, the device binds a new key and the next connect goes through.
        bindKey()
        assertNotEquals(bound, DpopRegistration.getStoredPublicKey())
        assertEquals(DpopRegistration.getStoredPublicKey(), MfaRoutes.registeredKey(server, "alice").keyId)
        connect().disconnectVpn()
        waitFor("disconnected") { !router.isConnected() }
    }
}
