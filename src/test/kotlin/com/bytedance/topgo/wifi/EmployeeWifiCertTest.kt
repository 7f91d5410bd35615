/*
 * Runs the certificate page of employee Wi-Fi against a test server started signed-in with only
 * eap-tls offered. openCertPage builds the Wi-Fi home activity and waits for the nav host's
 * primary fragment to be the certificate page. requestCertificateAndConnect taps connect and waits
 * until WifiManager holds exactly one configured network. The tests then send
 * NETWORK_STATE_CHANGED broadcasts to the application and idle the main looper, so the page
 * updates connectState and shows a toast.
 */
package com.bytedance.topgo.wifi

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiEnterpriseConfig
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.TextView
import backend.StandInServer
import backend.WifiRoutes
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.EmployeeWifiHomeActivity
import com.bytedance.topgo.fragment.EmployeeWifiCertFragment
import com.bytedance.topgo.fragment.EmployeeWifiCertFragment.CertConnectState
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

/**
 * Employee Wi-Fi by certificate from just behind its licence check (the stand-in's employee
 * licence is never active; DeepLinkRouter checks it before it opens the page): the page
 * requests a certificate for a key it makes, builds an EAP-TLS profile with it for the employee
 * network and reports the join or, re-checked for 20 s, the authentication failure.
 */
@RunWith(RobolectricTestRunner::class)
class EmployeeWifiCertTest {
    private lateinit var server: StandInServer
    private val app get() = TopGoApplication.instance

    @Before
    fun start() {
        server = startSignedIn()
        // With only eap-tls offered, the home activity must show the certificate page, which
        // openCertPage waits for.
        WifiRoutes.of(server).authTypes = arrayListOf("eap-tls")
        // Without location permission, the connect helper reports ERR_NO_PERMISSION and configures
        // nothing (see WifiConnectHelperTest).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun openCertPage(): EmployeeWifiCertFragment {
        val screen = Robolectric.buildActivity(EmployeeWifiHomeActivity::class.java).setup().get()
        var page: EmployeeWifiCertFragment? = null
        // The page is the primary navigation fragment of the nav host's child fragment manager.
        // Polling until it has a view waits for both navigation and view creation.
        idleUntil("certificate page") {
            page = screen.supportFragmentManager.findFragmentById(R.id.nav_host_employee_wifi)
                ?.childFragmentManager?.primaryNavigationFragment as? EmployeeWifiCertFragment
            page?.view != null
        }
        // idleUntil returned only once page?.view was non-null, so page is set.
        return page!!
    }

    private fun wifiManager() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /** Requests the certificate and waits until the page has handed the profile to the system. */
    private fun requestCertificateAndConnect(page: EmployeeWifiCertFragment): WifiEnterpriseConfig {
        // Precondition: no certificate configuration exists yet, so the button requests one.
        assertEquals(CertConnectState.STEP_CSR_CONFIG_NO, page.connectState)
        page.mBinding.btnConnect.performClick()
        // Polled rather than idled once, because the certificate request goes to the server before
        // the profile is added.
        idleUntil("profile added") { wifiManager().configuredNetworks.isNotEmpty() }
        // single() fails if the page added no profile or more than one.
        val profile = wifiManager().configuredNetworks.single()
        // WifiConfiguration keeps the SSID wrapped in double quotes, hence the escaped quotes.
        assertEquals("\"Example-Staff\"", profile.SSID)
        assertEquals(CertConnectState.STEP_CONNECTING, page.connectState)
        return profile.enterpriseConfig
    }

    @Test
    fun connectsWithTheCertificateTheServerIssuedForThisDevicesKey() {
        val page = openCertPage()
        assertEquals("Example-Staff", page.mBinding.tvWifiName.text.toString())
        val tls = requestCertificateAndConnect(page)
        assertEquals(WifiEnterpriseConfig.Eap.TLS, tls.eapMethod)
        // The server records each certificate it issues. Exactly one must exist, and the profile
        // must carry that same certificate.
        val issued = WifiRoutes.of(server).certs.values.single()
        assertEquals(issued, tls.clientCertificate)
        assertEquals("alice", tls.identity)
        assertEquals("radius.example.org", tls.domainSuffixMatch)

        // The system joins the network: the page hears it from the connection broadcast.
        val info = ShadowWifiInfo.newInstance()
        // The connection info is set before the broadcast, so the page can read which network was
        // joined.
        shadowOf(info).setSSID("Example-Staff")
        shadowOf(wifiManager()).setConnectionInfo(info)
        val connected = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED
        )
        // Sent through the application context; the page only reacts once the main looper is idled
        // below.
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CertConnectState.STEP_CONNECTED, page.connectState)
        assertEquals(app.getString(R.string.employee_wifi_connect_success, "Example-Staff"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anAuthenticationFailureIsReportedAfterTheRecheck() {
        val page = openCertPage()
        requestCertificateAndConnect(page)
        // The RADIUS server refuses: the network goes from authenticating to disconnected.
        for (state in listOf(NetworkInfo.DetailedState.AUTHENTICATING, NetworkInfo.DetailedState.DISCONNECTED)) {
            // Both states are sent with State.CONNECTING. Authenticating followed by disconnected
            // is the sequence the page must report as an authentication failure.
            val info = ShadowNetworkInfo.newInstance(state, 1, 0, true, NetworkInfo.State.CONNECTING)
            app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
        }
        // Advances the main looper's clock past the page's 20-second re-check (21 > 20), so the
        // failure is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals(app.getString(R.string.wifi_err_authentication), ShadowToast.getTextOfLatestToast())
        // After the failure the page goes back to the state where the certificate is configured,
        // and the button reads one-click connect again.
        assertEquals(CertConnectState.STEP_CSR_CONFIG_YES, page.connectState)
        assertEquals(app.getString(R.string.employee_wifi_one_click), page.mBinding.btnConnect.binding.title.text.toString())
    }
}
