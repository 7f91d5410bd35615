/*
 * Suspends to fetch VPN location dots by returning repository.dotSource() unchanged.
 */
package unnamed

import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse

class VpnDotFetcher(private val repository: VpnLocationRepository) {
    suspend fun fetch(): BaseResponse<MutableList<VpnLocationBean.VpnDotBean>> =
        repository.dotSource()
}
