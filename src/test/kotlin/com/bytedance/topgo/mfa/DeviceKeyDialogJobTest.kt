package com.bytedance.topgo.mfa

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import backend.MfaRoutes
import backend.StandInServer
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.fragment.DPOPMfaDialogFragment
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.viewmodel.DpopMfaProgress
import com.bytedance.topgo.viewmodel.VpnMfaPurpose
import com.bytedance.topgo.viewmodel.VpnMfaViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import unnamed.DpopRegistration
import java.time.Duration

/**
 * Binding this device's key through the registration dialog with device keys on for the
 * company: the dialog offers the registration, sends the SMS code on confirm, and the checked code
 * registers the key with the stand-in, after which the dialog closes; a wrong code shows the refusal
 * and the code form stays.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceKeyDialogJobTest {
    private lateinit var server: StandInServer
    private var host: ActivityController<FragmentActivity>? = null

    @Before
    fun start() {
        server = startSignedIn()
        MfaRoutes.enableDpop(server, true, "mobile")
        TopGoApplication.lastMobileCodeSentAt = 0L
        // The registration state is the app's singleton: later tests start without this company's keys.
        DpopRegistration.getStateHolder().clearRegistration()
    }

    @After
    fun stop() {
        server.stop()
        // The resend cooldown is app-wide (static): later tests must not inherit this send.
        TopGoApplication.lastMobileCodeSentAt = 0L
        DpopRegistration.getStateHolder().clearRegistration()
        host?.pause()?.stop()?.destroy()
    }

    /** Offers the registration, confirms it and waits for the SMS code form. */
    private fun openCodeForm(): Triple<FragmentActivity, VpnMfaViewModel, DPOPMfaDialogFragment> {
        runBlocking { DpopRegistration.scheduleRegistration(true, false).await() }
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = host!!.get()
        val viewModel = ViewModelProvider(activity)[VpnMfaViewModel::class.java]
        idleUntil("registration offered") { viewModel.state.value?.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION }
        val dialog = DPOPMfaDialogFragment()
        dialog.showNow(activity.supportFragmentManager, "DPOPMfaDialogFragment")
        viewModel.onRegistrationDialogShown()
        val views = dialog.binding!!
        idleUntil("offer drawn") { views.primaryButton.isShown && views.primaryButton.isEnabled }
        assertEquals("Register", views.primaryButton.text.toString())

        views.primaryButton.performClick()
        idleUntil("code sent") { server.state.sentCodes["alice/mobile"] != null }
        idleUntil("code form") { views.codeInput.isShown && views.primaryButton.isEnabled }
        return Triple(activity, viewModel, dialog)
    }

    @Test
    fun theDialogBindsTheDeviceKeyAfterTheSmsCode() {
        val (activity, viewModel, dialog) = openCodeForm()
        val views = dialog.binding!!
        views.codeInput.setText(server.state.sentCodes["alice/mobile"])
        views.primaryButton.performClick()
        idleUntil("key registered") { MfaRoutes.registeredKey(server, "alice") != null }
        // The dialog shows the success for two seconds before it closes.
        idleUntil("success shown") { viewModel.state.value?.registrationProgress == DpopMfaProgress.SUCCESS }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil("dialog closed") { activity.supportFragmentManager.findFragmentByTag("DPOPMfaDialogFragment") == null }
    }

    @Test
    fun aWrongCodeShowsTheRefusalAndTheDialogStays() {
        val (activity, _, dialog) = openCodeForm()
        val views = dialog.binding!!
        ShadowToast.reset()
        views.codeInput.setText(if (server.state.sentCodes["alice/mobile"] == "000000") "111111" else "000000")
        views.primaryButton.performClick()
        idleUntil("refusal shown") { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        idleUntil("code form again") { views.codeInput.isShown && views.primaryButton.isEnabled }
        assertEquals("", views.codeInput.text.toString())
        assertEquals(dialog, activity.supportFragmentManager.findFragmentByTag("DPOPMfaDialogFragment"))
        assertNull(MfaRoutes.registeredKey(server, "alice"))
    }
}
