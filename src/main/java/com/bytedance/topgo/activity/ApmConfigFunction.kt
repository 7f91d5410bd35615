/*
 * Wraps MainActivity.performApmConfigInfo as a function value, forwarding a possibly null APM
 * config bean.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.ApmConfigBean

class ApmConfigFunction(private val activity: MainActivity) : Function1<ApmConfigBean?, Unit> {
    override fun invoke(apmConfigBean: ApmConfigBean?) {
        activity.performApmConfigInfo(apmConfigBean)
    }
}
