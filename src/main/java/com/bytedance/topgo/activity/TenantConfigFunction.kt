/*
 * Adapts MainActivity.performTenantConfig into a Kotlin function value, passing a possibly null
 * bean straight through.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.TenantConfigBean

class TenantConfigFunction(private val activity: MainActivity) : Function1<TenantConfigBean?, Unit> {
    override fun invoke(bean: TenantConfigBean?) {
        activity.performTenantConfig(bean)
    }
}
