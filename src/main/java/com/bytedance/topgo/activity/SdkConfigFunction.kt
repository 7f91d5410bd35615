/*
 * Wraps MainActivity.performSdkConfigInfo as a function value, forwarding even a null bean
 * unchanged.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.SdkConfigBean

class SdkConfigFunction(private val activity: MainActivity) : Function1<SdkConfigBean?, Unit> {
    override fun invoke(bean: SdkConfigBean?) {
        activity.performSdkConfigInfo(bean)
    }
}
