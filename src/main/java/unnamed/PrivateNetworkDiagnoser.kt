/*
 * Diagnoses every entry of param.privateNetwork concurrently in the caller's scope and returns the
 * results in the same order as the input list.
 */
package unnamed

import com.bytedance.topgo.bean.DiagnoseNetworkItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import okhttp3.OkHttpClient
import java.net.URL

class PrivateNetworkDiagnoser(
    private val param: DiagnoseParam,
    private val repository: DiagnoseRepository,
    private val diagnoseClient: OkHttpClient?
) {
    suspend operator fun invoke(scope: CoroutineScope): List<DiagnoseNetworkItem> {
        // Each item's host is filled in from its url before its task starts, and a malformed url
        // makes the URL constructor throw inside map.
        val deferreds = param.privateNetwork.map { item ->
            item.host = URL(item.url).host
            scope.async {
                ItemDiagnosisTask(repository, diagnoseClient, item).invoke()
            }
        }

        // awaitAll keeps the input order and fails as soon as any task fails.
        return deferreds.awaitAll()
    }
}
