/*
 * Passes an integer certificate result to MainActivity.performApplyCertResult as a function value.
 */
package com.bytedance.topgo.activity

class ApplyCertResultFunction(private val activity: MainActivity) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        activity.performApplyCertResult(p1)
    }
}
