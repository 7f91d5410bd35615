/*
 * Routes one callback value to a login screen action selected by kind. The actions start
 * third-party login, apply user info, handle login and auth responses, begin passkey login, and
 * show agreement info. Each kind expects its own type for obj, and a wrong type fails at the cast.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.ThirdPartyLoginInfoGroupBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.passkey.bean.BeginLoginResponseBean
import retrofit2.Response

final class LoginV2Handler(
    private val activity: LoginV2Activity,
    private val kind: Int
) : (Any?) -> Unit? {
    /**
     * Returns Unit on every path except kind 9, which returns null when the login config or its
     * third-party info is missing.
     */
    override fun invoke(obj: Any?): Unit? {
        when (kind) {
            0 -> {
                // A null bean does nothing for kinds 0 and 2.
                val thirdPartyLoginInfoGroupBean = obj as ThirdPartyLoginInfoGroupBean?
                if (thirdPartyLoginInfoGroupBean != null) {
                    activity.startThirdPartyLogin(
                        thirdPartyLoginInfoGroupBean.currentCodeVerifier, thirdPartyLoginInfoGroupBean.authInfo
                    )
                }
            }

            1 -> {
                activity.performUserInfo(obj as UserInfo?)
            }

            2 -> {
                var thirdPartyLoginInfoGroupBean = obj as ThirdPartyLoginInfoGroupBean?
                if (thirdPartyLoginInfoGroupBean != null) {
                    val authInfo = thirdPartyLoginInfoGroupBean.authInfo
                    activity.hideLoadingDialog()
                    // While the activity is not alive, showing third-party auth is deferred
                    // through postAction; otherwise it is shown at once.
                    if (!activity.isActivityAlive) {
                        activity.postAction(AgreementCallback(1, activity, authInfo, thirdPartyLoginInfoGroupBean)
                        )
                    } else {
                        LoginV2Activity.showThirdPartyAuth(activity, authInfo, thirdPartyLoginInfoGroupBean)
                    }
                }
            }

            3 -> {
                val baseResponse = obj as BaseResponse<*>?
                if (baseResponse != null) {
                    // Code 0 means success: a non-empty url is stored under "otp" before user info
                    // is fetched. Any other code hides the loading dialog and passes code,
                    // message, action and logoutReason on as an ActionError.
                    if (baseResponse.code == 0) {
                        if (!TextUtils.isEmpty((baseResponse.data as LoginResult).url)) {
                            AppConfig.getInstance().putString("otp", (baseResponse.data as LoginResult).url)
                        }
                        activity.getViewModel().getUserInfo()
                    } else {
                        activity.hideLoadingDialog()
                        activity.getViewModel().handleNetworkError(ActionError(baseResponse.code, baseResponse.message, baseResponse.action, baseResponse.logoutReason))
                    }
                }
            }

            4 -> {
                // Kinds 4 and 5 behave the same.
                activity.performAuthResultV2(obj as BaseResponse<*>?)
            }

            5 -> {
                activity.performAuthResultV2(obj as BaseResponse<*>?)
            }

            // Kind 6 casts to a non-null BeginLoginResponseBean, so a null value throws here. It
            // then starts passkey login with an empty list.
            6 -> {
                activity.getPasskeyViewModel().value.launchLogin(obj as BeginLoginResponseBean, emptyList(),
                    activity, activity::selectCredential, { CallbackDispatcher(22).invoke(it) })
            }

            7 -> {
                // Retrofit's body() is null for an unsuccessful response, so performAuthResultV2
                // can receive null here.
                activity.performAuthResultV2((obj as Response<BaseResponse<LoginResult>?>).body())
            }

            8 -> {
                // Kind 8 ignores obj and always passes null.
                activity.performAgreementInfo(null)
            }

            9 -> {
                activity.hideLoadingDialog()
                // Kind 9 first uses the token info held by the third-party login view model. If
                // that is null, it falls back to the login config's third-party info together with
                // the view model's current code verifier.
                var thirdPartyLoginInfoGroupBean = activity.mThirdLoginViewModel.larkTokenInfo2.value
                if (thirdPartyLoginInfoGroupBean != null) {
                    activity.startThirdPartyLogin(thirdPartyLoginInfoGroupBean.currentCodeVerifier, thirdPartyLoginInfoGroupBean.authInfo)
                } else {
                    // If the fallback data is missing, the method returns with the loading dialog
                    // already hidden and no login started.
                    val loginAllConfigBean = activity.getViewModel().loginAllConfig.value ?: return null
                    val auth = loginAllConfigBean.thirdPartyLoginInfo ?: return null
                    activity.startThirdPartyLogin(activity.mThirdLoginViewModel.currentCodeVerifier, auth)
                }
            }

            else -> {
                // Every other kind, including negative ones, treats obj as agreement info.
                activity.performAgreementInfo(obj as AgreementBean?)
            }
        }
        return Unit
    }
}
