/*
 * Saves the user info on the IO dispatcher, then navigates to the main screen on the main
 * dispatcher. Each withContext suspends until its block finishes, so navigation always follows a
 * completed save.
 */
package unnamed

import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveUserInfoCoroutine(userInfo: UserInfo, activity: LoginV2BaseActivity): Unit {
    // store the user info off the main thread, then continue on the main thread
    withContext(Dispatchers.IO) {
        AppConfig.getInstance()
        AppConfig.saveUserInfo(userInfo)
    }
    withContext(Dispatchers.Main) {
        DeepLinkRouter.navigateToMainAfterLogin(activity, true)
    }
}
