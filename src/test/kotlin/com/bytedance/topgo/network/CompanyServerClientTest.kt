package com.bytedance.topgo.network

import android.os.Looper
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.network.error.ActionError
import backend.StandInServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest
import unnamed.AppConfig
import unnamed.SourceHolder

/**
 * The app's HTTP stack (ConfigRepository's service on ApiClient: OkHttp with the app's
 * interceptors and cookie jar, Retrofit with the Gson and Rx adapters) against the back-end
 * stand-in, started in-process on a free port and activated as the company host.
 */
@RunWith(RobolectricTestRunner::class)
class CompanyServerClientTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer(0).start()
        server.state.addAccount("alice", "s3cret-Pass", "Alice Example", "alice@example.org", "13900000000")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun signInThenTheSessionCookieFetchesTheUserAsTheAppsBean() {
        AppConfig.putString("activate_host", server.baseUrl())
        val service = SourceHolder.defaultSource.service

        val login = service.login(body("user_name" to "alice", "password" to sha256Hex("s3cret-Pass"))).blockingFirst()
        assertEquals(0, login.code)
        assertEquals("success", login.data.loginResult)

        // Only the session cookie the sign-in set (kept by CookieJarImpl in AppConfig) lets this in.
        val user = service.getUserInfo().blockingFirst().body()!!
        assertEquals(0, user.code)
        assertEquals("Alice Example", user.data.fullName)
        assertEquals("alice@example.org", user.data.email)
    }

    @Test
    fun aFailingEnvelopeReachesTheCallbackAsActionError() {
        AppConfig.putString("activate_host", server.baseUrl())
        val outcome = arrayOfNulls<Any>(1)
        RxUtils.processRxObservable(
            SourceHolder.defaultSource.service.login(body("user_name" to "alice", "password" to sha256Hex("wrong"))),
            object : BaseDataSource.LoadCallback<LoginResult> {
                override fun loadSuccess(model: LoginResult?) {
                    outcome[0] = model
                }

                override fun loadFail(e: Throwable) {
                    outcome[0] = e
                }
            },
        )
        val deadline = System.currentTimeMillis() + 10_000
        while (outcome[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val error = outcome[0]
        assertTrue("got $error", error is ActionError)
        assertEquals(10210002, (error as ActionError).errorCode)
        assertEquals("wrong account or password", error.errorMessage)
    }

    @Test
    fun aServiceMadeBeforeActivationCallsTheHostActivatedLater() {
        AppConfig.putString("activate_host", "")
        val service = SourceHolder.defaultSource.service
        AppConfig.putString("activate_host", server.baseUrl())

        val setting = service.getSetting().blockingFirst()
        assertEquals(0, setting.code)
        assertEquals(server.state.companyName, setting.data.tenantName)
    }

    private fun body(vararg pairs: Pair<String, String>): RequestBody =
        org.json.JSONObject(pairs.toMap()).toString().toRequestBody("application/json; charset=utf-8".toMediaType())

    private fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
