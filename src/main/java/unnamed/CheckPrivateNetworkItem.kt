/*
 * The intranet targets of the server's diagnosis settings (private_network): each is requested
 * three times at once (NetworkDiagnoseCollector), all of them concurrently (DiagnoseNetworkJob).
 */
package unnamed

import com.bytedance.topgo.base.diagnose.DiagnoseCheckType
import com.bytedance.topgo.bean.DiagnoseNetworkItem
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

class CheckPrivateNetworkItem : NetworkTargetCheck(DiagnoseCheckType.PRIVATE_NETWORK_CHECK) {
    override fun targets(param: DiagnoseParam): List<DiagnoseNetworkItem> = param.privateNetwork

    override suspend fun probe(scope: CoroutineScope, client: OkHttpClient, url: String): List<NetworkCheckResult> =
        NetworkDiagnoseCollector(this, client, url).run(scope)

    override suspend fun diagnoseAll(param: DiagnoseParam, client: OkHttpClient): List<DiagnoseNetworkItem> =
        DiagnoseNetworkJob(param, this, client).invoke()
}
