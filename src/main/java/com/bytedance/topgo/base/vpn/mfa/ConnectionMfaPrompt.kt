/*
 * Shows a minimal-importance notification asking the user to open the app while a connection MFA
 * request is pending and the host is hidden, and cancels it otherwise. Both synchronized setters
 * store their value and then call render, which works out the notification from the current
 * request id and visibility. notifiedRequestId remembers which request was already posted, so
 * repeated calls don't notify again.
 */
package com.bytedance.topgo.base.vpn.mfa

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.MainActivity
import com.volcengine.corplink.R

object ConnectionMfaPrompt {
    private const val NOTIFICATION_ID = 113
    private const val CHANNEL_ID = "vpn_channel_id1"
    private var requestId: String? = null
    /**
     * This is cleared on cancel, so the same request is posted again once the host becomes hidden.
     */
    private var notifiedRequestId: String? = null
    private var hostVisible = false

    @Synchronized
    fun setHostVisible(hostVisible: Boolean) {
        this.hostVisible = hostVisible
        render()
    }

    @Synchronized
    fun update(requestId: String?) {
        this.requestId = requestId
        render()
    }

    /**
     * It is only called from the synchronized setters, so the fields are read and written under
     * the object's lock.
     */
    private fun render() {
        val context = TopGoApplication.appContext
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val pendingRequestId = requestId
        if (hostVisible || pendingRequestId == null) {
            manager.cancel(NOTIFICATION_ID)
            notifiedRequestId = null
            return
        }
        // Skips rebuilding when this request is already posted, for example when update is called
        // twice with the same id.
        if (notifiedRequestId == pendingRequestId) return

        // Notification channels exist only from API 26 onward; the channel is created once and
        // then reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            manager.getNotificationChannel(CHANNEL_ID) == null
        ) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.vpn_mfa_required_title),
                    NotificationManager.IMPORTANCE_MIN,
                )
            )
        }
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "com.bytedance.topgo.RESUME_CONNECTION_MFA"
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // The request code equals the notification id, so each render reuses one pending intent
        // and updates it in place.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.vpn_mfa_required_title))
            .setContentText(context.getString(R.string.vpn_mfa_open_app))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .build()
        // If posting is refused, notifiedRequestId is left unchanged, so a later render tries
        // again.
        try {
            manager.notify(NOTIFICATION_ID, notification)
            notifiedRequestId = pendingRequestId
        } catch (_: SecurityException) {
        }
    }
}
