/** The unit row of the sign-in screen (kind 0): opens the unit choice for another unit. */
package unnamed

import android.content.Intent
import android.view.View
import com.bytedance.topgo.loginv2.activity.LoginChooseUnitActivity
import com.bytedance.topgo.loginv2.activity.LoginV2Activity

class LoginUnitClickListener(private val activity: LoginV2Activity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val unitInfo = activity.getViewModel().loginAllConfig.value?.unitSettingInfo ?: return
        val intent = Intent(activity, LoginChooseUnitActivity::class.java)
        intent.putExtra("unit_info", unitInfo)
        activity.startActivity(intent)
    }
}
