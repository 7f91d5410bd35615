/*
 * Runs as a suspending MainActivity step, and the caller resumes only after fetchSetting has
 * returned on the IO dispatcher.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.base.vpn.ztna.ZtnaSettingManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches the ZTNA settings on the IO dispatcher
internal suspend fun MainActivity.loadDataStep() {
    withContext(Dispatchers.IO) {
        ZtnaSettingManager.getInstance().fetchSetting()
    }
}
