package com.bytedance.topgo.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import backend.StandInServer
import com.bytedance.topgo.activity.FeedbackActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.AppConfig
import unnamed.OtpDbHelper
import unnamed.OtpGenerator

/**
 * The app's start once signed in, the default OTP handed over at sign-in and
 * app links, each from SplashActivity as the system starts it, against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
        AppConfig.putBoolean("lgn", true)
    }

    @After
    fun stop() = server.stop()

    /** Runs [intent] on SplashActivity and returns the activity it opened, set up. */
    private fun fromSplash(intent: Intent = Intent(Intent.ACTION_MAIN)): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        val screen = Robolectric.buildActivity(cls, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun signedInStartOpensTheHomePage() {
        val main = fromSplash() as MainActivity
        idleUntil("home page") { main.getHomeFragmentOrNull()?.isResumed == true }
    }

    @Test
    fun aClosedHomePageNoLongerListensForNetworkChanges() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        fun openAndClose(): Int {
            val opened = mutableListOf<ActivityController<*>>()
            val main = startHome(Intent(Intent.ACTION_MAIN), opened)
            idleUntil("home page") { main.getHomeFragmentOrNull()?.isResumed == true }
            opened.single().pause().stop().destroy()
            return shadowOf(connectivity).networkCallbacks.size
        }
        // The first home page may start the app-wide physical-network tracker, which stays.
        val afterFirst = openAndClose()
        assertEquals(afterFirst, openAndClose())
    }

    @Test
    fun defaultOtpFromTheServerIsSavedAndGivesCodes() {
        OtpDbHelper.getInstance().deleteAll() // no OTP account an earlier test's home page saved
        fromSplash() as MainActivity
        idleUntil("default OTP saved") {
            OtpDbHelper.getInstance().currentAccountId() != 0 && AppConfig.getString("otp").orEmpty().startsWith("otpauth://totp/")
        }
        assertEquals(6, OtpGenerator.currentCode(OtpDbHelper.getInstance().currentAccountId())!!.length)
    }

    @Test
    fun appLinkOpensTheScreenItNames() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("corplink://feedback?from=upload_log"))
        assertEquals(FeedbackActivity::class.java, fromSplash(link).javaClass)
        // a screen the app does not know: the default start (home page)
        val unknown = Intent(Intent.ACTION_VIEW, Uri.parse("corplink://no_such_page"))
        val splash = fromSplash(unknown)
        assertEquals(SplashActivity::class.java, splash.javaClass)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
