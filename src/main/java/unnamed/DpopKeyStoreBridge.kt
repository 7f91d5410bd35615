/*
 * One-argument callbacks of the DPoP code, picked by kind (the numbering of the app's shared
 * callback class, whose DPoP kinds these are): 9 tells the signing interceptors a DPoP client drops
 * (sign retries and HTTP logging); 10 stores when the registration was last confirmed; 12 releases
 * a device key whose registration is gone; 13 keeps the recovery check's confirmation time in step
 * with a published registration; 14 and 15 accept a JSON boolean, 16 a JSON array of strings, 17 a
 * JSON string (DpopRegistrationJsonAdapter's field checks).
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopRegistrationState
import com.bytedance.topgo.network.interceptor.SignFailedRetry4VpnInterceptor
import com.bytedance.topgo.network.interceptor.SignFailedRetryInterceptor
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import okhttp3.logging.HttpLoggingInterceptor

class DpopKeyStoreBridge(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (kind) {
        9 -> arg is SignFailedRetryInterceptor || arg is SignFailedRetry4VpnInterceptor || arg is HttpLoggingInterceptor
        10 -> AppConfig.putString("dpop_registration_checked_at", (arg as Long?)?.toString() ?: "")
        12 -> {
            DpopRegistration.getRecovery().invalidate()
            val profile = arg as StoredProfile?
            val cleared = profile == null || runCatching {
                val store = DpopRegistration.getKeyStore()
                store.execute { DpopProfileTask(store, profile, 1).invoke() }
            }.onFailure { SdkUtils.logWarn("DPoP", "registration local key clear failed: reason=${it.javaClass.simpleName}") }.isSuccess
            SdkUtils.logInfo("DPoP", "registration local key cleared: had_key=${profile != null}, success=$cleared")
        }
        13 -> {
            val recovery = DpopRegistration.getRecovery()
            if ((arg as DpopRegistrationResult).state == DpopRegistrationState.BOUND) {
                recovery.onInvalid.invoke(recovery.clock.invoke())
            } else {
                recovery.invalidate()
            }
        }
        14, 15 -> arg is JsonPrimitive && arg.isBoolean
        16 -> arg is JsonArray && (arg as JsonElement).asJsonArray.all { it is JsonPrimitive && it.isString }
        17 -> arg is JsonPrimitive && arg.isString
        else -> throw IllegalArgumentException("kind $kind")
    }
}
