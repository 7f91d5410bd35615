/*
 * Adapts dialog events into calls on a BaseActivity: the constructor fixes kind, and each invoke
 * casts the incoming bean to the type that kind expects.
 */
package unnamed

import com.bytedance.topgo.base.BaseActivity
import kotlin.Pair

/** Routes alert (0), logout dialog (1) and loading state (any other kind) events to [activity]. */
class ActivityDialogAction(val activity: BaseActivity, val kind: Int) : Function1<Any, Unit> {

    override fun invoke(bean: Any) {
        when (kind) {
            0 -> {
                // Kind 0 needs a String bean, or the cast throws ClassCastException.
                val loading = bean as String
                activity.showAlert(loading)
            }

            1 -> {
                val pair = bean as Pair<*, *>
                activity.showLogoutDialog(pair)
            }

            else -> {
                // True shows the loading dialog and false hides it.
                val loading = bean as Boolean
                if (loading) {
                    activity.showLoadingDialog()
                } else {
                    activity.hideLoadingDialog()
                }
            }
        }
    }
}
