/*
 * Checks that the signed-in start turns on performance monitoring with the server's config. Setup
 * gives the server an apmConfig with apmplus enabled plus availability values. The test goes from
 * SplashActivity to MainActivity and waits for ApmRuntime to report itself initialised. It then
 * checks the device id in the APM device params and the three availability values stored in
 * AppConfig. ApmStarter's started flag, ApmRuntime's state and WebSocketManager are app-wide, so
 * stop resets them for later tests.
 */
package com.bytedance.topgo.main

import android.content.Intent
import backend.StandInServer
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ApmRuntime
import unnamed.ApmStarter
import unnamed.ApmUtils
import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.WebSocketManager

/**
 * J56: the signed-in start asks the server for its monitoring config (ApmViewModel) and starts
 * performance monitoring (ApmStarter: the APM service and its reports' device params) and the
 * availability settings from it.
 */
@RunWith(RobolectricTestRunner::class)
class ApmStartTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
        AppConfig.putBoolean("lgn", true)
        // The distinct numbers 25, 7 and 10 let each assertion tell which setting was stored.
        server.state.apmConfig = mapOf("apmplus" to mapOf("enable" to true),
            "availability" to mapOf("enable" to false, "interval" to 60, "max_report" to 20,
                "vpn_detail_metric_ratio" to 10, "vpn_connect_timeout_threshold" to 25, "vpn_disconnect_timeout_threshold" to 7))
    }

    @After
    fun stop() {
        // Resets ApmStarter's private static started flag by reflection, together with
        // ApmRuntime's initialized, so the next test begins with monitoring not started.
        ApmStarter::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(null, false)
        ApmRuntime.state.initialized = false
        // the home screen opened the app-wide server websocket
        WebSocketManager.getInstance().autoReconnect = false
        // autoReconnect is cleared first, so the disconnect is not followed by a reconnect to the
        // server stopped on the next line.
        WebSocketManager.getInstance().disconnect()
        server.stop()
    }

    @Test
    fun theStartSetsUpMonitoringWithTheServersConfig() {
        // An ACTION_MAIN intent starts the splash screen as a launcher start would.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        idleUntil("monitoring started") { ApmRuntime.state.initialized }
        // The device id the APM reports carry must be the one DeviceUtils gives for this app.
        assertEquals(DeviceUtils.getDeviceId(splash), ApmUtils.getDeviceParams()["device_id"])
        // Polled, because the values are stored once the config arrives; the other two are read
        // only after this one has appeared.
        idleUntil("availability settings stored") { AppConfig.getInt(0, "vpn_connect_timeout_threshold") == 25 }
        assertEquals(7, AppConfig.getInt(0, "vpn_disconnect_timeout_threshold"))
        assertEquals(10, AppConfig.getInt(0, "vpn_detail_metric_ratio"))
    }
}
