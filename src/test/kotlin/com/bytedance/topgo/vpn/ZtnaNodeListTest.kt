package com.bytedance.topgo.vpn

import org.robolectric.RuntimeEnvironment
import backend.StandInServer
import com.bytedance.topgo.base.vpn.ztna.ZtnaRequest
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeTestState
import com.bytedance.topgo.base.vpn.ztna.ZtnaSelectedNode
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.viewmodel.ZtnaNodeViewModel
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The VPN settings page's gateway list: ZtnaNodeViewModel loads the signed-in user's ZTNA
 * nodes from the company server (one of them unreachable), speed-tests them, and keeps the node the
 * user picks.
 */
@RunWith(RobolectricTestRunner::class)
class ZtnaNodeListTest {
    // The ZTNA client keeps the company address it was built with: a test before may have left another.
    private val server: StandInServer = ZtnaRequest.useSystemDefaultNetwork().let { startSignedIn() }

    /** The chosen node and the cached list are app-wide: undo them. */
    @After
    fun stop() {
        server.stop()
        ZtnaRequest.useSystemDefaultNetwork()
        MMKV.mmkvWithID("ztna_user_preference", MMKV.MULTI_PROCESS_MODE).clearAll()
        MMKV.mmkvWithID("ztna_node_cache", MMKV.MULTI_PROCESS_MODE).clearAll()
    }

    @Test
    fun theNodeListComesFromTheServerAndTheChosenNodeIsKept() {
        val app = RuntimeEnvironment.getApplication()
        val viewModel = ZtnaNodeViewModel(app)
        viewModel.refreshNodes()
        idleUntil("tested node list") {
            viewModel.ztnaNodeList.value?.none { it.testState == ZtnaNodeTestState.TESTING } == true
        }
        val nodes = viewModel.ztnaNodeList.value!!
        assertEquals(listOf("Gateway A", "Gateway B"), nodes.map { it.displayName })
        // A answers on the stand-in's port; nothing listens on B's.
        assertEquals(listOf(ZtnaNodeTestState.SUCCESS, ZtnaNodeTestState.TIMEOUT), nodes.map { it.testState })

        viewModel.saveSelectedNode(nodes[0])

        // A page opened later sees the cached list and the same choice.
        val later = ZtnaNodeViewModel(app)
        assertEquals(ZtnaSelectedNode(1, "Gateway A"), later.selectedNode)
        assertEquals(listOf(1, 2), later.currentNodes.map { it.serverId })
    }
}
