/*
 * Creates a VpnApi service from retrofit on every call and returns its fetchLocations response
 * unchanged; the list inside may be null.
 */
package unnamed

import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse

/**
 * Loads the list of VPN locations through [VpnApi].
 */
internal class FetchVpnLocations {

    suspend operator fun invoke(): BaseResponse<List<VpnLocationBean.VpnDotBean>> {
        return ApiClient.createService(VpnApi::class.java).getVpnList()
    }
}
