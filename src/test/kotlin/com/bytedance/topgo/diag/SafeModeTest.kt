package com.bytedance.topgo.diag

import android.widget.Button
import backend.DiagRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.FeedbackActivity
import com.bytedance.topgo.safemode.SafeModeActivity
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.tencent.mmkv.MMKV
import org.robolectric.shadows.ShadowProcess
import unnamed.AppConfig
import unnamed.CrashRecordCache

/**
 * The safe-mode screen of a signed-in app: it sends a crash report with the logs on its own, and
 * its "send logs" button opens the feedback screen in log-upload mode; "clear data and restart"
 * wipes the app's stores but the crash records.
 */
@RunWith(RobolectricTestRunner::class)
class SafeModeTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInSession.start()
        // The signed-in flag is set before the screen opens in every test.
        AppConfig.putBoolean("lgn", true)
        StandInSession.writeLogFile(RuntimeEnvironment.getApplication(), "crashed in onCreate")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun safeModeSendsACrashReportAndOffersTheLogUpload() {
        val activity = Robolectric.buildActivity(SafeModeActivity::class.java).setup().get()

        val feedbacks = DiagRoutes.of(server).feedbacks
        // The screen sends the report on its own; nothing is tapped before this wait.
        StandInSession.awaitMain("the crash report") { feedbacks.isNotEmpty() }
        val sent = feedbacks.single()
        assertEquals("crash report", sent.parts["feedback"])
        assertEquals("4", sent.parts["feedback_source"])
        assertTrue("${sent.fileName} ${sent.fileSize}", sent.fileSize > 0)

        activity.findViewById<Button>(R.id.btn_send_log).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(FeedbackActivity.EXTRA_FROM_UPLOAD_LOG, false))
    }

    @Test
    fun clearDataAndRestartKeepsOnlyTheCrashRecords() {
        // Calls the installed default handler directly, recording one crash without throwing on
        // the test thread. That crash is the one counted after the wipe.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread {}, IllegalStateException("crashed in onCreate"))
        val activity = Robolectric.buildActivity(SafeModeActivity::class.java).setup().get()
        // Waits for the automatic report before retry is tapped.
        StandInSession.awaitMain("the crash report") { DiagRoutes.of(server).feedbacks.isNotEmpty() }

        activity.findViewById<Button>(R.id.btn_retry).performClick()

        // activate_host, set by StandInSession.start, must read back empty after the wipe.
        assertEquals("", AppConfig.getString("activate_host"))
        // The crash store is read through its own MMKV instance. total_crash_count must still be
        // the one crash recorded above.
        assertEquals(1, (CrashRecordCache.INSTANCE.get().mmkv as MMKV).getInt("total_crash_count", 0))
        // The restart is checked as a kill of this process's pid, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
