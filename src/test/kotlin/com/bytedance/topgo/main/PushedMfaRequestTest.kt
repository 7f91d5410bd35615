package com.bytedance.topgo.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.AcctRoutes
import backend.StandInServer
import backend.WsRoutes
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.MfaPushConfirmActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import unnamed.AppConfig

/**
 * A sign-in approval request the server pushes over the websocket of the signed-in home screen
 * opens its approval screen at once, where it is approved or rejected at the server.
 */
@RunWith(RobolectricTestRunner::class)
class PushedMfaRequestTest {
    private lateinit var server: StandInServer
    /**
     * Filled in start order by startHome and openedScreen; closeAll relies on that order to close
     * the newest screen first.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        server = startSignedIn()
        AppConfig.putBoolean("lgn", true)
    }

    @After
    fun stop() = closeAll(controllers, server)

    /** The home started, its socket open and the requests pending at the start asked for. */
    private fun homeListening(): Pair<MainActivity, WsRoutes.State> {
        val main = startHome(Intent(Intent.ACTION_MAIN), controllers)
        val sockets = WsRoutes.of(server)
        idleUntil("socket open") { sockets.connected("alice") }
        // Waiting for mfaPushInfo makes sure the start-up request for pending items has answered
        // before the test pushes its own.
        idleUntil("pending requests asked for at the start") { main.mMfaPushViewModel.mfaPushInfo.value != null }
        return main to sockets
    }

    @Test
    fun aPushedRequestOpensItsScreenToApproveOrReject() {
        val (main, sockets) = homeListening()

        // Each round pairs a button id with the answer the server should record, and raises a
        // fresh push so the two answers stay apart.
        for ((button, answer) in listOf(R.id.btn_confirm to "confirm", R.id.btn_cancel to "cancel")) {
            val push = AcctRoutes.of(server).raisePush("alice", "login", "Sign in on a new computer", "Alice's laptop", "127.0.0.1", 120)
            val id = sockets.send("alice", "push_mfa", mapOf("message_id" to push.messageId, "expired_at" to push.expiredAt,
                "scene" to push.scene, "title" to push.title, "source_device_name" to push.device, "source_ip" to push.ip))
            // send returns the socket message id; the test waits until the app has acknowledged
            // that id.
            idleUntil("acknowledged") { id in sockets.acks }
            // openedScreen polls the home's started activities until one names this class, then
            // builds it.
            val screen = openedScreen(main, MfaPushConfirmActivity::class.java, controllers)
            screen.findViewById<android.view.View>(button).performClick()
            idleUntil("answered") { push.answer != null }
            assertEquals(answer, push.answer)
        }
    }

    @Test
    fun aNewerPushOnTheOpenScreenShowsItsDeviceAndKeepsItsOwnDeadline() {
        val (main, sockets) = homeListening()

        // a request that expires in a minute and names no device
        val first = AcctRoutes.of(server).raisePush("alice", "login", "Sign in on a new computer", null, "127.0.0.1", 60)
        // No source_device_name is sent, so this first request has no device to show.
        sockets.send("alice", "push_mfa", mapOf("message_id" to first.messageId, "expired_at" to first.expiredAt,
            "scene" to first.scene, "title" to first.title, "source_ip" to first.ip))
        val screen = openedScreen(main, MfaPushConfirmActivity::class.java, controllers)
        // controllers holds ActivityController<*>; its last entry is the one openedScreen just
        // added for this screen.
        @Suppress("UNCHECKED_CAST")
        val controller = controllers.last() as ActivityController<MfaPushConfirmActivity>

        // a newer request with no deadline reaches the screen still on top
        val second = AcctRoutes.of(server).raisePush("alice", "login", "Sign in on a new computer", "Alice's laptop", "127.0.0.1", 60)
        // expired_at is 0 here: the newer request brings no deadline of its own.
        sockets.send("alice", "push_mfa", mapOf("message_id" to second.messageId, "expired_at" to 0,
            "scene" to second.scene, "title" to second.title, "source_device_name" to second.device, "source_ip" to second.ip))
        var next: Intent? = null
        // The home starts a new intent for the newer request; the test captures it inside the
        // lambda.
        idleUntil("the newer request") { next = shadowOf(main).nextStartedActivity; next != null }
        // The captured intent goes to the screen already on top through newIntent, and no second
        // screen is built.
        controller.newIntent(next)

        val device = screen.findViewById<TextView>(R.id.tv_device)
        assertEquals(View.VISIBLE, device.visibility)
        // The device now shown comes from the newer request, since the first one named none.
        assertEquals("Alice's laptop", device.text.toString())
        // Advances the main looper 61 seconds, one second past the first request's 60-second
        // expiry, and the screen must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertFalse(screen.isFinishing)
    }
}
