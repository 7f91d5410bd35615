/*
 * A function object that ignores the callback bean it receives and asks the activity's view model
 * to load user info.
 */
package unnamed

import com.bytedance.topgo.xiaomi.MiLoginActivity
import com.bytedance.topgo.xiaomi.bean.MiCasCallbackBean

class MiCasCallbackRef(
    private val receiver: MiLoginActivity,
) : (MiCasCallbackBean) -> Unit {
    override fun invoke(callback: MiCasCallbackBean) {
        receiver.viewModel.getUserInfo()
    }
}
