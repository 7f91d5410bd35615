/*
 * Refreshes the home fragment's OTP layout, and does nothing when mHomeFragment is null.
 */
package com.bytedance.topgo.activity

internal fun MainActivity.refreshHomeOtpStep() {
    getHomeFragmentOrNull()?.refreshOtpLayout()
}
