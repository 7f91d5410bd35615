/*
 * Tests ScannerNativeActivity with the PictureCamera shadow, which shows the camera a picture file
 * named in a system property, and with pictures picked from the album through a content URI. Each
 * test draws QR codes into photos with ZXing, opens the scanner and checks where the decoded text
 * leads: the activity it starts and that activity's extra, a result returned to the caller, an
 * OtpAddEvent on EventBus, or a toast. The class subscribes itself to EventBus for OTP events and
 * keeps every activity controller, so opening the next scanner and tearDown can take earlier
 * scanners through their lifecycle to destroy.
 */
package com.bytedance.topgo.scan

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.bytedance.topgo.activity.ScannerNativeActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.volcengine.corplink.R
import device.PictureCamera
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig
import unnamed.OtpAddEvent
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileInputStream
import java.time.Duration
import javax.imageio.ImageIO

/** Scanning a code with the camera stand-in or from a picked picture, and where it leads. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PictureCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerTest {
    /**
     * A fresh folder for each test; the photo files in it are deleted after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * Filled by onOtpAdd; the EventBus registration in setUp and unregistration in tearDown keep
     * it to this test.
     */
    private val otpEvents = mutableListOf<OtpAddEvent>()

    @Subscribe
    fun onOtpAdd(event: OtpAddEvent) {
        otpEvents += event
    }

    @Before
    fun setUp() {
        // The camera permission is granted up front so the scanner can open the camera without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // silent ringer: no beep (its sound file needs java.io opened to Robolectric)
        app.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_SILENT
        // The token and guest Wi-Fi codes in the first test start with this same host, and each
        // leads to its own screen instead of the web view.
        AppConfig.putString("activate_host", "https://corp.example.com")
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // Clearing the property keeps a later test from being shown this test's picture.
        System.clearProperty(PictureCamera.PICTURE_PROPERTY)
        controllers.forEach { it.pause().stop().destroy() }
    }

    /** A 480 x 640 photo with the QR code of text in the middle; blank without text. */
    private fun photo(text: String?): File {
        // White background with the 200-pixel code placed at 140, 220, which centres it: (480 -
        // 200) / 2 = 140 and (640 - 200) / 2 = 220.
        val image = BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 480) for (y in 0 until 640) image.setRGB(x, y, 0xFFFFFF)
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
            for (x in 0 until matrix.width) for (y in 0 until matrix.height) if (matrix[x, y]) image.setRGB(140 + x, 220 + y, 0)
        }
        return folder.newFile().also { ImageIO.write(image, "png", it) }
    }

    private fun openScanner(from: String? = null): ScannerNativeActivity {
        // Only one scanner is open at a time: earlier ones go through pause, stop and destroy
        // before the list is cleared.
        controllers.forEach { it.pause().stop().destroy() }
        controllers.clear()
        val intent = Intent(app, ScannerNativeActivity::class.java).putExtra("from_page", from)
        return Robolectric.buildActivity(ScannerNativeActivity::class.java, intent).setup().also { controllers += it }.get()
    }

    private fun idleUntil(done: () -> Boolean) {
        // Up to 100 rounds, each moving the main looper's clock 100 ms ahead and sleeping 20 ms,
        // about 10 seconds of looper time before failing.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The camera looks at a photo of code; the preview surface appears as the window system would make it. */
    private fun scanWithCamera(code: String, from: String? = null): ScannerNativeActivity {
        System.setProperty(PictureCamera.PICTURE_PROPERTY, photo(code).path)
        // Reset so a toast left from an earlier scan is not taken as the end of this one.
        ShadowToast.reset()
        val activity = openScanner(from)
        // Robolectric's SurfaceView has a fake holder that does not create a surface on its own,
        // so the created callback is called by hand; copying the callbacks first guards against
        // the list changing during the calls.
        val holder = shadowOf(activity.findViewById<SurfaceView>(R.id.scanner_view)).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        // A scan is over when the activity finishes, having opened something or returned a result,
        // or when it shows a toast refusing the code.
        idleUntil { activity.isFinishing || ShadowToast.getLatestToast() != null }
        return activity
    }

    @Test
    fun eachKindOfCodeFromTheCameraOpensItsScreen() {
        val online = "https://corp.example.com"
        // Each entry pairs a code with the expected activity, as a class name under the app
        // package, and one expected string extra written as key=value.
        val screens = listOf(
            "corplink://cast_activate?sn=SN1&mac=AA:BB&name=Room%201" to ("activity.CastActivateActivity" to "device_sn=SN1"),
            "corplink://mobile_auth?token=t1&corp_code=acme" to ("loginv2.activity.LoginV2ScanPCResultActivity" to "corp_code=acme"),
            "$online/api/token/verify/view?token=t2" to ("activity.LoginScanResultActivity" to "token=t2"),
            "$online/api/v1/wifi/guest/token/verify?token=t3" to ("activity.MainActivity" to "guest_token=t3"),
            "https://intranet.example.org/page?id=7" to ("activity.common.CommonWebviewActivity" to "url=https://intranet.example.org/page?id=7"),
            "hello scanner" to ("activity.ScannerUnknowActivity" to "code=hello scanner"),
        )
        for ((code, screen) in screens) {
            val activity = scanWithCamera(code)
            assertTrue(code, activity.isFinishing)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(code, "com.bytedance.topgo." + screen.first, started.component!!.className)
            val (key, value) = screen.second.split("=", limit = 2)
            assertEquals(code, value, started.getStringExtra(key))
        }

        // OTP accounts go to the home page's OTP list
        scanWithCamera("otpauth://totp/Corp:alice?secret=JBFHX9CSUMMI2IFV&issuer=Corp")
        scanWithCamera("otpauth-migration://offline?data=CjEKCkhlbGxv")
        // Events arrive in scan order: the totp code as "otp_add", the migration code as
        // "otp_migration".
        assertEquals(listOf("otp_add", "otp_migration"), otpEvents.map { it.action })
        assertTrue(otpEvents[0].content!!.startsWith("otpauth://totp/Corp:alice"))

        // an activation code goes back to the activation page that opened the scanner
        val activation = scanWithCamera("corplink://activate?code=ACME-42")
        // An activation code is handed back as the activity result rather than opening a screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activation).resultCode)
        assertEquals("corplink://activate?code=ACME-42", shadowOf(activation).resultIntent.getStringExtra("activate_url"))
    }

    @Test
    fun codesTheScannerDoesNotTakeHereAreRefused() {
        // adding an OTP account takes OTP codes only
        val otpPage = scanWithCamera("https://intranet.example.org/page", "add_otp")
        assertEquals(app.getString(R.string.otp_not_support), ShadowToast.getTextOfLatestToast())
        assertFalse(otpPage.isFinishing)
        assertNull(shadowOf(otpPage).nextStartedActivity)

        // a computer's sign-in code is refused while this phone is signed in
        AppConfig.putBoolean("lgn", true)
        try {
            val activity = scanWithCamera("corplink://mobile_auth?token=t1&corp_code=acme")
            assertEquals(app.getString(R.string.login_v2_scan_pc_failed_repeat), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        } finally {
            AppConfig.remove("lgn")
        }
    }

    private fun pick(activity: ScannerNativeActivity, file: File) {
        // The shadow content resolver serves the photo's bytes for this URI, so the scanner reads
        // it as it would a picked picture.
        val uri = Uri.parse("content://media/picker/0/" + file.name)
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
        activity.findViewById<View>(R.id.iv_album).performClick()
        // The album icon starts a picker for a result; the test answers that request with
        // RESULT_OK and the URI as its data.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun aPickedPictureOpensItsCodeOrSaysThereIsNone() {
        val activity = openScanner()
        pick(activity, photo("https://intranet.example.org/doc"))
        idleUntil { activity.isFinishing }
        // A plain web link from a picked picture leads to the screen that takes the link in its
        // "url" extra.
        assertEquals("https://intranet.example.org/doc", shadowOf(activity).nextStartedActivity.getStringExtra("url"))

        val blank = openScanner()
        pick(blank, photo(null))
        idleUntil { blank.isFinishing }
        // A picture with no code still finishes the scanner, after showing the scan_cannot_decode
        // toast.
        assertEquals(app.getString(R.string.scan_cannot_decode), ShadowToast.getTextOfLatestToast())
    }
}
