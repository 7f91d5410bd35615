/*
 * Unit tests, without Robolectric, for three rules a VPN connect rests on. VpnListUtils puts an
 * Auto location ahead of the nodes, and VpnLocationCacheManager filters the cached locations by
 * split or full mode. ZtnaServerUpdatePlanner narrows the ZTNA server list to a chosen node unless
 * that node is hidden or missing. RouteExcludeUtil cuts node addresses out of split routes, and
 * CommonUtils.routeContains checks the result.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.vpn.ztna.ZtnaSelectedNode
import com.bytedance.topgo.base.vpn.ztna.ZtnaServerUpdatePlanner
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.bean.ZtnaServerItemBean
import com.bytedance.topgo.bean.ZtnaServerListBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.CommonUtils
import unnamed.RouteExcludeUtil
import unnamed.VpnListUtils

/** Rules a VPN connect rests on: which nodes a mode may use, which servers ZTNA gets, which routes go in. */
class VpnConnectRulesTest {
    /**
     * Sets only the fields the rules read; every node shares one api address, so only id, name,
     * mode and exclude differ.
     */
    private fun dot(id: Int, name: String, mode: Int, exclude: Boolean = false) = VpnLocationBean.VpnDotBean().apply {
        this.id = id
        this.name = name
        this.apiIp = "127.0.0.1"
        this.mode = mode
        this.exclude = exclude
    }

    @Test
    fun nodesAreOfferedOnlyForTheModesTheySupport() {
        // mode 1 = split only, 2 = full only, 0 = both; an excluded node stays out of "Auto".
        val locations = VpnListUtils().toLocationList(
            listOf(dot(1, "Tokyo", 1), dot(2, "Paris", 2), dot(3, "Lab", 0, exclude = true))
        )!!
        // Auto comes first, and each node also gets a location of its own, the excluded one
        // included.
        assertEquals(listOf("Auto", "Tokyo", "Paris", "Lab"), locations.map { it.name })
        // Auto pools only nodes not excluded, so id 3 is missing here.
        assertEquals(listOf(1, 2), locations[0].vpnDotBeans.map { it.id })

        VpnLocationCacheManager.setVpnLocBeans(locations)
        // Per mode, nodes of the other mode drop out of the list and of Auto's pool: Paris (mode
        // 2) leaves split and Tokyo (mode 1) leaves full, while Lab (mode 0) stays in both.
        val split = VpnLocationCacheManager.getVpnLocBeans(VpnInfoBean.VpnMode.SPLIT)!!
        assertEquals(listOf("Auto", "Tokyo", "Lab"), split.map { it.name })
        assertEquals(listOf(1), split[0].vpnDotBeans.map { it.id })
        val full = VpnLocationCacheManager.getVpnLocBeans(VpnInfoBean.VpnMode.FULL)!!
        assertEquals(listOf("Auto", "Paris", "Lab"), full.map { it.name })
        assertEquals(listOf(2), full[0].vpnDotBeans.map { it.id })
    }

    @Test
    fun aChosenZtnaNodeNarrowsTheServersUnlessItIsGoneOrHidden() {
        // visible is 1 for shown and 0 for hidden; node 3's result below shows that null is
        // treated as shown.
        fun server(id: Int, visible: Int?) = ZtnaServerItemBean().apply { this.id = id; this.visible = visible }
        val list = ZtnaServerListBean().apply {
            ztnaServers = listOf(server(1, 1), server(2, 0), server(3, null))
            total = 3
        }

        val chosen = ZtnaServerUpdatePlanner.INSTANCE.build(list, ZtnaSelectedNode(3, "C"))
        assertEquals(listOf(3), chosen.serversForUpdate.ztnaServers.map { it.id })
        assertFalse(chosen.selectionInvalid)

        // Choosing hidden node 2 marks the selection invalid and falls back to all three servers.
        val hidden = ZtnaServerUpdatePlanner.INSTANCE.build(list, ZtnaSelectedNode(2, "B"))
        assertTrue(hidden.selectionInvalid)
        assertEquals(3, hidden.appliedServerCount)

        // AUTO is never invalid and keeps the whole list.
        val auto = ZtnaServerUpdatePlanner.INSTANCE.build(list, ZtnaSelectedNode.AUTO)
        assertFalse(auto.selectionInvalid)
        assertTrue(auto.usesFullList)
    }

    @Test
    fun aSplitRouteCoveringTheNodeLeavesTheNodeOut() {
        assertTrue(CommonUtils.routeContains("10.1.2.3", "10.0.0.0/8"))
        assertFalse(CommonUtils.routeContains("192.168.1.1", "10.0.0.0/8"))

        val routes = RouteExcludeUtil.excludeRoutes(listOf("10.0.0.0/8"), listOf("10.1.2.3/32"))
        assertFalse(routes.any { CommonUtils.routeContains("10.1.2.3", it) })
        assertTrue(routes.any { CommonUtils.routeContains("10.1.2.2", it) })
        assertTrue(routes.any { CommonUtils.routeContains("10.255.0.1", it) })
        // 10/8 minus one address: one block per bit below /8.
        assertEquals(24, routes.size)
    }
}
