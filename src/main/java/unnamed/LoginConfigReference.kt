/*
 * Handles the result of fetching the combined login configuration for the login screen. It is a
 * function reference bound to a LoginV2Activity receiver, so invoke casts the receiver back and
 * drives that activity directly. It handles the unit choice first, which may redirect to a unit
 * picker. Next it handles a login-setting error, which always ends the call. Only then does it
 * publish the login settings and the third-party login info to the activity's view models.
 */
package unnamed

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.LoginError404Activity
import com.bytedance.topgo.bean.LoginAllConfigBean
import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.loginv2.activity.LoginChooseUnitActivity
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import kotlin.jvm.internal.FunctionReferenceImpl
import retrofit2.HttpException

class LoginConfigReference(activity: Any) : FunctionReferenceImpl(1, activity, LoginV2Activity::class.java, "performLoginConfig", "performLoginConfig(Lcom/bytedance/topgo/bean/LoginAllConfigBean;)V", 0),
    Function1<LoginAllConfigBean?, Any?> {
    override fun invoke(loginAllConfigBean: LoginAllConfigBean?) {
        // The receiver is the object given to the constructor; the cast throws ClassCastException
        // if it is not a LoginV2Activity.
        val self = (this.receiver as LoginV2Activity)
        // Serializing happens before the null check, so a null config is still logged, as the text
        // "null".
        val json = TopGoApplication.getGson().toJson(loginAllConfigBean)
        SdkUtils.logInfo(self.logTag, "performLoginConfig :$json")
        if (loginAllConfigBean == null) {
            return
        }
        val unitSettingInfo = loginAllConfigBean.unitSettingInfo
        if (unitSettingInfo != null) {
            if (UnitGroupBean.UNIT_SELECT_TYPE_NONE == unitSettingInfo.unitSelectType) {
                AppConfig.getInstance()
                // Clearing to an empty string makes the TextUtils.isEmpty check below treat the
                // unit as not chosen on a later config.
                AppConfig.putString("selected_unit", "")
            } else {
                self.binding.unitLayout.visibility = View.VISIBLE
                self.binding.unitDivider.visibility = View.VISIBLE
                self.binding.unitLayout.setOnClickListener(LoginUnitClickListener(self, 0))
                AppConfig.getInstance()
                val selectedUnit = AppConfig.getString("selected_unit")
                // without a usable default unit and no saved choice, the user has to pick one
                if ((unitSettingInfo.useDefaultUnit != true
                            || unitSettingInfo.defaultUnitDetail == null)
                    && TextUtils.isEmpty(selectedUnit)
                ) {
                    val collection = unitSettingInfo.unitDetailList
                    // The redirect happens only when there is at least one unit; with a null or
                    // empty list the screen stays and the unit row remains visible.
                    if (collection != null && collection.isNotEmpty()) {
                        val intent = Intent(self, LoginChooseUnitActivity::class.java)
                        intent.putExtra("unit_info", unitSettingInfo)
                        self.startActivity(intent)
                        // The return after finish skips the error and settings handling below on
                        // the finishing activity.
                        self.finish()
                        return
                    }
                }
            }
        }
        val error = loginAllConfigBean.loginSettingError
        if (error != null) {
            // Only an HTTP 404 goes to the dedicated screen; any other error is passed to the view
            // model and the error view, and the return skips publishing settings.
            if (error is HttpException) {
                if (error.code() == 404) {
                    self.startActivity(Intent(self, LoginError404Activity::class.java))
                    self.finish()
                    return
                }
            }
            self.getLoginViewModel().handleNetworkError(error, true)
            self.showLoginSettingError()
            return
        }
        // Assigned even when loginSettingInfo is null, so observers receive null.
        self.getLoginViewModel().mLoginSettingData.value = loginAllConfigBean.loginSettingInfo
        val loginSettingInfo = loginAllConfigBean.loginSettingInfo
        if (loginSettingInfo != null) {
            AppConfig.getInstance()
            val loginVersion = loginSettingInfo.loginVersion
            AppConfig.putString("login_version", loginVersion)
        }
        val thirdPartyLoginInfoError = loginAllConfigBean.thirdPartyLoginInfoError
        if (thirdPartyLoginInfoError != null) {
            // A third-party error does not stop the flow; the info, possibly null, is still
            // published and shown.
            self.getLoginViewModel().handleNetworkError(thirdPartyLoginInfoError, true)
        }
        self.mThirdLoginViewModel.thirdLoginInfo.value = loginAllConfigBean.thirdPartyLoginInfo
        self.showThirdPartyLogin(loginAllConfigBean.thirdPartyLoginInfo)
    }
}
