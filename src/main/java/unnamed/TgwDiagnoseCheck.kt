/*
 * Runs the VPN diagnose item. It records the current VPN status and the selected node, then fails
 * early if the API health flag is down. Next it fetches the ZTNA server list, speed-tests the
 * nodes, and succeeds only if at least one node tests successfully. Every failure path goes
 * through failWithMessage, which fills in the localized failure text and appends a detail line to
 * the TGW error builder. Both network steps use runBlocking, so diagnose blocks its caller until
 * they finish.
 */
package unnamed

import android.content.Context
import com.bytedance.topgo.base.diagnose.CheckTgwItem
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.diagnose.DiagnoseResultType
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeMapper
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeSpeedTester
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeTestState
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeUiModel
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.ZtnaServerListBean
import com.bytedance.topgo.network.BaseResponse
import com.volcengine.corplink.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext

class TgwDiagnoseCheck : DiagnoseCheck {
    val nodeListProvider = DefaultSizeLambda(15)
    val speedTester = ZtnaNodeSpeedTester()
    val dnsParams = DefaultDnsParamProvider
    val ipParams = DefaultIpParamProvider
    val ssidParams = DefaultSsidProvider
    val selectedNodeName = DefaultSizeLambda(16)
    val logger = LogSink(2)

    companion object {
        @JvmStatic
        fun failWithMessage(context: Context, item: DiagnoseItemResult, tgw: CheckTgwItem.DiagnoseResultTgw, message: String) {
            item.msg = context.getString(R.string.diagnose_vpn_fail)
            item.suggest = context.getString(R.string.diagnose_vpn_suggest, context.getString(R.string.app_name))
            item.result = DiagnoseResultType.ITEM_FAIL
            item.failCount = 1
            tgw.errorBuilder.append(message)
        }
    }

    override fun getCheckType(): DiagnoseCheckType {
        return DiagnoseCheckType.VPN_CHECK
    }

    override fun diagnose(ctx: Context, params: DiagnoseParam?, vpnInfo: VpnInfoBean?, source: VpnManager?): DiagnoseItemResult {
        val result = DiagnoseItemResult()
        result.type = DiagnoseCheckType.VPN_CHECK
        val diagnoseResultTgw = CheckTgwItem.DiagnoseResultTgw()
        result.info = diagnoseResultTgw
        // Status is filled in before any check, so even early failures report the current VPN
        // state.
        diagnoseResultTgw.fillCurrentStatus(vpnInfo)
        // If the provider throws or returns a non-String, the name falls back to Auto.
        diagnoseResultTgw.selectedNodeName = runCatching { this.selectedNodeName.invoke() as String }.getOrDefault("Auto")
        if (!ApiHealthState.apiOk) {
            Companion.failWithMessage(ctx, result, diagnoseResultTgw, "api not ok before tgw diagnose")
            return result
        }
        // Fetch the server list; any failure leaves an empty node list.
        val nodeList: List<ZtnaNodeUiModel> = try {
            val resp = runBlocking(
                EmptyCoroutineContext,
                TgwServerListFetch(this, null) as suspend CoroutineScope.() -> Any?
            ) as BaseResponse<ZtnaServerListBean?>
            diagnoseResultTgw.serverResponseCode = resp.code
            diagnoseResultTgw.serverResponseMessage = resp.message
            val bean = resp.data
            // Success needs code 0, data that is present and at least one server; for example,
            // code 0 with an empty server list still yields no nodes.
            if (resp.code == 0 && bean != null && bean.ztnaServers.isNotEmpty()) {
                ZtnaNodeMapper.toUiModels(bean.ztnaServers)
            } else {
                this@TgwDiagnoseCheck.logger.invoke("fetch tgw server list failed without cache, code=" + resp.code + ", msg=" + resp.message, null)
                emptyList()
            }
        } catch (ex: Exception) {
            logger.invoke("fetch tgw server list error without cache", ex)
            // The exception text replaces the server message, so the report shows why the fetch
            // failed.
            diagnoseResultTgw.serverResponseMessage = ex.toString()
            emptyList()
        }
        if (nodeList.isEmpty()) {
            // The same message covers both a non-success response and a thrown error.
            Companion.failWithMessage(ctx, result, diagnoseResultTgw, "Http error: GET /api/network/v1/ztna/cluster/list")
            return result
        }
        // Nodes are stored before testing, then replaced by the tested list once the speed test
        // returns.
        diagnoseResultTgw.nodes = nodeList
        val testedNodes = runBlocking(
            EmptyCoroutineContext,
            TgwNodeSpeedTest(this, nodeList, null) as suspend CoroutineScope.() -> Any?
        ) as List<ZtnaNodeUiModel>
        diagnoseResultTgw.nodes = testedNodes
        // One node in SUCCESS state is enough; the states of the other nodes do not fail the item.
        if (!testedNodes.any { it.testState == ZtnaNodeTestState.SUCCESS }) {
            Companion.failWithMessage(ctx, result, diagnoseResultTgw, "all tgw nodes unreachable")
            return result
        }
        result.setMsg(ctx.getString(R.string.diagnose_vpn_ok))
        result.result = DiagnoseResultType.ITEM_SUCCESS
        result.failCount = 0
        return result
    }
}
