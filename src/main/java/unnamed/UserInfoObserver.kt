/*
 * The user's details on the set-password page, fetched again after the new password was set:
 * the user goes on to the agreements and the home screen.
 */
package unnamed

import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.fragment.LoginPasswordSetFragment

class UserInfoObserver(private val fragment: LoginPasswordSetFragment) : (Any?) -> Unit {
    private var seen: Any? = fragment.viewModel.userInfo.value

    override fun invoke(value: Any?) {
        // the details loaded before the page opened are not the answer to the password change
        if (value === seen) return
        seen = value
        (value as UserInfo?)?.let { fragment.signInWithUserInfo(it) }
    }
}
