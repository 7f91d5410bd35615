/*
 * Forwards a knock response, which may be null, to MainActivity.performSpaAuth as a function
 * value.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.protobuf.KnockBean

class SpaAuthFunction(private val activity: MainActivity) : Function1<KnockBean.response?, Unit> {
    override fun invoke(response: KnockBean.response?) {
        activity.performSpaAuth(response)
    }
}
