/*
 * Fetches disaster information from a URL through the manager's shared service, which is read
 * again on every call.
 */
package unnamed

import com.bytedance.topgo.bean.DisasterInfoBean
import com.bytedance.topgo.network.BaseResponse

object DisasterInfoFetch {

    private val infoService
        get() = DisasterToleranceManager.infoService.value

    suspend fun fetch(url: String): BaseResponse<DisasterInfoBean> = infoService.getDisasterInfo(url)
}
