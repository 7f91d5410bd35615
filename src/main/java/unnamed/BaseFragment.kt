/*
 * Base of the app's fragments. It shows and hides the host screen's loading dialog, and carries
 * the Wi-Fi network picker the employee Wi-Fi screens share: the bottom sheet with the employee
 * SSIDs (built by WifiSsidDialogClickListener and kept here), the SSID picked in it, and the
 * employee Wi-Fi setting the server last sent (kept in AppConfig as "guest_wifi_setting").
 */
package unnamed

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.WifiSettingBean

open class BaseFragment : Fragment() {
    var bottomSheetDialog: DialogView? = null
    var bottomSheetBinding: LayoutBottomSheetBinding? = null
    /** The SSID picked in the bottom sheet, or the one the screen chose for the user. */
    var selectedSsid: WifiSettingBean.EmployeeSetting.SSID? = null

    /** The name the bottom sheet marks as current. */
    val currentSsid: String?
        get() = selectedSsid?.name

    fun showProgressDialog() {
        (activity as? BaseActivity)?.showLoadingDialog()
    }

    fun showProgressDialog(cancelable: Boolean) {
        (activity as? BaseActivity)?.showLoadingDialog(cancelable)
    }

    fun hideProgressDialog() {
        (activity as? BaseActivity)?.hideLoadingDialog()
    }

    /** An SSID was picked in the bottom sheet: it becomes the selection and the sheet closes. */
    open fun onSsidSelected(ssid: WifiSettingBean.EmployeeSetting.SSID?) {
        selectedSsid = ssid
        bottomSheetDialog?.dismiss()
    }

    /** The Wi-Fi name opens the picker only while it is not [disabled]; a disabled one is faded. */
    fun setWifiNameStyle(textView: TextView, disabled: Boolean) {
        textView.isEnabled = !disabled
        textView.alpha = if (disabled) 0.5f else 1f
    }

    companion object {
        @JvmStatic
        fun getEmployeeSetting(): WifiSettingBean.EmployeeSetting? =
            (AppConfig.getObject("guest_wifi_setting", null) as? WifiSettingBean)?.employeeSetting

        @JvmStatic
        fun wifiSsidList(): List<WifiSettingBean.EmployeeSetting.SSID>? = getEmployeeSetting()?.ssidList
    }
}
