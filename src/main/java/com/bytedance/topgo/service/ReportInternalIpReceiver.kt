/*
 * The alarm ReportInternalIpService sets for its next run: starts the service again, which reports
 * the internal IP and sets the following alarm.
 */
package com.bytedance.topgo.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.SdkUtils

class ReportInternalIpReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            context.startService(Intent(context, ReportInternalIpService::class.java))
        } catch (e: Exception) {
            // a background app may not start services (Android 8+); the next start of the app does
            SdkUtils.logError("ReportInternalIpService", "failed to start the report", e)
        }
    }
}
