package com.bytedance.topgo.vpnjobs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.StandInServer
import backend.VpnRoutes
import com.bytedance.topgo.base.vpn.ztna.ZtnaRequest
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.ztna.ZtnaSelectedNode
import com.bytedance.topgo.base.vpn.ztna.ZtnaSettingManager
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.viewmodel.ZtnaNodeViewModel
import org.robolectric.RuntimeEnvironment
import com.bytedance.topgo.fragment.VpnSettingFragment
import com.tencent.mmkv.MMKV
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import unnamed.DialogView
import unnamed.VpnPrefs
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The VPN settings page, opened from the signed-in home as the VPN card does: it loads
 * and speed-tests the company's nodes, the user picks a gateway, presses Done, and the choice is
 * kept where the next connect reads it; with the VPN licence active (set by the test), a cloud
 * node's export is chosen the same way.
 */
@RunWith(RobolectricTestRunner::class)
class VpnSettingsJobTest {
    // The ZTNA client keeps the company address it was built with: a test before may have left another.
    private val server: StandInServer = ZtnaRequest.useSystemDefaultNetwork().let { startSignedIn() }
    private var home: ActivityController<MainActivity>? = null

    /** The choice this test makes is app-wide (the ZTNA preference and node stores, the location cache): undo it. */
    @After
    fun stop() {
        // A home page left alive would take later tests' VPN challenges.
        home?.pause()?.stop()?.destroy()
        server.stop()
        ZtnaRequest.useSystemDefaultNetwork()
        MMKV.mmkvWithID("ztna_user_preference", MMKV.MULTI_PROCESS_MODE).clearAll()
        MMKV.mmkvWithID("ztna_node_cache", MMKV.MULTI_PROCESS_MODE).clearAll()
        VpnLocationCacheManager.setVpnLocBeans(null)
        VpnLocationCacheManager.setNetworkVpnLocBeans(null)
        // The licence the export test turned on, and the WireGuard choice it saved.
        UnifiedVpnRouter.getInstance(true, true).updateSupportVpnModeState(1, false, ZtnaSettingManager.getInstance().cachedSetting)
        MMKV.mmkvWithID("setting_pfs").encode("vpn_status", 1)
        MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE).clearAll()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /** The settings page opened from the home once [mode] is offered. */
    private fun openSettings(activity: MainActivity, mode: FinalVpnProtocol): VpnSettingFragment {
        // The home card offers the settings once the company's VPN settings have come in.
        waitFor("VPN settings") { mode in UnifiedVpnRouter.getInstance(true, true).supportVpnMode }
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_nav_home_to_nav_vpn_setting)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        lateinit var page: VpnSettingFragment
        waitFor("settings page") {
            (host.childFragmentManager.primaryNavigationFragment as? VpnSettingFragment)?.also { page = it }?.view != null
        }
        return page
    }

    @Test
    fun theChosenModeAndNodeAreSavedForTheNextConnect() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { home = it }.setup().visible().get()
        val page = openSettings(activity, FinalVpnProtocol.PROXY)
        val view = page.requireView()
        // The page loads the company's WireGuard locations itself and speed-tests them: the tested
        // list becomes the one the next connect picks from.
        waitFor("tested locations") { VpnLocationCacheManager.vpnLocBeans?.flatMap { it.vpnDotBeans }?.let { d -> d.isNotEmpty() && d.all { it.hastest } } == true }
        val tested = VpnLocationCacheManager.vpnLocBeans!!.filter { !it.isAuto() }.associate { it.name to it.vpnDotBeans[0].testOk }
        assertEquals(mapOf("Node A" to true, "Node B" to false), tested)
        // The WireGuard modes (full, split) wait on the VPN licence, which the stand-in keeps not
        // active: the page offers the proxy mode alone, and a tap on "full" changes nothing.
        assertEquals(listOf(FinalVpnProtocol.PROXY), UnifiedVpnRouter.getInstance(true, true).supportVpnMode)
        view.findViewById<View>(R.id.tv_full)!!.performClick()
        assertEquals(FinalVpnProtocol.PROXY, page.currentVpnProtocol)

        // The gateways come from the server and are speed-tested: A answers, B does not.
        val list = view.findViewById<RecyclerView>(R.id.list_vpn_node)!!
        waitFor("tested gateways") { texts(laidOut(list)).containsAll(listOf("Gateway A", "Gateway B", "Timed out")) }
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Gateway B" in texts(it) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        view.findViewById<View>(R.id.tv_right)!!.performClick()
        waitFor("page closed") { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id != R.id.nav_vpn_setting }

        // Saved where the next connect reads it: the proxy node and the chosen mode.
        assertEquals(ZtnaSelectedNode(2, "Gateway B"), ZtnaNodeViewModel(RuntimeEnvironment.getApplication()).selectedNode)
        assertEquals(FinalVpnProtocol.PROXY, ZtnaSettingManager.getInstance().selectedMode)
    }

    @Test
    fun aCloudNodesExportIsChosenAndSaved() {
        // Only here: the company's VPN licence is active. It has a cloud node, whose exports the node lists.
        val setting = server.handler("GET", "/api/setting")
        @Suppress("UNCHECKED_CAST")
        server.route("GET", "/api/setting") { r -> (setting.handle(r) as MutableMap<String, Any>).apply { put("vpn_status", 0) } }
        VpnRoutes.of(server).addedNodes["Cloud"] = "cloud"
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { home = it }.setup().visible().get()
        val view = openSettings(activity, FinalVpnProtocol.SPLIT).requireView()
        view.findViewById<View>(R.id.tv_split)!!.performClick()
        val list = view.findViewById<RecyclerView>(R.id.list_vpn_node)!!
        // The cloud row shows the node's default export; tapping it opens the node's exports.
        waitFor("cloud export") { texts(laidOut(list)).contains("Export: Export East") }
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Cloud" in texts(it) }.findViewById<View>(R.id.tv_node_export).performClick()
        lateinit var sheet: DialogView
        waitFor("export sheet") { (ShadowDialog.getLatestDialog() as? DialogView)?.also { sheet = it } != null }
        val exports = laidOut(sheet.findViewById<RecyclerView>(R.id.rv_nodes)!!)
        (0 until exports.childCount).map { exports.getChildAt(it) }.first { "Export West" in texts(it) }.performClick()
        sheet.findViewById<View>(R.id.tv_right)!!.performClick()
        view.findViewById<View>(R.id.tv_right)!!.performClick()
        waitFor("page closed") { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id != R.id.nav_vpn_setting }
        assertEquals(2, VpnPrefs.getExportId())
    }
}
