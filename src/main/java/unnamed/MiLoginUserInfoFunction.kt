/*
 * Bound callable for MiLoginActivity.performUserInfo: it passes the UserInfo to
 * MainActivity.SaveOtp.saveUserInfo with a null second argument and finishes the activity from the
 * completion lambda.
 */
package unnamed

import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.xiaomi.MiLoginActivity

import kotlin.jvm.internal.FunctionReferenceImpl

class MiLoginUserInfoFunction(activity: Any?) : FunctionReferenceImpl(
    1, activity, MiLoginActivity::class.java, "performUserInfo",
    "performUserInfo(Lcom/bytedance/topgo/bean/UserInfo;)V", 0
), Function1<UserInfo, Any?> {

    override fun invoke(p0: UserInfo) {
        val miLoginActivity = receiver as MiLoginActivity
        MainActivity.SaveOtp.saveUserInfo(p0, null) { miLoginActivity.finish() }
    }
}
