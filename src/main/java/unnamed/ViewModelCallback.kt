/*
 * A view-model result handed to a screen, the screen chosen by kind. 13: the CAS web page's sub-ticket request failed (logged; the page may ask again). 14: safe mode's crash report
 * was answered (or failed): its loading dialog goes. Other screens add their kind here.
 */
package unnamed

import com.bytedance.topgo.safemode.SafeModeActivity
import com.bytedance.topgo.xiaomi.MiWebViewActivity

class ViewModelCallback(private val target: Any, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            // The CAS web page's sub-ticket could not be made (the view model already told the user).
            13 -> {
                (target as MiWebViewActivity).subTgcRequested = false
                SdkUtils.logError("MiWebviewActivity", "generateSubTgc failed", result as? Throwable)
            }
            14 -> (target as SafeModeActivity).hideLoadingDialog()
            else -> throw IllegalArgumentException("no ViewModelCallback kind $kind")
        }
    }
}
