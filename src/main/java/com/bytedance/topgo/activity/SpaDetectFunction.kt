/*
 * Lets a non-null knock response be passed to MainActivity.performSpaDetect as a function value.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.protobuf.KnockBean

class SpaDetectFunction(private val activity: MainActivity) : Function1<KnockBean.response, Unit> {
    override fun invoke(p1: KnockBean.response) {
        activity.performSpaDetect(p1)
    }
}
