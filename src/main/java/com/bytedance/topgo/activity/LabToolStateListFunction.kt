/*
 * Forwards a lab tool state list, possibly null, to MainActivity.performLabToolStateList as a
 * function value.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.LabToolStateBean

class LabToolStateListFunction(private val activity: MainActivity) : Function1<List<LabToolStateBean>?, Unit> {
    override fun invoke(list: List<LabToolStateBean>?) {
        activity.performLabToolStateList(list)
    }
}
