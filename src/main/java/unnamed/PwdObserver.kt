/*
 * The employee Wi-Fi account page's view model observers: kind 0 the employee setting, 1 the
 * setting after a password reset, 2 the reset's answer.
 */
package unnamed

import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.bytedance.topgo.network.BaseResponse
import com.volcengine.corplink.R

/**
 * Each kind casts value to its own type, so a value of another type throws ClassCastException.
 */
class PwdObserver(private val fragment: EmployeeWifiPwdFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> fragment.bindSetting(value as WifiSettingBean.EmployeeSetting?)
            1 -> {
                // Kind 1 stores the whole setting under "guest_wifi_setting" before binding its
                // employee part; a null setting still goes to putObject and binds null.
                val setting = value as WifiSettingBean?
                AppConfig.getInstance().putObject(setting, "guest_wifi_setting")
                fragment.bindSetting(setting?.employeeSetting)
            }
            else -> {
                val response = value as BaseResponse<*>?
                if (response?.code == 0) {
                    ToastUtils.show(0, fragment.getString(R.string.wired_reset_password_success))
                    fragment.employeeViewModel.refreshPassword()
                } else {
                    fragment.employeeViewModel.handleCommonMessage(response)
                }
            }
        }
    }
}
