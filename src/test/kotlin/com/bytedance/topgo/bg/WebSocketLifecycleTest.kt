package com.bytedance.topgo.bg

import android.app.Activity
import backend.StandInServer
import backend.WsRoutes
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * J53: the app keeps the server's websocket open while one of its screens is started and closes it
 * when the last one stops (BaseApplication's lifecycle callbacks drive WebSocketManager).
 */
@RunWith(RobolectricTestRunner::class)
class WebSocketLifecycleTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
        TopGoApplication.instance.webSocketEnabled = true
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun theSocketIsOpenWhileAScreenIsStartedAndClosedInTheBackground() {
        val sockets = WsRoutes.of(server)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        idleUntil("socket open") { sockets.connected("alice") }
        second.pause().stop()
        idleUntil("socket closed") { !sockets.connected("alice") }
    }
}
