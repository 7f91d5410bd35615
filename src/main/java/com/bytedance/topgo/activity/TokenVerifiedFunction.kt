/*
 * Passes a non-null WifiScanResultBean to MainActivity.onTokenVerified when invoked as a function
 * value.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.WifiScanResultBean

class TokenVerifiedFunction(private val activity: MainActivity) : Function1<WifiScanResultBean, Unit> {
    override fun invoke(p1: WifiScanResultBean) {
        activity.onTokenVerified(p1)
    }
}
