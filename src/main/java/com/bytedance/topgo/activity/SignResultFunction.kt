/*
 * Exposes MainActivity.performSignResult as a function value so callers can hand over a string
 * result bean.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.CommonStringResultBean

class SignResultFunction(private val activity: MainActivity) : Function1<CommonStringResultBean, Unit> {
    override fun invoke(p1: CommonStringResultBean) {
        activity.performSignResult(p1)
    }
}
