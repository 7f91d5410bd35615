package com.bytedance.topgo.diag

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import backend.DiagRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.SplashActivity
import java.io.ByteArrayInputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.LogCollectManager
import unnamed.WebSocketManager

/**
 * Server-requested log collection against the stand-in: the signed-in home's periodic check
 * (LogCollectPoller -> LogCollectManager.checkLogCollect) picks up a task queued without a websocket
 * message; the task's logs are zipped, PUT to the task's url and the outcome reported.
 */
@RunWith(RobolectricTestRunner::class)
class LogCollectionTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInSession.start()
        StandInSession.writeLogFile(RuntimeEnvironment.getApplication(), "vpn handshake failed at 10:02")
    }

    @After
    fun tearDown() {
        // the home screen opened the app-wide server websocket
        WebSocketManager.getInstance().autoReconnect = false
        WebSocketManager.getInstance().disconnect()
        server.stop()
    }

    @Test
    fun aRequestedTaskUploadsTheZippedLogsAndReportsSuccess() {
        // requestLogs queues a task. The returned object records what the app uploads and the
        // status it reports.
        val task = DiagRoutes.of(server).requestLogs(600)
        AppConfig.putBoolean("lgn", true)

        // Home is built from the intent the splash screen started, so it opens as after a real
        // launch.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        StandInSession.awaitMain("the task's outcome") { task.status != null }
        // Home is torn down once the outcome is in, before the uploaded bytes are checked.
        home.pause().stop().destroy()

        val uploaded = task.uploaded
        assertNotNull("nothing uploaded", uploaded)
        val texts = ArrayList<String>()
        // Reads every zip entry as text; only one of them has to contain the written line.
        ZipInputStream(ByteArrayInputStream(uploaded!!)).use { zip ->
            while (zip.nextEntry != null) texts.add(zip.readBytes().decodeToString())
        }
        assertTrue("zip entries: $texts", texts.any { it.contains("vpn handshake failed at 10:02") })
        assertEquals(0, task.status!!.get("code").asInt)
        assertEquals(task.taskId, task.status!!.get("task_id").asString)
        assertNull("the task is done", DiagRoutes.of(server).pendingTask)
    }

    @Test
    fun anExpiredTaskIsReportedAsFailedWithoutUploading() {
        val task = DiagRoutes.of(server).requestLogs(-60)

        // runBlocking calls the suspend check straight from the test, without opening the home
        // screen.
        runBlocking { LogCollectManager.checkLogCollect() }

        assertNull(task.uploaded)
        assertEquals(1, task.status!!.get("code").asInt)
    }
}
