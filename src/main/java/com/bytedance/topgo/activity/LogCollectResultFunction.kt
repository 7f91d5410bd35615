/*
 * Forwards a possibly null upload log result to MainActivity.performLogCollectResult when invoked
 * as a function value.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.UploadLogResultBean

class LogCollectResultFunction(private val activity: MainActivity) : Function1<UploadLogResultBean?, Unit> {
    override fun invoke(bean: UploadLogResultBean?) {
        activity.performLogCollectResult(bean)
    }
}
