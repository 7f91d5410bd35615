/*
 * An error callback of a request started from a sign-in screen, kind naming the place: 6 the
 * third-party sign-in page's refresh of its login info after the agreement was signed
 * (MultiCallback 6): the loading dialog shown before the refresh goes away and the failure is
 * logged with the platform that was being bound.
 */
package unnamed

import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.loginv2.activity.LoginV2Activity

class DispatchCallback(
    private val kind: Int,
    private val host: Any,
    private val payload: Any?,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        when (kind) {
            6 -> {
                val activity = host as LoginV2Activity
                activity.hideLoadingDialog()
                val bean = payload as ThirdPartyLoginInfoBean?
                SdkUtils.logError(activity.activityTag, "refresh login info failed, platform=${bean?.alias}", error)
            }
        }
    }
}
