package com.bytedance.topgo.bg

import android.app.Activity
import backend.StandInServer
import backend.WsRoutes
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.WebSocketManager

/**
 * J53: once the signed-in home screen has opened the server's websocket (MainActivity.onStart), the
 * app closes it when its last screen stops and opens it again while a screen is started
 * (BaseApplication's lifecycle callbacks drive WebSocketManager).
 */
@RunWith(RobolectricTestRunner::class)
class WebSocketLifecycleTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
    }

    @After
    fun stop() {
        val manager = WebSocketManager.getInstance()
        manager.autoReconnect = false
        manager.disconnect()
        server.stop()
    }

    @Test
    fun theSocketIsOpenWhileAScreenIsStartedAndClosedInTheBackground() {
        val sockets = WsRoutes.of(server)
        val home = Robolectric.buildActivity(Activity::class.java).setup()
        WebSocketManager.getInstance().connect() // as MainActivity.onStart does
        idleUntil("socket open") { sockets.connected("alice") }
        home.pause().stop()
        idleUntil("socket closed in the background") { !sockets.connected("alice") }

        val first = Robolectric.buildActivity(Activity::class.java).setup()
        Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        idleUntil("socket open again") { sockets.connected("alice") }
    }
}
