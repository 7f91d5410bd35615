/*
 * Routes login-screen events by caseIndex, mostly to static handlers or view models on the
 * activity. Case 1 shows a loading dialog and then refreshes third-party login info with a case-9
 * activity callback. Cases 6 and 7 read p1 as an auth order or as an (index, agreed) pair. Any
 * index outside 0 to 7 goes to the token handler.
 */
package unnamed

import com.bytedance.topgo.bean.LoginAuthOrder
import com.bytedance.topgo.loginv2.activity.LoginV2Activity

class LoginV2Callback(
    val activity: LoginV2Activity,
    val caseIndex: Int
) : ValueCallback<Any?> {
    override fun onResult(p1: Any?) {
        when (caseIndex) {
            0 -> LoginV2Activity.handleLoginEvent(activity)
            1 -> {
                activity.showLoadingDialog()
                activity.mThirdLoginViewModel.refreshThirdPartyLoginInfo { LoginV2Handler(activity, 9).invoke(it) }
            }
            2 -> LoginV2Activity.handleAccountEvent(activity)
            3 -> LoginV2Activity.handleDeviceEvent(activity)
            4 -> activity.passkeyViewModelLazy.value.beginLogin()
            5 -> LoginV2Activity.handleSessionEvent(activity)
            6 -> activity.handleAuthOrder(p1 as LoginAuthOrder)
            7 -> {
                val pair = p1 as Pair<Number, Boolean>
                val mCurrentAgreementBean = activity.mAgreementViewmodel.mCurrentAgreementBean
                // If there is no current agreement bean or no item at that index, the chain yields
                // null and nothing is changed.
                mCurrentAgreementBean?.safeGetAgreementItem(pair.first.toInt())?.let {
                    it.isAgreed = pair.second
                }
            }
            else -> LoginV2Activity.handleTokenEvent(activity)
        }
    }
}
