/*
 * Tests WifiConnectHelper.doConnect with a helper tied to a freshly set-up FragmentActivity and
 * its lifecycleScope. A shared callback adds every reported error to errors. Each test idles the
 * main looper before checking those errors and the WifiManager's configured networks. Without
 * location permission nothing is configured; with Wi-Fi off, the profile is added only after a
 * WIFI_STATE_CHANGED broadcast reports Wi-Fi enabled.
 */
package com.bytedance.topgo.wifi

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ConnectCallback
import unnamed.WifiConnectHelper

/** The rules of WifiConnectHelper.doConnect that the employee Wi-Fi pages rest on. */
@RunWith(RobolectricTestRunner::class)
class WifiConnectHelperTest {
    /**
     * Filled by the callback. JUnit creates a new test instance for each test, so the list starts
     * empty every time.
     */
    private val errors = ArrayList<WifiPeapConnErr>()
    private val callback = object : ConnectCallback {
        override fun onConnected(ssid: String) {}
        override fun onConnectError(err: WifiPeapConnErr) {
            errors.add(err)
        }
    }

    private fun helper(): Pair<WifiConnectHelper, WifiManager> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val helper = WifiConnectHelper(activity, activity.lifecycleScope)
        return helper to activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    /**
     * Same arguments in both tests; when the request goes through, they must produce a PEAP
     * profile for Example-Staff with identity alice.
     */
    private fun connect(helper: WifiConnectHelper) =
        helper.doConnect("Example-Staff", "alice", "pw", "", "", false, callback, listOf("radius.example.org"), null, false)

    @Test
    fun withoutTheLocationPermissionNothingIsConfiguredAndTheErrorSaysSo() {
        val (helper, wifi) = helper()
        connect(helper)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(WifiPeapConnErr.ERR_NO_PERMISSION), errors)
        assertTrue(wifi.configuredNetworks.isEmpty())
    }

    @Test
    fun withWifiOffTheRequestWaitsAndIsMadeOnceWifiIsOn() {
        val (helper, wifi) = helper()
        // Granted on the helper's application. The first test leaves this out and gets
        // ERR_NO_PERMISSION.
        shadowOf(helper.mContext.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        wifi.isWifiEnabled = false
        connect(helper)
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing is added while Wi-Fi is off.
        assertTrue(wifi.configuredNetworks.isEmpty())

        wifi.isWifiEnabled = true
        // The state change is delivered as a broadcast, and the profile is only added after it
        // arrives.
        helper.mContext.sendBroadcast(
            Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED)
        )
        shadowOf(Looper.getMainLooper()).idle()
        val profile = wifi.configuredNetworks.single()
        assertEquals("\"Example-Staff\"", profile.SSID)
        assertEquals("alice", profile.enterpriseConfig.identity)
        assertEquals(android.net.wifi.WifiEnterpriseConfig.Eap.PEAP, profile.enterpriseConfig.eapMethod)
        // Waiting for Wi-Fi is not reported as an error.
        assertTrue(errors.isEmpty())
    }
}
