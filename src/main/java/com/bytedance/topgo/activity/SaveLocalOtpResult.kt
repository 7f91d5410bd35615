/*
 * Returns the result of MainActivity.SaveOtp.saveOtp2Db; its callers run it on Dispatchers.IO.
 */
package com.bytedance.topgo.activity

internal fun saveLocalOtpResult(): Boolean {
    return MainActivity.SaveOtp.saveOtp2Db()
}
