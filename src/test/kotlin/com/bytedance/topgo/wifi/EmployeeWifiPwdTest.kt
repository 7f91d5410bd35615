/*
 * Opens the employee Wi-Fi home with only eap-peap offered, location permission granted, GPS
 * enabled and the server's CA stored in AppConfig. It then waits until the account page shows a
 * network name. The test opens the network bottom sheet, closes it with its button, reopens it and
 * picks a row. It then taps connect and polls for the activity started for result. That intent
 * must be the system add-networks screen, carrying one PEAP suggestion built from the chosen SSID,
 * the server's password for the user and that CA.
 */
package com.bytedance.topgo.wifi

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiEnterpriseConfig
import android.net.wifi.WifiNetworkSuggestion
import android.provider.Settings
import android.view.View
import backend.StandInServer
import backend.WifiRoutes
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.EmployeeWifiHomeActivity
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig

/**
 * Employee Wi-Fi with the account (PEAP) from just behind its licence check (the stand-in's
 * employee licence is never active): the page shows the networks and account the server keeps and
 * "connect" hands the system's add-network screen a PEAP suggestion for the chosen network.
 */
@RunWith(RobolectricTestRunner::class)
class EmployeeWifiPwdTest {
    private lateinit var server: StandInServer
    private val app get() = TopGoApplication.instance

    @Before
    fun start() {
        server = startSignedIn()
        WifiRoutes.of(server).authTypes = arrayListOf("eap-peap")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Both the permission and an enabled location provider are set up, so neither one blocks
        // the connect flow.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The company's own CA (kept from activation) is what the profile trusts for the RADIUS server.
        AppConfig.putString("self_signed_cert", WifiRoutes.pem(WifiRoutes.of(server).ca))
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun connectHandsTheSystemAPeapSuggestionForTheChosenNetwork() {
        val screen = Robolectric.buildActivity(EmployeeWifiHomeActivity::class.java).setup().get()
        var page: EmployeeWifiPwdFragment? = null
        idleUntil("the account page with its network") {
            page = screen.supportFragmentManager.findFragmentById(R.id.nav_host_employee_wifi)
                ?.childFragmentManager?.primaryNavigationFragment as? EmployeeWifiPwdFragment
            // The name text is checked too, because the page can have a view before the server's
            // setting has filled it in.
            page?.view != null && page!!.mBinding.tvWifiName.text.isNotEmpty()
        }
        assertEquals("Example-Staff", page!!.mBinding.tvWifiName.text.toString())

        // The network name opens the sheet of the company's networks; its button closes it, a row picks one.
        page!!.mBinding.tvWifiName.performClick()
        // bottomSheetBinding is non-null only after the name click above has opened the sheet.
        page!!.bottomSheetBinding!!.btnLoginBottomSheet.performClick()
        assertFalse(page!!.bottomSheetDialog!!.isShowing)
        page!!.mBinding.tvWifiName.performClick()
        val list = page!!.bottomSheetBinding!!.listEmailSuffix
        // Measured with a bounded height so the RecyclerView binds its rows.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // The server offers two networks; position 1 is the second one, Example-Staff-5G.
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Picking a row closes the sheet and puts that network's name in the field.
        assertFalse(page!!.bottomSheetDialog!!.isShowing)
        assertEquals("Example-Staff-5G", page!!.mBinding.tvWifiName.text.toString())

        page!!.mBinding.btnConnect.performClick()

        var started: android.content.Intent? = null
        // Polled because the suggestion is built after asynchronous work.
        // nextStartedActivityForResult removes the recorded start it returns.
        idleUntil("the add-network screen") {
            started = shadowOf(screen).nextStartedActivityForResult?.intent
            started != null
        }
        assertEquals(Settings.ACTION_WIFI_ADD_NETWORKS, started!!.action)
        // The typed getParcelableArrayListExtra overload is deprecated, so the warning is
        // suppressed.
        @Suppress("DEPRECATION")
        val suggestion = started!!.getParcelableArrayListExtra<WifiNetworkSuggestion>(Settings.EXTRA_WIFI_NETWORK_LIST)!!.single()
        assertEquals("Example-Staff-5G", suggestion.ssid)
        val peap = suggestion.enterpriseConfig!!
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, peap.eapMethod)
        assertEquals("alice", peap.identity)
        // The password must be the one the server keeps for alice; the user typed nothing.
        assertEquals(WifiRoutes.of(server).employeePasswords["alice"], peap.password)
        assertEquals("radius.example.org", peap.domainSuffixMatch)
        // The trusted CA must equal the certificate stored in AppConfig during setup.
        assertEquals(WifiRoutes.of(server).ca, peap.caCertificate)
    }
}
