/*
 * Handles a Retrofit response for the passkey MFA screen in one of two modes chosen by kind. Mode
 * 0 takes a begin-login bean and, while the fragment is still attached to an activity, hands it to
 * the view model's launchVerify. Any other kind treats the body as a login result: a code of 0
 * sends the data to the fragment, and any other code goes to the view model's network error
 * handling.
 */
package unnamed

import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaPasskeyFragment
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.passkey.bean.BeginLoginResponseBean
import retrofit2.Response

class MfaPasskeyResponseHandler(
    private val fragment: LoginV2MfaPasskeyFragment,
    private val kind: Int,
) : Function1<Response<*>, Unit> {
    override fun invoke(response: Response<*>) {
        when (kind) {
            0 -> {
                val bean = response.body() as BeginLoginResponseBean? ?: return
                val activity = fragment.activity ?: return
                fragment.viewModelLazy.value.launchVerify(bean, emptyList(), activity, { CallbackDispatcher(23).invoke(it) })
            }

            else -> {
                // The dialog is hidden before any body check, so it also closes when the body is
                // null.
                fragment.hideProgressDialog()
                val body = response.body() as BaseResponse<*>? ?: return
                if (body.code == 0) {
                    val result = body.data as LoginV2Result? ?: return
                    fragment.onLoginResult("", result)
                } else {
                    fragment.viewModelLazy.value.handleNetworkError(
                        ActionError(
                            body.code,
                            body.message,
                            body.action,
                            body.logoutReason
                        )
                    )
                }
            }
        }
    }
}
