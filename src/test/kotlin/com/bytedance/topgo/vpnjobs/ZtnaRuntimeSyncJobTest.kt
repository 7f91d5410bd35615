package com.bytedance.topgo.vpnjobs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import java.net.InetAddress
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.os.Looper
import backend.StandInServer
import com.bytedance.topgo.base.vpn.ztna.ZtnaRequest
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.ztna.ZtnaCommunicate
import com.bytedance.topgo.base.vpn.ztna.ZtnaSettingManager
import com.bytedance.topgo.base.vpn.ztna.ZtnaVpnService
import com.bytedance.topgo.trust.startSignedIn
import com.tencent.mmkv.MMKV
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/**
 * While the gateway (proxy) tunnel runs, ZtnaVpnService's runtime sync keeps its node list and
 * traffic policy in step with the server: once when the tunnel starts and again when the network
 * changes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class ZtnaRuntimeSyncJobTest {
    // The ZTNA client keeps the company address it was built with: a test before may have left another.
    private val server: StandInServer = ZtnaRequest.useSystemDefaultNetwork().let { startSignedIn() }
    private val policyFetches = AtomicInteger()

    @After
    fun stop() {
        UnifiedVpnRouter.getInstance(true, true).disconnectVpn()
        server.stop()
        ZtnaRequest.useSystemDefaultNetwork()
        MMKV.mmkvWithID("ztna_user_preference", MMKV.MULTI_PROCESS_MODE).clearAll()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The device's network (Wi-Fi) with the given DNS server. */
    private fun onNetwork(dns: String) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        shadowOf(cm).setNetworkCapabilities(network, caps)
        shadowOf(cm).setLinkProperties(network, LinkProperties().apply { setDnsServers(listOf(InetAddress.getByName(dns))) })
    }

    @Test
    fun theGatewayRefreshesItsNodesAndPolicyWhenTheNetworkChanges() {
        server.filter { r -> if (r.path == "/api/network/v1/ztna/traffic/config") policyFetches.incrementAndGet(); null }
        val service = bindableService(ZtnaVpnService::class.java)
        onNetwork("10.1.0.53")
        // The user chose the gateway mode on the settings page.
        ZtnaSettingManager.getInstance().selectedMode = FinalVpnProtocol.PROXY
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val router = UnifiedVpnRouter.getInstance(true, true)
        // A gateway test before may have left the router waiting for its service's process to
        // end, which never happens in one JVM: forget that service.
        for (name in listOf("shutdownBinder", "shutdownManager", "shutdownWaiter")) {
            ZtnaCommunicate::class.java.getDeclaredField(name).apply { isAccessible = true }.set(router.ztnaCommunicate, null)
        }
        router.ztnaCommunicate.unbindZtnaService()
        ShadowVpnService.setPrepareResult(null)
        router.connectVpn(activity, VpnOperatorImplKt.OnPermissionCallback { req, res, data -> router.onActivityResult(req, res, data) })
        waitFor("gateway running") { service.tgwOperator.isRunning() }
        waitFor("first sync") { policyFetches.get() >= 2 }
        val before = policyFetches.get()

        // The device moves to a network with another DNS server.
        onNetwork("10.2.0.53")
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLinkPropertiesChanged(connectivity.activeNetwork!!, connectivity.getLinkProperties(connectivity.activeNetwork)!!) }
        waitFor("sync after the network change") { policyFetches.get() > before }
    }
}
