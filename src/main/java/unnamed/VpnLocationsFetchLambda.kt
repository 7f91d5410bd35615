/*
 * Suspends until the repository returns its list of VPN locations, then returns that list
 * unchanged.
 */
package unnamed

import com.bytedance.topgo.bean.VpnLocationBean
import kotlinx.coroutines.CoroutineScope

class VpnLocationsFetchLambda(
  private val repository: VpnLocationRepository
) {
  suspend operator fun invoke(scope: CoroutineScope): List<VpnLocationBean> = repository.fetchVpnLocations()
}
