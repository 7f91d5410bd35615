package com.bytedance.topgo.main

import android.content.Intent
import com.bytedance.topgo.activity.ActivateActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.safemode.SafeModeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

/** A crash is counted, and the next start opens the safe-mode screen in place of the app. */
@RunWith(RobolectricTestRunner::class)
class SafeModeStartTest {
    private fun start() = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()

    @Test
    fun startAfterACrashOpensSafeMode() {
        val crash = Thread { throw IllegalStateException("crashed in onCreate") }
        crash.uncaughtExceptionHandler = null
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(crash, IllegalStateException("crashed in onCreate"))

        val splash = start()
        assertEquals(SafeModeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        // the crash was handled: the start after it opens the app again
        assertEquals(ActivateActivity::class.java.name, shadowOf(start()).nextStartedActivity.component!!.className)
    }
}
