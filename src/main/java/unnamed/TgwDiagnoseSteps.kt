/*
 * The two suspending steps TgwDiagnoseCheck runs with runBlocking: fetching the ZTNA gateway list
 * for this device's DNS, IP and Wi-Fi fingerprints straight from the server (no cache), and
 * speed-testing the nodes it maps from that list.
 */
package unnamed

import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeUiModel
import com.bytedance.topgo.base.vpn.ztna.ZtnaRequest
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName", "UNUSED_PARAMETER")
fun TgwServerListFetch(check: TgwDiagnoseCheck, unused: Any?): suspend CoroutineScope.() -> Any? = {
    ZtnaRequest.getInstance().getService()
        .getZtnaServerList(check.dnsParams.invoke(), check.ipParams.invoke(), check.ssidParams.invoke())
}

@Suppress("FunctionName", "UNUSED_PARAMETER")
fun TgwNodeSpeedTest(check: TgwDiagnoseCheck, nodes: List<ZtnaNodeUiModel>, unused: Any?): suspend CoroutineScope.() -> Any? = {
    check.speedTester.test(nodes)
}
