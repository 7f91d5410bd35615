/*
 * Saves user info on Dispatchers.IO, logs the Boolean result, and passes it to an optional
 * callback, with false on failure.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ValueCallback
import unnamed.SdkUtils

internal suspend fun saveUserInfo(
    callback: ValueCallback<Boolean?>?,
    info: UserInfo,
    platform: String?,
) {
    try {
        val result =
            withContext(Dispatchers.IO) {
                saveUserInfoResult(info, platform)
            }
        SdkUtils.logInfo("MainActivity", "saveUserInfo result=$result")
        // The callback runs on the caller's dispatcher, not switched to Main; a null callback just
        // skips reporting.
        callback?.onResult(result)
    } catch (e: Exception) {
        SdkUtils.logError("MainActivity", "[-] failed to save user info", e)
        callback?.onResult(false)
    }
}
