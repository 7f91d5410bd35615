package com.bytedance.topgo.main

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import backend.StandInServer
import backend.TrustRoutes
import backend.WsRoutes
import com.bytedance.topgo.activity.FeedbackActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.WebSocketManager

/**
 * A notice the server pushes over the websocket of the signed-in home screen shows on the
 * home page, is acknowledged, and its button opens the screen its link names.
 */
@RunWith(RobolectricTestRunner::class)
class PushedNoticeTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
        // The company asks no device trust here: its banner would take the notice row's first place.
        TrustRoutes.of(server).needTrusted = false
        AppConfig.putBoolean("lgn", true)
    }

    @After
    fun stop() {
        WebSocketManager.getInstance().autoReconnect = false
        WebSocketManager.getInstance().disconnect()
        server.stop()
    }

    @Test
    fun pushedNoticeShowsAndOpensItsLink() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val sockets = WsRoutes.of(server)
        idleUntil("socket open") { sockets.connected("alice") }
        idleUntil("home page") { main.getHomeFragmentOrNull()?.isResumed == true }

        val notice = mapOf("id" to "n1", "type" to "push", "content" to "Please send us your logs",
            "link" to "corplink://feedback", "link_title" to "Send")
        val id = sockets.send("alice", "notify_info", notice)
        idleUntil("acknowledged") { id in sockets.acks }
        val button = main.findViewById<TextView>(R.id.tv_perform)
        idleUntil("notice shown") { button.text.toString() == "Send" }
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
