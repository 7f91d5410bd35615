/*
 * Forwards a possibly null flag result list to MainActivity.performFlagResultConfig through a held
 * activity reference.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.FlagResultListBean

class FlagResultConfigFunction(private val activity: MainActivity) : Function1<FlagResultListBean?, Unit> {
    override fun invoke(bean: FlagResultListBean?) {
        activity.performFlagResultConfig(bean)
    }
}
