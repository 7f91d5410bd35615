package com.bytedance.topgo.home

import android.Manifest
import android.media.AudioManager
import android.net.Uri
import android.util.Base64
import android.view.SurfaceView
import android.view.View
import backend.StandInServer
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.ScannerNativeActivity
import com.bytedance.topgo.bean.protobuf.OTPMigrationBean
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.widget.HomeOtpLayout
import com.google.protobuf.ByteString
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.volcengine.corplink.R
import device.PictureCamera
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig
import unnamed.OtpConfigStore
import unnamed.OtpDbHelper
import java.awt.image.BufferedImage
import java.time.Duration
import javax.imageio.ImageIO

/** OTP accounts on the home OTP card of a signed-in start: added by scan (refused when malformed), imported from a migration export, deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PictureCamera::class])
class HomeOtpAddTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StandInServer
    private lateinit var home: ActivityController<MainActivity>
    private val main: MainActivity get() = home.get()

    @Before
    fun clean() {
        // the default account saved at sign-in is saved again only when its URL changes
        AppConfig.remove("otp")
        OtpDbHelper.getInstance().deleteAll()
        // the accounts the user added (they are saved again at the next start)
        OtpConfigStore().store.clearAll()
    }

    @After
    fun stop() {
        System.clearProperty(PictureCamera.PICTURE_PROPERTY)
        // a home page left alive would take the next test's scans too (EventBus)
        home.pause().stop().destroy()
        server.stop()
        clean()
    }

    /** Runs the main looper with its clock (the camera's frames and the card's refresh are delayed) until [done]. */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for: $what")
    }

    private fun openCard(): HomeOtpLayout {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        app.getSystemService(AudioManager::class.java)!!.ringerMode = AudioManager.RINGER_MODE_SILENT
        server = startSignedIn()
        home = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        idleUntil("home page") { main.getHomeFragmentOrNull()?.isResumed == true }
        val card = main.getHomeFragmentOrNull()!!.mBinding.layoutOtp
        // the default account handed over at sign-in
        idleUntil("default OTP on the card") { card.otpList.size == 1 }
        return card
    }

    private fun sheet(card: HomeOtpLayout, entry: Int) {
        card.mBinding.moreIcon.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(entry).performClick()
    }

    /** The card's sheet opens the scanner; the camera looks at the QR code of [code]. */
    private fun scan(card: HomeOtpLayout, code: String) {
        sheet(card, R.id.tv_otp_scan)
        val intent = shadowOf(main).nextStartedActivity
        val image = BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 480) for (y in 0 until 640) image.setRGB(x, y, 0xFFFFFF)
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) if (matrix[x, y]) image.setRGB(140 + x, 220 + y, 0)
        val file = folder.newFile().also { ImageIO.write(image, "png", it) }
        System.setProperty(PictureCamera.PICTURE_PROPERTY, file.path)
        ShadowToast.reset()
        val scanner = Robolectric.buildActivity(ScannerNativeActivity::class.java, intent).setup().get()
        val holder = shadowOf(scanner.findViewById<SurfaceView>(R.id.scanner_view)).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        idleUntil("scanned") { scanner.isFinishing || ShadowToast.getLatestToast() != null }
    }

    @Test
    fun aMalformedScannedUriIsRefusedWithTheAppsMessage() {
        val card = openCard()
        scan(card, "otpauth://totp/Example:bob?issuer=Example")
        idleUntil("refused") { ShadowToast.getLatestToast() != null }
        assertEquals(main.getString(R.string.otp_not_support), ShadowToast.getTextOfLatestToast())
        assertEquals(1, OtpDbHelper.getInstance().otpList.size)
        assertEquals(1, card.otpList.size)
    }

    @Test
    fun aScannedAccountIsAddedAndDeletedFromTheCard() {
        val card = openCard()
        scan(card, "otpauth://totp/Mail:bob?secret=GEZDGNBVGY3TQOJQ&issuer=Mail")
        idleUntil("added account on the card") { card.otpList.any { it.email == "bob" } }
        assertEquals("Mail", card.otpList.first { it.email == "bob" }.issuer)

        // Edit mode from the sheet; the added account's delete button, confirmed.
        sheet(card, R.id.tv_otp_edit)
        val list = card.mBinding.recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<View>(R.id.iv_otp_delete).visibility == View.VISIBLE }
        row.findViewById<View>(R.id.iv_otp_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        idleUntil("account deleted") { card.otpList.none { it.email == "bob" } }
        assertEquals(1, OtpDbHelper.getInstance().otpList.size)
        card.resetTimer()
    }

    @Test
    fun aScannedMigrationExportIsImported() {
        val card = openCard()
        val payload = OTPMigrationBean.Payload.newBuilder().addOtpParameters(
            OTPMigrationBean.Payload.OtpParameters.newBuilder().setName("carol").setIssuer("Git")
                .setSecret(ByteString.copyFromUtf8("1234567890"))
                .setType(OTPMigrationBean.Payload.OtpType.OTP_TYPE_TOTP)
        ).build()
        val data = Base64.encodeToString(payload.toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP)
        scan(card, "otpauth-migration://offline?data=" + Uri.encode(data))
        idleUntil("imported account on the card") { card.otpList.any { it.email == "carol" } }
        val bean = card.otpList.first { it.email == "carol" }
        assertEquals("Git", bean.issuer)
        // the export's raw secret bytes, kept as the Base32 the codes are made from
        assertEquals("GEZDGNBVGY3TQOJQ", OtpDbHelper.getInstance().getAccount(bean.id)!!.secret.uppercase())
        card.resetTimer()
    }
}
