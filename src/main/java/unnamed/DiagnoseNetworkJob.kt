/*
 * Runs the private-network diagnosis on the IO dispatcher and returns one result per configured
 * item, with all of the diagnoser's concurrent tasks started in that IO scope.
 */
package unnamed

import com.bytedance.topgo.bean.DiagnoseNetworkItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class DiagnoseNetworkJob(
    private val param: DiagnoseParam,
    private val repository: DiagnoseRepository,
    private val diagnoseClient: OkHttpClient?
) {
    suspend operator fun invoke(): List<DiagnoseNetworkItem> {
        return withContext(Dispatchers.IO) {
            PrivateNetworkDiagnoser(param, repository, diagnoseClient).invoke(this)
        }
    }
}
