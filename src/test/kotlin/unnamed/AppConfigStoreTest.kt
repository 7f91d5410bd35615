package unnamed

import android.content.Context
import okhttp3.Cookie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The "Global" store is reached under several names (the named-store view of(mode, "Global"),
 * AppConfig's own getters, the cookie store the token interceptors read); what one writes the
 * others must read, also after the process restarts (closing the store drops the instance, so the
 * next read comes from the file).
 */
@RunWith(RobolectricTestRunner::class)
class AppConfigStoreTest {
    private fun restart() {
        AppConfig.kv.close()
        AppConfig.getCookieKv().close()
        AppConfig.reset()
    }

    @Test
    fun valuesWrittenUnderOneNameAreReadUnderTheOthersAfterRestart() {
        // TopGoHost.switchToOtherDomain writes through the view, useBackupDomain reads AppConfig.
        AppConfig.of(Context.MODE_MULTI_PROCESS, "Global").putBoolean("use_backup_domain", true)
        AppConfig.putString("activate_name", "Corp")
        AppConfig.putObject(3, "server_version")
        restart()
        assertTrue(AppConfig.getBoolean("use_backup_domain"))
        // LoginBaseAccountFragment reads the tenant name through a private-mode view.
        assertEquals("Corp", AppConfig.of(Context.MODE_PRIVATE, "Global").getString("activate_name", ""))
        // Callers cast the stored server version straight to Int.
        assertEquals(3, AppConfig.getInstance().getObject("server_version", -1) as Int)
    }

    @Test
    fun persistentCookiesOutliveARestartAndSessionOnesDoNot() {
        val token = Cookie.Builder().domain("corp.example").name("vpn-token").value("t1").build()
        val csrf = Cookie.Builder().domain("corp.example").name("csrf-token").value("c1").build()
        AppConfig.saveCookie("vpn-token", token, true)
        AppConfig.saveCookie("csrf-token", csrf, false)
        restart()
        // JwtTokenHeaderInterceptor reads the token value straight from the cookie store.
        assertEquals("t1", AppConfig.getCookieKv().decodeString("vpn-token"))
        assertEquals("t1", AppConfig.getCookie("vpn-token")?.value)
        assertNull(AppConfig.getCookie("csrf-token"))
    }
}
