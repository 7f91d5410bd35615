/*
 * The employee Wi-Fi account page's two SwitchClickListener kinds (5: disconnect, or connect on
 * API 30+; 6: who to ask for the hidden password), with SwitchClickListener's arguments. The
 * shared SwitchClickListener names screens that are not in the build yet; once it compiles, the
 * page's two calls go back to it and this class goes.
 */
package unnamed

import android.os.Build
import android.view.View
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.LoadingButton
import com.volcengine.corplink.R

class WifiPwdSwitchClickListener(val kind: Int, val holder: Any, val payload: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 5) {
            val fragment = payload as EmployeeWifiPwdFragment
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                (holder as LoadingButton).startLoading()
                fragment.wifiConnector?.disconnect(fragment.mBinding.tvWifiName.text.toString(), fragment.refreshHandler)
            } else {
                fragment.connectEmployeeWifi()
            }
        } else {
            val fragment = holder as EmployeeWifiPwdFragment
            DialogUtils.showDialog(
                fragment.activity,
                fragment.getString(R.string.wifi_hide_password_tips, (payload as WifiSettingBean.EmployeeSetting).adminUserName),
                null, null
            )
        }
    }
}
