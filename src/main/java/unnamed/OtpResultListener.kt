/*
 * HomeFragment's fragment-result listeners for the OTP verify dialog: kind 0 ("get_otp_verified")
 * shows the OTP codes, kind 1 ("get_otp_dismissed", closed without verifying) leaves them hidden.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.bytedance.topgo.fragment.HomeFragment

class OtpResultListener(val fragment: HomeFragment, val kind: Int) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (kind) {
            0 -> fragment.mBinding.layoutOtp.onOtpVerified()
            else -> SdkUtils.logInfo(fragment.logTag, "otp verify dismissed")
        }
    }
}
