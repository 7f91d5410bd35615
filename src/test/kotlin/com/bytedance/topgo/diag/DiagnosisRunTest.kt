package com.bytedance.topgo.diag

import backend.DiagRoutes
import backend.StandInServer
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.diagnose.DiagnoseManager
import com.bytedance.topgo.base.diagnose.DiagnoseResultType
import com.bytedance.topgo.viewmodel.DiagnoseConfigViewModel
import java.net.ServerSocket
import org.json.JSONArray
import com.bytedance.topgo.base.vpn.ztna.ZtnaRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.DiagnoseListener
import unnamed.DiagnoseParam

/**
 * A network diagnosis run as the diagnosis screen starts it: the targets come from the server's
 * diagnosis settings (DiagnoseConfigViewModel), each check runs against them, and one intranet
 * site that is down fails the run with its own check's result.
 */
@RunWith(RobolectricTestRunner::class)
class DiagnosisRunTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInSession.start()
        // the ZTNA client keeps the host it was built for: a fresh one for this test's server
        ZtnaRequest.useSystemDefaultNetwork()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun theChecksRunAgainstTheServersTargetsAndADownIntranetSiteFailsTheRun() {
        // Binding port 0 takes a free port from the OS. Closing the socket at once leaves a local
        // port that refuses connections.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Added before the settings are loaded, so the list the app fetches already holds this
        // target under wiki.
        DiagRoutes.of(server).extraPrivateTargets["wiki"] = "http://localhost:$closedPort/"
        val app = RuntimeEnvironment.getApplication()
        val config = DiagnoseConfigViewModel(app)
        var loaded = false
        // The callback only marks that loading ended. The wait also requires the LiveData value,
        // so a load that ended without data does not pass.
        config.getDiagnoseConfig { loaded = true }
        StandInSession.awaitMain("the diagnosis settings") { loaded && config.diagnoseConfgData.value != null }

        // LinkedHashMap keeps the checks in completion order, so a failing assertion prints them
        // in the order they ran. A check reported twice keeps its last result.
        val items = LinkedHashMap<DiagnoseCheckType, DiagnoseItemResult>()
        var total: DiagnoseItemResult? = null
        var details: JSONArray? = null
        val listener = object : DiagnoseListener {
            override fun onDiagnoseStart() {}
            override fun onItemStart(checkType: DiagnoseCheckType) {}
            override fun onItemComplete(checkType: DiagnoseCheckType, result: DiagnoseItemResult) {
                items[checkType] = result
            }
            override fun onDiagnoseEnd(result: DiagnoseItemResult, collected: JSONArray, time: Long, completed: Boolean) {
                total = result
                details = collected
            }
        }
        // run() is called on the test thread and the assertions follow directly, so every listener
        // callback must have fired before it returns.
        DiagnoseManager(app, DiagnoseParam.create(app, config.diagnoseConfgData.value), listener).run()

        val outcome = items.mapValues { it.value.result }
        for (type in listOf(DiagnoseCheckType.NET_CHECK, DiagnoseCheckType.PROXY_CHECK, DiagnoseCheckType.DNS_CHECK,
                DiagnoseCheckType.PUBLIC_NETWORK_CHECK, DiagnoseCheckType.API_CHECK, DiagnoseCheckType.VPN_CHECK)) {
            // Each listed check must be present and succeed. A missing one reads as null and
            // fails, with the whole map in the message.
            assertEquals("$type in $outcome", DiagnoseResultType.ITEM_SUCCESS, outcome[type])
        }
        assertEquals(DiagnoseResultType.ITEM_FAIL, outcome[DiagnoseCheckType.PRIVATE_NETWORK_CHECK])
        assertEquals(DiagnoseResultType.ITEM_FAIL, total!!.result)
        // Exactly one failure: the private-network check alone.
        assertEquals(1, total!!.failCount)
        // single requires exactly one detail entry of the private-network type. Its JSON must
        // contain the closed port, which ties the failure to the added target.
        val private = (0 until details!!.length()).map { details!!.getJSONObject(it) }
            .single { it.optString("type") == DiagnoseCheckType.PRIVATE_NETWORK_CHECK.key }
        assertTrue(private.toString(), private.toString().contains("$closedPort"))
    }
}
