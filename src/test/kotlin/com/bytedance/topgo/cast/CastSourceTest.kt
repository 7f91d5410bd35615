package com.bytedance.topgo.cast

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.widget.EditText
import android.widget.TextView
import backend.CastRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.CastSourceActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.DeepLinkRouter

/** Casting the screen to a room device found by the PIN its screen shows. */
@RunWith(RobolectricTestRunner::class)
class CastSourceTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startSignedIn()
        // as MainActivity keeps the cast config the server hands out
        AppConfig.putString("access_id", CastRoutes.of(server).accessId)
        AppConfig.putString("access_key", CastRoutes.of(server).accessKey)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Only types the PIN and taps start. Connecting and the capture request happen later, so
     * callers wait rather than assert at once.
     */
    private fun CastSourceActivity.castTo(pin: String) {
        findViewById<EditText>(R.id.et_cast_pin).setText(pin)
        findViewById<TextView>(R.id.btn_cast_start).performClick()
    }

    /** Connected: the system asks whether the screen may be captured. */
    private fun CastSourceActivity.awaitCaptureConsent(): Intent {
        // createScreenCaptureIntent builds the intent the platform uses to ask for capture
        // consent. filterEquals compares action, data, type, component and categories but ignores
        // extras, which is enough to recognise the request.
        val consent = (getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent()
        var capture: Intent? = null
        idleUntil("capture consent") {
            // nextStartedActivityForResult removes the entry it returns, so each pass of the loop
            // looks at the next intent started for a result and skips unrelated ones.
            capture = shadowOf(this).nextStartedActivityForResult?.intent
            capture?.filterEquals(consent) == true
        }
        return capture!!
    }

    private val CastSourceActivity.status get() = findViewById<TextView>(R.id.tv_cast_status).text.toString()

    @Test
    fun theScreenIsCastToTheDeviceWithThePinUntilStopped() {
        val device = CastRoutes.of(server).bind("SN-9", "AA:BB:CC", "Room 301 screen", "r301")
        // the app's cast link opens the casting screen
        val app = RuntimeEnvironment.getApplication()
        // Sets the signed-in flag before routing the link, so the router handles it as it does for
        // a signed-in app.
        AppConfig.putBoolean("lgn", true)
        // handleDeepLink returns true when it handled the link. The activity is then built from
        // the very intent the router started.
        assertTrue(DeepLinkRouter.handleDeepLink(app, "corplink://cast_screen", null))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(CastSourceActivity::class.java.name, opened.component?.className)
        val activity = Robolectric.buildActivity(CastSourceActivity::class.java, opened).setup().get()
        activity.castTo(device.pin)

        val capture = activity.awaitCaptureConsent()
        // Delivers the consent result as the system would. RESULT_OK with an empty Intent is a
        // granted capture.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, Intent())
        idleUntil("casting") { device.casting }
        // The status names the device the PIN resolved to, filled into the cast_source_casting
        // format.
        assertEquals(activity.getString(R.string.cast_source_casting, "Room 301 screen"), activity.status)

        activity.findViewById<TextView>(R.id.btn_cast_stop).performClick()
        idleUntil("stopped") { activity.status == activity.getString(R.string.cast_source_stopped) }
        assertFalse(device.casting)
    }

    @Test
    fun aPinNoDeviceShowsGivesTheAppsMessageAndRefusedCaptureCastsNothing() {
        val device = CastRoutes.of(server).bind("SN-9", "AA:BB:CC", "Room 301 screen", "r301")
        val activity = Robolectric.buildActivity(CastSourceActivity::class.java).setup().get()
        // Picks a PIN that differs from the bound device's: 000000, unless the device was given
        // exactly that, in which case 000001.
        activity.castTo(if (device.pin == "000000") "000001" else "000000")
        idleUntil("unknown pin") { activity.status == activity.getString(R.string.cast_source_pin_unknown) }

        // The same activity is used again after the rejected PIN, so a failure must leave it able
        // to start another attempt.
        activity.castTo(device.pin)
        val capture = activity.awaitCaptureConsent()
        // RESULT_CANCELED with null data is a refused consent.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null)
        idleUntil("refused") { activity.status == activity.getString(R.string.cast_source_denied) }
        assertFalse(device.casting)
        // After a refusal the start button is shown again.
        assertTrue(activity.findViewById<TextView>(R.id.btn_cast_start).isShown)
    }

    @Test
    fun leavingTheCastingScreenWithBackStopsTheCast() {
        val device = CastRoutes.of(server).bind("SN-9", "AA:BB:CC", "Room 301 screen", "r301")
        // The controller is kept so that the lifecycle can be driven on after Back.
        val controller = Robolectric.buildActivity(CastSourceActivity::class.java).setup()
        val activity = controller.get()
        activity.castTo(device.pin)
        val capture = activity.awaitCaptureConsent()
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, Intent())
        idleUntil("casting") { device.casting }

        activity.onBackPressedDispatcher.onBackPressed()
        // Back is followed by pause, stop and destroy, and the cast must have ended after that
        // whole sequence.
        controller.pause().stop().destroy()
        idleUntil("cast stopped") { !device.casting }
    }
}
