/*
 * Diagnoses network targets (DiagnoseNetworkItem: a name and url from the server's diagnosis
 * settings). NetworkTargetCheck does it for one kind of target: it resolves the host (time and
 * addresses), requests the url a few times at once (probe: success, average delay, jitter, first
 * failure), measures the TCP connect time and, when the target fails, the route to it. As a
 * DiagnoseCheck it checks all its targets of a diagnosis and fails when any of them fails.
 */
package unnamed

import android.content.Context
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.diagnose.DiagnoseResultType
import com.bytedance.topgo.base.diagnose.IItemResult
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.bean.DiagnoseNetworkItem
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.volcengine.corplink.R
import java.io.Serializable
import java.net.URL
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import wireguard.Wireguard

interface DiagnoseRepository {
    suspend fun diagnoseItem(client: OkHttpClient, item: DiagnoseNetworkItem): DiagnoseNetworkItem
}

abstract class NetworkTargetCheck(private val checkType: DiagnoseCheckType) : DiagnoseRepository, DiagnoseCheck {
    /** The targets of this kind in the diagnosis. */
    abstract fun targets(param: DiagnoseParam): List<DiagnoseNetworkItem>

    /** Requests url the way this kind of target is checked. */
    abstract suspend fun probe(scope: CoroutineScope, client: OkHttpClient, url: String): List<NetworkCheckResult>

    /** Checks every target (concurrently) and returns them filled in, in order. */
    abstract suspend fun diagnoseAll(param: DiagnoseParam, client: OkHttpClient): List<DiagnoseNetworkItem>

    override fun getCheckType(): DiagnoseCheckType = checkType

    override suspend fun diagnoseItem(client: OkHttpClient, item: DiagnoseNetworkItem): DiagnoseNetworkItem = coroutineScope {
        val url = item.url
        val host = item.host ?: runCatching { URL(url).host }.getOrNull()
        item.host = host
        val start = System.currentTimeMillis()
        val ips = host?.let { Wireguard.dnsNslookup(it) }.orEmpty()
        item.dnsDelay = "${System.currentTimeMillis() - start}ms"
        item.dnsIps = ips
        item.dnsDiagnoseOk = ips.isNotBlank()
        val results = probe(this, client, url)
        val delay = results.map { it.duration }.average().toLong()
        item.delay = delay
        item.jitter = results.map { abs(it.duration - delay) }.average().toLong()
        val failure = results.firstOrNull { !it.success }
        item.apiDiagnoseOk = failure == null
        item.error = failure?.message
        item.failReason = failure?.uiMessage
        item.telnet = TelnetChecker.check(url)
        item.success = item.dnsDiagnoseOk && item.apiDiagnoseOk
        if (!item.success && host != null) {
            item.traceroute = traceroute(host)
        }
        item
    }

    override fun diagnose(context: Context, param: DiagnoseParam, vpnInfoBean: VpnInfoBean?, vpnManager: VpnManager?): DiagnoseItemResult {
        val result = DiagnoseItemResult()
        result.type = checkType
        val items = runBlocking { diagnoseAll(param, HttpsClientUtil.getHttpsClient(false)) }
        result.info = NetworkTargetResult(checkType.key, items)
        val failed = items.filter { !it.success }
        result.failCount = failed.size
        if (failed.isEmpty()) {
            result.result = DiagnoseResultType.ITEM_SUCCESS
            result.msg = context.getString(R.string.diagnose_target_ok, items.size)
        } else {
            result.result = DiagnoseResultType.ITEM_FAIL
            result.msg = context.getString(R.string.diagnose_target_fail, failed.size, items.size)
            result.suggest = failed.joinToString("\n") { "${it.name ?: it.url}: ${it.failReason ?: it.error ?: it.dnsIps}" }
        }
        return result
    }
}

/** The targets of one kind as checked, for the uploaded details. */
class NetworkTargetResult(private val type: String, val items: List<DiagnoseNetworkItem>) : IItemResult, Serializable {
    override fun collectionInfo(context: Context, result: DiagnoseItemResult, itemArray: JSONArray): JSONObject? {
        var entry: JSONObject? = null
        try {
            entry = IItemResult.entry(itemArray, type)
            entry.put("success", result.result == DiagnoseResultType.ITEM_SUCCESS)
            val info = JSONArray()
            for (item in items) {
                info.put(JSONObject().put("name", item.name).put("url", item.url).put("success", item.success)
                    .put("ip", item.dnsIps).put("dns_time", item.dnsDelay).put("time", "${item.delay}ms")
                    .put("jitter", "${item.jitter}ms").put("telnet", "${item.telnet}ms").put("error", item.error)
                    .put("traceroute", item.traceroute))
            }
            entry.put("info", info)
        } catch (e: Exception) {
            SdkUtils.logError("NetworkTargetResult", "failed to new jsonobject", e)
        }
        return entry
    }

    override fun toString(): String = "NetworkTargetResult(type=$type, items=${items.size})"
}
