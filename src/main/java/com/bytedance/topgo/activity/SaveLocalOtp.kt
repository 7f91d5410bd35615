/*
 * Saves the OTP in the background and always answers the callback, with false when anything
 * throws.
 */
package com.bytedance.topgo.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ValueCallback
import unnamed.SdkUtils

// Saves the OTP on the IO dispatcher, then reports the result on the main thread.
internal suspend fun saveLocalOtp(callback: ValueCallback<Boolean>) {
    try {
        val result =
            withContext(Dispatchers.IO) {
                saveLocalOtpResult()
            }
        withContext(Dispatchers.Main) {
            notifySaveLocalOtpResult(callback, result)
        }
    } catch (e: Exception) {
        // Exceptions from either step land here; false is then delivered on the caller's
        // dispatcher, not forced to Main.
        SdkUtils.logError("MainActivity", "[-] failed to response user info", e)
        callback.onResult(false)
    }
}
