/*
 * The unit the user chose was taken: the sign-in screen opens again (now for that unit) and the
 * unit-choice screen closes.
 */
package unnamed

import com.bytedance.topgo.loginv2.activity.LoginChooseUnitActivity

class UnitSubmitResultObserver(private val activity: LoginChooseUnitActivity) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (value == true) {
            DeepLinkRouter.startLoginActivity(activity)
            activity.finish()
        }
    }
}
