/*
 * A view-model result handed to a screen, the screen chosen by kind. 14: safe mode's crash report
 * was answered (or failed): its loading dialog goes. Other screens add their kind here.
 */
package unnamed

import com.bytedance.topgo.safemode.SafeModeActivity

class ViewModelCallback(private val target: Any, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            14 -> (target as SafeModeActivity).hideLoadingDialog()
            else -> throw IllegalArgumentException("no ViewModelCallback kind $kind")
        }
    }
}
