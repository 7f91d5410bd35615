/*
 * Reacts to a Wi-Fi certificate status for the fragment: status 0 leaves the screen unchanged,
 * while any other value marks the certificate as expired and moves the connect state to
 * STEP_CSR_CONFIG_NO.
 */
package unnamed

import com.bytedance.topgo.bean.WifiCertStatusBean
import com.bytedance.topgo.fragment.EmployeeWifiCertFragment
import com.bytedance.topgo.view.DrawableCenterTextView
import com.volcengine.corplink.R

class CertStatusHandler(private val fragment: EmployeeWifiCertFragment) : (WifiCertStatusBean) -> Unit {
    override fun invoke(status: WifiCertStatusBean) {
        SdkUtils.logInfo("EmployeeWifiCertFragment", "wifi cert is valid ${status.status}")
        if (status.status == 0) {
            return
        }
        // Only 1 and 2 change the tip text; any other nonzero status keeps the current text but
        // still reaches the state change below.
        when (status.status) {
            1 -> {
                (fragment.mBinding.certTips as DrawableCenterTextView).setText(fragment.getString(R.string.wifi_cert_expired_tips))
            }

            2 -> {
                (fragment.mBinding.certTips as DrawableCenterTextView).setText(fragment.getString(R.string.wifi_cert_info_wrong))
            }
        }
        fragment.certExpired = true
        fragment.setConnectState(EmployeeWifiCertFragment.CertConnectState.STEP_CSR_CONFIG_NO)
    }
}
