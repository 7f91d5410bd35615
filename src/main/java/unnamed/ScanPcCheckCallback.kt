/*
 * Answers of the phone's sign-in by scanning a computer's code, for LoginV2ScanPCResultActivity:
 * kind 0 the scan (its token starts the polling), kind 1 a poll ("success" finishes the sign-in
 * with the answer's next step, "cancel" shows the refusal, "waiting" keeps polling). A failure
 * stops the polling and shows why.
 */
package unnamed

import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.TokenBean
import com.bytedance.topgo.loginv2.activity.LoginV2ScanPCResultActivity
import com.bytedance.topgo.network.error.ActionError
import com.volcengine.corplink.R

class ScanPcCheckCallback(val activity: LoginV2ScanPCResultActivity, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (value is Throwable) {
            val message = (value as? ActionError)?.errorMessage
            activity.showFailure(if (message.isNullOrEmpty()) activity.getString(R.string.login_v2_scan_pc_failed) else message)
            return
        }
        when (kind) {
            0 -> activity.scanToken = (value as TokenBean?)?.token
            else -> {
                val result = value as LoginV2Result?
                when (result?.result) {
                    "success" -> activity.onConfirmed(result)
                    "cancel" -> activity.showFailure(activity.getString(R.string.login_v2_scan_pc_canceled))
                }
            }
        }
    }
}
