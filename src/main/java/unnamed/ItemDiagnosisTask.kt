/*
 * Diagnoses one network item through the repository, using the shared client.
 */
package unnamed

import com.bytedance.topgo.bean.DiagnoseNetworkItem
import okhttp3.OkHttpClient

class ItemDiagnosisTask(
    private val repository: DiagnoseRepository,
    private val diagnoseClient: OkHttpClient?,
    private val item: DiagnoseNetworkItem
) {
    suspend operator fun invoke(): DiagnoseNetworkItem {
        // Throws NullPointerException when no client was supplied.
        return repository.diagnoseItem(diagnoseClient!!, item)
    }
}
