package com.bytedance.topgo.diag

import android.content.Context
import android.os.Looper
import backend.StandInServer
import java.io.File
import java.security.MessageDigest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.SourceHolder

/** Test setup shared by the issue-16 tests: the app activated on the stand-in and signed in. */
object StandInSession {
    const val USER = "dora"
    private const val PASSWORD = "Diag-Pass1"

    fun start(): StandInServer {
        val server = StandInServer(0).start()
        server.state.addAccount(USER, PASSWORD, "Dora Example", "dora@example.org", "13700000000")
        AppConfig.putString("activate_host", server.baseUrl())
        val digest = MessageDigest.getInstance("SHA-256").digest(PASSWORD.toByteArray()).joinToString("") { "%02x".format(it) }
        val body = org.json.JSONObject(mapOf("user_name" to USER, "password" to digest)).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        assertEquals(0, SourceHolder.defaultSource.service.login(body).blockingFirst().code)
        return server
    }

    /** A day's log file where GLogger keeps them, so there is something to zip and send. */
    fun writeLogFile(context: Context, text: String): File {
        val dir = File(context.externalCacheDir, "glog/default").also { it.mkdirs() }
        return File(dir, "default_test.log").also { it.writeText(text) }
    }

    /** Runs the main looper until condition holds (work on other threads posts back to it). */
    fun awaitMain(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting for $what", condition())
    }
}
