/*
 * Passes a possibly null VpnAndTgwSettingResult to MainActivity.onRefreshSettingAndOtpTime when
 * invoked as a function value.
 */
package com.bytedance.topgo.activity

import unnamed.VpnAndTgwSettingResult

class RefreshSettingAndOtpTimeFunction(private val activity: MainActivity) : Function1<VpnAndTgwSettingResult?, Unit> {
    override fun invoke(result: VpnAndTgwSettingResult?) {
        activity.onRefreshSettingAndOtpTime(result)
    }
}
