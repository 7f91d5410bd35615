package com.bytedance.topgo.main

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import backend.StandInServer
import backend.TrustRoutes
import backend.WsRoutes
import com.bytedance.topgo.activity.FeedbackActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.AppConfig

/**
 * A notice the server pushes over the websocket of the signed-in home screen shows on the
 * home page, is acknowledged, and its button opens the screen its link names.
 */
@RunWith(RobolectricTestRunner::class)
class PushedNoticeTest {
    private lateinit var server: StandInServer
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        server = startSignedIn()
        // The company asks no device trust here: its banner would take the notice row's first place.
        TrustRoutes.of(server).needTrusted = false
        AppConfig.putBoolean("lgn", true)
    }

    @After
    fun stop() = closeAll(controllers, server)

    @Test
    fun pushedNoticeShowsAndOpensItsLink() {
        val main = startHome(Intent(Intent.ACTION_MAIN), controllers)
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
