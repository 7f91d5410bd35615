/*
 * Gives the device a state in which USB debugging is the only risk, opens the security check
 * screen, and checks both the shown result and the report the server received. Everything the
 * checks read is set in start, before the screen is built: Build.TAGS, the keyguard, and two
 * global settings. The http.proxyHost property is cleared for the test and put back afterwards.
 */
package com.bytedance.topgo.trust

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import backend.StandInServer
import com.bytedance.topgo.activity.SecurityCheckActivity
import com.google.gson.JsonObject
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/**
 * The security check screen checks this device and its outcome reaches the stand-in: here a
 * device whose only risk is USB debugging (medium, 2).
 */
@RunWith(RobolectricTestRunner::class)
class SecurityCheckTest {
    private lateinit var server: StandInServer
    /**
     * Read when the test class is constructed, so stop can restore it; if it was unset, it stays
     * cleared.
     */
    private val proxy = System.getProperty("http.proxyHost")

    @Before
    fun start() {
        System.clearProperty("http.proxyHost")
        server = startSignedIn()
        val context = RuntimeEnvironment.getApplication()
        // TAGS is a static final field, so it is written through reflection.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "release-keys")
        val keyguard = shadowOf(context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
        keyguard.setIsDeviceSecure(true)
        keyguard.setIsKeyguardSecure(true)
        // ADB on but developer settings off, so only the USB-debugging check should find a risk.
        Settings.Global.putInt(context.contentResolver, Settings.Global.ADB_ENABLED, 1)
        Settings.Global.putInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0)
    }

    @After
    fun stop() {
        server.stop()
        proxy?.let { System.setProperty("http.proxyHost", it) }
    }

    @Test
    fun theCheckIsShownAndReportedToTheServer() {
        val screen = Robolectric.buildActivity(SecurityCheckActivity::class.java).setup().get()
        idleUntil("report at the server") { server.state.reports.any { it["kind"] == "/api/security/report" } }
        // One more second of looper time, so the screen's updates after the report reach the views
        // before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

        assertEquals("90", screen.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals(screen.getString(R.string.security_level_medium), screen.findViewById<TextView>(R.id.tv_level_desc).text.toString())
        // single fails both if no security report arrived and if more than one did.
        val report = server.state.reports.single { it["kind"] == "/api/security/report" }
        assertEquals("alice", report["user"])
        val items = (report["body"] as JsonObject).getAsJsonArray("items").map { it.asJsonObject }
        // highest risk first; every default check was run
        assertEquals("debug_on", items[0]["key"].asString)
        assertEquals(2, items[0]["level"].asInt)
        assertEquals(1, items[0].getAsJsonObject("data")["usbStatus"].asInt)
        // The nine default check keys; comparing as sets ignores their order.
        assertEquals(setOf("root", "certificate", "wifi", "wifi_wep", "network", "password", "lock_image", "debug_off", "debug_on"),
            items.map { it["key"].asString }.toSet())
        // Every item after the first has level 0, so distinct collapses the levels to [0].
        assertEquals(listOf(0), items.drop(1).map { it["level"].asInt }.distinct())
    }
}
