/*
 * CrashRecordHolder's employee Wi-Fi account page role (its PermissionCallback for that page), on
 * its own: the shared CrashRecordHolder holds roles of screens not in the build yet. Once it
 * compiles, the page's two calls go back to it and this class goes. With the location permission
 * and location on, the page's SSID field is disabled, the connect button shows "connecting" and the
 * chosen network is joined with the account and password the server gave (API 30+: the system's
 * add-network screen; older: WifiConnectHelper). The client-marked anonymous identity
 * (CommonUtils.getClientMark, not written yet) is left unset.
 */
package unnamed

import android.os.Build
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.volcengine.corplink.R

class WifiPwdPermissionCallback(private val fragment: EmployeeWifiPwdFragment) : PermissionCallback {
    override fun onPermissionAllowed() {
        fragment.permissionDialog?.dismiss()
        val activity = fragment.activity ?: return
        if (!AppSupport.isGpsEnabled(activity)) {
            fragment.onLocationDisabled()
            return
        }
        val binding = fragment.mBinding
        fragment.forceDisabled = true
        fragment.setWifiNameStyle(binding.tvWifiName, fragment.forceDisabled)
        val button = binding.btnConnect
        button.startLoading()
        button.binding.message.text = fragment.getString(R.string.employee_wifi_connecting)
        val ssid = binding.tvWifiName.text.toString()
        val account = fragment.savedAccount
        val setting = BaseFragment.getEmployeeSetting()
        val password = setting?.decryptPassword
        try {
            if (ssid.isEmpty() || account.isNullOrEmpty() || password.isNullOrEmpty()) {
                fragment.forceDisabled = false
                fragment.setWifiNameStyle(binding.tvWifiName, fragment.forceDisabled)
                ToastUtils.show(R.string.connectedFail)
                button.stopLoading()
                return
            }
            val hidden = fragment.selectedSsid?.isHide ?: false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fragment.connectAndroidQ(password, ssid, account, setting.trustedServerNames, hidden, null)
                return
            }
            fragment.wifiConnector?.doConnect(
                ssid, account, password, "", "", false, fragment.resultHandler, setting.trustedServerNames, null, hidden
            )
        } catch (error: Throwable) {
            SdkUtils.logError("EmployeeWifiCertFragment", "wifi pwd connect error", error)
            fragment.forceDisabled = false
            fragment.setWifiNameStyle(binding.tvWifiName, fragment.forceDisabled)
            ToastUtils.show(R.string.connectedFail)
            button.stopLoading()
        }
    }

    override fun onPermissionDenied() {
        fragment.permissionDialog?.dismiss()
        fragment.onPermissionRefused()
    }
}
