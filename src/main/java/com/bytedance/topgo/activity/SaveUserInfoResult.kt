/*
 * Stores the user info, and the platform only when one is given, then saves the OTP and returns
 * that save's result.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.UserInfo
import unnamed.AppConfig

internal fun saveUserInfoResult(
    info: UserInfo,
    platform: String?,
): Boolean {
    AppConfig.getInstance().saveUserInfo(info)
    if (platform != null) {
        AppConfig.getInstance().putString("platform", platform)
    }
    return MainActivity.SaveOtp.saveOtp2Db()
}
