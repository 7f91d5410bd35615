/*
 * Runs the same private-network check three times concurrently in the given scope and returns all
 * three results in launch order once every check finishes.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import okhttp3.OkHttpClient

class NetworkDiagnoseCollector(
    private val repository: CheckPrivateNetworkItem,
    private val client: OkHttpClient,
    private val apiUrl: String,
) {
    suspend fun run(scope: CoroutineScope): List<NetworkCheckResult> {
        return (1..3).map {
            scope.async {
                PrivateNetworkCheckItem(repository, client, apiUrl).run()
            }
        }.awaitAll()
    }
}
