package com.bytedance.topgo.trust

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.security.KeyChain
import backend.StandInServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import unnamed.AppConfig
import unnamed.SourceHolder
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.X509Certificate

/**
 * The system's key store as far as the trust screens use it: what the certificate installer was
 * given (install), and the key and chain KeyChain hands out by alias.
 */
@Implements(KeyChain::class)
class ShadowKeyChain {
    companion object {
        val installed = HashMap<String, Pair<PrivateKey, Array<X509Certificate>>>()

        /** Does what the system installer does with KeyChain.createInstallIntent's extras. */
        fun install(intent: Intent) {
            val store = KeyStore.getInstance("PKCS12")
            store.load(ByteArrayInputStream(intent.getByteArrayExtra(KeyChain.EXTRA_PKCS12)), CharArray(0))
            val entry = store.aliases().toList().single()
            val key = store.getKey(entry, CharArray(0)) as PrivateKey
            val chain = store.getCertificateChain(entry).map { it as X509Certificate }.toTypedArray()
            installed[intent.getStringExtra(KeyChain.EXTRA_NAME)!!] = key to chain
        }

        @JvmStatic
        @Implementation
        fun getPrivateKey(context: Context, alias: String): PrivateKey? = installed[alias]?.first

        @JvmStatic
        @Implementation
        fun getCertificateChain(context: Context, alias: String): Array<X509Certificate>? = installed[alias]?.second
    }
}

/** Starts the stand-in, activates the app against it and signs [user] in (session cookie kept by the app). */
fun startSignedIn(user: String = "alice", email: String = "alice@example.org"): StandInServer {
    val server = StandInServer(0).start()
    server.state.addAccount(user, "s3cret-Pass", "Alice Example", email, "13900000000")
    AppConfig.putString("activate_host", server.baseUrl())
    AppConfig.putString("ur_email", email)
    val digest = MessageDigest.getInstance("SHA-256").digest("s3cret-Pass".toByteArray())
    val body = JSONObject().put("user_name", user).put("password", digest.joinToString("") { "%02x".format(it) })
    val login = SourceHolder.defaultSource.service
        .login(body.toString().toRequestBody("application/json".toMediaType())).blockingFirst()
    assertEquals(0, login.code)
    return server
}

/** Runs the main looper until [done] holds (the app's requests run on real threads). */
/**
 * The code the stand-in last sent on key ("user/channel"), read once no newer one has come for a
 * moment: screens left by earlier tests send codes of their own when a device key asks for a
 * second factor.
 */
fun lastCodeSent(server: StandInServer, key: String): String {
    var code = ""
    idleUntil("the last code sent") {
        val latest = server.state.sentCodes.getValue(key)
        (latest == code).also { code = latest; Thread.sleep(300) }
    }
    return code
}

fun idleUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for: $what")
        Thread.sleep(10)
    }
}
