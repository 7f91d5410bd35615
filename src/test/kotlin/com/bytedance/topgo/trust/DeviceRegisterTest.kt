/*
 * Runs registration of this device as trusted with ShadowKeyChain in place of the system key
 * chain; it records the key and certificate chain an install intent carries, under their alias.
 * Control goes from the register button on DeviceRegisterActivity to a guide page started for a
 * result, then to an installer started for a result; the test installs the contents itself and
 * passes RESULT_OK back to the guide, then the guide's result back to the first screen. The
 * server's state then has to show this device's id, a single issued certificate equal to the one
 * installed, and a public key that verifies a signature made with the installed private key. A
 * second test caps the quota with a device already present, so the certificate is refused.
 */
package com.bytedance.topgo.trust

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import backend.StandInServer
import backend.TrustRoutes
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.DeviceRegisterActivity
import com.bytedance.topgo.activity.DeviceRegisterLocalHtmlActivity
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.DeviceUtils

/**
 * Registering this device as trusted, from the trusted devices screen against the stand-in: the
 * app asks for a certificate for a key it makes, installs it through the guide page, presents it
 * (a JWT signed with that key) and the device joins the user's trusted devices.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowKeyChain::class])
class DeviceRegisterTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        // installed is static, so it is cleared to make getValue and the checks below see only
        // this test's install.
        ShadowKeyChain.installed.clear()
        server = startSignedIn()
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun registersThisDeviceWithACertificateForItsOwnKey() {
        val screen = Robolectric.buildActivity(DeviceRegisterActivity::class.java).setup().get()
        val register = screen.findViewById<Button>(R.id.btn_register)
        // The register button shows once the trust config has loaded.
        idleUntil("trust config") { register.visibility == View.VISIBLE }

        register.performClick()
        // peek waits without taking the request, which the next line takes.
        idleUntil("guide page") { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val guide = shadowOf(screen).nextStartedActivityForResult
        assertEquals(DeviceRegisterLocalHtmlActivity::class.java.name, guide.intent.component!!.className)

        val page = Robolectric.buildActivity(DeviceRegisterLocalHtmlActivity::class.java, guide.intent).setup().get()
        page.findViewById<Button>(R.id.btn_install).performClick()
        val installer = shadowOf(page).nextStartedActivityForResult
        // Stores the key and chain the installer intent carries, as the system installer would
        // after the user accepts.
        ShadowKeyChain.install(installer.intent)
        // The guide page finishes on the installer's result; its own result is then passed to the
        // first screen, which goes on with the registration.
        shadowOf(page).receiveResult(installer.intent, Activity.RESULT_OK, null)
        assertTrue(page.isFinishing)
        shadowOf(screen).receiveResult(guide.intent, Activity.RESULT_OK, null)

        val devices = screen.findViewById<RecyclerView>(R.id.rv_devices)
        // One row in the device list means the device joined the user's trusted devices.
        idleUntil("device trusted") { devices.adapter!!.itemCount == 1 }
        val did = DeviceUtils.getDeviceId(TopGoApplication.instance.applicationContext)
        val trusted = TrustRoutes.of(server).devicesOf("alice")
        assertEquals(listOf(did), trusted.map { it.did })
        // The certificate the server issued is for the key the app made and installed.
        val (key, chain) = ShadowKeyChain.installed.getValue(DeviceRegisterActivity.NAME_BYOD_CERT_PREFIX + "alice")
        val issued = TrustRoutes.of(server).issued.values.single()
        assertEquals(issued.certificate, chain[0])
        // The server's device entry keeps the serial as a hex string, hence toString(16).
        assertEquals(trusted[0].serial, issued.certificate.serialNumber.toString(16))
        assertEquals("APPD-MO-alice", TrustRoutes.commonName(issued.certificate))
        // Signing with the installed private key and verifying with the certificate's public key
        // only succeeds if the two form one key pair.
        val signer = java.security.Signature.getInstance("SHA256withECDSA")
        signer.initSign(key)
        signer.update(byteArrayOf(1, 2, 3))
        val verifier = java.security.Signature.getInstance("SHA256withECDSA")
        verifier.initVerify(issued.certificate.publicKey)
        verifier.update(byteArrayOf(1, 2, 3))
        assertTrue(verifier.verify(signer.sign()))
        // After a successful registration the register button is hidden.
        assertEquals(View.GONE, register.visibility)
    }

    @Test
    fun pastTheQuotaTheAppSaysTheCertificateCouldNotBeMade() {
        val trust = TrustRoutes.of(server)
        // A quota of 1 with one device already trusted means the account has no room left, so the
        // certificate request is refused.
        trust.defaultQuota = 1
        trust.devicesOf("alice").add(TrustRoutes.Device("other-phone", "Other phone", "01", System.currentTimeMillis()))
        val screen = Robolectric.buildActivity(DeviceRegisterActivity::class.java).setup().get()
        val register = screen.findViewById<Button>(R.id.btn_register)
        idleUntil("trust config") { register.visibility == View.VISIBLE }

        register.performClick()
        val message = screen.getString(R.string.byod_device_register_create_cert_failed)
        idleUntil("refusal shown") { ShadowToast.getTextOfLatestToast() == message }
        // No guide page was started, and the server issued nothing.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        assertTrue(trust.issued.isEmpty())
        // The device list still holds only the device added before the attempt.
        assertEquals(listOf("other-phone"), trust.devicesOf("alice").map { it.did })
    }
}
