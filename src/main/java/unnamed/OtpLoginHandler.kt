/*
 * Handles a login result by storing the OTP URL, computing and saving the offset between server
 * time and the local clock, then saving the OTP locally with a callback.
 */
package unnamed

import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.xiaomi.MiLoginActivity
import com.tencent.mmkv.MMKV

class OtpLoginHandler(private val fragment: MiLoginActivity) : (LoginResult) -> Unit {
    override fun invoke(loginResult: LoginResult) {
        AppConfig.getInstance().putString("otp", loginResult.url)
        // The timestamp is in seconds and is scaled to milliseconds; for example, 1000 s against a
        // local 999500 ms gives a difference of 500.
        OtpGenerator.timeDiff = loginResult.timestamp * 1000L - System.currentTimeMillis()
        MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).encode("otp_time_diff", OtpGenerator.timeDiff)
        MainActivity.SaveOtp.saveLocalOtp(UserInfoSaveCallback(fragment, 0))
    }
}
