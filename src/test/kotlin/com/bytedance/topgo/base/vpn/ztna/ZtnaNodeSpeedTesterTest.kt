/*
 * Runs ZtnaNodeSpeedTester.test on five nodes against local sockets, one listening and one closed.
 * Results must keep input order. A reachable node ends SUCCESS with a delay of at most 1.5 s. A
 * refused node or one without an address ends TIMEOUT with 2000 ms. The Auto entry and a hidden
 * node stay TESTING.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerItemBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** Node speed test: a node that accepts a TCP connect gets its time, one that refuses times out. */
@RunWith(RobolectricTestRunner::class)
class ZtnaNodeSpeedTesterTest {
    /**
     * Id 0 becomes the Auto entry through its stable id; every node starts in TESTING, so any
     * other state comes from the tester.
     */
    private fun node(id: Int, ip: String, port: Int, visible: Boolean = true) = ZtnaNodeUiModel(
        if (id == 0) ZtnaNodeUiModel.AUTO_STABLE_ID else "node-$id", id, "Node $id", ip, ip, "10.87.0.$id",
        port, visible, 0, ZtnaNodeTestState.TESTING, ZtnaServerItemBean()
    )

    @Test
    fun reachableNodesGetTheirDelayAndTheOthersTimeOutInListOrder() {
        ServerSocket(0).use { listening ->
            // A port that was open and is closed again: connects are refused.
            val closedPort = ServerSocket(0).use { it.localPort }
            val nodes = listOf(
                node(0, "", 0),
                node(1, "127.0.0.1", closedPort),
                node(2, "127.0.0.1", listening.localPort),
                node(3, "", listening.localPort),
                node(4, "127.0.0.1", listening.localPort, visible = false),
            )

            // runBlocking because test suspends; all five nodes go in one call.
            val tested = runBlocking { ZtnaNodeSpeedTester().test(nodes) }

            assertEquals(nodes.map { it.stableId }, tested.map { it.stableId })
            assertEquals(
                listOf(ZtnaNodeTestState.TESTING, ZtnaNodeTestState.TIMEOUT, ZtnaNodeTestState.SUCCESS,
                    ZtnaNodeTestState.TIMEOUT, ZtnaNodeTestState.TESTING),
                tested.map { it.testState }
            )
            assertEquals(2000L, tested[1].delayMs)
            assertTrue(tested[2].delayMs in 0..1500)
            assertEquals(2000L, tested[3].delayMs)
        }
    }
}
