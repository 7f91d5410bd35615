/*
 * Cache of server answers: a response is kept as JSON under a key (usually a hash of its path) in
 * the "response_cache" MMKV store, and read back with the Gson type the caller gives, so a screen
 * can show the last answer while the request is on its way or when it fails. DiskCache is the same
 * cache.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type

class ResponseCache private constructor() {
    private val store: MMKV by lazy { MMKV.mmkvWithID("response_cache") }

    /** Keeps value under key; null removes the entry. */
    fun put(value: Any?, key: String) {
        if (value == null) {
            store.removeValueForKey(key)
        } else {
            store.encode(key, TopGoApplication.getGson().toJson(value))
        }
    }

    /** The value kept under key read as type, or null when there is none or it does not parse. */
    fun get(key: String, type: Type): Any? {
        val json = store.decodeString(key) ?: return null
        return try {
            TopGoApplication.getGson().fromJson<Any>(json, type)
        } catch (e: RuntimeException) {
            null
        }
    }

    companion object {
        private val instance = ResponseCache()

        @JvmStatic
        fun getInstance(): ResponseCache = instance
    }
}
