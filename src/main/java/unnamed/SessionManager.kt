/*
 * The app's activation and sign-in session. clear() forgets both (the company's server and
 * settings, the signed-in user, the kept cookies, the chosen unit), so the app starts again at
 * activation ("change company").
 */
package unnamed

import android.webkit.CookieManager

class SessionManager private constructor() {
    fun clear() {
        for (key in ACTIVATION_KEYS) {
            AppConfig.remove(key)
        }
        for (key in SESSION_KEYS) {
            AppConfig.remove(key)
        }
        AppConfig.getCookieKv().clearAll()
        runCatching { CookieManager.getInstance().removeAllCookies(null) }
    }

    companion object {
        private val INSTANCE = SessionManager()

        private val ACTIVATION_KEYS = listOf(
            "activate_code", "activate_host", "activate_name", "activate_backup_domain",
            "activate_enable_backup_domain", "activate_spa_enable", "activate_spa_port", "self_signed_cert",
            "login_version", "selected_unit", "need_select_unit",
        )
        private val SESSION_KEYS = listOf(
            "lgn", "ur_id", "ur_open_id", "ur_full", "ur_email", "ur_mobile", "use_start_password", "otp",
            "agreement_info", "login_code_verifier",
        )

        @JvmStatic
        fun getInstance(): SessionManager = INSTANCE
    }
}
