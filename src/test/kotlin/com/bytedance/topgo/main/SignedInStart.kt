package com.bytedance.topgo.main

import android.app.Activity
import android.content.Intent
import backend.StandInServer
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.trust.idleUntil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.WebSocketManager

/**
 * The signed-in start: the splash opened by [intent] (the launcher's, or a link) hands on to the
 * home page, which [opened] keeps for [closeAll].
 */
fun startHome(intent: Intent, opened: MutableList<ActivityController<*>>): MainActivity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        .also { opened += it }.get()
}

/** The screen [from] has started once it is [screen], built and kept in [opened]. */
fun <T : Activity> openedScreen(from: Activity, screen: Class<T>, opened: MutableList<ActivityController<*>>): T {
    var open: Intent? = null
    idleUntil(screen.simpleName) {
        open = shadowOf(from).nextStartedActivity ?: open
        open?.component?.className == screen.name
    }
    return Robolectric.buildActivity(screen, open).setup().also { opened += it }.get()
}

/** Closes the screens, newest first, leaves the home page's websocket and stops the stand-in. */
fun closeAll(opened: List<ActivityController<*>>, server: StandInServer) {
    opened.reversed().forEach { it.pause().stop().destroy() }
    WebSocketManager.getInstance().autoReconnect = false
    WebSocketManager.getInstance().disconnect()
    server.stop()
}
