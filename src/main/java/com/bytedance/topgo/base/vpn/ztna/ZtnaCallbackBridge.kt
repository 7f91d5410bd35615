/*
 * Moves TGW callbacks from any thread onto the main looper and republishes them as EventBus
 * events. Each posted task calls isCurrent only when it runs, so an update queued before its
 * source is replaced gets dropped. A status update with disconnect set publishes two events in
 * order: first the status event, then a VpnConFailEvent.
 */
package com.bytedance.topgo.base.vpn.ztna

import android.os.Handler
import android.os.Looper

import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.bean.ZtnaConnStatusBean
import com.bytedance.topgo.event.VpnConFailEvent

import org.greenrobot.eventbus.EventBus
import unnamed.SdkUtils
import unnamed.ZtnaConnectionStatusEvent

/**
 * Bridges TGW SDK callbacks onto the main thread and forwards them as EventBus events.
 */
internal object ZtnaCallbackBridge {
    private const val TAG = "ZtnaCallbackBridge"
    /**
     * Posting to this handler is how every callback reaches the main thread, whatever thread it
     * started on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Publish a connection-status update on the main thread if [isCurrent] still accepts it.
     *
     * @param disconnect when true, also posts a [VpnConFailEvent] carrying the status reason.
     */
    fun postConnStatus(
        statusCode: Int,
        status: ZtnaConnStatusBean,
        disconnect: Boolean,
        nativeGeneration: Long = 0L,
        isCurrent: () -> Boolean
    ) {
        mainHandler.post {
            // This is checked when the task runs on the main thread, not when it was posted.
            val accepted = isCurrent()
            SdkUtils.logInfo(
                TAG,
                " (ztna) [ZTNA][disposition] callback.deliver code=$statusCode " +
                    "generation=$nativeGeneration disconnected=$disconnect accepted=$accepted"
            )
            // A rejected update still shows in the log line above with accepted=false.
            if (!accepted) return@post
            EventBus.getDefault().post(
                ZtnaConnectionStatusEvent(statusCode, status, disconnect)
            )
            if (disconnect) {
                EventBus.getDefault().post(
                    VpnConFailEvent(
                        ConnStatus.ConnStatusOther,
                        statusCode,
                        status.reason
                    )
                )
            }
        }
    }

    fun postDisconnect(
        code: Int,
        msg: String,
        isCurrent: () -> Boolean = { true }
    ) {
        // This is logged at once on the calling thread, even if the event is later dropped.
        SdkUtils.logInfo(TAG, " (ztna) postDisconnect code=$code msg=$msg")
        mainHandler.post {
            // With the default isCurrent the event is always delivered.
            if (!isCurrent()) return@post
            EventBus.getDefault().post(
                VpnConFailEvent(
                    ConnStatus.ConnStatusOther,
                    code,
                    msg
                )
            )
        }
    }
}
