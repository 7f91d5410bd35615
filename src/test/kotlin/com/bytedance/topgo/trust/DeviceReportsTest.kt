package com.bytedance.topgo.trust

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import backend.StandInServer
import com.bytedance.topgo.service.ReportInternalIpService
import com.bytedance.topgo.service.ReportInternalIpWorker
import com.bytedance.topgo.viewmodel.DeviceViewModel
import com.google.gson.JsonObject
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
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * The reports the app sends on its own schedule reach the stand-in: device facts every ten
 * minutes, the internal IP every five (the service's alarm) and from the periodic worker.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceReportsTest {
    /**
     * Set in start before every test, so each test gets its own server and recorded state.
     */
    private lateinit var server: StandInServer
    /**
     * A getter, not a stored value, so it reads the application of the test that is running.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // startSignedIn takes any free port (0) and fails the test unless the login answers code
        // 0.
        server = startSignedIn()
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Returns an empty list until a report of that kind arrives, so the size checks below count
     * from zero.
     */
    private fun reports(path: String) = server.state.reports.filter { it["kind"] == path }

    /** The device is on a network whose address is 10.1.2.3. */
    private fun onNetwork() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Throws if the shadow has no active network; the capabilities and link properties below
        // are attached to this same network.
        val network = cm.activeNetwork!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(network, caps)
        val link = LinkProperties()
        link.addLinkAddress(LinkAddress(InetAddress.getByName("10.1.2.3"), 24))
        shadowOf(cm).setLinkProperties(network, link)
    }

    @Test
    fun deviceFactsAreReportedEveryTenMinutes() {
        DeviceViewModel(app).startLoopReport()
        idleUntil("first device report") { reports("/api/device/report").size == 1 }
        // Turns the list of key/value pairs into a map; if a key were repeated, associate would
        // keep the last value.
        val items = (reports("/api/device/report")[0]["body"] as JsonObject).getAsJsonArray("items")
            .associate { it.asJsonObject["key"].asString to it.asJsonObject["value"] }
        assertEquals("Android", items.getValue("os_model").asString)
        assertEquals(3, items.getValue("device_type").asInt)
        // Only required to be non-negative, since the total memory depends on the environment.
        assertTrue(items.getValue("memory_total").asLong >= 0)

        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.MINUTES)
        // Real time for a report started on another thread to land, so a report sent too early
        // would be counted here.
        Thread.sleep(300)
        assertEquals(1, reports("/api/device/report").size)
        // 9 + 1 minutes reaches the ten-minute interval, so exactly one more report is expected.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES)
        idleUntil("second device report") { reports("/api/device/report").size == 2 }
    }

    @Test
    fun theInternalIpIsReportedAgainWhenTheAlarmFires() {
        onNetwork()
        // Lets alarms that are set be delivered as the looper clock passes their trigger time.
        ShadowAlarmManager.setAutoSchedule(true)
        Robolectric.buildService(ReportInternalIpService::class.java).create().startCommand(0, 1)
        idleUntil("internal IP report") { reports("/api/device/internal_ip/report").size == 1 }
        val body = reports("/api/device/internal_ip/report")[0]["body"] as JsonObject
        assertEquals("10.1.2.3", body.getAsJsonArray("internal_ip")[0].asString)

        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        // idleUntil ran only tasks already due and did not move the clock, so the trigger is still
        // exactly 5 × 60,000 = 300,000 ms after now.
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60_000L, alarm.triggerAtTime)
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES)
        // The fired alarm starts the service again, and the shadow application records that start.
        val next = shadowOf(app).nextStartedService
        assertEquals(ReportInternalIpService::class.java.name, next.component!!.className)
    }

    @Test
    fun thePeriodicWorkerReportsTheInternalIp() {
        onNetwork()
        // as MainActivity.startReportInternalIp enqueues it (the manifest's startup provider set WorkManager up)
        WorkManager.getInstance(app).enqueue(PeriodicWorkRequest.Builder(ReportInternalIpWorker::class.java, 15, TimeUnit.MINUTES).build())
        // Waits for any report, because a periodic worker may run more than once and only the
        // first report is read.
        idleUntil("worker's report") { reports("/api/device/internal_ip/report").isNotEmpty() }
        val body = reports("/api/device/internal_ip/report")[0]["body"] as JsonObject
        assertEquals("10.1.2.3", body.getAsJsonArray("internal_ip")[0].asString)
    }
}
