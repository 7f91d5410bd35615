/*
 * The public targets of the server's diagnosis settings (public_network): each is requested three
 * times at once (PublicNetworkChecks), all of them concurrently.
 */
package unnamed

import com.bytedance.topgo.base.diagnose.DiagnoseCheckType
import com.bytedance.topgo.bean.DiagnoseNetworkItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class PublicNetworkCheck : NetworkTargetCheck(DiagnoseCheckType.PUBLIC_NETWORK_CHECK) {
    override fun targets(param: DiagnoseParam): List<DiagnoseNetworkItem> = param.publicNetwork

    override suspend fun probe(scope: CoroutineScope, client: OkHttpClient, url: String): List<NetworkCheckResult> =
        PublicNetworkChecks(this, client, url).invoke(scope)

    override suspend fun diagnoseAll(param: DiagnoseParam, client: OkHttpClient): List<DiagnoseNetworkItem> =
        withContext(Dispatchers.IO) {
            targets(param).map { item -> async { diagnoseItem(client, item) } }.awaitAll()
        }
}
