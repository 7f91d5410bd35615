/*
 * Background jobs enqueued with JobIntentService.enqueueWork. "loadSecurityCheckConfig" fetches
 * the tenant's security check configs and keeps them ("security_check_config") for the next check.
 */
package com.bytedance.topgo.service

import android.content.Intent
import androidx.core.app.JobIntentService
import unnamed.AppConfig
import unnamed.SdkUtils
import unnamed.SourceHolder

/**
 * Runs each enqueued intent on JobIntentService's worker thread, where blocking calls are allowed,
 * and picks the job by the intent's action; unknown actions are only logged. The security check
 * config is stored only when the answer has code 0 and data, so any other answer or error keeps
 * the previously stored config.
 */
class WorkService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        when (intent.action) {
            "loadSecurityCheckConfig" -> try {
                // blockingFirst waits for the request's first emission and rethrows its error into
                // the catch.
                val response = SourceHolder.defaultSource.service.getSecurityCheckConfig().blockingFirst()
                if (response.code == 0 && response.data != null) {
                    AppConfig.getInstance().putObject(response.data, "security_check_config")
                }
            } catch (e: Exception) {
                SdkUtils.logError(TAG, "failed to load the security check config", e)
            }
            else -> SdkUtils.logInfo(TAG, "unknown work ${intent.action}")
        }
    }

    companion object {
        private const val TAG = "WorkService"
    }
}
