package com.bytedance.topgo.main

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import backend.PushRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.FeedbackActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.push.MfrMessageActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.WebSocketManager
import unnamed.PushModule

/**
 * J52: when the server allows system push, the signed-in start registers with the push service,
 * reports the device token to the server, and a message the server sends to that token shows as a
 * notification whose tap opens the screen the message points to.
 */
@RunWith(RobolectricTestRunner::class)
class SystemPushTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
        AppConfig.putBoolean("lgn", true)
        PushRoutes.of(server).systemPushEnable = true
    }

    @After
    fun stop() {
        PushModule.pushInitHandler.initialized = false
        // the home screen opened the app-wide server websocket
        WebSocketManager.getInstance().autoReconnect = false
        WebSocketManager.getInstance().disconnect()
        server.stop()
    }

    /** The push token the app reported to the server (null until it has). */
    private fun reportedToken(): String? = server.state.reports.toList()
        .filter { it["kind"] == "/api/device/report" }
        .flatMap { (it["body"] as com.google.gson.JsonObject).getAsJsonArray("items") ?: com.google.gson.JsonArray() }
        .map { it.asJsonObject }
        .firstOrNull { it["key"].asString == "android_push_umeng_token" }?.get("value")?.asString

    @Test
    fun theTokenIsReportedAndAPushedMessageOpensWhatItPointsTo() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        idleUntil("push token reported") { reportedToken() != null }

        val message = mapOf("body" to mapOf("title" to "Logs", "text" to "Please send us your logs",
            "after_open" to "go_activity", "activity" to "corplink://feedback"))
        PushRoutes.of(server).send(reportedToken()!!, message)
        val notifications = shadowOf(RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        idleUntil("notification shown") { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals("Please send us your logs", shadowOf(notification).contentText)

        val tap = shadowOf(notification.contentIntent).savedIntent
        val opened = Robolectric.buildActivity(MfrMessageActivity::class.java, tap).setup().get()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(opened).nextStartedActivity.component!!.className)
    }
}
