/*
 * Runs one internal IP report and books the next run. Each start command fires
 * InternalIpReporter.report on an IO coroutine when TopGoHost.onlineHost is not empty, then arms a
 * wakeup alarm that broadcasts to ReportInternalIpReceiver five minutes later. The coroutine lives
 * in GlobalScope, so it is not tied to the service's lifetime.
 */
package com.bytedance.topgo.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import com.bytedance.topgo.network.TopGoHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.SdkUtils

class ReportInternalIpService : Service() {
    private val tag = "ReportInternalIpService"

    private val reporter by lazy { InternalIpReporter() }

    /**
     * 1000 × 60 × 5 = 300,000 ms, added to elapsed realtime below.
     */
    private val intervalMillis = 1000 * 60 * 5 // 5分钟

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        SdkUtils.logInfo(tag, "reportInternalIp start ")
        if (!TextUtils.isEmpty(TopGoHost.getOnlineHost())) {
            //在线地址存在时，执行上传
            GlobalScope.launch (Dispatchers.IO) {
                reporter.report()
            }
        }

        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager

        //创建一个闹钟，到时发送广播
        val triggerElapsed = SystemClock.elapsedRealtime() + intervalMillis

        val intent = Intent(this, ReportInternalIpReceiver::class.java)
        // A fixed request code and an identical intent give the same PendingIntent on every start,
        // so each start moves the pending alarm rather than adding another.
        val pi =
            PendingIntent.getBroadcast(this, DEFAULT_VALUE, intent, PendingIntent.FLAG_IMMUTABLE)

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerElapsed, pi)
        // Both calls share pi, so this exact, idle-permitted alarm replaces the one set just
        // above.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            triggerElapsed,
            pi
        )

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
