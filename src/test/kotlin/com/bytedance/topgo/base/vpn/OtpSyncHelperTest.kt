package com.bytedance.topgo.base.vpn

import backend.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AppConfig
import unnamed.OtpDbHelper
import unnamed.OtpGenerator

/** The OTP clock is set from the company server's Date header (TimeApi through the app's client). */
@RunWith(RobolectricTestRunner::class)
class OtpSyncHelperTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer(0).start()
        AppConfig.putString("activate_host", server.baseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun serverTimeCorrectsTheOffsetTheCodesUse() {
        val db = OtpDbHelper.getInstance()
        db.deleteAll()
        val id = db.insertOtp("Corp", "alice", "JBSWY3DPEHPK3PXP", null, OtpDbHelper.TYPE_DEFAULT, 0, null, null).toInt()
        // A stale offset of ten minutes, as if the last sign-in saw a wrong clock.
        OtpGenerator.timeDiff = 600_000
        runBlocking { syncSilentMfaOtpTime() }
        // The stand-in runs on this machine's clock; its Date header has whole seconds.
        assertTrue("timeDiff ${OtpGenerator.timeDiff}", Math.abs(OtpGenerator.timeDiff) < 2_000)
        val account = db.getAccount(id)!!
        val code = OtpGenerator.currentCode(id)
        val now = System.currentTimeMillis()
        assertTrue(code == OtpGenerator.code(account, now) || code == OtpGenerator.code(account, now - 2_000) ||
            code == OtpGenerator.code(account, now + 2_000))
    }
}
