/*
 * Forwards the push info list to performMfaPushInfo on the held value, which must be a
 * BaseActivity.
 */
package unnamed

import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.MfaPushInfoBean

class PerformMfaPushInfoRef(val field: Any?) : (List<MfaPushInfoBean>) -> Unit {
    override fun invoke(pushInfos: List<MfaPushInfoBean>) =
        (field as BaseActivity).performMfaPushInfo(pushInfos)
}
